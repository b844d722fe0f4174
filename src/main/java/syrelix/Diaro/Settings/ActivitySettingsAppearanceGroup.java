/*
 * Shows the appearance options as preferences and, on a click, opens a single-choice dialog for
 * that option. onPreferenceClick sends each key registered in setTitleAndPreferencesXML to one
 * dialog method. Each dialog preselects the value saved in Static.mPrefs and writes the picked
 * index, or a value derived from it, back with commit. Options read at start-up also set
 * Static.restartApp, while text size, list lines and first day of week refresh the live Diaro
 * screen through Static.diaroContext instead.
 */
package syrelix.Diaro.Settings;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.preference.Preference;
import android.provider.Settings;

import syrelix.Diaro.Diaro;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;

public class ActivitySettingsAppearanceGroup extends ActivitySettings
{	
	@Override
	protected void setTitleAndPreferencesXML()
	{
		setTitle(R.string.settings_appearance);	
		addPreferencesFromResource(R.xml.preferences_appearance);
		
		// Each key registered here must also be matched in onPreferenceClick, or its click does
		// nothing.
		setPreferenceOnClick("LOCALE");
		setPreferenceOnClick("TIME_FORMAT");
		setPreferenceOnClick("FIRST_DAY_OF_WEEK");
		setPreferenceOnClick("BACKGROUND_PATTERN");
		setPreferenceOnClick("SCREEN_COLOR");
		setPreferenceOnClick("VIEW_TEXT_SIZE");
		setPreferenceOnClick("PREVIEW_LINES");
	}
	
	//	Activity listeners
	public boolean onPreferenceClick(Preference preference)
	{
		String prefKey = preference.getKey(); 
		
		if (prefKey.equals("LOCALE"))
		{
			settingsLocale();
		}
		else if (prefKey.equals("TIME_FORMAT"))
		{
			settingsTimeFormat();
		}
		else if (prefKey.equals("FIRST_DAY_OF_WEEK"))
		{
			settingsFirstDayOfWeek();
		}
		else if (prefKey.equals("BACKGROUND_PATTERN"))
		{
			settingsBackgroundPattern();
		}
		else if (prefKey.equals("SCREEN_COLOR"))
		{
			settingsScreenColor();
		}
		else if (prefKey.equals("VIEW_TEXT_SIZE"))
		{
			settingsEntryTextSize();
		}
		else if (prefKey.equals("PREVIEW_LINES"))
		{
			settingsListLinesNumber();
		}	
	
		return false;
	}
	
	//	UI
	private void settingsLocale()
	{
		final CharSequence[] locales = {"Chinese", "English", "French", "German", "Italian", "Latvian", "Lithuanian", "Polish", "Russian", "Spanish", "Turkish"};
		Configuration conf = getBaseContext().getResources().getConfiguration();
		// Keeps only the two-letter language part of the device locale, e.g. "en_US" gives "en".
		// It is the default when diaro.locale has never been saved.
		String currentLocale = conf.locale.toString().substring(0,2);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.settings_locale);		
		// The preselected row comes from the saved code through getLocaleIndex, so the order of
		// the locales array must match both getLocaleIndex and getLocaleValue.
		builder.setSingleChoiceItems(locales, getLocaleIndex(Static.mPrefs.getString("diaro.locale",currentLocale)),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// getLocaleValue turns the picked row back into a language code. The app is
					// then flagged for restart and this screen is reopened through
					// restartActivity, so the new language can take effect.
					Static.mPrefs.edit().putString("diaro.locale",getLocaleValue(item)).commit();
					Static.restartApp = true;
					dialog.dismiss();	
					ActivitySettingsAppearanceGroup.this.restartActivity(Static.INTENT_SETTINGS_GROUP);
				}
				});
		builder.show();
	}
	
	private void settingsTimeFormat()
	{
		final CharSequence[] time_formats = {getString(R.string.time_format_1), getString(R.string.time_format_2)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.settings_time_format);
		
		//	Read Android time setting
		ContentResolver cv = this.getContentResolver();
		// Index 0 is the first time format entry. It stays 0 unless the system setting reads
		// exactly "24". If the setting is missing, the equals call on null throws, the exception
		// is caught, and the value is still 0.
		int androidTimeFormat = 0;
		try
		{
			String strTimeFormat = Settings.System.getString(cv,Settings.System.TIME_12_24);
			if (strTimeFormat.equals("24"))
				androidTimeFormat = 1;
		}
		catch (Exception e)
		{}
		
		// The system value is only the default; once diaro.time_format is saved, the stored index
		// wins.
		builder.setSingleChoiceItems(time_formats, Static.mPrefs.getInt("diaro.time_format",androidTimeFormat),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					Static.mPrefs.edit().putInt("diaro.time_format",item).commit();
					Static.restartApp = true;
					dialog.dismiss();
				}
				});
		builder.show();
	}
	
	private void settingsFirstDayOfWeek()
	{
		final CharSequence[] week_start_day = {getString(R.string.week_day_1),getString(R.string.week_day_2)}; 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.settings_first_day_of_week);
		
		builder.setSingleChoiceItems(week_start_day, Static.mPrefs.getInt("diaro.first_day_of_week",0),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Stores the row index (0 or 1), not a day constant, so readers must map it
					// themselves.
					Static.mPrefs.edit().putInt("diaro.first_day_of_week",item).commit();

					//	Redraw calendar
					try {
						// Redraws only when the calendar tab was already built. If
						// Static.diaroContext is not set or is not a Diaro, the exception is
						// swallowed and only the preference changes.
						if (((Diaro)Static.diaroContext).calendarTabLoaded)
							((Diaro)Static.diaroContext).showCalendarTab();
					}
					catch (Exception e)
					{
						//	Calendar not initialized
					}
					
					dialog.dismiss();
				}
				});
		builder.show();
	}
	
	/**
	 * Any code not listed falls back to index 1 (English), e.g. "ja" gives 1. Chinese is stored as
	 * "cn"; the device's "zh" finds it too.
	 */
	private int getLocaleIndex(String locale)
	{
		return (locale.equals("cn") || locale.equals("zh"))? 0: locale.equals("en")? 1: locale.equals("fr")? 2: locale.equals("de")? 3: 
			locale.equals("it")? 4: locale.equals("lv")? 5: locale.equals("lt")? 6: locale.equals("pl")? 7: 
			locale.equals("ru")? 8: locale.equals("es")? 9: locale.equals("tr")? 10: 1;
	}
	
	private String getLocaleValue(Integer index)
	{
		return index==0? "cn": index==1? "en": index==2? "fr": index==3? "de": index==4? "it": index==5? "lv": index==6? "lt": 
			index==7? "pl": index==8? "ru": index==9? "es": index==10? "tr": "en";  
	}
	
	private void settingsBackgroundPattern()
	{
		// Every label uses the same base text with a number suffix, and rows 0 to 3 are stored as
		// diaro.background_pattern.
		final CharSequence[] background_patterns = {getText(R.string.settings_background_pattern1) + " 1", 
				getText(R.string.settings_background_pattern1) + " 2",
				getText(R.string.settings_background_pattern1) + " 3",
				getText(R.string.settings_background_pattern1) + " 4",}; 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.settings_background_pattern);
		
		builder.setSingleChoiceItems(background_patterns, Static.mPrefs.getInt("diaro.background_pattern",0),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					Static.mPrefs.edit().putInt("diaro.background_pattern",item).commit();
					Static.restartApp = true;
					dialog.dismiss();
				}
				});
		builder.show();
	}
	
	private void settingsScreenColor()
	{
		// The eight names map to saved indices 0 to 7 in this order, so adding or reordering names
		// changes what stored values mean.
		final CharSequence[] background_color_names = {getText(R.string.settings_screen_color1),getText(R.string.settings_screen_color2),
				getText(R.string.settings_screen_color3),getText(R.string.settings_screen_color4),getText(R.string.settings_screen_color5),
				getText(R.string.settings_screen_color6),getText(R.string.settings_screen_color7),getText(R.string.settings_screen_color8)}; 
			
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.settings_screen_color);
		
		builder.setSingleChoiceItems(background_color_names, Static.mPrefs.getInt("diaro.screen_color",0),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					Static.mPrefs.edit().putInt("diaro.screen_color",item).commit();
					Static.restartApp = true;
					dialog.dismiss();
				}
				});
		builder.show();	
	}
	
	private void settingsEntryTextSize()
	{
		final CharSequence[] items = {getText(R.string.settings_view_text_size1),getText(R.string.settings_view_text_size2),
				getText(R.string.settings_view_text_size3)}; 
			
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.settings_view_text_size);		
		builder.setSingleChoiceItems(items, Static.mPrefs.getInt("diaro.entry_text_size",0),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Saves the row index 0, 1 or 2, not a point size, then refreshes the entry
					// lists so they pick up the new size.
					final int textSize = item;
					Static.mPrefs.edit().putInt("diaro.entry_text_size",textSize).commit();
	
					//	Refresh all entry lists
					try	{ ((Diaro)Static.diaroContext).refreshList(); }
					catch (Exception e)	{}	
					
					dialog.dismiss();	
				}
				});
		builder.show();	
	}
	
	private void settingsListLinesNumber()
	{
		final CharSequence[] items = {getText(R.string.settings_view_lines1),getText(R.string.settings_view_lines2),getText(R.string.settings_view_lines3)};
				
		int selItem = 0;
		// Maps the stored line count to a row: 2 to 0, 3 to 1 and 4 to 2. The default 3 preselects
		// the middle row, and any other stored number leaves row 0 selected.
		switch (Static.mPrefs.getInt("diaro.list_lines",3))
		{
			case 2:
				selItem = 0;
				break;
			case 3:
				selItem = 1;
				break;
			case 4:
				selItem = 2;
				break;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.settings_view_lines);		
		builder.setSingleChoiceItems(items, selItem,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// The stored count is the first character of the chosen label parsed as a
					// number, so every label in items must begin with its digit; e.g. a label
					// starting "4" saves 4.
					final int numberOfLines = Integer.parseInt(items[item].toString().substring(0,1));
					Static.mPrefs.edit().putInt("diaro.list_lines",numberOfLines).commit();
					
					//	Refresh all entry lists
					try	{ ((Diaro)Static.diaroContext).refreshList(); }
					catch (Exception e)	{}	
					
					dialog.dismiss();
				}
				});
		builder.show();	
	}

}
