/*
 * Feeds a ListView from a list of DiaroMain.EntryInfo that mixes header rows and entry rows.
 * headerBool picks view type 1 for headers and 0 for entries. Headers are disabled and get only
 * their text. getView inflates the matching layout once per recycled view and keeps a
 * CalendarViewWrapper in the view's tag, so later binds reuse the cached child views. Entry rows
 * then get their location, category, tag and photo indicators, date and time.
 */
package syrelix.Diaro.Edit;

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

public class ListAdapter extends ArrayAdapter<Object> implements Filterable {

    Activity context;
    /**
     * The constructor stores the caller's list object itself. Changes the caller makes show up
     * once the adapter is notified.
     */
    public ArrayList<DiaroMain.EntryInfo> allItems;
    /**
     * The item currently being bound. It is overwritten at the start of each getView call.
     */
    private DiaroMain.EntryInfo element;

	public ListAdapter(Activity context,
            ArrayList<DiaroMain.EntryInfo> list,int calrow) {
        // Only a layout id goes to super. getCount and getItem below read allItems instead.
        super(context, calrow);
        allItems = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return allItems.size();
    }

    public Object getItem(int position) {
        return allItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * This and getViewTypeCount must agree: the values returned are 0 and 1, inside the range 0 to
     * 1 that a count of 2 allows. That agreement lets the ListView recycle headers and entries
     * separately.
     */
    @Override
    public int getItemViewType(int position) {
            // return the view type
            // So if item is header then return 1
            if (allItems.get(position).headerBool == true)
                return 1;
            else
                return 0;
    }
    
    /**
     * Header rows cannot be selected or clicked, and entry rows can.
     */
    @Override
    public boolean isEnabled(int position) {
        return (this.getItemViewType(position) == 1) ? false : true;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2; // This is the number of different views you have
                    // In this case, the 2 is one for the header, another for the regular row
    }
    
    
    
    public View getView(int position, View convertView, ViewGroup parent) {
		    
			element=(DiaroMain.EntryInfo) getItem(position);
			int type = getItemViewType(position);
			
			View row=convertView;
			CalendarViewWrapper wrapper=null;
						
				// Because recycling is split by view type, a non-null convertView already has the
				// right layout and a wrapper in its tag.
				if (row==null) {
					
	                if (type == 1) {
	                        LayoutInflater inflater=context.getLayoutInflater();
	    					row=inflater.inflate(R.layout.row_header, parent, false);
	    					wrapper=new CalendarViewWrapper(row);
	    					row.setTag(wrapper);
	                    } else {
	                    	LayoutInflater inflater=context.getLayoutInflater();
	    					row=inflater.inflate(R.layout.row, parent, false);
	    					wrapper=new CalendarViewWrapper(row);
	    					row.setTag(wrapper);
	                        
	                    }
      
				}
				else{
					wrapper = (CalendarViewWrapper) row.getTag();
				}
				
				TextView wrapText = wrapper.getText();
				
				wrapText.setText(element.entryText);
				
				
                // Header rows stop after their text. Everything below is set on every bind, so a
                // recycled entry row shows no stale values.
                if (type == 0) {
                
				try {
					// An empty location shows the plain icon. A null location throws, and the
					// catch also shows the plain icon.
					if(allItems.get(position).location.length()>0){
						wrapper.getLocation().setImageResource(R.drawable.location_active_small);
					}else{
						wrapper.getLocation().setImageResource(R.drawable.location_small);
					}
				}catch(Exception e){
					wrapper.getLocation().setImageResource(R.drawable.location_small);
				}
				
				ImageView wrapCategory = wrapper.getCategory();
				
				TextView wrapCategoryText = wrapper.getCategoryText();
				
				LinearLayout wrapColor = wrapper.getColor();

				try{
				// parent 0 means no category. INVISIBLE keeps the row's spacing. An unparsable color drops to the catch, which
				// hides the icon and name but leaves the color strip as it was.
				if (!element.parent.equals("0"))
				 {
					 String color = element.entryCatColor;
					 wrapCategory.setVisibility(View.VISIBLE);
					 wrapColor.setBackgroundColor(Color.parseColor(color));
					 wrapCategoryText.setVisibility(View.VISIBLE);
					 wrapCategoryText.setText(element.entryCatName);
					 wrapCategoryText.setTextColor(Color.parseColor(color));
				 }else{
					 wrapCategory.setVisibility(View.INVISIBLE);
					 wrapColor.setBackgroundColor(Color.TRANSPARENT);
					 wrapCategory.setVisibility(View.INVISIBLE);
					 wrapCategoryText.setVisibility(View.INVISIBLE);
				 }
				}catch(Exception e){
					wrapCategory.setVisibility(View.INVISIBLE);
					wrapCategoryText.setVisibility(View.INVISIBLE);
				}
				
				ImageView wrapTags = wrapper.getTags();
				TextView wrapTagsCount = wrapper.getTagsCount();
				
				// For example, a tagsCount of 2 shows the active icon and "2" in orange. A count
				// of 0 shows the plain icon and "0" in grey.
				if(element.tagsCount > 0){
					wrapTags.setImageResource(R.drawable.tag_active_small);
					wrapTagsCount.setText(String.valueOf(element.tagsCount));
					wrapTagsCount.setTextColor(Color.parseColor("#FF6910"));
				}else{
					wrapTags.setImageResource(R.drawable.tag_small);
					wrapTagsCount.setText("0");
					wrapTagsCount.setTextColor(Color.parseColor("#666666"));    
				}
				
				ImageView wrapPhoto = wrapper.getPhoto();
				TextView wrapPhotoCount = wrapper.getPhotoCount();
				
				// Only the icon and the text color depend on the count. The count text is set
				// after both branches.
				if(element.photoCount > 0){
					wrapPhoto.setImageResource(R.drawable.photo_active_small);
					wrapPhotoCount.setTextColor(Color.parseColor("#FF6910"));
				}else{
					wrapPhoto.setImageResource(R.drawable.photo_small);
					wrapPhotoCount.setTextColor(Color.parseColor("#666666"));
				}
				
				wrapPhotoCount.setText(String.valueOf(element.photoCount));
				
				wrapper.getDateD().setText(element.date_d);		
				wrapper.getDateE().setText(element.date_e);		        

				wrapper.getTime().setText(element.time);
                }
				return(row);
				
	}
	
  
}
