/*
 * Binds entry items to list rows, using the same two-row-kind scheme as the package's category
 * adapter with styling taken from saved preferences. Header rows get their background colour and
 * pattern from preferences. Entry rows take their visible line count from a preference and also
 * show the via text. getView inflates a layout only for new views and keeps a ListViewWrapper in
 * the view's tag for recycled ones. getItemViewType and getViewTypeCount must agree so that a
 * recycled view always matches its row kind.
 */
package syrelix.Diaro.List;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import syrelix.Diaro.Diaro;
import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.R;

import java.util.ArrayList;

public class ListAdapterClass extends ArrayAdapter<Object> implements Filterable {
	/**
	 * Held by reference. The ArrayAdapter base gets no objects, so every count and item comes from
	 * this list.
	 */
	public ArrayList<DiaroMain.EntryInfo> subItems;
	Activity context;
	private DiaroMain.EntryInfo element;

	public ListAdapterClass(Activity context, ArrayList<DiaroMain.EntryInfo> objects, int textViewResourceId) {
		super(context, textViewResourceId);
		this.subItems = objects;
		this.context = context;
	}

	@Override
	public int getCount() {
		return subItems.size();
	}

	@Override
	public Object getItem(int position) {
		return subItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 1 for header items and 0 for entries, which picks both the layout and the bind
		// branch.
		return ((DiaroMain.EntryInfo) this.getItem(position)).headerBool ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != 1);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		element = (DiaroMain.EntryInfo) this.getItem(position);
		int type = getItemViewType(position);
		View v = convertView;
		ListViewWrapper wrapper = null;

		if (v == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			v = inflater.inflate((type == 1) ? R.layout.row_header
					: R.layout.row, parent, false);
			wrapper = new ListViewWrapper(v);
			v.setTag(wrapper);
		} else {
			wrapper = (ListViewWrapper) v.getTag();
		}

		TextView wrapText = wrapper.getText();
		wrapText.setText(element.entryText);
		
		if(type == 1){
			LinearLayout mainBackground = (LinearLayout)v.findViewById(R.id.rowHeaderBackground);
			
			// The stored screen colour is an index into DiaroMain.backgroundColors and defaults to
			// 0. It must lie within that array's bounds, and the element's string form must be a
			// colour parseColor accepts.
			int screenColor = Diaro.mPrefs.getInt("diaro.screen_color", 0);
			mainBackground.setBackgroundColor(Color.parseColor(String.valueOf(DiaroMain.backgroundColors[screenColor])));
			
			LinearLayout mainBackgroundPattern = (LinearLayout)v.findViewById(R.id.rowHeaderBackgroundPattern);

			// Stored values 0 to 3 pick one of four patterns. Any other value leaves the pattern
			// layout with whatever background it already had.
			switch (DiaroMain.mPrefs.getInt("diaro.background_pattern", 0)) {
				case 0:
					mainBackgroundPattern.setBackgroundResource(R.drawable.main_pt1);
					break;
				case 1:
					mainBackgroundPattern.setBackgroundResource(R.drawable.main_pt2);
					break;
				case 2:
					mainBackgroundPattern.setBackgroundResource(R.drawable.main_pt3);
					break;
				case 3:
					mainBackgroundPattern.setBackgroundResource(R.drawable.main_pt4);
					break;
			}
		}
		else
		if (type == 0) {
			// Setting min and max lines to the same preference gives every entry row the same text
			// height. With the default of 3, short text is padded to three lines and longer text
			// is cut at three.
			wrapText.setMinLines(Diaro.mPrefs.getInt("diaro.list_lines", 3));
            wrapText.setMaxLines(Diaro.mPrefs.getInt("diaro.list_lines", 3));
            
			try {
				// A null location throws inside the try and falls back to the inactive icon, the
				// same as an empty one.
				if(element.location.length()>0) wrapper.getLocation().setImageResource(R.drawable.location_active_small);
				else wrapper.getLocation().setImageResource(R.drawable.location_small);
			} catch (Exception e) {
				wrapper.getLocation().setImageResource(R.drawable.location_small);
			  }
			
			ImageView wrapCategory = wrapper.getCategory();
			TextView wrapCategoryText = wrapper.getCategoryText();
			LinearLayout wrapColor = wrapper.getColor();

			try {
				String color=element.entryCatColor;
			 	// Unlike the category adapter, an empty colour string also hides the category. For
			 	// example, parent "0" or colour "" hides it. A null parent or colour throws, and
			 	// the catch hides it as well.
			 	if(!element.parent.equals("0") && !color.equals("")) {
					wrapCategory.setVisibility(View.VISIBLE);
					wrapColor.setBackgroundColor(Color.parseColor(color));
					wrapCategoryText.setVisibility(View.VISIBLE);
					wrapCategoryText.setText(element.entryCatName);
					wrapCategoryText.setTextColor(Color.parseColor(color));
				} else {
					wrapCategory.setVisibility(View.INVISIBLE);
					wrapColor.setBackgroundColor(Color.TRANSPARENT);
					wrapCategory.setVisibility(View.INVISIBLE);
					wrapCategoryText.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				wrapColor.setBackgroundColor(Color.TRANSPARENT);
				wrapCategory.setVisibility(View.INVISIBLE);
				wrapCategoryText.setVisibility(View.INVISIBLE);

			}

			ImageView wrapTags = wrapper.getTags();
			TextView wrapTagsCount = wrapper.getTagsCount();
            // A positive tag count shows the active icon and the number in the highlight colour.
            // Otherwise a fixed "0" is shown in grey.
            if(element.tagsCount>0) {
                wrapTags.setImageResource(R.drawable.tag_active_small);
                wrapTagsCount.setText(String.valueOf(element.tagsCount));
                wrapTagsCount.setTextColor(Color.parseColor("#FF6910"));
            }
            else {
                wrapTags.setImageResource(R.drawable.tag_small);
                wrapTagsCount.setText("0");
                wrapTagsCount.setTextColor(Color.parseColor("#666666"));
            }



			ImageView wrapPhoto = wrapper.getPhoto();
			TextView wrapPhotoCount = wrapper.getPhotoCount();
			if (element.photoCount > 0) {
				wrapPhoto.setImageResource(R.drawable.photo_active_small);
				wrapPhotoCount.setTextColor(Color.parseColor("#FF6910"));
			} else {
				wrapPhoto.setImageResource(R.drawable.photo_small);
				wrapPhotoCount.setTextColor(Color.parseColor("#666666"));
			}

			// The photo count is always written as the actual number, whatever branch chose the
			// icon and colour.
			wrapPhotoCount.setText(String.valueOf(element.photoCount));

        wrapper.getDateD().setText(element.date_d);
        wrapper.getDateE().setText(element.date_e);
        wrapper.getTime().setText(element.time);
        // Only this adapter fills the via text. Header rows skip this block entirely.
        wrapper.getVia().setText(element.entryVia);
			
		}
        // Header rows come back with only their text and background styling set.
        return (v);
    }
	
}
