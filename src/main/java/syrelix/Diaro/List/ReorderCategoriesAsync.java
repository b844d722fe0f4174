/*
 * Saves a new category order off the UI thread with DBAdapter.reorderCategories. It then refreshes
 * the category list adapter of the Diaro activity on the UI thread. The context must be that
 * activity. Database errors are only logged, and the task reports true whatever happens.
 */
package syrelix.Diaro.List;

import android.content.Context;
import android.os.AsyncTask;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Diaro;
import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.Other.Static;

import java.util.ArrayList;

public class ReorderCategoriesAsync extends AsyncTask<Object, String, Boolean> {
	private Context _context;
	private ArrayList<DiaroMain.CategoryInfo> _categoriesArrayList;

	public ReorderCategoriesAsync(Context context, ArrayList<DiaroMain.CategoryInfo> categoriesArrayList) {
		_context = context;
		_categoriesArrayList = categoriesArrayList;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		try {
			DBAdapter.reorderCategories(_categoriesArrayList, false);
		}
		catch (Exception e) {
			Static.logError("ReorderCategoriesAsync doInBackground() e: " + e);
		}

		// true even when the reorder failed, so onPostExecute refreshes in every case.
		return true;
	}


	@Override
	protected void onPostExecute(Boolean result) {
		Static.logError("ReorderCategoriesAsync onPostExecute()");
		try {
			((Diaro) _context).categoriesClass.categoriesListAdapter.notifyDataSetChanged();
		}
		catch (Exception e) {
			Static.logError("ReorderCategoriesAsync onPostExecute() e: " + e);
		}

	}
}
