/*
 * Runs the screen that creates a new diary entry or edits a stored one, keeping the editing state
 * in fields until saveEntry writes it to the diaro_entries table. onCreate loads the entry named
 * by the uid in the saved bundle or intent, or else starts a blank entry whose category and date
 * come from the main screen. A new entry gets its uid on its first save. Every photo path
 * (sharing, picker, camera) forces that save first, because photos live in folders named by the
 * uid. Dialogs for date, time, location, category and tags change the state fields. onResume then
 * redraws the icons from them, and onSaveInstanceState saves the entry automatically unless a
 * photo action is under way.
 */
package syrelix.Diaro.Edit;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Diaro;
import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.Edit.Category.DialogSelectCategory;
import syrelix.Diaro.Edit.Tags.DialogSelectTags;
import syrelix.Diaro.ImageAdapter;
import syrelix.Diaro.Other.GenerationOfUID;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * The date, time, category, tag and save views share the onClick of this class. The location,
 * photo and back views use their own anonymous listeners.
 */
public class ActivityEntryAddEdit extends DiaroMain implements OnClickListener  {

	private TextView dateTextView;
	private TextView timeTextView;
	
	private TextView characterCountTextView;
	
	private EditText entryNameEditText;
	private EditText entryTextEditText;
	
	/**
	 * Uid of the entry being edited, or null while it has never been stored. The photo folders
	 * under MEDIA_PHOTO_PATH and TEMP_PATH are named by it, so photo code needs it to be non-null.
	 */
	private String mRowUID = null;
	
	/**
	 * The entry's time in milliseconds. 0 means not yet chosen during onCreate, and the date and
	 * time dialogs each replace only their half of it.
	 */
	private long stateDate = 0;
	
	/**
	 * The tags string and its count are stored as they are by saveEntry. The count alone decides
	 * which tag icon setTagsIcon shows.
	 */
	public String stateTags = "";
	public int stateTagsCount = 0;
	
	/**
	 * Set from the number of files refreshGallery finds. A value above 0 lets saveEntry store an
	 * entry whose title and text are empty.
	 */
	public int statePhotoCount = 0;
	
	/**
	 * Coordinate text and place name, stored as shown in the location dialog. An empty place name
	 * shows the plain icon and makes the dialog start a new lookup.
	 */
	public String stateGPScoord = "";
	public String stateGPSlocation = "";
	
	private LocationManager mLocationManager;
	/**
	 * 1000 * 60 * 3 = 180000 ms, the minimum time between updates asked of both providers.
	 */
	private static final int LOCATION_UPDATE_INTERVAL_MILLIS = 1000 * 60 * 3;
	
	/**
	 * Rebuilt each time the location dialog is shown, and written by locationResult when a fix is
	 * geocoded.
	 */
	private EditText location_EditText;
	private TextView coords_TextView;
	
	/**
	 * Category as last stored ("" for an entry never stored) against the current choice ("0" means
	 * none). saveEntry compares the two to decide which category counts to recount.
	 */
	public String oldCategoryUID = "";
	public String stateNewCategoryUID = "";
	
	public ImageView categoryIconImageView;
	private ImageView locationIconImageView;
	private ImageView photoIconImageView;
	private ImageView tagIconImageView;

	public AlertDialog categoriesAlert;
	
	/**
	 * File paths listed by ReadSDCard; a gallery position is an index into this list when a photo
	 * is deleted.
	 */
	private List<String> entryPhotos;
	private Gallery gallery;
	
	private SlidingDrawer slidingDrawer;
    
	/**
	 * entryWasModified is set by every saveEntry call and by photo deletion, and exitActivity
	 * returns the uid only when it is true. stateDoSave is set in onResume and cleared by any
	 * photo menu choice, so onSaveInstanceState does not save while the camera or picker is in
	 * front.
	 */
	private boolean entryWasModified;
	private boolean stateDoSave;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is set before setContentView so the layout is inflated with it.
		if (Static.androidApiVersion>=11) {
			// displays activity without action bar
			this.setTheme(android.R.style.Theme_Holo_NoActionBar);
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.edit_diaro);
		
		addContextualMenuButton();
		
		// get params
		Bundle extras = getIntent().getExtras();
		
		if (notificationIntent) {
			// activity was opened from notification, need to ask for password
			Static.askForPass = true;
		}
		
		dateTextView = (TextView) findViewById(R.id.DIARO_DATE);
		dateTextView.setOnClickListener(this);
		
		timeTextView = (TextView) findViewById(R.id.DIARO_TIME);
		timeTextView.setOnClickListener(this);
		
		characterCountTextView = (TextView) findViewById(R.id.characterCount);
		
		
		categoryIconImageView = (ImageView) findViewById(R.id.setCategory);
		categoryIconImageView.setOnClickListener(this);
		
		tagIconImageView = (ImageView) findViewById(R.id.setTags);
		tagIconImageView.setOnClickListener(this);
		
		entryNameEditText = (EditText) findViewById(R.id.NAME);
		
		entryTextEditText = (EditText) findViewById(R.id.MULTITEXT);
		// Runs after every change, including the setText calls that load an entry, so a loaded
		// text shows its count at once; "Hello" shows 5.
		entryTextEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				characterCountTextView.setText(String.valueOf(entryTextEditText.getText().toString().length()));
				
			}
		});
		
		locationIconImageView = (ImageView) findViewById(R.id.setLocation);
		locationIconImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showLocationDialog();
			}
		});
		
		gallery = (Gallery) findViewById(R.id.imageGallery);
		
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		
		photoIconImageView = (ImageView) findViewById(R.id.setPhoto);
		photoIconImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				hideSoftKeyboard();
				showPhotoAlertDialog();				
			}
		});
		
		LinearLayout tabSaveButton = (LinearLayout) findViewById(R.id.TAB_SAVE);
		tabSaveButton.setOnClickListener(this);
		
		// The saved bundle wins over the intent, so a screen recreated after onSaveInstanceState
		// stored a new entry reopens that row instead of starting another blank one.
		mRowUID = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("entryUID");
		if (mRowUID == null) {
			mRowUID = (extras != null) ? extras.getString("entryUID") : null;
		}
		
		Static.logError("ActivityEntryAddEdit onCreate mRowUID: " + mRowUID);
		
		// A literal "null" string in the extra is treated as no entry.
		if (mRowUID != null && mRowUID.equals("null")) {
			mRowUID = null;
		}
		
		if (mRowUID != null) {
			// Columns are read straight away without moving the cursor, so the row must already be
			// current when getEntryByUID returns it.
			Cursor entryCursor = DBAdapter.getEntryByUID(mRowUID);
			
			String entryName = entryCursor.getString(entryCursor.getColumnIndex("entry_name"));
			entryNameEditText.setText(entryName);
			
			String entryText = entryCursor.getString(entryCursor.getColumnIndex("text"));
			entryTextEditText.setText(entryText);
			
			oldCategoryUID = entryCursor.getString(entryCursor.getColumnIndex("parent"));
			
			stateDate = entryCursor.getLong(entryCursor.getColumnIndex("date"));
			stateGPScoord = entryCursor.getString(entryCursor.getColumnIndex("gps_coord"));
			stateGPSlocation = entryCursor.getString(entryCursor.getColumnIndex("gps_location"));
			
			// Both category fields start equal, so a save that keeps the category recounts only
			// that one category.
			stateNewCategoryUID = oldCategoryUID;
			stateTags = entryCursor.getString(entryCursor.getColumnIndex("tags"));
			stateTagsCount = entryCursor.getInt(entryCursor.getColumnIndex("tagsCount"));
			
			entryCursor.close();
		} else {
			// set category from active category
			if (Static.diaroContext != null && ((Diaro)Static.diaroContext).stateCategoryQuery != null && !((Diaro)Static.diaroContext).stateCategoryQuery.equals("") && ((Diaro)Static.diaroContext).stateMainView == 1){
				// Only when the main screen shows its category view (stateMainView 1) with a
				// non-empty filter does that category seed the new entry; otherwise it gets "0",
				// no category.
				stateNewCategoryUID = ((Diaro)Static.diaroContext).stateCategoryQuery;
			} else {
				stateNewCategoryUID = "0";
			}
			
			// get the date
			try {
				// When the main screen's calendar view is showing (_currentView 1), its day
				// becomes the new entry's date. Any exception leaves stateDate at 0.
				if (Static.diaroContext != null && ((Diaro)Static.diaroContext)._calendar._currentView == 1) {
					stateDate = ((Diaro)Static.diaroContext)._calendar._calendarWrapper.getUnixTime();
				}		
			} catch (Exception e) {
				
			}
			
			// A 0 here means no date came from the calendar, so the entry starts at the current
			// moment.
			if (stateDate == 0) {
				stateDate = Calendar.getInstance().getTimeInMillis();
			}
		}
		
		// The month is formatted as "MM", parsed to an int and turned into a name by
		// Static.getMonth; "03" becomes 3.
		dateTextView.setText(Static.getMonth(Integer.parseInt(Static.getFormattedDateByTime(stateDate, "MM")),0) + " " + Static.getFormattedDateByTime(stateDate, "dd yyyy"));
		timeTextView.setText(Static.getFormattedDateByTime(stateDate, timeFormat));
		
		// coming from third-party application
		if (mRowUID == null && extras != null) {
			try {
				// A failure is only logged; the editor stays open with whatever title or text was
				// already set.
				createEntryFrom3rdPartyAppSharedInfo(extras);
			} catch (Exception e) {
				Static.logError("createEntryFrom3rdPartyAppSharedInfo e: " + e);
			}
		}
		
		LinearLayout tabBackButton = (LinearLayout) findViewById(R.id.TAB_BACK);
		tabBackButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showEditModeExitConfirmation();
			}
		});
		
		
		// show keyboard
		try {
			// Any failure while asking for the keyboard is ignored, because the screen works
			// without it.
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(entryTextEditText, InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception e) {
		}
		
		
	}
	
	/**
	 * Fills the title from EXTRA_SUBJECT and the body from EXTRA_TEXT when they are present. A
	 * shared image URI is resolved to a file path and copied into the entry's photo folder, and
	 * then the gallery, the photo count and the drawer are updated. Exceptions go back to
	 * onCreate, which logs them.
	 */
	private void createEntryFrom3rdPartyAppSharedInfo(Bundle extras) throws Exception {
		
		// title
		if (extras.getString(Intent.EXTRA_SUBJECT) != null) {
			String entryName = extras.getString(Intent.EXTRA_SUBJECT);
			entryNameEditText.setText(entryName);
		}
		
		// body
		if (extras.getString(Intent.EXTRA_TEXT) != null) {
			String entryText = extras.getString(Intent.EXTRA_TEXT);
			entryTextEditText.setText(entryText);
		}
		
		// photo attached
		Uri selectedImageUri = extras.getParcelable(Intent.EXTRA_STREAM);
		String selectedImagePath = getPath(selectedImageUri);
		if (selectedImageUri != null) {
			
			// The forced save stores the entry even with empty text, which gives mRowUID the value
			// that the copy destination below needs.
			saveEntry(true, false); // force save and not show message

			String fileName = generatePhotoFileName();
			// The shared file is copied, so its source stays where it was.
			Static.copyFileOrDirectory(new File(selectedImagePath), new File(Static.MEDIA_PHOTO_PATH + "/" + mRowUID + "/" + fileName));
			
			refreshGallery();
			updateEntryPhotoCount();
			
			if (!slidingDrawer.isOpened()) {
				slidingDrawer.open();
				slidingDrawer.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Offers add, select and, only when photos exist, a third item whose label follows the drawer
	 * state. The item index is the array index, so the switch cases must follow the order of
	 * chooseFileOptions. Without mounted external storage only a toast is shown.
	 */
	private void showPhotoAlertDialog() {
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			CharSequence chooseFileOptions[];
			
			int size = 2;
			if (statePhotoCount > 0) {
				size = 3;
			}
			
			chooseFileOptions = new CharSequence[size];
			chooseFileOptions[0] = getText(R.string.photo_add);
			chooseFileOptions[1] = getText(R.string.photo_select);
			
			if (statePhotoCount > 0) {
				if (slidingDrawer.isOpened()) {
					chooseFileOptions[2] = getText(R.string.photo_hide);
				} else {
					chooseFileOptions[2] = getText(R.string.photo_view);
				}
				
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.extra_data_header);
			builder.setItems(chooseFileOptions, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Set before camera or picker starts so the autosave in onSaveInstanceState
					// skips while they are open; onResume turns it back on.
					stateDoSave = false;
					dialog.dismiss();
					switch (item) {
						case 0 :
							takePhotoWithCamera();
							break;
						case 1 :
							selectPhotoIntent();
							break;
						case 2 :
							if (slidingDrawer.isOpened()) {
								slidingDrawer.animateClose();
								slidingDrawer.setVisibility(View.GONE);
							} else {
								slidingDrawer.animateOpen();
								slidingDrawer.setVisibility(View.VISIBLE);
							}
							break;
					}
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		} else {
			Static.showToast(this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT);
	 	}
	}

	protected void onStart() {
		super.onStart();
		Static.logError("ActivityEntryAddEdit onStart()");
		
		// Runs on every start, so a text size changed in settings shows on return.
		setThemeBackground();
		setCustomTheme();		
	}
	
	protected void onResume() {
		super.onResume();

		Static.logError("ActivityEntryAddEdit onResume()");
		
		// Autosave is re-enabled whenever the screen comes back, after a photo choice cleared it.
		stateDoSave = true;
		
		// The icons are recomputed from the state fields, which the dialogs and returning
		// activities may have changed.
		setCategoryIcon();
		setTagsIcon();
		setLocationIcon();
		refreshGallery();
		
		
	}
	
	/**
	 * Lists the entry's photo files into the gallery and sets statePhotoCount from them. A new
	 * entry with no uid keeps its old count, and the photo icon is refreshed in both cases.
	 */
	private void refreshGallery() {
		Static.logError("refreshGallery()");
		
		if (mRowUID != null) {

			entryPhotos = ReadSDCard(mRowUID);
			gallery.setAdapter(new ImageAdapter(this,entryPhotos));
			
			// click on photo
			gallery.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					showDeletePhotoConfirmation(position);
				}
			});
			try {
				// A null list throws here and the count falls back to 0.
				statePhotoCount = entryPhotos.size();
			} catch (Exception e) {
				statePhotoCount = 0;
			}
		}
		setPhotosIcon();
		
	}
	
	/**
	 * Asks before deleting the file at the tapped gallery position. The position indexes
	 * entryPhotos as listed by the last refresh.
	 */
	private void showDeletePhotoConfirmation(final int position) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.edit_delete_header)
		.setMessage(R.string.photo_deleted)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	entryWasModified = true;
				File file = new File(entryPhotos.get(position));
				file.delete();
				
				// The gallery is refreshed before the count is written, so statePhotoCount already
				// excludes the deleted file.
				refreshGallery();
				updateEntryPhotoCount();
				if (entryPhotos.size() == 0) {
					slidingDrawer.animateClose();
					slidingDrawer.setVisibility(View.GONE);
				}
				
				resetLastSyncedRev(false);
		    }
		})
		.setNegativeButton(R.string.cancel, null)
		.create();
		alertDialog.show();
		
	}
	
	/**
	 * Writes the current statePhotoCount and rev "1" to the row of mRowUID. Callers refresh the
	 * gallery first and only call it once the entry exists.
	 */
	public void updateEntryPhotoCount() {
		Static.logError("updateEntryPhotoCount()");
		ContentValues cv = new ContentValues();
		cv.put("rev", "1");
		cv.put("photoCount", statePhotoCount);
		DBAdapter.updateRow("diaro_entries", mRowUID, cv);
	}
	
	public void setCustomTheme(){
		
	   //set entry text font size
	   int entryTextSize = Static.mPrefs.getInt("diaro.entry_text_size", 0);
	   // Preference values 0, 1 and 2 give sizes 15, 17 and 19; any other value leaves the size as
	   // it is.
	   switch (entryTextSize) {
	   		case 0:
	   			entryTextEditText.setTextSize(15);
	   			break;
	   		case 1:
	   			entryTextEditText.setTextSize(17);	   	    			
	   			break;
	   		case 2:
	   			entryTextEditText.setTextSize(19);	   	    			
	   			break;
	   }
	}

	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Static.logError("ActivityEntryAddEdit ActivityResult() requestCode, resultCode: " + requestCode + ", " + resultCode);
		
		// restart activity if requested
		if (Static.restartApp) {
			Static.logError("ActivityEntryAddEdit onActivityResult restartApp");
			Intent intent = new Intent(this, ActivityEntryAddEdit.class);
			if (mRowUID != null) {
				intent.putExtra("entryUID",mRowUID);
			}
			// The new screen answers this one's caller
			startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			finish();
		}
		
		if (resultCode == RESULT_OK) {
			String selectedImagePath;
			switch (requestCode) {
				case Static.INTENT_SELECT_PICTURE:
					try {
						// A picked image needs the entry's folder, so a new entry is stored first.
						if (mRowUID == null) {
							saveEntry(true,false);
						}

						Uri selectedImageUri = data.getData();
						Static.logError("ActivityEntryAddEdit onActivityResult selectedImageUri: " + selectedImageUri);
						selectedImagePath = getPath(selectedImageUri);
						Static.logError("ActivityEntryAddEdit onActivityResult selectedImagePath: " + selectedImagePath);
						
						String fileName = generatePhotoFileName();
						Static.logError("ActivityEntryAddEdit onActivityResult fileName: " + fileName);

						// The picked file is copied into MEDIA_PHOTO_PATH/uid/ under a generated
						// name, as with shared images.
						Static.copyFileOrDirectory(new File(selectedImagePath), new File(Static.MEDIA_PHOTO_PATH + "/" + mRowUID + "/" + fileName));
						
						refreshGallery();
						updateEntryPhotoCount();
						if (!slidingDrawer.isOpened()) {
							slidingDrawer.animateOpen();
							slidingDrawer.setVisibility(View.VISIBLE);
						}
						
					} catch (Exception e) {
						// Any failure in the branch above shows the error toast, including getPath
						// refusing a file, and adds no photo.
						Static.logError("INTENT_SELECT_PICTURE e: " + e);
						Static.showToast(this, getString(R.string.error_add_photo), Toast.LENGTH_SHORT);
					}
					break;
				case Static.INTENT_CAPTURE_IMAGE:
					try { 
						if (mRowUID == null) {
							saveEntry(true,false);
						}

						// The camera writes into TEMP_PATH/uid (see takePhotoWithCamera).
						// listFiles returns null when that folder is missing, and the resulting
						// exception reaches the error toast below.
						File photosFolder = new File(Static.TEMP_PATH + "/" + mRowUID);
						File[] photoFilesList = photosFolder.listFiles();
						if (photoFilesList.length > 0) {
							try {
								for (int i = 0; i < photoFilesList.length; i++) {
									File file = photoFilesList[i];
									// Zero-length files are not moved and disappear when the temp
									// folder is deleted. Moved files keep their names.
									if (file.length() > 0) {
										Static.moveFileOrDirectory(file, new File(Static.MEDIA_PHOTO_PATH + "/" + mRowUID + "/" + file.getName()));
									}
								}
								// An exception while moving stops the loop and skips the folder
								// delete, but the gallery is still refreshed with whatever
								// arrived.
								Static.deleteFolder(photosFolder);
							} catch (Exception e) {
							}
	
							refreshGallery();
							updateEntryPhotoCount();
							if (!slidingDrawer.isOpened()) {
								slidingDrawer.animateOpen();
								slidingDrawer.setVisibility(View.VISIBLE);
							}
						}
						
					} catch (Exception e) {
						Static.logError("INTENT_CAPTURE_IMAGE e: " + e);
						Static.showToast(this, getString(R.string.error_add_photo), Toast.LENGTH_SHORT);
					}
					break;
	  
			}
		}
	}

	/**
	 * Builds a name from the date pattern plus the current milliseconds from character 7 on, for
	 * example a 13-digit value 1300000123456 gives "123456" after the underscore. The name has no
	 * extension; the camera path adds ".jpg".
	 */
	private String generatePhotoFileName() {
		calendar = Calendar.getInstance();
		String fileName = Static.getFormattedDateByTime(calendar.getTimeInMillis(), "yyyyMMdd_" + String.valueOf(calendar.getTimeInMillis()).substring(7));
		
		Static.logError("generatePhotoFileName() String.valueOf(calendar.getTimeInMillis()): " + String.valueOf(calendar.getTimeInMillis()));
		Static.logError("generatePhotoFileName() String.valueOf(calendar.getTimeInMillis()).substring(7): " + String.valueOf(calendar.getTimeInMillis()).substring(7));
		return fileName;
	}

	/**
	 * The save shows a toast, and the screen closes only when the save succeeded, so an empty
	 * entry keeps the editor open.
	 */
	private void saveButtonAction() {
		if (saveEntry(false, true)) {
			exitActivity();
		}
	}

	/**
	 * RESULT_OK and the uid go back only when something was saved or deleted; otherwise the caller
	 * gets the default result.
	 */
	private void exitActivity() {
		if (entryWasModified) {
			Intent i = new Intent();
			i.putExtra("entryUID", mRowUID);
			setResult(RESULT_OK, i);
		} 

		finish();

	}
	
	public void onClick(View v) {
		switch (v.getId() /* to get clicked view id **/) {
		case R.id.TAB_SAVE:
			saveButtonAction();
			break;
		case R.id.DIARO_DATE:
			showDateChooserDialog();
			break;
		case R.id.DIARO_TIME:
			showTimeChooserDialog();
			break;
		case R.id.setCategory:
			
			new DialogSelectCategory(this, stateNewCategoryUID);

			break;
		case R.id.setTags:
			
			new DialogSelectTags(this, stateTags);
			
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Lets the user pick any image type through a chooser; the answer arrives in the
	 * INTENT_SELECT_PICTURE branch of onActivityResult.
	 */
	private void selectPhotoIntent() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, getText(R.string.photo_select)), Static.INTENT_SELECT_PICTURE);
	}
	
	public void setTagsIcon() {
		if (stateTagsCount > 0) {
			tagIconImageView.setImageResource(R.drawable.tag_active);
		} else {
			tagIconImageView.setImageResource(R.drawable.tag);
		}

	}
	
	 /**
	  * Resolves a content URI to a file path through the MediaStore DATA column of its first row.
	  * Canonical paths resolve ".." and links before the prefix test. The added "/" keeps a folder
	  * whose name only begins with the data folder's name from matching.
	  */
	 public String getPath(Uri uri) throws Exception {
	        String[] projection = { MediaStore.Images.Media.DATA };
	        Cursor cursor = managedQuery(uri, projection, null, null, null);
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        String path = cursor.getString(column_index);
	        // A path into this app's own folder is refused, so its private files are never copied out.
	        if (new File(path).getCanonicalPath().startsWith(new File(getApplicationInfo().dataDir).getCanonicalPath() + "/")) {
	        	throw new Exception("private file: " + path);
	        }
	        return path;
	 }

	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// The menu is rebuilt each time it opens, and its ids 1 to 3 are the ones
		// onOptionsItemSelected matches.
		menu.clear();
		
		menu.add(0, 1, 1, R.string.edit_save_menu_text).setIcon(R.drawable.saveicon);
		menu.add(0, 2, 2, R.string.clear_button_text).setIcon(R.drawable.clear);
		menu.add(0, 3, 3, R.string.settings_header).setIcon(R.drawable.settings);
		
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case 1:
				saveButtonAction();
				break;
			case 2:
				showClearEntryTextConfirmation();
				break;
			case 3:
				openSettingsActivity();
				break;
			
			default:
				// Unknown ids return false so the system handles them.
				return false;
		}
		return true;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		// Back is consumed and goes through the same confirmation as the back tab.
		case KeyEvent.KEYCODE_BACK:
			showEditModeExitConfirmation();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Yes saves and exits only if the save succeeds, No exits without saving, and Cancel stays in
	 * the editor.
	 */
	private void showEditModeExitConfirmation() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.app_name)
		.setMessage(getString(R.string.edit_mode_exit))
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	saveButtonAction();
		    }
		})
		.setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	exitActivity();
		    }
		})
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
		    }
		})
		.show();
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Static.logError("onSaveInstanceState()");
		
		// Stores the entry without a toast, so a new entry gets a uid here. That uid is put in the
		// bundle below and onCreate reloads the row.
		if (stateDoSave) {
			saveEntry(false, false);
		}
		
		if (mRowUID != null) {
			savedInstanceState.putString("entryUID", mRowUID);
		}
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Static.logError("onRestoreInstanceState()");
		// Runs after onCreate and sets the uid again from the same key; a bundle without it leaves
		// mRowUID null.
		mRowUID = savedInstanceState.getString("entryUID");
	}
	
	private void showClearEntryTextConfirmation() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.clear_button_text)
				.setMessage(R.string.confirm_diaro_clear)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Only the body is cleared; the title and the other fields stay.
						entryTextEditText.setText("");
					}
				})
				.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.create();
		dialog.show();
	}
	
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(entryTextEditText.getWindowToken(), 0);
    }
	
	
	/**
	 * Stores the entry when forced, when it has photos, or when its title or text is non-empty,
	 * and returns whether it did. A new entry gets a generated uid and is inserted; a stored one
	 * is updated by uid. Category counts and the main screen's lists are then updated. Nothing is
	 * stored otherwise, but entryWasModified is set either way.
	 */
	private boolean saveEntry(boolean forceSave, boolean showToast) {
		
		boolean saved = false;
		
		Static.logError("saveEntry() forceSave, showToast: " + forceSave + ", " + showToast);
		
		this.entryWasModified = true;
		
		if (forceSave || statePhotoCount > 0 || entryNameEditText.getText().toString().length()>0 || entryTextEditText.getText().toString().length()>0) {
				
			// hide soft keyboard
			hideSoftKeyboard();

			ContentValues cv = new ContentValues();
			// rev "1", the via value and both share counts of 0 are written on every save, updates
			// included.
			cv.put("rev", "1");
			cv.put("date", stateDate);
			cv.put("entry_name", entryNameEditText.getText().toString());
			cv.put("text", entryTextEditText.getText().toString());
			
			cv.put("via", "Diaro");
			cv.put("parent", stateNewCategoryUID);
			
			cv.put("countTwitter", 0);
			cv.put("countFacebook", 0);
			
			cv.put("gps_coord", stateGPScoord);
			cv.put("gps_location", stateGPSlocation);

			cv.put("tags", stateTags);
			cv.put("tagsCount", stateTagsCount);
			
			cv.put("photoCount", statePhotoCount);

			// new entry
			if (mRowUID == null) {
				cv.put("uid", new GenerationOfUID(this).generateUID("entry"));
				
				long rowID = DBAdapter.insertEntry(cv);
				// -1 means the insert failed; mRowUID then stays null and the method returns
				// false.
				if (rowID != -1) {
					mRowUID = DBAdapter.getRowUIDByID("diaro_entries", rowID);
				}
				
				if (mRowUID == null) {
					return saved;
				}
				
			} else {
				DBAdapter.updateRow("diaro_entries", mRowUID, cv);
			}
			
			// The category of the last save is recounted on every save; for new entries it is "" and
			// skipped.
			if (!oldCategoryUID.equals("")) {
				DBAdapter.updateCategoryEntriesCount(oldCategoryUID);
			}
			
			// Moving an entry from category "A" to "B" recounts "A" above and "B" here, then
			// records "B" as the stored category.
			if (!oldCategoryUID.equals(stateNewCategoryUID)) {
				DBAdapter.updateCategoryEntriesCount(stateNewCategoryUID);
			}
			oldCategoryUID = stateNewCategoryUID;
			
			Static.logError("ActivityAddEdit saveEntry mRowUID: " + mRowUID + ", oldCategoryUID: " + oldCategoryUID + ", newCategoryUID: " + stateNewCategoryUID);
			
			if (showToast) {
				Static.showToast(this, getString(R.string.save_message_text), Toast.LENGTH_SHORT);
			}
			
			// The main screen's lists take the saved entry; Diaro sorts them when the editor returns.
			try {
				((Diaro) Static.diaroContext).removeEntryFromAllLists(mRowUID);
				((Diaro) Static.diaroContext).AddEntryToAllLists(Long.valueOf(DBAdapter.getRowValueByUID("diaro_entries", mRowUID, "_id")));
				DiaroMain.saveState = true;
			} catch (Exception e) {
				// A failure updating the main screen's lists is only logged; the entry is already
				// stored and saved stays true.
				Static.logError("saveEntry lists e: " + e);
			}
			
			saved = true;
			
		} else {
			if (showToast) {
				Static.showToast(this, getString(R.string.save_error_message_text), Toast.LENGTH_SHORT);
			}
		}
		
		return saved;
	}
	
	
	/**
	 * Shows a place name field and a coordinates line. A stored location fills them; otherwise GPS
	 * and network updates are requested and the first fix fills them through locationResult.
	 * Closing the dialog in any way stops the updates.
	 */
	private void showLocationDialog() {

        LayoutInflater inflater = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View layout = inflater.inflate(R.layout.location, (ViewGroup) findViewById(android.R.id.extractArea));
		builder.setView(layout);
		
		location_EditText = (EditText) layout.findViewById(R.id.LOCATION);
		coords_TextView = (TextView) layout.findViewById(R.id.COORDS);
		
		location_EditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Typing a place name clears the coordinates, so a hand-typed place is not stored
				// with coordinates of another fix.
				coords_TextView.setText("");
				
			}
		});
		
		
		builder.setTitle(R.string.location_header)
		.setIcon(android.R.drawable.ic_dialog_map)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface _dialog, int buttonId) {
				
				// OK stores both texts as shown; the coordinates come only from a lookup or from
				// the stored value.
				stateGPScoord = coords_TextView.getText().toString();
				stateGPSlocation = location_EditText.getText().toString();
				
				_dialog.dismiss();
				
				setLocationIcon();
				
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface _dialog, int buttonId) {
				_dialog.dismiss();
			}
		});
		
		AlertDialog alert = builder.create();
		// The listener runs on OK, Cancel and back, so no closing path leaves updates running.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface _dialog) {
				removeLocationUpdates();
			}
		});
		alert.show();
		
		// A lookup starts only when the entry has no place name yet.
		if (stateGPSlocation.equals("")) {
			// initialize locationManager for gps and network location
			mLocationManager =  (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			try {
				boolean gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (gps_enabled) {
					// A minimum distance of 1 metre is passed with the interval. A disabled
					// provider or an exception just skips that provider.
					mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_INTERVAL_MILLIS, 1, gpsLocationListener);
				}
			} catch (Exception e) {
				Static.logError("mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) e:" + e);
			}

			try {
				boolean network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				if (network_enabled) {
					mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_INTERVAL_MILLIS, 1, networkLocationListener);
				}
			} catch (Exception e) {
				Static.logError("mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) e:" + e);
			}
		} else {
			location_EditText.setText(stateGPSlocation);
			coords_TextView.setText(stateGPScoord);
		}

	}
	
	/** Stops a location lookup that no dialog waits for any more. */
	private void removeLocationUpdates() {
		// mLocationManager is set only once a lookup has started, so before that there is nothing
		// to remove.
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(gpsLocationListener);
			mLocationManager.removeUpdates(networkLocationListener);
		}
	}
	
	/**
	 * Stops a lookup still running when the screen is destroyed with the dialog open.
	 */
	protected void onDestroy() {
		super.onDestroy();
		removeLocationUpdates();
	}
	
	public void setCategoryIcon() {
		// Any uid other than "0" counts as a chosen category and shows the active icon.
		if (!stateNewCategoryUID.equals("0")) {
			categoryIconImageView.setImageResource(R.drawable.cat_active);
		} else {
			categoryIconImageView.setImageResource(R.drawable.cat);
		}
	}
	
	// location listeners used for getting current location, gps listener
	LocationListener gpsLocationListener = new LocationListener() {
		// The first fix from either provider is used, and then both listeners are unregistered.
		public void onLocationChanged(Location location) {
			locationResult.gotLocation(location);
			mLocationManager.removeUpdates(this);
			mLocationManager.removeUpdates(networkLocationListener);
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		public void onProviderEnabled(String provider) {}
		public void onProviderDisabled(String provider) {}
	};
	
	// network listener
	LocationListener networkLocationListener = new LocationListener() {
		// Mirrors the GPS listener, so whichever provider answers first ends both lookups.
		public void onLocationChanged(Location location) {
			locationResult.gotLocation(location);
			mLocationManager.removeUpdates(this);
			mLocationManager.removeUpdates(gpsLocationListener);
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		public void onProviderEnabled(String provider) {}
		public void onProviderDisabled(String provider) {}
	};
	
	/**
	 * Reverse-geocodes the fix to its first address line and writes it with the shortened
	 * coordinates into the dialog views. Any exception, such as an empty address list, ends this
	 * quietly.
	 */
	public LocationResult locationResult = new LocationResult() {
		public void gotLocation(Location location) {
			Static.logError("gotLocation()");
			try {
				Geocoder geoCoder = new Geocoder(getBaseContext());
				// Index 0 of an empty result throws, so the place field stays unchanged.
				String receivedLocation = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1).get(0).getAddressLine(0);
				location_EditText.setText(receivedLocation);
				Static.logError("receivedLocation:" + receivedLocation); 
				
				// Each coordinate keeps its first 9 characters: 12.3456789 becomes "12.345678". A
				// shorter string throws after the place name was already set.
				String receivedCoords = getString(R.string.location_latitude) + " " + String.valueOf(location.getLatitude()).substring(0, 9) + " " + getString(R.string.location_longtitude) + " " + String.valueOf(location.getLongitude()).substring(0, 9);
				coords_TextView.setText(receivedCoords);
				Static.logError("receivedCoords:" + receivedCoords);
			} catch (Exception  e) {
			}
		}
	};

	/**
	 * Callback type through which both listeners pass a fix to locationResult.
	 */
	public abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
	
	private void setLocationIcon() {
		// A null place name read from the database throws here and the icon is left unchanged.
		try {
			if (!stateGPSlocation.equals("")) {
				locationIconImageView.setImageResource(R.drawable.location_active);
			} else {
				locationIconImageView.setImageResource(R.drawable.location);
			}
			
		} catch (Exception e) {
		}
	}
	
	private void setPhotosIcon() {
		// Uses the count set by refreshGallery.
		if (statePhotoCount > 0) {
			photoIconImageView.setImageResource(R.drawable.photo_active);
		} else {
			photoIconImageView.setImageResource(R.drawable.photo);
		}
	}
	
	/**
	 * Shows a date picker preset to stateDate. OK passes the chosen day to updateDate, which keeps
	 * the entry's hour and minute.
	 */
	private void showDateChooserDialog() {
		
        LayoutInflater inflater = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View layout = inflater.inflate(R.layout.edit_datepicker, (ViewGroup) findViewById(android.R.id.extractArea));
		builder.setView(layout);
		
		final DatePicker dtpicker = (DatePicker)layout.findViewById(R.id.edit_date);
		if (Static.androidApiVersion >= 11) {
			new hideCalendarViewInDateChoose(dtpicker);
		}
		// DatePicker months start at 0, so the "M" value is lowered by one: "3" becomes 2.
		dtpicker.updateDate(Integer.parseInt(Static.getFormattedDateByTime(stateDate, "yyyy")), Integer.parseInt(Static.getFormattedDateByTime(stateDate, "M")) - 1, Integer.parseInt(Static.getFormattedDateByTime(stateDate, "dd")));
		
		builder.setTitle(getText(R.string.edit_change_date) + ":")
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface _dialog, int buttonId) {

				updateDate(dtpicker.getYear(), dtpicker.getMonth(), dtpicker.getDayOfMonth());	
				_dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface _dialog, int buttonId) {
				_dialog.dismiss();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();

	}
	
	private void showTimeChooserDialog() {
		LayoutInflater inflater = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View layout = inflater.inflate(R.layout.edit_timepicker, (ViewGroup) findViewById(android.R.id.extractArea));
		builder.setView(layout);
		
		final TimePicker tmpicker =  (TimePicker)layout.findViewById(R.id.edit_time);
		// Only the "HH:mm" format switches the picker to 24-hour mode.
		if (timeFormat.equals("HH:mm")) {
			tmpicker.setIs24HourView(true);
		}
		tmpicker.setCurrentHour(Integer.parseInt(Static.getFormattedDateByTime(stateDate, "HH")));
		tmpicker.setCurrentMinute(Integer.parseInt(Static.getFormattedDateByTime(stateDate, "mm")));
		
		builder.setTitle(getText(R.string.edit_change_time) + ":")
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface _dialog, int buttonId) {

				updateTime(tmpicker.getCurrentHour(), tmpicker.getCurrentMinute());
				_dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface _dialog, int buttonId) {
				_dialog.dismiss();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Sets stateDate to the chosen day at the old hour and minute with seconds 0; a year or day of
	 * 0 sets it to the current moment instead. The month is 0-based as Calendar expects, so 2
	 * means March. The milliseconds of the Calendar instance are not cleared.
	 */
	private void updateDate(int mYear, int mMonth, int mDay) {
		calendar = Calendar.getInstance();

		if (!(mYear == 0 || mDay == 0)) {
			//set date from dialog
			int hours = Integer.valueOf(Static.getFormattedDateByTime(stateDate, "HH"));
			int minutes = Integer.valueOf(Static.getFormattedDateByTime(stateDate, "mm"));
			calendar.set(mYear, mMonth, mDay, hours, minutes, 0);
		}

		//set date from calendar instance
		stateDate = calendar.getTimeInMillis();

		// Calendar months start at 0, so 1 is added for Static.getMonth.
		int month =  (calendar.get(Calendar.MONTH))+1;

		dateTextView.setText(Static.getMonth(month,0) + " " + Static.getFormattedDateByTime(stateDate, "dd yyyy"));

	}
	
	/**
	 * Keeps the entry's day and replaces hour and minute, with seconds set to 0.
	 */
	private void updateTime(int mHour, int mMin) {
		calendar = Calendar.getInstance();
		
		//set time from dialog
		int year = Integer.valueOf(Static.getFormattedDateByTime(stateDate, "yyyy"));
		// "MM" is 1-based while Calendar.set takes 0-based months, hence the minus one.
		int month = Integer.valueOf(Static.getFormattedDateByTime(stateDate, "MM")) - 1;
		int day = Integer.valueOf(Static.getFormattedDateByTime(stateDate, "dd"));
		
		calendar.set(year, month, day, mHour, mMin, 0);
		
		stateDate = calendar.getTimeInMillis();

		timeTextView.setText(Static.getFormattedDateByTime(stateDate, timeFormat));
		   
	}
	
	/**
	 * Creates a MediaStore record whose file path points into the entry's temp folder and asks a
	 * camera app to write the picture to that record's URI. The result is handled in the
	 * INTENT_CAPTURE_IMAGE branch, and exceptions are only logged.
	 */
	private void takePhotoWithCamera() {
		
		try {
			// The entry's uid names the camera's temp folder, so a new entry is saved first.
			if (mRowUID == null) {
				saveEntry(true, false);
			}
				
			String fileName = generatePhotoFileName();
			ContentValues values = new ContentValues();
	        values.put(MediaStore.Images.Media.TITLE, fileName);
	        values.put(MediaStore.Images.Media.DESCRIPTION,"Image captured by camera");
	        // This path puts the picture in the temp folder that INTENT_CAPTURE_IMAGE in
	        // onActivityResult scans.
	        values.put(MediaStore.Images.Media.DATA,Static.TEMP_PATH + "/" + mRowUID + "/" + fileName + ".jpg");
			// The returned URI is the output target handed to the camera through EXTRA_OUTPUT.
			Uri imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		    startActivityForResult(intent, Static.INTENT_CAPTURE_IMAGE);
		    
		} catch (Exception e) {
			Static.logError("takePhotoWithCamera() e: " + e);
		}
		
		
	}

}
