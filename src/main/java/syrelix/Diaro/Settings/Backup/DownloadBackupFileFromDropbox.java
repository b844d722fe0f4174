/*
 * Downloads one file from a Dropbox folder into a local folder on a background thread, while a
 * progress dialog shows bytes received and a percentage. The constructor builds and shows the
 * dialog. doInBackground checks the remote file's MIME type, then streams it into a
 * FileOutputStream and reports byte counts through publishProgress to onProgressUpdate.
 * onPostExecute either passes the local file to the hosting ActivityBackupRestore for a restore or
 * shows a toast. The dialog's Cancel button and the background thread share the cancel flag, the
 * error message and the output stream; closing that stream keeps a running download from
 * finishing.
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
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes no input, publishes progress as a byte count, and returns true only when the file was
 * fully written and not canceled.
 */
public class DownloadBackupFileFromDropbox extends AsyncTask<Void, Long, Boolean> {

	private Context mContext;
	private final ProgressDialog mDialog;
	private DropboxAPI<AndroidAuthSession> mApi;
	private String mPath;
	private String mFileName;
	private String mLocalPath;
	private FileOutputStream mFos;
	/**
	 * Set on the UI thread by the Cancel button and checked before, between and after the network
	 * calls in doInBackground.
	 */
	private boolean mCanceled;
	/**
	 * Taken from the remote metadata before the download starts; onProgressUpdate divides by it to
	 * get the percentage.
	 */
	private Long mFileLen;
	/**
	 * Shown by onPostExecute whenever the result is false; set by the cancel handler or by
	 * whichever failure path ran.
	 */
	private String mErrorMsg;
	private boolean mRestore;
	private String dialogMessage;

	public DownloadBackupFileFromDropbox(Context context, DropboxAPI<AndroidAuthSession> api, String dropboxPath, String fileName, String localPath, boolean restore) {
		mContext = context;

		mApi = api;
		mPath = dropboxPath;
		mFileName = fileName;
		// The trailing slash lets mLocalPath + mFileName be used directly as the full local file
		// path.
		mLocalPath = localPath + "/";
		mRestore = restore;

		mDialog = new ProgressDialog(context);
		// Kept so that onProgressUpdate can append the progress line below this same text.
		dialogMessage = mContext.getString(R.string.settings_backup_downloading) + " " + fileName + "...";
		mDialog.setMessage(dialogMessage);
		mDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCanceled = true;
				mErrorMsg = mContext.getString(R.string.settings_backup_canceled);

				// We can't stop a file download in progress, but we can
				// stop it from finishing.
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
			// Skips the metadata request when the user canceled before the task started running.
			if (mCanceled) {
				return false;
			}

			// Check that the file is a backup file
			DropboxAPI.Entry existingEntry = mApi.metadata(mPath + mFileName, 1000, null, true, null);
			// Only zip or xml MIME types count as backups; any other type stops here, before a
			// local file is created.
			if (!existingEntry.mimeType.equalsIgnoreCase("application/zip") && !existingEntry.mimeType.equalsIgnoreCase("application/xml")) {
				mErrorMsg = mContext.getString(R.string.settings_backup_error_not_backup_file);
				return false;
			}

			if (mCanceled) {
				return false;
			}

			// The path returned in the metadata, not the requested mPath + mFileName, is what
			// getFile downloads.
			String path = existingEntry.path;
			mFileLen = existingEntry.bytes;

			try {
				// Creates or truncates the local file; if it cannot be opened (for example, the
				// folder is missing), the task fails with the local-file message.
				mFos = new FileOutputStream(mLocalPath + mFileName);
			} catch (FileNotFoundException e) {
				mErrorMsg = mContext.getString(R.string.settings_backup_error_couldnt_create_local_file);
				return false;
			}

			// getFile writes into mFos, and the listener forwards each byte count to
			// publishProgress, which calls onProgressUpdate on the UI thread.
			mApi.getFile(path, null, mFos, new ProgressListener() {
				@Override
				public long progressInterval() {
					// Update the progress bar every half-second or so
					return 500;
				}

				@Override
				public void onProgress(long progress, long total) {
					publishProgress(progress);
				}
			});

			// A cancel during the download still yields false, even if getFile returned normally.
			if (mCanceled) {
				return false;
			}

			return true;
		}
		catch (DropboxUnlinkedException e) {
			// The AuthSession wasn't properly authenticated or user unlinked.
			mErrorMsg = mContext.getString(R.string.settings_backup_error_authentication);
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
			// Falls back to the untranslated server error when no user-facing message was sent.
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
		finally {
			// Runs on every path, including the successful return, so the file is closed before
			// onPostExecute reads it.
			if (mFos != null) {
				try { mFos.close(); } catch (IOException e) { }
			}
		}
		// Reached only after one of the Dropbox exceptions above was caught.
		return false;
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		// Rounds to the nearest percent: 1,500 of 4,000 bytes gives 37.5 + 0.5, which truncates to
		// 38.
		int percent = (int) (100.0 * (double) progress[0] / mFileLen + 0.5);
		mDialog.setProgress(percent);
		mDialog.setMessage(dialogMessage + "\n" + ActivityBackupRestore.readableFileSize(progress[0]) + "/" + ActivityBackupRestore.readableFileSize(mFileLen)
				+ " (" + percent + "%)");
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mDialog.dismiss();
		if (result) {
			if (mRestore) {
				// A restore requires mContext to be an ActivityBackupRestore, because the
				// downloaded path is passed to its doRestore; afterwards the file is only marked
				// for deletion at VM exit.
				File tmpBackupFile = new File(mLocalPath + mFileName);
				// Restore the file
				((ActivityBackupRestore) mContext).doRestore(mLocalPath + mFileName);
				// Delete the temporary file on exit
				tmpBackupFile.deleteOnExit();
			}
			else {
				// Reached for a plain download, which leaves the file in the local folder.
				Static.showToast(mContext, mContext.getString(R.string.settings_backup_file_download_complete), Toast.LENGTH_SHORT);
			}
		}
		else {
			// mErrorMsg was set by the cancel handler or by the failure path that ended
			// doInBackground.
			Static.showToast(mContext, mErrorMsg, Toast.LENGTH_SHORT);
		}
	}
}
