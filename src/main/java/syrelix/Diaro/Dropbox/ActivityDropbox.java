package syrelix.Diaro.Dropbox;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import syrelix.Diaro.Other.Static;

/**
 * Connects Diaro with Dropbox: links the session, keeps the link and hands the API to Static.
 * Started for result by Static.getDropboxApi.
 */
public class ActivityDropbox extends Activity {
	private static final String KEYS = "diaro.dropbox_keys";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidAuthSession session = new AndroidAuthSession(this);
		if (session.isLinked()) {
			getSharedPreferences(KEYS, MODE_PRIVATE).edit().putString("root", session.getRoot().getPath()).commit();
			Static.dropboxApi = new DropboxAPI<AndroidAuthSession>(session);
			Static.mPrefs.edit().putBoolean("diaro.dropbox_connected", true).commit();
			setResult(RESULT_OK);
		}
		finish();
	}

	/** Forgets the link. */
	public static void clearKeys(Context context) {
		context.getSharedPreferences(KEYS, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
