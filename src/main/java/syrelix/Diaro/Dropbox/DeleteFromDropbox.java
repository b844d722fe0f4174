/*
 * Deletes one file through the shared Dropbox API off the UI thread while a non-cancelable
 * progress dialog is shown. When the task finishes it shows the supplied message as a toast. If
 * the post action name is "getListOfExistingBackupFiles", it asks the backup/restore activity to
 * reload its backup list. The caller builds the task, calls setOnPostFunction and then executes
 * it.
 */
package syrelix.Diaro.Dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;
import syrelix.Diaro.Settings.Backup.ActivityBackupRestore;

public class DeleteFromDropbox extends AsyncTask<Void, Long, Boolean> {

	private Context mContext;
	private ProgressDialog pleaseWaitDialog;
    private String mFilePath;
    private String mMessage;
    /**
     * onPostExecute calls equals on this value, so setOnPostFunction must be called before the
     * task finishes.
     */
    private String onPostFunctionName;
    
    public DeleteFromDropbox(Context context, String filePath, String message) {
        mContext = context;
        mFilePath = filePath;
        mMessage = message;
    }
 
    protected void onPreExecute() {		
		pleaseWaitDialog = ProgressDialog.show(mContext, null,
				mContext.getString(R.string.settings_backup_delete_progress_message), true, false);
    }

    protected Boolean doInBackground(Void... params) {
        try {
        	Static.dropboxApi.delete(mFilePath);      	
            return true;
        } catch (Exception e) {
            return false;
        }
    }
 
    protected void onPostExecute(Boolean result) {
    	pleaseWaitDialog.dismiss();
    	
		Static.showToast(mContext, mMessage, Toast.LENGTH_SHORT);	
		
		if (onPostFunctionName.equals("getListOfExistingBackupFiles"))
			((ActivityBackupRestore)mContext).getListOfExistingBackupFiles(false);
    }
    
    public void setOnPostFunction(String functionName) {
    	onPostFunctionName = functionName;
    }
    
}
