/*
 * Caches the child views of one inflated list row, so that each row's views are looked up by id
 * once and then reused whenever the row is rebound. Each getter returns its field and calls
 * findViewById on the base view only while that field is still null. The category adapter in this
 * package creates one instance per newly inflated row, stores it as the row view's tag, and takes
 * it back from the tag when the row is recycled.
 */
package syrelix.Diaro.List;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import syrelix.Diaro.R;

class CalendarViewWrapper {
	/**
	 * The inflated row that every getter searches; it is set once in the constructor and never
	 * replaced.
	 */
	View base;
	TextView text = null;
	TextView categoryText = null;
	TextView textPhotoCount = null;
	TextView textAudioCount = null;
	TextView textTagsCount = null;
	TextView dateD = null;
	TextView dateE = null;
	TextView time = null;
	TextView via = null;
	ImageView location = null;
	ImageView category = null;
	ImageView tags = null;
	ImageView photo = null;
	ImageView audio = null;
	/**
	 * Each getter casts its lookup result to the field's widget type, so a layout whose view with
	 * that id is a different widget throws ClassCastException on first access.
	 */
	LinearLayout color = null;

	CalendarViewWrapper(View base) {
		this.base = base;
	}

	/**
	 * The null check cannot tell "not looked up yet" from "not found". On a layout without this
	 * id, every call repeats the lookup and returns null.
	 */
	TextView getText() {
		if (text == null) {
			text = (TextView) base.findViewById(R.id.TEXT_CELL);
		}
		return (text);
	}

	TextView getCategoryText() {
		if (categoryText == null) {
			categoryText = (TextView) base.findViewById(R.id.CAT_CELL_TEXT);
		}
		return (categoryText);
	}
	
	TextView getTagsCount() {
		if (textTagsCount == null) {
			textTagsCount = (TextView) base.findViewById(R.id.TAGS_COUNT_CELL);
		}
		return (textTagsCount);
	}

	TextView getPhotoCount() {
		if (textPhotoCount == null) {
			textPhotoCount = (TextView) base.findViewById(R.id.PHOTO_COUNT_CELL);
		}
		return (textPhotoCount);
	}

	TextView getDateD() {
		if (dateD == null) {
			dateD = (TextView) base.findViewById(R.id.DATE_D_CELL);
		}
		return (dateD);
	}

	TextView getDateE() {
		if (dateE == null) {
			dateE = (TextView) base.findViewById(R.id.DATE_E_CELL);
		}
		return (dateE);
	}

	TextView getTime() {
		if (time == null) {
			time = (TextView) base.findViewById(R.id.TIME_CELL);
		}
		return (time);
	}
	
	TextView getVia() {
		if (via == null) {
			via = (TextView) base.findViewById(R.id.VIA_CELL);
		}
		return (via);
	}

	ImageView getLocation() {
		if (location == null) {
			location = (ImageView) base.findViewById(R.id.LOC_CELL);
		}
		return (location);
	}
	
	ImageView getTags() {
		if (tags == null) {
			tags = (ImageView) base.findViewById(R.id.TAGS_CELL);
		}
		return (tags);
	}

	ImageView getPhoto() {
		if (photo == null) {
			photo = (ImageView) base.findViewById(R.id.PHOTO_CELL);
		}
		return (photo);
	}

	ImageView getAudio() {
		if (audio == null) {
			audio = (ImageView) base.findViewById(R.id.AUDIO_CELL);
		}
		return (audio);
	}

	ImageView getCategory() {
		if (category == null) {
			category = (ImageView) base.findViewById(R.id.CAT_CELL);
		}
		return (category);
	}

	LinearLayout getColor() {
		if (color == null) {
			color = (LinearLayout) base.findViewById(R.id.ENTRY_CAT);
		}
		return (color);
	}
}
