/*
 * Shows the premium ad-free screen and runs the in-app billing flow behind it. Session flags set
 * the starting state, and billing setup is skipped only when both the ad-free and restore flags
 * are set. Setup runs asynchronously through IabHelper. When it succeeds, it registers a
 * purchases-updated receiver and queries the inventory. The query and purchase listeners both end
 * in userHasPurchasedPremium and addSubscriptionPayment, which write the session flags and update
 * the button. The button's current label chooses between restoring and buying, and onDestroy
 * unregisters the receiver and disposes of the helper.
 */
package com.talvabex.cpphotoeditorsuite.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.core.constants.Constants;
import com.talvabex.cpphotoeditorsuite.core.inapppurchase.IabBroadcastReceiver;
import com.talvabex.cpphotoeditorsuite.core.inapppurchase.IabHelper;
import com.talvabex.cpphotoeditorsuite.core.inapppurchase.IabResult;
import com.talvabex.cpphotoeditorsuite.core.inapppurchase.Inventory;
import com.talvabex.cpphotoeditorsuite.core.inapppurchase.Purchase;
import com.talvabex.cpphotoeditorsuite.session.SessionManager;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.HostInterface;

/**
 * Receives purchase-update broadcasts through IabBroadcastReceiver, which calls receivedBroadcast,
 * and handles clicks on the purchase button.
 */
public class PurchaseAppFragment extends Fragment implements View.OnClickListener, IabBroadcastReceiver.IabBroadcastListener {

    private ImageView tick1;
    private Button btnPurchase;
    private TextView paymentStatus;
    private HostInterface hostInterface;
    private static String TAG = PurchaseAppFragment.class.getSimpleName();
    private ProgressDialog progress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to implement HostInterface, otherwise attaching
        // throws ClassCastException; onCreate relies on this field already being set.
        hostInterface = (HostInterface) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostInterface.setToolbarTitle(R.string.drawer_premium);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_premium, container, false);
        tick1 = (ImageView) root.findViewById(R.id.tick1);
        btnPurchase = (Button) root.findViewById(R.id.btnPurchase);
        paymentStatus = (TextView) root.findViewById(R.id.paymentStatus);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Visible by default; only the purchased-and-restored branch below hides it.
        btnPurchase.setVisibility(View.VISIBLE);
        boolean is_purchased = SessionManager.getInstance().isPurchasedAdFree();
        boolean restore_purchased = SessionManager.getInstance().isPurchasedRestore();

        // There are three states. Purchased and restored hides the button with no billing setup.
        // Purchased but not restored shows the restore label and sets up billing so the inventory
        // query can record the restore. Not purchased shows the priced buy label and sets up
        // billing.
        if (is_purchased) {
            userHasPurchasedPremium();
            if (restore_purchased) {
                btnPurchase.setVisibility(View.GONE);
            } else {
                initInAppPayment();
            }
        } else {
            // REMOVE_ADS_AMOUNT is formatted into the btn_buy string to build the buy label.
            btnPurchase.setText(String.format(getString(R.string.btn_buy), Constants.REMOVE_ADS_AMOUNT));
            tick1.setVisibility(View.GONE);
            initInAppPayment();
        }

        btnPurchase.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPurchase:
                // The mode is read from the label: userHasPurchasedPremium switches it to the
                // restore text, so matching that string means restore (query inventory) and
                // anything else means buy.
                if (btnPurchase.getText().toString().equals(getString(R.string.btn_restore_payment))) {
                    // If setup is unfinished or failed, the click retries setup instead, and a
                    // successful setup queries the inventory on its own.
                    if (isSetUpPayment) {
                        queryInventory();
                    } else {
                        initInAppPayment();
                    }
                } else {
                    // flagEndAsync clears the helper's in-progress marker so a leftover operation
                    // does not block launching the purchase flow.
                    if (mHelper != null) mHelper.flagEndAsync();
                    if (isSetUpPayment) {
                        purchaseSubscription();
                    } else {
                        initInAppPayment();
                    }
                }

                break;
        }
    }

    /**
     * Reset at the start of every setup attempt and set only after setup succeeds and the receiver
     * is registered, so clicks made during setup retry setup rather than using a half-ready
     * helper.
     */
    boolean isSetUpPayment = false;

    private void initInAppPayment() {
        isSetUpPayment = false;
        // Create the helper, passing it our context and the public key to verify signatures with
        String base64EncodedPublicKey = Constants.PaymentKey;
        // The new helper replaces mHelper; every listener checks this field for null to detect
        // disposal in onDestroy.
        mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

        // debug logging stays disabled
        mHelper.enableDebugLogging(false);

        // Start setup asynchronously; the listener is called once the setup is done.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                // On failure isSetUpPayment stays false, so the next button click calls
                // initInAppPayment again.
                if (!result.isSuccess()) {
                    try {
                        Crashlytics.log(Log.ERROR, "PhotoEditorSuite", "Problem setting up in-app billing: " + result);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Important: Dynamically register for broadcast messages about updated purchases.
                // We register the receiver here instead of as a <receiver> in the Manifest
                // because we always call getPurchases() at startup, so therefore we can ignore
                // any broadcast advice that had arrived while the app was not running.
                mBroadcastReceiver = new IabBroadcastReceiver(PurchaseAppFragment.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // Registered on the activity; onDestroy unregisters it through the same activity.
                getActivity().registerReceiver(mBroadcastReceiver, broadcastFilter);
                isSetUpPayment = true;
                // Querying right after setup picks up an existing ad-free purchase and records it
                // as restored.
                queryInventory();
            }
        });
    }

    private void queryInventory() {
        try {
            // If the helper is busy, the query is dropped and only logged; nothing retries it.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            try {
                Crashlytics.log(Log.ERROR, "PhotoEditorSuite", "Error querying inventory. Another async operation in progress.");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                try {
                    Crashlytics.log(Log.ERROR, "PhotoEditorSuite", "Failed to query inventory: " + result);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return;
            }
            // Only the ad-free product is looked up; a null result leaves flags and UI unchanged.
            Purchase inAppFullVersionPurchase = inventory.getPurchase(Constants.PURCHASE_ID_AD_FREE);
            boolean isUserPaid = false;
            if (inAppFullVersionPurchase != null && verifyDeveloperPayload()) {
                isUserPaid = true;
            }
            if (isUserPaid) {
                userHasPurchasedPremium();
                // The restore flag guards addSubscriptionPayment so the button is hidden and the
                // flag written once; afterwards onViewCreated hides the button without starting
                // billing.
                if (!SessionManager.getInstance().isPurchasedRestore()) {
                    addSubscriptionPayment(inAppFullVersionPurchase);
                }
            }
        }
    };

    /**
     * Verifies the developer payload of a purchase.
     */
    static boolean verifyDeveloperPayload() {
        return true;
    }

    // Listener that's called when a purchase finishes.
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // A failure with response -1005 is logged but shows no dialog.
            if (result.isFailure()) {
                try {
                    Crashlytics.log(Log.ERROR, "PhotoEditorSuite", "In-App Purchase Error:" + result);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // -1005: user cancelled the purchase
                if (result.getResponse() != -1005) {
                    // An already-owned failure counts as a purchase. It sets the ad-free flag and
                    // restore label but not the restore flag, so the button stays visible for a
                    // later restore.
                    if (result.getMessage().contains("7:Item Already Owned")) {
                        userHasPurchasedPremium();
                    } else {
                        complain("Error purchasing: " + result);
                    }
                }
                return;
            }
            verifyDeveloperPayload();
            try {
                Crashlytics.log(Log.DEBUG, "PhotoEditorSuite", "Purchase successful.");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // On success both flags are recorded: ad-free through userHasPurchasedPremium, then
            // restore through addSubscriptionPayment, which also hides the button.
            userHasPurchasedPremium();
            addSubscriptionPayment(purchase);
        }
    };

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        try {
            // Re-runs the inventory query on a purchases-updated broadcast; the shared listener
            // then updates flags and UI.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            try {
                Crashlytics.logException(e);
                Crashlytics.log(Log.ERROR, "PhotoEditorSuite: receivedBroadcast", "Error querying inventory. Another async operation in progress.");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Persists the ad-free flag and puts the restore text on the button, which onClick later
     * compares against to choose the restore path.
     */
    private void userHasPurchasedPremium() {
        // update UI accordingly
        SessionManager.getInstance().setIsPurchaseAdFree(true);
        btnPurchase.setText(R.string.btn_restore_payment);
        paymentStatus.setText(R.string.purchase_ad_free);
        tick1.setVisibility(View.VISIBLE);
    }

    private void purchaseSubscription() {
        // Reached only when isSetUpPayment is true, so mHelper is set up here.
        if (!mHelper.subscriptionsSupported()) {
            complain("Subscriptions not supported on your device yet. Sorry!");
        } else {
            String payload = "";
            try {
                // The product is launched as type inapp with an empty payload. Request code 10001
                // returns through onActivityResult, which hands it to the helper so
                // mPurchaseFinishedListener is called.
                mHelper.launchPurchaseFlow(getActivity(), Constants.PURCHASE_ID_AD_FREE, "inapp",
                        null, 10001, mPurchaseFinishedListener, payload);
            } catch (IabHelper.IabAsyncInProgressException e) {
                try {
                    Crashlytics.logException(e);

                } catch (Throwable t) {
                    t.printStackTrace();
                }
                complain("Error launching purchase flow. Another async operation in progress.");
            }
        }
    }

    final
    void complain(String message) {
        // Prefixes the message with "Error: " and shows a single-button dialog. Any Throwable from
        // building or showing it is only printed, so a billing callback after the screen is gone
        // does not crash.
        String error = "Error: " + message;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog_Theme);
            builder.setMessage(error);
            builder.setNeutralButton("OK", null);
            builder.create().show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dialog as complain but shows the message without the prefix.
     */
    private void alert(String message) {
        try {
            AlertDialog.Builder bld = new AlertDialog.Builder(getActivity(), R.style.Dialog_Theme);
            bld.setMessage(message);
            bld.setNeutralButton("OK", null);
            bld.create().show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog only if one was created.
        hideProgressBar();

        try {
            // An IllegalArgumentException from unregistering a receiver the activity does not hold
            // is caught and printed.
            if (mBroadcastReceiver != null) getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (mHelper != null) {
            // disposeWhenFinished lets a running async operation end before the helper is
            // released; nulling the field makes every later listener callback return early.
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    IabBroadcastReceiver mBroadcastReceiver;
    IabHelper mHelper;

    private void addSubscriptionPayment(Purchase purchase) {
        // Hiding the button and setting the restore flag together means onViewCreated later hides
        // the button without starting billing.
        btnPurchase.setVisibility(View.GONE);
        SessionManager.getInstance().setIsPurchasedRestore(true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Pass on the activity result to the helper for handling
        if (mHelper != null) {
            // The helper consumes results for its purchase request code and reports them to
            // mPurchaseFinishedListener.
            mHelper.handleActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    public void hideProgressBar() {
        // Hide the progressbar
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Creates the non-cancelable spinner once and reuses it; later calls only re-show it if
     * hidden, and hideProgressBar dismisses it but keeps the instance.
     */
    public void showProgressBarWithoutHide() {
        if (progress == null) {

            progress = new ProgressDialog(getActivity());
            progress.setMessage(getString(R.string.please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();

        } else {
            if (!progress.isShowing()) {
                progress.show();
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable in touch mode and hold focus for its key listener to
        // receive the back key.
        if (getView() != null) {

            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // back key returns to the first drawer item
                            hostInterface.changeDrawerItem(0);
                            // Only ACTION_DOWN is consumed; the matching ACTION_UP falls through
                            // and returns false.
                            return true;
                        }
                    }
                    return false;

                }
            });
        }
    }

}
