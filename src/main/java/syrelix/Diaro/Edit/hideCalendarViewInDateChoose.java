package syrelix.Diaro.Edit;

import android.widget.DatePicker;

/** Hides the month view of the date picker (API 11); a class of its own so older systems never load the call. */
public class hideCalendarViewInDateChoose
{
	public hideCalendarViewInDateChoose(DatePicker picker)
	{
		picker.setCalendarViewShown(false);
	}
}
