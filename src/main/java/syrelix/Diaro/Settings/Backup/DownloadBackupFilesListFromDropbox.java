package syrelix.Diaro.Settings.Backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Lists the zip and xml files in one Dropbox folder. They are added to the caller's list, which is
 * shared with the adapter, and the adapter is refreshed on success.
 */
public class DownloadBackupFilesListFromDropbox extends AsyncTask<Void, Long, Boolean> {

	private Context mContext;
	private final ProgressDialog mDialog;
	private DropboxAPI<AndroidAuthSession> mApi;
	private String mPath;
	private ArrayList<ActivityBackupRestore.FileObj> mArrayBackupFiles;
	private ActivityBackupRestore.backupsListAdapter mBackupsList_adapter;
	private FileOutputStream mFos;
	private boolean mCanceled;
	private String mErrorMsg;
	/** The files found on Dropbox, handed to the shared list on the UI thread. */
	private ArrayList<ActivityBackupRestore.FileObj> mFoundFiles = new ArrayList<ActivityBackupRestore.FileObj>();

	public DownloadBackupFilesListFromDropbox(Context context, DropboxAPI<AndroidAuthSession> api, String dropboxPath, ArrayList<ActivityBackupRestore.FileObj> arrayBackupFiles, ActivityBackupRestore.backupsListAdapter backupList_adapter) {
		mContext = context;

		mApi = api;
		mPath = dropboxPath;
		mArrayBackupFiles = arrayBackupFiles;
		mBackupsList_adapter = backupList_adapter;

		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage(mContext.getString(R.string.settings_backup_connect_to_dropbox_progress));
		mDialog.setButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCanceled = true;
				mErrorMsg = mContext.getString(R.string.settings_backup_canceled);

				if (mFos != null) {
					try {
						mFos.close();
					} catch (IOException e) {
						// Ignore.
					}
				}
			}
		});

		mDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			if (mCanceled) {
				return false;
			}

			DropboxAPI.Entry dirent = mApi.metadata(mPath, 1000, null, true, null);

			// A folder with null contents is treated the same as a path that is not a folder.
			if (!dirent.isDir || dirent.contents == null) {
				// It's not a directory, or there's nothing in it
				mErrorMsg = mContext.getString(R.string.settings_backup_file_not_found);
				return false;
			}

			// Collect the backup files from the folder
			for (DropboxAPI.Entry ent : dirent.contents) {
				// Subfolders are skipped. The mime check is the same one the single-file download
				// uses.
				if (!ent.isDir && (ent.mimeType.equalsIgnoreCase("application/zip") || ent.mimeType.equalsIgnoreCase("application/xml"))) {
					// Date.parse turns the modified timestamp text into milliseconds for the
					// comparator below.
					ActivityBackupRestore.FileObj remoteFileObj = new ActivityBackupRestore.FileObj(ent.fileName(), ent.path, ent.size, Date.parse(ent.modified));
					mFoundFiles.add(remoteFileObj);
				}
			}
			if (mCanceled) {
				return false;
			}

			// Counts the whole list, including any entries that were already in it before this
			// task ran.
			if (mArrayBackupFiles.size() + mFoundFiles.size() == 0) {
				// No backup files found in folder
				mErrorMsg = mContext.getString(R.string.settings_backup_no_files_found);
				return false;
			}

			return true;
		}
		catch (DropboxUnlinkedException e) {
			// The AuthSession wasn't properly authenticated or user unlinked.
			mErrorMsg = mContext.getString(R.string.settings_backup_error_authentication);
			// Unlike the other errors, an unlinked session also logs out of Dropbox here.
			Static.logoutFromDropbox(mContext);
		}
		catch (DropboxPartialFileException e) {
			// We canceled the operation
			mErrorMsg = mContext.getString(R.string.settings_backup_canceled);
		}
		catch (DropboxServerException e) {
			// Server-side exception. Nothing special is done with these here.
			if (e.error == DropboxServerException._304_NOT_MODIFIED) {
				// Not modified
			}
			else if (e.error == DropboxServerException._401_UNAUTHORIZED) {
				// Unauthorized
			}
			else if (e.error == DropboxServerException._403_FORBIDDEN) {
				// Not allowed to access this
			}
			else if (e.error == DropboxServerException._404_NOT_FOUND) {
				// path not found
			}
			else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE) {
				// too many entries to return
			}
			else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA) {
				// unsupported media
			}
			else {
				// Something else
			}
			// This gets the Dropbox error, translated into the user's language
			mErrorMsg = e.body.userError;
			// userError can be null; in that case the raw server error text is used.
			if (mErrorMsg == null) {
				mErrorMsg = e.body.error;
			}
		}
		catch (DropboxIOException e) {
			// Network error
			mErrorMsg = mContext.getString(R.string.settings_backup_error_network);
		}
		catch (DropboxParseException e) {
			// Couldn't parse the Dropbox response
			mErrorMsg = mContext.getString(R.string.settings_backup_error_dropbox);
		}
		catch (DropboxException e) {
			// Unknown error
			mErrorMsg = mContext.getString(R.string.settings_backup_error_unknown);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mDialog.dismiss();
		// Runs on the UI thread, so the adapter is only told about the new entries once the list
		// is complete.
		if (result) {
			// New entries are appended, not replacing old ones, so the whole list is sorted again
			// here.
			mArrayBackupFiles.addAll(mFoundFiles);
			Collections.sort(mArrayBackupFiles, new ActivityBackupRestore.ComparatorByLastModifiedDate());
			// Refresh the list
			mBackupsList_adapter.notifyDataSetChanged();
		}
		else {
			// There was an error
			Static.showToast(mContext, mErrorMsg, Toast.LENGTH_SHORT);
		}
	}
}
