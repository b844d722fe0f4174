/*
 * Gate shown before the main screens. It reads "diaro.lock" and either shows a passcode screen or
 * finishes at once with RESULT_OK. The passcode field is checked against DBAdapter on each text
 * change and succeeds as soon as it matches. A forget button swaps to a security-question screen
 * that checks the chosen question index and answer the same way, and its back button returns to
 * the passcode screen. Both screens share setEditTheme, which applies the saved color and pattern,
 * and every success path ends in startMainActivity.
 */
package syrelix.Diaro.Settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

public class LockActivity extends Activity {
	public static String LOCK_ACTIVITY = "lock_activity"; 
	SharedPreferences preferences;
	    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean useLock = false;

        try {
        	// If reading the preference throws, useLock stays false and the activity finishes
        	// unlocked.
        	useLock = DiaroMain.mPrefs.getBoolean("diaro.lock", false);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	
        if (useLock) {
        	startSecurityLock();
        } else {
        	startMainActivity();
        }
        
    }
    
	private void startSecurityLock() {
		setContentView(R.layout.lock_main);

		EditText passCode = (EditText) findViewById(R.id.pass_code_text);
		passCode.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
				int count) {
				try {
					// The field is looked up again on each change rather than captured from the
					// enclosing method.
					EditText passCode = (EditText) findViewById(R.id.pass_code_text);
					if (passCode.getText().length() > 0) {
						// Checking on every keystroke means no submit button is needed; the full
						// current text is compared each time.
						if (DBAdapter.checkIfCorrectPassCode(passCode.getText().toString())) {
							// Clearing the text fires onTextChanged again with length 0, which the
							// length check above ignores.
							passCode.setText("");
							if(((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).isActive())
								((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passCode.getWindowToken(), 0);
							startMainActivity();
						}
					}
				} catch (Exception ex) { /* just for error catching */ }
			}
		});

		Button forget_button = (Button) findViewById(R.id.forget_button);
		forget_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				forgetButtonAction();
			}

		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		setEditTheme();

	} 
	
	public void setEditTheme() {
		// Slots 0 to 7 line up with the stored diaro.screen_color values. Each color resource is
		// read as text and parsed by Color.parseColor below, so a stored index outside 0 to 7
		// would overrun the array.
		DiaroMain.backgroundColors[0] = getText(R.color.screens_background_color_green);
		DiaroMain.backgroundColors[1] = getText(R.color.screens_background_color_pink);
        DiaroMain.backgroundColors[2] = getText(R.color.screens_background_color_brown);
        DiaroMain.backgroundColors[3] = getText(R.color.screens_background_color_blue);
        DiaroMain.backgroundColors[4] = getText(R.color.screens_background_color_purple);
        DiaroMain.backgroundColors[5] = getText(R.color.screens_background_color_turquoise);
        DiaroMain.backgroundColors[6] = getText(R.color.screens_background_color_white);
        DiaroMain.backgroundColors[7] = getText(R.color.screens_background_color_black);

        /** Background color **/
        int screenColor = DiaroMain.mPrefs.getInt("diaro.screen_color", 0);
        // Both the lock and reminder layouts must contain these view ids, since setEditTheme runs
        // after either is set.
        LinearLayout mainEditBackground = (LinearLayout)findViewById(R.id.ATR_MAIN_RELATIVE);
        mainEditBackground.setBackgroundColor(Color.parseColor(String.valueOf(DiaroMain.backgroundColors[screenColor])));
        
        /** Reset background **/ 
        RelativeLayout mainBackgroundPattern = (RelativeLayout)findViewById(R.id.main_background);
        int screenPattern = DiaroMain.mPrefs.getInt("diaro.background_pattern", 0);
        // Pattern values outside 0 to 3 match no case and leave the current background unchanged.
        switch(screenPattern) {
			case 0: {
				mainBackgroundPattern.setBackgroundResource(R.drawable.main_pt1); 
				break;
			}
			case 1: { 
				mainBackgroundPattern.setBackgroundResource(R.drawable.main_pt2); 
				break;
			}
			case 2: {
				mainBackgroundPattern.setBackgroundResource(R.drawable.main_pt3); 
				break;
			}
			case 3: {
				mainBackgroundPattern.setBackgroundResource(R.drawable.main_pt4); 
				break;
			}
		}

	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so the Activity's own onKeyDown
		// handling never runs here.
		return false;
    }
	    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case ActivitySettings.INTENT_WEBVIEW: { // Donation
					Uri uri = Uri.parse(ActivitySettings.redirectURL);
					if(uri != null && uri.toString().startsWith("Diaro://ads")) { 
						DiaroMain.statePass = false;
						DiaroMain.stateRefresh = false;
            			preferences.edit().putBoolean("diaro.ads",true).commit(); 
            			Toast.makeText(this,R.string.settings_donate_confirm,Toast.LENGTH_SHORT).show();
					}
					break;  
	       		}
			}	
		}
		
	}   
	
	private void startMainActivity() {
		// Clears the shared statePass flag before returning RESULT_OK, the same way
		// ActivityWebView does on success.
		DiaroMain.statePass = false;
		setResult(RESULT_OK, null);
    	finish();
	}

    private void forgetButtonAction() {
    	// Layout
    	setContentView(R.layout.lock_reminder);
    	// Theme
        setEditTheme();

        // Reminder Spinner
    	String[] items = {
    			getString(R.string.settings_diaro_question1),
    			getString(R.string.settings_diaro_question2),
    			getString(R.string.settings_diaro_question3),
    			getString(R.string.settings_diaro_question4),
    			getString(R.string.settings_diaro_question5)
                };
    	// The spinner position is sent as the question id, e.g. the first question is checked as
    	// "0".
    	Spinner spinner = (Spinner) findViewById(R.id.diaro_question); 
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,items);
    	adapter.setDropDownViewResource(R.layout.settings_questions_spinner);
    	spinner.setAdapter(adapter);  
    	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Picking a question also rechecks any typed answer, so changing the question after
			// typing can unlock.
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    			Spinner answerCodeSpinner = (Spinner) findViewById(R.id.diaro_question);
    			EditText answerCode = (EditText) findViewById(R.id.diaro_quest_passcode);
				if (answerCode.getText().length() > 0) {
					if (DBAdapter.checkIfCorrectSecurityQuestionAndAnswer(String.valueOf(answerCodeSpinner.getSelectedItemPosition()), answerCode.getText().toString())) {
						startMainActivity();
					}
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) { }
        });
    	
    	EditText answerCode = (EditText) findViewById(R.id.diaro_quest_passcode);
    	answerCode.addTextChangedListener(new TextWatcher() {

    		public void afterTextChanged(Editable s) { }
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    			Spinner answerCodeSpinner = (Spinner) findViewById(R.id.diaro_question);
    			EditText answerCode = (EditText) findViewById(R.id.diaro_quest_passcode);
                // Unlike the passcode watcher, this check also runs when the answer field is
                // empty.
                if (DBAdapter.checkIfCorrectSecurityQuestionAndAnswer(String.valueOf(answerCodeSpinner.getSelectedItemPosition()), answerCode.getText().toString())) {
                	startMainActivity();
                }
    		}
    	});

    	Button forget_button = (Button) findViewById(R.id.backforget_button);
    	forget_button.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) { 
    			backSecretCodeButtonAction();
    		}
    	});
    	
    }
	
    /**
     * startSecurityLock re-inflates the passcode layout and attaches fresh listeners, and the new
     * views then need the theme applied again.
     */
    private void backSecretCodeButtonAction() {
    	startSecurityLock();
    	setEditTheme();
    }    
    
}
