/*
 * Shows the about layout on top of DiaroMain's setup, and on Back clears statePass before the
 * inherited key handling runs.
 */
package syrelix.Diaro.Settings;

import android.os.Bundle;
import android.view.KeyEvent;

import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.R;

public class ActivityAbout extends DiaroMain {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) statePass = false;
        return super.onKeyDown(keyCode, event);
    }
}
