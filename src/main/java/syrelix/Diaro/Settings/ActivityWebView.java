/*
 * Shows a web page whose address comes from the launching intent, with JavaScript on and link
 * navigation kept inside the view. A nested client watches every resource the page loads. When the
 * OAuth redirect page appears, it reads the oauth_verifier parameter and exchanges it through
 * _twit for an access token. It then stores the token key and secret in settings, sets the
 * "diaro.twitter" preference and finishes with RESULT_OK. The back key walks back through the web
 * history before falling through to the parent's key handling.
 */
package syrelix.Diaro.Settings;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.R;

public class ActivityWebView extends DiaroMain {
	
	private WebView mWebView;
	private String webURL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new DiaroWebViewClient());
		// The launching intent must carry extras holding a "webURL" string.
		webURL = this.getIntent().getExtras().getString("webURL");
		mWebView.loadUrl(webURL);
	}
	
    // Intercepts the back key so the web view can navigate back through its history
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Stays true when the web view consumes the key, so the system treats the event as
    	// handled.
    	boolean onBack = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
        	mWebView.goBack();
        } else {
        	// Clears the shared statePass flag before delegating, as the success path below also
        	// does.
        	statePass = false;
        	onBack = super.onKeyDown(keyCode, event);
        }
		return onBack;
    }	
           
	// Diaro WebView client which catches the redirect calls and closes the webView
	private class DiaroWebViewClient extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url) {
			// onLoadResource fires for each loaded resource, so a prefix match catches the
			// redirect whatever its query string holds.
			if (url.startsWith("http://app.example/twitter_redirect.php")) {
				statePass = false;
			
				Uri uri = Uri.parse(url);
				String verifier = uri.getQueryParameter("oauth_verifier");
				try {
					_twit.httpOauthprovider.retrieveAccessToken(_twit.httpOauthConsumer, verifier);
				}
				catch (Exception e) {
					String errorCause = e.getMessage();
					// Without an access token nothing is stored and no success is reported
					finish();
					return;
				}	
				// The consumer given to retrieveAccessToken is the one read here for the new token
				// pair.
				String userKey = ActivityWebView._twit.httpOauthConsumer.getToken();
				String userSecret = ActivityWebView._twit.httpOauthConsumer.getTokenSecret();
				DBAdapter.updateSettings(DBAdapter.KEY_SETTINGS_TWITTER_TOKEN_KEY, userKey);
				DBAdapter.updateSettings(DBAdapter.KEY_SETTINGS_TWITTER_TOKEN_SECRET, userSecret);	    		
				// commit writes the preference synchronously before the activity finishes.
				mPrefs.edit().putBoolean("diaro.twitter", true).commit();				
				statePass = false;
				setResult(RESULT_OK, null);
				finish();									
			}
        }
		
		@Override		
		public boolean shouldOverrideUrlLoading(WebView view, String url){
		    // Loading the URL into the same view and returning true keeps navigation inside this
		    // activity instead of handing it to another app.
		    view.loadUrl(url);
		    return true;
		}
		
	}

}
