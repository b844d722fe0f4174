/*
 * Shows the backup files kept either in the local backup folder or in Dropbox, depending on the
 * spinner's position (0 local, 1 Dropbox), and lets the user restore, delete, upload or download
 * each one. Spinner changes, the refresh button and the Dropbox connect result all refill the
 * shared arrayBackupFiles list, which the adapter and the Dropbox tasks also hold. A row tap opens
 * an action dialog. Restore then runs doRestore, which opens the password prompt for an encrypted
 * zip, then showRestoreDialog, and finally UnzipAndImportTask. The public fields enteredPassword,
 * backupFileToRestorePath and deleteOldData hold the choices made before that task starts.
 */
package syrelix.Diaro.Settings.Backup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.Dropbox.DeleteFromDropbox;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ActivityBackupRestore extends DiaroMain implements AdapterView.OnItemSelectedListener {

	/**
	 * Replaced on every tap of the make-backup button, so it only ever holds the latest ZipTask.
	 */
	private ZipTask zipTask;
	
	public Button makeBackupButton;
	/**
	 * Reset to empty on every row tap and filled in by DialogEnterPassword only for encrypted
	 * zips.
	 */
	public String enteredPassword = ""; 
	/**
	 * For a local restore this is the file's own path; for a Dropbox restore it is the path in the
	 * cache directory that the download is written to.
	 */
	public String backupFileToRestorePath = "";
	/**
	 * Set back to false each time the restore dialog opens, and set to true only by that dialog's
	 * Delete button.
	 */
	public boolean deleteOldData = false;
	public Spinner backupLocation;
	private ListView backupsList;
	public backupsListAdapter backupsList_adapter;
	/**
	 * The adapter and the Dropbox tasks receive this same instance, so it is cleared and refilled
	 * in place and never replaced.
	 */
	public ArrayList<FileObj> arrayBackupFiles;
	private UnzipAndImportTask unzipAndImportTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Check the android API Level
	   		if (Static.androidApiVersion >= 11) { // 3.0 and newer.
	   			this.setTheme(android.R.style.Theme_Holo_NoActionBar);
	   		}
	   		
   		// Hide the app's native title
   		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setTitle(R.string.settings_backup_restore);
		
		// Load the layout
		setContentView(R.layout.backup);	

		// Callback for when an item is selected
		backupLocation = (Spinner) findViewById(R.id.backup_location);
		backupLocation.setOnItemSelectedListener(this);
		
		makeBackupButton = (Button) findViewById(R.id.make_backup_button);
		makeBackupButton.setOnClickListener(new View.OnClickListener() {						
			public void onClick(View v) {
				// The button is disabled at once so a second tap cannot start another ZipTask
				// while this one runs.
				v.setEnabled(false);
				zipTask = new ZipTask(ActivityBackupRestore.this, false);
				zipTask.execute();
			}
		}); 			
		
		arrayBackupFiles = new ArrayList<FileObj>();
		// The adapter wraps the empty list first, so the first fill below only has to notify it.
		backupsList_adapter = new backupsListAdapter(this,R.layout.backup_list_row, arrayBackupFiles);
		getListOfExistingBackupFiles(false);
		
		backupsList = (ListView) findViewById(R.id.backups_list);
		backupsList.setAdapter(backupsList_adapter);
		backupsList.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
	                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {      

	                	// Cleared so that a password typed for an earlier file is not carried over
	                	// to this one.
	                	enteredPassword = "";
	                	
	                	// Create an array of CharSequence(s) to be used as dialog options
				   		CharSequence[] items = new CharSequence[4];					   			
					   	items[0] = getString(R.string.settings_backup_restore_from_file);	   		
					   	items[1] = getString(R.string.settings_backup_delete);
					   	items[2] = getString(R.string.settings_backup_upload_to_dropbox);
					   	// At position 1 (Dropbox) the third action downloads instead of uploading,
					   	// and case 2 below branches on the same position.
					   	if (backupLocation.getSelectedItemPosition() == 1) {
						   	items[2] = getText(R.string.settings_backup_download_to_sd);
					   	}
					   	items[3] = getString(R.string.cancel);
					    
					    // Show them in the dialog
					    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBackupRestore.this);
					    builder.setTitle(getString(R.string.settings_backup_actions_dialog_title));
					   	builder.setItems(items, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int item) {
	                    		
	                    		
	                    		// The location is read when an action is picked, not when the
	                    		// dialog opened.
	                    		int chosenBackupLocation = backupLocation.getSelectedItemPosition();
	                    		// Uses the position of the tapped row as an index into the list as
	                    		// it is now.
	                    		final FileObj fileObj = arrayBackupFiles.get(position);
					        	
					        	dialog.dismiss();

					            // Do something with the selection
					            switch (item) {
					            case 0:
					            	backupFileToRestorePath = fileObj.filePath;
									if (chosenBackupLocation == 0) {
										doRestore(backupFileToRestorePath);
									}
									else if (chosenBackupLocation == 1) {
										// A Dropbox restore first downloads into the app cache
										// directory and then points backupFileToRestorePath at
										// that copy. The last argument is true here and false for
										// the plain download in case 2.
										String fileDownloadPath = getCacheDir().getAbsolutePath();
										if (fileDownloadPath.substring(fileDownloadPath.length()-1) != "/") {
											fileDownloadPath = fileDownloadPath + "/";
										}
										backupFileToRestorePath = fileDownloadPath + fileObj.fileName;
										DownloadBackupFileFromDropbox download_async = new DownloadBackupFileFromDropbox(
												ActivityBackupRestore.this, 
												Static.dropboxApi, 
												Static.DROPBOX_BACKUPS_PATH, 
												fileObj.fileName,
												fileDownloadPath, 
												true);
										download_async.execute();
									}
					            	break;
					            case 1:
					            	showDeleteConfirmation(fileObj);
					            	break;
					            case 2:
									Static.getDropboxApi(ActivityBackupRestore.this);
					            	// If the Dropbox-connected preference is false, this action
					            	// does nothing.
					            	if (Static.mPrefs.getBoolean("diaro.dropbox_connected", false)) {
										if (chosenBackupLocation == 0) {
											// Upload to DropBox
											UploadBackupFileToDropbox upload_async = new UploadBackupFileToDropbox(
													ActivityBackupRestore.this, 
													Static.dropboxApi, 
													Static.DROPBOX_BACKUPS_PATH, 
													new File(fileObj.filePath),
													arrayBackupFiles, 
													backupsList_adapter,
													chosenBackupLocation);
											upload_async.execute();						
										}
										else if (chosenBackupLocation == 1) {
											// Dowload from DropBox
											DownloadBackupFileFromDropbox download_async = new DownloadBackupFileFromDropbox(
													ActivityBackupRestore.this, 
													Static.dropboxApi, 
													Static.DROPBOX_BACKUPS_PATH, 
													fileObj.fileName,
													Static.BACKUP_PATH,
													false);
											download_async.execute();
										}
					            	}
					            	break;
					            }
					        }
					    });
					   	builder.show();
	                }
	            }
	        );
		
		// A refresh reloads the list without clearing the rows on screen first.
		ImageButton refreshButton = (ImageButton) findViewById(R.id.REFRESH_BUTTON);
		refreshButton.setOnClickListener(new View.OnClickListener() {						
			public void onClick(View v) {
				getListOfExistingBackupFiles(false);
			}
		});
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		setThemeBackground();
		
		setCustomThemeElements();
	}
	
	
	private void setCustomThemeElements() {   	 
		// Index into Static.backgroundColors. It defaults to 0 when the preference is unset.
		int elementBgColor = Static.mPrefs.getInt("diaro.screen_color", 0); 
   	 
		View top_bg_color = (View) findViewById(R.id.top_bg_color); 
		View bottom_bg_color = (View) findViewById(R.id.bottom_bg_color); 
   	 
		top_bg_color.setBackgroundColor(Color.parseColor(String.valueOf(Static.backgroundColors[elementBgColor]))); 
		bottom_bg_color.setBackgroundColor(Color.parseColor(String.valueOf(Static.backgroundColors[elementBgColor])));
   	 
		View top_bg_pattern = (View) findViewById(R.id.top_bg_pattern); 
		View bottom_bg_pattern = (View) findViewById(R.id.bottom_bg_pattern);
		
		setBackgroundPatternToElement(ActivityBackupRestore.this, top_bg_pattern); 
		setBackgroundPatternToElement(ActivityBackupRestore.this, bottom_bg_pattern);
	}


	/**
	 * Chooses by extension. An encrypted zip goes through the password prompt, a plain zip or an
	 * xml goes straight to the restore dialog, and any other extension shows a toast. The check is
	 * case-sensitive, so "b.ZIP" gets the toast.
	 */
	public void doRestore(String file_path) {
		String fileExtension = getFileExtension(file_path);

        if (fileExtension.equals("zip")) {
            try {
                ZipFile zipFile = new ZipFile(file_path);
                // When zip4j cannot read the file it throws ZipException, and no dialog is shown.
                if (zipFile.isEncrypted()) {
                    new DialogEnterPassword(this);
                }
                else {
                	showRestoreDialog();
                }
            } catch (ZipException e1) {
                // Unreadable zip file: nothing to restore
            }
		}
        else if (fileExtension.equals("xml")) {
            showRestoreDialog();
        }
		else {
			// Show error to user. File is not a backup
			Static.showToast(this, this.getString(R.string.settings_backup_error_not_backup_file),Toast.LENGTH_SHORT);
		}
	}
	
	
    @Override
    public void onItemSelected(AdapterView<?> parent, View view,int chosenItem, long id) {
    	// Passes clearList true so the old rows vanish at once, even though a Dropbox list is only
    	// refilled later by a background task.
    	getListOfExistingBackupFiles(true);
    }

    public void onNothingSelected(AdapterView<?> parent) {
      //Another interface callback
    }
    
    /**
     * Returns everything after the last dot, so "backups/b.zip" gives "zip". With no dot,
     * lastIndexOf is -1 and the whole path comes back.
     */
    public String getFileExtension(String full_path) {
		int dot_pos = full_path.lastIndexOf(".");
		return full_path.substring(dot_pos + 1);
    }
    
    protected void showDeleteConfirmation(final FileObj fileObj) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.settings_backup_delete_dialog_title));
        // The %s in the string resource is replaced literally with the file name.
        builder.setMessage(getString(R.string.settings_backup_confirm_delete).replace("%s", fileObj.fileName))
        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
              
        	  final String message = getString(R.string.settings_backup_file_was_deleted).replace("%s", fileObj.fileName);
        	  // The location is read again at confirm time to decide between a local and a remote
        	  // delete.
        	  int chosenBackupLocation = backupLocation.getSelectedItemPosition();
        	  
        	  if (chosenBackupLocation == 0) {
        		  // After a local delete the list is rebuilt from disk, so the row goes away.
        		  new File(fileObj.filePath).delete();
        		  getListOfExistingBackupFiles(false);
        		  Static.showToast(ActivityBackupRestore.this, message, Toast.LENGTH_SHORT);
        	  }
        	  else if (chosenBackupLocation == 1) {
            	try {  
    	            DeleteFromDropbox delete_async = new DeleteFromDropbox(
    	            		ActivityBackupRestore.this, 
    	            		fileObj.filePath, 
    	            		message);
    	            delete_async.setOnPostFunction("getListOfExistingBackupFiles");
    	            delete_async.execute();
            	} catch (Exception e) { 
    	           Static.showToast(ActivityBackupRestore.this, getString(R.string.settings_backup_unable_to_delete), Toast.LENGTH_SHORT);
            	  }
        	  } 
          }
        })
        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // if this button is clicked, just close
                // the dialog box and do nothing
                dialog.dismiss();
            }
        })
        .show();
    }
    
    
	/**
	 * Offers three choices. Merge starts the import with deleteOldData false, Delete sets it to
	 * true first, and Cancel only closes the dialog.
	 */
	protected void showRestoreDialog() {
    	// Ask whether to merge with the existing data or delete it first
		deleteOldData = false;
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
	    dialogBuilder.setTitle(getString(R.string.settings_backup_restore_dialog_title));
	    dialogBuilder.setMessage(getString(R.string.settings_backup_merge_or_delete))
	    .setPositiveButton(getString(R.string.settings_backup_merge), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
			  unzipAndImportTask = new UnzipAndImportTask(ActivityBackupRestore.this);
			  unzipAndImportTask.execute();   
		  }
	    })
	    .setNeutralButton(getString(R.string.settings_backup_delete), new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
		      // Must be set before the task is created, so the task starts with the flag already
		      // set.
		      deleteOldData = true;
		      unzipAndImportTask = new UnzipAndImportTask(ActivityBackupRestore.this);
			  unzipAndImportTask.execute();
	      }
	    })
	    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	          // if this button is clicked, just close
	          // the dialog box and do nothing
	          dialog.dismiss();
	      }
	    })
	    .show();
	}
	
	
    /**
     * Always empties the list first. clearList only decides whether the adapter is told straight
     * away. At position 0 it gathers the non-directory .zip and .xml files, newest first. At
     * position 1 it starts a list download only when the Dropbox API exists and the connected
     * preference is true; otherwise the list stays empty.
     */
    public void getListOfExistingBackupFiles(boolean clearList) {
    	
    	Static.logError("getListOfExistingBackupFiles() clearList: "+clearList);
    	// Clear the array
		arrayBackupFiles.clear();
    
    	if (clearList) {
    		// The list was cleared in place, so the adapter must be notified before the rows on
    		// screen change.
    		backupsList_adapter.notifyDataSetChanged();
    	}
    	
    	switch (backupLocation.getSelectedItemPosition()) {
    	
    	case 0: // SD Card
    		File backupDir = new File(Static.BACKUP_PATH);
			// mkdirs makes sure the folder exists on first use. listFiles still returns null if
			// the path is not a directory or cannot be read.
			backupDir.mkdirs();
			File [] arrayFiles = backupDir.listFiles();
			if (arrayFiles != null) {	
				for(File file : arrayFiles) {			
					if (file.isDirectory() == false) {
	            		if (getFileExtension(file.getPath()).equals("zip") || getFileExtension(file.getPath()).equals("xml")) {
	            			String fileSize = readableFileSize(file.length()); 
	            			FileObj localFileObj = new FileObj(file.getName(), file.getPath(), fileSize, file.lastModified());
	            			arrayBackupFiles.add(localFileObj);
	                	}				
					}
				}
				// Sorting only happens when listFiles returned an array.
				Collections.sort(arrayBackupFiles, new ComparatorByLastModifiedDate());
			}
			backupsList_adapter.notifyDataSetChanged();
    		break;
    		
    	case 1: // DropBox
    		Static.getDropboxApi(this);
    		if (Static.dropboxApi != null) {
    			if (Static.mPrefs.getBoolean("diaro.dropbox_connected", false)) {
		    		new DownloadBackupFilesListFromDropbox(
		    				ActivityBackupRestore.this, 
		    				Static.dropboxApi, 
		    				Static.DROPBOX_BACKUPS_PATH, 
		    				arrayBackupFiles, 
		    				backupsList_adapter).execute();		    			
    			}	
    		}
    		break;
    	}
    }
    
    /**
     * Orders newest first. A file modified at 200 against one at 100 returns -1, so the one at 200
     * comes first.
     */
    public static class ComparatorByLastModifiedDate implements Comparator<FileObj> {

		public int compare(FileObj f1, FileObj f2) {
			int returnValue = 0;
			if (f1.fileLastModified > f2.fileLastModified) {
				returnValue = -1;
			}
			else if (f1.fileLastModified == f2.fileLastModified) {
				returnValue = 0;
			}
			else if (f1.fileLastModified < f2.fileLastModified) {
				returnValue = 1;
			}
			return returnValue;
		}
    	
    }
    

    public static String readableFileSize(long size) {
        String fileSize;
        // Zero or negative sizes give "0" with no unit.
        if(size <= 0) fileSize = "0";
        else {
	        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	        // Picks the unit from the base-1024 logarithm. For 1536, log10(1536)/log10(1024) is
	        // about 1.06, which gives 1, then 1536/1024 = 1.5, so the result is "1.5KB". For 500
	        // the group is 0, so the result is "500B".
	        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	        fileSize = new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + units[digitGroups];
        }
        return fileSize;
	}
    
    
	/**
	 * fileSize is already formatted for display. fileLastModified is in milliseconds and drives
	 * both the sort order and the date shown on the row.
	 */
	public static class FileObj {
		public FileObj(String pfileName, String pfilePath, String pfileSize, long pfileLastModified) {
			fileName = pfileName;
			filePath = pfilePath;
			fileSize = pfileSize;
			fileLastModified = pfileLastModified;
		}
		public String fileName;
		public String filePath;
		public String fileSize;
		public long fileLastModified;
	}
	
	/**
	 * Caches a row's child views in its tag so a recycled row needs no repeated findViewById.
	 */
	public static class ViewHolder {
        public TextView backupName;
        public TextView backupInfo;
        public ImageView backupEncryptedImg;
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    Static.logError("ActivityBackupRestore.java ActivityResult() requestCode, resultCode: "+requestCode+", "+resultCode);
	    
	    // After connecting to Dropbox, OK reloads the list. Cancel moves the spinner back to the
	    // local position, and that selection change reloads the local list.
	    if (requestCode == Static.INTENT_DROPBOX_CONNECT) {
	         if(resultCode == RESULT_OK){      
	              getListOfExistingBackupFiles(false);
	         }
	         if (resultCode == RESULT_CANCELED) {    
	        	 backupLocation.setSelection(0);
	         }
	    }
	}
		
	
	protected class backupsListAdapter extends ArrayAdapter<FileObj> {
		
		 private ArrayList<FileObj> items;
		 private LayoutInflater inflater = null;
		 /**
		  * One shared holder field, reassigned on every getView call.
		  */
		 ViewHolder holder;
		 
		 public backupsListAdapter (Context context, int textViewResourceId, ArrayList<FileObj> newItems) {
			 super(context, textViewResourceId, newItems);
			 this.items = newItems;
			 inflater = (LayoutInflater) ActivityBackupRestore.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	     }

		
		 @Override
	     public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
	    
			if (v == null) {
			    // A row is inflated only when there is no recycled view to reuse.
			    v = inflater.inflate(R.layout.backup_list_row, null);
		    
				holder = new ViewHolder();
				
				holder.backupName = (TextView) v.findViewById(R.id.backup_name);
				holder.backupInfo = (TextView) v.findViewById(R.id.backup_info);
				holder.backupEncryptedImg = (ImageView) v.findViewById(R.id.backup_encrypted_img);
				v.setTag(holder);
			}
			else {
				holder = (ViewHolder) v.getTag();
			}
		        
			// items is the activity's arrayBackupFiles, so it always matches what the adapter
			// holds.
			FileObj o = items.get(position);
			if (o != null) {		       
				// Date, for displaying file's date.
				// Set date to month, date and year.
				holder.backupName.setText(o.fileName);
				
				Date d = new Date(o.fileLastModified);
				DateFormat mdf = new SimpleDateFormat("M");
				// The "M" pattern gives the month number 1 to 12, which Static.getMonth turns into
				// the label shown.
				String month = Static.getMonth(Integer.parseInt(mdf.format(d)), 0); // get dynamic months
				// The info line is month label, then two-digit day, year and time in timeFormat,
				// then " | " and the size, such as "… | 1.5KB".
				DateFormat df = new SimpleDateFormat("dd yyyy " + timeFormat);
				String s = month + " " + df.format(d);
				holder.backupInfo.setText(s + " | " + o.fileSize);
				
           		// Check if file is encrypted
        		holder.backupEncryptedImg.setVisibility(View.INVISIBLE);
            	try {
	            	// Each call opens the file as a zip. A file zip4j cannot read throws
	            	// ZipException, which leaves the icon hidden.
	            	ZipFile zipFile = new ZipFile(o.filePath);
	                if (zipFile.isEncrypted()) {
	                	holder.backupEncryptedImg.setVisibility(View.VISIBLE);
	                }
            	} catch (ZipException e1) {
	               // Not a readable zip file: leave the icon hidden
            	}
			}
			return v;
	     }
		}

	
}
