/*
 * Main activity of a diary app with three tabs picked by stateMainView: 0 lists all entries, 1
 * lists categories or the entries of an open category, and 2 shows a calendar with the entries of
 * a chosen day. Each tab reloads by posting its Runnable to updateHandler. That Runnable starts a
 * new AsyncTask, whose doInBackground calls getEntriesList, which turns the shared static state
 * (search text, category uid, chosen date) into a WHERE clause through generateSqlQuery. Menu
 * items, the back key, search intents and list clicks change that state and then post the tab's
 * Runnable again. Social refreshes run on a plain thread and report back through mHandler, keyed
 * by longStatus.
 */
package syrelix.Diaro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import syrelix.Diaro.Calendar.CalendarDayMarker;
import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Edit.ActivityCategoryAddEdit;
import syrelix.Diaro.List.CalendarView;
import syrelix.Diaro.List.CategoriesListClass;
import syrelix.Diaro.List.CategoriesTouchListView;
import syrelix.Diaro.List.ReorderCategoriesAsync;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.View.ActivityView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class Diaro extends DiaroMain implements AdapterView.OnItemClickListener {
	Cursor					allCategories;
	LinearLayout			AdsLayout;
	TextView mHit;
	private LinearLayout calendarLoader;
	private RelativeLayout catLine;
	private TextView catLineText;
	private LinearLayout catLoader;
	/**
	 * The latest task of each tab is kept so that a back key, a day change or the exit dialog can
	 * cancel it.
	 */
	private getAllAsync getAllAsyncTask;
	private getCalendarEntriesAsync getCalendarEntriesAsyncTask;
	private getCategoryEntriesAsync getCategoryEntriesAsyncTask;
	private LinearLayout mainCalendarList;
	private LinearLayout mainCategoriesList;
	private LinearLayout mainList;
	CalendarView mView = null;
	public ProgressBar syncProgressBar;
	/**
	 * Set true at the end of onCreate, once the calendar widgets are wired.
	 */
	public boolean calendarTabLoaded;
	/**
	 * Created during construction on the UI thread, so Runnables posted to it from the worker
	 * thread run on the UI thread.
	 */
	Handler mHandler = new Handler();
	
	/*************************************************************************************************************/
	/****** LONG RUNNING ******/
	protected void startLongRunningOperation () {
		// Fire off a thread to do some work that we shouldn't do directly in the UI thread
		switch (longStatus) {
			case 1:
				pd = ProgressDialog.show(this, getText(R.string.long_operation_working), getText(R.string.social_refreshing_networks), true, false);
				break;
			case 2:
				pd = ProgressDialog.show(this, getText(R.string.long_operation_working), getText(R.string.twitter_tweet), true, false);
				break;
			default:
				break;
		}

		// The call runs off the UI thread. Posting mUpdateResults afterwards moves the dialog and
		// list updates back onto the UI thread, where views may be touched.
		t = new Thread() {
			public void run() {
				switch (longStatus) {
					case 1:
						_twit.getHomeStatuses();
						break;
					case 2:
						_twit.postTweet(activeID);
						break;
					default:
						break;
				}								
				mHandler.post(mUpdateResults);
			}
		};
		t.start();
	}
	
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
    		updateResultsInUi();
		}
	};
	
	/**
	 * Every tab reload is posted through this handler, so removeCallbacks can drop a reload that
	 * has not started yet.
	 */
	public final Handler updateHandler = new Handler();
    
	/**
	 * For 1, the dialog is dismissed, and the all-entries tab reloads only when the saved default
	 * view is 0. For 2, the entry view opens and then the dialog closes. longStatus goes back to
	 * 0, so a later call starts from a clean state.
	 */
	private void updateResultsInUi() {
		switch (longStatus) {
			case 1:
				pd.dismiss();
		    	if (mPrefs.getInt("diaro.default_view", 0) == 0) {
			    	try {
			    		updateHandler.post(dataParser_r);
					} catch (Exception e) {}
		    	}
				break;
			case 2:
				itemClickAction();
				pd.dismiss();
				break;
			default:
				break;
		}
		longStatus=0;
    }
	
	
	/***************************************************************************************************************************************/

	/*****    MENU    *****/
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu runs each time the menu opens, so the menu is rebuilt from scratch
		// to match the current tab and search state. Item ids are 1 add, 2 search, 3 refresh, 4
		// add category, 5 settings, 9 clear search.
		menu.clear();
		menu.add(0, 1, 1, R.string.add_diaro_message).setIcon(R.drawable.add);
		switch (stateMainView) {
		case 0:
	    	// Refresh is always listed on tab 0, but it is disabled when no Twitter connection is
	    	// found.
	    	if (DBAdapter.checkIfConnectedWithTwitter()) {
				menu.add(0, 3, 2, R.string.refresh_social).setIcon(R.drawable.refresh);
	    	}
	    	else {
	    		menu.add(0, 3, 2, R.string.refresh_social).setIcon(R.drawable.refresh).setEnabled(false);
	    	}
			// Since Android API 4, Search Bar (otherwise menu entry)
	    	if (Integer.parseInt(Build.VERSION.SDK) > 3) {
		    	// An active search swaps the search item for a clear item with id 9 in the same
		    	// menu slot.
		    	if (stateSearchQuery.equals("")) {
					menu.add(0, 2, 3, R.string.search_hint).setIcon(android.R.drawable.ic_menu_search);
		    	}
		    	else {
	    			menu.add(0, 9, 2, R.string.search_clear).setIcon(R.drawable.clear);		    		
		    	}
		    }
			break;
		case 1:
	    	// Adding a category is offered only while the category list itself is shown, not the
	    	// entries of one category.
	    	if (stateCategoryName.equals("")) {
	    		menu.add(0, 4, 2, R.string.category_add).setIcon(R.drawable.cat_add);
	    	}
			// Since Android API 4, Search Bar (otherwise menu entry)
	    	if (Integer.parseInt(Build.VERSION.SDK) > 3) {
		    	// On the categories tab, searching is offered only inside an open category,
		    	// because generateSqlQuery applies the category search only together with a
		    	// category filter.
		    	if (!stateCategoryName.equals("")) {
			    	if (stateCategorySearchQuery.equals("")) {
						menu.add(0, 2, 3, R.string.search_hint).setIcon(android.R.drawable.ic_menu_search);
			    	}
			    	else {
		    			menu.add(0, 9, 2, R.string.search_clear).setIcon(R.drawable.clear);		    		
			    	}
		    	}
		    }
			break;
		default:
			break;
		}
		menu.add(0, 5, 6, R.string.settings_header).setIcon(android.R.drawable.ic_menu_preferences);
		return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Unknown ids return false, so the framework handles them. Item 3 sets longStatus to 1
    	// before the thread starts, because startLongRunningOperation reads it.
    	boolean retValue =true;
        switch (item.getItemId()) {
	        case 1:
	        	addButtonAction(0L,0L);
	        	break;
	        case 2:
	        	onSearchRequested();
				break;
	        case 3:
				longStatus=1;
				startLongRunningOperation();
				break;
	        case 4:
	        	addCategoryButtonAction("");
				break;
	        case 5:
				settingsMenuChooser();
				break;
	        case 6:
	        	stateCategoryQuery = "";
	        	resetSearch();
				break;
	        case 9:
	        	resetSearch();
				break;
	        default:
	        	retValue = false;
        }
        return retValue;
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the search key, returning true swallows the key. Tab 0 lets search through. Tab 1
		// lets it through only while a category is open. Tab 2 always blocks it.
		switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				switch (stateMainView) {
					case 0:
						return false;
					case 1:
					   return stateCategoryName.equals("");
					case 2:
						return true;
					default:
						return super.onKeyDown(keyCode, event);
				}
			case KeyEvent.KEYCODE_BACK:
				// Back undoes the deepest state first: an active search, then an open category or
				// chosen day. Only when none is left does it ask to exit.
				switch (stateMainView) {
					case 0:
						if (!stateSearchQuery.equals("")) {
							resetSearch();
						}
						else {
							confirmExit();
						}
						return true;
					case 1:
						if (stateCategoryName.equals("")) {
						    confirmExit();
						}
						else if (!stateCategorySearchQuery.equals("")) {
							resetSearch();
						}
						else {
							// Closing a category cancels its load and drops any pending one, so a
							// late result cannot replace the category list. The header line and
							// the category adapter are then restored.
							getCategoryEntriesAsyncTask.cancel(true);
							updateHandler.removeCallbacks(categoryEntriesParser_r);
							catLine.setBackgroundColor(Color.parseColor("#f5f5f5"));
							catLineText.setVisibility(View.GONE);
							categoryTextNoEntries.setVisibility(View.GONE);
							catLoader.setVisibility(View.GONE);
							categories_lv.setVisibility(View.VISIBLE);
							stateCategoryQuery="";
							stateCategoryName="";
							categories_lv.setAdapter(categoriesListAdapter);
							categoriesListAdapter.notifyDataSetChanged();
							categories_lv.setDividerHeight(1);
						}	    
						return true;
					case 2:
						// A stateChosenDate of 0 means no day is chosen. Otherwise the calendar
						// view index is stepped up by one and the chosen day is cleared.
						if (stateChosenDate == 0) {
							confirmExit();
						}
						else {
							_calendar.setView(_calendar._currentView+1);
							stateChosenDate = 0;
						}
						return true;
				}
				// Back on any other tab value is consumed without any action.
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /****************************************************************************************/

    /*****    ON CREATE    *****/

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        // The activity is stored in a static field, so other classes can reach it.
        Static.diaroContext = this;
        syncProgressBar = (ProgressBar) findViewById(R.id.syncProgressBar);
        _twit = new Twitter(this);
        
        // Scroll View
	    scrollView = (ScrollViewLayout) findViewById(R.id.scrollview);
        // By default it will load All entries tab
	    stateMainView = mPrefs.getInt("diaro.default_view", 0);

        // ALL LIST
        mainList = (LinearLayout) findViewById(R.id.MAIN_LIST);
        // Each tab layout is inflated into its container first; the findViewById calls below for
        // views inside these layouts depend on it.
        inflater.inflate(R.layout.main_all_list, mainList);
        
        // CATEGORIES LIST
        mainCategoriesList = (LinearLayout) findViewById(R.id.MAIN_CATEGORIES_LIST);
        inflater.inflate(R.layout.main_categories, mainCategoriesList);
        
        // CALENDAR LIST
        mainCalendarList = (LinearLayout) findViewById(R.id.MAIN_MONTH_LIST);
        inflater.inflate(R.layout.main_callendar, mainCalendarList);
        
        /**********************************************************************************
         * LIST ALL ENTRIES (Home Tab) */

        init();
        
        mainTextNoEntries = (TextView) findViewById(R.id.MAIN_CONTENT_TEXT);
                
        main_lv = (ListView) findViewById(R.id.MAIN_LISTVIEW);
        main_lv.setOnItemClickListener(this);
        
        loader = (LinearLayout) findViewById(R.id.loader);
        // Initial display.
        try {
			// The initial all-entries load is posted instead of run here, so it starts after
			// onCreate returns.
			updateHandler.post(dataParser_r);
		} catch (Exception e) {
			
		}
        
        /**********************************************************************************
         * LIST CATEGORY ENTRIES (Category Tab) */

        
        categoryTextNoEntries = (TextView) findViewById(R.id.CATEGORY_MAIN_CONTENT_TEXT);
        categoryNoCategories = (TextView) findViewById(R.id.CATEGORY_MAIN_NO_CONTENT_TEXT);

        categories_lv = (CategoriesTouchListView) findViewById(R.id.CATEGORIES_LISTVIEW);        
        categoriesClass = new CategoriesListClass(this, categories_lv);
        categories_lv.setDropListener(onDrop);
        categories_lv.setRemoveListener(onRemove);
        // An empty category name means no category is open. Clicks, the back key and the menu all
        // branch on it.
        stateCategoryName = "";

        categories_lv.setOnItemClickListener(this);
        // A long press on a category row offers edit and delete for that row's uid. Inside an open
        // category it returns false, so the press is not consumed.
        categories_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                	if (stateCategoryName.equals("")) {
                		onLongListItemClick(arg1, allCatsObjects.get(arg2).categoryUID);
                		return true;
                	}
                        return false;
                }

        });
        catLoader = (LinearLayout) findViewById(R.id.categories_loader);

        
        /**********************************************************************************
         * LIST CALENDAR ENTRIES (Calendar Tab) */

        
        calendarTextNoEntries = (TextView) findViewById(R.id.CALENDAR_MAIN_CONTENT_TEXT);
                
        calendar_lv = (ListView) findViewById(R.id.CALENDAR_LISTVIEW);
        _calendar = (CalendarView) findViewById(R.id.calendar_view);
        _calendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() { 
            @Override 
            public void onMonthChanged(CalendarView view) { 
                markDays(); 
            }});
        // On a new day, the old rows are cleared, any pending load is dropped and a running one is
        // cancelled before a fresh load is posted. This way only the newest day's rows reach the
        // list.
        _calendar.setOnSelectedDayChangedListener(new CalendarView.OnSelectedDayChangedListener() {
			@Override
			public void onSelectedDayChanged(CalendarView view) {
				calendarEntries.clear();
				updateHandler.removeCallbacks(calendarEntriesParser_r);
				if (getCalendarEntriesAsyncTask != null) {
					getCalendarEntriesAsyncTask.cancel(true);
				}
    			try {
    				updateHandler.post(calendarEntriesParser_r);
				} catch (Exception e) {
					
				}
			}
        });
        calendar_lv.setOnItemClickListener(this);

        calendarLoader = (LinearLayout) findViewById(R.id.calendarLoader);
        markDays();        
        calendarTabLoaded = true;
        
        /**********************************************************************************
         * MOBCLIX ADS INIT CODE */
        if (!mPrefs.getBoolean("diaro.ads", false)) {
    		adview_banner = (MobclixMMABannerXLAdView)findViewById(R.id.advertising_banner_view);
    		adview_banner.addMobclixAdViewListener(this);
    		adview_banner.setBackgroundResource(R.drawable.ad);
    		adview_banner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchActivityDonate();
				}
    		});
        }

    }

    /**
     * Marks only the current date, with a single colour. It runs again on each month change, so
     * the marker follows the displayed month.
     */
    private void markDays() {
        _calendar.setDaysWithEvents(new CalendarDayMarker[] {
                new CalendarDayMarker(Calendar.getInstance().getTime(), Color.parseColor("#E4EEA6")),
                });        
    	
    }
    
	/**
	 * Loads tab 0. onPreExecute clears the list and shows the loader on the UI thread.
	 * doInBackground fills allEntries with the screen 0 query. onPostExecute attaches mAdapter and
	 * shows the empty text if no rows came back.
	 */
	protected class getAllAsync extends AsyncTask<Object, String, Boolean> {

		@Override
		protected void onPreExecute() {
			allEntries.clear();
			loader.setVisibility(View.VISIBLE);
			main_lv.setVisibility(View.GONE);
			mainTextNoEntries.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			loader.setVisibility(View.GONE);
			main_lv.setVisibility(View.VISIBLE);
			main_lv.setAdapter(mAdapter);
			if (allEntries.size() == 0) {
				mainTextNoEntries.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			getEntriesList(mAdapter, allEntries, 0);
			return true;
		}

	}

	private void categoryEntryClickAction(int position) {
		// The category's uid becomes the filter for screen 1 queries. A non-empty name marks that a
		// category is open.
		stateCategoryQuery = allCatsObjects.get(position).categoryUID;
		stateCategoryName = allCatsObjects.get(position).CATEGORY_NAME;
		// The header views are looked up only here. The back key and the search paths for tab 1
		// use catLine and catLineText after a category has been opened.
		catLine = (RelativeLayout) findViewById(R.id.category_line);
		catLine.setBackgroundColor(Color.parseColor("#80000000"));
		catLineText = (TextView) findViewById(R.id.category_line_text);
		catLineText.setVisibility(View.VISIBLE);
		catLineText.setText(stateCategoryName);
        categories_lv.setDividerHeight(0);
        try {
        	updateHandler.post(categoryEntriesParser_r);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Loads the entries of the open category with the screen 1 query.
	 */
	protected class getCategoryEntriesAsync extends AsyncTask<Object, String, Boolean> {

		@Override
		protected void onPreExecute() {
			categoryEntries.clear();
			categories_lv.setVisibility(View.GONE);
			catLoader.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			catLoader.setVisibility(View.GONE);
			categories_lv.setVisibility(View.VISIBLE);
			categoryTextNoEntries.setVisibility(View.GONE);
			// The adapter is swapped only if a category is still open, so a load that ends after
			// the category was closed leaves the category list in place.
			if (!stateCategoryName.equals("")) {
				categories_lv.setAdapter(categoryEntriesAdapter);
				if (categoryEntries.size() == 0) {
					categoryTextNoEntries.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			getEntriesList(categoryEntriesAdapter, categoryEntries, 1);
			return true;
		}

	}

	/**
	 * A new task is built on every post, because an AsyncTask instance can execute only once.
	 */
	Runnable dataParser_r = new Runnable () {

		@Override
		public void run() {
			getAllAsyncTask =  new getAllAsync();
			getAllAsyncTask.execute();
		}
		
	};

	Runnable categoryEntriesParser_r = new Runnable () {

		@Override
		public void run() {
			getCategoryEntriesAsyncTask = new getCategoryEntriesAsync();
			getCategoryEntriesAsyncTask.execute();
		}
		
	};

	Runnable calendarEntriesParser_r = new Runnable () {

		@Override
		public void run() {
			getCalendarEntriesAsyncTask = new getCalendarEntriesAsync();
			getCalendarEntriesAsyncTask.execute();
		}
		
	};
	
	protected class getCalendarEntriesAsync extends AsyncTask<Object, String, Boolean> {

		/** This load's rows; a load cancelled by another day never hands them on. */
		private ArrayList<EntryInfo> dayEntries = new ArrayList<EntryInfo>();

		@Override
		protected void onPreExecute() {
			calendarEntries.clear();
			calendar_lv.setVisibility(View.GONE);
			calendarLoader.setVisibility(View.VISIBLE);
			calendarTextNoEntries.setVisibility(View.GONE);
		}

		/**
		 * Runs on the UI thread and copies this task's rows into the shared list only now. A
		 * cancelled task gets onCancelled instead, so its rows are dropped.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			calendarLoader.setVisibility(View.GONE);
			calendar_lv.setVisibility(View.VISIBLE);
			calendarEntries.addAll(dayEntries);
			calendar_lv.setAdapter(calendarEntriesAdapter);
			if (calendarEntries.size() == 0) {
				calendarTextNoEntries.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			getEntriesList(calendarEntriesAdapter, dayEntries, 2);
			return true;
		}

	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Only the pending all-entries load is dropped on pause; category and calendar posts stay
		// queued.
		updateHandler.removeCallbacks(dataParser_r);
	}
	
    @Override
    public void onStart() {
        super.onStart();
        setTheme();

		// Every sixth launch, ask to support the app instead of showing ads
		if (!mPrefs.getBoolean("diaro.ads", false)) {
	        // The counter goes up on each onStart, which also runs when the activity becomes
	        // visible again. For example, a stored 5 becomes 6, the dialog shows, and 0 is saved.
	        // The counter is kept only while ads are on.
	        int launchCount = mPrefs.getInt("diaro.launch_count", 0) + 1;
	        if (launchCount >= 6) {
	        	launchCount = 0;
	        	AlertDialog LDialog = new AlertDialog.Builder(this)
	            .setTitle(R.string.settings_donate)
	            .setMessage(R.string.settings_donation_dialog_text)
	            .setPositiveButton(R.string.settings_donation_button_get_free, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                	launchActivityDonate();
	                }
	            })        
	            .setNegativeButton(R.string.settings_donation_button_keep_ads, null)
	            .create();        
	        	LDialog.show();
	        }
	        mPrefs.edit().putInt("diaro.launch_count",launchCount).commit();
		}

        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // After an import, the all-entries tab reloads and the category positions are renumbered
        // once, and then the flag is cleared.
        if (stateImport){
			// Re-query database
			try {
				updateHandler.post(dataParser_r);
			} catch (Exception e) {
				
			}
			reorderCategories();
			stateImport = false;
        }
    }
    
    @Override
    protected AlertDialog onCreateDialog(int id) {
        final AlertDialog dialog;
        switch(id) {
            case DIALOG_EXIT:
                // The dialog's OK sets the same first and statePass flags as the no-confirmation
                // path in confirmExit. The task cancel sits in a try because getAllAsyncTask is
                // null until the first posted load has run.
                dialog = new AlertDialog.Builder(Diaro.this)
        		.setTitle(R.string.exit_button)
        		.setMessage(R.string.exit_confirm_text)
        		.setPositiveButton(android.R.string.ok,
        				new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int id) {
        					dialog.cancel();
      	      				first = true;
      	      				statePass = true;
      	      				try {
								getAllAsyncTask.cancel(true);  	      				
      	      				} catch (Exception e) {
								
							}
        					Diaro.this.finish();
        				}
        		}
        		)
        		.setNegativeButton(android.R.string.cancel, null)
        		.create();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * Builds only the WHERE clause, from static state, for the given screen. It returns "" when no
     * filter applies, and also for unknown ids. The de and dc aliases mean it works only when
     * appended to a query that defines them.
     */
    public static String generateSqlQuery(int screenID) {
        String searchQuery = "";
		// SEARCH RESULTS
        if (screenID == 0) {
        	if (!stateSearchQuery.equals("")) {
        		// Escape quotes so the search text stays inside the SQL string literal
        		String query = stateSearchQuery.replace("'", "''");
        		// Each search term is matched anywhere in text, tags, location name, coordinates
        		// or category name. After quotes are doubled, O'Neil becomes the literal
        		// '%O''Neil%'.
        		searchQuery += "WHERE (de.`text` like '%"+query+"%' OR de.`tags` like '%"+query+"%' " +
    				"OR de.`gps_location` like '%"+query+"%' OR de.`gps_coord` like '%"+query+"%' " +
					"OR dc.category_name like '%"+query+"%')";
        	}
        }
        if (screenID == 1) {
        	if (!stateCategoryQuery.equals("")) {
        		// Screen 1 filters by the category uid. The search, if any, is joined with AND, so
        		// it narrows the category.
        		searchQuery += "WHERE `parent`='"+stateCategoryQuery+"'";
        		if (!stateCategorySearchQuery.equals("")) {
        			String query = stateCategorySearchQuery.replace("'", "''");
            		searchQuery += " AND (de.`text` like '%"+query+"%' OR de.`tags` like '%"+query+"%' " +
    				"OR de.`gps_location` like '%"+query+"%' OR de.`gps_coord` like '%"+query+"%' " +
					"OR dc.category_name like '%"+query+"%')";
        		}
        	}
        }
        if (screenID == 2) {
        	// The stored date is divided by 1000 to turn milliseconds into seconds for
        	// 'unixepoch', and then formatted as a UTC YYYY-MM-DD day. For example, 86400000
        	// becomes 1970-01-02 and is compared to calendarChosenDate.
        	searchQuery += "WHERE strftime('%Y-%m-%d',datetime(`date`/1000, 'unixepoch'))='"+calendarChosenDate+"'";
        }
        return searchQuery;
    }
    
    /**
     * Called from doInBackground, so it runs off the UI thread. Each cursor row is appended to the
     * given list in cursor order.
     */
    public void getEntriesList(ArrayAdapter<Object> ad, ArrayList<EntryInfo> entries, int screenID) {
    	// Generate WHERE limits to the SQL Query
    	String searchQuery = generateSqlQuery(screenID);
		// This runs on the background thread of the tab's task.
		Cursor c = DBAdapter.getAllEntries(searchQuery, "", null);
		int numRows = c.getCount();
		c.moveToFirst();
        // The loop runs getCount times from the first row. An empty cursor skips the loop and is
        // still closed.
        for (int i=0; i < numRows; ++i) {
        	addEntryToList(c, entries, false);
			c.moveToNext();
        }			
	    c.close();
   }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    
    /**
     * Moves the dragged category within allCatsObjects. From 0 to 2 on [A,B,C,D]: removing A gives
     * [B,C,D], and inserting at 2 gives [B,C,A,D]. The whole new order is then written by
     * ReorderCategoriesAsync.
     */
    private CategoriesTouchListView.DropListener onDrop = new CategoriesTouchListView.DropListener() {
        public void drop(int from, int to) {
	        	CategoryInfo item = allCatsObjects.get(from);
	        	allCatsObjects.remove(item);
	        	allCatsObjects.add(to, item);
	            categoriesListAdapter.notifyDataSetChanged();
                new ReorderCategoriesAsync(Diaro.this, allCatsObjects).execute();
        }
	};
	
    private CategoriesTouchListView.RemoveListener onRemove = new CategoriesTouchListView.RemoveListener() {
        // Removes the row at the given index through the adapter.
        public void remove(int which) {
	    	categoriesListAdapter.remove(categoriesListAdapter.getItem(which));
        }
	};

  
/*****    ON CLICK    *****/

    private void itemClickAction() {
    	statePass=false;
    	Intent i = new Intent(this, ActivityView.class);
    	i.putExtra("_id", stateID);
    	startActivityForResult(i, INTENT_VIEW);
    }
    
  
    @Override
    protected void onNewIntent(Intent intent) {
    	// Every search query is saved to the recent suggestions first. It is applied only on tab 0
    	// or tab 1; on tab 2 it is stored but nothing reloads.
    	if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
    	    String query = intent.getStringExtra(SearchManager.QUERY);
    	    SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, SearchProvider.AUTHORITY, SearchProvider.MODE);
    	    suggestions.saveRecentQuery(query, null);
    	    switch (stateMainView) {
    	    case 0:
	           	stateSearchQuery = intent.getExtras().getString(SearchManager.QUERY);
	    		allLine = (RelativeLayout) findViewById(R.id.all_list_line);
	    		allLine.setBackgroundColor(Color.parseColor("#80000000"));
	    		allLineText = (TextView) findViewById(R.id.all_list_line_text);
	    		allLineText.setVisibility(View.VISIBLE);
	    		allLineText.setText(getString(R.string.search_header)+" "+stateSearchQuery);
	           	try {
					updateHandler.post(dataParser_r);
				} catch (Exception e) {
					
				}
          		break;
    	    case 1:
    	    	stateCategorySearchQuery = intent.getExtras().getString(SearchManager.QUERY);
    	    	// The header keeps the category name and appends a comma, the search label and the
    	    	// query.
    	    	catLineText.setText(catLineText.getText()+", "+getText(R.string.search_header)+" "+stateCategorySearchQuery);
            	try {
    				updateHandler.post(categoryEntriesParser_r);
				} catch (Exception e) {
					
				}
    	    	break;
    		}
    	}
    }

    
    protected void onLongListItemClick(View v, final String catID) {
        // Item index 0 opens the category editor and index 1 asks to delete, both for the uid
        // captured at the long press.
        final CharSequence[] items = {getText(R.string.category_actions_edit), getText(R.string.edit_delete_header)};
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.category_actions);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
		    	dialog.dismiss();
                switch (item) {
                case 0:
                	addCategoryButtonAction(catID);
                	break;
                case 1:
                	deleteCategoryAction(catID);
                	break;
                }
            }
        });
        builder.show();
    }

    
/*****    ON ACTIVITY RESULT    *****/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A saved category changes the names and colours that the lists show.
		if (resultCode == RESULT_OK && data != null && data.hasExtra("categoryUID")) allTabsRefresh();
		// saveState is set elsewhere when an entry changed. Lists are re-sorted, and the
		// empty-text views are hidden for lists that now hold rows. requestCode is not checked
		// here.
		if (saveState) {
			refreshList();
			saveState = false;
			// Hide empty list TextViews if lists are not empty
			if (allEntries.size() > 0) {
				mainTextNoEntries.setVisibility(View.GONE);
			}
			if (categoryEntries.size() > 0) {
				categoryTextNoEntries.setVisibility(View.GONE);
			}
			if (calendarEntries.size() > 0) {
				calendarTextNoEntries.setVisibility(View.GONE);
			}
		}
    }
        
    
   /**
    * Clears the search of the current tab and reloads it. On tab 2 there is no search, so nothing
    * happens.
    */
   private void resetSearch() {
    	switch (stateMainView) {
	    	case 0:
				stateSearchQuery = "";
				allLineText.setVisibility(View.GONE);
				mainTextNoEntries.setVisibility(View.GONE);
	        	try {
					updateHandler.post(dataParser_r);
				} catch (Exception e) {
					
				}
	        	break;
	    	case 1:
	    		stateCategorySearchQuery = "";
	        	catLineText.setText(stateCategoryName);
				categoryTextNoEntries.setVisibility(View.GONE);
	        	try {
    				updateHandler.post(categoryEntriesParser_r);
				} catch (Exception e) {
					
				}
	        	break;
    	}
	
    }
	
    /**
     * statePass is cleared before leaving, as in itemClickAction. The editor reports back under
     * INTENT_ADDEDIT.
     */
    private void addCategoryButtonAction(String catID) {
		statePass = false;
		Intent i = new Intent(this, ActivityCategoryAddEdit.class);
		// An empty uid opens the screen for a new category, with no categoryUID extra.
		if (!catID.equals("")) {
			i.putExtra("categoryUID", catID);
		}
        startActivityForResult(i, INTENT_ADDEDIT);
    }
    
    private void deleteCategoryAction(final String catID) {
    	// Delete confirm
        AlertDialog LDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.category_delete)
        .setMessage(R.string.category_delete_question)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            // After the category row is gone, the remaining stored positions are renumbered.
            public void onClick(DialogInterface dialog, int id) {
            	deleteCategoryClick(catID);
                reorderCategories();
            }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .create();        
    	LDialog.show();
    }
    
    /**
     * The category row is deleted by uid. Then every entry whose parent is that uid is removed
     * from the in-memory lists by its _id, using a bound parameter for the uid. Finally,
     * CategoriesListClass is rebuilt so the category list matches the database.
     */
    private void deleteCategoryClick(String catID) {
    	statePass = true;
		DBAdapter.deleteRowByUID(DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES, catID);
		Cursor catEntries = DBAdapter.getAllEntries("WHERE de.`parent`=?", "", new String[] { catID });
		catEntries.moveToFirst();
		int numRows = catEntries.getCount();
	    for (int i=0; i < numRows; ++i) {
	    	RemoveEntryFromAllLists((long) catEntries.getInt(catEntries.getColumnIndex("_id")));
	    	catEntries.moveToNext();
	    }
	    catEntries.close();
		categoriesClass = new CategoriesListClass(this, categories_lv);
	}
    
/****************************************************************************************/

    /** Renumbers the stored category positions in their order. */
    private void reorderCategories() {
		// Failures are logged and swallowed, so a delete or an import still completes.
		try {
			DBAdapter.reorderCategories(null, false);
		} catch (Exception e) {
			logError("reorderCategories e: " + e);
		}
    }

    private void confirmExit() {
		// With the no-confirmation preference set, the app exits at once with the same flags the
		// exit dialog sets.
		if (mPrefs.getBoolean("diaro.exit_without_confirmation", false)) {
			first = true;
			statePass = true;
			finish();
		} else {
			showDialog(DIALOG_EXIT);
		}
    }

    /** Reloads every tab from the database, after an import or a sync. */
    public void allTabsRefresh() {
		updateHandler.post(dataParser_r);
		// The category tab and the calendar tab reload their entry lists only while a category is
		// open or a day is chosen, because only then do they show entries.
		categoriesClass.categoryList();
		if (!stateCategoryName.equals("")) updateHandler.post(categoryEntriesParser_r);
		if (stateChosenDate != 0) updateHandler.post(calendarEntriesParser_r);
    }

    /** Redraws the calendar, after the first day of the week changed. */
    public void showCalendarTab() {
		markDays();
    }

    /**
     * Finds the first entry in allEntries with this uid and removes it everywhere by its numeric
     * id. A uid that is not in allEntries removes nothing.
     */
    public void removeEntryFromAllLists(String entryUID) {
		for (EntryInfo entry : allEntries) {
			if (entryUID.equals(entry.entryUID)) {
				RemoveEntryFromAllLists(entry.entryID);
				return;
			}
		}
    }

    /**
     * allEntries is always re-sorted. The category list and the category entries are refreshed
     * only while tab 1 is shown.
     */
    public void refreshList() {
        // SORT All Entries using sorting comparator
        Collections.sort(allEntries, new IStatusUpdateComparator());
		mAdapter.notifyDataSetChanged();
		if (stateMainView == 1) {
			if (categoryEntries.size() > 0) {
				categoryTextNoEntries.setVisibility(View.GONE);
			}
			categoriesClass.categoryList();
			categoriesListAdapter.notifyDataSetChanged();
	        // SORT Category entries using sorting comparator
	        Collections.sort(categoryEntries, new IStatusUpdateComparator());
	    	categoryEntriesAdapter.notifyDataSetChanged();
	    	
		}        
    }
    
    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        // Dispatches by list id. On the categories list, the position means a category when none
        // is open, and an entry inside an open category. Each tab keeps its own clicked position.
        switch (a.getId()) {
        case R.id.MAIN_LISTVIEW:
            stateID = allEntries.get(position).entryID;
            statePosition = position;
    		itemClickAction();
    		break;
        case R.id.CATEGORIES_LISTVIEW:
	        if (stateCategoryName.equals("")) {
	    		categoryEntryClickAction(position);			
	        }
	        else {
	            stateID = categoryEntries.get(position).entryID;
	            stateCategoryPosition = position;
	    		itemClickAction();
	        }
	    	break;
        case R.id.CALENDAR_LISTVIEW:
            stateID = calendarEntries.get(position).entryID;
            stateCalendarPosition = position;
    		itemClickAction();
    		break;
	}
    }
    
    

    // Sort by Timestamp, newest first
    class IStatusUpdateComparator implements Comparator<Object> {
        public int compare(Object obj1, Object obj2) {
        	EntryInfo update1 = (EntryInfo) obj1;
        	EntryInfo update2 = (EntryInfo) obj2;
        	int result;
        	// Sorts in descending order of timeStamp. For 200 against 100 it returns -1, so 200
        	// sorts first; equal stamps return 0.
        	if (update1.timeStamp > update2.timeStamp) 
	        	result = -1;
        	else if (update1.timeStamp == update2.timeStamp) 
	        	result = 0;
        	else 
	        	result = 1;
        	return result;
        }	
    }    
    
}
