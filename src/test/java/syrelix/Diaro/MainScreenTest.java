/*
 * Shared harness and main-screen tests. start() resets the static fields the main activity shares
 * with the other screens, deletes the app folder, makes AsyncTasks run inline and builds the main
 * activity; every test in these files calls it before acting. addEntry inserts a row straight into
 * the database, so lists and counts only show it after a refresh. The tests drive the list,
 * categories, calendar and search tabs, the entry viewer and the exit prompt, checking the static
 * lists DiaroMain fills.
 */
package syrelix.Diaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.List.CalendarView;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.View.ActivityView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

  /** A fresh install: the app's static state goes back to what a new process has. */
  static Diaro start() {
    // The search and category queries and the chosen dates are cleared and statePass is set to
    // true, so an earlier test's values do not carry over.
    DiaroMain.stateSearchQuery = DiaroMain.stateCategoryQuery = DiaroMain.stateCategorySearchQuery = "";
    DiaroMain.calendarChosenDate = "";
    DiaroMain.stateChosenDate = 0;
    DiaroMain.statePass = true;
    DiaroMain.allEntries = null;
    // The database is not dropped here, so a second start within one test sees the rows the first
    // one left; DropboxTest drops it itself for a new install.
    Static.deleteFolder(new java.io.File(Static.DIARO_APP_PATH));
    // Background work runs at once, so each step sees its result
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // setup runs create, start and resume. The looper is then drained so the first load of the
    // lists has finished.
    Diaro diaro = Robolectric.buildActivity(Diaro.class).setup().get();
    ShadowLooper.idleMainLooper();
    return diaro;
  }

  static String addEntry(String text, String parent, long date) {
    ContentValues cv = new ContentValues();
    // The uid comes from the text's hash, so two entries with equal text get the same uid.
    String uid = "uid-" + text.hashCode();
    cv.put("uid", uid);
    cv.put("text", text);
    cv.put("parent", parent);
    cv.put("date", date);
    // Fixed tags and location. The viewer test checks the two tag views and the text "Riga
    // (56.9,24.1)" that come from them.
    cv.put("tags", "Diary,Home");
    cv.put("tagsCount", 2);
    cv.put("gps_location", "Riga");
    cv.put("gps_coord", "56.9,24.1");
    // The row is inserted directly, so category counts and on-screen lists are not refreshed by
    // this call.
    DBAdapter.insertEntry(cv);
    return uid;
  }

  /**
   * Counts entry rows only, skipping header rows: a list of header, entry, entry gives 2.
   */
  static int countEntries(java.util.ArrayList<DiaroMain.EntryInfo> list) {
    int n = 0;
    for (DiaroMain.EntryInfo e : list) if (!e.headerBool) n++;
    return n;
  }

  /**
   * Clicks the given button of the latest dialog and drains the looper.
   */
  static void clickDialogButton(int which) {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void startsAndListsTheSeededEntriesByMonth() {
    Diaro diaro = start();
    ListView list = (ListView) diaro.findViewById(R.id.MAIN_LISTVIEW);
    // A fresh install holds two entries under a leading header, and the adapter's count includes
    // the header rows.
    assertEquals(2, countEntries(DiaroMain.allEntries));
    assertTrue(DiaroMain.allEntries.get(0).headerBool);
    assertEquals(DiaroMain.allEntries.size(), list.getAdapter().getCount());
  }

  @Test
  public void categoriesTabListsCountsAndOpensOneCategory() {
    Diaro diaro = start();
    String business = DBAdapter.getRowUIDByID("diaro_categories", 1);
    addEntry("Meeting notes", business, System.currentTimeMillis());
    // addEntry does not update counts, so the category's count is recomputed before the tab reads
    // it.
    DBAdapter.updateCategoryEntriesCount(business);
    diaro.findViewById(R.id.TAB_CATEGORY).performClick();
    ListView categories = (ListView) diaro.findViewById(R.id.CATEGORIES_LISTVIEW);
    int position = -1;
    for (int i = 0; i < DiaroMain.allCatsObjects.size(); i++)
      if (DiaroMain.allCatsObjects.get(i).categoryUID.equals(business)) position = i;
    assertEquals("1", DiaroMain.allCatsObjects.get(position).CATEGORY_COUNT);

    // Opening the category lists only its entries: index 0 is a header and index 1 is the new
    // entry.
    categories.performItemClick(null, position, position);
    ShadowLooper.idleMainLooper();
    assertEquals(1, countEntries(DiaroMain.categoryEntries));
    assertEquals("Meeting notes", DiaroMain.categoryEntries.get(1).entryText);
    assertEquals(View.VISIBLE, diaro.findViewById(R.id.category_line_text).getVisibility());
    // A search is made while inside the category. The prepared menu is then expected to hold the
    // item with id 9 and not the item with id 2.
    diaro.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "meeting"));
    RoboMenu menu = new RoboMenu(diaro);
    diaro.onPrepareOptionsMenu(menu);
    assertTrue(menu.findItem(9) != null && menu.findItem(2) == null);

    KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    // The first back clears the category search; the second leaves the category and puts the
    // categories adapter back.
    diaro.onKeyDown(KeyEvent.KEYCODE_BACK, back);
    assertEquals("", DiaroMain.stateCategorySearchQuery);
    diaro.onKeyDown(KeyEvent.KEYCODE_BACK, back);
    assertEquals(View.GONE, diaro.findViewById(R.id.category_line_text).getVisibility());
    assertEquals(DiaroMain.categoriesListAdapter, categories.getAdapter());
  }

  @Test
  public void calendarTabListsTheChosenDayAndBackGoesUpThenAsksToExit() {
    Calendar day = Calendar.getInstance();
    // Forty days back always lands one or two months earlier. From 31 March it is 19 February, one
    // click back; from 1 March in a non-leap year it is 20 January, two clicks.
    day.add(Calendar.DAY_OF_MONTH, -40);
    Diaro diaro = start();
    addEntry("Forty days ago", "0", day.getTimeInMillis());
    diaro.findViewById(R.id.TAB_CALENDAR).performClick();
    CalendarView calendar = (CalendarView) diaro.findViewById(R.id.calendar_view);
    diaro.findViewById(R.id.previous).performClick();
    if (day.get(Calendar.MONTH) != calendar._calendarWrapper.calendar.get(Calendar.MONTH)) diaro.findViewById(R.id.previous).performClick();
    LinearLayout days = (LinearLayout) diaro.findViewById(R.id.days);
    TextView cell = null;
    // Row 0 of the days layout is skipped. The cell whose text is the day number is kept, and if
    // that number appears twice the later cell wins.
    for (int r = 1; r < days.getChildCount(); r++) {
      LinearLayout row = (LinearLayout) days.getChildAt(r);
      for (int c = 0; c < row.getChildCount(); c++)
        if (((TextView) row.getChildAt(c)).getText().toString().equals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)))) cell = (TextView) row.getChildAt(c);
    }
    cell.performClick();
    ShadowLooper.idleMainLooper();
    // Choosing a day switches the calendar to view 1 and lists that day's single entry. Back
    // returns to view 2 and clears the chosen date, and a second back shows the exit dialog.
    assertEquals(1, calendar._currentView);
    assertEquals(1, countEntries(DiaroMain.calendarEntries));

    KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    diaro.onKeyDown(KeyEvent.KEYCODE_BACK, back);
    assertEquals(2, calendar._currentView);
    assertEquals(0, DiaroMain.stateChosenDate);
    diaro.onKeyDown(KeyEvent.KEYCODE_BACK, back);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void searchFiltersTheListSavesTheQueryAndBackClearsIt() {
    Diaro diaro = start();
    addEntry("Skiing in the mountains", "0", System.currentTimeMillis());
    Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "skiing");
    // The query leaves only the matching entry, and the suggestions provider afterwards returns at
    // least one row.
    diaro.onNewIntent(search);
    ShadowLooper.idleMainLooper();
    assertEquals(1, countEntries(DiaroMain.allEntries));
    Cursor suggestions = diaro.getContentResolver().query(android.net.Uri.parse("content://syrelix.Diaro.SearchProvider/suggestions"), null, null, null, null);
    assertTrue(suggestions.moveToFirst());
    suggestions.close();

    diaro.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    ShadowLooper.idleMainLooper();
    assertEquals("", DiaroMain.stateSearchQuery);
    // Back clears the query, and the list again shows three entries: the two from a fresh install
    // and the added one.
    assertEquals(3, countEntries(DiaroMain.allEntries));
  }

  @Test
  public void viewerShowsSharesAndDeletesAnEntry() {
    Diaro diaro = start();
    String uid = addEntry("A day at the sea", "0", System.currentTimeMillis());
    // The refresh is needed because addEntry does not update the lists.
    diaro.allTabsRefresh();
    ShadowLooper.idleMainLooper();
    ListView list = (ListView) diaro.findViewById(R.id.MAIN_LISTVIEW);
    // Position 1 is the first entry, under the header at 0.
    list.performItemClick(null, 1, 1);
    Intent view = Shadows.shadowOf(diaro).getNextStartedActivity();
    assertEquals(ActivityView.class.getName(), view.getComponent().getClassName());

    ActivityView viewer = Robolectric.buildActivity(ActivityView.class, view).setup().get();
    assertTrue(((TextView) viewer.findViewById(R.id.TEXT_CELL)).getText().toString().endsWith("A day at the sea"));
    assertEquals("Riga (56.9,24.1)", ((TextView) viewer.findViewById(R.id.LOCATION_CELL)).getText().toString());
    assertEquals(2, ((LinearLayout) viewer.findViewById(R.id.tagsContainer)).getChildCount());

    Shadows.shadowOf(viewer).clickMenuItem(3);
    // The share item starts an intent that wraps the ACTION_SEND intent in EXTRA_INTENT, carrying
    // the entry text and the subject prefix.
    Intent share = Shadows.shadowOf(viewer).getNextStartedActivity();
    Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("A day at the sea"));
    assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Diaro - " + viewer.getString(R.string.share_email_entry) + " "));

    Shadows.shadowOf(viewer).clickMenuItem(2);
    // Confirming the delete finishes the viewer, removes the row and drops the entry from
    // allEntries.
    clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    assertTrue(viewer.isFinishing());
    assertEquals(0, DBAdapter.getEntryByUID(uid).getCount());
    for (DiaroMain.EntryInfo e : DiaroMain.allEntries) assertFalse(uid.equals(e.entryUID));
  }

  @Test
  public void exitAsksFirstUnlessSetToExitAtOnce() {
    Diaro diaro = start();
    KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    diaro.onKeyDown(KeyEvent.KEYCODE_BACK, back);
    clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    assertTrue(diaro.isFinishing());

    Diaro again = start();
    // The flag is written after start and read when back is pressed, so this back finishes at once
    // with no dialog.
    DiaroMain.mPrefs.edit().putBoolean("diaro.exit_without_confirmation", true).commit();
    again.onKeyDown(KeyEvent.KEYCODE_BACK, back);
    assertTrue(again.isFinishing());
  }
}
