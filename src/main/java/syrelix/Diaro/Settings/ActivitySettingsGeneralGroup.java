/*
 * Manages the general checkboxes: security lock, an ongoing notification and exiting without
 * confirmation. setCheckboxPreferenceOnChange matches each checkbox to stored state when the
 * screen is built. onPreferenceChange saves toggles of the notification and exit options to
 * Static.mPrefs. The lock checkbox is not toggled directly; clicking it opens
 * ActivitySettingsLock, and an OK result makes the checkbox re-read the pass code state.
 */
package syrelix.Diaro.Settings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Edit.ActivityEntryAddEdit;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;

public class ActivitySettingsGeneralGroup extends ActivitySettings implements Preference.OnPreferenceChangeListener
{	
	@Override
	protected void setTitleAndPreferencesXML()
	{
		setTitle(R.string.settings_general_settings);
		addPreferencesFromResource(R.xml.preferences_general);
		
        // SECURITY_LOCK gets both a click and a change listener: the click opens the lock screen,
        // while the change handler refuses the toggle.
        setPreferenceOnClick("SECURITY_LOCK");
        setCheckboxPreferenceOnChange("SECURITY_LOCK");
        setCheckboxPreferenceOnChange("NOTIFICATION");
        setCheckboxPreferenceOnChange("EXIT_WITHOUT_CONFIRMATION");   
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Static.logError("ActivitySettingsGeneralGroup ActivityResult() requestCode, resultCode: " + requestCode + ", " + resultCode);
		
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{				
				//	Returned from the security lock screen
				case Static.INTENT_SETTINGS_LOCK:
					// After the lock screen returns OK, the checkbox is rebuilt from the stored
					// pass code.
					setCheckboxPreferenceOnChange("SECURITY_LOCK");
					break;
			}					
		}
	}
	
	//	Activity listeners
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// Returning true lets the checkbox take the new value. The final else returns false, so
		// SECURITY_LOCK keeps its state until onActivityResult rebuilds it.
		boolean returnValue = true;
		String prefKey = preference.getKey();	
		
		if (prefKey.equals("NOTIFICATION"))
		{
			if (newValue.equals(true))
			{
				try
				{
					startNotificationService();
					Static.mPrefs.edit().putBoolean("diaro.notification",true).commit();
				}
				catch (Exception e)
				{
					// Any failure while posting stores the preference as off.
					Static.mPrefs.edit().putBoolean("diaro.notification",false).commit();
				}			
			}
			else
			{
				try
				{
					mNotificationManager.cancelAll();
					Static.mPrefs.edit().putBoolean("diaro.notification",false).commit();
				}
				catch (Exception e)	{}
			}	
		}	
		else if (prefKey.equals("EXIT_WITHOUT_CONFIRMATION"))
		{
			Static.mPrefs.edit().putBoolean("diaro.exit_without_confirmation",(Boolean)newValue).commit();
			
		}		
		else
		{
			returnValue = false;
		}
		
		return returnValue; 
	}
		
	public boolean onPreferenceClick(Preference preference)
	{
		String prefKey = preference.getKey(); 
		
		if (prefKey.equals("SECURITY_LOCK"))
		{
			openSecurityLockActivity();
		}
	
		return false;
	}
	
	public void setCheckboxPreferenceOnChange(String key)
	{
		CheckBoxPreference p = (CheckBoxPreference)findPreference(key);
		p.setOnPreferenceChangeListener(this);
		// Unchecks first, so each branch below only has to check the box when the stored state
		// says so.
		p.setChecked(false);
		
		if (key.equals("SECURITY_LOCK"))
		{
			//	Check if security lock is on
			if (DBAdapter.issetPassCode())
				p.setChecked(true);
		}
		else if (key.equals("NOTIFICATION"))
		{
			if (Static.mPrefs.getBoolean("diaro.notification", false))
			{
				// Posts the notification again whenever this screen is built with the option on.
				// The fixed id 1 in startNotificationService makes the new notification replace
				// the earlier one.
				startNotificationService();
				p.setChecked(true);
			}
		}
		else if (key.equals("EXIT_WITHOUT_CONFIRMATION"))
		{
			if (Static.mPrefs.getBoolean("diaro.exit_without_confirmation", false))
			{
				p.setChecked(true);
			}
		}	
	}
	
	//	Open activity for creation new password
	private void openSecurityLockActivity()
	{
		Intent intent = new Intent(this, ActivitySettingsLock.class);
		startActivityForResult(intent, Static.INTENT_SETTINGS_LOCK);     
	}
	
	private void startNotificationService()
	{
		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) getSystemService(ns);

		long when = System.currentTimeMillis();
		Context context = getApplicationContext();
		CharSequence contentTitle = getText(R.string.full_app_name);
		CharSequence contentText = getText(R.string.app_notification);

		Intent notificationIntent = new Intent(this, ActivityEntryAddEdit.class);
		notificationIntent.putExtra("notification_confirm", true);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		// FLAG_ONGOING_EVENT marks the notification as ongoing. Tapping it opens
		// ActivityEntryAddEdit with the notification_confirm extra set.
		Notification notification = new Notification(R.drawable.icon,getText(R.string.full_app_name),when);
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		final int SIMPLE_NOTFICATION_ID = 1;
		mNotificationManager.notify(SIMPLE_NOTFICATION_ID, notification);
	}

}
