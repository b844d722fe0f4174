/*
 * Loads the diary entries for one screen off the UI thread and puts them into the caller's lists.
 * onPreExecute hides the no-entries text, shows the loader and empties both caller lists.
 * doInBackground asks the context, cast to Diaro, for the screen's entries. onPostExecute adds
 * each entry through Diaro.addEntryToList and then runs that screen's sort-and-notify method. The
 * context must be a Diaro, and the lists and adapter belong to the caller and are changed only in
 * the UI-thread callbacks.
 */
package syrelix.Diaro;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import syrelix.Diaro.List.ListAdapter;

import java.util.ArrayList;

public class GetEntriesForAnyListAsync extends AsyncTask<Object, String, Boolean> {
	// parameters from caller
	private Context _context;
	private int _screenID;
	private TextView _textNoEntries;
	private LinearLayout _loader;
	private ArrayList<EntryInfo> _arrayList;
	private ArrayList<String> _monthYearArrayList;
	private ListAdapter _adapter;
	//---------------

	// needed for local use
	ArrayList<EntryInfo> entriesFromBackgroundArrayList = new ArrayList<EntryInfo>();
	//----------------

	public GetEntriesForAnyListAsync(Context context, int screenID, TextView textNoEntries, LinearLayout loader, ArrayList<EntryInfo> arrayList, ArrayList<String> monthYearArrayList, ListAdapter adapter) {
		_context = context;
		_screenID = screenID;
		_textNoEntries = textNoEntries;
		_loader = loader;
		_arrayList = arrayList;
		_monthYearArrayList = monthYearArrayList;
		_adapter = adapter;
	}

	@Override
	protected void onPreExecute() {
		_textNoEntries.setVisibility(View.GONE);
		_loader.setVisibility(View.VISIBLE);

		// clears old entries before the new ones are loaded
		_arrayList.clear();
		_monthYearArrayList.clear();
		// The adapter is told at once so the list shows empty while loading, rather than the old
		// rows.
		_adapter.notifyDataSetChanged();
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		// Runs on the worker thread and only stores the result; the caller's lists are not touched
		// here.
		entriesFromBackgroundArrayList=((Diaro) _context).getEntriesList(_screenID);

		return true;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		// Back on the UI thread, entries are handed over one at a time so Diaro can also fill the
		// month-year list.
		int entriesCount = entriesFromBackgroundArrayList.size();
		for (int x=0; x<entriesCount; x++) {
			EntryInfo item = entriesFromBackgroundArrayList.get(x);

			((Diaro) _context).addEntryToList(item, _arrayList, _monthYearArrayList);
		}

		_loader.setVisibility(View.GONE);
		// 0 = all entries, 1 = categories, 2 = calendar
		switch (_screenID) {
		case 0:
			((Diaro) _context).sortAndNotifyAllEntriesTabEntriesList();
			break;
		case 1:
			((Diaro) _context).sortAndNotifyCategoriesTabEntriesList(true);
			break;
		case 2:
			((Diaro) _context).sortAndNotifyCalendarTabEntriesList(true);
			break;
		}
	}
}
