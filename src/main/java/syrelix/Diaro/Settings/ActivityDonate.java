/*
 * Lets the user make a PayPal payment and, when the paid amount reaches the minimum, stores the
 * "diaro.ads" preference as true. onCreate initializes the PayPal library on a background thread,
 * which reports the outcome to the hRefresh handler. The handler then either adds the checkout
 * button or shows an error. Tapping the button builds a payment from the typed amount and starts
 * the checkout activity, and onActivityResult applies the result. Separately, CheckTask posts the
 * device ID to a server and treats the exact reply "true" as proof of an earlier payment.
 */
package syrelix.Diaro.Settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;

import syrelix.Diaro.DiaroMain;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ActivityDonate extends DiaroMain implements
		android.view.View.OnClickListener {

	public static final String build = "10.12.09.8053";
	private ProgressDialog pleaseWaitDialog;

	CheckoutButton launchSimplePayment;
	private EditText paymentAmount;
	LinearLayout layoutSimplePayment;
	LinearLayout payButtonLinear;
	TextView info;
	private LinearLayout checkLayout;
	
	CheckTask checkTask;
	private TextView labelPayment;

	/**
	 * Passed as the server argument to PayPal.initWithAppID.
	 */
	private static final int server = 1;
	private static final String appID = "YOUR_PAYPAL_APP_ID";
	/**
	 * Request code for the checkout activity. onActivityResult ignores results that carry any
	 * other code.
	 */
	private static final int request = 1;
	/**
	 * Message codes that the initialization thread sends to hRefresh.
	 */
	protected static final int INITIALIZE_SUCCESS = 0;
	protected static final int INITIALIZE_FAILURE = 1;

	/**
	 * Threshold for setting the flag. amount holds the last successfully parsed entry, and
	 * onActivityResult later passes it to removeAds.
	 */
	private double minAmount = 1.99;
	private double amount = minAmount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_donate);
		// Initialization runs off the UI thread. The outcome goes through hRefresh because the
		// views it changes may only be touched on the main thread.
		Thread libraryInitializationThread = new Thread() {
			@Override
			public void run() {
				initLibrary();
				if (PayPal.getInstance().isLibraryInitialized()) {
					hRefresh.sendEmptyMessage(INITIALIZE_SUCCESS);
				} else {
					hRefresh.sendEmptyMessage(INITIALIZE_FAILURE);
				}
			}
		};
		libraryInitializationThread.start();

		labelPayment = (TextView) findViewById(R.id.labelPayment);
		checkLayout = (LinearLayout) findViewById(R.id.checkLayout);
		// Once payment has already been recorded, the check section is hidden. Otherwise the check
		// button is wired to checkDonation.
		if (mPrefs.getBoolean("diaro.ads", false)) {
			labelPayment.setText(R.string.settings_donation_text_support);
			checkLayout.setVisibility(View.GONE);
		} else {
			Button buttonCheck = (Button) findViewById(R.id.buttonCheck);
			buttonCheck.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					checkDonation();
				}
			});
		}

		layoutSimplePayment = (LinearLayout) findViewById(R.id.layoutPayment);
		// Placeholder text added to the payment layout. setupButtons hides it on success, and
		// showFailure replaces its text on failure.
		info = new TextView(this);
		info.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		info.setGravity(Gravity.CENTER_HORIZONTAL);
		info.setTextSize(20);
		info.setVisibility(View.VISIBLE);
		info.setText("Please wait...");
		layoutSimplePayment.addView(info);

		paymentAmount = (EditText) findViewById(R.id.paymentAmount);

		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getDeviceId can return null. checkDonation guards against that before any network call.
		imei = telManager.getDeviceId();
		TextView labelIMEI = (TextView) findViewById(R.id.labelIMEI);
		labelIMEI.setText("ID: " + imei);
		

		// The banner is set up only while the preference is not set, and tapping it opens this
		// donation screen.
		if (!mPrefs.getBoolean("diaro.ads", false)) {
			// this part is for banners
			adview_banner = (MobclixMMABannerXLAdView) findViewById(R.id.advertising_banner_view);
			adview_banner.addMobclixAdViewListener(this);
			adview_banner.setBackgroundResource(R.drawable.ad);
			adview_banner.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchActivityDonate();
				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onPostExecute from running, so it cannot dismiss dialogs or finish a
		// destroyed activity.
		if (checkTask != null) {
			checkTask.cancel(true);
		}
	}

	private void initLibrary() {
		PayPal pp = PayPal.getInstance();
		// Initialization is skipped when the library is already up. The caller reads the result
		// through isLibraryInitialized rather than from this method.
		if (pp == null || !PayPal.getInstance().isLibraryInitialized()) {
			try {
				pp = PayPal.initWithAppID(this, appID, server);
				pp.setLanguage("en_US");
				pp.setFeesPayer(0);
				pp.setShippingEnabled(true);
				pp.setDynamicAmountCalculationEnabled(false);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Created during field initialization on the thread that constructs the activity, so
	 * handleMessage runs there.
	 */
	Handler hRefresh = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INITIALIZE_SUCCESS:
				setupButtons();
				break;
			case INITIALIZE_FAILURE:
				showFailure();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Adds the checkout button to the same layout as the placeholder, registers this activity as
	 * its click listener, and hides the placeholder.
	 */
	public void setupButtons() {
		try {
			launchSimplePayment = PayPal.getInstance().getCheckoutButton(this,
					2, 0);
			launchSimplePayment.setOnClickListener(this);
			layoutSimplePayment.addView(launchSimplePayment);
			info.setText("");
			info.setVisibility(View.GONE);
		} catch (Exception e) {}
	}
	
	public void showFailure() {
		info.setText(getString(R.string.errorPayPal));
		info.setVisibility(View.VISIBLE);
	}

	/**
	 * Commas are replaced by dots before parsing, so "2,50" gives 2.5. If parsing fails, amount
	 * keeps its previous value (initially minAmount) and the field text is reset to minAmount. No
	 * minimum is enforced here: a smaller amount still goes to checkout, but removeAds will not
	 * set the flag.
	 */
	private PayPalPayment generatePayment() {
		// total amount of the payment
		try {
			amount = Double.parseDouble(paymentAmount.getText().toString()
					.replace(",", "."));
		} catch (Exception e) {
			paymentAmount.setText(String.valueOf(minAmount));
		}

		PayPalInvoiceData invoice = new PayPalInvoiceData();

		// the first item in the payment
		PayPalInvoiceItem item1 = new PayPalInvoiceItem();
		item1.setName("Diaro support");
		item1.setTotalPrice(new BigDecimal(amount));
		item1.setUnitPrice(new BigDecimal(amount));
		item1.setQuantity(1);
		invoice.getInvoiceItems().add(item1);

		// set up the payment
		PayPalPayment payment = new PayPalPayment();
		payment.setCurrencyType("USD");
		payment.setRecipient("recipient@payments.example");
		payment.setPaymentType(3);
		payment.setSubtotal(new BigDecimal(amount));
		payment.setInvoiceData(invoice);
		payment.setMerchantName(getString(R.string.full_app_name));
		
		String url ="http://app-server.example/responses/insertAds.php";
		payment.setIpnUrl(url);
		// The memo carries the same device ID that CheckTask later posts.
		payment.setMemo(imei);
		
		return payment;
	}

	/**
	 * The only view that uses this activity as its listener is the checkout button. Every other
	 * listener here is an anonymous class.
	 */
	public void onClick(View view) {
		PayPalPayment payment = generatePayment();
		Intent checkoutIntent = PayPal.getInstance().checkout(payment, this);
		startActivityForResult(checkoutIntent, request);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful payment records the last parsed amount and closes this screen with
		// RESULT_OK. A cancellation only shows a toast.
		if (requestCode == request) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				removeAds(amount);
				showToast("Thank you! The transaction has been successful.");
				setResult(Activity.RESULT_OK);
				finish();
				break;

			case Activity.RESULT_CANCELED:
				showToast("The transaction has been cancelled.");
				break;
			default:
				break;
			}
			launchSimplePayment.updateButton();
		}

	}

	/**
	 * statePass is cleared on every call. The flag is committed only when paidAmount is at least
	 * minAmount: 5.00 sets it, 1.50 does not.
	 */
	public void removeAds(double paidAmount) {
		statePass = false;
		if (paidAmount >= minAmount) {
			mPrefs.edit().putBoolean("diaro.ads", true).commit();
		}
	}

	/**
	 * A new task starts only when none exists, the last one finished, or it was cancelled, so
	 * repeated taps never run two checks at once.
	 */
	protected void checkDonation() {
		if (imei == null || imei.equals("")) {
			showToast("Your IMEI cannot be recognized");
		} else if (checkTask == null || checkTask.getStatus() == AsyncTask.Status.FINISHED || checkTask.isCancelled()) {
			checkTask = new CheckTask();
			checkTask.execute();
		}
	}

	protected class CheckTask extends AsyncTask<Object, String, Boolean> {
		/**
		 * Both strings start empty rather than null, so the equals checks in onPostExecute are
		 * valid even if doInBackground never assigns them.
		 */
		protected String responseBody = "";
		protected String error = "";

		@Override
		protected void onPreExecute() {
			// The dialog is cancelable. Cancelling it cancels the task, which prevents
			// onPostExecute from running.
			pleaseWaitDialog = ProgressDialog.show(ActivityDonate.this, "",
					"Connecting...", true, true);
			pleaseWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					checkTask.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(Boolean succeeded) {
			pleaseWaitDialog.dismiss();
			// Only an empty error together with a body of exactly "true" counts as paid. The fixed
			// 1.99 equals minAmount, so removeAds always sets the flag on this path.
			if (error.equals("")) {
				if (responseBody.equals("true")) {
					double paidAmount = 1.99;
					removeAds(paidAmount);
					showToast("Ads removed successfully");
					finish();
				} else {
					showToast("No payment found greater than $" + minAmount);
				}
			} else {
				showToast(error);
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			Boolean succeeded = false;
			try {
				Vector<NameValuePair> vars = new Vector<NameValuePair>();
				vars.add(new BasicNameValuePair("imei", imei));
				String url = "http://app-server.example/responses/confirmAds.php";
				HttpPost request = new HttpPost(url);
				request.setEntity(new UrlEncodedFormEntity(vars));
				DefaultHttpClient client = new DefaultHttpClient();
				// This call runs before execute, so anything it configures on the client applies
				// to this request.
				Static.routePaymentCheck(ActivityDonate.this, client);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler throws an IOException subclass for a status of 300 or
				// higher. Such responses therefore end in the catch below as "Connection problem".
				responseBody = client.execute(request, responseHandler);
				if (responseBody != null) {
					Log.i(TAG, "responseBody in CheckTask: " + responseBody);
				} else {
					error = "Connection problem";
				}
			} catch (IOException e) {
				error = "Connection problem";
			} catch (Exception e) {}
			return succeeded;
		}
	}
	
	
	// Show user information with a Toast
	public void showToast(String toast) {
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}
}
