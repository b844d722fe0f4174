/*
 * The main screen of the diary app. onCreate loads the settings and the database, caches month and
 * weekday names, and picks a 12- or 24-hour time format. onStart and onRestart show ActivityLock
 * when the lock is on; statePass and openedScreen decide whether leaving and coming back needs the
 * PIN again. Three static entry lists (all entries, one category, one calendar day) hold entry
 * rows mixed with month header rows, and the add and remove methods keep them and their adapters
 * in step. init must run before those methods, because it creates the lists and adapters they
 * change.
 */
package syrelix.Diaro;

import android.app.Activity;
import android.content.Context;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.google.ads.AdSize;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Edit.ActivityEntryAddEdit;
import syrelix.Diaro.Edit.ListAdapter;
import syrelix.Diaro.List.CalendarView;
import syrelix.Diaro.List.CategoriesListClass;
import syrelix.Diaro.List.CategoriesTouchListView;
import syrelix.Diaro.List.ListAdapterClass;
import syrelix.Diaro.Settings.ActivityDonate;
import syrelix.Diaro.Settings.ActivitySettings;
import syrelix.Diaro.Other.Banners;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.Settings.ActivityLock;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Most state is static, so the entry lists, adapters and lock flags belong to the process rather
 * than to one instance of the screen; onStart therefore only rebuilds the lists when allEntries is
 * still null.
 */
public class DiaroMain extends Activity implements MobclixAdViewListener {

  public static int displayHeight;
  public static int displayWidth;
  public static String TAG = "Diaro";
  public static int lastMonth = 0;
  public static int longStatus = 0;
  public static boolean first = true;

  /**
   * Request codes for startActivityForResult; each value in this block differs from the others, so
   * a returning result can be matched to the screen that produced it.
   */
  public static final int INTENT_VIEW = 4;
  public static final int INTENT_ADDEDIT = 3;
  public static final int INTENT_SETTINGS = 2;
  public static final int INTENT_ENTRY_CATEGORY = 1;
  public static final int INTENT_CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 0;
  public static final int INTENT_SELECT_PICTURE = 5;
  public static final int INTENT_PHOTO_VIEW = 6;
  public static final int INTENT_SELECT_AUDIO = 7;
  public static final int INTENT_AUDIO_VIEW = 8;
  public static final int INTENT_AUDIO_RECORD = 9;
  public static final int INTENT_LOCK = 10;
  public static final int INTENT_TAGS = 12;

  public static String stateSearchQuery = "";
  /**
   * AddEntryToAllLists compares an entry's "parent" column with this value to decide whether the
   * entry also belongs in the category list.
   */
  public static String stateCategoryQuery = "";
  public static String stateCategorySearchQuery = "";

  public static boolean stateRefresh = true;
  public static boolean saveState = false;
  public static boolean stateImport = false;
  /**
   * Set by setActiveTab: 0 for the entry list, 1 for categories, 2 for the calendar.
   */
  public static int stateMainView = 0;

  /**
   * True means the lock screen is due at the next onStart or onRestart; code that opens another
   * screen of the app clears it first, so coming back does not ask for the PIN.
   */
  public static boolean statePass = true;
  /**
   * Read from "diaro.lock" in onCreate; when false the lock screen is never launched from here.
   */
  public static boolean useLock = false;

  /**
   * The calendar day whose entries are shown; tabs 0 and 1 reset it to 0, while tab 2 keeps it.
   */
  public static long stateChosenDate;
  public static long stateID;
  /**
   * Each list holds entry rows and month header rows (headerBool true), in the order they were
   * appended.
   */
  public static ArrayList<EntryInfo> allEntries;
  public static ArrayList<EntryInfo> categoryEntries;
  public static ArrayList<EntryInfo> calendarEntries;

  /**
   * Indexes found by RemoveEntryFromAllLists, or -1 when the entry is not in that list.
   */
  public static int statePosition;
  public static int stateCategoryPosition;
  public static int stateCalendarPosition;

  public static int mCurrentScreen;

  public static ArrayList<CategoryInfo> allCatsObjects;

  /**
   * Four pattern labels and eight colour strings; the saved "diaro.screen_color" index is used
   * directly into backgroundColors, so it must lie in 0 to 7.
   */
  public static CharSequence[] backgroundPatterns = new CharSequence[4];
  public static CharSequence[] backgroundColors = new CharSequence[8];

  public static int screenPattern;
  static int screenColor;

  public static LayoutInflater inflater;

  public static ListAdapterClass mAdapter;
  public static ListAdapterClass categoryEntriesAdapter;
  public static ArrayAdapter<Object> calendarEntriesAdapter;

  static ListAdapter catAdapter;
  public static SharedPreferences mPrefs;

  static LinearLayout loader;

  public static TextView mainTextNoEntries;
  public static TextView categoryTextNoEntries;
  public static TextView calendarTextNoEntries;
  public static TextView categoryNoCategories;

  public static final int DIALOG_EXIT = 0;

  /**
   * A list row is either an entry or a month separator, so adapters report two view types.
   */
  public static final int ITEM_VIEW_TYPE_ENTRY = 0;
  public static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
  public static final int ITEM_VIEW_TYPE_COUNT = 2;

  public static String[] itemsDialog;

  CategoriesTouchListView categories_lv;
  ListView main_lv;

  final Handler mHandler = new Handler();

  public static String MEDIA_DIRECTORY_TEMP = "/sdcard/Diaro/tmp";
  public static String BACKUP_DIRECTORY = "/sdcard/Diaro/backup/";
  public static String MEDIA_DIRECTORY_PHOTO = "/sdcard/Diaro/media/photos";
  public static String MEDIA_DIRECTORY_AUDIO = "/sdcard/Diaro/media/audio";

  public static String calendarChosenDate = "";

  long entryID = 0;

  public static CategoriesListClass.CategoriesListAdapter categoriesListAdapter;
  ProgressDialog pd;
  ListView calendar_lv;
  Dialog settings_dialog;
  public static CategoriesListClass categoriesClass;
  public RelativeLayout allLine;
  public TextView allLineText;
  public String stateCategoryName;
  int activeID;
  public int stateSearchCount;
  public int stateStatus = 1;
  public String stateTheme = "default_theme";
  public float donationAmount;
  public Thread t;

  /**
   * Entry text size in sp-like units chosen from "diaro.entry_text_size" in setTheme; 13 is also
   * the value kept for unknown settings.
   */
  public int textCellSize = 13;
  public int listLinesNumber = 3;

  public static Twitter _twit;

  public CalendarView _calendar;

  protected TextView headerText;
  private LinearLayout header_textTab;
  protected LinearLayout mainContent;
  private LinearLayout tab_list, tab_category, tab_calendar;

  protected MobclixMMABannerXLAdView adview_banner;

  protected String imei;
  protected static String timeFormat;
  protected Calendar calendar;
  /**
   * Set once in onCreate and shared by every instance through the static fields.
   */
  protected static boolean time24;

  public ScrollViewLayout scrollView;

  /** Started from the ongoing notification, which asks for the PIN. */
  public boolean notificationIntent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before any content view is set, so this comes straight
    // after the superclass call.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // The database reads the settings while it upgrades
    Static.mPrefs = getSharedPreferences("diaro", MODE_PRIVATE);
    new DBAdapter(this);
    inflater = this.getLayoutInflater();

    mPrefs = getSharedPreferences("diaro", MODE_PRIVATE);
    // Defaults to false when the launching intent carries no such extra.
    notificationIntent = getIntent().getBooleanExtra("notification_confirm", false);
    // Built only once per process: month names for 1 to 12 and weekday names for 1 to 7, all
    // uncut; later instances reuse the static lists.
    if (Static.monthsArrayList == null) {
      Static.monthsArrayList = new ArrayList<String>();
      for (int i = 1; i <= 12; i++) Static.monthsArrayList.add(getMonth(String.valueOf(i), false));
      Static.weekDaysArrayList = new ArrayList<String>();
      for (int i = 1; i <= 7; i++) Static.weekDaysArrayList.add(getDayOfWeek(String.valueOf(i), false));
      Static.viaString = getString(R.string.view_via);
    }

    ContentResolver cv = this.getContentResolver();
    try {
      // When the system has no value for this setting the returned string is null, equals throws,
      // and the handler falls back to 12-hour time.
      time24 = android.provider.Settings.System.getString(cv, android.provider.Settings.System.TIME_12_24).equals("24") ? true : false;
    } catch (Exception e) {
      time24 = false;
    }
    // diaro.time_format (0 = 12 hours, 1 = 24 hours) wins over the system setting once chosen
    if (mPrefs.contains("diaro.time_format")) time24 = mPrefs.getInt("diaro.time_format", 0) == 1;
    // "HH:mm" prints an afternoon time as 14:05, while "hh:mm aaa" prints it as 02:05 PM.
    if (time24) {
      timeFormat = "HH:mm";
    } else {
      timeFormat = "hh:mm aaa";
    }

    useLock = mPrefs.getBoolean("diaro.lock", false);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The lists survive in static fields, so a recreated screen keeps the entries already loaded.
    if (allEntries == null)
      init();
    // statePass is cleared before launching the lock screen, so this onStart does not launch it a
    // second time. onStop sets it back to true unless this screen opened another one.
    if (useLock && statePass) {
      // Cleared before launching so that the onStart following the lock screen's return does not
      // open it again.
      statePass = false;
      first = false;
      Intent i = new Intent(this, ActivityLock.class);
      startActivityForResult(i, INTENT_LOCK);
    }
  }

  /**
   * Creates the three lists and an adapter built on each one; the other methods then change these
   * same list objects in place and call notifyDataSetChanged, so replacing a list here would leave
   * the list methods and adapters working on different lists.
   */
  public void init() {
    allEntries = new ArrayList<EntryInfo>();
    allCatsObjects = new ArrayList<CategoryInfo>();
    categoryEntries = new ArrayList<EntryInfo>();
    calendarEntries = new ArrayList<EntryInfo>();

    mAdapter = new ListAdapterClass(this, allEntries, R.layout.row);
    categoryEntriesAdapter = new ListAdapterClass(this, categoryEntries, R.layout.row);
    calendarEntriesAdapter = new ListAdapterClass(this, calendarEntries, R.layout.row);
  }

  /** Set when this screen opens another one, so its onStop leaves statePass as the opener set it. */
  private boolean openedScreen;

  @Override
  public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
    super.startActivityForResult(intent, requestCode, options);
    // Marks that this screen opened another one; the next onStop reads this flag and then resets
    // it.
    openedScreen = true;
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Leaving without opening another screen of the app, such as going home, sets statePass so the
    // PIN is asked on return; when a screen was opened, the false value set by the opener stays.
    if (!openedScreen) statePass = true;
    openedScreen = false;
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // onStart runs after onRestart; because statePass is cleared here first, the same check in
    // onStart then sees false and the lock screen starts only once.
    if (useLock && statePass) {
      statePass = false;
      Intent i = new Intent(this, ActivityLock.class);
      startActivityForResult(i, INTENT_LOCK);
    }
  }

  public void setBackgroundPatterns(){
    // All four labels share one string resource and differ only by the appended number 1 to 4.
    backgroundPatterns[0] = getText(R.string.settings_background_pattern1) + " 1";
    backgroundPatterns[1] = getText(R.string.settings_background_pattern1) + " 2";
    backgroundPatterns[2] = getText(R.string.settings_background_pattern1) + " 3";
    backgroundPatterns[3] = getText(R.string.settings_background_pattern1) + " 4";
  }

  public void setBackgroundColor() {
    // Colours are read as text so that Color.parseColor can read them later in setTheme; the array
    // order fixes which colour each saved index 0 to 7 selects.
    backgroundColors[0] = getText(R.color.screens_background_color_green);
    backgroundColors[1] = getText(R.color.screens_background_color_pink);
    backgroundColors[2] = getText(R.color.screens_background_color_brown);
    backgroundColors[3] = getText(R.color.screens_background_color_blue);
    backgroundColors[4] = getText(R.color.screens_background_color_purple);
    backgroundColors[5] = getText(R.color.screens_background_color_turquoise);
    backgroundColors[6] = getText(R.color.screens_background_color_white);
    backgroundColors[7] = getText(R.color.screens_background_color_black);
  }

  /**
   * Finds the header and tab views, wires each tab to save "mainTab" and switch screens, and
   * restores the saved tab. setActiveTab is called from here, so scrollView, mAdapter,
   * categoriesClass and categoriesListAdapter must already exist; it then applies the saved
   * background pattern and colour, text size, line count and ad visibility.
   */
  protected void setTheme() {
    headerText = (TextView) findViewById(R.id.HEADER_TEXT);
    headerText.setText(R.string.tab_list_header);

    tab_list = (LinearLayout) findViewById(R.id.TAB_LIST);
    tab_list.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // commit writes the choice before the switch, so the next launch opens the same tab
        // through the restore step below.
        mPrefs.edit().putInt("mainTab", 0).commit();
        setActiveTab(0);
      }
    });

    tab_category = (LinearLayout) findViewById(R.id.TAB_CATEGORY);
    tab_category.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        mPrefs.edit().putInt("mainTab", 1).commit();
        setActiveTab(1);
      }
    });

    tab_calendar = (LinearLayout) findViewById(R.id.TAB_CALENDAR);
    tab_calendar.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        mPrefs.edit().putInt("mainTab", 2).commit();
        setActiveTab(2);
      }
    });

    rightMainButton = (Button) findViewById(R.id.ADD_BUTTON);
    rightMainButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // Zero as the entry id opens the add/edit screen for a new entry.
        addButtonAction(0,0);
      }
    });

    header_textTab = (LinearLayout) findViewById(R.id.TAB_HEADER_TEXT);

    setActiveTab(mPrefs.getInt("mainTab", 0));

    LinearLayout screens_bg = (LinearLayout) findViewById(R.id.main_background);

    screenPattern = mPrefs.getInt("diaro.background_pattern", 0);
    // Values 0 to 3 pick one of four drawables; any other saved value leaves the layout's own
    // background.
    switch (screenPattern) {
      case 0:
        screens_bg.setBackgroundResource(R.drawable.main_pt1);
        break;
      case 1:
        screens_bg.setBackgroundResource(R.drawable.main_pt2);
        break;
      case 2:
        screens_bg.setBackgroundResource(R.drawable.main_pt3);
        break;
      case 3:
        screens_bg.setBackgroundResource(R.drawable.main_pt4);
        break;
    }

    setBackgroundColor();

    LinearLayout mainBackground = (LinearLayout) findViewById(R.id.ATR_MAIN_RELATIVE);

    screenColor = mPrefs.getInt("diaro.screen_color", 0);

    // The saved index selects one of the eight colour strings filled in just above;
    // Color.parseColor turns that text into the colour value.
    mainBackground.setBackgroundColor(Color.parseColor(String.valueOf(backgroundColors[screenColor])));

    int entryTextSize = mPrefs.getInt("diaro.entry_text_size", 0);

    // Setting 0 gives 13, 1 gives 15 and 2 gives 17; any other value keeps the current
    // textCellSize.
    switch(entryTextSize){
      case 0:
        textCellSize = 13;
        break;
      case 1:
        textCellSize = 15;
        break;
      case 2:
        textCellSize = 17;
        break;
    }

    listLinesNumber = mPrefs.getInt("diaro.list_lines", 3);

    RelativeLayout adsStatus = (RelativeLayout) findViewById(R.id.ADS);
    // A true "diaro.ads" setting hides the ad area completely.
    if (mPrefs.getBoolean("diaro.ads", false)) {
      adsStatus.setVisibility(View.GONE);
    }
  }

  public void launchActivityDonate() {
    // Cleared before opening the donate screen so that returning from it does not ask for the PIN.
    statePass = false;
    Intent i = new Intent(DiaroMain.this, ActivityDonate.class);
    startActivityForResult(i, ActivitySettings.INTENT_DONATE);
  }

  Button rightMainButton;

  /**
   * Switches the scrolling area to screen tabID, sets the header text and stateMainView, refreshes
   * that screen's data, and rearranges the tabs with RelativeLayout rules so the header text sits
   * to the right of the active tab. Values other than 0, 1 and 2 change nothing.
   */
  private void setActiveTab(int tabID) {
    switch (tabID) {
      case 0:
        headerText.setText(R.string.tab_list_header);
        scrollView.setCurrentScreen(0, true);
        mAdapter.notifyDataSetChanged();
        stateMainView = 0;
        stateChosenDate = 0;
        moveTab(header_textTab, RelativeLayout.RIGHT_OF, R.id.TAB_LIST);
        moveTab(tab_list, RelativeLayout.RIGHT_OF, R.id.TAB_CALENDAR);
        moveTab(tab_category, RelativeLayout.LEFT_OF, R.id.TAB_CALENDAR);
        moveTab(tab_calendar, RelativeLayout.LEFT_OF, R.id.TAB_ADD_BUTTON);
        break;
      case 1:
        headerText.setText(R.string.category_header);
        scrollView.setCurrentScreen(1, true);
        // The category list is rebuilt before its adapter is notified, so the tab shows current
        // counts.
        categoriesClass.categoryList();
        categoriesListAdapter.notifyDataSetChanged();
        stateMainView = 1;
        stateChosenDate = 0;
        moveTab(header_textTab, RelativeLayout.RIGHT_OF, R.id.TAB_CATEGORY);
        moveTab(tab_category, RelativeLayout.RIGHT_OF, R.id.TAB_LIST);
        moveTab(tab_calendar, RelativeLayout.LEFT_OF, R.id.TAB_ADD_BUTTON);
        break;
      case 2:
        headerText.setText(R.string.tab_calendar_header);
        scrollView.setCurrentScreen(2, true);
        stateMainView = 2;
        moveTab(header_textTab, RelativeLayout.RIGHT_OF, R.id.TAB_CALENDAR);
        moveTab(tab_category, RelativeLayout.RIGHT_OF, R.id.TAB_LIST);
        moveTab(tab_calendar, RelativeLayout.RIGHT_OF, R.id.TAB_CATEGORY);
        break;
    }
  }

  /**
   * Replaces the tab's layout params with new wrap-content params carrying only this one rule, so
   * any earlier rule on that tab is dropped. tab_list is skipped and keeps its params from the
   * layout file.
   */
  private void moveTab(LinearLayout tab, int pos, int referenceID){
    if (!tab.equals(tab_list)){
      RelativeLayout.LayoutParams tab_listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      tab_listParams.addRule(pos, referenceID);
      tab.setLayoutParams(tab_listParams);
    }
  }

  /**
   * Turns a weekday number 1 to 7 into its name from resources; any other input, including a name
   * that is not a number, is returned unchanged. With cut true the result is shortened to three
   * characters, and a shorter string stays whole because the substring exception is caught.
   * Example from addEntryToList: "Mon" fails to parse, currentDay stays 0, "Mon" passes through
   * and is cut to "Mon".
   */
  public String getDayOfWeek(String day, Boolean cut){
    int currentDay = 0;
    try{
      currentDay = Integer.parseInt(day);
    }catch (Exception e){}
    if(currentDay == 1){
      day = getText(R.string.week_day_1).toString();
    }else if(currentDay == 2){
      day = getText(R.string.week_day_2).toString();
    }else if(currentDay == 3){
      day = getText(R.string.week_day_3).toString();
    }else if(currentDay == 4){
      day = getText(R.string.week_day_4).toString();
    }else if(currentDay == 5){
      day = getText(R.string.week_day_5).toString();
    }else if(currentDay == 6){
      day = getText(R.string.week_day_6).toString();
    }else if(currentDay == 7){
      day = getText(R.string.week_day_7).toString();
    }
    try{
      if(cut) day = day.substring(0, 3);
    }catch(Exception e){}
    return day;
  }

  /**
   * Same scheme as getDayOfWeek for months: "3" becomes the month_3 text, and with cut true only
   * its first three characters are kept; non-numeric or out-of-range input comes back as given.
   */
  public String getMonth(String month, Boolean cut){
    int currentMonth = 0;
    try{
      currentMonth = Integer.parseInt(month);
    }catch (Exception e){}
    if(currentMonth == 1){
      month = getText(R.string.month_1).toString();
    }else if(currentMonth == 2){
      month = getText(R.string.month_2).toString();
    }else if(currentMonth == 3){
      month = getText(R.string.month_3).toString();
    }else if(currentMonth == 4){
      month = getText(R.string.month_4).toString();
    }else if(currentMonth == 5){
      month = getText(R.string.month_5).toString();
    }else if(currentMonth == 6){
      month = getText(R.string.month_6).toString();
    }else if(currentMonth == 7){
      month = getText(R.string.month_7).toString();
    }else if(currentMonth == 8){
      month = getText(R.string.month_8).toString();
    }else if(currentMonth == 9){
      month = getText(R.string.month_9).toString();
    }else if(currentMonth == 10){
      month = getText(R.string.month_10).toString();
    }else if(currentMonth == 11){
      month = getText(R.string.month_11).toString();
    }else if(currentMonth == 12){
      month = getText(R.string.month_12).toString();
    }
    try{
      if(cut) month = month.substring(0, 3);
    }catch(Exception e){}
    return month;
  }

  /**
   * Formats a timestamp as a Date/Time string.
   *
   * @param date
   *            A timestamp in milliseconds
   * @param formatType
   *            A string containing the Date/time format.
   * @return A string containing the date, or an empty string on error.
   */

  public static String getDateTime(long date, String formatType) {
    // A new SimpleDateFormat is built on every call; an invalid pattern throws inside the try and
    // the empty result is returned. The pattern "yMM" gives a four-digit year followed by a
    // two-digit month, which addEntryToList uses as a month key.
    String result = "";
    try {
      DateFormat sdf = new SimpleDateFormat(formatType);
      result = sdf.format(new Date(date));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * ********************************* LISTVIEW FUNCTIONS ******************************************
   */
  public class EntryInfo {
    public boolean headerBool = false;
    public long entryID = 0;
    public long timeStamp = 0;
    public String date_d = "";
    public String date_e = "";
    public String time = "";
    /**
     * Filled from the "countTwitter" column.
     */
    public int entries_cnt = 0;
    public String entryVia = "";
    public String entryText = "";
    public String entryCatName = "";
    public String entryCatColor = "";
    public String entryUID = "";
    public String parent = "";
    public String coords = "";
    public String location = "";
    public String tags = "";
    public int tagsCount = 0;
    public int photoCount = 0;
    public int audioCount = 0;
  }

  public static class CategoryInfo {
    public String categoryUID = "";
    public long categoryID;
    public int categoryPosition;
    public int categoryCount;
    public String CATEGORY_ID = "";
    public String CATEGORY_NAME = "";
    public String CATEGORY_COUNT = "";
    public String CATEGORY_COLOR = "";
  }

  /**
   * Appends the cursor's current row to entries, preceded by a month header when the list has none
   * for that month yet. Rows are always appended at the end and never sorted, so a header sits
   * directly above its month's entries only when rows arrive grouped by month. With
   * checkPastEntries, the row is skipped when the database already has entries dated between it
   * and the list's last row.
   */
  public void addEntryToList(Cursor c, ArrayList<EntryInfo> entries, boolean checkPastEntries) {
    boolean insertEntry = true;
    int allEntriesCount = entries.size();
    long cursorDate = 0;
    try{
      // Without a readable "date" column the timestamp stays 0.
      cursorDate = c.getLong(c.getColumnIndex("date"));
    }catch (Exception e){}
    // last day of the entry's month (day 0 of the following month)
    Calendar cal = null;
    try{
      cal = Calendar.getInstance();
      // Calendar months are counted from 0 while "M" is counted from 1, so passing the 1-based
      // month with day 0 rolls back to the last day of the entry's own month. Example: an entry in
      // March gives M = 3, Calendar month 3 is April, and day 0 of April is 31 March, at 23:59:59.
      cal.set(Integer.valueOf(getDateTime(cursorDate, "yyyy")),
                          Integer.valueOf(getDateTime(cursorDate, "M")),
                          0,
                          23,
                          59,
                          59);
    }catch (Exception e){}
    String yMM = getDateTime(cursorDate, "yMM");
    // True while no header for this month is in the list yet, so one must be added.
    boolean monthHeaderMissing = true;
    for (int i = 0; i < allEntriesCount; i++) {
      // Headers are matched by year and month, anywhere in the list, not only at its end.
      if (entries.get(i).headerBool && getDateTime(entries.get(i).timeStamp, "yMM").equals(yMM)) {
        monthHeaderMissing = false;
        break;
      }
    }

    // check ranges
    if (checkPastEntries) {
      try {
        // BETWEEN includes both ends, so a row dated exactly at either bound counts. With an empty
        // list, get(-1) throws, the exception is swallowed and insertEntry stays true; a failing
        // query also lets the row be inserted.
        Cursor oldEntries = DBAdapter.getAllEntries("WHERE date BETWEEN " + cursorDate + " AND " + entries.get(allEntriesCount - 1).timeStamp, "", null);
        if (oldEntries.getCount() > 0) insertEntry = false;
        oldEntries.close();
      } catch (Exception e) {
      }
    }

    if (insertEntry) {
      if (monthHeaderMissing) {
        long stateDate = cal.getTimeInMillis();
        EntryInfo oh = new EntryInfo();
        oh.headerBool = true;
        oh.timeStamp = stateDate;
        // Header text is the full month name, a comma and the four-digit year.
        oh.entryText = getMonth(getDateTime(oh.timeStamp, "M"), false) + ", " + getDateTime(oh.timeStamp, "yyyy");
        entries.add(oh);
      }

      EntryInfo o = new EntryInfo();
      o.entryID = c.getLong(c.getColumnIndex("_id"));
      o.entryUID = c.getString(c.getColumnIndex("uid"));
      o.timeStamp = cursorDate;
      o.date_d = getDateTime(cursorDate, "dd");
      o.date_e = getDayOfWeek(getDateTime(cursorDate, "E"), true);
      o.time = getDateTime(cursorDate, Diaro.timeFormat);
      o.parent = c.getString(c.getColumnIndex("parent"));
      o.entries_cnt = c.getInt(c.getColumnIndex("countTwitter"));
      // The "via" column is shown after the localized view_via text and a space.
      o.entryVia = getText(R.string.view_via)+" "+c.getString(c.getColumnIndex("via"));
      o.entryText = c.getString(c.getColumnIndex("text"));
      o.entryCatName = c.getString(c.getColumnIndex("category_name"));
      o.entryCatColor = c.getString(c.getColumnIndex("category_color"));
      o.coords = c.getString(c.getColumnIndex("gps_coord"));
      o.location = c.getString(c.getColumnIndex("gps_location"));
      o.tags = c.getString(c.getColumnIndex("tags"));
      o.tagsCount = c.getInt(c.getColumnIndex("tagsCount"));
      o.photoCount = c.getInt(c.getColumnIndex("photoCount"));
      o.audioCount = c.getInt(c.getColumnIndex("audioCount"));

      entries.add(o);
    }
  }

  /**
   * Removes the row at position and, when that leaves a month header with no entries under it, the
   * header too. The header above is dropped when the row now at position is another header or
   * nothing. Example: [H1, E1, H2, E2] with position 1 becomes [H1, H2, E2], get(1) is H2, so H1
   * goes, leaving [H2, E2]. Example: [H1, E1] with position 1 leaves [H1], get(1) throws, size is
   * 1, so H1 goes and the no-entries text shows. A position of -1 throws out of this method before
   * anything is removed.
   */
  public static void deleteEntryFromList(ArrayList<EntryInfo> entriesArray, int position, TextView textNoEntries) throws Exception {
    int posFront = position - 1;
    boolean removeHeader = true;
    try {
      entriesArray.remove(position);
      removeHeader = entriesArray.get(position).headerBool;
    } catch (Throwable e) {
    }
    if (entriesArray.size() == 1) {
      entriesArray.remove(posFront);
      textNoEntries.setVisibility(View.VISIBLE);
    } else {
      if (entriesArray.get(posFront).headerBool && removeHeader) {
        entriesArray.remove(posFront);
      }
    }
  }

  /**
   * Finds the entry's index in each of the three lists, then deletes it from each and notifies
   * that list's adapter. Each step has its own try, so a failure in one list does not stop the
   * others.
   */
  public void RemoveEntryFromAllLists(Long entryID) {
    // A list that does not hold the entry keeps -1, so nothing is removed from it.
    statePosition = stateCategoryPosition = stateCalendarPosition = -1;
    // get position in main_lv
    try {
      int numRows = allEntries.size();
      for (int i = 0; i < numRows; i++) {
        // The loop runs to the end, so if the id appeared twice the last index would win.
        if (allEntries.get(i).entryID == entryID) {
          statePosition = i;
        }
      }
    } catch (Exception e1) {
    }
    // get position in category_lv
    try {
      int numRows = categoryEntries.size();
      for (int i = 0; i < numRows; i++) {
        if (categoryEntries.get(i).entryID == entryID) {
          stateCategoryPosition = i;
        }
      }
    } catch (Exception e1) {
    }
    // get position in calendar_lv
    try {
      int numRows = calendarEntries.size();
      for (int i = 0; i < numRows; i++) {
        if (calendarEntries.get(i).entryID == entryID) {
          stateCalendarPosition = i;
        }
      }
    } catch (Exception e) {
    }

    // delete entry from main_lv
    try {
      deleteEntryFromList(allEntries, statePosition, mainTextNoEntries);
      mAdapter.notifyDataSetChanged();
    } catch (Exception e) {
    }
    // delete entry from category_lv
    try {
      // Empty category and calendar lists are skipped because they are not shown or not yet
      // loaded; the main list has no such check and relies on the catch instead.
      if (categoryEntries.size() > 0) {
        deleteEntryFromList(categoryEntries, stateCategoryPosition, categoryTextNoEntries);
        categoryEntriesAdapter.notifyDataSetChanged();
      }
    } catch (Exception e) {
    }
    // delete entry from calendar_lv
    try {
      if (calendarEntries.size() > 0) {
        deleteEntryFromList(calendarEntries, stateCalendarPosition, calendarTextNoEntries);
        calendarEntriesAdapter.notifyDataSetChanged();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Loads the entry by id (through its uid) and appends it to the main list, to the category list
   * when its parent matches stateCategoryQuery, and to the calendar list when its day equals
   * stateChosenDate's day. checkPastEntries is false, so the row goes to the end of each list
   * without the date-range check.
   */
  public void AddEntryToAllLists(Long entryID) {
    Cursor c = DBAdapter.getEntryByUID(DBAdapter.getRowUIDByID(DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES, entryID));
    // check add in main_lv
    addEntryToList(c, allEntries, false);
    // check add in category_lv
    if (c.getString(c.getColumnIndex("parent")).equals(stateCategoryQuery))
      addEntryToList(c, categoryEntries, false);
    // check add in calendar_lv
    if (getDateTime(c.getLong(c.getColumnIndex("date")), "yyyy-MM-dd").equals(getDateTime(stateChosenDate, "yyyy-MM-dd")))
      addEntryToList(c, calendarEntries, false);
    c.close();
    // notify adapters
    mAdapter.notifyDataSetChanged();
    try {
      categoryEntriesAdapter.notifyDataSetChanged();
    } catch (Exception e) {
    }
    try {
      calendarEntriesAdapter.notifyDataSetChanged();
    } catch (Exception e) {
    }
  }

  public void addButtonAction(long eID, long date) {
    // Cleared before opening the editor so that coming back does not ask for the PIN.
    statePass = false;
    Intent a = new Intent(this, ActivityEntryAddEdit.class);
    // An eID of 0 sends no "entryUID" extra, so the add/edit screen gets no entry.
    if (eID != 0) a.putExtra("entryUID", DBAdapter.getRowUIDByID(DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES, eID));
    startActivityForResult(a, INTENT_ADDEDIT);
  }

  public void settingsMenuChooser() {
    // Same PIN-skipping rule as addButtonAction before opening settings.
    statePass = false;
    Intent settingsIntent = new Intent(this, ActivitySettings.class);
    startActivityForResult(settingsIntent, INTENT_SETTINGS);
  }

  public void openSettingsActivity() {
    settingsMenuChooser();
  }

  /** A menu button on screens without a menu key or action bar. */
  public void addContextualMenuButton() {
    // The button is added on top of the existing content, anchored to the bottom-right corner, and
    // opens the standard options menu when tapped.
    Button menu = new Button(this);
    menu.setText("\u22ee");
    menu.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        openOptionsMenu();
      }
    });
    addContentView(menu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
  }

  /** The next Dropbox sync sends everything again. */
  public void resetLastSyncedRev(boolean ignored) {
    // Storing null through the editor removes the "diaro.xml_revision" key.
    Static.mPrefs.edit().putString("diaro.xml_revision", null).commit();
  }

  /** The paths of the photos of the entry with this uid. */
  public static List<String> ReadSDCard(String entryUID) {
    // Lists the files in the entry's photo folder. File.list gives null when the folder is missing
    // or cannot be read, and the result is then an empty list. Names are sorted so the order does
    // not depend on the file system.
    List<String> files = new ArrayList<String>();
    String[] names = new File(Static.MEDIA_PHOTO_PATH + "/" + entryUID).list();
    if (names != null) {
      Arrays.sort(names);
      for (String name : names) files.add(Static.MEDIA_PHOTO_PATH + "/" + entryUID + "/" + name);
    }
    return files;
  }

  public static void setBackgroundPatternToElement(Context context, View view) {
    int[] patterns = {R.drawable.main_pt1, R.drawable.main_pt2, R.drawable.main_pt3, R.drawable.main_pt4};
    int pattern = Static.mPrefs.getInt("diaro.background_pattern", 0);
    // A saved pattern outside 0 to 3 leaves the view's background unchanged.
    if (pattern >= 0 && pattern < patterns.length) view.setBackgroundResource(patterns[pattern]);
  }

  public void setThemeBackground() {
    setThemeBackground(this);
  }

  /** Screen colour on R.id.main_bg_color and pattern on R.id.main_bg_pattern, from the settings. */
  public static void setThemeBackground(Activity activity) {
    // The colour strings are loaded once, when the first slot is still empty, and reused by every
    // later call.
    if (Static.backgroundColors[0] == null) {
      int[] colors = {R.color.screens_background_color_green, R.color.screens_background_color_pink, R.color.screens_background_color_brown,
          R.color.screens_background_color_blue, R.color.screens_background_color_purple, R.color.screens_background_color_turquoise,
          R.color.screens_background_color_grey, R.color.screens_background_color_black};
      for (int i = 0; i < colors.length; i++) Static.backgroundColors[i] = activity.getString(colors[i]);
    }
    // The saved index picks the colour string directly, so it must lie within
    // Static.backgroundColors.
    int screenColor = Static.mPrefs.getInt("diaro.screen_color", 0);
    activity.findViewById(R.id.main_bg_color).setBackgroundColor(Color.parseColor(String.valueOf(Static.backgroundColors[screenColor])));
    setBackgroundPatternToElement(activity, activity.findViewById(R.id.main_bg_pattern));
  }

  /** The AdMob banner in R.id.ADS while the app is unpaid. */
  public void showBanners(Activity activity) {
    RelativeLayout ads = (RelativeLayout) activity.findViewById(R.id.ADS);
    // A true "diaro.ads" setting hides the area; otherwise a 320x50 AdMob banner is placed in it
    // through Banners.
    if (Static.mPrefs.getBoolean("diaro.ads", false)) {
      ads.setVisibility(View.GONE);
    } else {
      new Banners(activity, getResources().getDisplayMetrics(), ads).showAdMobBanner(Banners.ADMOB_320x50_ID, AdSize.BANNER, 50);
    }
  }

  /**
   * Despite the name, all three overloads log at info level under the "Diaro" tag.
   */
  public static void logError(String msg) {
    Log.i(TAG, msg);
  }

  public static void logError(int msg) {
    Log.i(TAG, String.valueOf(msg));
  }

  public static void logError(long msg) {
    Log.i(TAG, String.valueOf(msg));
  }

  public void onSuccessfulLoad(MobclixAdView view)     {
    // Gives a loaded ad a white background.
    view.setBackgroundColor(Color.WHITE);
  }

  public void onFailedLoad(MobclixAdView view, int errorCode)   {
    // When an ad fails to load, the view shows a local image instead, and tapping it opens the
    // donate screen.
    view.setBackgroundResource(R.drawable.ad);
    view.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        launchActivityDonate();
      }
    });
  }

  public boolean onOpenAllocationLoad(MobclixAdView view, int openAllocationCode) {
    switch (openAllocationCode) {
      // Returns true only for code -1006 and false for every other code.
      case -1006: return true;
    }
    return openAllocationCode == -1006;
  }

  public void onAdClick(MobclixAdView adView) {}
  public void onCustomAdTouchThrough(MobclixAdView view, String string) {}
  public String keywords() {return null;}
  public String query() {return null;}

}
