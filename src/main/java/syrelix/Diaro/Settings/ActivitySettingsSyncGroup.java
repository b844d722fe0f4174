/*
 * Manages checkboxes for a Twitter connection, a Dropbox connection and two Dropbox sync options.
 * Checking Dropbox calls Static.getDropboxApi, and checking Twitter opens a confirmation dialog.
 * Both return false, so the box stays unchecked until setCheckboxPreferenceOnChange re-reads it,
 * which onActivityResult does for the matching request code with RESULT_OK. The two sync options
 * are enabled only while diaro.dropbox_connected is true, and their values are written straight to
 * Static.mPrefs.
 */
package syrelix.Diaro.Settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;
import syrelix.Diaro.Twitter;

public class ActivitySettingsSyncGroup extends ActivitySettings implements Preference.OnPreferenceChangeListener
{
	@Override
	protected void setTitleAndPreferencesXML()
	{
		setTitle(R.string.settings_sync);
		addPreferencesFromResource(R.xml.preferences_sync);
			
        // DROPBOX_CONNECT also decides whether SYNC_ALWAYS and SYNC_WIFI_ONLY are enabled.
        setCheckboxPreferenceOnChange("TWITTER_CONNECT");   
        setCheckboxPreferenceOnChange("DROPBOX_CONNECT");
        setCheckboxPreferenceOnChange("SYNC_ALWAYS");
        setCheckboxPreferenceOnChange("SYNC_WIFI_ONLY");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Static.logError("ActivitySettingsSyncGroup onActivityResult()");
		
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{	
				//	Get twitter keys from web authentication
				case Static.INTENT_TWITTER_CONNECT:
				{
					Static.logError("ActivitySettingsSyncGroup onActivityResult() INTENT_TWITTER_CONNECT");
					// The checkbox is re-read from the database after the web login.
					setCheckboxPreferenceOnChange("TWITTER_CONNECT");
					
					// The confirmation toast shows only when the connection check passes;
					// otherwise the screen returns without a message.
					if (DBAdapter.checkIfConnectedWithTwitter())
						Static.showToast(this,getString(R.string.settings_confirm_twitter_ok), Toast.LENGTH_SHORT);
				} break;
				//	Returned from the Dropbox connect screen
				case Static.INTENT_DROPBOX_CONNECT:
					setCheckboxPreferenceOnChange("DROPBOX_CONNECT");
					break;
			}
		}
	}
	
	public void setCheckboxPreferenceOnChange(String key)
	{
		// Unlike the general group, this never unchecks first. Each branch only moves the box away
		// from its current state, e.g. SYNC_ALWAYS is only ever unchecked, because its stored
		// default is true.
		CheckBoxPreference p = (CheckBoxPreference)findPreference(key);
		p.setOnPreferenceChangeListener(this);
		
		if (key.equals("DROPBOX_CONNECT"))
		{
			//	Check if dropbox is connected with Diaro
			if (Static.mPrefs.getBoolean("diaro.dropbox_connected", false))
			{
				p.setChecked(true);
		        CheckBoxPreference s  = (CheckBoxPreference) findPreference("SYNC_ALWAYS");
		        s.setEnabled(true);
		        CheckBoxPreference w  = (CheckBoxPreference) findPreference("SYNC_WIFI_ONLY");
		        w.setEnabled(true);
			}
			else
			{
		        CheckBoxPreference s  = (CheckBoxPreference) findPreference("SYNC_ALWAYS");
		        s.setEnabled(false);
		        CheckBoxPreference w  = (CheckBoxPreference) findPreference("SYNC_WIFI_ONLY");
		        w.setEnabled(false);
			}
		}
		else if (key.equals("SYNC_ALWAYS"))
		{
			// A missing diaro.sync_always counts as on, so the box is unchecked only after false
			// has been saved.
			if (!Static.mPrefs.getBoolean("diaro.sync_always", true))
				p.setChecked(false);
		}
		else if (key.equals("SYNC_WIFI_ONLY"))
		{
			if (Static.mPrefs.getBoolean("diaro.sync_wifi_only", false))
				p.setChecked(true);
		}
		else if (key.equals("TWITTER_CONNECT"))
		{
			if (DBAdapter.checkIfConnectedWithTwitter())
					p.setChecked(true);
		}
	}
	
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		String prefKey = preference.getKey(); 
		
		if (prefKey.equals("DROPBOX_CONNECT"))
		{
			// Turning Dropbox on reaches the final return false, so the box stays unchecked until
			// setCheckboxPreferenceOnChange finds diaro.dropbox_connected true.
			if (newValue.equals(true))
			{
				Static.getDropboxApi(this);
			}
			else
			{
				//	Log out from Dropbox
				Static.logoutFromDropbox(this);
				
				// Disable sync settings
		        CheckBoxPreference s  = (CheckBoxPreference) findPreference("SYNC_ALWAYS");
		        s.setEnabled(false);
		        CheckBoxPreference w  = (CheckBoxPreference) findPreference("SYNC_WIFI_ONLY");
		        w.setEnabled(false);
		        
		        // Returning true lets the box become unchecked once the sync options are disabled.
		        return true;
			}
		}
		else if (prefKey.equals("SYNC_ALWAYS"))
		{
			//	Save setting in the preferences
			Static.mPrefs.edit().putBoolean("diaro.sync_always", (Boolean)newValue).commit();
			return true;
		}
		else if (prefKey.equals("SYNC_WIFI_ONLY"))
		{
			//	Save setting in the preferences
			Static.mPrefs.edit().putBoolean("diaro.sync_wifi_only", (Boolean)newValue).commit();
			return true;
		}
		else if (prefKey.equals("TWITTER_CONNECT"))
		{
			if (newValue.equals(true))
			{
				// Only shows the dialog; returning false keeps the box unchecked until the login
				// result comes back in onActivityResult.
				showTwitterConnectDialog();
			}
			else
			{
				//	Save setting in the database
				DBAdapter.updateSettings("twitterTokenKey", null);
				DBAdapter.updateSettings("twitterTokenSecret", null);	
				return true;
			}
		}
				
		// Keys not handled above, and the turn-on cases for both services, leave the checkbox
		// unchanged.
		return false;
	}
	
	private void showTwitterConnectDialog()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.settings_confirm_redirect)
		.setMessage(R.string.settings_confirm_redirect_text)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				ActivitySettingsSyncGroup.this.twitterAuthentication();
			}})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			// Cancel does nothing, so the box stays unchecked.
			public void onClick(DialogInterface dialog, int id) {
			}})
		.create();
		alertDialog.show();
	}
	
	//	Web view with twitter authorization page
	private void twitterAuthentication()
	{
		try
		{
			Intent intent = new Intent(this, ActivityWebView.class);			
			// Fetches a request token over the network and returns the page to approve. Any
			// failure shows a toast instead of opening the web view.
			String authUrl = Twitter.httpOauthprovider.retrieveRequestToken(Twitter.httpOauthConsumer,"http://app.example/twitter_redirect.php");			
			intent.putExtra("webURL", authUrl);		
			startActivityForResult(intent,Static.INTENT_TWITTER_CONNECT);
		}
		catch (Exception e)
		{
			Static.logError("twitterAuthentication() e: " + e);
			Static.showToast(this, getString(R.string.setup_twitter_service_unavailable), Toast.LENGTH_SHORT);
		}			 
	}
}
