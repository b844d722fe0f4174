/*
 * Feeds a Gallery with square thumbnails of image files given as paths on local storage. The
 * constructor initialises the shared ImageLoader singleton and builds display options that cache
 * in memory and on disc with memory-saving decoding. Each getView call creates an ImageView and
 * asks the loader to fill it asynchronously.
 */
package syrelix.Diaro;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.DecodingType;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> FileList;
	private ImageLoader imageLoader;
	private DisplayImageOptions mOptions;

	public ImageAdapter(Context c, List<String> fList) {
		mContext = c;
		FileList = fList;
		TypedArray types = c.obtainStyledAttributes(R.styleable.Gallery1);
		types.recycle();

		//-- galery image loading prep
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(c);
		imageLoader.init(config);
		mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory()	// saves to memory
		.cacheOnDisc()		// saves to storage
		.decodingType(DecodingType.MEMORY_SAVING)
		.build();
	}

	public int getCount() {
		return FileList.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the path; callers needing the file must index their own
		// list.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i = new ImageView(mContext);
		// Gallery.LayoutParams takes pixels, so each thumbnail is 60 by 60 pixels on any screen
		// density, cropped to fill.
		i.setLayoutParams(new Gallery.LayoutParams(60, 60));
		i.setScaleType(ImageView.ScaleType.CENTER_CROP);

		String picture_path = "file://" + FileList.get(position);

		imageLoader.displayImage(picture_path, i, mOptions);

		return i;
	}
}
