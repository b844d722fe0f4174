package syrelix.Diaro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

/** Holds the three tab pages of the main screen and shows one of them at a time. */
public class ScrollViewLayout extends FrameLayout {

	public ScrollViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentScreen(int screen, boolean animate) {
		for (int i = 0; i < getChildCount(); i++) {
			View page = getChildAt(i);
			page.setVisibility(i == screen ? View.VISIBLE : View.GONE);
			if (i == screen && animate && screen != DiaroMain.mCurrentScreen) {
				page.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in));
			}
		}
		DiaroMain.mCurrentScreen = screen;
	}
}
