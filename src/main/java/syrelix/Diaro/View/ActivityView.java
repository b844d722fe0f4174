/*
 * Shows one saved diary entry read only, with its date, text, category, location, tag chips and a
 * strip of photo thumbnails, and offers edit, delete, share and settings actions. onCreate
 * resolves the entry's row id and uid, and onStart fills every field from the database each time
 * the screen becomes visible, so edits made elsewhere show on return. The thumbnail gallery and
 * its click handler share the files array that ReadSDCard fills from the entry's photo folder.
 * Most exits set the inherited statePass flag to false before leaving or handing off to another
 * activity.
 */
package syrelix.Diaro.View;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.Edit.ActivityEntryAddEdit;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;
import syrelix.Diaro.Twitter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivityView extends DiaroMain {
	
	private ProgressDialog pd;
	private Gallery gallery;
	TextView textField;
	TextView hourField;
	int activeID;
	public static long mRowId;
	/** The uid of the entry, which names its photo folder. */
	private String mRowUID;
	public static boolean stateEdit = false;
	final Handler mHandler = new Handler();
	private Twitter twit;
	File[] files; 
	String[] allTags;
	
	/* --------------------------------------------------------------------------------------------
	* APP Lifecycle Methods
	  - (1) onCreate
	-------------------------------------------------------------------------------------------- */	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_diaro);
		
		/* --------------------------------------------------------------------------------------------
		* (1) Restore State, get rowID (from saved state or from extras (bundles))
		-------------------------------------------------------------------------------------------- */
		stateRefresh = false;
		// A saved "_id" wins over the intent extra, and 0 means no id was found; the extra is only
		// consulted when the saved value is 0.
		mRowId = (savedInstanceState == null) ? 0 : Long.valueOf(savedInstanceState.getLong("_id"));
		if (mRowId == 0) {
			Bundle extras = getIntent().getExtras();
			mRowId = extras != null ? extras.getLong("_id") : 0;
		}
		// The uid is resolved once here, and every later database and photo-folder lookup goes
		// through mRowUID rather than mRowId.
		mRowUID = DBAdapter.getRowUIDByID(DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES, mRowId);
		
		LinearLayout view_settings_button = (LinearLayout)findViewById(R.id.TAB_BACK);
		view_settings_button.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v) {
            	backViewDiaroAction();
	        }	
	    });
		
		LinearLayout edit_button = (LinearLayout)findViewById(R.id.TAB_EDIT);
		edit_button.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v) {
            	editViewButtonAction(mRowId);
	        }	
	    });
		
		textField = (TextView) findViewById(R.id.TEXT_CELL);
		hourField = (TextView) findViewById(R.id.HOUR_CELL);
		
		// The banner listener is attached only while the "diaro.ads" preference is false;
		// setEditTheme hides the whole ADS layout when it is true.
		if(!mPrefs.getBoolean("diaro.ads", false)) {
			adview_banner = (MobclixMMABannerXLAdView)findViewById(R.id.advertising_banner_view);
			adview_banner.addMobclixAdViewListener(this);
		}
		
	}

	/* --------------------------------------------------------------------------------------------
	* View, Layouts, Themes & Utils
	  - (1) startLongRunningOperation
	-------------------------------------------------------------------------------------------- */	

	protected void startLongRunningOperation() {
		// The dialog is shown before the worker thread starts, so pd is already set when
		// updateResultsInUi dismisses it.
		pd = ProgressDialog.show(this, getText(R.string.long_operation_working) ,getText(R.string.twitter_tweet), true,false);
		Thread t = new Thread() {

	      	public void run() {
	      	
	      		// Runs on the background thread, so the tweet call does not block the UI thread.
	      		_twit.postTweet(activeID);
				
	      		// mHandler was created on the UI thread with the activity, so posting here moves
	      		// the dismissal back onto that thread, where dialogs may be touched.
	      		mHandler.post(mUpdateResults);
	      	}
		};
		t.start();
	}
	
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};    
	
	private void updateResultsInUi() {
		pd.dismiss();
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt on every open, so items are never added twice; ids 1 to
		// 4 are the cases matched in onOptionsItemSelected.
		menu.clear();
		menu.add(0, 1, 1, R.string.edit_diaro).setIcon(R.drawable.edit);
		menu.add(0, 2, 2, R.string.edit_delete_header).setIcon(android.R.drawable.ic_menu_delete);
		menu.add(0, 3, 3, R.string.edit_share).setIcon(android.R.drawable.ic_menu_share);
		menu.add(0, 4, 4, R.string.settings_header).setIcon(android.R.drawable.ic_menu_preferences);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case 1:
				editViewButtonAction(mRowId);
				break;
			case 2:
				deleteViewButtonAction();
				break;
			case 3:
				shareEntry();
				break;
			case 4:
				settingsMenuChooser();
				break;
			default:
				// Returning false for an unknown id lets the platform handle the item.
				result = false;
				break;
		}
		return result;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/* --------------------------------------------------------------------------------------------
	* Android Lifecycle
	-------------------------------------------------------------------------------------------- */
	
	@Override
	public void onStart() {
		super.onStart();    
		// Theme is applied before showFields, and both run on every onStart, so changed
		// preferences and edited entries appear when the screen returns.
		setEditTheme();
		showFields();
		
	    gallery = (Gallery) findViewById(R.id.viewGallery);
	    // ReadSDCard also refreshes the files array that the click handler below indexes, so the
	    // two always come from the same listing.
	    gallery.setAdapter(new ImageAdapter(this,ReadSDCard()));

	    gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    public void onItemClick(AdapterView<?> parent, View v,  int position, long id) {
               // The position indexes the files array set by ReadSDCard, which lists paths in the
               // same order as the adapter.
               Uri uri = Uri.fromFile(files[position]);
			   Intent intent = new Intent(Intent.ACTION_VIEW);
			   intent.setDataAndType(uri,"image/*");
			   // The photo opens in any app that handles images, and onActivityResult reacts to
			   // this request code.
			   startActivityForResult(intent, INTENT_PHOTO_VIEW);
		   }
		});
		
		
    	    
	}
	

	/* --------------------------------------------------------------------------------------------
	* - Returning from the photo viewer
	-------------------------------------------------------------------------------------------- */
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only the photo viewer's return is handled; results for other request codes leave
		// statePass unchanged.
		case INTENT_PHOTO_VIEW:
			statePass = false; 
			break;
		}
		
	}		

	/* --------------------------------------------------------------------------------------------
	* - Save the id of the shown entry
	-------------------------------------------------------------------------------------------- */
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {       
	    super.onSaveInstanceState(savedInstanceState);
       	// Stored under "_id", the key onCreate and onRestoreInstanceState read back.
       	savedInstanceState.putLong("_id", mRowId);
	}
	
	/* --------------------------------------------------------------------------------------------
	* - Restore the id of the shown entry
	-------------------------------------------------------------------------------------------- */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {				
	    super.onRestoreInstanceState(savedInstanceState);
	    mRowId = savedInstanceState.getLong("_id");
	}		


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode)
	    {
		    case KeyEvent.KEYCODE_BACK:    
		    	// The back key falls through to super after clearing the flag, so the default back
		    	// behaviour still runs.
		    	statePass = false; 
		    	break;
	    }
	    return super.onKeyDown(keyCode, event); 
	}


	/* --------------------------------------------------------------------------------------------
	* View, Layouts, Themes & Utils
	  - (1) setEditTheme	  
	  - (2) showFields	  
	-------------------------------------------------------------------------------------------- */

	public void setEditTheme() {
		textField.setPadding(8, 5, 8, 24);
		
		LinearLayout mainBackground = (LinearLayout)findViewById(R.id.ATR_MAIN_RELATIVE);
		LinearLayout galleryContainer = (LinearLayout)findViewById(R.id.galleryContainer);
		
		int entryTextSize = mPrefs.getInt("diaro.entry_text_size", 0);
		
		// Preference values 0, 1 and 2 map to 15, 17 and 19 sp text, with extra line spacing
		// shrinking from 6 to 4 to 2 as the text grows; any other value keeps the layout's sizes.
		switch (entryTextSize) {
			case 0:
				textField.setTextSize(15);
				hourField.setTextSize(15);
				textField.setLineSpacing((float) 6, (float) 1);
			break;
			case 1:
				textField.setTextSize(17);
				hourField.setTextSize(17);
				textField.setLineSpacing((float) 4, (float) 1);
			break;
			case 2:
				textField.setTextSize(19);
				hourField.setTextSize(19);
				textField.setLineSpacing((float) 2, (float) 1);
			break;
		}
		
		LinearLayout mainBackgroundPattern = (LinearLayout)findViewById(R.id.main_background);
		screenPattern = mPrefs.getInt("diaro.background_pattern", 0);
		
		// Patterns 0 to 3 choose one of four drawables; any other value leaves the layout's
		// background.
		switch (screenPattern) {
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
		
		// Runs before backgroundColors is indexed just below.
		setBackgroundColor();
		
		int screenColor = mPrefs.getInt("diaro.screen_color", 0);
		
		// The screen_color preference indexes backgroundColors, and each element is turned into
		// text and parsed as a color, so it must be a string Color.parseColor accepts.
		mainBackground.setBackgroundColor(Color.parseColor(String.valueOf(backgroundColors[screenColor])));
		galleryContainer.setBackgroundColor(Color.parseColor(String.valueOf(backgroundColors[screenColor])));
		
		RelativeLayout adsStatus = (RelativeLayout)findViewById(R.id.ADS);
		if (mPrefs.getBoolean("diaro.ads", false)) adsStatus.setVisibility(View.GONE);
		
	}

	private void showFields(){
		
		// Column values are read straight from this cursor without moving it, so it must already
		// sit on the entry's row.
		Cursor oneEntry = DBAdapter.getEntryByUID(mRowUID);
		
		TextView timeTextField = (TextView) this.findViewById(R.id.EDIT_TIME_CELL);
		// The same stored date is formatted several ways: weekday name, two-digit day, month
		// abbreviation with year, and the time in timeFormat.
		timeTextField.setText(getDayOfWeek(getDateTime(oneEntry.getLong(oneEntry.getColumnIndex("date")),"EEEE"),false));
		
		TextView dayTextField 	= (TextView) this.findViewById(R.id.EDIT_TIME_DAY_CELL);
		dayTextField.setText(getDateTime(oneEntry.getLong(oneEntry.getColumnIndex("date")),"dd"));

		TextView monthTextField = (TextView) this.findViewById(R.id.EDIT_TIME_MONTH_CELL);		
		monthTextField.setText(getMonth(getDateTime(oneEntry.getLong(oneEntry.getColumnIndex("date")),"MMM"), true) + " " +getDateTime(oneEntry.getLong(oneEntry.getColumnIndex("date")),"yyyy"));
		
		// get hours
		String hourText = getDateTime(oneEntry.getLong(oneEntry.getColumnIndex("date")), timeFormat);
		hourField.setText(hourText);
		
		// leave space in front of the text for the hour
		String padding = "";
		// The loop runs hourText.length() + 11 times; for "14:30" that is 16 spaces, plus the
		// single space added below, so the text starts 17 spaces in.
		for (int i = 0; i<= (hourText.length() + 10); i++) {
			padding = padding + " ";  
		}
		
		textField.setText(padding + " " + oneEntry.getString(oneEntry.getColumnIndex("text")));
		
		TextView viaField = (TextView)this.findViewById(R.id.VIA_CELL);
		viaField.setText(getText(R.string.view_via) + " " + oneEntry.getString(oneEntry.getColumnIndex("via")));
		
		TextView catField = (TextView)this.findViewById(R.id.CAT_CELL);
		ImageView catImage = (ImageView)this.findViewById(R.id.cat_image);
		
		// A parent of "0" marks an entry with no category, so the category label and icon are
		// hidden.
		if (oneEntry.getString(oneEntry.getColumnIndex("parent")).equals("0")) {
			catField.setVisibility(TextView.GONE);
			catImage.setVisibility(TextView.GONE);
		} else {
			catField.setVisibility(TextView.VISIBLE);
			catImage.setVisibility(TextView.VISIBLE);
		}
		
		// Color.parseColor throws on an unparsable color string; the catch then skips the
		// remaining lines, so the name may be set while the colors are not.
		try {
			catField.setText(getText(R.string.view_cat) + " " + oneEntry.getString(oneEntry.getColumnIndex("category_name")));
			catField.setTextColor(Color.parseColor(oneEntry.getString(oneEntry.getColumnIndex("category_color"))));
			LinearLayout textRelative = (LinearLayout)findViewById(R.id.viewMainLayout);
			textRelative.setBackgroundColor(Color.parseColor(oneEntry.getString(oneEntry.getColumnIndex("category_color"))));
		} catch (Exception e) { }
		
		TextView locationField = (TextView)this.findViewById(R.id.LOCATION_CELL);
		
		String gps = oneEntry.getString(oneEntry.getColumnIndex("gps_coord"));
		String address = oneEntry.getString(oneEntry.getColumnIndex("gps_location"));
		
		LinearLayout locationView = (LinearLayout)findViewById(R.id.locationView);
		
		try {
			String gps_text = "";
			// With address "Main St" and coordinates "54.6,25.3" the label reads "Main St
			// (54.6,25.3)"; with an empty address the view is hidden but the coordinates are still
			// set. A null column makes length() throw, which the catch prints.
			if (address.length() > 0) { 
				locationView.setVisibility(LinearLayout.VISIBLE);
				gps_text = address;
			} else {
				locationView.setVisibility(LinearLayout.GONE);
			}
		 
			if (gps.length() > 0) { gps_text = gps_text + " (" + gps + ")";}
			locationField.setText(gps_text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		TextView photoField = (TextView)this.findViewById(R.id.PHOTO_CELL);
		LinearLayout photoContainer = (LinearLayout)findViewById(R.id.PHOTO_CONTAINER);
		LinearLayout galleryContainer = (LinearLayout)findViewById(R.id.galleryContainer);
		
		int photoCount = 0;
		File audio = new File(Static.MEDIA_PHOTO_PATH + "/" + mRowUID);		
		// listFiles returns null when the folder does not exist, so length throws and the catch
		// sets the count to 0.
		File list[] = audio.listFiles();

		try {
			photoCount = list.length;			
		} catch (Exception e) {
			photoCount = 0;
		}		

		// The containers are only switched to visible here; with no photos they keep whatever
		// visibility the layout gives them.
		if (photoCount > 0) {	
			galleryContainer.setVisibility(View.VISIBLE);
			photoContainer.setVisibility(View.VISIBLE);
			photoField.setText(photoCount + " " + getText(R.string.photo_view_text));
		}
		
		TextView audioField = (TextView)this.findViewById(R.id.AUDIO_CELL);
		LinearLayout audioContainer = (LinearLayout)findViewById(R.id.AUDIO_CONTAINER);
		
		// The audio count comes from a database column, unlike the photo count, which is taken
		// from the folder.
		int audioCount = oneEntry.getInt(oneEntry.getColumnIndex("audioCount"));
		if (audioCount > 0) {
			audioContainer.setVisibility(View.VISIBLE);
			audioField.setText(audioCount + " " + getText(R.string.audio_view_text));
		}
		
		if (oneEntry.getInt(oneEntry.getColumnIndex("postTwitter")) == 1) {
			ImageView twimgField = (ImageView)this.findViewById(R.id.twitter_retweets_img);
			twimgField.setImageResource(R.drawable.twitter);			
			TextView twField = (TextView)this.findViewById(R.id.twitter_retweets);
			twField.setText(oneEntry.getString(oneEntry.getColumnIndex("countTwitter")) + " " + getText(R.string.view_twitter_retweets)); 
		}
		
		try {
            View targetView = findViewById(R.id.tagsContainer);
            // Splitting ",work,,home," yields "", "work", "" and "home", because split drops
            // trailing empty strings; the empty ones are skipped below, so only two chips are
            // added.
            allTags = oneEntry.getString(oneEntry.getColumnIndex("tags")).split(",");	            		
			int countTags=0;
			
			int length = allTags.length;
			((ViewGroup) targetView).removeAllViews();
					 
			for(int i=0; i<length; i++) {
				if (!allTags[i].equals(""))	{
					TextView t = new TextView(this);
					t.setBackgroundResource(R.drawable.tags_background);
					t.setPadding(8, 3, 6, 4); 
					t.setTextColor(Color.parseColor("#FF333333"));
					t.setText(allTags[i]);				
					t.setSingleLine(true);
					((ViewGroup) targetView).addView(t);
					countTags = countTags + allTags[i].length();
				}
			}

	    }catch(Exception e){
	    	e.printStackTrace();
	    }	
		
		// The cursor is closed only after every field has been read from it.
		oneEntry.close(); 
	}
	
	/* --------------------------------------------------------------------------------------------
	* Mini APIs
	  - (1) editViewButtonAction
	  - (2) deleteViewButtonAction
	  - (3) deleteDir
	  - (4) shareEntry
	  - (5) Back to main Diaro activity from ViewActivity
	  	
	-------------------------------------------------------------------------------------------- */	
	private void editViewButtonAction(long entryId){
		statePass = false;
		Intent i = new Intent(this,ActivityEntryAddEdit.class);
		// With no entry id, the edit screen is started without an "entryUID" extra.
		if(mRowId != 0) {
			i.putExtra("entryUID", mRowUID);
		}
		// Started for a result with INTENT_ADDEDIT; onStart reloads the fields when this screen
		// becomes visible again.
		startActivityForResult(i, INTENT_ADDEDIT);
	}	
	
	private void deleteViewButtonAction() {
		AlertDialog LDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.edit_delete_header)
			.setMessage(R.string.edit_delete_entry)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The parent is read before the row is deleted, since it can no longer be
					// looked up afterwards, and the category count is then updated for that
					// parent.
					String parent = DBAdapter.getRowValueByUID(DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES, mRowUID, DBAdapter.KEY_ENTRY_PARENT);
					DBAdapter.deleteRowByUID(DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES, mRowUID);
					DBAdapter.updateCategoryEntriesCount(parent);
					
					// The entry's photo folder is removed along with its row, then the entry is
					// dropped from the in-memory lists, and RESULT_OK tells the caller it is gone.
					deleteDir(new File(Static.MEDIA_PHOTO_PATH + "/" + mRowUID));
					
					statePass = false;
					RemoveEntryFromAllLists(mRowId);
					setResult(RESULT_OK);
					finish();
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.create();
		LDialog.show();
	}

	/**
	 * Deletes depth first: every child is removed before the directory itself, and the first
	 * failure returns false at once, leaving the remaining children in place. A path that does not
	 * exist is not a directory, so it ends in dir.delete(), which returns false.
	 */
	public static boolean deleteDir(File dir) {
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    // The directory is now empty so delete it
	    return dir.delete();
	  }	

	private void shareEntry(){
		statePass = false;
		
		// The views are looked up again as locals, which hide the fields of the same names.
		TextView hourField 		= (TextView) this.findViewById(R.id.HOUR_CELL);
		TextView textField 		= (TextView) this.findViewById(R.id.TEXT_CELL);
		TextView dayField 		= (TextView) this.findViewById(R.id.EDIT_TIME_DAY_CELL);		
		TextView monthField 	= (TextView) this.findViewById(R.id.EDIT_TIME_MONTH_CELL);	
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);      
		shareIntent.setType("text/plain");
		
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Diaro - " + getString(R.string.share_email_entry) + " " + dayField.getText().toString() + " " + monthField.getText().toString());
		// Trimming strips the padding spaces showFields put in front of the text, so the shared
		// body reads as the time, one space, then the entry.
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, hourField.getText().toString().trim() + " " + textField.getText().toString().trim());
		startActivity(Intent.createChooser(shareIntent, getText(R.string.app_name) + " - " + getText(R.string.share_send_email)));
		return;
	}	
	
	private void backViewDiaroAction(){
		statePass = false;
		finish();
	}
	
	/* --------------------------------------------------------------------------------------------
	* API Gallery
	-------------------------------------------------------------------------------------------- */	
	List<String> ReadSDCard()
	{
		List<String> tFileList = new ArrayList<String>();
		File f = new File(Static.MEDIA_PHOTO_PATH  + "/" + mRowUID);
	
		// The array is stored on the activity for the gallery's click handler. With no photo
		// folder listFiles returns null, the loop throws, and the catch leaves an empty list.
		files = f.listFiles();
		try {
			for (File file : files){
				tFileList.add(file.getPath());
			}
		} catch (Exception e) {
		}
		return tFileList;
	}
	
	/**
	 * Lists one thumbnail per photo path, with the list position doubling as item and id, matching
	 * the index into files.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;
		private List<String>FileList; 
		public ImageAdapter(Context c,List<String> fList) {
		    mContext = c;
		    FileList=fList;
		    TypedArray a = ActivityView.this.obtainStyledAttributes(R.styleable.Gallery1);
		    // The styled attributes are released at once without being read, so
		    // mGalleryItemBackground stays 0 when getView applies it.
		    a.recycle();
		}
		
		public int getCount() {
		    return FileList.size();
		}
		
		public Object getItem(int position) {
		    return position;
		}
		
		public long getItemId(int position) {
		    return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
		    // A new view is built and the file decoded again on each call; convertView is not
		    // reused.
		    ImageView i = new ImageView(mContext);
		    Bitmap bm=decodeFile(new File(FileList.get(position)));
		    i.setImageBitmap(bm);
		    // Each thumbnail is 80 by 80 pixels and center-cropped, so photos of any shape fill
		    // the square.
		    i.setLayoutParams(new Gallery.LayoutParams(80, 80));
		    i.setScaleType(ImageView.ScaleType.CENTER_CROP);
		    i.setBackgroundResource(mGalleryItemBackground);
		    return i;
		}
		
		private Bitmap decodeFile(File f){
		    Bitmap b = null;
		    try {
		        BitmapFactory.Options o = new BitmapFactory.Options();
		        // This first pass reads only the image dimensions into o, without allocating pixel
		        // memory.
		        o.inJustDecodeBounds = true;
		        FileInputStream in = new FileInputStream(f);
		        BitmapFactory.decodeStream(in, null, o);
		        in.close();
		
		        // halve the bounds while both stay at least 70px
		        int width_tmp = o.outWidth;
		        int height_tmp = o.outHeight;
		        int scale = 1;
		        // Each pass halves both sides and doubles scale. For example, a 640x480 photo
		        // steps to 320x240 (scale 2), then 160x120 (scale 4), and stops because 120/2 = 60
		        // is under 70.
		        while (width_tmp / 2 >= 70 && height_tmp / 2 >= 70) {
		            width_tmp /= 2;
		            height_tmp /= 2;
		            scale *= 2;
		        }
		
		        BitmapFactory.Options o2 = new BitmapFactory.Options();
		        // The decoder reads only every scale-th pixel in each direction, so a scale of 4
		        // gives a bitmap a quarter as wide and high.
		        o2.inSampleSize = scale;
		        in = new FileInputStream(f);
		        b = BitmapFactory.decodeStream(in, null, o2);
		        in.close();
		    } catch (IOException e) {
		    }
		    return b;
		}
	}	
	
}
