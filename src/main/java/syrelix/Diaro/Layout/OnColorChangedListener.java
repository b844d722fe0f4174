/*
 * Callback contract a color picker view uses to report color changes.
 */
package syrelix.Diaro.Layout;

import android.view.View;

public interface OnColorChangedListener {
	void onColorChanged(View colorPicker, int color);
	void onColorPicked(View colorPicker, int color);
}
