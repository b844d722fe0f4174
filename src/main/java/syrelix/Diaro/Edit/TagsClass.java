/*
 * Shows every tag in a multi-choice list, lets the user add a tag or delete one after confirming,
 * and remembers which tags are ticked. The static views addTag, addTagName and listTag, the cursor
 * ActivityAddEdit.allTags and DiaroMain.mPrefs must all be set before the constructor runs,
 * because it uses them at once. Ticked tags are tracked by name, not by id. They are saved as one
 * comma-joined string under "tagslist" and read back when the adapter is created.
 */
package syrelix.Diaro.Edit;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import syrelix.Diaro.DBAdapter;
import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.R;

import java.util.ArrayList;
import java.util.Arrays;

public class TagsClass implements View.OnClickListener {
	private TagsAdapter mAdapterTags;
	/**
	 * Static so they can be assigned from outside before construction. Each construction attaches
	 * to whatever views they hold at that moment.
	 */
	static ImageButton addTag;
	static EditText addTagName;
	static ListView listTag;
	/**
	 * Rebuilt by tagsList on each construction. The adapter keeps this same object, so adds and
	 * removes through it show up after a notify.
	 */
	static ArrayList<TagsInfo> list;
	private Context mContext;
	static final String TAGSLIST = "tagslist";
	
	protected TagsClass(Context context){
		
		this.mContext = context;
	
        addTag.setOnClickListener(this);
        
        // Must run before the adapter is created, because the adapter captures the list reference
        // at that point.
        tagsList();
        mAdapterTags = new TagsAdapter(mContext,R.layout.tags_row,list);
        
        listTag.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listTag.setClickable(true);
        listTag.bringToFront();
        listTag.setDividerHeight(1);
        listTag.setAdapter(mAdapterTags);

		
	}
	/**
	 * Both values are kept as strings, including the database id.
	 */
	public class TagsInfo {
		String tagName;
		String tagID;
	    }
	@Override
	public void onClick(View v) {
		
		String tagName = addTagName.getText().toString();
		// Only an exactly empty name is refused. A name of spaces is inserted as is.
		if(!tagName.equals("")){
			DBAdapter.sqlOpen();
			ContentValues values = new ContentValues();
			values.put("tag_name",tagName);
			// The id returned by the insert is kept as text, so a later delete can parse it back.
			long tagID = DBAdapter.insertTag(values);
			DBAdapter.sqlClose();
			TagsInfo tagInfo = new TagsInfo();
				tagInfo.tagID = String.valueOf(tagID);
				tagInfo.tagName = tagName;
		
			list.add(tagInfo);
			mAdapterTags.notifyDataSetChanged();        
        
			// Clears the input field only after the new tag has been added to the list.
			addTagName.setText("");
		}else{
			Toast.makeText(mContext, mContext.getText(R.string.tag_name_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void tagsList(){
        // With zero rows the loop never runs and the list stays empty. moveToFirst rewinds a
        // cursor that may have been read before.
        int numGroupRows = ActivityAddEdit.allTags.getCount();
        ActivityAddEdit.allTags.moveToFirst();  
        list = new ArrayList<TagsInfo>();
        
        for (int i = 0; i<numGroupRows; i++)
        {  
	          	TagsInfo tagInfo = new TagsInfo();
				tagInfo.tagID = ActivityAddEdit.allTags.getString(ActivityAddEdit.allTags.getColumnIndex("_id"));
		        tagInfo.tagName = ActivityAddEdit.allTags.getString(ActivityAddEdit.allTags.getColumnIndex("tag_name"));
			
		        list.add(tagInfo);
		        ActivityAddEdit.allTags.moveToNext();
        }
	}
	
    public class TagsAdapter extends ArrayAdapter<Object> implements View.OnClickListener{

    	private ArrayList<TagsInfo> todoItems;
        /**
         * Holds tag names, so two tags with the same name share one ticked state.
         */
        private ArrayList<String> selectedItems = new ArrayList<String>();
        
        public TagsAdapter(Context context, int textViewResourceId,  ArrayList<TagsInfo> list){
        super(context, textViewResourceId);
        	todoItems = list;
        	LoadSelections();
        }
        
        /**
         * pos is the index captured when the row was bound. On OK the database row is deleted by
         * its parsed id, then the entry at that index is removed and the list redrawn. Cancel
         * leaves everything unchanged.
         */
        public void onDelclick(final int pos){
			
        	ActivityAddEdit.LDialog.setTitle(R.string.tag_header)
			.setMessage(R.string.tag_alert_message)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							
							DBAdapter.sqlOpen();
							DBAdapter.deleteTag(Long.parseLong(todoItems.get(pos).tagID));
						    DBAdapter.sqlClose();
							
						    todoItems.remove(pos);
							mAdapterTags.notifyDataSetChanged();
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.create();

			ActivityAddEdit.LDialog.show();

        }
        
        @Override
        public int getCount(){
                return todoItems.size();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
                // Copied to a final local so the delete listener below can capture it.
                final int pos = position;
                
                View v = convertView;
                if (v == null){
                        LayoutInflater vi = DiaroMain.inflater;
                        v = vi.inflate(R.layout.tags_row, parent,false);
                }
                
                final String itemText = todoItems.get(position).tagName;
                
                CheckBox bCheck = (CheckBox) v.findViewById(R.id.TAG_NAME_TEXT);
                // The tag on the checkbox holds the name, so the shared click handler knows which
                // item it belongs to.
                bCheck.setTag(itemText);
                bCheck.setText(itemText);
                // A recycled checkbox may still be ticked from another row. It is cleared first,
                // then ticked only if its name is selected.
                bCheck.setChecked(false);
                if (selectedItems.contains(itemText)) {
                    bCheck.setChecked(true);
                    }
                bCheck.setOnClickListener(this);
                
                ImageButton deleteButton = (ImageButton) v.findViewById(R.id.TAG_DELETE);
                deleteButton.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onDelclick(pos);
					}
                });
                return v;
        }

                @Override
                /**
                * OnClick listener for check boxes
                * This method adds all the selected items onto a ArrayList
                * called selectedItems.
                */
        public void onClick(View v) {
            CheckBox cBox = (CheckBox) v;
            
            String itemText = (String) cBox.getTag();
            if(cBox.isChecked()){
                    // The contains checks keep each name in the list at most once.
                    if(!selectedItems.contains(itemText))
                            selectedItems.add(itemText);
            } else{
                    if(selectedItems.contains(itemText))
                    selectedItems.remove(itemText);
            }
            // Saved after every tick or untick, so preferences always match the in-memory
            // selection.
            SaveSelections();
        }

                /*
                * This resets all the selections. You can call this
                * when you need to clear all the checked fields.
                *
                */
                public void ClearSelections(){
                        selectedItems.clear();
                        SaveSelections();
                }
                /**
                 * For example, ["work", "home"] becomes "work,home", and an empty selection gives
                 * "". A name that contains a comma would come back as two names on load.
                 */
                private String getSavedItems(){
                        String savedItems="";
                        for(int i=0; i< selectedItems.size(); i++){
                                if (savedItems.length() > 0){
                                        savedItems+=","+selectedItems.get(i);
                                } else{
                                        savedItems+=selectedItems.get(i);
                                }
                        }
                        return savedItems;
                }
                
                private void SaveSelections(){
                        String savedItems = getSavedItems();
                        // commit writes to storage synchronously, before this method returns.
                        DiaroMain.mPrefs.edit().putString(TAGSLIST, savedItems).commit();
                }
                
                private void LoadSelections(){
                        if(DiaroMain.mPrefs.contains(TAGSLIST)){
                                String savedItems = DiaroMain.mPrefs.getString(TAGSLIST, "");
                                // Splitting a saved empty string gives one empty-string entry,
                                // which matches no non-empty tag name.
                                selectedItems.addAll(Arrays.asList(savedItems.split(",")));
                        }
                }
     }
    
    /**
     * Any positive tag count shows the active icon. Zero or less shows the plain one.
     */
    static void setTags(){
    	if(ActivityAddEdit.stateTagsCount > 0){
    		ActivityAddEdit.tagsButton.setImageResource(R.drawable.tag_active);
    	}else{
    		ActivityAddEdit.tagsButton.setImageResource(R.drawable.tag);
    	}
    }
}
