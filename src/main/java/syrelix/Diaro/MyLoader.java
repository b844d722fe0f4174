/*
 * An ImageView that plays a frame animation as a loading indicator: each time it is attached to a
 * window it sets loader_anim as its background and posts a runnable that starts it.
 */
package syrelix.Diaro;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyLoader extends ImageView {
	public MyLoader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override 
	protected void onAttachedToWindow() { 
		super.onAttachedToWindow(); 
		setBackgroundResource(R.anim.loader_anim); 
		AnimationRoutine anim = new AnimationRoutine(); 
		// The frame animation starts 10 ms after each attach, on the UI thread.
		postDelayed(anim, 10L); 
	}

	private class AnimationRoutine implements Runnable {
		@Override
		public void run() {
			// The cast relies on loader_anim inflating to an AnimationDrawable; any other drawable
			// type throws here.
			AnimationDrawable frameAnimation = (AnimationDrawable)getBackground(); 
			frameAnimation.start(); 
		}
	}
}
