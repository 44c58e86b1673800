/*
 * On process start, prepares the SessionManager singleton with the application before anything
 * else can use it. It then initializes Google Mobile Ads with the resource app id and starts
 * Crashlytics through Fabric.
 */
package com.talvabex.cpphotoeditorsuite.ui;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.session.SessionManager;

import io.fabric.sdk.android.Fabric;

public class PhotoEditorLabApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SessionManager.getInstance().initSessionManager(this);
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_mob_app_id));
        Fabric.with(this, new Crashlytics());

    }


}
