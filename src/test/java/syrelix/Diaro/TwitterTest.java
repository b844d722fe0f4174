/*
 * Robolectric tests of Twitter linking and sync against a local TwitterServer. The server is built
 * with the app's consumer key and secret and a user named diary_writer. Before each test its
 * address is committed as "diaro.twitter_server" and a Diaro is built, and after each test the
 * server is stopped. connect ticks the TWITTER preference and confirms the dialog, then authorise
 * plays the browser and returns the web view's result to the settings screen. Once linked, the
 * tests check the timeline pull, the retweet count refresh and posting an entry.
 */
package syrelix.Diaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.TwitterServer;
import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Settings.ActivitySettings;
import syrelix.Diaro.Settings.ActivitySettingsSyncGroup;
import syrelix.Diaro.Settings.ActivityWebView;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
  TwitterServer server;
  Diaro diaro;
  /**
   * When true, authorise appends "0" to the callback URL, so the verifier the app receives differs
   * and linking fails.
   */
  boolean wrongVerifier;

  @Before
  public void startServer() throws Exception {
    server = new TwitterServer(Twitter.CONSUMER_KEY, Twitter.CONSUMER_SECRET, "diary_writer");
    // The address is committed before the Diaro below is built, so both it and later screens read
    // the local server.
    MainScreenTest.start().getSharedPreferences("diaro", 0).edit().putString("diaro.twitter_server", server.address()).commit();
    diaro = Robolectric.buildActivity(Diaro.class).setup().get();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** Plays the browser on the authorisation page: the user allows the app, the server redirects. */
  void authorise(PreferenceActivity settings) throws Exception {
    Intent web = Shadows.shadowOf(settings).getNextStartedActivity();
    HttpURLConnection page = (HttpURLConnection) new URL(web.getStringExtra("webURL")).openConnection();
    // Redirects are not followed so that the Location header can be read. That header is the
    // callback URL the app watches for.
    page.setInstanceFollowRedirects(false);
    String callback = page.getHeaderField("Location") + (wrongVerifier ? "0" : "");
    ActivityWebView view = Robolectric.buildActivity(ActivityWebView.class, web).setup().get();
    WebView webView = (WebView) view.findViewById(R.id.webview);
    // Loading the callback through the client's onLoadResource makes ActivityWebView finish. Its
    // result code is then returned to the settings screen with the same intent.
    Shadows.shadowOf(webView).getWebViewClient().onLoadResource(webView, callback);
    assertTrue(view.isFinishing());
    Shadows.shadowOf(settings).receiveResult(web, Shadows.shadowOf(view).getResultCode(), null);
  }

  @Test
  @SuppressWarnings("deprecation")
  public void connectsFromSettingsAndDisconnects() throws Exception {
    // The first attempt, with a wrong verifier, leaves the account unlinked. The second links it,
    // checks the box and shows the ok toast.
    wrongVerifier = true;
    connect();
    wrongVerifier = false;
    assertFalse(DBAdapter.checkIfConnectedWithTwitter());

    ActivitySettings settings = connect();
    assertTrue(DBAdapter.checkIfConnectedWithTwitter());
    assertTrue(((CheckBoxPreference) settings.findPreference("TWITTER")).isChecked());
    assertEquals(settings.getString(R.string.settings_confirm_twitter_ok), ShadowToast.getTextOfLatestToast());

    // Unticking TWITTER disconnects the account.
    SettingsTest.tick(settings, "TWITTER", false);
    assertFalse(DBAdapter.checkIfConnectedWithTwitter());
  }

  @Test
  @SuppressWarnings("deprecation")
  public void connectsFromTheSyncGroup() throws Exception {
    ActivitySettingsSyncGroup sync = SettingsTest.open(ActivitySettingsSyncGroup.class);
    // The sync group uses the key TWITTER_CONNECT but the same confirm-and-authorise flow.
    SettingsTest.tick(sync, "TWITTER_CONNECT", true);
    MainScreenTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    authorise(sync);
    assertTrue(DBAdapter.checkIfConnectedWithTwitter());
    assertTrue(((CheckBoxPreference) sync.findPreference("TWITTER_CONNECT")).isChecked());
  }

  ActivitySettings connect() throws Exception {
    ActivitySettings settings = SettingsTest.open(ActivitySettings.class);
    SettingsTest.tick(settings, "TWITTER", true);
    MainScreenTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    authorise(settings);
    return settings;
  }

  @Test
  public void pullsTheTimelineIntoTheDiaryAndRefreshesRetweets() throws Exception {
    String id = server.post("a_friend", "Lunch at the harbour");
    connect();
    Shadows.shadowOf(diaro).clickMenuItem(3);
    // Menu item 3 starts a sync on the thread diaro.t. join waits up to 5 seconds, then idling
    // lets its UI updates land before the entry is looked up by twitterID.
    diaro.t.join(5000);
    ShadowLooper.idleMainLooper();
    Cursor c = DBAdapter.getAllEntries("WHERE de.twitterID=?", "", new String[] { id });
    assertEquals("Lunch at the harbour", c.getString(c.getColumnIndex("text")));
    assertEquals("a_friend", c.getString(c.getColumnIndex("username")));
    assertEquals("Twitter", c.getString(c.getColumnIndex("via")));
    boolean listed = false;
    for (DiaroMain.EntryInfo e : DiaroMain.allEntries) listed |= "Lunch at the harbour".equals(e.entryText);
    assertTrue(listed);

    // After the server reports 4 retweets, a second sync updates the same row instead of adding
    // one: still one row, now with countTwitter 4.
    server.retweeted(id, 4);
    Shadows.shadowOf(diaro).clickMenuItem(3);
    diaro.t.join(5000);
    c = DBAdapter.getAllEntries("WHERE de.twitterID=?", "", new String[] { id });
    assertEquals(1, c.getCount());
    assertEquals(4, c.getInt(c.getColumnIndex("countTwitter")));
  }

  @Test
  public void postsAnEntryAsATweet() throws Exception {
    connect();
    String uid = MainScreenTest.addEntry("Finished my first marathon", "0", System.currentTimeMillis());
    // postTweet takes the row _id, so it is looked up from the UID first. The server then holds
    // the text prefixed with the user name, and postTwitter reads "1".
    int rowId = Integer.parseInt(DBAdapter.getRowValueByUID("diaro_entries", uid, "_id"));
    DiaroMain._twit.postTweet(rowId);
    assertTrue(server.texts().contains("diary_writer: Finished my first marathon"));
    assertEquals("1", DBAdapter.getRowValueByUID("diaro_entries", uid, "postTwitter"));
  }
}
