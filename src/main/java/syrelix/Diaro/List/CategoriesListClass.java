/*
 * Loads every category from the database into the inherited allCatsObjects list and shows the
 * categories in the given ListView through the inner adapter. The constructor binds the adapter to
 * the list view before calling categoryList. As a result, the list view is attached to the same
 * list object that categoryList clears and refills. categoryList can be called again to reload,
 * and it toggles the inherited empty-state view depending on whether any rows came back.
 */
package syrelix.Diaro.List;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.R;

import java.util.ArrayList;

public class CategoriesListClass extends DiaroMain{

	private Cursor allCats; 
	public static String ENTRY_CATEGORY="entry_category";
	ListView lv;
	Context mContext;
	
	public CategoriesListClass(Context context,ListView lv){
		this.lv=lv;
		mContext=context;
		// The adapter keeps a reference to allCatsObjects, so it sees every later clear and refill
		// of that list.
		categoriesListAdapter =new CategoriesListAdapter(mContext, allCatsObjects, R.layout.categories_row);
		lv.setDividerHeight(1);
		lv.setClickable(true);
		lv.setAdapter(categoriesListAdapter);
		categoryList();
	}
	
	public void categoryList(){
		
		// Clearing first makes a reload replace the previous categories instead of appending to
		// them.
		allCatsObjects.clear();
		allCats=DBAdapter.getAllCategories("", "", null);
		int numGroupRows=allCats.getCount();
		
		if(numGroupRows > 0){
			categoryNoCategories.setVisibility(View.GONE);
			allCats.moveToFirst();
			// The loop is bounded by the cursor's row count and advances once per pass, so it
			// never reads past the last row.
			for (int x=0; x< numGroupRows ; x++) {
				CategoryInfo oh = new CategoryInfo();
				oh.CATEGORY_ID       = allCats.getString(allCats.getColumnIndex("_id"));
				oh.categoryUID       = allCats.getString(allCats.getColumnIndex("uid"));
				oh.CATEGORY_NAME     = allCats.getString(allCats.getColumnIndex("category_name"));
				oh.CATEGORY_COUNT    = allCats.getString(allCats.getColumnIndex("count"));
				// getView calls toString on the count, so a null count column is replaced by "0"
				// here.
				if(oh.CATEGORY_COUNT==null) oh.CATEGORY_COUNT = "0";
				oh.CATEGORY_COLOR    = allCats.getString(allCats.getColumnIndex("category_color"));
				allCatsObjects.add(oh);
	        	allCats.moveToNext();
			}
			categoriesListAdapter.notifyDataSetChanged();
		}
		else categoryNoCategories.setVisibility(View.VISIBLE);
		
		// Rows were copied into CategoryInfo objects, so the cursor can be closed.
		allCats.close();
		
	}
	
	/**
	 * Shows one categories_row per category with a colour swatch, name and count. Every row is
	 * enabled.
	 */
	public class CategoriesListAdapter extends ArrayAdapter<Object>{

		private ArrayList<DiaroMain.CategoryInfo> mStrings;

		public CategoriesListAdapter(Context context,
				ArrayList<DiaroMain.CategoryInfo> strings,int textViewResourceId) {
			super(context, textViewResourceId);
			this.mStrings = strings;
		}

		public int getCount() {
			return mStrings.size();
		}

		public Object getItem(int position) {
			return mStrings.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public boolean isEnabled(int position) {
			return true;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			if (v == null) {						    							
				// Without a cached holder, the three children are looked up again on every bind.
				v = inflater.inflate(R.layout.categories_row, null);
			}

			final CategoryInfo o = mStrings.get(position);
			
			View cat_color = v.findViewById(R.id.CATEGORY_COLOR);
			// A null or unparseable colour gives a transparent swatch.
			try{      	  
				cat_color.setBackgroundColor(Color.parseColor(o.CATEGORY_COLOR));
			} catch (Exception e) {cat_color.setBackgroundColor(Color.TRANSPARENT);}

			TextView cat_name = (TextView) v.findViewById(R.id.CATEGORY_NAME);
			cat_name.setText(o.CATEGORY_NAME.toString());
			 
			TextView cat_count = (TextView) v.findViewById(R.id.CATEGORY_COUNT);
			// The count is never null here, because categoryList replaces a null count with "0".
			cat_count.setText(o.CATEGORY_COUNT.toString());

			return v;
		}
	}
	
	

}
