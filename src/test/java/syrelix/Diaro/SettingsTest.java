/*
 * Robolectric tests that drive the preference screens through their own click and change
 * listeners, then look for the effect elsewhere. The checks cover the main screen's colour, list
 * lines, locale and calendar header, the notification manager, the passcode and question stored
 * through DBAdapter, and the lock screen that Diaro opens. The helpers open, click, tick and
 * choose each idle the main looper afterwards, so dialogs and posted work are done before any
 * assertion. choose acts on whichever AlertDialog was shown last, so it must follow the click that
 * opened it. lockScreen fills in and submits the lock settings form and is shared by the lock
 * tests and TwitterTest's neighbours in this package.
 */
package syrelix.Diaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Edit.ActivityEntryAddEdit;
import syrelix.Diaro.Other.DialogWelcomePopup;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.Settings.ActivityAbout;
import syrelix.Diaro.Settings.ActivityLock;
import syrelix.Diaro.Settings.ActivityReleaseNotes;
import syrelix.Diaro.Settings.ActivitySettings;
import syrelix.Diaro.Settings.ActivitySettingsAppearanceGroup;
import syrelix.Diaro.Settings.ActivitySettingsGeneralGroup;
import syrelix.Diaro.Settings.ActivitySettingsLock;
import syrelix.Diaro.Settings.ActivitySettingsScreenAppearance;
import syrelix.Diaro.Settings.ActivitySettingsSupportGroup;
import syrelix.Diaro.Settings.ActivityWebView;
import syrelix.Diaro.Settings.Backup.ActivityBackupRestore;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  /**
   * Idling after setup lets anything posted during onCreate finish before the caller looks up
   * preferences.
   */
  static <T extends PreferenceActivity> T open(Class<T> screen) {
    T s = Robolectric.buildActivity(screen).setup().get();
    ShadowLooper.idleMainLooper();
    return s;
  }

  @SuppressWarnings("deprecation")
  static void click(PreferenceActivity screen, String key) {
    Preference p = screen.findPreference(key);
    p.getOnPreferenceClickListener().onPreferenceClick(p);
    ShadowLooper.idleMainLooper();
  }

  @SuppressWarnings("deprecation")
  static void tick(PreferenceActivity screen, String key, boolean on) {
    Preference p = screen.findPreference(key);
    p.getOnPreferenceChangeListener().onPreferenceChange(p, on);
    ShadowLooper.idleMainLooper();
  }

  static void choose(int item) {
    // The latest dialog must be an AlertDialog or the cast throws. The item index is the position
    // in its list, not a stored value.
    Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    ShadowLooper.idleMainLooper();
  }

  static ActivitySettings openFromMenu() {
    Diaro diaro = MainScreenTest.start();
    // Menu item 5 must start ActivitySettings. The screen returned is a freshly built instance,
    // not one created from that intent.
    Shadows.shadowOf(diaro).clickMenuItem(5);
    Intent settings = Shadows.shadowOf(diaro).getNextStartedActivity();
    assertEquals(ActivitySettings.class.getName(), settings.getComponent().getClassName());
    return open(ActivitySettings.class);
  }

  @Test
  public void themePatternAndColourReachTheMainScreen() {
    ActivitySettings settings = openFromMenu();
    click(settings, "BACKGROUND_PATTERN");
    // Pattern item 2 is stored as "diaro.background_pattern" = 2. Colour item 3 then shows up as
    // screens_background_color_blue behind the main layout of a newly started Diaro.
    choose(2);
    click(settings, "SCREEN_COLOR");
    choose(3);
    assertEquals(2, DiaroMain.mPrefs.getInt("diaro.background_pattern", 0));
    Diaro diaro = MainScreenTest.start();
    assertEquals(diaro.getResources().getColor(R.color.screens_background_color_blue),
        ((android.graphics.drawable.ColorDrawable) diaro.findViewById(R.id.ATR_MAIN_RELATIVE).getBackground()).getColor());
  }

  @Test
  public void textSizeAndPreviewLinesReachTheLists() {
    ActivitySettings settings = openFromMenu();
    click(settings, "VIEW_TEXT_SIZE");
    // Text size item 2 is stored as 2, while preview-lines item 0 is stored as "diaro.list_lines"
    // = 2. A list row built by the adapter then limits TEXT_CELL to 2 lines.
    choose(2);
    click(settings, "PREVIEW_LINES");
    choose(0);
    assertEquals(2, DiaroMain.mPrefs.getInt("diaro.entry_text_size", 0));
    assertEquals(2, DiaroMain.mPrefs.getInt("diaro.list_lines", 3));
    Diaro diaro = MainScreenTest.start();
    android.widget.ListView list = (android.widget.ListView) diaro.findViewById(R.id.MAIN_LISTVIEW);
    TextView text = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.TEXT_CELL);
    assertEquals(2, text.getMaxLines());
  }

  @Test
  public void notificationOpensANewEntry() {
    ActivitySettings settings = openFromMenu();
    // Switching NOTIFICATION on posts a notification whose content intent opens
    // ActivityEntryAddEdit. An editor built from that intent flags notificationIntent, and
    // switching it off removes every notification.
    tick(settings, "NOTIFICATION", true);
    NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
    Intent opens = Shadows.shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(ActivityEntryAddEdit.class.getName(), opens.getComponent().getClassName());
    ActivityEntryAddEdit editor = Robolectric.buildActivity(ActivityEntryAddEdit.class, opens).setup().get();
    assertTrue(editor.notificationIntent);
    tick(settings, "NOTIFICATION", false);
    assertEquals(0, Shadows.shadowOf(nm).getAllNotifications().size());
  }

  @Test
  public void supportEntriesReportReleaseNotesAboutAndBackup() {
    ActivitySettings settings = openFromMenu();
    click(settings, "PROBLEM_REPORT");
    // The started intent carries the mail intent inside EXTRA_INTENT. The inner one is ACTION_SEND
    // with the message/rfc822 type.
    Intent mail = Shadows.shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals("message/rfc822", mail.getType());
    click(settings, "RELEASE_NOTE");
    assertEquals(ActivityReleaseNotes.class.getName(), Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    click(settings, "ABOUT");
    assertEquals(ActivityAbout.class.getName(), Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    click(settings, "BACKUP");
    assertEquals(ActivityBackupRestore.class.getName(), Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    // Backup and restore both open the same ActivityBackupRestore.
    click(settings, "RESTORE");
    assertEquals(ActivityBackupRestore.class.getName(), Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
    assertEquals(about.getString(R.string.settings_about_text), ((TextView) about.findViewById(R.id.settings_about_text)).getText().toString());
  }

  static ActivitySettingsLock lockScreen(String pin, String answer) {
    ActivitySettingsLock lock = Robolectric.buildActivity(ActivitySettingsLock.class).setup().get();
    ((EditText) lock.findViewById(R.id.settings_diaro_passcode)).setText(pin);
    ((Spinner) lock.findViewById(R.id.settings_diaro_question)).setSelection(2);
    ((EditText) lock.findViewById(R.id.settings_diaro_quest_passcode)).setText(answer);
    ((Button) lock.findViewById(R.id.settings_diaro_ok_button)).performClick();
    return lock;
  }

  @Test
  public void setsChangesAndClearsThePinAndQuestion() {
    ActivitySettings settings = openFromMenu();
    click(settings, "SECURITY_LOCK");
    assertEquals(ActivitySettingsLock.class.getName(), Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    // With an empty answer the form stays open and shows the error toast. With both pin and answer
    // it finishes with RESULT_OK, stores the pin and question index 2 (checked as "2") with its
    // answer, and sets "diaro.lock".
    ActivitySettingsLock lock = lockScreen("1234", "");
    assertFalse(lock.isFinishing());
    assertEquals(lock.getString(R.string.settings_diaro_message_error), ShadowToast.getTextOfLatestToast());

    lock = lockScreen("1234", "Riga");
    assertTrue(lock.isFinishing());
    assertEquals(Activity.RESULT_OK, Shadows.shadowOf(lock).getResultCode());
    assertTrue(DBAdapter.checkIfCorrectPassCode("1234"));
    assertTrue(DBAdapter.checkIfCorrectSecurityQuestionAndAnswer("2", "Riga"));
    assertTrue(DiaroMain.mPrefs.getBoolean("diaro.lock", false));

    ActivitySettingsGeneralGroup general = open(ActivitySettingsGeneralGroup.class);
    click(general, "SECURITY_LOCK");
    Intent change = Shadows.shadowOf(general).getNextStartedActivity();
    lock = lockScreen("5678", "Tartu");
    // The result is delivered by hand to the general group with the intent it started, standing in
    // for the return from the lock form. The pin is then the new one and the checkbox reads
    // checked.
    Shadows.shadowOf(general).receiveResult(change, Activity.RESULT_OK, null);
    assertTrue(DBAdapter.checkIfCorrectPassCode("5678"));
    assertTrue(((android.preference.CheckBoxPreference) general.findPreference("SECURITY_LOCK")).isChecked());

    // Submitting an empty pin and answer removes the stored passcode and clears "diaro.lock".
    lockScreen("", "");
    assertFalse(DBAdapter.issetPassCode());
    assertFalse(DiaroMain.mPrefs.getBoolean("diaro.lock", true));
  }

  @Test
  public void lockScreenOpensOnlyWithThePinOrTheAnswer() {
    MainScreenTest.start();
    lockScreen("1234", "Riga");
    // With statePass set and a passcode stored, setting up Diaro starts ActivityLock.
    DiaroMain.statePass = true;
    org.robolectric.android.controller.ActivityController<Diaro> home = Robolectric.buildActivity(Diaro.class).setup();
    Diaro diaro = home.get();
    Intent shown = Shadows.shadowOf(diaro).getNextStartedActivity();
    assertEquals(ActivityLock.class.getName(), shown.getComponent().getClassName());
    home.pause().stop();

    ActivityLock lock = Robolectric.buildActivity(ActivityLock.class, shown).setup().get();
    ((EditText) lock.findViewById(R.id.pass_code_text)).setText("9999");
    assertFalse(lock.isFinishing());
    ((EditText) lock.findViewById(R.id.pass_code_text)).setText("1234");
    // The lock finishes as soon as the field holds the right pin, with no button press. A wrong
    // pin leaves it open.
    assertTrue(lock.isFinishing());
    assertEquals(Activity.RESULT_OK, Shadows.shadowOf(lock).getResultCode());
    // Coming back from the lock screen does not start it a second time.
    home.restart().resume();
    assertEquals(null, Shadows.shadowOf(diaro).getNextStartedActivity());
    // back from a screen that the diary or the settings opened, no lock
    diaro.findViewById(R.id.ADD_BUTTON).performClick();
    assertEquals(ActivityEntryAddEdit.class.getName(), Shadows.shadowOf(diaro).getNextStartedActivity().getComponent().getClassName());
    // Returning from a screen the diary itself started does not ask for the lock. The settings
    // screen behaves the same after About.
    home.pause().stop().restart().resume();
    assertEquals(null, Shadows.shadowOf(diaro).getNextStartedActivity());
    org.robolectric.android.controller.ActivityController<ActivitySettings> settings = Robolectric.buildActivity(ActivitySettings.class).setup();
    click(settings.get(), "ABOUT");
    assertEquals(ActivityAbout.class.getName(), Shadows.shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
    settings.pause().stop().restart().resume();
    assertEquals(null, Shadows.shadowOf(settings.get()).getNextStartedActivity());
    // Home and back
    home.pause().stop().restart().resume();
    // A plain stop and restart with no screen opened in between starts ActivityLock, and the
    // second check shows it is started only once.
    assertEquals(ActivityLock.class.getName(), Shadows.shadowOf(diaro).getNextStartedActivity().getComponent().getClassName());
    assertEquals(null, Shadows.shadowOf(diaro).getNextStartedActivity());

    // The forget button switches to the question form. A wrong answer keeps it open, while the
    // stored answer for question 2 finishes it.
    ActivityLock forgot = Robolectric.buildActivity(ActivityLock.class, shown).setup().get();
    ((Button) forgot.findViewById(R.id.forget_button)).performClick();
    ((Spinner) forgot.findViewById(R.id.diaro_question)).setSelection(2);
    ((EditText) forgot.findViewById(R.id.diaro_quest_passcode)).setText("Tallinn");
    assertFalse(forgot.isFinishing());
    ((EditText) forgot.findViewById(R.id.diaro_quest_passcode)).setText("Riga");
    assertTrue(forgot.isFinishing());

    ActivityLock leave = Robolectric.buildActivity(ActivityLock.class, shown).setup().get();
    // Back is handled without finishing the lock activity.
    leave.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertFalse(leave.isFinishing());
  }

  @Test
  public void groupScreensApplyLanguageTimeFormatFirstDayAndExit() {
    MainScreenTest.start();
    ActivitySettingsAppearanceGroup appearance = open(ActivitySettingsAppearanceGroup.class);
    click(appearance, "TIME_FORMAT");
    // Time format item 1, first-day item 1 and locale item 2 are chosen. Locale item 2 is stored
    // as "fr", and the appearance screen finishes and starts a new copy of itself.
    choose(1);
    click(appearance, "FIRST_DAY_OF_WEEK");
    choose(1);
    click(appearance, "LOCALE");
    choose(2);
    assertEquals("fr", Static.mPrefs.getString("diaro.locale", ""));
    assertTrue(appearance.isFinishing());
    assertEquals(ActivitySettingsAppearanceGroup.class.getName(), Shadows.shadowOf(appearance).getNextStartedActivity().getComponent().getClassName());

    ActivitySettingsGeneralGroup general = open(ActivitySettingsGeneralGroup.class);
    tick(general, "EXIT_WITHOUT_CONFIRMATION", true);
    assertTrue(Static.mPrefs.getBoolean("diaro.exit_without_confirmation", false));

    Diaro diaro = MainScreenTest.start();
    // A new Diaro runs in French with timeFormat "HH:mm". The calendar header's first cell shows
    // the first three characters of week_day_2, which is where first-day item 1 starts the week.
    assertEquals("fr", diaro.getResources().getConfiguration().locale.getLanguage());
    assertEquals("HH:mm", Diaro.timeFormat);
    diaro.findViewById(R.id.TAB_CALENDAR).performClick();
    LinearLayout header = (LinearLayout) ((LinearLayout) diaro.findViewById(R.id.days)).getChildAt(0);
    assertEquals(diaro.getString(R.string.week_day_2).substring(0, 3), ((TextView) header.getChildAt(0)).getText().toString());

    ActivitySettingsSupportGroup support = open(ActivitySettingsSupportGroup.class);
    click(support, "ABOUT");
    assertEquals(ActivityAbout.class.getName(), Shadows.shadowOf(support).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void supportScreensShowTheirContent() {
    MainScreenTest.start();
    ActivityReleaseNotes notes = Robolectric.buildActivity(ActivityReleaseNotes.class).setup().get();
    // The release notes content view is a ScrollView whose first child TextView holds the release
    // note text.
    android.widget.ScrollView page = (android.widget.ScrollView) ((android.view.ViewGroup) notes.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(notes.getString(R.string.settings_release_note_text), ((TextView) page.getChildAt(0)).getText().toString());
    Robolectric.buildActivity(ActivitySettingsScreenAppearance.class).setup();
    // ActivityWebView loads the "webURL" extra exactly as given.
    ActivityWebView web = Robolectric.buildActivity(ActivityWebView.class, new Intent().putExtra("webURL", "http://127.0.0.1:1/page")).setup().get();
    assertEquals("http://127.0.0.1:1/page", Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    // Constructing the popup shows it at once, with the welcome title and LOGO_ROW hidden.
    new DialogWelcomePopup(notes);
    AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(welcome.isShowing());
    assertEquals(notes.getString(R.string.welcome), Shadows.shadowOf(welcome).getTitle().toString());
    assertEquals(android.view.View.GONE, welcome.findViewById(R.id.LOGO_ROW).getVisibility());
  }
}
