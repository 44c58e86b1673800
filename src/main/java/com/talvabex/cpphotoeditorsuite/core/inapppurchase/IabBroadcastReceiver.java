package com.talvabex.cpphotoeditorsuite.core.inapppurchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the billing host's broadcast that the user's purchases changed and tells the listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * Told when the purchases changed, so that it can query the inventory again.
     */
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.receivedBroadcast();
    }
}
