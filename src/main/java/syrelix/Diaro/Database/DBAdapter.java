package syrelix.Diaro.Database;

import static syrelix.Diaro.Other.Static.logError;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import syrelix.Diaro.Diaro;
import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.DiaroMain.CategoryInfo;
import syrelix.Diaro.Other.GenerationOfUID;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.Other.Static.CategoryParents;
import syrelix.Diaro.R;
import syrelix.Diaro.Settings.ActivitySettings;
import syrelix.Diaro.Settings.Backup.MakeBackup;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * All access goes through the static mydb. Constructing a DBAdapter opens it as a side effect, and
 * the static methods need that to have happened.
 */
public class DBAdapter {

	// Version info
	private static int DB_VERSION;

	/**
	 * Assigned by onCreate, onUpgrade and the helper constructor. It stays null if opening failed.
	 */
	public static SQLiteDatabase mydb;

	private static final String DB_NAME = "DiaroDB";

	public static final String DB_PREFIX = "diaro_";
	/* DB TABLES */
	public static final String TABLE_ENTRIES = "entries";
	/**
	 * Each schema is written under its "_new" name. onCreate and the upgrades fill the _new table
	 * and then rename it, so one CREATE string serves both fresh installs and rebuilds.
	 */
	public static final String TABLE_ENTRIES_NEW = TABLE_ENTRIES + "_new";
	public static final String TABLE_CATEGORIES = "categories";
	public static final String TABLE_CATEGORIES_NEW = TABLE_CATEGORIES + "_new";
	public static final String TABLE_TAGS = "tags";
	public static final String TABLE_TAGS_NEW = TABLE_TAGS + "_new";
	public static final String TABLE_SETTINGS = "settings";
	public static final String TABLE_SETTINGS_NEW = TABLE_SETTINGS + "_new";
	public static final String TABLE_DELETED = "deleted";

	/* /DB TABLES */

	/* ENTRIES TABLE */
	/** 0 - _id */
	public static final String KEY_ID = "_id";
	/** 1 - uid */
	public static final String KEY_UID = "uid";
	/** 2 - rev */
	public static final String KEY_REV = "rev";
	/** 3 - date */
	public static final String KEY_ENTRY_DATE = "date";
	/** 4 - via */
	public static final String KEY_ENTRY_VIA = "via";
	/** 5 - entry name */
	public static final String KEY_ENTRY_NAME = "entry_name";
	/** 6 - entry text */
	public static final String KEY_ENTRY_TEXT = "text";
	/** 7 - parent */
	public static final String KEY_ENTRY_PARENT = "parent";
	/** 8 - twitter username */
	public static final String KEY_ENTRY_USERNAME = "username";
	/** 9 - twitter id */
	public static final String KEY_ENTRY_TWITTER_ID = "twitterID";
	/** 10 - facebook user */
	public static final String KEY_ENTRY_FACEBOOK_USER = "facebookUser";
	/** 11 - facebook id */
	public static final String KEY_ENTRY_FACEBOOK_ID = "facebookID";
	/** 12 - post on twitter */
	public static final String KEY_ENTRY_POST_TWITTER = "postTwitter";
	/** 13 - post on facebook */
	public static final String KEY_ENTRY_POST_FACEBOOK = "postFacebook";
	/** 14 - count of posts on twitter */
	public static final String KEY_ENTRY_COUNT_TWITTER = "countTwitter";
	/** 15 - count of posts on facebook */
	public static final String KEY_ENTRY_COUNT_FACEBOOK = "countFacebook";
	/** 16 - GPS coordinates */
	public static final String KEY_ENTRY_GPS_COORDINATES = "gps_coord";
	/** 17 - GPS location (address) */
	public static final String KEY_ENTRY_GPS_LOCATION = "gps_location";
	/** 18 - Tags */
	public static final String KEY_ENTRY_TAGS = "tags";
	/** 19 - count of tags */
	public static final String KEY_ENTRY_TAGS_COUNT = "tagsCount";
	/** 20 - count of photos */
	public static final String KEY_ENTRY_PHOTO_COUNT = "photoCount";
	/** 21 - count of audio records */
	public static final String KEY_ENTRY_AUDIO_COUNT = "audioCount";
	/**
	 * Column order matches the numbered comments above, so keep them in step. date holds
	 * milliseconds, and the LONG type gives it numeric affinity in SQLite.
	 */
	private static String table_entries_new_sql = "CREATE TABLE " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES_NEW + " ("
	        + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
	        + KEY_UID + " TEXT,"
	        + KEY_REV + " INTEGER,"
	        + KEY_ENTRY_DATE + " LONG,"
	        + KEY_ENTRY_VIA + " TEXT,"
	        + KEY_ENTRY_NAME + " TEXT,"
	        + KEY_ENTRY_TEXT + " TEXT,"
	        + KEY_ENTRY_PARENT + " TEXT,"
	        + KEY_ENTRY_USERNAME + " TEXT,"
	        + KEY_ENTRY_TWITTER_ID + " TEXT,"
	        + KEY_ENTRY_FACEBOOK_USER + " TEXT,"
	        + KEY_ENTRY_FACEBOOK_ID + " TEXT,"
	        + KEY_ENTRY_POST_TWITTER + " TEXT,"
	        + KEY_ENTRY_POST_FACEBOOK + " TEXT,"
	        + KEY_ENTRY_COUNT_TWITTER + " TEXT,"
	        + KEY_ENTRY_COUNT_FACEBOOK + " TEXT,"
	        + KEY_ENTRY_GPS_COORDINATES + " TEXT,"
	        + KEY_ENTRY_GPS_LOCATION + " TEXT,"
	        + KEY_ENTRY_TAGS + " TEXT,"
	        + KEY_ENTRY_TAGS_COUNT + " INTEGER,"
	        + KEY_ENTRY_PHOTO_COUNT + " INTEGER,"
	        + KEY_ENTRY_AUDIO_COUNT + " INTEGER"
	        + ")";

	/* /ENTRIES TABLE */

	/* CATEGORIES TABLE */
	/** 4 - description */
	public static final String KEY_CATEGORY_DESCRIPTION = "category_description";
	/** 5 - color */
	public static final String KEY_CATEGORY_COLOR = "category_color";
	/** COUNT - count of entries within the category */
	public static final String KEY_CATEGORY_COUNT = "count";
	/** POSITION - position in the list */
	public static final String KEY_CATEGORY_POSITION = "position";
	/* 3 - category name */
	public static final String KEY_CATEGORY_NAME = "category_name";
	/**
	 * count here and in the tags table share the column name "count".
	 */
	private static String table_categories_new_sql = "CREATE TABLE " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES_NEW + " ("
	        + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
	        + KEY_UID + " TEXT,"
	        + KEY_REV + " INTEGER,"
	        + KEY_CATEGORY_NAME + " TEXT,"
	        + KEY_CATEGORY_DESCRIPTION + " TEXT," + KEY_CATEGORY_COLOR + " TEXT," + KEY_CATEGORY_COUNT
	        + " INTEGER,"
	        + KEY_CATEGORY_POSITION + " INTEGER" + ")";

	/* /CATEGORIES TABLE */

	/* TAGS TABLE */
	/** 3 - tag name */
	public static final String KEY_TAG_NAME = "tag_name";
	/** 4 - count */
	public static final String KEY_TAG_COUNT = "count";
	private static String table_tags_new_sql = "CREATE TABLE " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_TAGS_NEW + " ("
	        + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
	        + KEY_UID + " TEXT,"
	        + KEY_REV + " INTEGER,"
	        + KEY_TAG_NAME + " TEXT," + KEY_TAG_COUNT + " INTEGER" + ")";

	/* /TAGS TABLE */

	/* SETTINGS TABLE */
	/** 1 - Pass Code */
	public static final String KEY_SETTINGS_PASSCODE = "passcode";
	/** 2 - SecurityQuestion */
	public static final String KEY_SETTINGS_SECURITY_QUESTION = "securityQuestion";
	/** 3 - SecurityQuestionAnswer */
	public static final String KEY_SETTINGS_SECURITY_QUESTION_ANSWER = "securityQuestionAnswer";
	/** token key returned from Twitter */
	public static final String KEY_SETTINGS_TWITTER_TOKEN_KEY = "twitterTokenKey";
	/** token secret returned from Twitter */
	public static final String KEY_SETTINGS_TWITTER_TOKEN_SECRET = "twitterTokenSecret";
	/**
	 * Plain INTEGER PRIMARY KEY with no AUTOINCREMENT, because the table holds a single row with
	 * _id 1.
	 */
	private static String table_settings_sql_new = "CREATE TABLE " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_SETTINGS_NEW + " ("
	        + KEY_ID + " INTEGER PRIMARY KEY,"
	        + KEY_SETTINGS_PASSCODE + " TEXT,"
	        + KEY_SETTINGS_SECURITY_QUESTION + " TEXT,"
	        + KEY_SETTINGS_SECURITY_QUESTION_ANSWER + " TEXT,"
	        + KEY_SETTINGS_TWITTER_TOKEN_KEY + " TEXT,"
	        + KEY_SETTINGS_TWITTER_TOKEN_SECRET + " TEXT" + ")";

	/* /SETTINGS TABLE */

	/* DELETED TABLE */
	private static String table_deleted_sql = "CREATE TABLE " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_DELETED + " ("
	        + KEY_ID + " INTEGER PRIMARY KEY,"
	        + KEY_UID + " TEXT" + ")";

	/* /DELETED TABLE */

	/* Context instance */
	private static Context mContext;

	/* Constructor */
	public DBAdapter(Context ctx) {
		// DB_VERSION follows the app's versionCode, so every release with a higher code triggers
		// onUpgrade. If the lookup fails, DB_VERSION keeps its earlier value, which is 0 before
		// any success, and SQLiteOpenHelper rejects versions below 1.
		try {
			DB_VERSION = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
		}
		// mContext must be set before the helper is built, because its constructor, onUpgrade and
		// updateUidAndRev read it.
		mContext = ctx;
		// create new DatabaseHelper instance
		new DatabaseHelper(mContext);
	}// --end DBAdapter constructor

	/**
	 * Any exception is swallowed, including when mydb is still null.
	 */
	public static void sqlClose() {
		try {
			if (mydb.isOpen()) {
				mydb.close();
			}
			logError("DATABASE CLOSED");
		}
		catch (Exception e) {
		}
	}

	/**
	 * Create/Update category "Other"
	 * 
	 * @param categoryName
	 *            String - category name
	 */
	public static void createOrUpdateCategoryOther(String categoryName) {
		logError("Create/update category 'Other': " + categoryName);
		// Category "Other" is the row with uid "0". A null result means there is no such row yet,
		// and an equal name means there is nothing to write.
		String currentOtherCategoryName = DBAdapter.getRowValueByUID(DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES, "0", DBAdapter.KEY_CATEGORY_NAME);
		try {
			if (currentOtherCategoryName == null) {
				// Explicit _id 0 lies below the AUTOINCREMENT range, which starts at 1. Position 0
				// puts it ahead of the seeded categories at positions 1 to 5.
				DBAdapter.mydb.execSQL("INSERT INTO " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES + " (" +
				        DBAdapter.KEY_ID + "," + DBAdapter.KEY_UID + "," + DBAdapter.KEY_REV + "," + DBAdapter.KEY_CATEGORY_NAME + "," + DBAdapter.KEY_CATEGORY_COLOR + "," + DBAdapter.KEY_CATEGORY_COUNT + "," + DBAdapter.KEY_CATEGORY_POSITION
				                 + ") VALUES ('0','0','0',?,'','0','0')", new Object[] { String.valueOf(categoryName) });
			}
			else if (!currentOtherCategoryName.equals(categoryName)) {
				ContentValues cv = new ContentValues();
				cv.put(DBAdapter.KEY_CATEGORY_NAME, categoryName);
				// A rename also resets the stored count to 0. reorderCategories recomputes counts.
				cv.put(DBAdapter.KEY_CATEGORY_COUNT, "0");
				updateRow(DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES, "0", cv);
			}
		}
		catch (Exception e) {
			logError("createCategoryOther() e: " + e);
		}
	}// --end createCategoryOther()

	/**
	 * Update Parent ID (which was before either category ID or UID) with UID in diaro_entries table
	 * 
	 * @param categoryParentsArrayList
	 *            ArrayList - categoryIDs-categoryRealUIDs
	 */
	public static void updateEntriesParentFromCategoryIDtoUID(ArrayList<CategoryParents> categoryParentsArrayList) {
		// Converts entry parents that still hold numeric category IDs into category UIDs. A parent
		// that parses to a positive number counts as an old ID. "0" (Other), text UIDs and
		// unparsable values are left as they are. Example: parent "7" becomes the UID of category
		// 7, or "0" if there is no such category. A UID made only of digits would also be read as
		// an ID.
		logError("updateEntriesParentFromCategoryIDtoUID()");
		// The cursor starts on its first row, so the loop reads before moving and runs getCount()
		// times.
		Cursor entriesUIDandParent = DBAdapter.getAllEntriesUIDandParent();
		int entriesCount = entriesUIDandParent.getCount();
		for (int i = 0; i < entriesCount; i++) {
			String rowUID = entriesUIDandParent.getString(entriesUIDandParent.getColumnIndex(DBAdapter.KEY_UID));
			String rowParentID = entriesUIDandParent.getString(entriesUIDandParent.getColumnIndex(DBAdapter.KEY_ENTRY_PARENT));
			long parentID = -1;
			try {
				parentID = Long.parseLong(rowParentID);
			}
			catch (Exception e) {
			}
			if (parentID > 0) {
				String parentUID;
				// With no list, IDs are resolved against the current categories table. With a
				// list, they are resolved against the old-ID and new-UID pairs it holds.
				if (categoryParentsArrayList == null) {
					parentUID = DBAdapter.getRowUIDByID(DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES, parentID);
				}
				else {
					parentUID = getNewUIDbyOldID(parentID, categoryParentsArrayList);
					logError("oldID: " + parentID + ", new categoryUID: " + parentUID);
				}
				if (parentUID == null) {
					parentUID = "0";// not existing category - change it to Other directly
				}
				ContentValues cv = new ContentValues();
				cv.put(DBAdapter.KEY_ENTRY_PARENT, parentUID);
				DBAdapter.updateRow(DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES, rowUID, cv);
				// Failures here are ignored, for example when Static.diaroContext is null or not a
				// Diaro, so the row update above still stands.
				try {
					((Diaro) Static.diaroContext).removeEntryFromAllLists(rowUID);
				}
				catch (Exception e) {
				}
			}
			entriesUIDandParent.moveToNext();
		}// --end for
		entriesUIDandParent.close();
	}// --end updateEntriesParentFromCategoryIDtoUID()

	/**
	 * Get new parent UID by its old ID number
	 * 
	 * @param pID
	 *            - old parent ID
	 * @param pCategoryParentsArrayList
	 *            - all categories: old parentIDs, new parentUIDs
	 * @return parentUID
	 */
	public static String getNewUIDbyOldID(long pID, ArrayList<CategoryParents> pCategoryParentsArrayList) {
		// Linear scan in which the first pair with a matching parentID wins. Returns null when
		// none matches, and the list must not be null.
		int size = pCategoryParentsArrayList.size();
		logError("size: " + size);
		for (int i = 0; i < size; i++) {
			CategoryParents cp = pCategoryParentsArrayList.get(i);
			if (cp.parentID == pID) {
				return cp.parentUID;
			}
		}
		return null;
	}// --end getNewUIDbyOldID()

	/**
	 * Update all Revs to value 0
	 */
	public static void resetAllRevs() {
		// Sets rev to 0 on entries, categories and tags. Settings and deleted are left as they
		// are.
		ContentValues cv = new ContentValues();
		cv.put(DBAdapter.KEY_REV, "0");
		DBAdapter.updateAllRows(DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES, cv);
		DBAdapter.updateAllRows(DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES, cv);
		DBAdapter.updateAllRows(DBAdapter.DB_PREFIX + DBAdapter.TABLE_TAGS, cv);
	}// --end resetAllRevs()

	/**
	 * Synchronize new categories order (positions) with current modified categories order,
	 * update positions (and put rev "1" for updated categories).
	 * 
	 * @throws Exception
	 */
	public static void reorderCategories(ArrayList<CategoryInfo> categoriesArrayList, boolean updateRev) throws Exception {
		logError("reorderCategories() categoriesArrayList: " + categoriesArrayList);
		// A null or empty list means "renumber what is in the table". Rows are taken in their
		// current order (position, then _id), so positions 1, 2, 5 become 0, 1, 2.
		if (categoriesArrayList == null || categoriesArrayList.size() == 0) {
			categoriesArrayList = new ArrayList<CategoryInfo>();
			Cursor categoriesCursor = getAllCategories("", "", null);
			// getAllCategories leaves the cursor before the first row, so moveToNext starts at the
			// first row.
			while (categoriesCursor.moveToNext()) {
				CategoryInfo ci = new CategoryInfo();
				ci.categoryUID = categoriesCursor.getString(categoriesCursor.getColumnIndex(KEY_UID));
				categoriesArrayList.add(ci);
			}
			categoriesCursor.close();
		}
		int count = categoriesArrayList.size();
		for (int i = 0; i < count; i++) {
			// The list objects are updated in place with their new position and entry count.
			categoriesArrayList.get(i).categoryPosition = i;
			int entriesCount = updateCategoryEntriesCount(categoriesArrayList.get(i).categoryUID);
			categoriesArrayList.get(i).categoryCount = entriesCount;
			ContentValues cv = new ContentValues();
			cv.put(DBAdapter.KEY_CATEGORY_POSITION, i);
			if (updateRev) {
				// Rev "1" marks the row as changed. It is set on every row in the list, not only
				// on moved ones.
				cv.put(DBAdapter.KEY_REV, "1");
			}
			DBAdapter.updateRow(DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES, categoriesArrayList.get(i).categoryUID, cv);
		}
	}// --end reorderCategories()

	/**
	 * Get all entries, order by date (when created)
	 * 
	 * @return Cursor entriesCursor
	 * @param where
	 *            String - Where clause
	 * @param limit
	 *            String - SQL limit (= count of entries we want to get e.g.: LIMIT 10)
	 * @param selectionArgs
	 *            selectionArgs to bind to query
	 */
	public static Cursor getAllEntries(String where, String limit, String[] selectionArgs) {
		// where and limit are pasted in as raw SQL. where must be empty or start with WHERE, and
		// may use the aliases de (entries) and dc (categories). limit must be empty or a full
		// LIMIT clause. The LEFT JOIN keeps entries whose parent matches no category, giving them
		// NULL name and color. _id DESC breaks ties between equal dates.
		Cursor entriesCursor = mydb.rawQuery(
		        "SELECT de.*, dc.`" + DBAdapter.KEY_CATEGORY_NAME + "`, dc.`" + DBAdapter.KEY_CATEGORY_COLOR +
		                "` FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES + " de LEFT JOIN " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES + " dc ON de.`" + DBAdapter.KEY_ENTRY_PARENT + "`" + "=dc.`" + DBAdapter.KEY_UID + "` " + where + " ORDER by de.`"
		                        + DBAdapter.KEY_ENTRY_DATE + "` DESC, de.`" + DBAdapter.KEY_ID + "` DESC " + limit, selectionArgs);
		// Returned on the first row. With no rows, the cursor is empty.
		entriesCursor.moveToFirst();
		return entriesCursor;
	}// --end getAllEntries()

	/**
	 * Get all entries - uid and parent
	 * 
	 * @return Cursor entriesCursor
	 */
	public static Cursor getAllEntriesUIDandParent() {
		// Returned on the first row, so callers read, then call moveToNext, getCount() times.
		Cursor entriesCursor = mydb.rawQuery("SELECT `" + DBAdapter.KEY_UID + "`, `" + DBAdapter.KEY_ENTRY_PARENT + "` FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES, null);
		entriesCursor.moveToFirst();
		return entriesCursor;
	}// --end getAllEntriesUIDandParent()

	/**
	 * Get entry by its UID
	 * 
	 * @param rowUID
	 *            String - entry uid
	 * @return Cursor mCursor
	 */
	public static Cursor getEntryByUID(String rowUID) {
		// The cursor is left on the matching row, or is empty if none matches.
		Cursor mCursor = mydb.rawQuery("SELECT de.*, dc.`" + DBAdapter.KEY_CATEGORY_NAME + "`, dc.`" + DBAdapter.KEY_CATEGORY_COLOR + "`" +
		        " FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES + " de LEFT JOIN " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES + " dc ON de.`" + DBAdapter.KEY_ENTRY_PARENT + "`=dc.`" + DBAdapter.KEY_UID + "`" +
		        " WHERE de.`" + DBAdapter.KEY_UID + "`=?", new String[] { String.valueOf(rowUID) });
		mCursor.moveToFirst();
		return mCursor;
	}// --end getEntryByUID()

	/**
	 * Get entry UID by its ROWID
	 * 
	 * @param fullTableName
	 *            String - table name
	 * @param rowID
	 *            long - entry ID
	 * @return String uid
	 */
	public static String getRowUIDByID(String fullTableName, long rowID) {
		String rowUID = null;
		// _id is compared with a quoted literal, which SQLite converts to a number for the INTEGER
		// column. Returns null when no row has that _id.
		Cursor mCursor = mydb.rawQuery("SELECT `" + DBAdapter.KEY_UID + "` FROM " + fullTableName + " WHERE `" + DBAdapter.KEY_ID + "`='" + rowID + "'", null);
		mCursor.moveToFirst();
		if (mCursor.getCount() > 0) {
			rowUID = mCursor.getString(mCursor.getColumnIndex(DBAdapter.KEY_UID));
		}
		mCursor.close();
		return rowUID;
	}// --end getRowUIDByID()

	/**
	 * Get row value by UID
	 * 
	 * @param fullTableName
	 *            String - table name
	 * @param rowUID
	 *            String - row uid
	 * @param rowKey
	 *            String - key of value we want to get
	 * @return String value
	 */
	public static String getRowValueByUID(String fullTableName, String rowUID, String rowKey) {
		String value = null;
		// rowKey goes in as a column name, not a bound value, so it must be a real column. null
		// means either no row or a NULL value.
		Cursor mCursor = mydb.rawQuery("SELECT `" + rowKey + "` FROM " + fullTableName + " WHERE `" + DBAdapter.KEY_UID + "`=?", new String[] { String.valueOf(rowUID) });
		mCursor.moveToFirst();
		if (mCursor.getCount() > 0) {
			value = mCursor.getString(mCursor.getColumnIndex(rowKey));
		}
		mCursor.close();
		return value;
	}// --end getRowValueByUID()

	/**
	 * Get settings
	 * 
	 * @return Cursor mCursor
	 */
	public static Cursor getSettings() {
		// Settings live in the single row with _id 1. The cursor is empty if that row is missing.
		Cursor mCursor = mydb.rawQuery("SELECT * FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_SETTINGS + " WHERE `" + DBAdapter.KEY_ID + "`='1'", null);
		mCursor.moveToFirst();
		return mCursor;
	}// --end getSettings()

	/**
	 * Check if user is connected with Twitter
	 * 
	 * @return boolean is connected
	 */
	public static boolean checkIfConnectedWithTwitter() {
		String twitterTokenKey = null;
		String twitterTokenSecret = null;
		Cursor cursorSettings = DBAdapter.getSettings();
		try {
			twitterTokenKey = cursorSettings.getString(cursorSettings.getColumnIndex(DBAdapter.KEY_SETTINGS_TWITTER_TOKEN_KEY));
			// Empty strings count as absent, so both key and secret must be non-empty to return
			// true. Any read error yields false.
			if (twitterTokenKey != null && twitterTokenKey.equals("")) {
				twitterTokenKey = null;
			}
			twitterTokenSecret = cursorSettings.getString(cursorSettings.getColumnIndex(DBAdapter.KEY_SETTINGS_TWITTER_TOKEN_SECRET));
			if (twitterTokenSecret != null && twitterTokenSecret.equals("")) {
				twitterTokenSecret = null;
			}
		}
		catch (Exception e) {
			logError("checkIfConnectedWithTwitter() e: " + e);
		}
		cursorSettings.close();
		return (twitterTokenKey != null && twitterTokenSecret != null);
	}// --end checkIfConnectedWithTwitter()

	/**
	 * Get pass code
	 * 
	 * @return String passCode
	 */
	public static String getPassCode() {
		String passCode = null;
		Cursor cursorSettings = DBAdapter.getSettings();
		try {
			passCode = cursorSettings.getString(cursorSettings.getColumnIndex(DBAdapter.KEY_SETTINGS_PASSCODE));
			// A NULL passcode makes equals throw, and the catch leaves passCode null. So NULL and
			// "" both mean no passcode.
			if (passCode.equals("")) {
				passCode = null;
			}
		}
		catch (Exception e) {
		}
		cursorSettings.close();
		return passCode;
	}// --end getPassCode()

	/**
	 * Is passcode set?
	 * 
	 * @return boolean - is passcode set
	 */
	public static boolean issetPassCode() {
		String passCode = getPassCode();
		return (passCode != null);
	}// --end issetPassCode()

	/**
	 * Check if correct passcode was entered
	 * 
	 * @param enteredPassCode
	 *            String - passcode user entered
	 * @return boolean - true (correct passcode), false (incorrect)
	 */
	public static boolean checkIfCorrectPassCode(String enteredPassCode) {
		String passCode = getPassCode();
		// With no passcode set, every entered value is rejected, including null.
		return (passCode != null && passCode.equals(enteredPassCode));
	}// --end checkIfCorrectPassCode()

	/**
	 * Check if correct security question and security question answer was entered
	 * 
	 * @param enteredSecurityQuestion
	 * @param enteredSecurityQuestionAnswer
	 * @return boolean - true (entered values are the same as the values in db), false (different values)
	 */
	public static boolean checkIfCorrectSecurityQuestionAndAnswer(String enteredSecurityQuestion, String enteredSecurityQuestionAnswer) {
		Cursor cursorSettings = DBAdapter.getSettings();
		// There is no try here, so a missing settings row makes these reads throw to the caller.
		// Both stored values must be non-null and match exactly, case included.
		String storedSecurityQuestion = cursorSettings.getString(cursorSettings.getColumnIndex(DBAdapter.KEY_SETTINGS_SECURITY_QUESTION));
		String storedSecurityQuestionAnswer = cursorSettings.getString(cursorSettings.getColumnIndex(DBAdapter.KEY_SETTINGS_SECURITY_QUESTION_ANSWER));
		cursorSettings.close();
		return (storedSecurityQuestion != null && storedSecurityQuestion.equals(enteredSecurityQuestion) && storedSecurityQuestionAnswer != null && storedSecurityQuestionAnswer.equals(enteredSecurityQuestionAnswer));
	}// --end checkIfCorrectSecurityQuestionAndAnswer()

	/**
	 * Update settings
	 * 
	 * @param dbField
	 *            String - db field
	 * @param value
	 *            String - value we want to store
	 * @return boolean - is db field updated
	 */
	public static boolean updateSettings(String dbField, String value) {
		ContentValues cv = new ContentValues();
		cv.put(dbField, value);
		// dbField must be a settings column. Returns false when row 1 does not exist, and nothing
		// is inserted.
		return DBAdapter.mydb.update(DBAdapter.DB_PREFIX + DBAdapter.TABLE_SETTINGS, cv, DBAdapter.KEY_ID + "='1'", null) > 0;
	}// --end updateSettings()

	/**
	 * Unset passcode
	 */
	public static void unsetPassCode() {
		// Three separate updates with no transaction of their own.
		updateSettings(DBAdapter.KEY_SETTINGS_PASSCODE, null);
		updateSettings(DBAdapter.KEY_SETTINGS_SECURITY_QUESTION, null);
		updateSettings(DBAdapter.KEY_SETTINGS_SECURITY_QUESTION_ANSWER, null);
	}// -- end unsetPassCode()

	/**
	 * Insert diary entry to database
	 * 
	 * @param cv
	 *            ContentValues - all diary entry info
	 * @return long - inserted ROWID (-1 if some error occured)
	 */
	public static long insertEntry(ContentValues cv) {
		logError("insertEntry() cv: " + cv);
		return DBAdapter.mydb.insert(DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES, null, cv);
	}// --end insertEntry()

	/**
	 * Update row value
	 * 
	 * @param tableName
	 *            String - table name
	 * @param rowUID
	 *            String - table row uid
	 * @param cv
	 *            ContentValues - all data we want to update
	 * @return boolean - updated or not
	 */
	public static boolean updateRow(String tableName, String rowUID, ContentValues cv) {
		// Matches by uid, so this works only on tables that have that column. String.valueOf turns
		// a null rowUID into the text "null".
		return DBAdapter.mydb.update(tableName, cv, DBAdapter.KEY_UID + "=?", new String[] { String.valueOf(rowUID) }) > 0;
	}// --end updateRow()

	/**
	 * Update all rows value
	 * 
	 * @param tableName
	 *            String - table name
	 * @param cv
	 *            ContentValues - all data we want to update
	 * @return boolean - updated or not
	 */
	public static boolean updateAllRows(String tableName, ContentValues cv) {
		// No where clause, so every row in the table is updated.
		return DBAdapter.mydb.update(tableName, cv, null, null) > 0;
	}// --end updateAllRows()

	/**
	 * Delete row by UID and store its UID in "deleted" table
	 * 
	 * @param fullTableName
	 *            String - full table name
	 * @param rowUID
	 *            String - row UID
	 * @return boolean - true if the row was successfully deleted, false otherwise
	 */
	public static boolean deleteRowByUID(String fullTableName, String rowUID) {
		// The UID is recorded in deleted before the delete, whether or not a row matches. deleted
		// has no uniqueness rule, so repeated calls add duplicates.
		insertToDeletedTable(rowUID);
		return DBAdapter.mydb.delete(fullTableName, DBAdapter.KEY_UID + "=?", new String[] { String.valueOf(rowUID) }) > 0;
	}// --end deleteRowByUID()

	/**
	 * Insert to deleted table
	 * 
	 * @return long - inserted ROWID (-1 if some error occured)
	 */
	public static long insertToDeletedTable(String rowUID) {
		ContentValues cv = new ContentValues();
		cv.put(DBAdapter.KEY_UID, rowUID);
		return DBAdapter.mydb.insert(DBAdapter.DB_PREFIX + DBAdapter.TABLE_DELETED, null, cv);
	}// --end insertToDeletedTable()

	/**
	 * Delete entry from deleted table by uid
	 * 
	 * @return boolean - true if the diary entry was successfully deleted, false otherwise
	 */
	public static boolean deleteFromDeletedTable(String rowUID) {
		// Removes every copy of the UID.
		return DBAdapter.mydb.delete(DBAdapter.DB_PREFIX + DBAdapter.TABLE_DELETED, DBAdapter.KEY_UID + "=?", new String[] { String.valueOf(rowUID) }) > 0;
	}// --end deleteFromDeletedTable()

	/**
	 * Find item in "deleted" table
	 * 
	 * @param rowUID
	 *            String - entry uid
	 * @return boolean - is in "deleted" table or not
	 */
	public static boolean findInDeletedTable(String rowUID) {
		Cursor mCursor = mydb.rawQuery("SELECT * FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_DELETED + " WHERE `" + DBAdapter.KEY_UID + "`=?", new String[] { String.valueOf(rowUID) });
		int count = mCursor.getCount();
		mCursor.close();
		return count > 0;
	}// --end findInDeletedTable()

	/**
	 * Get all categories, order by position
	 * 
	 * @return Cursor categoriesCursor
	 * @param where
	 *            String - Where clause
	 * @param limit
	 *            String - SQL limit (= count of categories we want to get e.g.: LIMIT 10)
	 */
	public static Cursor getAllCategories(String where, String limit, String[] selectionArgs) {
		// Follows the same raw where and limit rules as getAllEntries, without aliases. Unlike the
		// other getters, the cursor is left before the first row.
		Cursor categoriesCursor = mydb.rawQuery("SELECT * FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES + " " + where + " ORDER BY `" + DBAdapter.KEY_CATEGORY_POSITION + "`, `" + DBAdapter.KEY_ID + "` " + limit, selectionArgs);
		return categoriesCursor;
	}// --end getAllCategories()

	/**
	 * Count and update entries within category
	 * 
	 * @param categoryUID
	 *            String - category uid
	 * @return int - count
	 */
	public static int updateCategoryEntriesCount(String categoryUID) {
		logError("updateCategoryEntriesCount() categoryUID: " + categoryUID);
		// Counts entries by exact parent UID. The count is both stored in the category row and
		// returned. A UID with no category row still returns the count but updates nothing.
		Cursor entriesWithinCategory = mydb.rawQuery("SELECT * FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES +
		        " WHERE `" + DBAdapter.KEY_ENTRY_PARENT + "`=?", new String[] { String.valueOf(categoryUID) });
		int count = 0;
		try {
			count = entriesWithinCategory.getCount();
		}
		catch (Exception e) {
		}
		entriesWithinCategory.close();
		ContentValues cv = new ContentValues();
		cv.put(DBAdapter.KEY_CATEGORY_COUNT, count);
		updateRow(DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES, categoryUID, cv);
		return count;
	}// --end updateCategoryEntriesCount()

	/**
	 * Get category by its ROWID
	 * 
	 * @param rowID
	 *            long - category ID (rowID)
	 * @return Cursor mCursor
	 */
	public static Cursor getCategoryByID(long rowID) {
		Cursor mCursor = mydb.rawQuery("SELECT `" + DBAdapter.KEY_UID + "`, `" + DBAdapter.KEY_CATEGORY_NAME + "`, `" + DBAdapter.KEY_CATEGORY_COLOR + "` FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES + " WHERE `" + DBAdapter.KEY_ID + "`='" + rowID + "'", null);
		mCursor.moveToFirst();
		return mCursor;
	}// --end getCategory()

	/**
	 * Get category by its UID
	 * 
	 * @param rowUID
	 *            String - category UID (rowUID)
	 * @return Cursor mCursor
	 */
	public static Cursor getCategoryByUID(String rowUID) {
		Cursor mCursor = mydb.rawQuery("SELECT `" + DBAdapter.KEY_CATEGORY_NAME + "`, `" + DBAdapter.KEY_CATEGORY_COLOR + "` FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES + " WHERE `" + DBAdapter.KEY_UID + "`=?", new String[] { String.valueOf(rowUID) });
		mCursor.moveToFirst();
		return mCursor;
	}// --end getCategory()

	/**
	 * Get category by its position
	 * 
	 * @param position
	 *            long - category position
	 * @return Cursor mCursor
	 */
	public static Cursor getCategoryByPosition(long position) {
		// position is compared as a quoted literal, converted to a number for the INTEGER column.
		// With no match, the cursor is empty.
		Cursor mCursor = mydb.rawQuery("SELECT * FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES + " dc WHERE dc.`" + DBAdapter.KEY_CATEGORY_POSITION + "`='" + position + "'", null);
		mCursor.moveToFirst();
		return mCursor;
	}// --end getCategoryByPosition()

	/**
	 * Insert category
	 * 
	 * @param cv
	 *            contentvalues
	 * @return long rowID (-1 if category was not inserted)
	 */
	public static long insertCategory(ContentValues cv) {
		long rowID = -1;
		// KEY_CATEGORY_NAME must be present in cv. An empty name skips the insert and returns -1.
		if (!cv.get(DBAdapter.KEY_CATEGORY_NAME).equals("")) {
			rowID = DBAdapter.mydb.insert(DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES, null, cv);
		}
		return rowID;
	}// --end insertCategory()

	/**
	 * Get maximum position from categories table
	 * 
	 * @return int position
	 */
	public static int getCategoryMaxPosition() {
		int pos = 0;
		Cursor mCursor = mydb.rawQuery("SELECT max(`" + DBAdapter.KEY_CATEGORY_POSITION + "`) FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES, null);
		mCursor.moveToFirst();
		// With no categories, max() yields NULL. getInt then returns 0 or throws into the catch,
		// so pos is 0 either way.
		try {
			// the only column is the unnamed max() result
			pos = mCursor.getInt(0);
		}
		catch (Exception e) {
		}
		mCursor.close();
		return pos;
	}// --end getCategoryMaxPosition()

	/**
	 * Get all tags, order by tag_name
	 * 
	 * @param where
	 *            String - Where SQL part
	 * @param limit
	 *            String - SQL limit (= count of tags we want to get e.g.: LIMIT 10)
	 * @return Cursor tagsCursor
	 */
	public static Cursor getAllTags(String where, String limit) {
		// where is raw SQL with no bound arguments. Names sort case-insensitively, so "apple"
		// comes before "Banana".
		Cursor tagsCursor = mydb.rawQuery("SELECT * FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_TAGS + " " + where + " ORDER by " + DBAdapter.KEY_TAG_NAME + " COLLATE NOCASE ASC " + limit, null);
		tagsCursor.moveToFirst();
		return tagsCursor;
	}// --end getAllTags()

	/**
	 * Check if the same tag exists
	 * 
	 * @param tagName
	 *            String - tag name
	 * @return boolean - already exists or not
	 */
	public static boolean theSameTagExists(String tagName) {
		// NOCASE makes "diary" match an existing "Diary". Only ASCII letters are folded.
		Cursor tagCursor = mydb.rawQuery("SELECT * FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_TAGS +
		        " WHERE " + DBAdapter.KEY_TAG_NAME + "=? COLLATE NOCASE LIMIT 1", new String[] { String.valueOf(tagName) });
		boolean exists = (tagCursor.getCount() != 0);
		tagCursor.close();
		return exists;
	}// --end theSameTagExists()

	/**
	 * Insert tag
	 * 
	 * @param cv
	 *            contentvalues
	 * @return long rowID (-1 if tag was not inserted)
	 */
	public static long insertTag(ContentValues cv) {
		long rowID = -1;
		// KEY_TAG_NAME must be present in cv. An empty name skips the insert and returns -1.
		if (!cv.get(DBAdapter.KEY_TAG_NAME).equals("")) {
			rowID = DBAdapter.mydb.insert(DBAdapter.DB_PREFIX + DBAdapter.TABLE_TAGS, null, cv);
		}
		return rowID;
	}// --end insertTag()

	/**
	 * Delete all rows from fullTableName
	 * 
	 * @param fullTableName
	 *            String - fullTableName
	 */
	public static void truncateTable(String fullTableName) {
		// Rows are removed, but the AUTOINCREMENT counter in sqlite_sequence is kept.
		mydb.delete(fullTableName, null, null);
	}// --end truncate()

	/**
	 * Delete all rows from old tables
	 */
	public static void truncateOldTables() {
		// Clears entries, categories and tags, including category "Other". Settings and deleted
		// are not touched.
		truncateTable(DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES);
		truncateTable(DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES);
		truncateTable(DBAdapter.DB_PREFIX + DBAdapter.TABLE_TAGS);
		// RESET IDs
		mydb.execSQL("DELETE FROM sqlite_sequence WHERE name='" + DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES + "'");
		// Once these sqlite_sequence rows are gone, new _id values restart at 1 instead of
		// continuing after the highest ID ever used.
		mydb.execSQL("DELETE FROM sqlite_sequence WHERE name='" + DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES + "'");
		mydb.execSQL("DELETE FROM sqlite_sequence WHERE name='" + DBAdapter.DB_PREFIX + DBAdapter.TABLE_TAGS + "'");
	}// --end truncateOldTables()

	/**
	 * Count all entries between date from and date to
	 * 
	 * @param from
	 *            long - from millis
	 * @param to
	 *            long - to millis
	 * @return int[] - first value = count of entries, second value = count of photos
	 */
	public static int[] countEntriesByTime(long from, long to) {
		// BETWEEN includes both ends, so from 1000 to 2000 also counts entries dated exactly 1000
		// or 2000.
		Cursor entriesCursor = mydb.rawQuery("SELECT count(*), sum(`" + DBAdapter.KEY_ENTRY_PHOTO_COUNT + "`) FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES + " WHERE `" + DBAdapter.KEY_ENTRY_DATE + "` BETWEEN '" + from + "' AND '" + to + "' ", null);
		entriesCursor.moveToFirst();
		String countString = entriesCursor.getString(0);
		if (countString == null) {
			countString = "0";
		}
		int entriesCount = Integer.parseInt(countString);
		countString = entriesCursor.getString(1);
		// sum() is NULL when no row matches, while count(*) always gives a number.
		if (countString == null) {
			countString = "0";
		}
		int photosCount = Integer.parseInt(countString);
		int[] returnArray = { entriesCount, photosCount };
		entriesCursor.close();
		return returnArray;
	}// --end countEntriesByTime()

	/**
	 * Static/inner DatabaseHelper class helps to handle database creation upgrades
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * super() only records the name and version. getWritableDatabase below runs onCreate or
		 * onUpgrade when needed. After that, on every open, category "Other" is created or renamed
		 * with the string read after refreshLocale.
		 */
		DatabaseHelper(final Context context) {

			// call to superclass to create/open the database
			super(context, DBAdapter.DB_NAME, null, DB_VERSION);
			logError("DBAdapter DatabaseHelper getWritableDatabase");
			try {
				DBAdapter.mydb = getWritableDatabase();
				logError("DATABASE OPENED");
			}
			catch (Exception e) {
				logError("getWritableDatabase e: " + e);
			}
			// If opening failed, mydb stays null and none of this setup runs.
			if (DBAdapter.mydb != null) {
				createDirs();
				ActivitySettings.refreshLocale(DBAdapter.mContext);
				String unspecifiedCategoryName = context.getString(R.string.unspecified_category_name);
				createOrUpdateCategoryOther(unspecifiedCategoryName);
			}
		}// --end constructor

		// Override onCreate() method provides handle to the database on which
		// I can create tables, indexes, and populate initial data if needed
		@Override
		public void onCreate(SQLiteDatabase db) {

			// store a reference to the db
			DBAdapter.mydb = db;

			// CREATE TABLE `entries`
			DBAdapter.mydb.execSQL(DBAdapter.table_entries_new_sql);

			// INSERT INTO `entries` - FIRST entry
			String entry_name = "Set security lock and customize appearance";
			// The seed texts are spliced into single-quoted SQL, so they must not contain a single
			// quote.
			String entry_text = "To enable security lock for your Diaro app, go to Menu -> Settings -> Security lock -> complete the form and you are set.\n\n" +
					"You can change Diaro language, background, screen color and entry text size in the Menu -> Settings -> Appearance section.";
			// Parent '0' puts the entry in category "Other", and tagsCount 2 matches its two
			// comma-separated tags. strftime('%s','now')*1000 turns the current seconds into
			// milliseconds.
			DBAdapter.mydb.execSQL("INSERT INTO " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES_NEW + " (" +
			        DBAdapter.KEY_ENTRY_DATE + "," + DBAdapter.KEY_ENTRY_VIA + "," + DBAdapter.KEY_ENTRY_NAME + "," + DBAdapter.KEY_ENTRY_TEXT + "," + DBAdapter.KEY_ENTRY_PARENT + "," + DBAdapter.KEY_ENTRY_USERNAME + "," + DBAdapter.KEY_ENTRY_TWITTER_ID + "," + DBAdapter.KEY_ENTRY_FACEBOOK_USER + "," + DBAdapter.KEY_ENTRY_FACEBOOK_ID + "," + DBAdapter.KEY_ENTRY_POST_TWITTER + "," + DBAdapter.KEY_ENTRY_POST_FACEBOOK + "," + DBAdapter.KEY_ENTRY_COUNT_TWITTER + "," + DBAdapter.KEY_ENTRY_COUNT_FACEBOOK + "," + DBAdapter.KEY_ENTRY_GPS_COORDINATES + "," + DBAdapter.KEY_ENTRY_GPS_LOCATION + "," + DBAdapter.KEY_ENTRY_TAGS + "," + DBAdapter.KEY_ENTRY_TAGS_COUNT + ","
			                 + DBAdapter.KEY_ENTRY_PHOTO_COUNT + "," + DBAdapter.KEY_ENTRY_AUDIO_COUNT
			                 + ") VALUES (strftime('%s','now')*1000," +
			                 "'Diaro','" + entry_name + "','" + entry_text + "','0','','','','','0','0','0', '0','','','Journal,Diaro - diary writing','2','0','0')");
			// INSERT INTO `entries` - SECOND entry: Welcome to Diaro!
			entry_name = "Welcome to Diaro!";
			entry_text = "Diaro entries can be automatically synced with your Dropbox account.\nAccess Diaro Online version at:\nhttp://www.journal-online.example\n\n" +
					"To backup your current Diaro entries, go to Menu -> Settings -> Backup/Restore -> Select location (Device /SD card or Dropbox) and click " +
					"\"Backup current Diaro entries\".\n\nYou can also restore in the same way by clicking on any backed up file name and choosing \"Restore from this file\".";
			// tagsCount 3 matches the three comma-separated tags.
			DBAdapter.mydb.execSQL("INSERT INTO " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES_NEW + " (" +
			        DBAdapter.KEY_ENTRY_DATE + "," + DBAdapter.KEY_ENTRY_VIA + "," + DBAdapter.KEY_ENTRY_NAME + "," + DBAdapter.KEY_ENTRY_TEXT + "," + DBAdapter.KEY_ENTRY_PARENT + "," + DBAdapter.KEY_ENTRY_USERNAME + "," + DBAdapter.KEY_ENTRY_TWITTER_ID + "," + DBAdapter.KEY_ENTRY_FACEBOOK_USER + "," + DBAdapter.KEY_ENTRY_FACEBOOK_ID + "," + DBAdapter.KEY_ENTRY_POST_TWITTER + "," + DBAdapter.KEY_ENTRY_POST_FACEBOOK + "," + DBAdapter.KEY_ENTRY_COUNT_TWITTER + "," + DBAdapter.KEY_ENTRY_COUNT_FACEBOOK + "," + DBAdapter.KEY_ENTRY_GPS_COORDINATES + "," + DBAdapter.KEY_ENTRY_GPS_LOCATION + "," + DBAdapter.KEY_ENTRY_TAGS + "," + DBAdapter.KEY_ENTRY_TAGS_COUNT + ","
			                 + DBAdapter.KEY_ENTRY_PHOTO_COUNT + "," + DBAdapter.KEY_ENTRY_AUDIO_COUNT
			                 + ") VALUES (strftime('%s','now')*1000," +
			                 "'Diaro','" + entry_name + "','" + entry_text + "','0','','','','','0','0','0', '0','','','Diary,Journal,Diaro - diary writing','3','0','0')");

			// The seed rows were inserted without a uid, and updateUidAndRev fills them in after
			// the rename.
			DBAdapter.mydb.execSQL("ALTER TABLE " + DB_PREFIX + TABLE_ENTRIES_NEW + " RENAME TO " + DB_PREFIX + TABLE_ENTRIES); // RENAME table 'new' to real one
			updateUidAndRev(TABLE_ENTRIES);

			// CREATE TABLE `categories`
			DBAdapter.mydb.execSQL(DBAdapter.table_categories_new_sql);

			// INSERT INTO `categories` - FIRST entry
			DBAdapter.mydb.execSQL("INSERT INTO " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES_NEW + " (" +
			        DBAdapter.KEY_CATEGORY_NAME + "," + DBAdapter.KEY_CATEGORY_COLOR + "," + DBAdapter.KEY_CATEGORY_COUNT + "," + DBAdapter.KEY_CATEGORY_POSITION
			                 + ") VALUES ('Business','#008000','0','1')");

			// INSERT INTO `categories` - SECOND entry
			DBAdapter.mydb.execSQL("INSERT INTO " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES_NEW + " (" +
			        DBAdapter.KEY_CATEGORY_NAME + "," + DBAdapter.KEY_CATEGORY_COLOR + "," + DBAdapter.KEY_CATEGORY_COUNT + "," + DBAdapter.KEY_CATEGORY_POSITION
			                 + ") VALUES ('Entertainment','#AA00D5','0','2')");

			// INSERT INTO `categories` - THIRD entry
			DBAdapter.mydb.execSQL("INSERT INTO " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES_NEW + " (" +
			        DBAdapter.KEY_CATEGORY_NAME + "," + DBAdapter.KEY_CATEGORY_COLOR + "," + DBAdapter.KEY_CATEGORY_COUNT + "," + DBAdapter.KEY_CATEGORY_POSITION
			                 + ") VALUES ('Friends','#9B4939','0','3')");

			// INSERT INTO `categories` - FOURTH entry
			DBAdapter.mydb.execSQL("INSERT INTO " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES_NEW + " (" +
			        DBAdapter.KEY_CATEGORY_NAME + "," + DBAdapter.KEY_CATEGORY_COLOR + "," + DBAdapter.KEY_CATEGORY_COUNT + "," + DBAdapter.KEY_CATEGORY_POSITION
			                 + ") VALUES ('Love','#B30000','0','4')");

			// INSERT INTO `categories` - FIFTH entry
			DBAdapter.mydb.execSQL("INSERT INTO " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES_NEW + " (" +
			        DBAdapter.KEY_CATEGORY_NAME + "," + DBAdapter.KEY_CATEGORY_COLOR + "," + DBAdapter.KEY_CATEGORY_COUNT + "," + DBAdapter.KEY_CATEGORY_POSITION
			                 + ") VALUES ('Vacations','#FDAFAF','0','5')");

			// Seeded categories get _id 1 to 5 and positions 1 to 5. "Other" is added later by the
			// helper constructor at _id 0, position 0.
			DBAdapter.mydb.execSQL("ALTER TABLE " + DB_PREFIX + TABLE_CATEGORIES_NEW + " RENAME TO " + DB_PREFIX + TABLE_CATEGORIES); // RENAME table 'new'
			// to real one
			updateUidAndRev(TABLE_CATEGORIES);

			// CREATE TABLE `tags`
			DBAdapter.mydb.execSQL(DBAdapter.table_tags_new_sql);

			// INSERT INTO `tags` - FIRST entry
			DBAdapter.mydb.execSQL("INSERT INTO " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_TAGS_NEW + " (" +
			        DBAdapter.KEY_TAG_NAME + "," + DBAdapter.KEY_TAG_COUNT
			                 + ") VALUES ('Diary','0')");

			// INSERT INTO `tags` - SECOND entry
			DBAdapter.mydb.execSQL("INSERT INTO " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_TAGS_NEW + " (" +
			        DBAdapter.KEY_TAG_NAME + "," + DBAdapter.KEY_TAG_COUNT
			                 + ") VALUES ('Journal','0')");

			// INSERT INTO `tags` - THIRD entry
			DBAdapter.mydb.execSQL("INSERT INTO " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_TAGS_NEW + " (" +
			        DBAdapter.KEY_TAG_NAME + "," + DBAdapter.KEY_TAG_COUNT
			                 + ") VALUES ('Diaro - diary writing','0')");

			DBAdapter.mydb.execSQL("ALTER TABLE " + DB_PREFIX + TABLE_TAGS_NEW + " RENAME TO " + DB_PREFIX + TABLE_TAGS); // RENAME table 'new' to real one
			updateUidAndRev(TABLE_TAGS);

			// Create table settings
			DBAdapter.mydb.execSQL(DBAdapter.table_settings_sql_new);

			// fill default data in table settings
			DBAdapter.mydb.execSQL("INSERT INTO " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_SETTINGS_NEW + " (" +
			        DBAdapter.KEY_ID + "," + DBAdapter.KEY_SETTINGS_PASSCODE + "," + DBAdapter.KEY_SETTINGS_SECURITY_QUESTION + "," + DBAdapter.KEY_SETTINGS_SECURITY_QUESTION_ANSWER + "," + DBAdapter.KEY_SETTINGS_TWITTER_TOKEN_KEY + "," + DBAdapter.KEY_SETTINGS_TWITTER_TOKEN_SECRET + ")" +
			        " VALUES ('1',NULL,NULL,NULL,NULL,NULL)");
			// The row is stored with _id 1 and all values NULL, which reads as no passcode and no
			// Twitter token.
			DBAdapter.mydb.execSQL("ALTER TABLE " + DB_PREFIX + TABLE_SETTINGS_NEW + " RENAME TO " + DB_PREFIX + TABLE_SETTINGS); // RENAME table 'new' to real one

			// CREATE TABLE `deleted`
			DBAdapter.mydb.execSQL(DBAdapter.table_deleted_sql);

			// new DB version
			DBAdapter.mydb.setVersion(DB_VERSION);
		}// --end onCreate()

		/**
		 * Each directory is attempted separately, so one failure does not stop the others.
		 */
		private void createDirs() {
			try {
				new File(Static.TEMP_PATH).mkdirs();
			}
			catch (Exception e) {
				e.getMessage();
			}
			try {
				new File(Static.BACKUP_PATH).mkdirs();
			}
			catch (Exception e) {
				e.getMessage();
			}
			try {
				new File(Static.MEDIA_PHOTO_PATH).mkdirs();
			}
			catch (Exception e) {
				e.getMessage();
			}
			try {
				new File(Static.MEDIA_AUDIO_PATH).mkdirs();
			}
			catch (Exception e) {
				e.getMessage();
			}
		}// -- end createDirs()
		
		// Called when it is necessary to upgrade the database. The onCreate(SQLiteDatabase db) method is called when the app is first
		// installed on a device and it is necessary to create the tables and initialize the data. When upgrading the DB
		// Android calls onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) in stead.
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// store a reference to the db
			DBAdapter.mydb = db;
			DBAdapter.mydb.beginTransaction();
			logError("Doing DB upgrade from " + oldVersion + " to " + newVersion);
			try {
				// A backup is attempted before any table is touched. If it fails, the upgrade
				// still goes ahead.
				new MakeBackup(mContext, true);
			}
			catch (Exception e) {
			}
			try {
				// This must run first. It gives every row a UID, and step 12 passes those UIDs to
				// DiaroMain.ReadSDCard.
				if (oldVersion < 11) {
					upgradeOlderDBThan_11();
				}
				if (oldVersion < 12) {
					upgradeOlderDBThan_12();
				}
				if (oldVersion < 13) {
					upgradeOlderDBThan_13();
				}
				if (oldVersion < 14) {
					upgradeOlderDBThan_14();
				}
				// Steps are cumulative. A database at version 10 runs all five blocks in this
				// order, and one at version 13 runs only the 14 and 66 blocks. Later blocks rely
				// on earlier ones, so a new step goes after the last check with its own threshold.
				if (oldVersion < 66) {
					upgradeOlderDBThan_66();
				}
				// ALL OK -> CONTINUE
				DBAdapter.mydb.setTransactionSuccessful();
				DBAdapter.mydb.setVersion(newVersion);
			}
			catch (Exception e) {
				// An exception skips setTransactionSuccessful, so endTransaction below does not
				// commit this transaction's table changes. Work done outside SQLite is not undone,
				// such as the preference written in upgradeOlderDBThan_13.
				logError("DB upgrade error: " + e);
			}
			finally {
				DBAdapter.mydb.endTransaction();
			}
			// Runs after the upgrade whatever its outcome.
			createDirs();
		}// --end onUpgrade();

		public void upgradeOlderDBThan_66() {
			updateSettingsTable();
			// After the settings move, a passcode stored as the text "null" or "NULL" counts as
			// unset, and its question and answer are cleared too.
			String passCode = getPassCode();
			if (passCode != null && (passCode.equals("null") || passCode.equals("NULL"))) {
				unsetPassCode();
			}
		}// --end upgradeOlderDBThan_66()

		public void upgradeOlderDBThan_14() {
			logError("upgradeOlderDBThan_14()");
			Static.renamePhotosCutExtension();
		}// --end upgradeOlderDBThan_14()

		public void upgradeOlderDBThan_13() {
			logError("upgradeOlderDBThan_13()");
			// commit() writes synchronously. This preference lives outside the database
			// transaction and stays if a later step fails.
			Static.mPrefs.edit().putInt("diaro.welcome_popup_shown", 60).commit();
		}// --end upgradeOlderDBThan_13()

		public void upgradeOlderDBThan_12() {
			logError("upgradeOlderDBThan_12()");
			Cursor entriesUidParent = DBAdapter.getAllEntriesUIDandParent();
			int count = entriesUidParent.getCount();
			for (int i = 0; i < count; i++) {
				String rowUID = entriesUidParent.getString(entriesUidParent.getColumnIndex(DBAdapter.KEY_UID));
				// The photo count comes from the entry UID, so entries must already have UIDs from
				// step 11.
				int photoCount = DiaroMain.ReadSDCard(rowUID).size();
				logError("upgradeOlderDBThan_12() rowUID: " + rowUID + ", photoCount: " + photoCount);
				ContentValues cv = new ContentValues();
				cv.put(DBAdapter.KEY_ENTRY_PHOTO_COUNT, photoCount);
				DBAdapter.updateRow(DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES, rowUID, cv);
				entriesUidParent.moveToNext();
			}
			entriesUidParent.close();
		}// --end upgradeOlderDBThan_12()

		/**
		 * Order matters. Entries are rebuilt first, then categories, whose parent conversion reads
		 * both tables.
		 */
		public void upgradeOlderDBThan_11() {
			updateEntriesTable();
			updateCategoriesTable();
			updateTagsTable();
			updateSettingsTable();
			// The ignored failure covers a deleted table that already exists.
			try {
				// CREATE TABLE `deleted`
				DBAdapter.mydb.execSQL(DBAdapter.table_deleted_sql);
			}
			catch (Exception e) {
			}
		}// --end upgradeOlderDBThan_11()

		/**
		 * Gives a fresh UID and rev "0" to every row whose uid is NULL or empty, and leaves
		 * existing UIDs alone. This lets it run on both seeded and migrated tables. tableName is
		 * passed without the prefix.
		 */
		private void updateUidAndRev(String tableName) {

			Cursor allData = DBAdapter.mydb.rawQuery("SELECT `" + DBAdapter.KEY_ID + "`, `" + DBAdapter.KEY_UID + "` FROM " + DB_PREFIX + tableName, null);
			allData.moveToFirst();
			int numRows = allData.getCount();

			for (int i = 0; i < numRows; i++) {
				long rowID = allData.getLong(allData.getColumnIndex(DBAdapter.KEY_ID));
				String rowUID = allData.getString(allData.getColumnIndex(DBAdapter.KEY_UID));
				logError("DBAdapter updateUidAndRev tableName: " + tableName + ", rowID: " + rowID + ", rowUID: " + rowUID);
				if (rowUID != null && rowUID.equals("")) {
					rowUID = null;
				}
				if (rowUID == null) {
					String newUID;
					// Category row _id 0 is "Other" and always gets UID "0", the parent value
					// entries use for it. The check compares the unprefixed name, so callers must
					// pass TABLE_CATEGORIES.
					if (!tableName.equals("categories") || rowID != 0) { // if NOT category "Other"
						GenerationOfUID genObj = new GenerationOfUID(mContext);
						// The table name plus the row index is passed in, e.g. "entries3" for the
						// fourth row.
						newUID = genObj.generateUID(tableName + i);
					}
					else {
						newUID = "0";
					}

					ContentValues args = new ContentValues();
					args.put(DBAdapter.KEY_UID, newUID);
					args.put(DBAdapter.KEY_REV, "0");
					// Rows are matched by _id because they have no usable uid yet.
					mydb.update(DBAdapter.DB_PREFIX + tableName, args, DBAdapter.KEY_ID + "='" + rowID + "'", null);
					logError("DB upgrade tableName: " + tableName + ", rowID: " + rowID + ", newUID: " + newUID);
				}
				allData.moveToNext();
			}
			allData.close();
		}// --end updateUidAndRev()

		/**
		 * Rebuilds entries in the current layout by creating the new table, copying rows, dropping
		 * the old one and renaming. _id is copied so rows keep their old IDs, which category
		 * parents still refer to. uid, rev and entry_name are not copied and start as NULL.
		 */
		private void updateEntriesTable() {
			// CREATE TABLE `entries_new`
			DBAdapter.mydb.execSQL(DBAdapter.table_entries_new_sql);

			// insert from old table to a new one
			DBAdapter.mydb.execSQL("INSERT INTO " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES_NEW + " (" +
			        DBAdapter.KEY_ID + "," + DBAdapter.KEY_ENTRY_DATE + "," + DBAdapter.KEY_ENTRY_VIA + "," + DBAdapter.KEY_ENTRY_TEXT + "," + DBAdapter.KEY_ENTRY_PARENT + "," + DBAdapter.KEY_ENTRY_USERNAME + "," + DBAdapter.KEY_ENTRY_TWITTER_ID + "," + DBAdapter.KEY_ENTRY_FACEBOOK_USER + "," + DBAdapter.KEY_ENTRY_FACEBOOK_ID + "," + DBAdapter.KEY_ENTRY_POST_TWITTER + "," + DBAdapter.KEY_ENTRY_POST_FACEBOOK + "," + DBAdapter.KEY_ENTRY_COUNT_TWITTER + "," + DBAdapter.KEY_ENTRY_COUNT_FACEBOOK + "," + DBAdapter.KEY_ENTRY_GPS_COORDINATES + "," + DBAdapter.KEY_ENTRY_GPS_LOCATION + "," + DBAdapter.KEY_ENTRY_TAGS + "," + DBAdapter.KEY_ENTRY_TAGS_COUNT + ","
			                 + DBAdapter.KEY_ENTRY_PHOTO_COUNT + "," + DBAdapter.KEY_ENTRY_AUDIO_COUNT + ")" +
			                 " SELECT " +
			                 DBAdapter.KEY_ID + "," + DBAdapter.KEY_ENTRY_DATE + "," + DBAdapter.KEY_ENTRY_VIA + "," + DBAdapter.KEY_ENTRY_TEXT + "," + DBAdapter.KEY_ENTRY_PARENT + "," + DBAdapter.KEY_ENTRY_USERNAME + "," + DBAdapter.KEY_ENTRY_TWITTER_ID + "," + DBAdapter.KEY_ENTRY_FACEBOOK_USER + "," + DBAdapter.KEY_ENTRY_FACEBOOK_ID + "," + DBAdapter.KEY_ENTRY_POST_TWITTER + "," + DBAdapter.KEY_ENTRY_POST_FACEBOOK + "," + DBAdapter.KEY_ENTRY_COUNT_TWITTER + "," + DBAdapter.KEY_ENTRY_COUNT_FACEBOOK + "," + DBAdapter.KEY_ENTRY_GPS_COORDINATES + "," + DBAdapter.KEY_ENTRY_GPS_LOCATION + "," + DBAdapter.KEY_ENTRY_TAGS + "," + DBAdapter.KEY_ENTRY_TAGS_COUNT + ","
			                 + DBAdapter.KEY_ENTRY_PHOTO_COUNT + "," + DBAdapter.KEY_ENTRY_AUDIO_COUNT +
			                 " FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES);

			// DROP old table
			DBAdapter.mydb.execSQL("DROP TABLE " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES);

			DBAdapter.mydb.execSQL("ALTER TABLE " + DB_PREFIX + TABLE_ENTRIES_NEW + " RENAME TO " + DB_PREFIX + TABLE_ENTRIES); // RENAME table 'new' to real one
			updateUidAndRev(TABLE_ENTRIES);
			
			// Runs after updateUidAndRev, so every entry already has a UID.
			Static.renameOldDirectoriesFromIDtoUID();
		}// --end updateEntriesTable()

		/**
		 * Same rebuild for categories. _id, name, color and count are copied. Position starts
		 * NULL, and uid and rev are filled in by updateUidAndRev below.
		 */
		private void updateCategoriesTable() {

			// CREATE TABLE `categories_new`
			DBAdapter.mydb.execSQL(DBAdapter.table_categories_new_sql);

			// insert from old table to a new one
			DBAdapter.mydb.execSQL("INSERT INTO " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES_NEW +
			        " (" + DBAdapter.KEY_ID + "," + DBAdapter.KEY_CATEGORY_NAME + "," + DBAdapter.KEY_CATEGORY_COLOR + "," + DBAdapter.KEY_CATEGORY_COUNT + ")" +
			        " SELECT " + DBAdapter.KEY_ID + "," + DBAdapter.KEY_CATEGORY_NAME + "," + DBAdapter.KEY_CATEGORY_COLOR + "," + DBAdapter.KEY_CATEGORY_COUNT + " FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES);

			// DROP old table
			DBAdapter.mydb.execSQL("DROP TABLE " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_CATEGORIES);

			DBAdapter.mydb.execSQL("ALTER TABLE " + DB_PREFIX + TABLE_CATEGORIES_NEW + " RENAME TO " + DB_PREFIX + TABLE_CATEGORIES); // RENAME table 'new' to real one
			updateUidAndRev(TABLE_CATEGORIES);

			// This must follow updateUidAndRev above. With a null list, each numeric entry parent
			// is looked up by _id in the rebuilt categories table, whose rows kept their old _id
			// values, and is replaced by that category's UID.
			updateEntriesParentFromCategoryIDtoUID(null);
		}// --end updateCategoriesTable()

		/**
		 * Same rebuild for tags. Only _id, name and count are carried over.
		 */
		private void updateTagsTable() {
			// CREATE TABLE `tags_new`
			DBAdapter.mydb.execSQL(DBAdapter.table_tags_new_sql);

			// insert from old table to a new one
			DBAdapter.mydb.execSQL("INSERT INTO " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_TAGS_NEW +
			        " (" + DBAdapter.KEY_ID + "," + DBAdapter.KEY_TAG_NAME + "," + DBAdapter.KEY_TAG_COUNT + ")" +
			        " SELECT " + DBAdapter.KEY_ID + "," + DBAdapter.KEY_TAG_NAME + "," + DBAdapter.KEY_TAG_COUNT + " FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_TAGS);

			// DROP old table
			DBAdapter.mydb.execSQL("DROP TABLE " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_TAGS);

			DBAdapter.mydb.execSQL("ALTER TABLE " + DB_PREFIX + TABLE_TAGS_NEW + " RENAME TO " + DB_PREFIX + TABLE_TAGS); // RENAME table 'new' to real one
			updateUidAndRev(TABLE_TAGS);
		}// --end updateTagsTable()

		private void updateSettingsTable() {
			logError("updateSettingsTable()");
			Cursor oldSettings = mydb.rawQuery("SELECT * FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_SETTINGS + " WHERE " + DBAdapter.KEY_ID + "='1'", null);
			oldSettings.moveToFirst();
			int KEY_SETTINGS_PASSCODE_COLUMN = oldSettings.getColumnIndex(DBAdapter.KEY_SETTINGS_PASSCODE);
			// A missing passcode column marks the old settings layout, whose values are moved to
			// the new columns. Otherwise nothing changes, so this can run from both step 11 and
			// step 66.
			if (KEY_SETTINGS_PASSCODE_COLUMN == -1) {
				// old settings layout: passcode in facebook_password, "question|answer" in facebook_login
				String facebook_password = oldSettings.getString(oldSettings.getColumnIndex("facebook_password"));
				StringTokenizer split = null;
				String pc_pcsq_user = null;
				String pc_pcsq_pass = null;

				try {
					// The old facebook_login holds "question|answer": "pet|Rex" gives question
					// "pet" and answer "Rex". StringTokenizer skips empty tokens, so "|Rex" gives
					// question "Rex" and no answer. A single token leaves the answer null, and a
					// NULL value leaves both null.
					split = new StringTokenizer(oldSettings.getString(oldSettings.getColumnIndex("facebook_login")), "|");
					pc_pcsq_user = split.nextToken();
					pc_pcsq_pass = split.nextToken();
				}
				catch (Exception e) {
				}
				String twitterTokenKey = oldSettings.getString(oldSettings.getColumnIndex("twitter_login"));
				String twitter_password = oldSettings.getString(oldSettings.getColumnIndex("twitter_password"));
				// CREATE TABLE settings
				mydb.execSQL(DBAdapter.table_settings_sql_new);
				// insert to a new one
				ContentValues cv = new ContentValues();
				cv.put(DBAdapter.KEY_ID, "1");
				cv.put(DBAdapter.KEY_SETTINGS_PASSCODE, facebook_password);
				cv.put(DBAdapter.KEY_SETTINGS_SECURITY_QUESTION, pc_pcsq_user);
				cv.put(DBAdapter.KEY_SETTINGS_SECURITY_QUESTION_ANSWER, pc_pcsq_pass);
				cv.put(DBAdapter.KEY_SETTINGS_TWITTER_TOKEN_KEY, twitterTokenKey);
				cv.put(DBAdapter.KEY_SETTINGS_TWITTER_TOKEN_SECRET, twitter_password);
				// The row is inserted with explicit _id 1, the only row that the settings queries
				// read.
				DBAdapter.mydb.insert(DBAdapter.DB_PREFIX + DBAdapter.TABLE_SETTINGS_NEW, null, cv);
				// DROP old settings table
				DBAdapter.mydb.execSQL("DROP TABLE " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_SETTINGS);
				// RENAME table 'new' to real one
				DBAdapter.mydb.execSQL("ALTER TABLE " + DB_PREFIX + TABLE_SETTINGS_NEW + " RENAME TO " + DB_PREFIX + TABLE_SETTINGS);
			}// --end if KEY_SETTINGS_PASSCODE_COLUMN == -1
			oldSettings.close();
		}// --end updateSettingsTable()
	}// --- end DatabaseHelper class
}// --end DBAdapter class
