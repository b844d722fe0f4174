/*
 * Draws a calendar with several levels inside the layout inflated from R.layout.calendar. All
 * levels share two pieces of state, the level in _currentView and the Calendar in
 * _calendarWrapper; move and Pick change them. setView is the one redraw path: it clamps the
 * level, shows one of three grids, sets the title and rebuilds that grid cell by cell through
 * cell. A day tap stores the chosen date in DiaroMain statics and tells the day listener, while
 * other taps and moves tell the month listener.
 */
package syrelix.Diaro.List;

import java.util.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.R;
import syrelix.Diaro.Calendar.CalendarDayMarker;
import syrelix.Diaro.Other.Static;

/**
 * The calendar of the Calendar tab, in levels: 1 a chosen day, 2 the days of a month, 3 the months of a
 * year, 4 a dozen years. A tap on a day chooses it; a tap on a month or year goes down to it; the title
 * goes up a level, the arrows move by a month, year or dozen years.
 */
public class CalendarView extends LinearLayout {
	/**
	 * Higher means a wider span, so code tests "<= MONTH" to mean that the days grid is shown.
	 */
	public static final int DAY = 1, MONTH = 2, YEAR = 3, YEARS = 4;

	public interface OnMonthChangedListener {
		void onMonthChanged(CalendarView view);
	}

	public interface OnSelectedDayChangedListener {
		void onSelectedDayChanged(CalendarView view);
	}

	/** The shown month, and the chosen day at level 1. */
	public static class CalendarWrapper {
		public final Calendar calendar = Calendar.getInstance();

		public long getUnixTime() {
			return calendar.getTimeInMillis();
		}
	}

	/**
	 * If this changes without a call to setView, the shown grid and title go stale.
	 */
	public int _currentView = MONTH;
	public final CalendarWrapper _calendarWrapper = new CalendarWrapper();
	/**
	 * Starts empty rather than null so showDays can loop over it before setDaysWithEvents is
	 * called.
	 */
	private CalendarDayMarker[] markers = new CalendarDayMarker[0];
	private OnMonthChangedListener monthListener;
	private OnSelectedDayChangedListener dayListener;
	private final TextView title;
	private final LinearLayout days, months, years;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.calendar, this);
		title = (TextView) findViewById(R.id.up);
		days = (LinearLayout) findViewById(R.id.days);
		months = (LinearLayout) findViewById(R.id.months);
		years = (LinearLayout) findViewById(R.id.years);
		title.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// DAY and MONTH both go up to YEAR, since max lifts DAY to MONTH first; YEAR goes
				// to YEARS; from YEARS, 5 is clamped back to YEARS.
				setView(Math.max(_currentView, MONTH) + 1);
			}
		});
		findViewById(R.id.previous).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				move(-1);
			}
		});
		findViewById(R.id.next).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				move(1);
			}
		});
		setView(MONTH);
	}

	public void setOnMonthChangedListener(OnMonthChangedListener l) {
		monthListener = l;
	}

	public void setOnSelectedDayChangedListener(OnSelectedDayChangedListener l) {
		dayListener = l;
	}

	public void setDaysWithEvents(CalendarDayMarker[] markers) {
		this.markers = markers;
		setView(_currentView);
	}

	private Calendar cal() {
		return _calendarWrapper.calendar;
	}

	private void move(int step) {
		// The step matches what is shown: a month at DAY or MONTH, a year at YEAR, twelve years at
		// YEARS.
		if (_currentView <= MONTH) cal().add(Calendar.MONTH, step);
		else cal().add(Calendar.YEAR, _currentView == YEAR ? step : 12 * step);
		// Leaving DAY for MONTH stops the old day number from being highlighted in another month.
		setView(_currentView == DAY ? MONTH : _currentView);
		if (monthListener != null) monthListener.onMonthChanged(this);
	}

	public void setView(int view) {
		// Out-of-range levels are clamped, e.g. 0 becomes DAY and 5 becomes YEARS.
		_currentView = Math.min(Math.max(view, DAY), YEARS);
		days.setVisibility(_currentView <= MONTH ? VISIBLE : GONE);
		months.setVisibility(_currentView == YEAR ? VISIBLE : GONE);
		years.setVisibility(_currentView == YEARS ? VISIBLE : GONE);
		int year = cal().get(Calendar.YEAR);
		if (_currentView <= MONTH) {
			// Calendar months are 0-based, and getMonth is given them 1-based.
			title.setText(Static.getMonth(cal().get(Calendar.MONTH) + 1, 0) + " " + year);
			showDays();
		} else if (_currentView == YEAR) {
			title.setText(String.valueOf(year));
			// Twelve month cells, four to a row (new rows at 0, 4 and 8); a tap sets MONTH and
			// goes down to the month level.
			months.removeAllViews();
			for (int m = 0; m < 12; m++)
				cell(months, m % 4 == 0, Static.getMonth(m + 1, 3), R.style.Month, 0, new Pick(Calendar.MONTH, m, MONTH));
		} else {
			// A dozen starts at a multiple of 12: for 2013, 2013 % 12 = 9, so the grid shows 2004
			// - 2015.
			int first = year - year % 12;
			title.setText(first + " - " + (first + 11));
			years.removeAllViews();
			for (int y = first; y < first + 12; y++)
				cell(years, (y - first) % 4 == 0, String.valueOf(y), R.style.Year, 0, new Pick(Calendar.YEAR, y, YEAR));
		}
	}

	private void showDays() {
		days.removeAllViews();
		// A stored value of 1 means Monday first; any other value, or none, means Sunday.
		int firstDay = Static.mPrefs.getInt("diaro.first_day_of_week", 0) == 1 ? Calendar.MONDAY : Calendar.SUNDAY;
		// (firstDay - 1 + i) % 7 + 1 walks the Calendar weekdays 1..7 from firstDay: with Monday
		// (2) first, i = 6 gives 7 % 7 + 1 = 1, Sunday.
		for (int i = 0; i < 7; i++)
			cell(days, i == 0, Static.getDayOfWeek((firstDay - 1 + i) % 7 + 1, 3), R.style.DayHeader, 0, null);
		// Work on a clone so that setting day 1 leaves the chosen day in the shared calendar
		// untouched.
		Calendar day = (Calendar) cal().clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		// Leading blanks: a month starting on Wednesday (4) with Monday (2) first gets (4 - 2 + 7)
		// % 7 = 2 empty cells.
		int blank = (day.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
		for (int i = 0; i < blank; i++)
			cell(days, i == 0, "", R.style.Day, 0, null);
		int count = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= count; d++) {
			int color = 0;
			// The marker month is compared with Calendar's 0-based month; when several markers
			// match, the result is the same colour.
			for (CalendarDayMarker m : markers)
				if (m._year == day.get(Calendar.YEAR) && m._month == day.get(Calendar.MONTH) && m._day == d) color = 0xffe4eea6;
			// The chosen day is coloured after the markers, so its colour replaces the event
			// colour.
			if (_currentView == DAY && d == cal().get(Calendar.DAY_OF_MONTH)) color = 0xffffb74d;
			cell(days, (blank + d - 1) % 7 == 0, String.valueOf(d), R.style.Day, color, new Pick(Calendar.DAY_OF_MONTH, d, DAY));
		}
		// Pads the last row: 2 blanks plus 31 days gives 33 % 7 = 5, so two cells are added; a
		// full last row gives 0 and adds none.
		for (int i = (blank + count) % 7; i > 0 && i < 7; i++)
			cell(days, false, "", R.style.Day, 0, null);
	}

	/** A cell of a grid, on a new row when newRow. */
	private void cell(LinearLayout grid, boolean newRow, String text, int style, int color, Pick pick) {
		// Rows are made lazily, so the first cell of an empty grid starts a row even when newRow
		// is false.
		if (newRow || grid.getChildCount() == 0) {
			LinearLayout row = new LinearLayout(getContext());
			grid.addView(row);
		}
		TextView cell = new TextView(getContext());
		cell.setTextAppearance(getContext(), style);
		cell.setText(text);
		cell.setGravity(android.view.Gravity.CENTER);
		cell.setBackgroundColor(color);
		// Weight 1 with width 0 makes every cell in a row share its width equally.
		cell.setLayoutParams(new LinearLayout.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.cell_heigh), 1));
		if (pick != null) cell.setOnClickListener(pick);
		((LinearLayout) grid.getChildAt(grid.getChildCount() - 1)).addView(cell);
	}

	private class Pick implements OnClickListener {
		final int field, value, level;

		Pick(int field, int value, int level) {
			this.field = field;
			this.value = value;
			this.level = level;
		}

		public void onClick(View v) {
			// Day 1 is set before a month or year so the date does not roll over: the 31st set to
			// a 30-day month would spill into the next month.
			if (field != Calendar.DAY_OF_MONTH) cal().set(Calendar.DAY_OF_MONTH, 1);
			cal().set(field, value);
			setView(level);
			if (level == DAY) {
				// Both the formatted date and the time in milliseconds are stored in DiaroMain
				// statics before the listener runs.
				DiaroMain.calendarChosenDate = Static.getFormattedDateByTime(getUnixTime(), "yyyy-MM-dd");
				DiaroMain.stateChosenDate = getUnixTime();
				if (dayListener != null) dayListener.onSelectedDayChanged(CalendarView.this);
			} else if (monthListener != null) monthListener.onMonthChanged(CalendarView.this);
		}

		private long getUnixTime() {
			return _calendarWrapper.getUnixTime();
		}
	}
}
