/*
 * Binds diary entries to list rows under pinned month headers, and serves as the list's section
 * indexer. The constructor reads display preferences into text sizes and a square photo size.
 * getView then fills a recycled row through its ListViewWrapper: name, text, selection highlight,
 * month header, divider, location, category, tag and photo counts, thumbnail and date. Section
 * lookups all pass through mIndexer, which is rebuilt from the same items list.
 * getPinnedHeaderState and configurePinnedHeader let the pinned header read the same sections as
 * the inline row headers.
 */
package syrelix.Diaro.List;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.DecodingType;

import syrelix.Diaro.Diaro;
import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.EntryInfo;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.PinnedHeader.PinnedHeaderListView;
import syrelix.Diaro.PinnedHeader.StringArrayIndexer;
import syrelix.Diaro.R;

import java.util.ArrayList;

public class ListAdapter extends ArrayAdapter<EntryInfo> implements Filterable, SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {
	/**
	 * The caller's list is kept as is, so later changes to it show here after
	 * notifyDataSetChanged; getCount and getItem read this list, not the ArrayAdapter's own
	 * storage.
	 */
	public ArrayList<EntryInfo> items;
	private LayoutInflater inflater = null;
	private Context mContext;
	public ImageLoader imageLoader;
	private DisplayImageOptions mOptions;
	private LinearLayout.LayoutParams params;
	/**
	 * Entry of the row currently being bound, overwritten on every getView call.
	 */
	private EntryInfo entry;
	private DisplayMetrics dm;
	private SectionIndexer mIndexer;
	
	private int mTextCellSize, mDateDayTextSize, mScreenColor;
	public int mEntryTextSizeFromPrefs, mEntryLinesFromPrefs;
	/**
	 * Text lines for the current row: the preference value, minus one when the entry has a name.
	 */
	public int mEntryLines;


	public ListAdapter(Context ctx, ArrayList<EntryInfo> itemsFromOutside, int resource, ArrayList<String> monthYearArrayList) {
		super(ctx, resource);
		mContext = ctx;
		items = itemsFromOutside;
		// Must run after items is assigned, because the indexer is built from that list.
		createNewStringArrayIndexer(monthYearArrayList);

		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so this init call repeats on every new adapter.
		imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));

		// Options for Thumbnails
		mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.cacheOnDisc()
			.decodingType(DecodingType.MEMORY_SAVING)
			.build();

		dm = ctx.getResources().getDisplayMetrics();
	
		// Builds params and also loads mScreenColor, which setThemeBackgroundForHeader reads when
		// a row is inflated.
		if (params==null)
			setTextAndPhotoParams();

	}


	/**
	 * Turns the text-size and line-count preferences into cell sizes and a square photo size in
	 * pixels. Example: size 0 with 3 lines gives 46dp, and at density 2.0 that becomes a 92×92 px
	 * photo. A line count outside 2–4 leaves dim at 0, which gives a zero-sized photo.
	 */
	public void setTextAndPhotoParams() {
		mScreenColor = Static.mPrefs.getInt("diaro.screen_color", 0);
		mEntryTextSizeFromPrefs = Static.mPrefs.getInt("diaro.entry_text_size", 0);
		mEntryLinesFromPrefs = Static.mPrefs.getInt("diaro.list_lines", 3);
		
		int dim = 0;

		// 0 is the smallest text size and 2 the largest; any other value gets the middle sizes.
		switch (mEntryTextSizeFromPrefs) {
		case 0:
			mTextCellSize = 13;
			mDateDayTextSize = 32;
			if (mEntryLinesFromPrefs == 2) dim = 30;
			else if (mEntryLinesFromPrefs == 3) dim = 46;
			else if (mEntryLinesFromPrefs == 4) dim = 62;
			break;
			
		case 2:
			mTextCellSize = 17;
			mDateDayTextSize = 38;
			if (mEntryLinesFromPrefs == 2) dim = 40;
			else if (mEntryLinesFromPrefs == 3) dim = 60;
			else if (mEntryLinesFromPrefs == 4) dim = 80;
			
			break;
		
		default:
			mTextCellSize = 15;
			mDateDayTextSize = 36;
			if (mEntryLinesFromPrefs == 2) dim = 34;
			else if (mEntryLinesFromPrefs == 3) dim = 50;
			else if (mEntryLinesFromPrefs == 4) dim = 68;
		}

		// Converts the dp figure to pixels for this screen.
		dim = (int) (dm.density * dim);

		params = new LinearLayout.LayoutParams(dim, dim);
	}


	/**
	 * Called with new ArrayList
	 */
	public void createNewStringArrayIndexer(ArrayList<String> monthYearArrayList) {
		mIndexer = new StringArrayIndexer(items, monthYearArrayList);
	}


	@Override
	public int getCount() {
		return items.size();
	}


	@Override
	public EntryInfo getItem(int position) {
		return items.get(position);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ListViewWrapper wrapper;

		entry = getItem(position);

		// Only a newly inflated row gets its wrapper and header theme; recycled rows reuse both
		// from the view tag.
		if (v == null) {
			v = inflater.inflate(R.layout.row, parent, false);
            wrapper = new ListViewWrapper(v);
            setThemeBackgroundForHeader(wrapper);
            v.setTag(wrapper);
        }
        else {
            wrapper = (ListViewWrapper)v.getTag();
        }
        
        // Entry name
		if (entry.entryName.equals("")) {
			mEntryLines = mEntryLinesFromPrefs;
			wrapper.getEntryNameView().setVisibility(View.GONE);
		}
		else {
			// Example: with 3 lines in preferences, a named entry shows its name plus 2 lines of
			// text.
			mEntryLines = mEntryLinesFromPrefs - 1; // Decrease entry text with 1 row
			wrapper.getEntryNameView().setText(entry.entryName);
			wrapper.getEntryNameView().setVisibility(View.VISIBLE);
		}
		wrapper.getEntryNameView().setTextSize(mTextCellSize);

		wrapper.getEntryTextView().setText(entry.entryText);


		// Highlights the row whose UID matches the last viewed entry; this needs the context to be
		// a Diaro activity.
		if (((Diaro) mContext).lastViewedEntryUID.equals(entry.entryUID))
			wrapper.getRowParent().setBackgroundResource(R.color.list_selected_color);
		else
			wrapper.getRowParent().setBackgroundResource(R.color.list_bg);
			
		
		// Header
		int section = getSectionForPosition(position);
		int sectionPosition = getPositionForSection(section);
		// A row shows the month header only when it is the first position of its section.
		if (sectionPosition == position && position >= 0) {
			String sectionName = (String) mIndexer.getSections()[section];
			// Section names are read as a 4-digit year followed by a 2-digit month.
			String dateY = sectionName.substring(0, 4);
			String dateM = sectionName.substring(4, 6);
			String title = Static.getMonth(Integer.parseInt(dateM), 0) + ", " + dateY;

			wrapper.getHeaderTextView().setText(title);
			wrapper.getHeaderColorView().setVisibility(View.VISIBLE);
			wrapper.getDividerView().setVisibility(View.GONE);

			// At position 0 the pinned header already covers this row, so the inline header keeps
			// its space but is not drawn.
			if (sectionPosition == 0) {
				// Don't show pinned header
				wrapper.getHeaderColorView().setVisibility(View.INVISIBLE);
			} else
				wrapper.getHeaderColorView().setVisibility(View.VISIBLE);

		}
		else {
			wrapper.getHeaderColorView().setVisibility(View.GONE);
			wrapper.getDividerView().setVisibility(View.VISIBLE);
		}

		// Divider leave out last item separating from header
		if ((getPositionForSection(section+1)-1 == position))
			wrapper.getDividerView().setVisibility(View.GONE);
		else
			wrapper.getDividerView().setVisibility(View.VISIBLE);


		wrapper.getEntryTextView().setMinLines(mEntryLines);
		wrapper.getEntryTextView().setMaxLines(mEntryLines);
		wrapper.getEntryTextView().setTextSize(mTextCellSize);


		// Location
        try {
	        // A null location throws inside the try, and the catch shows the inactive icon.
	        if (entry.location.length()>0)
	        	wrapper.getLocation().setImageResource(R.drawable.location_active_small);
	        else
	        	wrapper.getLocation().setImageResource(R.drawable.location_small);	
		}
        catch (Exception e) {
        	wrapper.getLocation().setImageResource(R.drawable.location_small);
        }
        
        
    	// Category color and text
        TextView wrapCategoryText = wrapper.getCategoryText();
        LinearLayout wrapColor = wrapper.getCategoryColor();
        
        String colorString = entry.entryCategoryColor;
    	wrapCategoryText.setText(entry.entryCategoryName);
        
        // A parent of "0" marks a main category, which gets no color strip.
        if (!entry.parent.equals("0")) {
    		wrapCategoryText.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.cat_active_small), null, null, null);
    		int categoryColor = Color.parseColor("#666666");
    		// If the stored color string does not parse, the gray default stays.
    		try {
    			categoryColor = Color.parseColor(colorString);
    		}
    		catch (Exception e) {
    		}
    		
			wrapColor.setBackgroundColor(categoryColor);
    		wrapCategoryText.setTextColor(categoryColor);
        }
        else {
        	// Main category
        	wrapCategoryText.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.cat_small), null, null, null);
        	wrapColor.setBackgroundColor(Color.TRANSPARENT);
    		wrapCategoryText.setTextColor(Color.parseColor("#666666"));
        }


        // Tag count
        TextView wrapTagsCount = wrapper.getTagsCount();
        if (entry.tagsCount>0) {
	        wrapTagsCount.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.tag_active_small), null, null, null);
	        wrapTagsCount.setText(String.valueOf(entry.tagsCount));
	        wrapTagsCount.setTextColor(Color.parseColor("#FF6910"));
        }
        else {
	        wrapTagsCount.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.tag_small), null, null, null);
	        wrapTagsCount.setText("0");
	        wrapTagsCount.setTextColor(Color.parseColor("#666666"));
        }


        // Photo count
        TextView wrapPhotoCount = wrapper.getPhotoCount();
        if (entry.photoCount>0) {
			wrapPhotoCount.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.photo_active_small), null, null, null);
			wrapPhotoCount.setText(String.valueOf(entry.photoCount));
	        wrapPhotoCount.setTextColor(Color.parseColor("#FF6910"));
        }
        else {
			wrapPhotoCount.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.photo_small), null, null, null);
			wrapPhotoCount.setText("0");
	        wrapPhotoCount.setTextColor(Color.parseColor("#666666"));
        }


        // Photo
        ImageView entryPhoto = wrapper.getEntryPhoto();
		// Every row gets the square size worked out in setTextAndPhotoParams.
		entryPhoto.setLayoutParams(params);
		entryPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout entryPhotoParent = wrapper.getEntryPhotoParent();
		
		// A thumbnail loads only when the entry has photos and a first-photo path.
		if (entry.photoCount>0 && !entry.entryFirstPhotoPath.equals("")) {
			entryPhotoParent.setVisibility(View.VISIBLE);
			String picture_path = "file://" + entry.entryFirstPhotoPath;
			imageLoader.displayImage(picture_path, entryPhoto, mOptions);
		}
		else {
			entryPhotoParent.setVisibility(View.GONE);
        	// Clearing the tag and bitmap stops a recycled row from keeping the previous entry's
        	// photo.
        	entryPhoto.setTag("");
        	entryPhoto.setImageBitmap(null);
		}

		wrapper.getDateD().setText(entry.dateD);
		wrapper.getDateD().setTextSize(mDateDayTextSize);
		wrapper.getDateE().setText(entry.dateE);
		wrapper.getTime().setText(entry.dateHM);
		wrapper.getVia().setText(entry.entryVia);
		
		return v;
	}
	
	
	/**
	 * Colors the header from the backgroundColors entry chosen by mScreenColor, then adds the
	 * background pattern.
	 */
	public void setThemeBackgroundForHeader(ListViewWrapper wrapper) {
		// Header theme
		wrapper.getHeaderColorView().setBackgroundColor(Color.parseColor(String.valueOf(Static.backgroundColors[mScreenColor])));
		DiaroMain.setBackgroundPatternToElement(mContext, wrapper.getHeaderPatternView());
	}


	/**
	 * This is used to make the pinned header 'jump' right before the beginning of a new section.
	 * Returns 0 (gone), 1 (visible) or 2 (pushed up).
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		// using standard SectionIndexer check
		if (mIndexer == null || getCount() == 0 || position < 0) {
			return 0;
		}

		final int section = getSectionForPosition(position);
		final int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return 2;
		}

		return 1;
	}
	
	
	@Override
	public void configurePinnedHeader(View headerView, int position, int alpha) {
		TextView textViewSectionTitle = (TextView) headerView.findViewById(R.id.header_text);

		final String title;

		final int section = getSectionForPosition(position);
		String sectionName = "";

		try {
			sectionName = (String) getSections()[section];
		}
		catch (Exception e) { }
		
		String dateY = sectionName.substring(0, 4);
		String dateM = sectionName.substring(4, 6);
		String date = Static.getMonth(Integer.parseInt(dateM), 0) + ", " + dateY;

		title = date;
		textViewSectionTitle.setText(title);
	}
	
	
	@Override
	public int getPositionForSection(int section) {
		// -1 when no indexer exists; getPinnedHeaderState treats that as having no next section.
		return (mIndexer == null ? -1 : mIndexer.getPositionForSection(section));
	}


	@Override
	public int getSectionForPosition(int position) {
		return (mIndexer == null ? -1 : mIndexer.getSectionForPosition(position));
	}


	@Override
	public Object[] getSections() {
		// Gives a single-space section when no indexer exists, so callers always receive a
		// non-empty array.
		String[] dummy = { " " };
		return (mIndexer == null ? dummy : mIndexer.getSections());
	}
}
