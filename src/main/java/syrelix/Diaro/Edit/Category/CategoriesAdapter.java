/*
 * Renders each category map as a list row with a colour swatch, name, entry count and a hidden
 * grip handle, bolding the row whose CATEGORY_UID equals the UID set through setActiveCategory.
 * Row count and items come from the supplied list of maps rather than from the array given to the
 * superclass, so that list and the active UID are the only state getView reads.
 */
package syrelix.Diaro.Edit.Category;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import syrelix.Diaro.R;

import java.util.List;
import java.util.Map;

public class CategoriesAdapter extends ArrayAdapter<Object> {

	private Context mContext;
	private List<Map<String, String>> mStrings;
	private LayoutInflater inflater;
	/**
	 * Compared with each row's CATEGORY_UID in getView, so it has to be set before the list is
	 * first drawn.
	 */
	private String activeCategoryUID;

	public CategoriesAdapter(Context context, List<Map<String, String>> strings, int row,
			String[] from, int[] to) {
		// The array passed up only satisfies the superclass constructor; getCount and getItem
		// below read mStrings instead.
		super(context, row, from);
		mContext = context;
		mStrings = strings;
	}

	public void setActiveCategory(String pActiveCategoryUID){
		activeCategoryUID = pActiveCategoryUID;
	}

	public String getSelectedCategory(){
		return activeCategoryUID;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// The inflater is fetched once from the hosting Activity and reused, so mContext has
			// to be an Activity.
			if (inflater == null){
				inflater = ((Activity) mContext).getLayoutInflater();
			}
			v = inflater.inflate(R.layout.categories_row, null);
		}

		LinearLayout CATEGORY_COLOR = (LinearLayout) v.findViewById(R.id.CATEGORY_COLOR);
		// A colour string that Color.parseColor cannot read, such as the "0" the selection dialog
		// stores for a missing colour, throws and leaves the swatch transparent.
		try{
			int intColor = Color.parseColor(mStrings.get(position).get("CATEGORY_COLOR"));
			CATEGORY_COLOR.setBackgroundColor(intColor);
		}catch (Exception e) {
			CATEGORY_COLOR.setBackgroundColor(Color.TRANSPARENT);
		}

		TextView CATEGORY_NAME = (TextView) v.findViewById(R.id.CATEGORY_NAME);
		CATEGORY_NAME.setText(mStrings.get(position).get("CATEGORY_NAME").toString());
		String categoryUID = mStrings.get(position).get("CATEGORY_UID");

		// Both branches set the typeface because a recycled row view keeps the style from the
		// position it last showed.
		if(activeCategoryUID.equals(categoryUID)){
			CATEGORY_NAME.setTypeface(null, Typeface.BOLD);
		}else{
			CATEGORY_NAME.setTypeface(null, Typeface.NORMAL);
		}

		TextView CATEGORY_COUNT = (TextView) v.findViewById(R.id.CATEGORY_COUNT);
		CATEGORY_COUNT.setText(mStrings.get(position).get("CATEGORY_COUNT").toString());
		ImageView grippy = (ImageView) v.findViewById(R.id.grippy);
		grippy.setVisibility(View.GONE);
		return v;
	}
}
