/*
 * Binds a list of entry items to a list view with two row kinds. Items whose headerBool is set
 * become disabled header rows from row_header; all others become entry rows from row. Entry rows
 * show text, location state, category colour and name, tag and photo counts, date and time.
 * getView inflates a layout only when no recycled view is passed, and keeps a CalendarViewWrapper
 * in the view's tag so that child lookups are not repeated. The ArrayAdapter base is given no
 * objects, so its own list stays empty and every count and item comes from allItems.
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

import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.R;

import java.util.ArrayList;

class CategoriesListAdapter extends ArrayAdapter<Object> implements Filterable {
	/**
	 * The backing list is held by reference and read on every getCount, getItem and getView call.
	 * Changing it shows on screen only after the adapter is notified.
	 */
	public ArrayList<DiaroMain.EntryInfo> allItems;
	Activity context;
	/**
	 * Overwritten at the start of each getView with the item being bound.
	 */
	private DiaroMain.EntryInfo element;

	public CategoriesListAdapter(Activity context,
			ArrayList<DiaroMain.EntryInfo> objects, int textViewResourceId) {
		super(context, textViewResourceId);
		this.allItems = objects;
		this.context = context;
	}

	@Override
	public int getCount() {
		return allItems.size();
	}

	@Override
	public Object getItem(int position) {
		return allItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items are inserted or removed
		// before it.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 1 for header items and 0 for entries. The value must stay below
		// getViewTypeCount, which is 2.
		return allItems.get(position).headerBool ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected.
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
		CalendarViewWrapper wrapper = null;

		// The list view recycles views only within the same view type. A recycled view therefore
		// carries a wrapper built for the matching layout.
		if (v == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			v = inflater.inflate((type == 1) ? R.layout.row_header
					: R.layout.row, parent, false);
			wrapper = new CalendarViewWrapper(v);
			v.setTag(wrapper);
		} else {
			wrapper = (CalendarViewWrapper) v.getTag();
		}

		TextView wrapText = wrapper.getText();
		// The text is set for both row kinds. Everything below applies only to entry rows.
		wrapText.setText(element.entryText);

		if (type == 0) {
			// An empty location shows the inactive icon. A null location throws inside the try and
			// also ends on the inactive icon.
			try {
				if (allItems.get(position).location.length() > 0)
					wrapper.getLocation().setImageResource(
							R.drawable.location_active_small);
				else
					wrapper.getLocation().setImageResource(
							R.drawable.location_small);
			} catch (Exception e) {
				wrapper.getLocation().setImageResource(R.drawable.location_small);
			}

			ImageView wrapCategory = wrapper.getCategory();
			TextView wrapCategoryText = wrapper.getCategoryText();
			LinearLayout wrapColor = wrapper.getColor();

			try {
				// A parent of 0 means the entry has no category. Color.parseColor throws on a null
				// or malformed string, and the catch then clears the colour and hides the icon and label.
				if (!element.parent.equals("0")) {
					String color = element.entryCatColor;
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
			// A tagsCount of 3 shows the active icon and "3" in the highlight colour. A count of 0
			// or less shows the plain icon and a fixed "0" in grey.
			if (element.tagsCount > 0) {
				wrapTags.setImageResource(R.drawable.tag_active_small);
				wrapTagsCount.setText(String.valueOf(element.tagsCount));
				wrapTagsCount.setTextColor(Color.parseColor("#FF6910"));
			} else {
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

			// Unlike the tag count, the photo count is always written as the actual number.
			wrapPhotoCount.setText(String.valueOf(element.photoCount));

			// Date and time are set only for entry rows, since the header layout is bound with
			// text alone.
			wrapper.getDateD().setText(element.date_d);
			wrapper.getDateE().setText(element.date_e);
			wrapper.getTime().setText(element.time);

		}

		return (v);

	}

}
