/*
 * Drives the category screens end to end under Robolectric. Each test starts the main activity
 * with MainScreenTest.start, then acts on the categories tab or on the category editor. It checks
 * the rows in diaro_categories and the static DiaroMain.allCatsObjects list that the tab fills.
 * The editor is built from the intent the main activity started, and its result intent is handed
 * back through receiveResult, so both sides of that exchange run.
 */
package syrelix.Diaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Edit.ActivityCategoryAddEdit;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

  /**
   * Builds the editor through create, start and resume from the given intent. It then drains the
   * main looper, so work the editor posted while starting has run before the test reads its views.
   */
  static ActivityCategoryAddEdit editor(Intent intent) {
    ActivityCategoryAddEdit e = Robolectric.buildActivity(ActivityCategoryAddEdit.class, intent).setup().get();
    ShadowLooper.idleMainLooper();
    return e;
  }

  /**
   * Linear scan of DiaroMain.allCatsObjects for the first category with this uid. Returns its
   * index, or -1 when none matches; the deletion test asserts the -1, and a get with -1 throws in
   * the other tests.
   */
  static int position(String uid) {
    for (int i = 0; i < DiaroMain.allCatsObjects.size(); i++)
      if (DiaroMain.allCatsObjects.get(i).categoryUID.equals(uid)) return i;
    return -1;
  }

  @Test
  public void addsACategoryWithAPickedColour() {
    Diaro diaro = MainScreenTest.start();
    diaro.findViewById(R.id.TAB_CATEGORY).performClick();
    // The menu item with id 4 starts the activity whose intent is then replayed as the category
    // editor.
    Shadows.shadowOf(diaro).clickMenuItem(4);
    Intent add = Shadows.shadowOf(diaro).getNextStartedActivity();
    ActivityCategoryAddEdit e = editor(add);
    ((EditText) e.findViewById(R.id.EDIT_CATEGORY_NAME)).setText("Garden");
    e.findViewById(R.id.EDIT_CATEGORY_COLOR).performClick();
    AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
    // Only the first seek bar in the dialog's tree is searched for, and its parent layout is taken
    // as the holder of the bars. Children 1 to 3 are set while child 0 is left as it is.
    LinearLayout bars = (LinearLayout) ((SeekBar) findSeekBar(picker.getWindow().getDecorView())).getParent();
    ((SeekBar) bars.getChildAt(1)).setProgress(120);
    ((SeekBar) bars.getChildAt(2)).setProgress(100);
    ((SeekBar) bars.getChildAt(3)).setProgress(100);
    MainScreenTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    e.findViewById(R.id.TAB_SAVE).performClick();
    assertTrue(e.isFinishing());

    Intent result = Shadows.shadowOf(e).getResultIntent();
    String uid = result.getStringExtra("categoryUID");
    // The bar settings above are expected to be stored as exactly this colour string in the new
    // row, read back by the uid the editor returned.
    assertEquals("#ff00ff00", DBAdapter.getRowValueByUID("diaro_categories", uid, "category_color"));
    Shadows.shadowOf(diaro).receiveResult(add, Activity.RESULT_OK, result);
    // Selecting the tab again makes the main screen rebuild allCatsObjects, so the new category
    // can be found in it.
    diaro.findViewById(R.id.TAB_CATEGORY).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("Garden", DiaroMain.allCatsObjects.get(position(uid)).CATEGORY_NAME);
    // The new category holds no entries, so its count is the string "0".
    assertEquals("0", DiaroMain.allCatsObjects.get(position(uid)).CATEGORY_COUNT);
    // Ends with a fresh start so the static state this test changed is reset again.
    MainScreenTest.start();
  }

  /**
   * Depth-first search of a view tree, children in index order. Returns the first SeekBar met, or
   * null when the tree holds none.
   */
  static View findSeekBar(View v) {
    if (v instanceof SeekBar) return v;
    if (v instanceof android.view.ViewGroup)
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
        View found = findSeekBar(((android.view.ViewGroup) v).getChildAt(i));
        if (found != null) return found;
      }
    return null;
  }

  @Test
  public void editsACategoryAndTheEntryListsShowTheNewName() {
    Diaro diaro = MainScreenTest.start();
    // Row id 1 is the category the test later expects to be named "Business".
    String business = DBAdapter.getRowUIDByID("diaro_categories", 1);
    // An entry in that category is what lets the renamed name show up in the entry list at the
    // end.
    MainScreenTest.addEntry("Quarterly report", business, System.currentTimeMillis());
    diaro.findViewById(R.id.TAB_CATEGORY).performClick();
    ListView categories = (ListView) diaro.findViewById(R.id.CATEGORIES_LISTVIEW);
    int at = position(business);
    // The long-click listener is called directly, with a null view and the list position passed as
    // both position and id.
    categories.getOnItemLongClickListener().onItemLongClick(categories, null, at, at);
    Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
    Intent edit = Shadows.shadowOf(diaro).getNextStartedActivity();
    assertEquals(business, edit.getStringExtra("categoryUID"));
    // The controller is kept so the same activity can be put through a configuration change below.
    org.robolectric.android.controller.ActivityController<ActivityCategoryAddEdit> controller = Robolectric.buildActivity(ActivityCategoryAddEdit.class, edit).setup();
    ActivityCategoryAddEdit e = controller.get();
    assertEquals("Business", ((EditText) e.findViewById(R.id.EDIT_CATEGORY_NAME)).getText().toString());

    e.findViewById(R.id.EDIT_CATEGORY_COLOR).performClick();
    AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
    ((SeekBar) findSeekBar(picker.getWindow().getDecorView())).setProgress(200);
    Configuration landscape = new Configuration(e.getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    controller.configurationChange(landscape);
    // The instance stays the same, so the change is handled in place rather than by recreating.
    // The colour dialog must still come back as a new, showing dialog that keeps progress 200.
    assertTrue(controller.get() == e);
    AlertDialog rebuilt = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(rebuilt != picker && rebuilt.isShowing());
    assertEquals(200, ((SeekBar) findSeekBar(rebuilt.getWindow().getDecorView())).getProgress());

    ((EditText) e.findViewById(R.id.EDIT_CATEGORY_NAME)).setText("Work");
    e.findViewById(R.id.TAB_SAVE).performClick();
    Shadows.shadowOf(diaro).receiveResult(edit, Activity.RESULT_OK, Shadows.shadowOf(e).getResultIntent());
    ShadowLooper.idleMainLooper();
    boolean shown = false;
    // The loop ORs over all of allEntries, so any entry carrying the new category name passes.
    for (DiaroMain.EntryInfo i : DiaroMain.allEntries) shown |= "Work".equals(i.entryCatName);
    assertTrue(shown);
  }

  @Test
  public void deletesACategory() {
    Diaro diaro = MainScreenTest.start();
    // Row id 3 is the category this test deletes.
    String friends = DBAdapter.getRowUIDByID("diaro_categories", 3);
    diaro.findViewById(R.id.TAB_CATEGORY).performClick();
    ListView categories = (ListView) diaro.findViewById(R.id.CATEGORIES_LISTVIEW);
    int at = position(friends);
    assertTrue(categories.getOnItemLongClickListener().onItemLongClick(categories, null, at, at));
    // The second item of the row's dialog leads to a confirmation, which the next line accepts.
    Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
    MainScreenTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    // A null value means the row is gone from diaro_categories.
    assertNull(DBAdapter.getRowValueByUID("diaro_categories", friends, "category_name"));
    assertEquals(-1, position(friends));
  }

  @Test
  public void reordersCategoriesByDraggingTheGrabberAndKeepsTheOrder() {
    Diaro diaro = MainScreenTest.start();
    diaro.findViewById(R.id.TAB_CATEGORY).performClick();
    ShadowLooper.idleMainLooper();
    ListView categories = (ListView) diaro.findViewById(R.id.CATEGORIES_LISTVIEW);
    String first = DiaroMain.allCatsObjects.get(0).categoryUID;
    // Rows 0 and 2 are taken as child views of the list, so they must be laid out after the looper
    // idles.
    View row0 = categories.getChildAt(0), row2 = categories.getChildAt(2);
    // The touch x lies two pixels inside the grab handle's left edge. The y values are five pixels
    // below each row's top, so the points fall inside rows 0 and 2.
    float x = row0.findViewById(R.id.grippy).getLeft() + 2;
    long t = SystemClock.uptimeMillis();
    // Down on row 0, a move to row 2 fifty milliseconds later, and up there after another fifty.
    // The first category is expected to end at index 2, with "2" stored in its position column.
    categories.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, row0.getTop() + 5, 0));
    categories.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, row2.getTop() + 5, 0));
    categories.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, row2.getTop() + 5, 0));
    ShadowLooper.idleMainLooper();
    assertEquals(first, DiaroMain.allCatsObjects.get(2).categoryUID);
    assertEquals("2", DBAdapter.getRowValueByUID("diaro_categories", first, "position"));

    // After a restart and a new tab selection, the order must still show the moved category at
    // index 2.
    Diaro again = MainScreenTest.start();
    again.findViewById(R.id.TAB_CATEGORY).performClick();
    assertEquals(first, DiaroMain.allCatsObjects.get(2).categoryUID);
  }
}
