/*
 * Handles clicks on the support entries. A problem report opens an email chooser with a fixed
 * recipient, a fixed subject and an empty body, while release notes and about start their own
 * activities.
 */
package syrelix.Diaro.Settings;

import android.content.Intent;
import android.preference.Preference;

import syrelix.Diaro.R;

public class ActivitySettingsSupportGroup extends ActivitySettings
{	
	@Override
	protected void setTitleAndPreferencesXML()
	{
		setTitle(R.string.settings_support);
		addPreferencesFromResource(R.xml.preferences_support);
		
		setPreferenceOnClick("PROBLEM_REPORT");
		setPreferenceOnClick("RELEASE_NOTE");
		setPreferenceOnClick("ABOUT");
	}
		
	public boolean onPreferenceClick(Preference preference)
	{
		String prefKey = preference.getKey(); 
		
		if (prefKey.equals("PROBLEM_REPORT"))
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			String[] recipients = {"support@mail.example"};				
			intent.putExtra(Intent.EXTRA_EMAIL, recipients);
			intent.putExtra(Intent.EXTRA_SUBJECT, "\"Diaro\" problem reported from the app");
			intent.putExtra(Intent.EXTRA_TEXT, "");
			// The message/rfc822 type steers the chooser toward apps that handle email messages.
			intent.setType("message/rfc822");
			startActivityForResult(Intent.createChooser(intent,getString(R.string.share_send_email)), 1);
		}
		else if (prefKey.equals("RELEASE_NOTE"))
		{
			Intent intent = new Intent(this, ActivityReleaseNotes.class);
			startActivityForResult(intent,1);
		}
		else if (prefKey.equals("ABOUT"))
		{
			Intent intent = new Intent(this, ActivityAbout.class);
			startActivityForResult(intent,1);
		}
	
		// Returns false for all three keys; any other key does nothing.
		return false;
	}

}
