/*
 * Screen for setting or removing the passcode lock, with a passcode, one of five security
 * questions picked in a spinner, and that question's answer. OK checks the two text fields: both
 * empty turns the lock off, one empty shows an error, and both filled store the passcode, question
 * position and answer through DBAdapter, set PREFERENCE_LOCK_ACTIVE and DiaroMain.useLock, and
 * finish with RESULT_OK. The layout's back button only clears the fields. Each resume reapplies
 * the background pattern and color chosen in ActivitySettings.
 */
package syrelix.Diaro.Settings;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.R;

public class ActivitySettingsLock extends DiaroMain {

	/**
	 * Hold the values from the last successful save; they start as empty strings and 0.
	 */
	public static String SECURITY_CODE = "";
	public static String SECURITY_ANSWER = "";
	public static int SECURITY_QUESTION;	
	private EditText passcode;
	private EditText answer;
	private Spinner spinner;
	/**
	 * Opened on the NAME store; setEditTheme reads the color from it and the pattern from the
	 * inherited mPrefs.
	 */
	SharedPreferences preferences;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_diaro);
		preferences = getSharedPreferences(ActivitySettings.NAME,MODE_PRIVATE);
		passcode = (EditText)findViewById(R.id.settings_diaro_passcode);
		answer = (EditText)findViewById(R.id.settings_diaro_quest_passcode);
		// Spinner positions 0 to 4 follow this array's order and the position is what gets stored,
		// so reordering these strings changes which question an existing answer belongs to.
		final String[] items = {getString(R.string.settings_diaro_question1),getString(R.string.settings_diaro_question2),
				getString(R.string.settings_diaro_question3),getString(R.string.settings_diaro_question4),
				getString(R.string.settings_diaro_question5)};
		spinner = (Spinner) findViewById(R.id.settings_diaro_question);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>
		(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(R.layout.settings_questions_spinner);
		spinner.setAdapter(adapter);
		final Button back_button = (Button)findViewById(R.id.settings_diaro_back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			// clear values in the textbox
			public void onClick(View v) {
				clearValues();
			}
		});

		final Button ok_button = (Button)findViewById(R.id.settings_diaro_ok_button);
		ok_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkValues();
			}
		});
	}

	// ******************************
	// *          RESUME EVENTS	    *
	// ******************************

	protected void onResume() {
		super.onResume();
		this.setEditTheme();
	}

	// ******************************
	// *          MY METHODS        *
	// ******************************

	// BACK BUTTON ACTION
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back clears statePass before the default handling closes the screen.
			statePass = false;
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setEditTheme(){
		// SETS BACKGROUND THEME
		LinearLayout mainBackgroundPattern = (LinearLayout) findViewById(R.id.main_background);
		screenPattern = mPrefs.getInt(ActivitySettings.PREFERENCE_BACKGROUND_PATTERN,0);
		// Positions 0 to 3 map to the four main_pt drawables; any other stored value leaves the
		// background as the layout set it.
		switch (screenPattern) {
		case 0: mainBackgroundPattern.setBackgroundResource(R.drawable.main_pt1); break;
		case 1: mainBackgroundPattern.setBackgroundResource(R.drawable.main_pt2); break;
		case 2: mainBackgroundPattern.setBackgroundResource(R.drawable.main_pt3); break;
		case 3: mainBackgroundPattern.setBackgroundResource(R.drawable.main_pt4); break;	
		}
		setBackgroundColor();		
		// SETS BACKGROUND COLOR
		int screenColor = preferences.getInt(ActivitySettings.PREFERENCE_SCREEN_COLOR, 0);
		RelativeLayout mainEditBackground = (RelativeLayout) findViewById(R.id.SECURITY_LOCK);
		// The stored color position indexes backgroundColors and the entry is parsed by
		// Color.parseColor; an index outside the array or an entry that is not a color string
		// throws here.
		mainEditBackground.setBackgroundColor(Color.parseColor(String.valueOf(backgroundColors[screenColor])));
	}

	// EXIT METHODS

	private void checkValues() {
		// IF LOCK IS ASKING TO BE DISABLED
		if(passcode.getText().toString().equals("") && answer.getText().toString().equals("")) {
			// The stored passcode is removed before the lock flag is cleared and RESULT_OK is
			// returned.
			DBAdapter.unsetPassCode();
			setResult(RESULT_OK);
			mPrefs.edit().putBoolean(ActivitySettings.PREFERENCE_LOCK_ACTIVE,false).commit();
			Toast.makeText(this, R.string.settings_diaro_message_confirm1, Toast.LENGTH_LONG).show();
			finish();
		} else if( passcode.getText().toString().equals("") || answer.getText().toString().equals("")) {
			// Exactly one field is empty: nothing is saved and the screen stays open.
			Toast.makeText(this, R.string.settings_diaro_message_error, Toast.LENGTH_LONG).show(); 
		} else {
			SECURITY_CODE = (passcode.getText()).toString();
			// GETS SPINNER POSITION
			SECURITY_QUESTION = spinner.getSelectedItemPosition();  
			SECURITY_ANSWER = (answer.getText()).toString();
			// The question is stored as its position in the list, beside the answer.
			DBAdapter.updateSettings(DBAdapter.KEY_SETTINGS_PASSCODE, SECURITY_CODE);
			DBAdapter.updateSettings(DBAdapter.KEY_SETTINGS_SECURITY_QUESTION, String.valueOf(SECURITY_QUESTION));
			DBAdapter.updateSettings(DBAdapter.KEY_SETTINGS_SECURITY_QUESTION_ANSWER, SECURITY_ANSWER);
			setResult(RESULT_OK);
			mPrefs.edit().putBoolean(ActivitySettings.PREFERENCE_LOCK_ACTIVE,true).commit();
			// useLock turns the lock on at once, without the preference being read again.
			DiaroMain.useLock = true;
			statePass = false;
			Toast.makeText(this, R.string.settings_diaro_message_confirm, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void clearValues() {
		passcode.setText("");
		answer.setText("");
	}
}
