/*
 * Screen for creating or editing one category, with a name field and a color swatch that opens a
 * color picker. onCreate takes the category UID from saved state or the intent extras and, when
 * one is found, loads that category's name and color from the database. saveCategory inserts a new
 * row or updates the existing one, then returns the UID to the caller with RESULT_OK. The back key
 * and back tab go through a save/discard/cancel dialog, while the save tab and menu save directly.
 * stateCategoryColor holds the chosen color for the picker, the swatch and the saved value alike.
 */
package syrelix.Diaro.Edit;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import syrelix.Diaro.ColorPicker.AmbilWarnaDialog;
import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.Other.GenerationOfUID;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;

public class ActivityCategoryAddEdit extends DiaroMain implements View.OnClickListener {

	private EditText categoryName_EditText;
	private LinearLayout colorField;
	private TextView headerText;
	/**
	 * Null means add mode. onCreate sets it when editing and saveCategory sets it after an insert;
	 * setCustomTheme picks the header text from it.
	 */
	private String mRowUID;
	private AmbilWarnaDialog ambilWarnadialog;
	/**
	 * Default swatch color, dark grey with full alpha, kept for a new category or when the stored
	 * color fails to parse.
	 */
	private int stateCategoryColor = 0xFF444444;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		        
		if (Static.androidApiVersion >= 11)	
			setTheme(android.R.style.Theme_Holo_NoActionBar);
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.categories_edit);
		
		// Without the main activity's context, the screen closes instead of setting up its views.
		if (Static.diaroContext == null) {
			finish();
		}
		else {
						
			addContextualMenuButton();
			 
			Bundle extras = getIntent().getExtras();
							 
			LinearLayout backButton = (LinearLayout) findViewById(R.id.TAB_BACK);
			backButton.setOnClickListener(this);
			
			LinearLayout saveButton = (LinearLayout) findViewById(R.id.TAB_SAVE);
			saveButton.setOnClickListener(this);
			
			categoryName_EditText = (EditText) findViewById(R.id.EDIT_CATEGORY_NAME);
			categoryName_EditText.setOnClickListener(this);
			
			colorField = (LinearLayout) findViewById(R.id.EDIT_CATEGORY_COLOR);
			colorField.setOnClickListener(this);
			
			// Saved instance state is checked before the intent, so a recreated screen keeps its
			// UID.
			mRowUID = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("categoryUID");
			if (mRowUID == null) {
				mRowUID = extras != null ? extras.getString("categoryUID") : null;
			}
			
			if (mRowUID != null) {
				Cursor categoryCursor = DBAdapter.getCategoryByUID(mRowUID);
				try { 
					// A parse failure is swallowed, leaving the default color while the name still
					// loads below.
					stateCategoryColor = Color.parseColor(categoryCursor.getString(categoryCursor.getColumnIndexOrThrow("category_color")));
				}
				catch (Exception e) { }
				categoryName_EditText.setText(categoryCursor.getString(categoryCursor.getColumnIndexOrThrow("category_name")));					
				categoryCursor.close();
			}
			
			colorField.setBackgroundColor(stateCategoryColor);

			showBanners(ActivityCategoryAddEdit.this);      
		}
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
		setThemeBackground();
		setCustomTheme();
	}
	
	public void setCustomTheme() {
			
		headerText = (TextView) findViewById(R.id.HEADER_TEXT);
		
		if (mRowUID != null) {
			
			headerText.setText(R.string.category_edit);		
		}
		else {
			
			headerText.setText(R.string.category_add);
		}
		
		// Size index 0, 1 or 2 maps to 15, 17 or 19; any other value leaves the field's current
		// size.
		int entryTextSize = Static.mPrefs.getInt("diaro.entry_text_size", 0);
		
		switch (entryTextSize) {
		case 0:
			categoryName_EditText.setTextSize(15);
			break;
		case 1:
			categoryName_EditText.setTextSize(17);
			break;
		case 2:
			categoryName_EditText.setTextSize(19);
			break;
		}		
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
				
			// SELECTED OPTION TAB HEADER
			case R.id.TAB_BACK:
				confirmExitInCategoryEditMode();
				break;		
			case R.id.TAB_SAVE:
				saveCategory();
				break;
			case R.id.EDIT_CATEGORY_COLOR:
				// The current color is passed as both the old and the new color, so the picker
				// opens on it.
				chooseColor(stateCategoryColor, stateCategoryColor);
				break;
		}        
	}
		 
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {	
		
		// The menu is cleared and rebuilt each time it is about to show, so the three items never
		// duplicate.
		menu.clear();
		 		
		menu.add(0, 1, 1, R.string.save_button_text).setIcon(R.drawable.saveicon);	
		menu.add(0, 2, 2, R.string.cancel).setIcon(R.drawable.clear);
		menu.add(0, 3, 3, R.string.settings_header).setIcon(android.R.drawable.ic_menu_preferences);
		
		
		return true;  
	}
	    
	@Override    
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean retVal = true;
		
		switch(item.getItemId()) {
			case 1:
				saveCategory();
				break;
			case 2:
				finish();
				break;
			case 3:
				openSettingsActivity();
				break;			
		    default:
		    	retVal = false;
		    	break;
		}		        
		
		return retVal;
	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean retVal = true;

	    switch (keyCode) {
		    case KeyEvent.KEYCODE_BACK:
		    	confirmExitInCategoryEditMode();
		    	// The dialog decides whether to leave, so the key is not handed to the superclass.
		    	retVal = false;
		    	break;
		    	
		    default:
		    	retVal = super.onKeyDown(keyCode, event);
		    	break;
	    }
	    
	    return retVal; 
	}
	
	private void confirmExitInCategoryEditMode() {
				
		AlertDialog LDialog = new AlertDialog.Builder(
				ActivityCategoryAddEdit.this)
				.setTitle(R.string.category_actions)
				.setMessage(R.string.category_save_category)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						saveCategory();
					}
				}).setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setResult(RESULT_CANCELED);
							finish();
						}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
	 						dialog.dismiss();
						}
				}).create();
		
		LDialog.show();
	}
	
	private void saveCategory() {
				
		// An empty name shows a toast and keeps the screen open. The length check does not trim,
		// so a name of spaces passes.
		if (categoryName_EditText.getText().toString().length() > 0) {
			
			ContentValues stateValues = new ContentValues();
			stateValues.put("rev", "1");
			stateValues.put("category_name", categoryName_EditText.getText().toString());
			// The color is stored as # plus the hex of the ARGB int: the default 0xFF444444
			// becomes "#ff444444", the form Color.parseColor reads back in onCreate.
			stateValues.put("category_color", "#"+Integer.toHexString(stateCategoryColor));			
			
			if (mRowUID == null) {				
				stateValues.put("uid", (new GenerationOfUID (this)).generateUID("category"));				
				// New categories go after the last one: if the largest position is 4, this row
				// gets 5.
				stateValues.put("position", DBAdapter.getCategoryMaxPosition()+1);
										
				long rowID = DBAdapter.insertCategory(stateValues);	
				// If the insert returns -1, the UID stays null and the caller still gets RESULT_OK
				// with a null categoryUID extra.
				if (rowID != -1)
					mRowUID = DBAdapter.getRowUIDByID("diaro_categories", rowID);
			}
			else {
				DBAdapter.updateRow("diaro_categories", mRowUID, stateValues);
			}           		
					
			Static.showToast(this, getString(R.string.category_saved), Toast.LENGTH_SHORT);
			
			Intent i = new Intent();
			i.putExtra("categoryUID", mRowUID);
	        setResult(RESULT_OK, i);
	        finish();
		}
		else {
			Static.showToast(this, getString(R.string.category_no_name), Toast.LENGTH_SHORT);
		}
	}
		
	private void chooseColor(int oldColor, int color) {
				
		ambilWarnadialog = new AmbilWarnaDialog(this, oldColor, color, new AmbilWarnaDialog.OnAmbilWarnaListener() {

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
            	// Only OK changes the color; cancel keeps the previous one.
            	stateCategoryColor = color;
            	colorField.setBackgroundColor(stateCategoryColor);
            }
            
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {                                                            
            }
        });
        
        ambilWarnadialog.show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	   
		super.onConfigurationChanged(newConfig);
		
		// A showing picker is closed and reopened with its original and current colors, so a
		// configuration change keeps the choice in progress.
		if (ambilWarnadialog != null && ambilWarnadialog.isShowing()) {
		    int oldColor = ambilWarnadialog.getOldColor();
		    int curColor = ambilWarnadialog.getColor();
		    ambilWarnadialog.finish();
		    chooseColor(oldColor, curColor);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		Static.logError("ActivityCategoryAddEdit ActivityResult() requestCode, resultCode: " + requestCode + ", " + resultCode);
		
		// When a restart is requested, this screen is relaunched with the same UID, if any, and
		// the current instance finishes.
		if (Static.restartApp) {
			Static.logError("ActivityCategoryAddEdit onActivityResult restartApp");
			
			Intent intent = new Intent(this, ActivityCategoryAddEdit.class);
			
			if (mRowUID != null) {
				intent.putExtra("categoryUID", mRowUID);
			}
			        
			// The new screen answers this one's caller
			startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			finish();
		}
	}
	
}
