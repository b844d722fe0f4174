/*
 * Builds one diary entry's display data from the current row of a database cursor. The constructor
 * reads the raw columns, turns the date column into day, weekday, year-month and time strings
 * using the app's chosen time format, and replaces null text columns with empty strings. When the
 * row reports photos, it also looks on disk for the entry's first photo file.
 */
package syrelix.Diaro;

import android.database.Cursor;

import syrelix.Diaro.Other.Static;

import java.io.File;
import java.util.Calendar;

public class EntryInfo {
	public String entryUID = null;
	public long entryID = -1;
	public long timeStamp = 0;
	public String dateD="", dateE="", dateHM="", dateYM="";
	public String entryVia = "", entryName = "", entryText = ""; public String entryCategoryName = "", entryCategoryColor = ""; public String parent = null;
	public String coords = "", location = "";
	public String tags = "";
	public int tagsCount = 0;
	public int photoCount = 0;
	public String entryFirstPhotoPath = "";
	public int audioCount = 0;
	public int entryTwitterCount = 0;
	
	private Calendar tmpCal = Calendar.getInstance();
	
	/**
	 * Reads only the cursor's current row, so the caller must position the cursor first.
	 */
	public EntryInfo(Cursor cursor) throws Exception {
		long _date = 0;
		try {
			// A failed date read leaves _date at 0, so timeStamp is 0 and every date string
			// describes the epoch in the device time zone.
			_date = cursor.getLong(cursor.getColumnIndex("date")); 
		} catch (Exception ex) {}
		
		// These reads are not wrapped like the date, so a failure here leaves the constructor
		// through its throws clause.
		entryID = cursor.getLong(cursor.getColumnIndex("_id"));
		entryUID = cursor.getString(cursor.getColumnIndex("uid"));
		timeStamp = _date;
		
		//-- prepare date formats
		tmpCal.setTimeInMillis(_date);
		// For 5 March 2013, MONTH is 2, so the result is "2013" followed by the padded 3.
		dateYM = String.valueOf(tmpCal.get(Calendar.YEAR)) + Static.getDigitWithFrontZero(tmpCal.get(Calendar.MONTH) + 1);	// +1 because month is 0-11
		dateD = Static.getDigitWithFrontZero(tmpCal.get(Calendar.DAY_OF_MONTH));
		// The 12-hour branch is taken only when the format string matches exactly; any other
		// format gives 24-hour "HH:mm".
		if(DiaroMain.timeFormat.equals("hh:mm aaa")) {
			String ampm;
			if (tmpCal.get(Calendar.AM_PM) == Calendar.AM)
				ampm = "AM";
			else
				ampm = "PM";
			
			// Calendar.HOUR runs 0-11, so noon and midnight both give hour 0, shown as 12.
			String hour = Static.getDigitWithFrontZero(tmpCal.get(Calendar.HOUR));
			if (hour.equals("00"))
				hour = "12";
			
			dateHM = hour + ":" + Static.getDigitWithFrontZero(tmpCal.get(Calendar.MINUTE)) + " " +ampm;
		} else {
			dateHM = Static.getDigitWithFrontZero(tmpCal.get(Calendar.HOUR_OF_DAY)) + ":" + Static.getDigitWithFrontZero(tmpCal.get(Calendar.MINUTE));
		}
		
		// DAY_OF_WEEK runs 1-7 from Sunday; the 3 is passed on to Static.getDayOfWeek.
		dateE = Static.getDayOfWeek(tmpCal.get(Calendar.DAY_OF_WEEK), 3);
		//------------------------
		
		parent = cursor.getString(cursor.getColumnIndex("parent"));
		entryTwitterCount = cursor.getInt(cursor.getColumnIndex("countTwitter"));
		// A null via becomes empty; a value such as "web" becomes Static.viaString followed by a
		// space and "web".
		entryVia = cursor.getString(cursor.getColumnIndex("via")); entryVia = (entryVia == null) ? "" : Static.viaString + " " + entryVia;
		entryName = cursor.getString(cursor.getColumnIndex("entry_name")); if (entryName == null) entryName = "";
		entryText = cursor.getString(cursor.getColumnIndex("text")); if (entryText == null) entryText = "";
		entryCategoryName = cursor.getString(cursor.getColumnIndex("category_name")); if (entryCategoryName == null) entryCategoryName = "";
		entryCategoryColor = cursor.getString(cursor.getColumnIndex("category_color")); if (entryCategoryColor == null) entryCategoryColor = "";
		coords = cursor.getString(cursor.getColumnIndex("gps_coord")); if (coords == null) coords = "";
		location = cursor.getString(cursor.getColumnIndex("gps_location")); if (location == null) location = "";
		tags = cursor.getString(cursor.getColumnIndex("tags")); if (tags == null) tags = "";
		tagsCount = cursor.getInt(cursor.getColumnIndex("tagsCount"));
		photoCount = cursor.getInt(cursor.getColumnIndex("photoCount"));
		audioCount = cursor.getInt(cursor.getColumnIndex("audioCount"));
		// The disk lookup runs only when the query reports photos, and a null result is normalised
		// to "".
		if (photoCount > 0)
			entryFirstPhotoPath = getFirstEntryPhoto(entryUID);
		if (entryFirstPhotoPath == null) entryFirstPhotoPath = "";
	}
	
	/**
	 * Lists the entry's folder under the photo directory and returns the path of the first file
	 * listed, in whatever order File.listFiles gives. A missing folder makes listFiles return null
	 * and an empty one gives no element; both throw on the index, are caught, and give null.
	 */
	private String getFirstEntryPhoto(String itemUID) {
		File dir = new File(Static.MEDIA_PHOTO_PATH + "/" + itemUID);
		File[] listOfFiles = dir.listFiles();

		String ret=null;
		try {
			File f = listOfFiles[0];
			ret = f.getPath();
		} catch (Exception ex) {
		}
		
		return ret;
	}
}
