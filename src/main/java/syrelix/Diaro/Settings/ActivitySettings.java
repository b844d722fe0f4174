/*
 * Builds the app's settings screen from an XML resource and routes clicks and checkbox changes on
 * its entries to choice dialogs or other screens. onCreate points the preference framework,
 * DiaroMain.mPrefs and Static.mPrefs at the same private store named by NAME, and the dialogs
 * write their picks back there under the PREFERENCE_ keys. onStop marks the app as left through
 * DiaroMain.statePass unless this screen has just opened a child screen, and onRestart shows the
 * lock screen when DiaroMain.useLock and statePass are both set. The NOTIFICATION box posts or
 * cancels an ongoing reminder that opens the entry editor.
 */
package syrelix.Diaro.Settings;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.Toast;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.Edit.ActivityEntryAddEdit;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.Settings.Backup.ActivityBackupRestore;
import syrelix.Diaro.R;
import syrelix.Diaro.Twitter;

import java.io.FileNotFoundException;
import java.util.Locale;

public class ActivitySettings extends PreferenceActivity implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener  {
	 
	/**
	 * Id under which startNotificationService posts the reminder; posting again with the same id
	 * replaces the shown notification instead of adding one.
	 */
	static final int DIARO_REMINDER_ID = 1;
	public static String redirectURL;
	/**
	 * Request code for the donate screen; onActivityResult has no case for it, so only its
	 * statePass reset applies on return.
	 */
	public static final int INTENT_DONATE = 12;
	/**
	 * Name of the shared-preferences file, also the prefix of every PREFERENCE_ key below.
	 */
	public static final String NAME = "diaro";
	/**
	 * Extra set to true on the intent that the reminder notification launches.
	 */
	public static final String INTENT_NOTIFICATION_EXTRA = "notification_confirm";
	/**
	 * Keys into the NAME preference store, each built as NAME followed by a dotted suffix.
	 */
	public static final String 
	
	PREFERENCE_LAUNCH_COUNT = NAME+".launch_count",
	PREFERENCE_ADS_REMOVED = NAME+".ads",
	PREFERENCE_TAGS = NAME+".tags",
	PREFERENCE_LOCK_ACTIVE = NAME+".lock",
	PREFERENCE_BACKGROUND_PATTERN = NAME+".background_pattern",
	PREFERENCE_SCREEN_COLOR = NAME+".screen_color",
	PREFERENCE_ENTRY_TEXT_SIZE = NAME+".entry_text_size",
	PREFERENCE_TWITTER_ACTIVE = NAME+".twitter",
	PREFERENCE_NOTIFICATION_ACTIVE = NAME+".notification",
	PREFERENCE_LINES = NAME+".list_lines",	
	PREFERENCE_DEFAULT_VIEW = NAME+".default_view",
	PREFERENCE_COLOR = NAME+".category.color";
	
	/**
	 * Static so that the cancel in onPreferenceChange reaches the manager stored by
	 * startNotificationService; it stays null until that method has run in this process.
	 */
	static NotificationManager mNotificationManager;
	
	CharSequence[] mainViewItems;
	
	/**
	 * Request code for the Twitter sign-in web view; on RESULT_OK, onActivityResult re-reads the
	 * TWITTER box.
	 */
	final static int INTENT_WEBVIEW = 11;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the XML is inflated so the XML's persisted preferences read and write
		// the NAME file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(NAME);
		// setCheckboxPreference reads DiaroMain.mPrefs, so this assignment has to happen before
		// setTitleAndPreferencesXML runs.
		DiaroMain.mPrefs = getSharedPreferences(NAME, MODE_PRIVATE);
		Static.mPrefs = DiaroMain.mPrefs;
		DiaroMain.stateRefresh = false;
		setTitleAndPreferencesXML();
	}

	/** The screen's title and preferences, with their listeners; each group screen gives its own. */
	protected void setTitleAndPreferencesXML() {
		// Every key set up below must exist in this XML, because findPreference returns null for a
		// missing key and the setters use the result without a check.
		addPreferencesFromResource(R.xml.preferences);
		setPreference("PROBLEM_REPORT");
		setPreference("DONATE");
		setPreference("RESTORE");
		setPreference("BACKUP");
		setPreference("SECURITY_LOCK");
		// The checkbox setters also restore state: TWITTER from the stored connection and
		// NOTIFICATION from PREFERENCE_NOTIFICATION_ACTIVE, which also reposts the reminder.
		setCheckboxPreference("TWITTER");
		setCheckboxPreference("NOTIFICATION");
		setPreferenceScreen("BACKGROUND_PATTERN");
		setPreferenceScreen("SCREEN_COLOR");
		setPreferenceScreen("VIEW_TEXT_SIZE");
		setPreferenceScreen("PREVIEW_LINES");
		setPreference("RELEASE_NOTE");
		setPreference("ABOUT");
	}
	
	// RETRIEVE PREFERENCE SCREENS
	private void setPreferenceScreen(String key) {
		// The cast requires the key to name a nested PreferenceScreen in the XML; any other
		// preference type throws ClassCastException.
		PreferenceScreen preference = (PreferenceScreen) findPreference(key);
		preference.setOnPreferenceClickListener(this);
	}
	
	/**
	 * Protected hook that attaches this screen's click listener to a key, for screens that extend
	 * this one.
	 */
	protected void setPreferenceOnClick(String key) {
		setPreference(key);
	}

	/** Applies the language chosen in diaro.locale to the context's resources. */
	public static void refreshLocale(Context context) {
		String locale = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString("diaro.locale", null);
		// With no stored language the current configuration is left as it is.
		if (locale != null) {
			Configuration conf = context.getResources().getConfiguration();
			conf.locale = new Locale(locale);
			// Only this context's resources change; screens already showing keep their text until
			// recreated, which is why restartActivity finishes and reopens.
			context.getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
		}
	}

	/** Opens this screen again, so that it shows a changed language. */
	protected void restartActivity(int requestCode) {
		refreshLocale(this);
		finish();
		// getClass makes a screen extending this one reopen itself rather than the main settings
		// screen.
		startActivityForResult(new Intent(this, getClass()), requestCode);
	}

	// STANDARD PREFERENCE
	private void setPreference(String key) {
		// Any Preference type works here, but the key must exist in the loaded XML.
		Preference preference = findPreference(key);
		preference.setOnPreferenceClickListener(this);
	}
	
	private void setCheckboxPreference(String key) {
		CheckBoxPreference preference = (CheckBoxPreference) findPreference(key);
		preference.setOnPreferenceChangeListener(this);
		// RESTORE CHECKBOXES VALUES SET BY USER
		if(DBAdapter.checkIfConnectedWithTwitter() && key=="TWITTER") {
			preference.setChecked(true);
		} else if(DiaroMain.mPrefs.getBoolean(PREFERENCE_NOTIFICATION_ACTIVE, false) && key=="NOTIFICATION") {
			// Reposting uses the fixed DIARO_REMINDER_ID, so each opening of settings with the
			// flag on replaces the reminder rather than stacking a second one.
			startNotificationService();
			preference.setChecked(true);
		}
	}
	
	/**
	 * Opens the settings screen from any context without waiting for a result.
	 */
	static void show(Context context) {
		Intent intent = new Intent(context, ActivitySettings.class);
		context.startActivity(intent);
	}
	
	/**
	 * Dispatches on the clicked key to its action; RESTORE and BACKUP open the same backup screen,
	 * unlisted keys do nothing, and false is returned for every key.
	 */
	public boolean onPreferenceClick(Preference preference) {
		final String prefKey = preference.getKey();
	    if(prefKey.equals("PROBLEM_REPORT")){
	    	problemReportAction();
	    } else if(prefKey.equals("DONATE")){
	    	DonateAction();
	    } else if(prefKey.equals("RESTORE") || prefKey.equals("BACKUP")){
	    	// Request code 1, shared with release notes and about, has no case in
	    	// onActivityResult.
	    	startActivityForResult(new Intent(this, ActivityBackupRestore.class), 1);
	    } else if(prefKey.equals("SECURITY_LOCK")){
	    	securityLockAction();
	    } else if(prefKey.equals("BACKGROUND_PATTERN")){
	    	settingsBackgroundPattern();
	    } else if(prefKey.equals("SCREEN_COLOR")){
	    	settingsScreenColor();
	    } else if(prefKey.equals("VIEW_TEXT_SIZE")){
	    	settingsEntryTextSize();
	    } else if(prefKey.equals("PREVIEW_LINES")){
	    	settingsListLinesNumber();
	    } else if(prefKey.equals("RELEASE_NOTE")){
	    	releaseNotesAction();
	    } else if(prefKey.equals("ABOUT")){
	    	aboutAction();
	    }
		return false;
	}
	
	/**
	 * Returns true to let the box change when TWITTER is unticked and for either NOTIFICATION
	 * value; ticking TWITTER returns false, so the box stays unticked until the web-view sign-in
	 * comes back with RESULT_OK and onActivityResult ticks it.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		final String prefKey = preference.getKey();
		 // TWITTER CONNECTION
		 if(prefKey.equals("TWITTER")){
			if(!newValue.equals(true)){
				// Unticking forgets the connection by blanking both the stored token key and
				// secret.
				DBAdapter.updateSettings(DBAdapter.KEY_SETTINGS_TWITTER_TOKEN_KEY, "");
				DBAdapter.updateSettings(DBAdapter.KEY_SETTINGS_TWITTER_TOKEN_SECRET, "");
				return true;
			}
			settingsSocialTwitterAction();
		// MAKE NOTIFICATION SERVICE ACTIVE
		} else if(prefKey.equals("NOTIFICATION")) {
			if(newValue.equals(true)) {
				try 
				{ 
					startNotificationService();
					// The flag is written only after posting returns; if posting throws, the catch
					// records it as false.
					DiaroMain.mPrefs.edit().putBoolean(PREFERENCE_NOTIFICATION_ACTIVE, true).commit();
				} catch(Exception e) { 
					DiaroMain.mPrefs.edit().putBoolean(PREFERENCE_NOTIFICATION_ACTIVE, false).commit();
				}
			} else {
				try {
					// cancelAll removes every notification this app posted, not only the reminder,
					// and the flag is written only after it returns.
					mNotificationManager.cancelAll();
					DiaroMain.mPrefs.edit().putBoolean(PREFERENCE_NOTIFICATION_ACTIVE, false).commit();	
				} catch(Exception e) { }
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Only INTENT_WEBVIEW with RESULT_OK does more than the statePass reset: it re-runs
	 * setCheckboxPreference so the TWITTER box is ticked if DBAdapter now reports a connection.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK) {
			switch (requestCode) {
		case INTENT_WEBVIEW:
			// The group screens use the same code, INTENT_SETTINGS_LOCK, for their own requests and have no TWITTER box.
			if(findPreference("TWITTER")==null) break;
			setCheckboxPreference("TWITTER");
			Toast.makeText(this, getText(R.string.settings_confirm_twitter_ok),Toast.LENGTH_SHORT).show();	
		break;
		}
		}
		// Coming back from an activity started here is not treated as leaving the app.
		DiaroMain.statePass=false;
	}
	
	/** Set when this screen opens another one, so its onStop does not mark the app as left. */
	private boolean openedScreen;

	/**
	 * Activity's two-argument startActivityForResult delegates to this overload, so each child
	 * screen opened that way sets openedScreen before the stop that follows.
	 */
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		openedScreen = true;
	}

	// APPLICATION LOOSES FOCUS 
	protected void onStop() {
		// A stop that is not caused by opening a child screen marks the app as left. onRestart
		// then asks for the lock when it is enabled.
		super.onStop();
		if (!openedScreen) DiaroMain.statePass	= true;
		// Reset on every stop, so the flag covers only the single stop right after a launch.
		openedScreen = false;
	}
	
	protected void onRestart() {
		super.onRestart();
		// The lock opens only when it is enabled and the last stop marked the app as left.
		if (DiaroMain.useLock && DiaroMain.statePass) {
			final Intent lockIntent = new Intent(this, ActivityLock.class);
			// INTENT_LOCK has no case in onActivityResult.
			startActivityForResult(lockIntent,DiaroMain.INTENT_LOCK);
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back clears statePass before the default handling closes the screen.
			DiaroMain.statePass = false;
		break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	// WIDGET METHODS
	
	// REPORT A PROBLEM
	private void problemReportAction() {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		final String[] recipients = new String[]{"support@mail.example"};
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "\"Diaro - diary writing\" problem report");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		// The message/rfc822 type limits the chooser to apps that handle mail; the body is left
		// empty for the user to fill in.
		emailIntent.setType("message/rfc822");
		startActivity(android.content.Intent.createChooser(emailIntent, getString(R.string.share_send_email)));  
	}
	
	// DONATE INTENT
	private void DonateAction() {
		final Intent i = new Intent(this, ActivityDonate.class);
		startActivityForResult(i,INTENT_DONATE);
	}
		
		// BACKUP EXTERNAL STORAGE
		private void exportSettingsAction() {
			// Export needs mounted external storage; any other state shows the backup error and
			// returns before the confirmation dialog.
			String state = Environment.getExternalStorageState();
			if (!state.equals(Environment.MEDIA_MOUNTED)){
				Toast.makeText(this, R.string.settings_backup_error, Toast.LENGTH_SHORT).show();
				return;
			}
			AlertDialog LDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.settings_backup)
			.setMessage(R.string.settings_backup_question)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				// The export runs only after the user confirms; cancel just closes the dialog.
				public void onClick(DialogInterface dialog, int id) {
					exportData();
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.create();
			LDialog.show();
		}
		
		// RUN EXPORT
		private void exportData() {
			Toast.makeText(this, R.string.settings_backup_exporting, Toast.LENGTH_SHORT).show();
			try {
				// The Export object is not kept; constructing it is the whole export, and the
				// confirmation toast shows only if the constructor returns without throwing.
				new Export(this);
				Toast.makeText(this, R.string.settings_backup_confirm, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.settings_backup_error, Toast.LENGTH_SHORT).show();
			}
		}
		
		// IMPORT FROM EXTERNAL STORAGE
		private void importSettingsAction() {
			AlertDialog LDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.settings_restore)
			.setMessage(R.string.settings_restore_question)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					importData();
				}
			})
			.setNegativeButton(android.R.string.cancel, null).create();
			LDialog.show();
		}
		
		// RUN THE IMPORT ACTION
		private void importData() {
			try {
				// stateImport and lastMonth are set before the import starts and stay set even
				// when it fails.
				DiaroMain.stateImport = true;
				DiaroMain.lastMonth = 0;
				Toast.makeText(this, R.string.settings_restore_importing, Toast.LENGTH_SHORT).show();
				new Importer(this);
				Toast.makeText(this, R.string.settings_restore_confirm, Toast.LENGTH_SHORT).show();
			} catch (FileNotFoundException e) {
				// The message names the importer's first path.
				Toast.makeText(this, 	getString(R.string.settings_restore_error_start)+
						Importer.IMPORT_FILE_NAME+
						getString(R.string.settings_restore_error_end),Toast.LENGTH_SHORT).show();
			} catch (NullPointerException e) {
				// A null pointer and any other failure give the same generic restore error; only a
				// missing file names the expected path.
				Toast.makeText(this, R.string.settings_restore_error1, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(this, R.string.settings_restore_error1, Toast.LENGTH_SHORT).show();
				e.getMessage();
			}
		}
		
		//SECURITY LOCK METHODS
		private void securityLockAction(){
			Intent lockIntent = new Intent(this,ActivitySettingsLock.class);
			// Request code 2 has no case in onActivityResult, so the lock screen's RESULT_OK
			// changes nothing here.
			startActivityForResult(lockIntent,2);
		}
		
		// PREFERENCES METHODS
		
		// CHOOSE BACKGROUND PATTERN
		private void settingsBackgroundPattern(){
			// Refills the shared backgroundPatterns labels on each opening, so they follow the
			// current language; the array needs at least four entries.
			DiaroMain.backgroundPatterns[0] = getText(R.string.settings_background_pattern1)+" 1";
			DiaroMain.backgroundPatterns[1] = getText(R.string.settings_background_pattern1)+" 2";
			DiaroMain.backgroundPatterns[2] = getText(R.string.settings_background_pattern1)+" 3";
			DiaroMain.backgroundPatterns[3] = getText(R.string.settings_background_pattern1)+" 4";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.settings_background_pattern);
			// The stored index, default 0, preselects the radio item; a pick is saved at once as
			// its position and closes the dialog.
			builder.setSingleChoiceItems(DiaroMain.backgroundPatterns, DiaroMain.mPrefs.getInt(ActivitySettings.PREFERENCE_BACKGROUND_PATTERN,0), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					DiaroMain.mPrefs.edit().putInt(PREFERENCE_BACKGROUND_PATTERN, item).commit();
					dialog.dismiss();
				}
			});
			builder.show();
		}
		
		private void settingsScreenColor(){		
			// Overwrites the eight shared backgroundColors entries; ActivitySettingsLock passes
			// the chosen entry to Color.parseColor, so each of these strings must be a color that
			// method accepts.
			DiaroMain.backgroundColors[0] = getText(R.string.settings_screen_color1);
			DiaroMain.backgroundColors[1] = getText(R.string.settings_screen_color2);
			DiaroMain.backgroundColors[2] = getText(R.string.settings_screen_color3);
			DiaroMain.backgroundColors[3] = getText(R.string.settings_screen_color4);
			DiaroMain.backgroundColors[4] = getText(R.string.settings_screen_color5);
			DiaroMain.backgroundColors[5] = getText(R.string.settings_screen_color6);
			DiaroMain.backgroundColors[6] = getText(R.string.settings_screen_color7);
			DiaroMain.backgroundColors[7] = getText(R.string.settings_screen_color8);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.settings_screen_color);
			// Saves the position 0 to 7, which ActivitySettingsLock later uses as an index into
			// backgroundColors.
			builder.setSingleChoiceItems(DiaroMain.backgroundColors, DiaroMain.mPrefs.getInt(ActivitySettings.PREFERENCE_SCREEN_COLOR,0), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					DiaroMain.mPrefs.edit().putInt(PREFERENCE_SCREEN_COLOR, item).commit();
					dialog.dismiss();
				}
			});
			builder.show(); 
		}
		
		private void settingsEntryTextSize(){
			CharSequence[] items = {getText(R.string.settings_view_text_size1),getText(R.string.settings_view_text_size2),getText(R.string.settings_view_text_size3)};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.settings_view_text_size);
			builder.setSingleChoiceItems(items, DiaroMain.mPrefs.getInt(ActivitySettings.PREFERENCE_ENTRY_TEXT_SIZE,0), new DialogInterface.OnClickListener() {
				// Action to execute any time an item is selected.
				public void onClick(DialogInterface dialog, int item) {
					// Stores the position 0 to 2 of the picked size, not a size value.
					DiaroMain.mPrefs.edit().putInt(PREFERENCE_ENTRY_TEXT_SIZE, item).commit();
					dialog.dismiss();	
				}
			});
			builder.show();
		}
		
		private void settingsListLinesNumber(){
			CharSequence[] items = {getText(R.string.settings_view_lines1),getText(R.string.settings_view_lines2),getText(R.string.settings_view_lines3)};
			// The stored value is the line count itself, 2 to 4, mapped here to list positions 0
			// to 2; the default 3 preselects position 1, and an unlisted stored count leaves
			// position 0.
			int value = 0;
			// 3 lines by default
			switch (DiaroMain.mPrefs.getInt(ActivitySettings.PREFERENCE_LINES,3)) {
			case 2:
				value = 0;	
				break;
			case 3:
				value = 1;
				break;
			case 4:
				value = 2;
				break;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.settings_view_lines);
			builder.setSingleChoiceItems(items, value, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// The count saved is the first character of the picked label parsed as a
					// number, so each settings_view_lines string must start with its digit; a
					// label starting with 4 stores 4.
					DiaroMain.mPrefs.edit().putInt(PREFERENCE_LINES,
							Integer.parseInt(items[item].toString().substring(0, 1))).commit();
					dialog.dismiss();
				}
			});
			builder.show(); 
		}
		
		private void settingsSocialTwitterAction(){
			// Asks before leaving for the web sign-in; cancel does nothing, and the box stays
			// unticked because onPreferenceChange returned false.
			AlertDialog LDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.settings_confirm_redirect)
			.setMessage(R.string.settings_confirm_redirect_text)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					twitterAuthentication();
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			})
			.create();
			LDialog.show();
		}
		
		
		private void twitterAuthentication() {
			try {
				// statePass is cleared before the sign-in screen opens, so its return is not taken
				// for leaving the app.
				DiaroMain.statePass = false;
				Intent i = new Intent(ActivitySettings.this, ActivityWebView.class);
				// Any exception from the request-token call or the launch shows the
				// service-unavailable toast, and no screen opens.
				String authUrl = Twitter.httpOauthprovider.retrieveRequestToken(Twitter.httpOauthConsumer,"http://app.example/twitter_redirect.php"); 
				// ActivityWebView receives the authorization address under the webURL extra.
				i.putExtra("webURL", authUrl);
				startActivityForResult(i,INTENT_WEBVIEW);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ActivitySettings.this, R.string.setup_twitter_service_unavailable, Toast.LENGTH_LONG).show();
			}
		}
		
		private void releaseNotesAction(){
			Intent releaseIntent =  new Intent(ActivitySettings.this, ActivityReleaseNotes.class);
			startActivityForResult(releaseIntent,1);
		}
		
		private void aboutAction(){
			Intent aboutIntent =  new Intent(ActivitySettings.this, ActivityAbout.class);
			startActivityForResult(aboutIntent,1);
		}
		
		/**
		 * Posts an ongoing reminder whose tap opens ActivityEntryAddEdit with
		 * INTENT_NOTIFICATION_EXTRA set, and stores the NotificationManager in the static field
		 * that the cancel path uses.
		 */
		private void startNotificationService() {
			String ns = Context.NOTIFICATION_SERVICE;
			mNotificationManager = (NotificationManager) getSystemService(ns);
			long when = System.currentTimeMillis();
			final Notification notification = new Notification(R.drawable.icon, getText(R.string.full_app_name), when);			
			Context context = getApplicationContext();
			CharSequence contentTitle = getText(R.string.full_app_name);
			CharSequence contentText = getText(R.string.app_notification);
			Intent notificationIntent = new Intent(this, ActivityEntryAddEdit.class);
			// MARKS THE LAUNCH INTENT AS COMING FROM THE NOTIFICATION
			notificationIntent.putExtra(INTENT_NOTIFICATION_EXTRA, true);
			// Request code 0 and no flags mean repeated calls get the same PendingIntent; its
			// extras are identical each time, so the reused one still carries the notification
			// extra.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			// FLAG_ONGOING_EVENT keeps the reminder from being swiped away; cancelAll removes it
			// when the box is unticked.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			mNotificationManager.notify(DIARO_REMINDER_ID, notification);
		}
}
