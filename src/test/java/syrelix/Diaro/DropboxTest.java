/*
 * Exercises cloud sync and backup through the Dropbox client library, checking the remote side by
 * reading the files under the app's files directory where the tests expect uploads to land. The
 * app keeps its session in the static Static.dropboxApi, so each test nulls or replaces it first.
 * connect() then answers the connect screen that the app starts for a result. The backup tests act
 * on the backup screen through BackupTest helpers. The sync test plays several installs one after
 * another that share one remote folder.
 */
package syrelix.Diaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.widget.Spinner;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Dropbox.ActivityDropbox;
import syrelix.Diaro.Dropbox.SyncWithDropbox;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.Settings.ActivitySettingsSyncGroup;
import syrelix.Diaro.Settings.Backup.ActivityBackupRestore;
import syrelix.Diaro.Settings.Backup.Export;
import syrelix.Diaro.Settings.Backup.Zip;

@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

  /**
   * Maps a remote path to its local file. remote("/Backups/a.zip") is
   * filesDir/dropbox/Backups/a.zip, because "dropbox" and the path are joined directly and the
   * path starts with a slash.
   */
  static File remote(String path) {
    return new File(RuntimeEnvironment.getApplication().getFilesDir(), "dropbox" + path);
  }

  /** Plays the connect screen that the app starts for a result. */
  static void connect(Activity from) {
    Intent connect = Shadows.shadowOf(from).getNextStartedActivity();
    assertEquals(ActivityDropbox.class.getName(), connect.getComponent().getClassName());
    ActivityDropbox screen = Robolectric.buildActivity(ActivityDropbox.class, connect).setup().get();
    // The caller receives whatever result code the connect screen set during setup, with no data
    // intent. The looper is then drained so the caller's handling of the result has run.
    Shadows.shadowOf(from).receiveResult(connect, Shadows.shadowOf(screen).getResultCode(), null);
    ShadowLooper.idleMainLooper();
  }

  @Test
  @SuppressWarnings("deprecation")
  public void connectsFromTheSyncGroupAndDisconnects() {
    MainScreenTest.start();
    // Nulling the static session makes the app go through its connect path instead of reusing a
    // session left by an earlier test.
    Static.dropboxApi = null;
    ActivitySettingsSyncGroup sync = SettingsTest.open(ActivitySettingsSyncGroup.class);
    CheckBoxPreference box = (CheckBoxPreference) sync.findPreference("DROPBOX_CONNECT");
    // The sync options stay disabled until an account is connected.
    assertFalse(sync.findPreference("SYNC_ALWAYS").isEnabled());
    SettingsTest.tick(sync, "DROPBOX_CONNECT", true);
    connect(sync);
    assertTrue(box.isChecked());
    assertTrue(Static.mPrefs.getBoolean("diaro.dropbox_connected", false));
    assertTrue(sync.findPreference("SYNC_ALWAYS").isEnabled());
    SettingsTest.tick(sync, "SYNC_WIFI_ONLY", true);
    assertTrue(Static.mPrefs.getBoolean("diaro.sync_wifi_only", false));

    // The session is kept before unticking, because disconnecting clears the static field and the
    // test still has to check that this session was unlinked.
    DropboxAPI<AndroidAuthSession> api = Static.dropboxApi;
    SettingsTest.tick(sync, "DROPBOX_CONNECT", false);
    assertNull(Static.dropboxApi);
    assertFalse(Static.mPrefs.getBoolean("diaro.dropbox_connected", true));
    assertFalse(api.getSession().isLinked());
  }

  @Test
  public void uploadsListsDownloadsRestoresAndDeletesBackups() throws Exception {
    MainScreenTest.start();
    Static.dropboxApi = null;
    String uid = BackupTest.entryWithPhoto("Kept in the cloud");
    ActivityBackupRestore b = BackupTest.backupScreen();
    File zip = BackupTest.makeBackup(b);

    // Without a session, this row action starts the connect screen instead of uploading. After
    // connecting, the same action uploads, and the remote copy must have the local file's length.
    BackupTest.rowAction(b, 0, 2);
    connect(b);
    BackupTest.rowAction(b, 0, 2);
    assertEquals(b.getString(R.string.settings_backup_file_upload_complete), ShadowToast.getTextOfLatestToast());
    assertEquals(zip.length(), remote("/Backups/" + zip.getName()).length());

    ((Spinner) b.findViewById(R.id.backup_location)).setSelection(1);
    ShadowLooper.idleMainLooper();
    assertEquals(1, b.arrayBackupFiles.size());
    assertEquals(zip.getName(), b.arrayBackupFiles.get(0).fileName);

    // With the local zip removed, the same row action on the remote list downloads it back.
    zip.delete();
    BackupTest.rowAction(b, 0, 2);
    assertEquals(b.getString(R.string.settings_backup_file_download_complete), ShadowToast.getTextOfLatestToast());
    assertTrue(zip.exists());

    // The entry is deleted first, so that its return proves the restore worked.
    DBAdapter.deleteRowByUID("diaro_entries", uid);
    BackupTest.rowAction(b, 0, 0);
    BackupTest.press(android.content.DialogInterface.BUTTON_POSITIVE);
    assertEquals(1, DBAdapter.getEntryByUID(uid).getCount());

    // The confirmed delete on the remote list removes the remote file and empties the list.
    BackupTest.rowAction(b, 0, 1);
    BackupTest.press(android.content.DialogInterface.BUTTON_POSITIVE);
    assertFalse(remote("/Backups/" + zip.getName()).exists());
    assertEquals(0, b.arrayBackupFiles.size());
  }

  @Test
  public void makesABackupStraightToDropboxAndReportsErrors() throws Exception {
    MainScreenTest.start();
    Static.dropboxApi = null;
    ActivityBackupRestore b = BackupTest.backupScreen();
    ((Spinner) b.findViewById(R.id.backup_location)).setSelection(1);
    ShadowLooper.idleMainLooper();
    connect(b);
    b.findViewById(R.id.make_backup_button).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(1, b.arrayBackupFiles.size());
    String name = b.arrayBackupFiles.get(0).fileName;
    assertTrue(remote("/Backups/" + name).exists());

    // Once the remote file behind the listed row is removed, the download fails and the client's
    // error text is shown as a toast.
    remote("/Backups/" + name).delete();
    BackupTest.rowAction(b, 0, 2);
    assertEquals("Path not found", ShadowToast.getTextOfLatestToast());

    // After unlinking, both a restore from the remote list and an upload from the local list
    // report an authentication error, and the connected flag is cleared.
    Static.dropboxApi.getSession().unlink();
    BackupTest.rowAction(b, 0, 0);
    assertEquals(b.getString(R.string.settings_backup_error_authentication), ShadowToast.getTextOfLatestToast());
    ((Spinner) b.findViewById(R.id.backup_location)).setSelection(0);
    ShadowLooper.idleMainLooper();
    BackupTest.rowAction(b, 0, 2);
    assertEquals(b.getString(R.string.settings_backup_error_authentication), ShadowToast.getTextOfLatestToast());
    assertFalse(Static.mPrefs.getBoolean("diaro.dropbox_connected", true));
  }

  /**
   * Plays a new device: it drops the database, starts the app, clears the "diaro" preferences file
   * and gives the app a new session. The remote folder under the files directory is left alone, so
   * the installs in one test share it.
   */
  static Diaro newInstall() {
    RuntimeEnvironment.getApplication().deleteDatabase("DiaroDB");
    Diaro diaro = MainScreenTest.start();
    diaro.getSharedPreferences("diaro", 0).edit().clear().commit();
    Static.dropboxApi = new DropboxAPI<AndroidAuthSession>(new AndroidAuthSession(diaro));
    return diaro;
  }

  /**
   * With the executor set by MainScreenTest.start, the task's background work runs on this thread.
   * Idling the looper then runs what the task posted back.
   */
  static void sync() {
    new SyncWithDropbox(Static.dropboxApi).execute();
    ShadowLooper.idleMainLooper();
  }

  /**
   * Counts entries whose text equals the argument exactly, and closes the cursor before returning.
   */
  static int count(String text) {
    Cursor c = DBAdapter.getAllEntries("WHERE de.text=?", "", new String[] { text });
    int n = c.getCount();
    c.close();
    return n;
  }

  @Test
  public void twoInstallsSyncEntriesAndDeletionsThroughOneFolder() throws Exception {
    Diaro other = newInstall();
    MainScreenTest.addEntry("Written on the other device", "0", System.currentTimeMillis());
    sync();
    assertFalse("a first sync finds no remote file and stops", remote("/Sync/DiaroSync.zip").exists());
    // the other device's data as the remote sync file
    File xml = new File(Static.TEMP_PATH, "DiaroSync.xml");
    xml.getParentFile().mkdirs();
    // The first install's data is exported to XML, zipped and uploaded as the sync file, so the
    // next install finds a remote file holding it.
    new Export(other, xml.getPath(), true);
    File zip = new File(Static.TEMP_PATH, "DiaroSync.zip");
    ArrayList<String> files = new ArrayList<String>();
    files.add(xml.getPath());
    Zip.makeZip(files, zip);
    Static.dropboxApi.putFileOverwriteRequest("/Sync/DiaroSync.zip", new FileInputStream(zip), zip.length(), null).upload();

    Diaro mine = newInstall();
    String local = MainScreenTest.addEntry("Written on this device", "0", System.currentTimeMillis());
    sync();
    // After syncing, the second install holds the other device's entry exactly once, shows a full
    // progress bar and lists the entry.
    assertEquals(1, count("Written on the other device"));
    assertEquals(100, mine.syncProgressBar.getProgress());
    boolean listed = false;
    for (DiaroMain.EntryInfo e : DiaroMain.allEntries) listed |= "Written on the other device".equals(e.entryText);
    assertTrue(listed);

    newInstall();
    sync();
    // A third install receives the second install's entry, so the second sync must also have
    // uploaded its own data.
    assertEquals(1, count("Written on this device"));
    DBAdapter.deleteRowByUID("diaro_entries", local);
    ((Diaro) Static.diaroContext).resetLastSyncedRev(false);
    sync();

    newInstall();
    // A fourth install holds a row with the deleted entry's uid and rev 0. The sync is expected to
    // remove that row and keep the other device's entry.
    MainScreenTest.addEntry("Written on this device", "0", 1L);
    DBAdapter.mydb.execSQL("UPDATE diaro_entries SET uid=?, rev=0 WHERE date=1", new Object[] { local });
    sync();
    assertEquals(0, count("Written on this device"));
    assertEquals(1, count("Written on the other device"));

    // a failed upload is no finished sync
    newInstall();
    // A directory at the path DiaroSync.zip.part makes the upload fail. get() reads the finished
    // task's result, which is expected to be false.
    remote("/Sync/DiaroSync.zip.part").mkdirs();
    SyncWithDropbox failing = new SyncWithDropbox(Static.dropboxApi);
    failing.execute();
    ShadowLooper.idleMainLooper();
    assertFalse(failing.get());
  }
}
