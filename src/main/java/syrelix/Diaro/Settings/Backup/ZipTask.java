/*
 * Creates a backup archive on a background thread and, for a manual backup, drives the backup
 * screen afterwards. For a manual run, a blocking wait dialog is shown first. The work itself is
 * done by constructing MakeBackup, which exposes the archive file and a success flag. Afterwards
 * the backup screen's list is reloaded for a local backup, or an upload task is started for
 * Dropbox. Automatic runs show no UI and do nothing after the work finishes.
 */
package syrelix.Diaro.Settings.Backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;

import java.io.File;

public class ZipTask extends AsyncTask<Object, String, Boolean> {
	
	private Context mContext;
	private ProgressDialog pleaseWaitDialog;
	private MakeBackup mMakeBackup;
	private File zipFile;
	/**
	 * When true, onPreExecute and onPostExecute skip every dialog, cast and toast, so the context
	 * need not be the backup screen.
	 */
	private boolean mAutoBackup;
	
	protected String responseBody = "";
	protected String error = "";
	
	public ZipTask (Context context, boolean autoBackup) {
		mContext = context;
		mAutoBackup = autoBackup;
	}
	
    @Override
    protected void onPreExecute() {
    	
    	if(!mAutoBackup){
	   	 	 // Indeterminate and not cancelable, so the user cannot dismiss it before
	   	 	 // onPostExecute does.
	   	 	 pleaseWaitDialog = ProgressDialog.show(
	   	 		mContext,
	   	 		null, 
	   	 		mContext.getString(R.string.settings_backup_exporting),
	   	 		true, 
	   	 		false
			 );
    	}
    }
    
	@Override
	protected Boolean doInBackground(Object... params) {
		// Constructing MakeBackup performs the backup, and the result is read from its fields
		// afterwards.
		mMakeBackup = new MakeBackup(mContext, mAutoBackup);
		zipFile = mMakeBackup.zipFile;
		return mMakeBackup.succeeded;
	}
	
	@Override
	protected void onPostExecute(Boolean succeeded) {
		if(!mAutoBackup){
			pleaseWaitDialog.dismiss();
			((ActivityBackupRestore) mContext).makeBackupButton.setEnabled(true);
			if(succeeded){
				//upload or show toast
				int chosenBackupLocation = ((ActivityBackupRestore) mContext).backupLocation.getSelectedItemPosition();
				// Spinner position 0 means a local folder and 1 means Dropbox. Any other position
				// does nothing after a successful backup.
				if(chosenBackupLocation == 0){
					//reload list from local folder
					((ActivityBackupRestore) mContext).getListOfExistingBackupFiles(false);
					//show toast
					Static.showToast(mContext, mContext.getString(R.string.settings_backup_created).replace("%s", zipFile.getName()), Toast.LENGTH_SHORT);
					
				} else if(chosenBackupLocation == 1){
					//start uploading async task, which in the end will refresh list and show result and toast
					//upload file
					UploadBackupFileToDropbox upload_async = new UploadBackupFileToDropbox(
						 mContext, 
						 Static.dropboxApi, 
						 Static.DROPBOX_BACKUPS_PATH, 
						 zipFile, 
						 ((ActivityBackupRestore) mContext).arrayBackupFiles, 
						 ((ActivityBackupRestore) mContext).backupsList_adapter,
						 chosenBackupLocation
					 );
					upload_async.execute();
				}
				
			} else {
				//show error message
				Static.showToast(mContext, mContext.getString(R.string.settings_backup_error_backup_not_created) + " " + error, Toast.LENGTH_SHORT);
			}
		}
   }
}
