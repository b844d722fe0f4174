/*
 * Tests the entry editor in several flows: creating an entry through every field dialog, editing
 * one opened from the viewer, clearing text, handling back and recreation, and creating one from
 * another app's share intent. Two fakes sit under these flows. The PlaceNames shadow answers each
 * geocoder lookup, and the Media provider answers any query with one _data row naming a file the
 * test wrote. Dialogs are reached through ShadowDialog.getLatestDialog, so each step acts on
 * whichever dialog the previous click opened.
 */
package syrelix.Diaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Edit.ActivityEntryAddEdit;
import syrelix.Diaro.Other.Static;

/**
 * Registering the shadow for the whole class makes each Geocoder the editor uses return the fixed
 * address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EntryEditorTest.PlaceNames.class)
public class EntryEditorTest {

  /** The geocoder's part: names the place of a fix. */
  @Implements(Geocoder.class)
  public static class PlaceNames {
    /**
     * Ignores the coordinates and the max count, and always returns one address whose first line
     * is "Lake Street 1".
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
      Address address = new Address(Locale.US);
      address.setAddressLine(0, "Lake Street 1");
      return Collections.singletonList(address);
    }
  }

  /** The media store's part: answers the path of a picked image. */
  public static class Media extends ContentProvider {
    /**
     * Static, so the provider instance made by the resolver and the test share it. It must be set
     * before a pick or share is handled, or the row holds null.
     */
    static String path;
    public boolean onCreate() { return true; }
    /**
     * Each query, whatever its uri or projection, gets a one-row cursor with only the _data
     * column.
     */
    public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
      MatrixCursor c = new MatrixCursor(new String[] { "_data" });
      c.addRow(new Object[] { path });
      return c;
    }
    public String getType(Uri uri) { return "image/jpeg"; }
    public Uri insert(Uri uri, ContentValues v) { return null; }
    public int delete(Uri uri, String s, String[] a) { return 0; }
    public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  /**
   * Writes a three-byte file under TEMP_PATH, creating the parent folders first so names with a
   * folder, such as "busy/inside.jpg", work.
   */
  static File picture(String name) throws Exception {
    File f = new File(Static.TEMP_PATH, name);
    f.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[] { 1, 2, 3 }); }
    return f;
  }

  static ActivityEntryAddEdit editor(Intent intent) {
    ActivityEntryAddEdit e = Robolectric.buildActivity(ActivityEntryAddEdit.class, intent).setup().get();
    ShadowLooper.idleMainLooper();
    return e;
  }

  /**
   * Clicks the given dialog button and drains the looper so the click's posted work has run.
   */
  static void press(AlertDialog dialog, int which) {
    dialog.getButton(which).performClick();
    ShadowLooper.idleMainLooper();
  }

  static AlertDialog dialog() {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  @Test
  public void addsAnEntryWithEveryFieldAndTheListShowsIt() throws Exception {
    Diaro diaro = MainScreenTest.start();
    diaro.findViewById(R.id.ADD_BUTTON).performClick();
    Intent add = Shadows.shadowOf(diaro).getNextStartedActivity();
    ActivityEntryAddEdit e = editor(add);
    ((EditText) e.findViewById(R.id.NAME)).setText("Holiday");
    ((EditText) e.findViewById(R.id.MULTITEXT)).setText("We went to the lake");

    e.findViewById(R.id.DIARO_DATE).performClick();
    ((android.widget.DatePicker) dialog().findViewById(R.id.edit_date)).updateDate(2020, 4, 17);
    press(dialog(), DialogInterface.BUTTON_POSITIVE);
    e.findViewById(R.id.DIARO_TIME).performClick();
    ((android.widget.TimePicker) dialog().findViewById(R.id.edit_time)).setCurrentHour(9);
    ((android.widget.TimePicker) dialog().findViewById(R.id.edit_time)).setCurrentMinute(30);
    press(dialog(), DialogInterface.BUTTON_POSITIVE);

    e.findViewById(R.id.setCategory).performClick();
    ListView categories = (ListView) dialog().findViewById(R.id.CATEGORIES_LIST);
    // List position 1 is expected to pick the category with row id 1 and to close the dialog.
    categories.performItemClick(null, 1, 1);
    assertFalse(dialog().isShowing());
    String business = DBAdapter.getRowUIDByID("diaro_categories", 1);
    assertEquals(business, e.stateNewCategoryUID);

    e.findViewById(R.id.setTags).performClick();
    AlertDialog tags = dialog();
    ((EditText) tags.findViewById(R.id.NEW_TAG_NAME)).setText("Lake");
    ((ImageButton) tags.findViewById(R.id.ADD_TAG_BUTTON)).performClick();
    ((EditText) tags.findViewById(R.id.NEW_TAG_NAME)).setText("Lake");
    ((ImageButton) tags.findViewById(R.id.ADD_TAG_BUTTON)).performClick();
    assertEquals(e.getString(R.string.tag_the_same_error), ShadowToast.getTextOfLatestToast());
    ((EditText) tags.findViewById(R.id.NEW_TAG_NAME)).setText("Pier");
    ((ImageButton) tags.findViewById(R.id.ADD_TAG_BUTTON)).performClick();
    ListView tagList = (ListView) tags.findViewById(R.id.TAGS_LIST);
    android.view.View pier = null;
    // Each row view is built fresh from the adapter, and clicking its checkbox ticks that tag. The
    // Pier row is kept so its delete button can be clicked.
    for (int i = 0; i < tagList.getAdapter().getCount(); i++) {
      android.view.View row = tagList.getAdapter().getView(i, null, tagList);
      android.widget.CheckBox box = (android.widget.CheckBox) row.findViewById(R.id.TAG_NAME_TEXT);
      if (box.getText().toString().equals("Lake")) box.performClick();
      if (box.getText().toString().equals("Pier")) { box.performClick(); pier = row; }
    }
    // a ticked tag that is deleted is not kept
    pier.findViewById(R.id.TAG_DELETE).performClick();
    // The first press confirms the tag deletion; the second closes the tag dialog with only Lake
    // ticked.
    press(dialog(), DialogInterface.BUTTON_POSITIVE);
    press(tags, DialogInterface.BUTTON_POSITIVE);
    assertEquals("Lake", e.stateTags);

    LocationManager lm = (LocationManager) e.getSystemService(Activity.LOCATION_SERVICE);
    Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    e.findViewById(R.id.setLocation).performClick();
    // Cancelling the location dialog must leave no location listener registered.
    press(dialog(), DialogInterface.BUTTON_NEGATIVE);
    assertTrue(Shadows.shadowOf(lm).getLocationUpdateListeners().isEmpty());
    e.findViewById(R.id.setLocation).performClick();
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(56.94965123);
    fix.setLongitude(24.10518123);
    // The fix goes to the editor's listener, and the PlaceNames shadow turns it into the address
    // shown in the dialog.
    Shadows.shadowOf(lm).simulateLocation(fix);
    ShadowLooper.idleMainLooper();
    assertEquals("Lake Street 1", ((EditText) dialog().findViewById(R.id.LOCATION)).getText().toString());
    press(dialog(), DialogInterface.BUTTON_POSITIVE);

    // External storage is reported as mounted before the photo actions run.
    ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    Robolectric.setupContentProvider(Media.class, "media");
    e.findViewById(R.id.setPhoto).performClick();
    Shadows.shadowOf(dialog()).clickOnItem(0);
    Intent camera = Shadows.shadowOf(e).getNextStartedActivity();
    assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    // The test takes the entry with row id 3 as the row this editor has already written, and uses
    // its uid to place the camera file.
    Cursor saved = DBAdapter.getEntryByUID(DBAdapter.getRowUIDByID("diaro_entries", 3));
    String uid = saved.getString(saved.getColumnIndex("uid"));
    picture(uid + "/camera.jpg");
    // The camera's file is written first, then the result comes back OK with no data.
    Shadows.shadowOf(e).receiveResult(camera, Activity.RESULT_OK, null);

    Media.path = picture("picked.jpg").getPath();
    e.findViewById(R.id.setPhoto).performClick();
    Shadows.shadowOf(dialog()).clickOnItem(1);
    Intent pick = Shadows.shadowOf(e).getNextStartedActivity();
    // The content uri is resolved through the Media provider to picked.jpg, which becomes the
    // entry's second photo.
    Shadows.shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    assertEquals(2, DiaroMain.ReadSDCard(uid).size());

    android.widget.Gallery gallery = (android.widget.Gallery) e.findViewById(R.id.imageGallery);
    // Clicking the first gallery image and confirming removes it, leaving one photo.
    gallery.performItemClick(null, 0, 0);
    press(dialog(), DialogInterface.BUTTON_POSITIVE);
    assertEquals(1, DiaroMain.ReadSDCard(uid).size());

    // Saving finishes the editor and writes every field checked below into the row.
    e.findViewById(R.id.TAB_SAVE).performClick();
    assertTrue(e.isFinishing());
    saved = DBAdapter.getEntryByUID(uid);
    assertEquals("Holiday", saved.getString(saved.getColumnIndex("entry_name")));
    assertEquals("We went to the lake", saved.getString(saved.getColumnIndex("text")));
    assertEquals(business, saved.getString(saved.getColumnIndex("parent")));
    assertEquals("Lake", saved.getString(saved.getColumnIndex("tags")));
    assertEquals("Lake Street 1", saved.getString(saved.getColumnIndex("gps_location")));
    assertEquals(1, saved.getInt(saved.getColumnIndex("photoCount")));
    assertEquals("2020-05-17 09:30", Static.getFormattedDateByTime(saved.getLong(saved.getColumnIndex("date")), "yyyy-MM-dd HH:mm"));
    // Handing the entry's uid back to the main screen makes the entry appear in allEntries.
    Shadows.shadowOf(diaro).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("entryUID", uid));
    boolean listed = false;
    for (DiaroMain.EntryInfo i : DiaroMain.allEntries) listed |= uid.equals(i.entryUID);
    assertTrue(listed);
  }

  @Test
  public void editsAnEntryFromTheViewerAndCategoryCountsFollow() {
    MainScreenTest.start();
    String business = DBAdapter.getRowUIDByID("diaro_categories", 1);
    String uid = MainScreenTest.addEntry("First draft", "0", System.currentTimeMillis());
    // The viewer is opened by the entry's numeric _id, which is read back as a string and parsed
    // to Long.
    Intent open = new Intent().putExtra("_id", Long.valueOf(DBAdapter.getRowValueByUID("diaro_entries", uid, "_id")));
    syrelix.Diaro.View.ActivityView viewer = Robolectric.buildActivity(syrelix.Diaro.View.ActivityView.class, open).setup().get();
    // The menu item with id 1 starts the editor on this entry.
    Shadows.shadowOf(viewer).clickMenuItem(1);
    ActivityEntryAddEdit e = editor(Shadows.shadowOf(viewer).getNextStartedActivity());
    assertEquals("First draft", ((EditText) e.findViewById(R.id.MULTITEXT)).getText().toString());
    ((EditText) e.findViewById(R.id.MULTITEXT)).setText("Final text");
    // The category is set on the editor's field directly instead of through the dialog. Saving is
    // expected to store the text and raise that category's count to "1".
    e.stateNewCategoryUID = business;
    e.findViewById(R.id.TAB_SAVE).performClick();
    assertEquals("Final text", DBAdapter.getRowValueByUID("diaro_entries", uid, "text"));
    assertEquals("1", DBAdapter.getRowValueByUID("diaro_categories", business, "count"));
  }

  @Test
  public void clearsTextAsksOnBackAndKeepsTheEntryThroughARotation() {
    MainScreenTest.start();
    // Built with no intent, so the editor starts a new entry.
    ActivityController<ActivityEntryAddEdit> c = Robolectric.buildActivity(ActivityEntryAddEdit.class).setup();
    ActivityEntryAddEdit e = c.get();
    ((EditText) e.findViewById(R.id.MULTITEXT)).setText("Some words");
    // The menu item with id 2, followed by a confirmation, empties the text.
    Shadows.shadowOf(e).clickMenuItem(2);
    press(dialog(), DialogInterface.BUTTON_POSITIVE);
    assertEquals("", ((EditText) e.findViewById(R.id.MULTITEXT)).getText().toString());

    ((EditText) e.findViewById(R.id.MULTITEXT)).setText("Kept");
    // Recreating the activity is expected to have stored the typed text, leaving exactly one row
    // whose text is "Kept".
    c.recreate();
    e = c.get();
    Cursor saved = DBAdapter.getAllEntries("WHERE de.text=?", "", new String[] { "Kept" });
    assertEquals(1, saved.getCount());
    // Back is sent as a down and up pair. The editor then asks instead of finishing, and the
    // neutral button closes it.
    e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertFalse(e.isFinishing());
    press(dialog(), DialogInterface.BUTTON_NEUTRAL);
    assertTrue(e.isFinishing());
  }

  @Test
  public void createsAnEntryFromAnotherAppsShare() throws Exception {
    MainScreenTest.start();
    ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    Robolectric.setupContentProvider(Media.class, "media");
    Media.path = picture("shared.jpg").getPath();
    // A share of one image with a subject, text and stream. The subject becomes the name, and the
    // picture is attached before any save.
    Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
        .putExtra(Intent.EXTRA_SUBJECT, "Shared page").putExtra(Intent.EXTRA_TEXT, "Look at this")
        .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
    ActivityEntryAddEdit e = editor(share);
    assertEquals("Shared page", ((EditText) e.findViewById(R.id.NAME)).getText().toString());
    Cursor saved = DBAdapter.getAllEntries("WHERE de.entry_name=?", "", new String[] { "Shared page" });
    assertEquals(1, saved.getInt(saved.getColumnIndex("photoCount")));
    e.findViewById(R.id.TAB_SAVE).performClick();
    saved = DBAdapter.getAllEntries("WHERE de.entry_name=?", "", new String[] { "Shared page" });
    assertEquals("Look at this", saved.getString(saved.getColumnIndex("text")));
    // After saving, the shared text is the entry's text and the image appears once among the
    // entry's photos.
    assertEquals(1, DiaroMain.ReadSDCard(saved.getString(saved.getColumnIndex("uid"))).size());

    // a path into the app's own folder is not copied out
    Media.path = e.getDatabasePath("DiaroDB").getPath();
    // putExtra changes the same intent object, so this second editor gets the new subject and the
    // same stream. Its saved entry is expected to hold no photos.
    e = editor(share.putExtra(Intent.EXTRA_SUBJECT, "Not shared"));
    e.findViewById(R.id.TAB_SAVE).performClick();
    saved = DBAdapter.getAllEntries("WHERE de.entry_name=?", "", new String[] { "Not shared" });
    assertEquals(0, DiaroMain.ReadSDCard(saved.getString(saved.getColumnIndex("uid"))).size());

    // a move whose copy fails keeps the source
    File kept = picture("kept.jpg");
    // The target is a folder that already holds a file, made by writing busy/inside.jpg.
    File busy = picture("busy/inside.jpg").getParentFile();
    Static.moveFileOrDirectory(kept, busy);
    assertTrue(kept.exists());
  }
}
