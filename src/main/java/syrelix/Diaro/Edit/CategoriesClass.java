/*
 * Copies category rows from a caller-supplied cursor into a list of string maps and shows them in
 * a ListView through the inner adapter. The constructor does all of the work. Tapping a row stores
 * that category's id in ActivityAddEdit.stateCategory, switches the category button icon, and
 * dismisses ActivityAddEdit.categoriesAlert. Those static fields of ActivityAddEdit must therefore
 * be set before the user can tap a row.
 */
package syrelix.Diaro.Edit;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoriesClass {
	private CategoriesAdapter mAdapter;
	private Cursor allCats;
	ListView lv;
	Context mContext;
	/**
	 * Public key string, not read anywhere in this class.
	 */
	public static String ENTRY_CATEGORY = "entry_category";
	
	public CategoriesClass(Context context,ListView lista,Cursor listCursor){
		this.lv = lista;
		this.mContext = context;
		this.allCats = listCursor;
		categoryList();
	}
	
	/**
	 * The cursor must expose the columns _id, category_name, entriesCount and category_color.
	 * Every value is kept as a string, including the count and the color.
	 */
	void categoryList(){
		
		int numGroupRows = allCats.getCount();
		final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		// With zero rows the loop is skipped and the adapter gets an empty list, so the ListView
		// shows nothing.
		if(numGroupRows>0){
			// The cursor may arrive at any position, so it is rewound before the first read.
			allCats.moveToFirst();		
			for (int i = 0; i<numGroupRows; i++)
	        {  
				 Map<String, String> map = new HashMap<String, String>();
				 map.put("CATEGORY_ID",allCats.getString(allCats.getColumnIndex("_id")));
				 map.put("CATEGORY_NAME",allCats.getString(allCats.getColumnIndex("category_name")));
			     map.put("CATEGORY_COUNT",allCats.getString(allCats.getColumnIndex("entriesCount")));
			     map.put("CATEGORY_COLOR",allCats.getString(allCats.getColumnIndex("category_color")));
			     list.add(map);
			        allCats.moveToNext(); 
	        }	 
		}

		 mAdapter = new CategoriesAdapter(mContext, list, R.layout.categories_row,
			        new String[] {"CATEGORY_NAME", "CATEGORY_COUNT","CATEGORY_COLOR"},
			        new int[] {R.id.CATEGORY_NAME, R.id.CATEGORY_COUNT,R.id.CATEGORY_COLOR} );
		 
		 lv.setDividerHeight(1);
		 
		 // Assign adapter to ListView
		 lv.setClickable(true);
		 lv.setAdapter(mAdapter);
		 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
					// The position indexes the same list the adapter draws from, so it picks the
					// tapped row's map. parseInt throws if the stored _id is not a decimal
					// integer.
					ActivityAddEdit.stateCategory = Integer.parseInt(list.get(position).get("CATEGORY_ID").toString());
					setCategory();
					ActivityAddEdit.categoriesAlert.dismiss();

				}

			});
	}
	
	 /**
	  * Any id above zero shows the active icon. Zero or a negative value shows the plain one, so 3
	  * gives cat_active and 0 gives cat.
	  */
	 static void setCategory(){
	    	if(ActivityAddEdit.stateCategory > 0){
	    		ActivityAddEdit.categoriesButton.setImageResource(R.drawable.cat_active);
	    	}else{
	    		ActivityAddEdit.categoriesButton.setImageResource(R.drawable.cat);
	    	}
	 }
	 
	 /**
	  * Draws each map as a row showing the name, the entry count, and a swatch in the category
	  * color.
	  */
	 public class CategoriesAdapter extends ArrayAdapter<Object> {
		    
		 private List<Map<String, String>> mStrings;
		 
		    public CategoriesAdapter(Context context, List<Map<String, String>> list, int resource, String[] from, int[] to) {
		        // The overrides below take the count and the items from mStrings, so the array
		        // handed to super does not decide what is shown.
		        super(context, resource, from);
		        this.mStrings = list;
		    }

		    @Override
		    public int getCount() {
		    	 return mStrings.size();
		    }

		    @Override
		    public Object getItem(int position) {
		    	return mStrings.get(position);
		    }

		    @Override
		    public long getItemId(int position) {
		    	return position;
		    }
		    
		    @Override
		    public boolean isEnabled(int position) {
		        return true;
		    }
		    
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	
				View v=convertView;
				
				if (v==null) {
					// Inflated with no parent. Recycled rows skip this step and are rebound below.
					v=DiaroMain.inflater.inflate(R.layout.categories_row, null);
				}
								
		        TextView colorText = (TextView) v.findViewById(R.id.CATEGORY_COLOR);
		        // parseColor throws on a null or unparsable value, and the catch clears the view's
		        // background.
		        try{
		        colorText.setBackgroundColor(Color.parseColor(mStrings.get(position).get("CATEGORY_COLOR")));
		        }catch(Exception e){
		        colorText.setBackgroundColor(Color.TRANSPARENT);
		        }
		        
		        TextView textText = (TextView) v.findViewById(R.id.CATEGORY_NAME);
		        textText.setText(mStrings.get(position).get("CATEGORY_NAME").toString());
		        
		        TextView countText = (TextView) v.findViewById(R.id.CATEGORY_COUNT);
		        countText.setText(mStrings.get(position).get("CATEGORY_COUNT").toString());
		        
		        return v;
		    }
		    
		}
}
