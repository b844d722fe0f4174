/*
 * Shows the release notes layout. Pressing the back key clears the inherited statePass flag before
 * the default key handling runs.
 */
package syrelix.Diaro.Settings;

import android.os.Bundle;
import android.view.KeyEvent;

import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.R;

public class ActivityReleaseNotes extends DiaroMain {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_note);        
	}
		
	/**
	 * The key event still goes to the superclass after the flag is cleared, so back navigation
	 * works as usual.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	statePass = false;
            break;
		}
        return super.onKeyDown(keyCode, event);
    }
}
