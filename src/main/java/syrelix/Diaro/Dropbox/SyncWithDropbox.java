/*
 * Syncs the diary both ways with a single zip file in Dropbox, as a background task that drives
 * the main screen's progress bar. doInBackground reads the remote revision and runs the full cycle
 * only when it differs from the one stored in preferences: download and extract the zip, import
 * it, export local data to XML, re-zip it, upload it over the remote copy and store the new
 * revision. downloadSyncZipFile and uploadSyncZipFile share only the temp paths. onPostExecute
 * cleans the temp folder and refreshes the UI on success and on failure alike.
 */
package syrelix.Diaro.Dropbox;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxServerException;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Diaro;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.Settings.Backup.Export;
import syrelix.Diaro.Settings.Backup.Import;
import syrelix.Diaro.Settings.Backup.Zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import net.lingala.zip4j.exception.ZipException;

public class SyncWithDropbox extends AsyncTask<Void, Long, Boolean> {

	private DropboxAPI<AndroidAuthSession> mApi;
	private String syncZipFileRev;
	/**
	 * Revision stored after the last successful upload; it is null before the first sync, which
	 * never equals a real revision and so forces a full cycle.
	 */
	private String lastSyncedZipFileRev;
	
	String localTmpSyncZipFilePath = Static.TEMP_SYNC_PATH + "/" + Static.SYNC_ZIP_FILENAME;	
	String localTmpSyncXmlFilePath = Static.TEMP_SYNC_PATH + "/" + Static.SYNC_XML_FILENAME;	
	private DropboxAPI.UploadRequest mRequest;
	private FileOutputStream mFOS;
	/**
	 * Cleared only when the download reports 404; extract and import are then skipped, and the
	 * local export is uploaded to create the remote file.
	 */
	private boolean mDropboxFileFound = true;
	/**
	 * Set once the remote zip is extracted, so onPostExecute refreshes all tabs after an import.
	 */
	private boolean dataChanged = false;
	private Context mContext;

	public SyncWithDropbox(DropboxAPI<AndroidAuthSession> api) {
		
		mContext = Static.diaroContext;
		mApi = api;	
		lastSyncedZipFileRev = Static.mPrefs.getString("diaro.xml_revision", null);
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
				
		Static.logError("================ Start SYNC! ================");
		
		((Diaro)Static.diaroContext).syncProgressBar.setProgress(1);
    }

	@SuppressWarnings("deprecation")
	protected Boolean doInBackground(Void... params) {
			
		DropboxAPI.Entry ent;
		try {
			ent = mApi.metadata(Static.DROPBOX_SYNC_PATH + "/" + Static.SYNC_ZIP_FILENAME, 1000, null, true, null);
			syncZipFileRev = ent.rev;
			Static.logError( "xmlFileRev: " + ent.rev + ", syncedXmlFileRev: " + lastSyncedZipFileRev );
		} catch (Exception e) {
			Static.logError("metadata e: " + e);
			return false;
		}					
		
		boolean doAlways = false;
		
		// If the remote revision equals the stored one, the whole block is skipped and the task
		// still returns true.
		if (doAlways || !syncZipFileRev.equals(lastSyncedZipFileRev)){

			if (!downloadSyncZipFile()) {
				return false;
			}
			
			((Diaro)Static.diaroContext).syncProgressBar.setProgress(34);
						
			if (mDropboxFileFound) {
				
				try {					
					Zip.extractZip(localTmpSyncZipFilePath, Static.TEMP_SYNC_PATH, null);					
				} catch (ZipException e) {
					return false;
				}
				
				dataChanged = true;
				
				try {
					// Import reads the downloaded XML before Export writes to the same path, so
					// the remote data is read before it is replaced.
					new Import(mContext, localTmpSyncXmlFilePath, true);
				}
				catch (Exception e) {
					Static.logError("Import e: " + e);
					return false;
				}
			}
						
			((Diaro)Static.diaroContext).syncProgressBar.setProgress(50);
			
			try {
				new Export(mContext, localTmpSyncXmlFilePath, true);
			} catch (Exception e) {
				return false;
			}
			
			((Diaro)Static.diaroContext).syncProgressBar.setProgress(60);
			
			ArrayList<String> zipFilesArrayList = new ArrayList<String>();
			zipFilesArrayList.add(localTmpSyncXmlFilePath);
			
			try {
				// Zips only the exported XML into the temp zip path that uploadSyncZipFile reads.
				Zip.makeZip(zipFilesArrayList, new File(localTmpSyncZipFilePath));
			} catch (ZipException e) {
				Static.logError("makeZip e: " + e);
				return false;
			}
			
			((Diaro)Static.diaroContext).syncProgressBar.setProgress(67);
			
			if (!uploadSyncZipFile()) {
				return false;
			}

		}
		
		return true;
    }
 
    protected void onCancelled() {
        super.onCancelled();
        
        Static.logError("================ END. Sync cancelled. ================");
    }
 
    @Override
    protected void onPostExecute(Boolean success) {
    	
        try {
			File tmpSyncFolder = new File(Static.TEMP_SYNC_PATH);
			Static.deleteFolder(tmpSyncFolder);
		} catch (Exception e) { }
        
        DBAdapter.resetAllRevs();
        
		if (dataChanged) {
			((Diaro)mContext).allTabsRefresh();
		}
        
		if (success)
			Static.logError("================ END. Sync complete. ================");
		else
			Static.logError("================ END. Sync failed. ================");
		
		((Diaro)Static.diaroContext).syncProgressBar.setProgress(100);
		
		((Diaro)Static.diaroContext).refreshList();
		
		((Diaro)Static.diaroContext).updateHandler.postDelayed(resetProgressBar, 1000);
		
    }
    
    private Runnable resetProgressBar = new Runnable() {
       @Override 
       public void run() {
    	   ((Diaro)Static.diaroContext).syncProgressBar.setProgress(0);
       }
    };

	@SuppressWarnings("deprecation")
	private boolean downloadSyncZipFile() {
		
		Static.logError("--- downloadSyncZipFile() ---");
				
		try {
			new File(Static.TEMP_SYNC_PATH).mkdirs();		
			mFOS = new FileOutputStream(localTmpSyncZipFilePath);
		} catch (Exception e) {
			Static.logError("FileOutputStream e: " + e);
			return false;
		}
		
		try {
			mApi.getFile(Static.DROPBOX_SYNC_PATH + "/" + Static.SYNC_ZIP_FILENAME, null, mFOS, new ProgressListener(){
				
				@Override
				public long progressInterval() {
					return 250;
				}
				
				@Override
				public void onProgress(long bytesDownloaded, long bytesTotal) {
					double percentsDownloadedTmp = (double)bytesDownloaded/bytesTotal;
					// The download fills the first third of the bar. For 500 of 1000 bytes the
					// ratio is 0.5 and 100*0.5/3 = 16.67, which floors to 16; a complete download
					// gives 33.
					int percentsDownloaded = (int) Math.floor(100*percentsDownloadedTmp/3);
					((Diaro)Static.diaroContext).syncProgressBar.setProgress(percentsDownloaded);
				}
			});
		}		
		catch (DropboxServerException e) {
			// A 404 is not a failure: the flag is cleared and the method returns true, so the sync
			// goes on to upload a fresh file. Other server errors abort.
			if (e.error == 404) // file not found
				mDropboxFileFound = false;
			else
				return false;
        }
        catch (Exception e) {
        	Static.logError("downloadSyncZipFile e: " + e);
        	return false;
        }
		finally {
			// Closed in finally so the temp file is released on every path, including the 404
			// case.
			try { mFOS.close(); } catch (Exception e) { }
		}
		
		return true;
	}

	@SuppressWarnings("deprecation")
	private boolean uploadSyncZipFile() {
		
		Static.logError("uploadSyncZipFile()");
				
		FileInputStream FIS = null;
		try {
			File fileToUpload = new File(localTmpSyncZipFilePath);
			FIS = new FileInputStream(fileToUpload);
			String path = Static.DROPBOX_SYNC_PATH + "/" + Static.SYNC_ZIP_FILENAME;
			
			mRequest = mApi.putFileOverwriteRequest(path, FIS, fileToUpload.length(), new ProgressListener(){
			
				@Override  
				public long progressInterval() {  
				    return 250;  
				}  
		
				@Override  
				public void onProgress(long bytesUploaded, long bytesTotal) {
					double percentsUploadedTmp = (double)bytesUploaded/bytesTotal;
					// The upload fills the last third, offset by 67. Halfway gives floor(16.67)+67
					// = 83, and a complete upload gives 33+67 = 100.
					int percentsUploaded = (int)Math.floor(100*percentsUploadedTmp/3)+67;
					((Diaro)Static.diaroContext).syncProgressBar.setProgress(percentsUploaded);
				}    
				
			});
			
			if(mRequest != null) {  
		        DropboxAPI.Entry uploadedFile = mRequest.upload();
		        Static.logError("new revision: " + uploadedFile.rev);
		        // Storing the revision Dropbox returned makes the next sync's comparison match
		        // unless the remote file changes again. commit writes it synchronously.
		        Static.mPrefs.edit().putString("diaro.xml_revision", uploadedFile.rev).commit();
		    } 
		} catch (Exception e) {
			Static.logError("uploadSyncZipFile e: " + e);
			return false;
		} finally {
			try { FIS.close(); } catch (Exception e) { }
		}
		return true;
	}

}
