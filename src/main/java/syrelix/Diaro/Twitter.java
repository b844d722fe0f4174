package syrelix.Diaro;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Other.GenerationOfUID;

/**
 * The Twitter account of the diary: OAuth 1 sign-in, the home timeline pulled into the diary as entries,
 * and entries posted as tweets. The server is the preference "diaro.twitter_server".
 */
public class Twitter {
	public static final String CONSUMER_KEY = "diaro";
	public static final String CONSUMER_SECRET = "diaro-consumer-secret";

	public static OAuthConsumer httpOauthConsumer;
	public static OAuthProvider httpOauthprovider;

	private static String server;
	private final Context mContext;

	public Twitter(Context context) {
		mContext = context;
		SharedPreferences prefs = context.getSharedPreferences("diaro", Context.MODE_PRIVATE);
		server = prefs.getString("diaro.twitter_server", "https://api.twitter.com");
		httpOauthConsumer = new DefaultOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		httpOauthprovider = new DefaultOAuthProvider(server + "/oauth/request_token", server + "/oauth/access_token", server + "/oauth/authorize");
	}

	/** Signs the consumer with the tokens kept in the database; false when no account is connected. */
	private boolean signIn() {
		if (!DBAdapter.checkIfConnectedWithTwitter()) return false;
		Cursor settings = DBAdapter.getSettings();
		httpOauthConsumer.setTokenWithSecret(settings.getString(settings.getColumnIndex(DBAdapter.KEY_SETTINGS_TWITTER_TOKEN_KEY)),
				settings.getString(settings.getColumnIndex(DBAdapter.KEY_SETTINGS_TWITTER_TOKEN_SECRET)));
		settings.close();
		return true;
	}

	/** A signed request; its parameters go in the query, where the signature covers them. */
	private String call(String method, String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
		conn.setRequestMethod(method);
		httpOauthConsumer.sign(conn);
		if (conn.getResponseCode() != 200) throw new Exception("Twitter answered " + conn.getResponseCode());
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
		in.close();
		return body.toString("UTF-8");
	}

	/**
	 * Pulls the home timeline into the diary: a new status becomes an entry (via Twitter, with its
	 * author and id), a status already in the diary gets its retweet count refreshed.
	 */
	public void getHomeStatuses() {
		try {
			if (!signIn()) return;
			JSONArray statuses = new JSONArray(call("GET", "/1.1/statuses/home_timeline.json"));
			for (int i = 0; i < statuses.length(); i++) {
				JSONObject status = statuses.getJSONObject(i);
				String twitterID = status.getString("id_str");
				ContentValues cv = new ContentValues();
				cv.put(DBAdapter.KEY_ENTRY_COUNT_TWITTER, status.optInt("retweet_count"));
				Cursor old = DBAdapter.mydb.rawQuery("SELECT uid FROM " + DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES + " WHERE twitterID=?", new String[] { twitterID });
				if (old.moveToFirst()) {
					DBAdapter.updateRow(DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES, old.getString(0), cv);
				} else {
					cv.put(DBAdapter.KEY_UID, new GenerationOfUID(mContext).generateUID("entry"));
					cv.put(DBAdapter.KEY_ENTRY_DATE, new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(status.getString("created_at")).getTime());
					cv.put(DBAdapter.KEY_ENTRY_VIA, "Twitter");
					cv.put(DBAdapter.KEY_ENTRY_TEXT, status.getString("text"));
					cv.put(DBAdapter.KEY_ENTRY_PARENT, "0");
					cv.put(DBAdapter.KEY_ENTRY_USERNAME, status.getJSONObject("user").getString("screen_name"));
					cv.put(DBAdapter.KEY_ENTRY_TWITTER_ID, twitterID);
					DBAdapter.insertEntry(cv);
				}
				old.close();
			}
		} catch (Exception e) {
			DiaroMain.logError("getHomeStatuses e: " + e);
		}
	}

	/** Posts the text of the entry with this row id as a tweet, and marks the entry as posted. */
	public void postTweet(int activeID) {
		try {
			if (!signIn()) return;
			String uid = DBAdapter.getRowUIDByID(DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES, activeID);
			Cursor entry = DBAdapter.getEntryByUID(uid);
			String text = entry.getString(entry.getColumnIndex(DBAdapter.KEY_ENTRY_TEXT));
			entry.close();
			JSONObject status = new JSONObject(call("POST", "/1.1/statuses/update.json?status=" + URLEncoder.encode(text, "UTF-8").replace("+", "%20")));
			ContentValues cv = new ContentValues();
			cv.put(DBAdapter.KEY_ENTRY_POST_TWITTER, 1);
			cv.put(DBAdapter.KEY_ENTRY_TWITTER_ID, status.getString("id_str"));
			DBAdapter.updateRow(DBAdapter.DB_PREFIX + DBAdapter.TABLE_ENTRIES, uid, cv);
		} catch (Exception e) {
			DiaroMain.logError("postTweet e: " + e);
		}
	}
}
