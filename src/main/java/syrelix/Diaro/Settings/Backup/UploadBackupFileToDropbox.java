/*
 * Uploads one backup file to Dropbox on a background thread and shows its progress in a dialog
 * that has a Cancel button. The constructor builds and shows the dialog at once. doInBackground
 * opens the file and starts an overwrite upload whose progress callbacks feed publishProgress.
 * Each exception is mapped to a localized message in mErrorMsg. onPostExecute dismisses the dialog
 * and shows either a success toast or that message. After a successful upload with location 1, it
 * also refreshes the shared backups list from Dropbox.
 */
package syrelix.Diaro.Settings.Backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class UploadBackupFileToDropbox extends AsyncTask<Void, Long, Boolean> {

    private Context mContext;
    private final ProgressDialog mDialog;
    private DropboxAPI<AndroidAuthSession> mApi;
    private String mDropboxPath;
    private File mFileToUpload;
    /**
     * File length is taken once, at construction, and is the denominator for the percent and the
     * total shown in the dialog.
     */
    private long mFileLen;
    private DropboxAPI.UploadRequest mRequest;
	private ArrayList<ActivityBackupRestore.FileObj> mArrayBackupFiles;
	private ActivityBackupRestore.backupsListAdapter mBackupList_adapter;
	/**
	 * Only the value 1 triggers the Dropbox list reload after a successful upload.
	 */
	private int mBackupLocation;
	/**
	 * Set only by the catch blocks in doInBackground and shown as the toast when the result is
	 * false.
	 */
	private String mErrorMsg; 
	/**
	 * Kept as the base text so each progress update rebuilds the message instead of appending to
	 * the previous one.
	 */
	private String dialogMessage;

    public UploadBackupFileToDropbox(Context context, DropboxAPI<AndroidAuthSession> api,
                                     String dropboxPath, File file, 
                                     ArrayList<ActivityBackupRestore.FileObj> arrayBackupFiles, 
                                     ActivityBackupRestore.backupsListAdapter backupList_adapter, 
                                     int backupLocation) {
    	
        mContext = context;
        mArrayBackupFiles = arrayBackupFiles;
        mBackupList_adapter = backupList_adapter;
        mFileLen = file.length();
        mApi = api;
        mDropboxPath = dropboxPath;
        mFileToUpload = file;
        mBackupLocation = backupLocation;
        
        //init and show dialog box
        mDialog = new ProgressDialog(context);
        mDialog.setMax(100);
        dialogMessage = mContext.getString(R.string.settings_backup_uploading) + " " + file.getName() + "...";
        mDialog.setMessage(dialogMessage);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setProgress(0);

	    //Cancel button
	    mDialog.setButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			    try{
    				// Aborting makes the pending upload in doInBackground end in an exception, so
    				// the task returns false and shows the mapped message. Any exception from
    				// abort itself is ignored, including the one thrown when the request has not
    				// been assigned yet.
    				mRequest.abort();
			    } catch(Exception e) { }
		    }
	    });
        
        mDialog.show();
    }

	@Override
    protected Boolean doInBackground(Void... params) {
		
		FileInputStream fis = null;
		try {
			
			fis = new FileInputStream(mFileToUpload);
			// The file name is appended directly, so mDropboxPath must already end with a path
			// separator.
			String path = mDropboxPath + mFileToUpload.getName();
			// The overwrite request replaces any existing Dropbox file with the same name. Its
			// listener reports bytes sent about every 500 ms.
			mRequest = mApi.putFileOverwriteRequest(path, fis, mFileToUpload.length(), new ProgressListener() {
			    @Override
			    public long progressInterval() {
			        // Update the progress bar every half-second
			        return 500;
			    }

			    @Override
			    public void onProgress(long progress, long total) {
			        publishProgress(progress);
			    }
			});
			
			// True is returned only when upload() completes without throwing.
			if (mRequest != null) {
			    mRequest.upload();
			    return true;
			}
			
		} catch (DropboxUnlinkedException e) {
		    // The AuthSession wasn't properly authenticated or user unlinked.
			mErrorMsg = mContext.getString(R.string.settings_backup_error_authentication);
			//reset stored tokens
			Static.logoutFromDropbox(mContext);
			
		} catch (DropboxFileSizeException e) {
		    // File size too big to upload via the API
			mErrorMsg = mContext.getString(R.string.settings_backup_error_file_too_big);
		
		} catch (DropboxPartialFileException e) {
		    // We canceled the operation
			mErrorMsg = mContext.getString(R.string.settings_backup_canceled);
		
		} catch (DropboxServerException e) {
		    // Server-side exception.  These are examples of what could happen,
		    // but we don't do anything special with them here.
		    if (e.error == DropboxServerException._401_UNAUTHORIZED) {
		        // Unauthorized
		    } else if (e.error == DropboxServerException._403_FORBIDDEN) {
		        // Not allowed to access this
		    } else if (e.error == DropboxServerException._404_NOT_FOUND) {
		        // path not found
		    } else {
		        // Something else
		    }
		    // This gets the Dropbox error, translated into the user's language
		    mErrorMsg = e.body.userError;
		    if (mErrorMsg == null) {
		        mErrorMsg = e.body.error;
		    }
		
		} catch (DropboxIOException e) {
		    // Network error
		    mErrorMsg = mContext.getString(R.string.settings_backup_error_network);
		
		} catch (DropboxParseException e) {
		    // Dropbox response could not be parsed
		    mErrorMsg = mContext.getString(R.string.settings_backup_error_dropbox);
		
		} catch (DropboxException e) {
		    // Unknown error
		    mErrorMsg = mContext.getString(R.string.settings_backup_error_unknown);
		    
		}
        catch (FileNotFoundException e) {
            mErrorMsg = mContext.getString(R.string.settings_backup_file_not_found);
        }
		finally {
			// Runs on success and on failure alike. Any exception while closing is swallowed.
			try { fis.close(); } catch (Exception e) { }
		}
		
		return false;
	}

	
    @Override
    protected void onProgressUpdate(Long... progress) {
        // Rounds to the nearest percent: 1,250 of 10,000 bytes gives 12.5 + 0.5 = 13.0, which
        // becomes 13, while 1,234 bytes gives 12.84, which becomes 12.
        int percent = (int)(100.0*(double)progress[0]/mFileLen + 0.5);
        mDialog.setProgress(percent);
        //display uploaded bytes
        mDialog.setMessage(dialogMessage + "\n" + ActivityBackupRestore.readableFileSize(progress[0]) + "/" + ActivityBackupRestore.readableFileSize(mFileLen) + " (" + percent + "%)");
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mDialog.dismiss();
        if (result) {
        	//reload file list from Dropbox (only if uploaded to Dropbox)
        	if(mBackupLocation == 1){
				// Empties the list the adapter displays, then passes that same list and adapter to
				// a new download task for the backups path.
				mArrayBackupFiles.clear();
				DownloadBackupFilesListFromDropbox async = new DownloadBackupFilesListFromDropbox(mContext, mApi, Static.DROPBOX_BACKUPS_PATH, mArrayBackupFiles, mBackupList_adapter);
				async.execute();
        	}
            showToast(mContext.getString(R.string.settings_backup_file_upload_complete));
        } else {
        	showToast(mErrorMsg);
        }
    }
    
    //show error message
    private void showToast(String msg) {
        Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        error.show();
    }

}
