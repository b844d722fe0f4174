/*
 * Gates the app behind a stored passcode. onCreate makes sure the shared preferences and database
 * connection exist. If no passcode is stored, it finishes at once with RESULT_OK; otherwise it
 * shows the passcode layout. Both the passcode and the security answer are checked on every change
 * rather than on submit, and a match ends the activity the same way. A flag saved with the
 * instance state brings the forgot-passcode layout back after recreation.
 */
package syrelix.Diaro.Settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;

public class ActivityLock extends Activity {

	private Spinner securityQuestionSpinner;
	/**
	 * Set by each layout method, written in onSaveInstanceState and read back in
	 * onRestoreInstanceState.
	 */
	private boolean showForgotPasscodeActivity = false; //needed when orientation changed

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which both layout methods call later.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(Static.mPrefs == null){
			Static.mPrefs = getSharedPreferences("diaro", MODE_PRIVATE);
		}
		
		// The static passcode checks called next and in the listeners run through this connection.
		if(DBAdapter.mydb == null || !DBAdapter.mydb.isOpen()){
			new DBAdapter(getApplicationContext()); //reinit the connection
		}

		boolean alreadySetup = DBAdapter.issetPassCode();
		if(alreadySetup){
			showEnterPasscodeLayout();
		} else {		
			startMainActivity();
		}

	}

	private void showEnterPasscodeLayout(){
		showForgotPasscodeActivity = false;
		setContentView(R.layout.lock_main);
		setThemeBackground();

		final EditText passCode = (EditText) findViewById(R.id.pass_code_text);
		passCode.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			// Clearing the field after a match fires this listener again with empty text, which
			// the length check turns into a no-op. A thrown exception leaves the screen locked.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
					if(passCode.getText().length()>0){
						if (DBAdapter.checkIfCorrectPassCode(passCode.getText().toString())){
							passCode.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.unlocked), null);
							passCode.setText("");

							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							if(imm.isActive()){
								imm.hideSoftInputFromWindow(passCode.getWindowToken(), 0);
							}
							startMainActivity();
						}
					}
				} catch (Exception e){ }
			}		
		}); 

		Button forget_button = (Button) findViewById(R.id.forget_button);
		forget_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showForgotSecurityCodeLayout();
			}
		});
	}

	public void setThemeBackground(){
		DiaroMain.setThemeBackground(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Static.logError("ActivityLock KEYCODE_BACK");
			
			boolean notificationIntent = false;
            try{
            	// With no extras, b is null and getBoolean throws; the catch leaves
            	// notificationIntent false.
            	Bundle b = getIntent().getExtras();
				notificationIntent = b.getBoolean("notificationIntent");
            } catch (Exception e){}
			
            if(!notificationIntent){ //normal App KEYCODE_BACK
            	// The lock activity stays alive behind the task, so returning to the app shows it
            	// again rather than the content.
            	moveTaskToBack(true);
			} else {
				Static.logError("ActivityLock KEYCODE_BACK exitApp");
				// Static.exitApp is set here and cleared again by startMainActivity.
				Static.exitApp = true;
				
				finish();
			}
			
			
			return (true);
		}

		return (super.onKeyDown(keyCode, event));
	}

	/**
	 * Starts nothing itself: it clears the exit and DiaroMain.statePass flags, reports RESULT_OK
	 * to the caller and finishes.
	 */
	private void startMainActivity(){
		Static.logError("startMainActivity()");
		
		Static.exitApp = false;
		DiaroMain.statePass = false;
		setResult(Activity.RESULT_OK);
		ActivityLock.this.finish();	

	}
	
	private void showForgotSecurityCodeLayout(){
		showForgotPasscodeActivity = true;
		
		setContentView(R.layout.lock_reminder);
		setThemeBackground();

		securityQuestionSpinner = (Spinner) findViewById(R.id.diaro_question);		
		// Checking on selection too means changing the question after typing the answer is still
		// evaluated.
		securityQuestionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapter, View view, 
					int position, long id) {
				try{
					doSecurityQuestionAnswerCheck();
				} catch (Exception e){}
			}        

			public void onNothingSelected(AdapterView<?> adapter) { 
			}    
		});

		final EditText answerCode = (EditText) findViewById(R.id.diaro_quest_passcode);
		answerCode.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
					doSecurityQuestionAnswerCheck();
				} catch (Exception e){ }
			}		
		}); 

		Button forget_button = (Button) findViewById(R.id.backforget_button);
		forget_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showEnterPasscodeLayout();
			}
		});
	}

	private void doSecurityQuestionAnswerCheck(){
		EditText securityQuestionAnswerView = (EditText) findViewById(R.id.diaro_quest_passcode);
		// The question is passed as the spinner index in text form; for example, the third item
		// gives "2".
		String securityQuestion = String.valueOf(securityQuestionSpinner.getSelectedItemPosition());
		String securityQuestionAnswer = securityQuestionAnswerView.getText().toString();

		if(DBAdapter.checkIfCorrectSecurityQuestionAndAnswer(securityQuestion, securityQuestionAnswer)){
			try{
				securityQuestionAnswerView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.unlocked), null);
				securityQuestionAnswerView.setText("");

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(securityQuestionAnswerView.getWindowToken(), 0);
				}
				
			} catch (Exception e){}
			
			// Runs outside the try, so the lock still opens if clearing the field or hiding the
			// keyboard fails.
			startMainActivity();
		}
	}

	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		icicle.putBoolean("showForgotPasscodeActivity", showForgotPasscodeActivity);
		
		
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore runs after onCreate has shown the passcode layout, so this call replaces that
		// layout with the reminder one.
		showForgotPasscodeActivity = savedInstanceState.getBoolean("showForgotPasscodeActivity");
		
		if(showForgotPasscodeActivity){ //restore the forgot passcode layout
			showForgotSecurityCodeLayout();
		}
		
	}
}
