/*
 * Lets the user tick tags for an entry, add new tags, and hand the choice back to the editing
 * activity. The constructor loads all tags into tagsArrayList, which TagsAdapter uses as its own
 * list, so additions here and deletions in the adapter both act on that one list. Selected tags
 * are kept by name as a comma-separated string: the entry's string seeds the adapter, and the OK
 * or unselect-all button copies the adapter's string back into the ActivityEntryAddEdit host,
 * while Cancel leaves the host unchanged.
 */
package syrelix.Diaro.Edit.Tags;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Edit.ActivityEntryAddEdit;
import syrelix.Diaro.Other.GenerationOfUID;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DialogSelectTags extends AlertDialog{

	public String entryTags;
	private Context mContext;
	private AlertDialog.Builder dialogBuilder;
	private TagsAdapter tagsAdapter;
	private EditText addTagNameEditText;
	private ListView tagsListView;
	/**
	 * The same list object the adapter displays; changes made here appear in the rows after
	 * notifyDataSetChanged.
	 */
	public ArrayList<TagsInfo> tagsArrayList;
	private ImageButton addTagButton;


	public DialogSelectTags(Context pContext, String pEntryTags){

		super(pContext);
		mContext = pContext;
		View mainView = getLayoutInflater().inflate(R.layout.tags_select, null);

		addTagNameEditText = (EditText) mainView.findViewById(R.id.NEW_TAG_NAME);
		tagsListView = (ListView) mainView.findViewById(R.id.TAGS_LIST);
		addTagButton = (ImageButton) mainView.findViewById(R.id.ADD_TAG_BUTTON);

		addTagButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addNewTag();
			}
		});

		generateTagsList();

		tagsAdapter = new TagsAdapter(pContext, R.layout.tags_row, tagsArrayList);
		// Seeds the ticked boxes from the entry's comma-separated tag names.
		tagsAdapter.setSelectedTagsArrayList(pEntryTags);
		tagsListView.setAdapter(tagsAdapter);
		dialogBuilder = new AlertDialog.Builder(pContext)
		.setTitle(R.string.tag_header)
		.setIcon(R.drawable.tag)
		.setView(mainView)
		.setPositiveButton(pContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Static.logError("setPositiveButton onClick");
				updateStateTags();
			}
		})
		.setNeutralButton(pContext.getString(R.string.tag_unselect_all), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				unselectAllTags();
				updateStateTags();
			}
		})			
		.setNegativeButton(pContext.getString(R.string.cancel), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialogBuilder.create().show();
	}

	private void updateStateTags() {
		// Copies the adapter's selection into the host and counts it; for example "work,home"
		// gives a count of 2.
		String selectedTags = tagsAdapter.getSelectedTags();
		try{
			((ActivityEntryAddEdit)mContext).stateTags = selectedTags;
			((ActivityEntryAddEdit)mContext).stateTagsCount = 0;
			// "".split(",") yields one empty element, so an empty selection is tested first to
			// keep the count at 0.
			if(!selectedTags.equals("")){
				((ActivityEntryAddEdit)mContext).stateTagsCount = selectedTags.split(",").length;
			}
			((ActivityEntryAddEdit)mContext).setTagsIcon();
		}catch (Exception e) {
			// A failed cast, when the host is not ActivityEntryAddEdit, is only logged.
			Static.logError("updateStateTags e: " + e);
		}
	}

	private void unselectAllTags() {
		tagsAdapter.clearSelections();
		tagsAdapter.notifyDataSetChanged();
	}

	private void addNewTag() {
		String newTag = addTagNameEditText.getText().toString();
		String newTagUID;
		// A tag is inserted only when its name is non-empty and no tag with that name exists; each
		// failure gets its own toast below.
		if(!newTag.equals("") && !DBAdapter.theSameTagExists(newTag)) {
			ContentValues cv = new ContentValues();
			cv.put("rev", "1");
			cv.put("tag_name", newTag);
			GenerationOfUID goUID = new GenerationOfUID(mContext);
			newTagUID = goUID.generateUID("tag");
			cv.put("uid", newTagUID);
			DBAdapter.insertTag(cv);

			// The new tag joins the in-memory list so it shows without reloading from the
			// database.
			TagsInfo o = new TagsInfo();
			o.tagUID = newTagUID;
			o.tagName = newTag;
			tagsArrayList.add(o);
			// Re-sorts case-insensitively by name, so "apple" lands before "Banana" wherever it
			// was appended.
			Collections.sort(tagsArrayList, new tagsComparator());
			tagsAdapter.notifyDataSetChanged();
			addTagNameEditText.setText("");
		}else if(newTag.equals("")){
			Static.showToast(mContext, mContext.getString(R.string.tag_name_error), Toast.LENGTH_SHORT);
		}else{
			Static.showToast(mContext, mContext.getString(R.string.tag_the_same_error), Toast.LENGTH_SHORT);
		}
	}

	private void generateTagsList() {

		tagsArrayList = new ArrayList<TagsInfo>();
		Cursor tagsCursor = DBAdapter.getAllTags("", "");
		int tagsListArraySize = tagsCursor.getCount();
		// Each pass reads before it advances, so the loop expects getAllTags to return a cursor
		// already on its first row; getCount bounds the reads.
		for(int i=0; i < tagsListArraySize; i++){
			TagsInfo o = new TagsInfo();
			o.tagUID = tagsCursor.getString(tagsCursor.getColumnIndex("uid"));
			o.tagName = tagsCursor.getString(tagsCursor.getColumnIndex("tag_name"));
			tagsArrayList.add(o);
			tagsCursor.moveToNext();
		}
		tagsCursor.close();
	}

	public class TagsInfo{
		public String tagUID;
		public String tagName;
	}

	public static class tagsComparator implements Comparator<TagsInfo>{
		public int compare(TagsInfo obj1, TagsInfo obj2) {
			return obj1.tagName.compareToIgnoreCase(obj2.tagName);
		}
	}
}
