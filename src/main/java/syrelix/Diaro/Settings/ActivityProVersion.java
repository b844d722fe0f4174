/*
 * Confirms an ad-free purchase for this device. It shows the device ID, a check button that is
 * hidden once the "diaro.ads" preference is true, and a button opening a market link from
 * resources. A check posts the device ID from a background CheckTask. A response body of exactly
 * "true" sets the preference and closes the screen; otherwise a toast explains the result.
 */
package syrelix.Diaro.Settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;

import java.io.IOException;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ActivityProVersion extends DiaroMain {
	
	/**
	 * Read from TelephonyManager in onCreate and may be null, which checkDonation rejects before
	 * any request.
	 */
	protected String imei;
	private ProgressDialog pleaseWaitDialog;
	CheckTask checkTask;
	/**
	 * Threshold for removeAds, also inserted into the no-payment message.
	 */
	private double minAmount = 1.99;
	TextView info;
	private LinearLayout checkLayout;
	LinearLayout layoutSimplePayment;
	LinearLayout payButtonLinear;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(Static.androidApiVersion >= 11){ // Honeycomb
			setTheme(android.R.style.Theme_Holo);
		}
		
		setTitle(getString(R.string.app_name) + " " + getString(R.string.settings_donate));
		setContentView(R.layout.settings_pro_version);

		checkLayout = (LinearLayout) findViewById(R.id.checkLayout);
		
		// Once the preference is true the check section is hidden and its button gets no listener.
		if(Static.mPrefs.getBoolean("diaro.ads", false)){ //ads are >>not<< shown
			checkLayout.setVisibility(View.GONE);
		} else {
			Button buttonCheck = (Button) findViewById(R.id.buttonCheck);
			buttonCheck.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					checkDonation();
				}
			});
		}
		
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = telManager.getDeviceId();
		TextView labelIMEI = (TextView) findViewById(R.id.labelIMEI);
		// A null ID shows as "ID: null".
		labelIMEI.setText("ID: "+imei);
		
		Button buttonUpdate = (Button) findViewById(R.id.buttonUpdate);
		buttonUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Failures here, such as no app handling the link, are swallowed.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(getString(R.string.newVersionMarketURL)));
					startActivity(intent);
				} catch (Exception e) {}
			}
		});
		
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(checkTask!=null){
			// After cancel, AsyncTask skips onPostExecute, so no toast or finish reaches a
			// destroyed activity.
			checkTask.cancel(true);
		}

	}

	public void removeAds(double totalAmount){
		// CheckTask passes minAmount itself, so 1.99 >= 1.99 always sets the flag.
		if(totalAmount >= minAmount){
			Static.mPrefs.edit().putBoolean("diaro.ads", true).commit();
		}
	}
	
	protected void checkDonation() {
		
		if (imei==null || imei.equals("")) {
			Static.showToast(ActivityProVersion.this, getString(R.string.settings_donate_imei_not_recognized), Toast.LENGTH_SHORT);
		} else {
			// At most one check runs at a time; a tap while one is running does nothing.
			if(checkTask==null || checkTask.getStatus() == AsyncTask.Status.FINISHED || checkTask.isCancelled()){
				checkTask = new CheckTask();
				checkTask.execute();
			} 
		}
	}
	
	protected class CheckTask extends AsyncTask<Object, String, Boolean> {	
		protected String responseBody = "";
		protected String error = "";
		
		@Override
		protected void onPreExecute() {
			// The trailing arguments make the dialog indeterminate and cancelable, and cancelling
			// it cancels the task.
			pleaseWaitDialog = ProgressDialog.show(ActivityProVersion.this, "", getString(R.string.settings_donate_connecting), true, true);
			pleaseWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					checkTask.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(Boolean succeeded) {
			pleaseWaitDialog.dismiss();
			
			// The outcome comes from responseBody and error, not from the returned Boolean. A body
			// other than "true", such as "false", shows the message with "%s" replaced by "1.99".
			if (error.equals("")) {
				if(responseBody.equals("true")){
					removeAds(minAmount);
					Static.showToast(ActivityProVersion.this, getString(R.string.settings_donate_pro_version_activated), Toast.LENGTH_SHORT);
					finish();
				} else {
					Static.showToast(ActivityProVersion.this, getString(R.string.settings_donate_no_payment_found).replace("%s", String.valueOf(minAmount)), Toast.LENGTH_SHORT);
				}
				
			} else {
				Static.showToast(ActivityProVersion.this, error, Toast.LENGTH_SHORT);	
			}
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {			
			boolean succeeded = false;
			
			try {
				Vector<NameValuePair> vars = new Vector<NameValuePair>();
				vars.add(new BasicNameValuePair("imei", imei));

				String url = "http://www.journal-service.example/responses/confirmAds.php";
					
				HttpPost request = new HttpPost(url);
				request.setEntity(new UrlEncodedFormEntity(vars));
				DefaultHttpClient client = new DefaultHttpClient();
				Static.routePaymentCheck(ActivityProVersion.this, client);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler throws an IOException subclass for status codes of 300 or
				// more, which lands in the connection-error branch.
				responseBody = client.execute(request, responseHandler);
				
				if (responseBody==null) {
					error = getString(R.string.settings_donate_error_connection);
				}
			} catch (IOException e) {
				error = getString(R.string.settings_donate_error_connection);
			} catch (Exception e) { }
			return succeeded;
		}
		
	}

}
