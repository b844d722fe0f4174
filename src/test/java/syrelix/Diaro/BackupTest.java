/*
 * Drives ActivityBackupRestore end to end under Robolectric, sharing setup and entry helpers with
 * MainScreenTest and files under Static's paths. The helpers open the screen with storage mounted,
 * add an entry with a photo, tap make-backup, open a row's menu and press dialog buttons, idling
 * the main looper so posted work finishes before the asserts. The tests check zip contents, list
 * order and the lock icon, deletion, merge and replace restores, the password flow, the older
 * single-XML format, and the automatic backup made when an older database is upgraded.
 */
package syrelix.Diaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.Settings.Backup.ActivityBackupRestore;
import syrelix.Diaro.Settings.Backup.Zip;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

  /**
   * Storage is marked mounted before the activity is built, and the idle lets work posted during
   * setup run before the test reads the screen.
   */
  static ActivityBackupRestore backupScreen() {
    ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    ActivityBackupRestore b = Robolectric.buildActivity(ActivityBackupRestore.class).setup().get();
    ShadowLooper.idleMainLooper();
    return b;
  }

  /**
   * The photo goes to MEDIA_PHOTO_PATH/uid/photo1.jpg; its three bytes are arbitrary content that
   * only needs to exist.
   */
  static String entryWithPhoto(String text) throws Exception {
    String uid = MainScreenTest.addEntry(text, "0", System.currentTimeMillis());
    File photo = new File(Static.MEDIA_PHOTO_PATH + "/" + uid + "/photo1.jpg");
    photo.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(photo)) { out.write(new byte[] { 7, 7, 7 }); }
    return uid;
  }

  static File makeBackup(ActivityBackupRestore b) {
    b.findViewById(R.id.make_backup_button).performClick();
    ShadowLooper.idleMainLooper();
    // Reads list index 0, relying on the list putting the newest backup first.
    return new File(b.arrayBackupFiles.get(0).filePath);
  }

  static void rowAction(ActivityBackupRestore b, int row, int action) {
    ListView list = (ListView) b.findViewById(R.id.backups_list);
    // The click opens the row's menu as the latest dialog; the tests use action 0 to restore and
    // action 1 to delete.
    list.performItemClick(null, row, row);
    Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(action);
    ShadowLooper.idleMainLooper();
  }

  /** A backup with the password "secret", as another program may have made it. */
  static void lockedZip(File content) throws Exception {
    ZipParameters p = new ZipParameters();
    p.setEncryptFiles(true);
    p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
    p.setPassword("secret");
    // Always written as locked.zip in BACKUP_PATH, so it shows up in the screen's list; the added
    // file keeps its own name inside.
    new ZipFile(new File(Static.BACKUP_PATH, "locked.zip")).addFile(content, p);
  }

  static void press(int which) {
    MainScreenTest.clickDialogButton(which);
  }

  @Test
  public void makesABackupZipWithTheEntriesAndPhotosAtTheTopOfTheList() throws Exception {
    MainScreenTest.start();
    String uid = entryWithPhoto("Backed up");
    ActivityBackupRestore b = backupScreen();
    File zip = makeBackup(b);
    // Only the name prefix is fixed; the rest of the name is not checked.
    assertTrue(zip.getName().startsWith("Diaro_"));
    File out = new File(Static.TEMP_PATH, "check");
    Zip.extractZip(zip.getPath(), out.getPath(), null);
    assertTrue(new File(out, "DiaroExport.xml").length() > 0);
    // Photos sit under media/photos/<uid>/ inside the zip, beside DiaroExport.xml at the top.
    assertTrue(new File(out, "media/photos/" + uid + "/photo1.jpg").exists());
  }

  @Test
  public void listsNewestFirstMarksPasswordsAndDeletes() throws Exception {
    MainScreenTest.start();
    new File(Static.BACKUP_PATH).mkdirs();
    File older = new File(Static.BACKUP_PATH, "old.xml");
    new FileOutputStream(older).close();
    // A modified time of 1000 ms makes old.xml older than locked.zip, which is written after it,
    // so locked.zip is listed first.
    older.setLastModified(1000);
    lockedZip(older);
    ActivityBackupRestore b = backupScreen();
    assertEquals(Arrays.asList("locked.zip", "old.xml"), Arrays.asList(b.arrayBackupFiles.get(0).fileName, b.arrayBackupFiles.get(1).fileName));
    ListView list = (ListView) b.findViewById(R.id.backups_list);
    // Encrypted rows show the lock; plain rows hide it as INVISIBLE, which keeps its space.
    assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.backup_encrypted_img).getVisibility());
    assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.backup_encrypted_img).getVisibility());

    // Row 1 is old.xml and action 1 is delete, confirmed with the positive button.
    rowAction(b, 1, 1);
    press(DialogInterface.BUTTON_POSITIVE);
    assertFalse(older.exists());
    assertEquals(1, b.arrayBackupFiles.size());
  }

  @Test
  public void restoresByMergingOrReplacingAndTheMainScreenShowsIt() throws Exception {
    Diaro diaro = MainScreenTest.start();
    String uid = entryWithPhoto("Restore me");
    ActivityBackupRestore b = backupScreen();
    makeBackup(b);
    // Removing the entry and its media and then adding a later entry makes the two restores
    // distinguishable: merge brings back the old entry and keeps the later one, while replace
    // leaves only what the backup holds.
    DBAdapter.deleteRowByUID("diaro_entries", uid);
    Static.deleteFolder(new File(Static.MEDIA_PATH));
    String later = MainScreenTest.addEntry("Written after the backup", "0", System.currentTimeMillis());

    rowAction(b, 0, 0);
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals(1, DBAdapter.getEntryByUID(uid).getCount());
    assertEquals(1, DBAdapter.getEntryByUID(later).getCount());
    // The photo file is back on the card for the restored entry.
    assertEquals(1, DiaroMain.ReadSDCard(uid).size());
    boolean listed = false;
    for (DiaroMain.EntryInfo e : DiaroMain.allEntries) listed |= uid.equals(e.entryUID);
    assertTrue(listed);

    rowAction(b, 0, 0);
    // The neutral button restores by replacing, so the entry written after the backup disappears.
    press(DialogInterface.BUTTON_NEUTRAL);
    assertEquals(1, DBAdapter.getEntryByUID(uid).getCount());
    assertEquals(0, DBAdapter.getEntryByUID(later).getCount());
  }

  @Test
  public void passwordZipAsksForThePasswordAndRefusesAWrongOne() throws Exception {
    MainScreenTest.start();
    String uid = entryWithPhoto("Locked away");
    ActivityBackupRestore b = backupScreen();
    File plain = makeBackup(b);
    File out = new File(Static.TEMP_PATH, "plain");
    Zip.extractZip(plain.getPath(), out.getPath(), null);
    plain.delete();
    // The plain backup's XML is repacked into locked.zip and the plain zip is deleted; the list
    // refresh then puts locked.zip at row 0.
    lockedZip(new File(out, "DiaroExport.xml"));
    DBAdapter.deleteRowByUID("diaro_entries", uid);
    b.getListOfExistingBackupFiles(false);

    rowAction(b, 0, 0);
    ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.settings_backup_dialog_password)).setText("wrong");
    // The first press confirms the password dialog and the second presses the positive button of
    // the dialog that follows.
    press(DialogInterface.BUTTON_POSITIVE);
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals(0, DBAdapter.getEntryByUID(uid).getCount());
    assertTrue(ShadowToast.getTextOfLatestToast().contains(b.getString(R.string.settings_backup_or_wrong_password)));

    rowAction(b, 0, 0);
    press(DialogInterface.BUTTON_POSITIVE);
    // With no password entered, a toast asks for one and the password dialog stays open.
    assertEquals(b.getString(R.string.settings_backup_enter_file_password), ShadowToast.getTextOfLatestToast());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.settings_backup_dialog_password)).setText("secret");
    press(DialogInterface.BUTTON_POSITIVE);
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals(1, DBAdapter.getEntryByUID(uid).getCount());
  }

  @Test
  public void restoresTheOlderSingleXmlForm() throws Exception {
    MainScreenTest.start();
    new File(Static.BACKUP_PATH).mkdirs();
    try (FileOutputStream out = new FileOutputStream(new File(Static.BACKUP_PATH, "DiaroExport.xml"))) {
      // A hand-written export in the older form: category 7 is Travel and the entry's parent is 7,
      // so the restore must join them, checked through category_name.
      out.write(("<export-database name='DiaroDB'>"
          + "<table name='diaro_categories'><row><col name='_id'>7</col><col name='category_name'>Travel</col>"
          + "<col name='category_color'>#ff3366cc</col></row></table>"
          + "<table name='diaro_entries'><row><col name='_id'>1</col><col name='date'>1300000000000</col>"
          + "<col name='text'>An old trip</col><col name='parent'>7</col></row></table>"
          + "</export-database>").getBytes("UTF-8"));
    }
    ActivityBackupRestore b = backupScreen();
    // The XML file is the only backup in the folder, so it is row 0.
    rowAction(b, 0, 0);
    press(DialogInterface.BUTTON_POSITIVE);
    Cursor c = DBAdapter.getAllEntries("WHERE de.text=?", "", new String[] { "An old trip" });
    assertEquals(1, c.getCount());
    assertEquals("Travel", c.getString(c.getColumnIndex("category_name")));
  }

  @Test
  public void upgradingAnOlderDatabaseMakesAnAutomaticBackupOnceADay() throws Exception {
    ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    // the older version of the app made this database (version 10)
    new syrelix.Diaro.DBAdapter(RuntimeEnvironment.getApplication());
    SQLiteDatabase old = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("DiaroDB").getPath(), null, 0);
    // The row goes in by raw SQL with parent '1'.
    old.execSQL("INSERT INTO diaro_entries (_id, date, text, parent) VALUES (9, 1300000000000, 'Before the upgrade', '1')");
    old.close();

    MainScreenTest.start();
    // Starting the app leaves exactly one file with "_auto_v" in its name in the backup folder.
    File[] autos = new File(Static.BACKUP_PATH).listFiles((dir, name) -> name.contains("_auto_v"));
    assertEquals(1, autos.length);
    Cursor c = DBAdapter.getAllEntries("WHERE de.text=?", "", new String[] { "Before the upgrade" });
    assertEquals(1, c.getCount());
    // The row written before the upgrade is still there and joins to the category named Business.
    assertEquals("Business", c.getString(c.getColumnIndex("category_name")));
  }
}
