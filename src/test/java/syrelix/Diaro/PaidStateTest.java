/*
 * Robolectric tests of how the app behaves while the "diaro.ads" preference is unset or set. They
 * cover the ad placeholder and its link to the donate screen, the donation prompt on every sixth
 * start, the PayPal checkout path, and the past-payment check against a local PaymentCheckServer.
 * Each test begins with MainScreenTest.start and only then reads or writes DiaroMain.mPrefs.
 * deviceId gives the donate and pro screens a device id to read through TelephonyManager. Every
 * path ends with the paid flag still false, apart from the one test that sets it by hand.
 */
package syrelix.Diaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.PaymentCheckServer;
import syrelix.Diaro.Edit.ActivityCategoryAddEdit;
import syrelix.Diaro.Settings.ActivityDonate;
import syrelix.Diaro.Settings.ActivityProVersion;

@RunWith(RobolectricTestRunner.class)
public class PaidStateTest {

  /**
   * Grants READ_PHONE_STATE before setting the shadow telephony manager's device id, so code under
   * test can read the given value instead of meeting a permission check first.
   */
  static void deviceId(String id) {
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Activity.TELEPHONY_SERVICE);
    Shadows.shadowOf(tm).setDeviceId(id);
  }

  @Test
  public void unpaidScreensShowTheAdPlaceholderThatOpensDonate() {
    Diaro diaro = MainScreenTest.start();
    View banner = diaro.findViewById(R.id.advertising_banner_view);
    // Unpaid state: with "diaro.ads" never set, the ADS container is visible and a click on the
    // banner starts ActivityDonate.
    assertEquals(View.VISIBLE, diaro.findViewById(R.id.ADS).getVisibility());
    banner.performClick();
    assertEquals(ActivityDonate.class.getName(), Shadows.shadowOf(diaro).getNextStartedActivity().getComponent().getClassName());

    ActivityCategoryAddEdit category = Robolectric.buildActivity(ActivityCategoryAddEdit.class).setup().get();
    // Idling runs work that the category screen posted during setup, so its banner visibility is
    // final before the check; that banner stays GONE even while unpaid.
    ShadowLooper.idleMainLooper();
    assertEquals(View.GONE, category.findViewById(R.id.banner).getVisibility());

    // commit writes the flag synchronously, so the Diaro built on the next line already sees the
    // paid state and hides ADS.
    DiaroMain.mPrefs.edit().putBoolean("diaro.ads", true).commit();
    Diaro paid = Robolectric.buildActivity(Diaro.class).setup().get();
    assertEquals(View.GONE, paid.findViewById(R.id.ADS).getVisibility());
  }

  @Test
  public void everySixthStartAsksToDonate() {
    MainScreenTest.start();
    // The launch counter is seeded at 5, so the Diaro built next is the sixth start and shows the
    // donate dialog. Its positive button opens ActivityDonate, and the counter goes back to 0.
    DiaroMain.mPrefs.edit().putInt("diaro.launch_count", 5).commit();
    Diaro diaro = Robolectric.buildActivity(Diaro.class).setup().get();
    MainScreenTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    assertEquals(ActivityDonate.class.getName(), Shadows.shadowOf(diaro).getNextStartedActivity().getComponent().getClassName());
    assertEquals(0, DiaroMain.mPrefs.getInt("diaro.launch_count", -1));
  }

  @Test
  public void donatingThroughPayPalNeverPays() throws Exception {
    MainScreenTest.start();
    deviceId("356938035643809");
    ActivityDonate donate = Robolectric.buildActivity(ActivityDonate.class).setup().get();
    LinearLayout payment = (LinearLayout) donate.findViewById(R.id.layoutPayment);
    CheckoutButton button = null;
    // The CheckoutButton reaches layoutPayment asynchronously, so this polls up to 100 times, 20
    // ms apart (about 2 seconds), idling the looper each round. If it never appears, button stays
    // null and the click below throws.
    for (int i = 0; i < 100 && button == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
      for (int c = 0; c < payment.getChildCount(); c++)
        if (payment.getChildAt(c) instanceof CheckoutButton) button = (CheckoutButton) payment.getChildAt(c);
    }
    button.performClick();
    Intent checkout = Shadows.shadowOf(donate).getNextStartedActivity();
    assertEquals(PayPalActivity.class.getName(), checkout.getComponent().getClassName());
    // PayPalActivity is run with the checkout intent, and its result code is handed back to the
    // donate screen, which reports a cancelled transaction.
    PayPalActivity paypal = Robolectric.buildActivity(PayPalActivity.class, checkout).setup().get();
    Shadows.shadowOf(donate).receiveResult(checkout, Shadows.shadowOf(paypal).getResultCode(), null);
    assertEquals("The transaction has been cancelled.", ShadowToast.getTextOfLatestToast());
    assertFalse(DiaroMain.mPrefs.getBoolean("diaro.ads", false));
  }

  @Test
  public void checkingAPastPaymentFindsNoneOrReportsTheConnection() throws Exception {
    MainScreenTest.start();
    ActivityProVersion pro = Robolectric.buildActivity(ActivityProVersion.class).setup().get();
    // With no device id set yet, the check reports that the IMEI is not recognised and never
    // reaches a server.
    pro.findViewById(R.id.buttonCheck).performClick();
    assertEquals(pro.getString(R.string.settings_donate_imei_not_recognized), ShadowToast.getTextOfLatestToast());

    deviceId("356938035643809");
    PaymentCheckServer server = new PaymentCheckServer();
    try {
      // Points the payment lookup at the local server, which records the IMEI it receives in
      // lastImei. The donate and pro screens each read this preference.
      DiaroMain.mPrefs.edit().putString("diaro.check_server", server.address()).commit();
      ActivityDonate donate = Robolectric.buildActivity(ActivityDonate.class).setup().get();
      donate.findViewById(R.id.buttonCheck).performClick();
      ShadowLooper.idleMainLooper();
      assertEquals("No payment found greater than $1.99", ShadowToast.getTextOfLatestToast());
      assertEquals("356938035643809", server.lastImei);

      pro = Robolectric.buildActivity(ActivityProVersion.class).setup().get();
      pro.findViewById(R.id.buttonCheck).performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(pro.getString(R.string.settings_donate_no_payment_found), ShadowToast.getTextOfLatestToast());
    } finally {
      // Stopping in finally frees the server even when an assertion fails. The check that follows
      // relies on the server being gone, so the request fails with the connection error message.
      server.stop();
    }
    pro = Robolectric.buildActivity(ActivityProVersion.class).setup().get();
    pro.findViewById(R.id.buttonCheck).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(pro.getString(R.string.settings_donate_error_connection), ShadowToast.getTextOfLatestToast());
    assertFalse(DiaroMain.mPrefs.getBoolean("diaro.ads", false));
  }

  @Test
  public void proVersionButtonOpensTheMarket() {
    MainScreenTest.start();
    deviceId("356938035643809");
    ActivityProVersion pro = Robolectric.buildActivity(ActivityProVersion.class).setup().get();
    pro.findViewById(R.id.buttonUpdate).performClick();
    Intent market = Shadows.shadowOf(pro).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, market.getAction());
    // The update button fires ACTION_VIEW with the newVersionMarketURL string resource as its
    // data.
    assertEquals(Uri.parse(pro.getString(R.string.newVersionMarketURL)), market.getData());
  }
}
