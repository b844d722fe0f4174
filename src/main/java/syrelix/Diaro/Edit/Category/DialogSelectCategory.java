/*
 * Shows a single-choice category list in a dialog: it loads every category from the database into
 * maps, hands them to CategoriesAdapter with the entry's current category marked, and shows the
 * result. Tapping a row marks that category, writes its UID into the ActivityEntryAddEdit host's
 * state, refreshes the host's category icon and closes the dialog. The list must be loaded before
 * the adapter is built, since the adapter takes listMap as its data.
 */
package syrelix.Diaro.Edit.Category;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Edit.ActivityEntryAddEdit;
import syrelix.Diaro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogSelectCategory extends AlertDialog{

	private Context mContext;
	private ListView categories_ListView;
	private List<Map<String, String>> listMap;
	private CategoriesAdapter categoriesAdapter;
	private Builder dialogBuilder;
	/** The dialog the builder made, the one on screen. */
	private AlertDialog shownDialog;

	public DialogSelectCategory(Context pContext, String entryCategoryUID){
		super(pContext);
		mContext = pContext;
		View selectDialogView = getLayoutInflater().inflate(R.layout.categories_select, null);
		categories_ListView = (ListView) selectDialogView.findViewById(R.id.CATEGORIES_LIST);
		// Fills listMap and attaches the row-click listener; the adapter below is built from
		// listMap, so this call has to come first.
		generateCategoriesList();

		categoriesAdapter = new CategoriesAdapter(
				pContext, 
				listMap, 
				R.layout.categories_row,  
				new String[] {"CATEGORY_NAME", "CATEGORY_COUNT", "CATEGORY_COLOR"}, 
				new int[] {R.id.CATEGORY_NAME, R.id.CATEGORY_COUNT, R.id.CATEGORY_COLOR});

		categoriesAdapter.setActiveCategory(entryCategoryUID);
		categories_ListView.setAdapter(categoriesAdapter);

		dialogBuilder = new AlertDialog.Builder(pContext)
		.setTitle(R.string.category_header)
		.setIcon(R.drawable.cat)
		.setView(selectDialogView)
		.setNeutralButton(pContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dismiss();
			}
		});
		// shownDialog is assigned before anything is tapped, so the row-click listener set up
		// earlier can dismiss it.
		shownDialog = dialogBuilder.create();
		shownDialog.show();
	}

	private void generateCategoriesList() {
		Cursor c = DBAdapter.getAllCategories("", "", null);

		listMap = new ArrayList<Map<String, String>>();

		while(c.moveToNext()){
			Map<String, String> o = new HashMap<String, String>();
			o.put("CATEGORY_UID", c.getString(c.getColumnIndex("uid")));
			o.put("CATEGORY_NAME", c.getString(c.getColumnIndex("category_name")));
			String count = c.getString(c.getColumnIndex("count"));
			// A category with no entries can come back with a null count; "0" keeps the count text
			// printable.
			if(count==null){
				count = "0";
			}
			o.put("CATEGORY_COUNT", count);

			String color = c.getString(c.getColumnIndex("category_color"));
			// A null colour becomes "0", which the adapter cannot parse and so draws as a
			// transparent swatch.
			if(color==null){
				color = "0";
			}

			o.put("CATEGORY_COLOR", color);
			listMap.add(o);
		}

		c.close();

		categories_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The click position indexes listMap directly because the adapter shows
					// listMap in the same order.
					String selectedCategoryUID = listMap.get(position).get("CATEGORY_UID");
					categoriesAdapter.setActiveCategory(selectedCategoryUID);
					categoriesAdapter.notifyDataSetChanged();
					
					// The cast throws when the dialog is opened from another kind of context; the
					// exception is ignored so the tap still closes the dialog.
					try{
						((ActivityEntryAddEdit)mContext).stateNewCategoryUID = selectedCategoryUID;
						((ActivityEntryAddEdit)mContext).setCategoryIcon();		
					}catch (Exception e) {
					}
					shownDialog.dismiss();
			}
		});
	}
}
