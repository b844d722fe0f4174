/*
 * Builds Diaro with external storage reported as mounted and lays its decor view out at exactly
 * 1080 by 1920 pixels. It then prints the text of each visible, non-empty TextView found by
 * walking the view tree, and tries to draw the same tree into a PNG under target.
 */
package syrelix.Diaro;

import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The README's start command: runs the launcher as Android would and shows its first screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
  @Test
  public void start() throws Exception {
    // Set before the activity is built, so setup already sees mounted storage.
    ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    Diaro diaro = Robolectric.buildActivity(Diaro.class).setup().get();
    ShadowLooper.idleMainLooper();
    View root = diaro.getWindow().getDecorView();
    // Explicit EXACTLY measure and layout give every view a real size. Drawing depends on this, as
    // do list views, which create their row children only during layout.
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 1080, 1920);
    System.out.println("Diaro shows:");
    print(root);
    // Drawing needs native graphics. Any Throwable is caught, so a missing screenshot only prints
    // a line and the text dump still passes.
    try (FileOutputStream out = new FileOutputStream("target/diaro-start.png")) {
      Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      System.out.println("Screenshot: target/diaro-start.png");
    } catch (Throwable noNativeGraphics) {
      System.out.println("No screenshot: " + noNativeGraphics);
    }
  }

  /**
   * A view that is not VISIBLE is skipped together with its whole subtree. An AdapterView takes
   * its own branch, which visits only rows already created by layout, not every adapter item.
   */
  private static void print(View view) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    } else if (view instanceof AdapterView) {
      AdapterView<?> list = (AdapterView<?>) view;
      for (int i = 0; i < list.getChildCount(); i++) print(list.getChildAt(i));
    }
  }
}
