/*
 * Holds one calendar day as year, month and day-of-month, plus optional counts of diary entries
 * and photos for that day. Every constructor routes the date through init; the Calendar and Date
 * forms store Calendar.MONTH as given, so January is 0.
 */
package syrelix.Diaro.Calendar;

import java.util.Calendar;
import java.util.Date;

public class CalendarDayMarker {	
    /*
     * Various constructors for ease of use
     */
	
	public CalendarDayMarker(int __year, int __month, int __day) {
		init(__year, __month, __day);
	}
	
	/**
	 * Only this constructor sets the two counts; the other three leave both at -1.
	 */
	public CalendarDayMarker(int __year, int __month, int __day, int __entriesCount, int __photoCount) {
		init(__year, __month, __day);
		_entriesCount = __entriesCount;
		_photoCount = __photoCount;
	}
	public CalendarDayMarker(Calendar __cal) {
		init(__cal.get(Calendar.YEAR), __cal.get(Calendar.MONTH), __cal.get(Calendar.DAY_OF_MONTH));
	}

	public CalendarDayMarker(Date __date, int __cellBackgroundColor) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(__date);
		init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}
	//---------------------------------

	private void init(int __year, int __month, int __day) {
		_year = __year;
		_month = __month;
		_day = __day;
	}

	public int _day;
	public int _month;
	public int _year;

	// -1 when not set
	public int _entriesCount = -1;		
	public int _photoCount = -1;
}
