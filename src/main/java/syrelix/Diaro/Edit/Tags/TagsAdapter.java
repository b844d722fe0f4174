/*
 * Draws each tag as a checkbox row with a delete button and tracks which tag names are ticked. The
 * ticked set lives in selectedTagsArrayList: it is seeded from a comma-separated string, updated
 * by checkbox clicks and cleared on request, and getSelectedTags joins it back into the same
 * format. Deleting goes through a confirmation dialog before anything is removed.
 */
package syrelix.Diaro.Edit.Tags;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;

import java.util.ArrayList;
import java.util.Arrays;

public class TagsAdapter extends ArrayAdapter<Object> implements View.OnClickListener {

	private Context mContext;
	private ArrayList<DialogSelectTags.TagsInfo> items;
	private LayoutInflater inflater;
	/**
	 * Holds tag names, not UIDs; it starts empty, so an entry with no tags shows nothing ticked.
	 */
	private ArrayList<String> selectedTagsArrayList = new ArrayList<String>();


	public TagsAdapter(Context context, int textViewResourceId, ArrayList<DialogSelectTags.TagsInfo> objects) {
		// No objects are given to the superclass; getCount reads items instead.
		super(context, textViewResourceId);
		mContext = context;
		items = objects;
	}

	public void setSelectedTagsArrayList(String pEntryTags) {

		if(pEntryTags != null && !pEntryTags.equals("")){
			// Arrays.asList gives a fixed-size list; copying it into an ArrayList lets clicks add
			// and remove names.
			selectedTagsArrayList = new ArrayList<String>(Arrays.asList(pEntryTags.split(",")));
		}
	}

	/**
	 * The position is the one bound when the row was drawn; removing an item shifts later ones
	 * down, and notifyDataSetChanged rebinds every row to its new index.
	 */
	public void showTagDeleteConfirmation(final int position){

		AlertDialog.Builder deleteConfirmationDialogBuilder = new AlertDialog.Builder(mContext);
		deleteConfirmationDialogBuilder
		.setTitle(R.string.tag_header)
		.setMessage(R.string.tag_alert_message)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {

				Static.logError("items.get(position).tagUID: " + items.get(position).tagUID);
				// Deletes the database row by uid, the shared list item and the tag's selection.
				boolean result = DBAdapter.deleteRowByUID("diaro_tags", items.get(position).tagUID);
				Static.logError("tag deleted: " + result);
				// The name is read before items.remove, since the item is gone afterwards.
				selectedTagsArrayList.remove(items.get(position).tagName);
				items.remove(position);
				notifyDataSetChanged();
			}
		})
		.setNegativeButton(R.string.cancel, null).create();    
		deleteConfirmationDialogBuilder.show();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {

			if (inflater == null){
				inflater = ((Activity) mContext).getLayoutInflater();
			}
			v = inflater.inflate(R.layout.tags_row, null);
		}

		final String itemText = items.get(position).tagName;
		final CheckBox checkBox = (CheckBox) v.findViewById(R.id.TAG_NAME_TEXT);
		checkBox.setTag(itemText);
		checkBox.setText(itemText);
		// Cleared first because a recycled row view may still be ticked from another tag.
		checkBox.setChecked(false);

		if(selectedTagsArrayList.contains(itemText)){
			checkBox.setChecked(true);
		}

		// The adapter itself handles every checkbox; onClick reads the tag name back from the
		// view's tag set above.
		checkBox.setOnClickListener(this);

		ImageButton TAG_DELETE = (ImageButton) v.findViewById(R.id.TAG_DELETE);

		TAG_DELETE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTagDeleteConfirmation(position);
			}
		});

		return v;
	}

	@Override
	public void onClick(View v) {
		CheckBox checkBox = (CheckBox)v;
		String checkBoxTag = (String) checkBox.getTag();

		// By the time onClick runs the checkbox has already toggled, so isChecked is the new
		// state.
		if(checkBox.isChecked()){
			// The contains checks keep the list free of duplicate names.
			if(!selectedTagsArrayList.contains(checkBoxTag)){
				selectedTagsArrayList.add(checkBoxTag);
			}
		}else{
			if(selectedTagsArrayList.contains(checkBoxTag)){
				selectedTagsArrayList.remove(checkBoxTag);
			}
		}
	}

	public void clearSelections(){
		selectedTagsArrayList.clear();
	}

	public String getSelectedTags(){
		String selectedTags = "";

		// Joins without a leading comma: ["work","home"] gives "work,home", and an empty list
		// gives "".
		for(int i = 0; i < selectedTagsArrayList.size(); i++ ){
			if(selectedTags.length() > 0){
				selectedTags = selectedTags + ","+ selectedTagsArrayList.get(i);
			}else{
				selectedTags = selectedTags + selectedTagsArrayList.get(i);
			}
		}
		return selectedTags;
	}

}
