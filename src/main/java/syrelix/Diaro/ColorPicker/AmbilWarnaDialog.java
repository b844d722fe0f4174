/*
 * Builds a colour-choosing dialog entirely in code. A preview row shows the old colour beside a
 * live swatch, and below it sit three seek bars: hue (0 to 360), then saturation and value (0 to
 * 100 each). Each bar reports to this object, which repaints the live swatch from getColor. OK
 * hands the current colour to the listener, while Cancel and a dialog cancel both call onCancel.
 */
package syrelix.Diaro.ColorPicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/** Colour picker: hue, saturation and value bars, with the old colour beside the new one. */
public class AmbilWarnaDialog implements SeekBar.OnSeekBarChangeListener {
	/**
	 * onOk receives the colour read from the bars at the moment OK is tapped; onCancel is called
	 * for the Cancel button and again for any cancel of the dialog.
	 */
	public interface OnAmbilWarnaListener {
		void onCancel(AmbilWarnaDialog dialog);

		void onOk(AmbilWarnaDialog dialog, int color);
	}

	private final AlertDialog dialog;
	private final int oldColor;
	private final SeekBar hue, saturation, value;
	private final View newColorView;

	public AmbilWarnaDialog(Context context, int oldColor, int color, final OnAmbilWarnaListener listener) {
		this.oldColor = oldColor;
		float[] hsv = new float[3];
		// colorToHSV fills hue as 0..360 and saturation and value as 0..1, which is why those two
		// are scaled by 100 for their bars.
		Color.colorToHSV(color, hsv);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		LinearLayout preview = new LinearLayout(context);
		View oldColorView = new View(context);
		oldColorView.setBackgroundColor(oldColor);
		newColorView = new View(context);
		// Width 0 with weight 1 makes the two swatches split the row equally, each 80 pixels high.
		preview.addView(oldColorView, new LinearLayout.LayoutParams(0, 80, 1));
		preview.addView(newColorView, new LinearLayout.LayoutParams(0, 80, 1));
		content.addView(preview);
		hue = bar(context, content, 360, hsv[0]);
		saturation = bar(context, content, 100, hsv[1] * 100);
		value = bar(context, content, 100, hsv[2] * 100);
		// No bar fires while being built, so the live swatch is painted here once, after all three
		// bars exist for getColor to read.
		onProgressChanged(null, 0, false);
		dialog = new AlertDialog.Builder(context).setView(content)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onOk(AmbilWarnaDialog.this, getColor());
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface d) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				}).create();
	}

	/**
	 * Progress is set before the listener is attached, so building a bar never calls getColor
	 * while later bars are still unassigned; rounding gives whole steps, e.g. saturation 0.456
	 * becomes 45.6 and then 46.
	 */
	private SeekBar bar(Context context, LinearLayout content, int max, float progress) {
		SeekBar bar = new SeekBar(context);
		bar.setMax(max);
		bar.setProgress(Math.round(progress));
		bar.setOnSeekBarChangeListener(this);
		content.addView(bar);
		return bar;
	}

	public int getColor() {
		// The colour is rebuilt from integer bar positions, so an input colour can come back
		// slightly changed: a saturation of 0.456 returns as 0.46.
		return Color.HSVToColor(new float[] { hue.getProgress(), saturation.getProgress() / 100f, value.getProgress() / 100f });
	}

	public int getOldColor() {
		return oldColor;
	}

	public void show() {
		dialog.show();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void finish() {
		dialog.dismiss();
	}

	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (newColorView != null) newColorView.setBackgroundColor(getColor());
	}

	public void onStartTrackingTouch(SeekBar bar) {}

	public void onStopTrackingTouch(SeekBar bar) {}
}
