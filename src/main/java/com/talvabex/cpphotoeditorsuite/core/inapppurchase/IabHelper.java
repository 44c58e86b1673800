/*
 * Wraps the Play in-app billing service behind callbacks: startSetup binds the service, and
 * queries and purchases read the mService field that its connection callback sets, so setup has to
 * succeed first. queryInventoryAsync and launchPurchaseFlow share one async slot through
 * flagStartAsync, so starting either while the other runs throws IabAsyncInProgressException. The
 * inventory query pages through owned purchases on a new thread and posts its result to the main
 * looper. A purchase ends only when the activity hands its result to handleActivityResult, which
 * releases the slot and reports through the listener saved at launch. disposeWhenFinished unbinds
 * and sets mDisposed, which the connection and inventory callbacks check before reporting.
 */
package com.talvabex.cpphotoeditorsuite.core.inapppurchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play billing service (in-app billing API version 3): binds it, queries the owned
 * purchases, launches the purchase flow and reads its result. Every purchase must carry a valid
 * signature made with the key given to the constructor; a purchase that does not verify (for
 * example because the key is empty) is not accepted. Only one asynchronous operation runs at a time.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Codes from -1001 down are produced by this helper, not by the billing service;
     * getResponseDesc finds their text at index -1000 minus the code, so -1003 reads
     * HELPER_DESC[3].
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * Type strings sent to the service: setup requires inapp support, queries and result parsing
     * use inapp, and subs is only probed during setup.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Indexed directly by a non-negative service code, so entry n must describe code n.
     */
    private static final String[] BILLING_DESC = {"0:OK", "1:User Canceled", "2:Unknown",
            "3:Billing Unavailable", "4:Item unavailable", "5:Developer Error", "6:Error",
            "7:Item Already Owned", "8:Item not owned"};
    /**
     * Entry i describes helper code -1000 - i, so the order must follow the codes.
     */
    private static final String[] HELPER_DESC = {"0:OK", "-1001:Remote exception during initialization",
            "-1002:Bad response received", "-1003:Purchase signature verification failed",
            "-1004:Send intent failed", "-1005:User cancelled", "-1006:Unknown purchase response",
            "-1007:Missing token", "-1008:Unknown error"};

    /**
     * Thrown when an asynchronous operation starts while another one is still running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Gets the setup outcome, either synchronously from startSetup when no billing service exists
     * or later from the service connection callback.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * On failure the inventory may still hold the purchases read from pages before the error.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * The Purchase is non-null on success and on a signature failure, and null in every other
     * case.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private Context mContext;
    private String mSignatureBase64;
    private boolean mDebugLog = false;
    /**
     * Set by disposeWhenFinished and never cleared.
     */
    private boolean mDisposed = false;
    private boolean mSubscriptionsSupported = false;
    /**
     * Guarded only through the synchronized flag methods; mAsyncOperation names the running
     * operation for the exception message.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";
    /**
     * Set by the connection callback and cleared on disconnect or dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Remembered by launchPurchaseFlow so handleActivityResult can match its result and build the
     * Purchase with the right item type.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param base64PublicKey the app's Base64 licence key that purchase signatures are checked with
     */
    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept, so bindService and unbindService use the same context
        // and no activity is held by the helper.
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the billing service and checks that it supports API version 3; the listener gets the
     * outcome (response 3 when the device has no billing service).
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // Both callbacks of this connection run later, after bindService; onServiceConnected is
        // where the helper becomes usable.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A helper disposed before the bind completed keeps no binder and reports nothing.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                String packageName = mContext.getPackageName();
                try {
                    // In-app support is required; a non-OK answer ends setup with the service's
                    // own code, for example 3 when billing is unavailable.
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response,
                                "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is only recorded, not required, so setup still succeeds
                    // when this check answers non-OK.
                    mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName,
                            ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                    logDebug("Subscriptions supported: " + mSubscriptionsSupported);
                } catch (RemoteException e) {
                    // A remote failure in either check reports -1001 and skips the success result.
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Clears the binder when the service connection is lost.
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to this package means the bind resolves only to that package's
        // billing service.
        serviceIntent.setPackage("com.android.vending");
        // With no matching service no bind is attempted and mServiceConn stays null, so
        // disposeWhenFinished skips unbinding.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        } else {
            mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    public boolean subscriptionsSupported() {
        return mSubscriptionsSupported;
    }

    /**
     * Queries the owned in-app purchases on a background thread; the listener is called on the
     * main thread with an inventory of the purchases whose signatures verify.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Claims the slot before any work; it is released on the worker thread once the paging
        // ends.
        flagStartAsync("refresh inventory");
        // Taken now, so the worker uses the binder that existed at call time even if the field is
        // cleared later.
        final IInAppBillingService service = mService;
        // Bound to the main looper so the listener runs on the UI thread whatever thread started
        // the query.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(service, inventory);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // The slot is released before the callback is posted, so the listener may start
                // another operation straight away.
                flagEndAsync();
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Results for a disposed helper are dropped without a callback.
                        if (!mDisposed) listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads owned purchases page by page: the first call passes a null token, each later call
     * passes the previous page's continuation token, and the loop stops when the token is null or
     * empty. Example: a first page returning a token triggers a second call with it; a second page
     * with no token ends the loop with OK.
     */
    private IabResult queryPurchases(IInAppBillingService service, Inventory inventory) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned);
            // A non-OK page stops the loop and leaves earlier pages' purchases in the inventory.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (dataList == null || signatureList == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            // Entry i of the signature list signs entry i of the data list, so the signature list
            // must be at least as long.
            for (int i = 0; i < dataList.size(); i++) {
                // An unverified entry is skipped on its own and does not fail the query.
                if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                    // Inventory keys purchases by sku, so a later purchase of the same sku
                    // replaces an earlier one.
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                } else {
                    Log.w(TAG, "Purchase signature verification FAILED, purchase skipped: " + dataList.get(i));
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && continueToken.length() > 0);
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Asks the billing service for the buy screen of the sku and starts it for a result, which the
     * caller hands to {@link #handleActivityResult}. oldSkus (subscription upgrades) is not used.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus,
                                   int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Every early exit below releases the slot; a successful launch keeps it until
        // handleActivityResult.
        flagStartAsync("launchPurchaseFlow");
        try {
            // extraData is sent as the developer payload, which Purchase later reads back from the
            // purchase JSON.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            // The listener gets the service's code with no purchase, for example 7 when the item
            // is already owned.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                Log.e(TAG, "Unable to buy item, response: " + getResponseDesc(response));
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Saved before the intent starts so that the returning result can be matched and
            // parsed.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            // The buy screen's result comes back to the activity's onActivityResult under
            // requestCode; the three zeros are the flag mask, flag values and extra flags.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Reads the result of the purchase flow started by launchPurchaseFlow and reports it to its
     * listener.
     *
     * @return true when the result belonged to the purchase flow
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or with no purchase pending, is left to the caller
        // and does not release the slot.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before reporting, so a repeated result with the same code returns false instead
        // of reporting twice.
        mPurchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // Example: RESULT_OK with response 0 takes the purchase branch, RESULT_OK with response 1
        // reports code 1, and RESULT_CANCELED reports -1005 whatever the response code is.
        int responseCode = getResponseCode(data.getExtras());
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                // Parsing comes before verification so the failure message can name the sku.
                purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // The unverified purchase is still passed to the listener, but with code -1003 rather
            // than success.
            if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Unbinds the billing service and drops the listeners; results still on their way are not
     * delivered.
     */
    public void disposeWhenFinished() {
        logDebug("Disposing.");
        // Set first so a connection callback arriving after this point does nothing.
        mDisposed = true;
        if (mServiceConn != null) {
            // Unbinds only when startSetup actually bound the service.
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        // A purchase result arriving after this makes handleActivityResult return false.
        mPurchaseListener = null;
    }

    /**
     * Synchronized because the inventory worker thread ends operations while the main thread may
     * start new ones.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Public, so callers can also release the slot themselves; it does not check whether an
     * operation is running.
     */
    public synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    /**
     * Returns "code:Description" for a billing response code or one of this helper's codes.
     */
    public static String getResponseDesc(int code) {
        // Example: 7 gives "7:Item Already Owned".
        if (code >= 0 && code < BILLING_DESC.length) return BILLING_DESC[code];
        // Example: -1005 reads index 5, "-1005:User cancelled"; codes such as -1 or 9 match
        // neither table and give "-1:Unknown" or "9:Unknown".
        if (code <= -1000 && -1000 - code < HELPER_DESC.length) return HELPER_DESC[-1000 - code];
        return code + ":Unknown";
    }

    /** A missing response code means OK. */
    private static int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        // Any numeric type, such as Integer or Long, is accepted; a null bundle or a non-numeric
        // value also yields OK.
        return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Checks the purchase data's SHA1withRSA signature against the licence key; an empty key or
     * signature, or one that does not match, fails.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // Fails before any key parsing when either string is empty or null.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing key or signature.");
            return false;
        }
        try {
            // The key must be a Base64 X.509 encoding of an RSA public key.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform default charset, which is UTF-8 on Android, so the
            // checked bytes are the UTF-8 form of the JSON string.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        // Debug messages appear only after enableDebugLogging(true); the warnings and errors in
        // this class always log.
        if (mDebugLog) Log.d(TAG, msg);
    }
}
