package com.talvabex.cpphotoeditorsuite;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.talvabex.cpphotoeditorsuite.core.constants.Constants;
import com.talvabex.cpphotoeditorsuite.core.inapppurchase.IabHelper;
import com.talvabex.cpphotoeditorsuite.core.inapppurchase.Inventory;
import com.talvabex.cpphotoeditorsuite.core.inapppurchase.IabResult;
import com.talvabex.cpphotoeditorsuite.session.SessionManager;
import com.talvabex.cpphotoeditorsuite.ui.activity.ChangerMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The premium screen (PurchaseAppFragment in ChangerMainActivity) with the billing host played by
 * the unpaid stand-in, by test-only "paid" hosts, or absent. The app's licence key stays empty.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseAppFragmentTest {

    private static final Intent BIND = new Intent("com.android.vending.billing.InAppBillingService.BIND")
            .setPackage("com.android.vending");
    private static final String OWNED = "{\"productId\":\"" + Constants.PURCHASE_ID_AD_FREE
            + "\",\"purchaseToken\":\"t1\",\"purchaseState\":0}";

    private ChangerMainActivity activity;

    @Before
    public void setUp() {
        SessionManager.getInstance().setIsPurchaseAdFree(false);
        SessionManager.getInstance().setIsPurchasedRestore(false);
    }

    // Job: unpaid user sees the price; Buy is refused by the host and ends in an error dialog.
    @Test
    public void unpaidBuyEndsInErrorAndStaysWithAds() {
        installBillingHost(new UnpaidBillingService());
        openPremium();
        assertEquals("Buy for " + Constants.REMOVE_ADS_AMOUNT, button().getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tick1).getVisibility());
        assertNull(dialogMessage());

        button().performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(dialogMessage(), dialogMessage().startsWith("Error: Error purchasing: "));
        assertFalse(SessionManager.getInstance().isPurchasedAdFree());
    }

    // Job: without a billing host the screen says billing could not be set up.
    @Test
    public void billingAbsentShowsSetupProblem() {
        openPremium();
        assertTrue(dialogMessage(), dialogMessage().startsWith("Error: Problem setting up in-app billing"));
        assertEquals("Buy for " + Constants.REMOVE_ADS_AMOUNT, button().getText().toString());
    }

    // Job: an ad-free user sees the purchased state; Restore queries the host's inventory again.
    @Test
    public void purchasedStateAndRestore() throws Exception {
        SessionManager.getInstance().setIsPurchaseAdFree(true);
        CountingBillingService host = new CountingBillingService();
        installBillingHost(host);
        openPremium();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tick1).getVisibility());
        assertEquals(activity.getString(R.string.btn_restore_payment), button().getText().toString());
        assertEquals(activity.getString(R.string.purchase_ad_free),
                ((TextView) activity.findViewById(R.id.paymentStatus)).getText().toString());
        // The query at setup must have ended before Restore can start another.
        host.awaitQueries(1);

        button().performClick();
        host.awaitQueries(2);
        assertEquals(View.VISIBLE, button().getVisibility());
        // The host's "purchases updated" broadcast queries it again as well.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        host.awaitQueries(3);
    }

    // Rules of the purchase flow with a test-only host that owns and sells the item, signed by a
    // key the app does not hold: an unverified purchase never makes the app ad-free (owned at setup
    // or returned by the buy screen), a cancelled buy is silent, and the host's "Item Already
    // Owned" answer (IabResult's "7:Item Already Owned" message) switches to the purchased state.
    @Test
    public void purchaseFlowOutcomes() throws Exception {
        KeyPair foreignKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        PaidBillingService host = new PaidBillingService(sign(foreignKey, OWNED));
        installBillingHost(host);
        openPremium();
        host.awaitQueries(1);
        assertFalse(SessionManager.getInstance().isPurchasedAdFree());
        assertEquals("Buy for " + Constants.REMOVE_ADS_AMOUNT, button().getText().toString());

        button().performClick();
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_CANCELED, new Intent());
        shadowOf(getMainLooper()).idle();
        assertNull(dialogMessage());

        button().performClick();
        Intent bought = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", OWNED)
                .putExtra("INAPP_DATA_SIGNATURE", host.signature);
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, bought);
        shadowOf(getMainLooper()).idle();
        assertTrue(dialogMessage(), dialogMessage().contains("Error purchasing: ")
                && dialogMessage().contains("-1003:Purchase signature verification failed"));
        assertFalse(SessionManager.getInstance().isPurchasedAdFree());
        ShadowDialog.getLatestDialog().dismiss();

        host.buyResponse = 7;
        button().performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(dialogMessage());
        assertEquals(activity.getString(R.string.btn_restore_payment), button().getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tick1).getVisibility());
    }

    // Rule: IabHelper accepts a purchase signed with the key it is given (so a real key would work)
    // and skips one whose data does not match its signature.
    @Test
    public void helperVerifiesSignaturesWithItsKey() throws Exception {
        KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String tampered = OWNED.replace(Constants.PURCHASE_ID_AD_FREE, "other_item");
        PaidBillingService host = new PaidBillingService(sign(key, OWNED));
        host.extraData = tampered;
        installBillingHost(host);
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(),
                Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP));
        final AtomicReference<IabResult> setup = new AtomicReference<>();
        helper.startSetup(setup::set);
        shadowOf(getMainLooper()).idle();
        assertTrue(setup.get().toString(), setup.get().isSuccess());

        final AtomicReference<Inventory> inventory = new AtomicReference<>();
        helper.queryInventoryAsync((result, inv) -> inventory.set(inv));
        TestSupport.waitFor(() -> inventory.get() != null, 5000);
        assertNotNull(inventory.get().getPurchase(Constants.PURCHASE_ID_AD_FREE));
        assertNull(inventory.get().getPurchase("other_item"));
    }

    /** The unpaid stand-in, counting inventory queries. */
    static class CountingBillingService extends UnpaidBillingService {
        final AtomicInteger queries = new AtomicInteger();
        volatile Thread lastQuery;

        @Override
        public Bundle getPurchases(int api, String pkg, String type, String token) {
            queries.incrementAndGet();
            lastQuery = Thread.currentThread();
            return super.getPurchases(api, pkg, type, token);
        }

        /** Waits until n queries ran and the last one has delivered its result. */
        void awaitQueries(int n) throws Exception {
            TestSupport.waitFor(() -> queries.get() == n && !lastQuery.isAlive(), 5000);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Test-only billing host: owns the ad-free item (signed as given) and opens a buy screen, or
     * answers a buy with buyResponse when that is not 0.
     */
    static class PaidBillingService extends CountingBillingService {
        final String signature;
        String extraData;
        volatile int buyResponse;

        PaidBillingService(String signature) {
            this.signature = signature;
        }

        @Override
        public Bundle getPurchases(int api, String pkg, String type, String token) {
            Bundle reply = super.getPurchases(api, pkg, type, token);
            reply.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(OWNED);
            reply.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(signature);
            if (extraData != null) {
                reply.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(extraData);
                reply.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(signature);
            }
            return reply;
        }

        @Override
        public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", buyResponse);
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(),
                    0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return reply;
        }
    }

    /** The billing host's part: a bindable billing service answering with the given binder. */
    private static void installBillingHost(IBinder binder) {
        ComponentName host = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = host.getPackageName();
        info.serviceInfo.name = host.getClassName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(BIND, info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(BIND, host, binder);
    }

    private static String sign(KeyPair key, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key.getPrivate());
        signer.update(data.getBytes());
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /** Opens the premium screen as the user does: through the drawer of the main screen. */
    private void openPremium() {
        activity = Robolectric.buildActivity(ChangerMainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_premium, 0);
        shadowOf(getMainLooper()).idle();
    }

    private Button button() {
        return activity.findViewById(R.id.btnPurchase);
    }

    /** Message of the dialog shown last, null when none is showing. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
