/*
 * Wraps one SQLite database of diary entries, categories, tags and a one-row settings table behind
 * methods that share the static connection mydb. Constructing a DBAdapter runs the nested
 * SQLiteOpenHelper, which creates or migrates the schema and seeds default rows, then closes the
 * connection again. Later callers reopen it with sqlOpen, which opens the file by a fixed path,
 * and the query and write methods then use mydb directly. The three code checks, checkEntry and
 * reorderCategories close it on exit, while other methods leave it open and return cursors the
 * caller must close. Category order lives in a position column that reorderCategories renumbers.
 */
package syrelix.Diaro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DBAdapter
{
    public static final String KEY_TWITTER_ID = "twitterID";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_FACEBOOK_USER = "facebookUser";
    public static final String KEY_COUNT_FACEBOOK = "countFacebook";
    public static final String KEY_PARENT = "parent";
    public static final String KEY_COUNT_TWITTER = "countTwitter";
    public static final String KEY_POST_FACEBOOK = "postFacebook";
    public static final String KEY_POST_TWITTER = "postTwitter";
    public static final String KEY_VIA = "via";
    public static final String KEY_DATE = "date";
    public static final String KEY_TEXT = "text";
    /**
     * KEY_ROWID and KEY_TAG_ID are both _id, so either names the key column of any table here.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_TAG_ID = "_id";
    public static final String KEY_TAG_NAME = "tag_name";
    public static final String KEY_CATEGORIES = "categories";
    public static final String KEY_CATEGORIES_NAME = "category_name";
    public static final String KEY_CATEGORIES_COLOR = "category_color";
    public static final String KEY_GPS_COORDINATES = "gps_coord";
    public static final String KEY_GPS_LOCATION = "gps_location";
    public static final String KEY_TAGS = "tags";
    public static final String KEY_PHOTO_COUNT = "photoCount";
    public static final String KEY_AUDIO_COUNT = "audioCount";
    /**
     * Sort key for categories; reorderCategories expects positions running 0 to n-1 without gaps
     * and keeps them that way.
     */
    public static final String KEY_CATEGORIES_POSITION = "position";
    public static final String KEY_TAGS_COUNT = "tagsCount";
    private static final String DB_NAME = "DiaroDB";
    /**
     * These spell out DB_PREFIX plus entries or tags, so they name the same tables the DDL strings
     * build from DB_PREFIX.
     */
    public static final String TABLE_ENTRIES = "diaro_entries";
    public static final String TABLE_TAGS = "diaro_tags";
    /**
     * Version 10 is what onCreate stamps; onUpgrade has migration steps only for stored versions 5
     * to 9.
     */
    private static final int DB_VERSION = 10;
    /**
     * One connection shared by every method and the helper: sqlOpen replaces it and sqlClose
     * closes it, so after a method that closes it the next caller must reopen. It stays null until
     * a DBAdapter is constructed or sqlOpen runs, and the isOpen checks need it assigned first.
     */
    public static SQLiteDatabase mydb;
    private final Context context;
    /**
     * openDataBase opens the file at this fixed path plus DB_NAME instead of going through the
     * helper.
     */
    private static final String DB_PATH = "/data/data/syrelix.Diaro/databases/";
    private static final String DB_PREFIX = "diaro_";
    /**
     * Created under a _new name and then renamed, so one statement builds the table on a fresh
     * install and also serves as the copy target in onUpgrade. Dates are epoch milliseconds, and
     * parent holds the category _id as text.
     */
    private static String table_entries_new = "CREATE TABLE " + (DB_PREFIX + "entries") + "_new" + " (_id INTEGER PRIMARY KEY,date LONG,via TEXT,text TEXT,parent TEXT,username TEXT,twitterID TEXT,facebookUser TEXT,facebookID TEXT,postTwitter TEXT,postFacebook TEXT,countTwitter TEXT,countFacebook TEXT,gps_coord TEXT,gps_location TEXT,tags TEXT,tagsCount INTEGER,photoCount INTEGER,audioCount INTEGER);";
    /**
     * onCreate renames this table straight away, while onUpgrade fills it from the old categories
     * table first.
     */
    private static String table_categories_new = "CREATE TABLE " + (DB_PREFIX + "categories") + "_new" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, category_name TEXT, category_description TEXT, category_color TEXT, count INTEGER, position INTEGER);";
    /**
     * Plain categories table, used only by createsNewTables in the upgrades from versions 5 and 6.
     */
    private static String table_categories = "CREATE TABLE " + (DB_PREFIX + "categories") + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , category_name TEXT, category_description TEXT, category_color TEXT, count INTEGER, position INTEGER);";
    private static String table_tags = "CREATE TABLE " + (DB_PREFIX + "tags") + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , tag_name TEXT, count INTEGER);";
    /**
     * Holds one row with _id 1, which every settings read and update in this class targets.
     */
    private static String table_settings = "CREATE TABLE " + (DB_PREFIX + "settings") + " (secret TEXT, secretCode TEXT, _id INTEGER PRIMARY KEY, twitter_login TEXT, twitter_password TEXT, facebook_login TEXT, facebook_password TEXT);";

    /**
     * Building the helper does the work: its constructor opens the database, which makes
     * SQLiteOpenHelper run onCreate or onUpgrade, and then closes mydb.
     */
    public DBAdapter(Context ctx)
    {
        this.context = ctx;
        DatabaseHelper myDBHelper = new DatabaseHelper(context);
    }

    /**
     * Creates and migrates the schema; all of this happens inside the constructor's
     * getWritableDatabase call.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, DB_NAME, null, DB_VERSION);
            // getWritableDatabase triggers onCreate on a missing database or onUpgrade when the
            // stored version is below DB_VERSION; storing it in mydb lets sqlClose close it at
            // once.
            mydb = getWritableDatabase();
            sqlClose();
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {

            // Categories and entries are built under their _new names and renamed right away,
            // giving the names the rest of the class queries.
            db.execSQL(table_settings);
            db.execSQL(table_categories_new);
            db.execSQL("ALTER TABLE " + (DB_PREFIX + "categories") + "_new RENAME TO " + (DB_PREFIX + "categories") + ";");

            db.execSQL(table_tags);
            db.execSQL(table_entries_new);
            db.execSQL("ALTER TABLE " + (DB_PREFIX + "entries") + "_new RENAME TO " + (DB_PREFIX + "entries") + ";");


            // Column order is secret, secretCode, _id, then two login/password pairs, so row 1
            // gets _id 1, empty strings, and NULL in secret, secretCode and the second login. On a
            // fresh database checkAnswerCode reads null and returns false, and checkPassCodeExists
            // on the second password sees length 0 and returns false.
            db.execSQL("INSERT INTO " + (DB_PREFIX + "settings") + " VALUES(NULL,NULL,1,'','',NULL,'');");
            // The date is strftime seconds times 1000, the same milliseconds form entries sort on,
            // and parent '1' points at the second category seeded below.
            db.execSQL("INSERT INTO " + (DB_PREFIX + "entries") + " (date,via,text,parent,username,twitterID,facebookUser,facebookID,postTwitter,postFacebook,countTwitter,countFacebook,gps_coord,gps_location,tags,tagsCount,photoCount,audioCount) VALUES (strftime('%s','now')*1000, 'Diaro', 'Welcome to Diaro!', '1', '', '', '', '', '0', '0', '0', '0','','','Diary,Journal,Diaro - diary writing','3','0','0')");
            // Others is forced to _id 0 and position 0; AUTOINCREMENT then gives the next category
            // max id plus one, which is 1, the parent of the welcome entry, matching its count of
            // 1.
            db.execSQL("INSERT INTO " + (DB_PREFIX + "categories") + " (_id,category_name,category_color,count,position) VALUES ('0','Others','#ffffff','0','0')");
            db.execSQL("INSERT INTO " + (DB_PREFIX + "categories") + " (category_name,category_color,count,position) VALUES ('Business','#008000','1','1')");
            db.execSQL("INSERT INTO " + (DB_PREFIX + "tags") + " (tag_name,count) VALUES ('Diary','0')");
            db.execSQL("INSERT INTO " + (DB_PREFIX + "tags") + " (tag_name,count) VALUES ('Journal','0')");
            db.execSQL("INSERT INTO " + (DB_PREFIX + "tags") + " (tag_name,count) VALUES ('Diaro - diary writing','0')");
            DiaroMain.stateRefresh = true;
            db.setVersion(DB_VERSION);
            // Media and backup folders are made after first creation and again after every
            // upgrade.
            createDirs();
        }

        /**
         * Each mkdirs sits in its own try so a SecurityException on one path does not stop the
         * rest; mkdirs also creates missing parents and returns false, ignored here, when the
         * folder already exists.
         */
        private void createDirs()
        {
            try
            {
                (new File(DiaroMain.MEDIA_DIRECTORY_TEMP)).mkdirs();
            } catch (SecurityException e)
            {
                String message = e.getMessage();
            }
            try
            {
                (new File(DiaroMain.BACKUP_DIRECTORY)).mkdirs();
            } catch (SecurityException e)
            {
                String message = e.getMessage();
            }
            try
            {
                (new File(DiaroMain.MEDIA_DIRECTORY_PHOTO)).mkdirs();
            } catch (SecurityException e)
            {
                String message = e.getMessage();
            }
            try
            {
                (new File(DiaroMain.MEDIA_DIRECTORY_AUDIO)).mkdirs();
            } catch (SecurityException e)
            {
                String message = e.getMessage();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // All migration statements share one transaction: if any execSQL throws,
            // setTransactionSuccessful is skipped and endTransaction rolls the steps back.
            db.beginTransaction();
            try
            {
                // Each case ends in break, so exactly one migration runs for the stored version;
                // versions outside 5 to 9 run none and still get the new version number.
                switch (oldVersion)
                {
                    // Versions 5 and 6 get fresh categories and tags tables with default rows,
                    // then entries are copied into the wider table, the old one dropped and the
                    // copy renamed. Columns not copied, such as tags and the photo and audio
                    // counts, start as NULL; version 5 copies no GPS columns while version 6 does.
                    case 5:
                        createsNewTables(db);
                        db.execSQL("INSERT INTO " + (DB_PREFIX + "entries") + "_new (_id,date,via,text,parent,username,twitterID,facebookUser,facebookID,postTwitter,postFacebook,countTwitter,countFacebook) SELECT _id,date,via,text,parent,username,twitterID,facebookUser,facebookID,postTwitter,postFacebook,countTwitter,countFacebook FROM " + (DB_PREFIX + "entries") + ";");
                        db.execSQL("DROP TABLE " + (DB_PREFIX + "entries") + ";");
                        db.execSQL("ALTER TABLE " + (DB_PREFIX + "entries") + "_new RENAME TO " + (DB_PREFIX + "entries") + ";");
                        break;
                    case 6:
                        createsNewTables(db);
                        db.execSQL("INSERT INTO " + (DB_PREFIX + "entries") + "_new (_id,date,via,text,parent,username,twitterID,facebookUser,facebookID,postTwitter,postFacebook,countTwitter,countFacebook,gps_coord,gps_location) SELECT _id,date,via,text,parent,username,twitterID,facebookUser,facebookID,postTwitter,postFacebook,countTwitter,countFacebook,gps_coord,gps_location FROM " + (DB_PREFIX + "entries") + ";");
                        db.execSQL("DROP TABLE " + (DB_PREFIX + "entries") + ";");
                        db.execSQL("ALTER TABLE " + (DB_PREFIX + "entries") + "_new RENAME TO " + (DB_PREFIX + "entries") + ";");
                        break;
                    // Versions 7 to 9 run the same rebuild: _id, name, color and count are copied
                    // into the table with position, which stays NULL until reorderCategories(0, 0)
                    // renumbers it; category_description is not carried over.
                    case 7:
                        db.execSQL(table_categories_new);
                        db.execSQL("INSERT INTO " + (DB_PREFIX + "categories") + "_new (_id, category_name, category_color, count) SELECT _id, category_name, category_color, count FROM " + (DB_PREFIX + "categories") + ";");
                        db.execSQL("DROP TABLE " + (DB_PREFIX + "categories") + ";");
                        db.execSQL("ALTER TABLE " + (DB_PREFIX + "categories") + "_new RENAME TO " + (DB_PREFIX + "categories") + ";");
                        break;
                    case 8:
                        db.execSQL(table_categories_new);
                        db.execSQL("INSERT INTO " + (DB_PREFIX + "categories") + "_new (_id, category_name, category_color, count) SELECT _id, category_name, category_color, count FROM " + (DB_PREFIX + "categories") + ";");
                        db.execSQL("DROP TABLE " + (DB_PREFIX + "categories") + ";");
                        db.execSQL("ALTER TABLE " + (DB_PREFIX + "categories") + "_new RENAME TO " + (DB_PREFIX + "categories") + ";");
                        break;
                    case 9:
                        db.execSQL(table_categories_new);
                        db.execSQL("INSERT INTO " + (DB_PREFIX + "categories") + "_new (_id, category_name, category_color, count) SELECT _id, category_name, category_color, count FROM " + (DB_PREFIX + "categories") + ";");
                        db.execSQL("DROP TABLE " + (DB_PREFIX + "categories") + ";");
                        db.execSQL("ALTER TABLE " + (DB_PREFIX + "categories") + "_new RENAME TO " + (DB_PREFIX + "categories") + ";");
                        break;
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            // Reached only when no statement threw, since an exception leaves through the finally
            // block.
            db.setVersion(newVersion);
            createDirs();
        }

        /**
         * Opens read-write by the fixed path and stores the connection in mydb as well as
         * returning it.
         */
        public static SQLiteDatabase openDataBase() throws SQLException
        {
            String myPath = DB_PATH + DB_NAME;
            mydb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            return mydb;

        }

        /**
         * Used only by the version 5 and 6 upgrades: makes the entries copy target, a categories
         * table with Others at _id 0 and one more row, and the tags table with three tags at count
         * 0. Unlike onCreate it sets no count or position on the categories.
         */
        private void createsNewTables(SQLiteDatabase db)
        {
            db.execSQL(table_entries_new);
            db.execSQL(table_categories);
            db.execSQL("INSERT INTO " + (DB_PREFIX + "categories") + " (_id,category_name,category_color) VALUES ('0','Others','#ffffff')");
            db.execSQL("INSERT INTO " + (DB_PREFIX + "categories") + " (category_name,category_color) VALUES ('Business','#008000')");
            db.execSQL(table_tags);
            db.execSQL("INSERT INTO " + (DB_PREFIX + "tags") + " (tag_name,count) VALUES ('Diary','0')");
            db.execSQL("INSERT INTO " + (DB_PREFIX + "tags") + " (tag_name,count) VALUES ('Journal','0')");
            db.execSQL("INSERT INTO " + (DB_PREFIX + "tags") + " (tag_name,count) VALUES ('Diaro - diary writing','0')");
        }
    }

    //reorder categories
    public static void reorderCategories(int from, int to)
    {
        // Moves the category at position from to position to and shifts those between by one.
        // start and end bound the shifted range and pos is the shift sign; from 1 to 3 gives start
        // 1, end 3, pos 1, so old positions 2 and 3 become 1 and 2 and the moved row becomes 3.
        int start = (from < to) ? from : to;
        int end = (from > to) ? from : to;
        int pos = (from > to) ? -1 : 1;

        // mydb must already be assigned; it is reopened here because earlier calls may have closed
        // it.
        if (!mydb.isOpen())
        {
            sqlOpen();
        }

        // Rows come sorted by position, so loop index i stands for the row at position i before
        // the move.
        Cursor allcats = getAllCategories(false);

        // from 0 and to 0 means renumber: start -1, end n-1 and shift 0 write i as each row's
        // position, so three rows with any positions end up 0, 1, 2 in their current order.
        if (from == 0 && to == 0)
        {
            start = -1;
            end = allcats.getCount() - 1;
            pos = 0;
        }

        //changing the category position
        if (start > -1)
        {

            // A category must hold position from, otherwise the cursor is empty and getLong
            // throws.
            Cursor cat = getCategoryByPosition(from);
            ContentValues stateValues = new ContentValues();
            stateValues.put(KEY_CATEGORIES_POSITION, to);
            updateCategory(cat.getLong(cat.getColumnIndex("_id")), stateValues);
            cat.close();

            // Moving to 0, for example from 3, gives start 0 and end 3; lowering both makes the
            // loop shift rows 0 to 2 up to positions 1 to 3.
            if (from > 0 && to == 0)
            {
                start--;
                end--;
            }

            // Moving down elsewhere, for example from 3 to 1, gives start 1, end 3 and pos -1; the
            // range drops to 0..2, so i 1 and 2 become 2 and 3 while i 3, the moved row, is left
            // alone.
            if (pos == -1 && to != 0)
            {
                start--;
                end--;
            }
        }

        for (int i = 0; i < allcats.getCount(); i++)
        {

            // The range excludes start and includes end, and val = i - pos moves each row one step
            // toward the gap left by the moved row.
            if (i > start && i <= end)
            {
                int val = i - pos;
                ContentValues stateValues = new ContentValues();
                stateValues.put(KEY_CATEGORIES_POSITION, val);
                updateCategory(allcats.getLong(allcats.getColumnIndex("_id")), stateValues);
            }
            allcats.moveToNext();
        }
        allcats.close();
        // Leaves mydb closed, which is why getAllCategories checks isOpen after calling this.
        sqlClose();
    }

    //OPEN DB
    public static boolean sqlOpen()
    {
        // Replaces the shared connection with a newly opened one; true means mydb is non-null.
        mydb = DatabaseHelper.openDataBase();
        if (mydb == null)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    //CLOSE DB
    public static void sqlClose()
    {
        // The isOpen check avoids closing twice, but mydb must already be assigned.
        if (mydb.isOpen())
        {
            mydb.close();
        }
    }

    //ENTRIES
    public static Cursor getAllEntries(String where, String limit)
    {
        // where must be empty or a full clause starting with WHERE and using the aliases de and
        // dc; limit must be non-null, with empty meaning no limit and 10 becoming LIMIT 10.
        String lim = "";
        if (!limit.equals(""))
        {
            lim = "LIMIT " + limit;
        }
        // LEFT JOIN keeps entries whose parent matches no category, giving null name and color.
        // parent is TEXT and _id INTEGER, so SQLite converts the text for the comparison and '1'
        // matches 1. Newest date first, _id breaking ties; the cursor is not moved and the caller
        // closes it.
        Cursor c = mydb.rawQuery("SELECT de." + "*, dc." + KEY_CATEGORIES_NAME + ", dc." + KEY_CATEGORIES_COLOR + " FROM " +
                TABLE_ENTRIES + " de LEFT JOIN " + DBAdapter.DB_PREFIX + "categories dc ON de." + KEY_PARENT + "=dc._id " +
                where + " ORDER by de." + KEY_DATE + " DESC, de._id DESC " + lim, null);
        return c;
    }

    //ENTRIES COUNT
    public static int getCount(String where, String limit)
    {
        String lim = "";
        if (!limit.equals(""))
        {
            lim = "LIMIT " + limit;
        }
        // Same join, filter and limit as getAllEntries, so the count matches that query for the
        // same arguments; a limit caps the count.
        Cursor c = mydb.rawQuery("SELECT de." + "* FROM " + TABLE_ENTRIES + " de LEFT JOIN " + DBAdapter.DB_PREFIX +
                "categories dc ON de." + KEY_PARENT + "=dc._id " + where + " ORDER by de." + KEY_DATE + " DESC, de._id DESC " + lim, null);

        int count = c.getCount();
        c.close();

        return count;
    }

    // get specific entry
    public static Cursor getEntry(long _rowIndex)
    {
        // The cursor is moved to its first row; with no matching _id it is empty, and the caller
        // closes it.
        Cursor mCursor =
                mydb.rawQuery("SELECT de." + "*, dc." + KEY_CATEGORIES_NAME + ", dc." + KEY_CATEGORIES_COLOR + " FROM " +
                        TABLE_ENTRIES + " de LEFT JOIN " + DBAdapter.DB_PREFIX + "categories dc ON de." + KEY_PARENT + "=dc._id WHERE de.`_id`='" + _rowIndex + "'", null);
        mCursor.moveToFirst();
        return mCursor;
    }

    //check if entry exist
    public boolean checkEntry(long _rowIndex)
    {
        boolean entryStatus = false;
        // Needs mydb open and closes it on return, whatever the result.
        Cursor mCursor =
                mydb.rawQuery("SELECT * FROM " + TABLE_ENTRIES + " WHERE `_id`='" + _rowIndex + "'", null);
        mCursor.moveToFirst();
        if (mCursor.getCount() > 0)
        {
            entryStatus = true;
        }
        mCursor.close();
        sqlClose();
        return entryStatus;
    }

    //get pref
    public static Cursor getSettings()
    {
        // Reopens mydb and leaves it open; the cursor holds row 1's first login/password pair and
        // must be closed by the caller.
        sqlOpen();
        Cursor mCursor = mydb.rawQuery("SELECT twitter_login, twitter_password FROM " + DB_PREFIX + "settings WHERE `_id`='1'", null);
        mCursor.moveToFirst();

        return mCursor;
    }

    //check pass code exist
    public static boolean checkPassCodeExists(String queryField)
    {
        sqlOpen();
        // queryField is spliced in as a column name of the settings table.
        Cursor mCursor =
                mydb.rawQuery("SELECT " + queryField + " FROM " + DB_PREFIX + "settings WHERE `_id`='1'", null);
        mCursor.moveToFirst();

        try
        {
            // True only for a non-empty value. A NULL column makes getString return null and the
            // length call throw NullPointerException, and a missing row makes getString throw too,
            // so both return false. Every path closes cursor and database.
            if (mCursor.getString(0).length() > 0)
            {
                mCursor.close();
                sqlClose();
                return true;
            }
            else
            {
                mCursor.close();
                sqlClose();
                return false;
            }
        } catch (NullPointerException ex)
        {
            mCursor.close();
            sqlClose();
            return false;
        } catch (Exception ex)
        {
            mCursor.close();
            sqlClose();
            return false;
        }

    }

    //check pass code
    public static boolean checkPassCode(String passCode)
    {
        sqlOpen();
        Cursor mCursor =
                mydb.rawQuery("SELECT facebook_password FROM " + DB_PREFIX + "settings WHERE `_id`='1'", null);

        mCursor.moveToFirst();

        try
        {
            // Exact, case-sensitive match with the stored value; a NULL value or missing row ends
            // in a caught exception and false.
            if (mCursor.getString(0).equals(passCode))
            {
                mCursor.close();
                sqlClose();
                return true;
            }
            else
            {
                mCursor.close();
                sqlClose();
                return false;
            }
        } catch (NullPointerException ex)
        {
            mCursor.close();
            sqlClose();
            return false;
        } catch (Exception ex)
        {
            mCursor.close();
            sqlClose();
            return false;
        }

    }

    //check answer code
    public static boolean checkAnswerCode(String passCode)
    {
        sqlOpen();
        Cursor mCursor =
                mydb.rawQuery("SELECT facebook_login FROM " + DB_PREFIX + "settings WHERE `_id`='1'", null);

        mCursor.moveToFirst();

        try
        {
            // Same check as checkPassCode against the second login column, which updateSettings
            // fills from fb_secret.
            if (mCursor.getString(0).equals(passCode))
            {
                mCursor.close();
                sqlClose();
                return true;
            }
            else
            {
                mCursor.close();
                sqlClose();
                return false;
            }
        } catch (NullPointerException ex)
        {
            mCursor.close();
            sqlClose();
            return false;
        } catch (Exception ex)
        {
            mCursor.close();
            sqlClose();
            return false;
        }

    }

    //update pref
    public static boolean updateSettings(String fb_pass, String fb_secret, String userKey, String userSecret)
    {
        // Only non-null arguments become columns, so null keeps the stored value; fb_pass alone
        // changes only the column checkPassCode reads. With all four null the ContentValues is
        // empty, which SQLiteDatabase.update rejects with an IllegalArgumentException. mydb is
        // left open.
        sqlOpen();
        ContentValues stateValues = new ContentValues();
        if (fb_secret != null)
        {
            stateValues.put("facebook_login", fb_secret);
        }
        if (fb_pass != null)
        {
            stateValues.put("facebook_password", fb_pass);
        }
        if (userKey != null)
        {
            stateValues.put("twitter_login", userKey);
        }
        if (userSecret != null)
        {
            stateValues.put("twitter_password", userSecret);
        }
        return mydb.update(DB_PREFIX + "settings", stateValues, "_id" + "=" + 1, null) > 0;
    }

    //entries insert
    public static long insertEntry(ContentValues stateValues)
    {
        long rowID = 0;
        // Returns 0 without inserting when text is exactly the empty string or the connection is
        // read-only; a missing text key still inserts because "".equals(null) is false.
        // SQLiteDatabase.insert itself returns -1 on failure.
        if (!"".equals(stateValues.get(KEY_TEXT)) && !mydb.isReadOnly())
        {
            rowID = mydb.insert(TABLE_ENTRIES, null, stateValues);
        }
        return rowID;
    }

    //entries update
    public static boolean updateEntry(long rowIndex, ContentValues stateValues)
    {
        // rowIndex goes straight into the where clause; true means at least one row changed.
        return mydb.update(TABLE_ENTRIES, stateValues, KEY_ROWID + "=" + rowIndex, null) > 0;
    }

    //entries deletion
    public static boolean deleteRow(long rowIndex)
    {
        return mydb.delete(TABLE_ENTRIES, KEY_ROWID + "=" + rowIndex, null) > 0;
    }

    //retrieves all categories
    public static Cursor getAllCategories(boolean reorder)
    {
        // Renumbering runs only when reorder is true and DiaroMain.first is set.
        if (reorder)
        {
            if (DiaroMain.first)
            {
                reorderCategories(0, 0);
            }
        }

        // reorderCategories closes mydb, so it is reopened here.
        if (!mydb.isOpen())
        {
            sqlOpen();
        }

        // entriesCount counts entries whose parent equals the category _id, compared numerically
        // as in getAllEntries. Sorting by position means that after reorderCategories(0, 0) the
        // row index equals the position.
        Cursor c = mydb.rawQuery("SELECT *" + ", (SELECT COUNT(*) FROM " + TABLE_ENTRIES + " WHERE `" + KEY_PARENT + "`=cat." + KEY_ROWID + ") as entriesCount " + " FROM " + DB_PREFIX + "categories cat" + " ORDER by cat." + KEY_CATEGORIES_POSITION, null);
        c.moveToFirst();
        return c;
    }

    // get specific category
    public static Cursor getCategory(long _rowIndex)
    {
        Cursor mCursor =
                mydb.rawQuery("SELECT dc." + KEY_CATEGORIES_NAME + ", dc." + KEY_CATEGORIES_COLOR + " FROM " +
                        DB_PREFIX + "categories dc WHERE dc.`_id`='" + _rowIndex + "'", null);
        mCursor.moveToFirst();
        return mCursor;
    }

    // get specific category by position
    public static Cursor getCategoryByPosition(long _rowIndex)
    {
        // position is compared to a quoted number, and its INTEGER affinity turns '2' into 2. The
        // schema does not make positions unique, so with duplicates the cursor starts on whichever
        // match SQLite returns first.
        Cursor mCursor =
                mydb.rawQuery("SELECT * FROM " +
                        DB_PREFIX + "categories dc WHERE dc.`position`='" + _rowIndex + "'", null);
        mCursor.moveToFirst();
        return mCursor;
    }

    //categories insert
    public static long insertCategory(ContentValues stateValues)
    {
        long rowID = 0;
        // Same rule as insertEntry, keyed on category_name.
        if (!"".equals(stateValues.get(KEY_CATEGORIES_NAME)) && !mydb.isReadOnly())
        {
            rowID = mydb.insert(DB_PREFIX + "categories", null, stateValues);
        }
        return rowID;
    }

    //categories update
    public static boolean updateCategory(long rowIndex, ContentValues stateValues)
    {
        return mydb.update(DB_PREFIX + "categories", stateValues, KEY_ROWID + "=" + rowIndex, null) > 0;
    }

    //categories deletion
    public static boolean deleteCategory(long rowIndex)
    {
        // Entries whose parent is the deleted _id stay and show null category name and color
        // through the LEFT JOIN.
        return mydb.delete(DB_PREFIX + "categories", KEY_ROWID + "=" + rowIndex, null) > 0;
    }

    //retrieves all tags
    public static Cursor getAllTags()
    {
        // Sorted by _id, so tags come back in insertion order; the cursor is not moved.
        Cursor c = mydb.rawQuery("SELECT * FROM " + TABLE_TAGS + " ORDER by " + KEY_TAG_ID, null);
        return c;
    }

    //tags insert
    public static long insertTag(ContentValues stateValues)
    {
        long rowID = 0;
        // getAsString turns a non-string value into its string form before the empty check;
        // otherwise the same rule as insertEntry.
        if (!"".equals(stateValues.getAsString(KEY_TAG_NAME)) && !mydb.isReadOnly())
        {
            rowID = mydb.insert(TABLE_TAGS, null, stateValues);
        }
        return rowID;
    }

    //tags update
    public static boolean updateTag(long rowIndex, ContentValues stateValues)
    {
        // Keyed on _id like the entry and category updates; true means at least one row changed.
        return mydb.update(TABLE_TAGS, stateValues, KEY_ROWID + "=" + rowIndex, null) > 0;
    }

    //tags deletion
    public static boolean deleteTag(long rowIndex)
    {
        // true means at least one tag row with that _id was removed.
        return mydb.delete(TABLE_TAGS, KEY_ROWID + "=" + rowIndex, null) > 0;
    }
}
