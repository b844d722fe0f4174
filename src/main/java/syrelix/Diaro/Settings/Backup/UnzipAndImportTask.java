/*
 * Restores a backup picked in ActivityBackupRestore, which the context must be, since it is cast
 * to that class for the path, password and delete-old-data choice. onPreExecute shows a blocking
 * dialog and reads the file extension on the UI thread. doInBackground rebuilds the temp folder,
 * extracts a zip or copies an XML file into it, optionally wipes existing data, moves the media
 * and runs Import in restore mode. onPostExecute removes the temp folder, dismisses the dialog and
 * reports the result, refreshing the main screen on success.
 */
package syrelix.Diaro.Settings.Backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Diaro;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;

import java.io.File;

public class UnzipAndImportTask extends AsyncTask<Object, String, Boolean> {

	private ProgressDialog pleaseWaitDialog;
	private Context mContext;
	protected String responseBody = "";
	protected String error = "";
	/**
	 * Set in onPreExecute and read in doInBackground.
	 */
	private String fileExtension;

	public UnzipAndImportTask(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	protected void onPreExecute() {
		pleaseWaitDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.settings_backup_restore_progress_title), true, false);
		fileExtension = ((ActivityBackupRestore) mContext)
				.getFileExtension(((ActivityBackupRestore) mContext).backupFileToRestorePath);
	}

	@Override
	protected Boolean doInBackground(Object... ignored) {

		String xmlFilePath = Static.TEMP_BACKUP_PATH + "/" + Static.BACKUP_XML_FILENAME;

		// delete the temp backup folder, then make a new one
		Static.deleteFolder(new File(Static.TEMP_BACKUP_PATH));
		new File(Static.TEMP_BACKUP_PATH).mkdirs();

		// For any other extension nothing is placed in the temp folder, so Import fails to parse
		// and the task returns false.
		if (fileExtension.equals("zip")) {
			// extract backup file into the temp backup folder
			try {
				Zip.extractZip(((ActivityBackupRestore) mContext).backupFileToRestorePath, Static.TEMP_BACKUP_PATH,
						((ActivityBackupRestore) mContext).enteredPassword);
			} catch (Exception e) {
				Static.logError("UnzipTask extractZip e: " + e);
				return false;
			}

			// The wipe happens only after extraction succeeded, so a wrong password or broken zip
			// leaves existing data untouched.
			if (((ActivityBackupRestore) mContext).deleteOldData) {
				deleteOldData();
			}

			// move extracted media files into the media folder
			Static.moveFileOrDirectory(new File(Static.TEMP_BACKUP_PATH + "/media"), new File(Static.MEDIA_PATH));
		} else if (fileExtension.equals("xml")) {
			if (((ActivityBackupRestore) mContext).deleteOldData) {
				deleteOldData();
			}
			// copy the selected XML file into the temp backup folder
			Static.copyFileOrDirectory(new File(((ActivityBackupRestore) mContext).backupFileToRestorePath), new File(xmlFilePath));
		}

		// import from the XML file
		try {
			// isSync false applies restore rules: device items with the same uid are kept and
			// uid-less old backups are accepted.
			new Import(mContext, xmlFilePath, false);
		} catch (Exception e) {
			Static.logError("Import data from XML error: " + e);
			return false;
		}

		return true;
	}

	/**
	 * Deletes all entries, categories, tags and media files
	 */
	private void deleteOldData() {
		Static.logError("UnzipAndImportTask deleteOldData()");

		String entryUID;
		String categoryUID;
		String tagUID;

		// Each entry, category and tag is deleted one row at a time by uid before
		// truncateOldTables and the media folder removal.
		Cursor entriesCursor = DBAdapter.getAllEntries("", "", null);
		int entriesCount = entriesCursor.getCount();
		for (int i = 0; i < entriesCount; i++) {
			entryUID = entriesCursor.getString(entriesCursor.getColumnIndex("uid"));
			DBAdapter.deleteRowByUID("diaro_entries", entryUID);
			entriesCursor.moveToNext();
		}

		entriesCursor.close();

		Cursor categoriesCursor = DBAdapter.getAllCategories("", "", null);
		while (categoriesCursor.moveToNext()) {
			categoryUID = categoriesCursor.getString(categoriesCursor.getColumnIndex("uid"));
			DBAdapter.deleteRowByUID("diaro_categories", categoryUID);
		}
		categoriesCursor.close();

		Cursor tagsCursor = DBAdapter.getAllTags("", "");
		int tagsCount = tagsCursor.getCount();
		for (int i = 0; i < tagsCount; i++) {
			tagUID = tagsCursor.getString(tagsCursor.getColumnIndex("uid"));
			DBAdapter.deleteRowByUID("diaro_tags", tagUID);
			tagsCursor.moveToNext();
		}
		tagsCursor.close();

		try {
			DBAdapter.truncateOldTables();
			Static.deleteFolder(new File(Static.MEDIA_PATH));
		} catch (Exception e) {
			Static.logError("bg deleteOldData e: " + e);
		}

	}

	@Override
	protected void onPostExecute(Boolean succeeded) {

		// delete the temp backup folder
		Static.deleteFolder(new File(Static.TEMP_BACKUP_PATH));

		pleaseWaitDialog.dismiss();

		if (succeeded) {
			// reset the stored XML revision
			Static.mPrefs.edit().putString("diaro.xml_revision", null).commit();

			if ((Diaro) Static.diaroContext != null) {
				((Diaro) Static.diaroContext).allTabsRefresh();
			}

			Static.showToast(mContext, mContext.getString(R.string.settings_backup_restore_completed), Toast.LENGTH_SHORT);
		} else {
			String more = "";
			// A non-empty password adds a hint that the password may be wrong.
			if (!((ActivityBackupRestore) mContext).enteredPassword.equals("")) {
				more = mContext.getString(R.string.settings_backup_or_wrong_password);
			}

			Static.showToast(mContext, mContext.getString(R.string.settings_backup_unable_to_restore) + " " + more, Toast.LENGTH_SHORT);
		}
	}
}
