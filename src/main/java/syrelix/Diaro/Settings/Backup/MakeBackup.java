/*
 * Writes a zip backup into BACKUP_PATH holding a fresh XML export of the database and the whole
 * media folder. The constructor does all the work, and the caller reads zipFile and succeeded
 * afterwards. An auto backup is made at most once per day and version, while a manual backup gets
 * a numbered name instead of replacing a file. On any failure the partial zip and the temp export
 * folder are deleted.
 */
package syrelix.Diaro.Settings.Backup;

import android.content.Context;

import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MakeBackup {

    /**
     * Stays null when today's auto backup already exists, and succeeded is then false.
     */
    public File zipFile;
    public Boolean succeeded = false;

    public MakeBackup(Context context, boolean autoBackup) {

        Date d = new Date();
        final String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(d);

        String auto = "";
        if (autoBackup) {
            String appVersion = context.getString(R.string.app_version);
            auto = "_auto_v" + appVersion;
        }

        String zipFileFullPath = Static.BACKUP_PATH + "/Diaro_" + todayDate + auto + ".zip";
        if (autoBackup) {
            // auto backup is named "Diaro_yyyy-MM-dd_auto_v<version>.zip" and made once
            if (new File(zipFileFullPath).exists()) {
                return;
            }
        } else {
            // manual backup is named "Diaro_yyyy-MM-dd.zip", with " (n)" added if it already exists
            int i = 1;
            // Example: if Diaro_<date>.zip exists, Diaro_<date> (1).zip is tried, then (2), until
            // a free name is found.
            while (new File(zipFileFullPath).exists()) {
                zipFileFullPath = Static.BACKUP_PATH + "/Diaro_" + todayDate + auto + " (" + i + ").zip";
                i++;
            }
        }

        zipFile = new File(zipFileFullPath);
        File directoryToBackup = new File(Static.MEDIA_PATH);
        directoryToBackup.mkdirs();

        ArrayList<String> zipFilesArrayList = new ArrayList<String>();

        try {
            new File(Static.TEMP_BACKUP_PATH).mkdirs();

            boolean incrementRev = false;
            // Export writes the XML into the temp folder with incrementRev false.
            new Export(context, Static.TEMP_BACKUP_PATH + "/" + Static.BACKUP_XML_FILENAME, incrementRev);

            zipFilesArrayList.add(Static.TEMP_BACKUP_PATH + "/" + Static.BACKUP_XML_FILENAME);
            zipFilesArrayList.add(Static.MEDIA_PATH);

            Zip.makeZip(zipFilesArrayList, zipFile);
            succeeded = true;
        } catch (Exception e) {
            Static.logError("MakeBackup e: " + e);
            zipFile.delete();
            Static.deleteFolder(new File(Static.TEMP_BACKUP_PATH));
        }
    }
}
