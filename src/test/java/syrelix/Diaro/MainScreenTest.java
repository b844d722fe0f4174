package syrelix.Diaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
  @Test
  public void startsAndListsTheSeededEntriesByMonth() {
    ActivityController<Diaro> controller = Robolectric.buildActivity(Diaro.class).setup();
    ShadowLooper.idleMainLooper();
    Diaro diaro = controller.get();
    ListView list = (ListView) diaro.findViewById(R.id.MAIN_LISTVIEW);
    assertTrue(DiaroMain.allEntries.size() >= 3);
    assertTrue(DiaroMain.allEntries.get(0).headerBool);
    assertEquals(DiaroMain.allEntries.size(), list.getAdapter().getCount());
  }
}
