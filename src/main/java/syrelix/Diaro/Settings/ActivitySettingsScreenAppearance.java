/*
 * Shows the settings_diaro layout and attaches no listeners or data to its views.
 */
package syrelix.Diaro.Settings;

import android.app.Activity;
import android.os.Bundle;

import syrelix.Diaro.R;

public class ActivitySettingsScreenAppearance extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.settings_diaro);
	}
}
