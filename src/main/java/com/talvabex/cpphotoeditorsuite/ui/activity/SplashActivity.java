package com.talvabex.cpphotoeditorsuite.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.core.admob.AdvertiseHandler;
import com.talvabex.cpphotoeditorsuite.core.constants.Constants;
import com.talvabex.cpphotoeditorsuite.core.utils.DeviceUtils;
import com.talvabex.cpphotoeditorsuite.session.SessionManager;
import com.talvabex.cpphotoeditorsuite.ui.helper.TransitionHelper;
import com.talvabex.cpphotoeditorsuite.ui.utils.PixelUtils;

/**
 * This class in responsible to handle application start up
 * Once app started successfully user will be redirected to Changer Main Activity
 *
 */
public class SplashActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Tag used for the debug logs that record screen, container and ad sizes.
     */
    private String TAG = "SplashActivity";

    private RelativeLayout launcherAdView;
    private RelativeLayout splashView;
    private LinearLayout adContainer;
    private LinearLayout btnSkipAd;
    private TextView countDown;
    private CountDownTimer timer;
    private AdvertiseHandler advertiseHandler;
    private Handler mHandler;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        launcherAdView = (RelativeLayout) findViewById(R.id.launcherAdView);
        splashView = (RelativeLayout) findViewById(R.id.splashView);

        TextView appVersion = (TextView) findViewById(R.id.appVersion);
        adContainer = (LinearLayout) findViewById(R.id.adContainer);
        btnSkipAd = (LinearLayout) findViewById(R.id.btnSkipAd);
        /* set app splashLoader loader */
        ImageView loader = (ImageView) findViewById(R.id.skipAdLoader);
        countDown = (TextView) findViewById(R.id.countDown);

        /* get & display current application version */
        DeviceUtils deviceUtils = new DeviceUtils(this);
        appVersion.setText(deviceUtils.getApplicationVersion());

        /* initialize advertisement handler */
        advertiseHandler = new AdvertiseHandler(this);

        /* load ads if app is not purchased for ad free */
        if (!SessionManager.getInstance().isPurchasedAdFree()) {
            // The native ad request starts here, so it has the 2000 ms splash delay to load before
            // the launcher ad panel is shown.
            loadNativeHeaderAd();
        }

        // Skip is wired at once; onClick checks whether timer is null, so a press before
        // loadLauncherAd runs still navigates.
        btnSkipAd.setOnClickListener(this);

        /* start Splash loader */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the skipAdLoader drawable must implement Animatable or this
            // cast throws. Older versions leave the loader still.
            Animatable animatable = (Animatable) loader.getDrawable();
            animatable.start();
        }

        // The splash panel shows first and the launcher ad panel stays gone until the delayed task
        // swaps them.
        splashView.setVisibility(View.VISIBLE);
        launcherAdView.setVisibility(View.GONE);

        mHandler = new Handler();
        // Ad-free status is read again after 2000 ms instead of reusing the onCreate result, so a
        // status change in that window decides the route.
        mHandler.postDelayed(new Runnable() {
            /* callback method to execute delayed task */
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void run() {
                /*check app level ad free status */
                if (SessionManager.getInstance().isPurchasedAdFree()) {
                    /* if application is purchased ad free version then redirect user to photo Changer */
                    startBusinessLogic();
                } else {
                    /* if application is not purchased for ad free version then show ads for 10sec, skippable at any time */
                    loadLauncherAd();
                }
            }
        }, 2000);

    }

    /**
     * Show launcher ad and configure ad skip to start business logic
     */
    private void loadLauncherAd() {

        // The splash is hidden before the ad panel slides up, so only one of the two panels is
        // visible at a time.
        splashView.setVisibility(View.GONE);
        Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        launcherAdView.startAnimation(bottomUp);
        launcherAdView.setVisibility(View.VISIBLE);

        /* create a object of CountDown Timer to display ad for definite time and let user to skip */
        timer = new CountDownTimer(10000, 1000) {

            // Shows whole seconds left, truncated, so 9400 ms left displays 9.
            public void onTick(long millisUntilFinished) {
                countDown.setText(String.format(getString(R.string.text_int), (millisUntilFinished / 1000)));
            }

            public void onFinish() {
                // Zero is set explicitly because the last tick may fire with a second or more
                // still left.
                countDown.setText(String.format(getString(R.string.text_int), 0));
                startBusinessLogic();
            }
        }.start();
    }

    /**
     * This method will configure launch button and redirect user to appropriate screen
     */
    private void startBusinessLogic() {

        Intent intent = new Intent(this, ChangerMainActivity.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Apply activity transition
            // Image transition
            String transitionName = getString(R.string.splash_logo_transition);
            // The transition name is set at runtime so the logo view matches the name carried in
            // the pair. setTransitionName needs API 21, hence the version check.
            View transView = findViewById(R.id.logo);
            transView.setTransitionName(transitionName);
            Pair<View, String> p1 = new Pair<>(transView, getString(R.string.splash_logo_transition));

            @SuppressWarnings("unchecked") Pair<View, String>[] pairs = TransitionHelper.createSafeTransitionParticipants(this, true, p1);
            ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, pairs);
            startActivity(intent, transitionActivityOptions.toBundle());
        } else {
            // Start activity
            startActivity(intent);
        }
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    /**
     * this function is responsible to load banner on header of app
     */
    private void loadNativeHeaderAd() {
        // The view is added hidden and only shown in onAdLoaded, so a failed or slow load leaves
        // no visible empty slot.
        final NativeExpressAdView nativeAdView = new NativeExpressAdView(this);
        adContainer.addView(nativeAdView);
        nativeAdView.setVisibility(View.GONE);

        /* calculate ad size dynamically */
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        Log.d(TAG, "Screen Dim: " + screenWidth + "*" + screenHeight);

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Action bar height in pixels. It stays 0 if the theme does not resolve actionBarSize.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // Pixels. With density 2 and a 56 dp action bar: 660 - 112 = 548 px.
        int container_height = PixelUtils.convrtDpToPx(330) - actionBarHeight;
        // Space left for the ad, converted to dp because AdSize takes dp. Example: 1080 px wide at
        // density 3 gives (1080 - 150) / 3 = 310.
        screenWidth = (int) ((float) (screenWidth - PixelUtils.convrtDpToPx(50)) / getResources().getDisplayMetrics().density);
        screenHeight = (int) ((float) (screenHeight - container_height) / getResources().getDisplayMetrics().density);
        Log.d(TAG, "Container Dim: " + screenWidth + "*" + screenHeight);

        int adWidth;
        int adHeight;

        // Both comparisons are strict, so a width exactly equal to LARGE_AD_MIN_WIDTH falls
        // through to the last branch.
        if (screenWidth < Constants.LARGE_AD_MIN_WIDTH) {
            adWidth = Constants.LARGE_AD_MIN_WIDTH;
        } else if (screenWidth > Constants.LARGE_AD_MIN_WIDTH && screenWidth < Constants.LARGE_AD_MAX_WIDTH) {
            adWidth = screenWidth;
        } else {
            adWidth = Math.max(Constants.LARGE_AD_MIN_WIDTH, Constants.LARGE_AD_MAX_WIDTH) - 50;
        }

        // Same rule for height: a height exactly equal to LARGE_AD_MIN_HEIGHT takes the last
        // branch.
        if (screenHeight < Constants.LARGE_AD_MIN_HEIGHT) {
            adHeight = Constants.LARGE_AD_MIN_HEIGHT;
        } else if (screenHeight > Constants.LARGE_AD_MIN_HEIGHT && screenHeight < Constants.LARGE_AD_MAX_HEIGHT) {
            adHeight = screenHeight;
        } else {
            adHeight = Math.max(Constants.LARGE_AD_MIN_HEIGHT, Constants.LARGE_AD_MAX_HEIGHT) - (int) PixelUtils.convrtPxToDp(container_height);
        }

        Log.d(TAG, "Ad Dim: " + adWidth + "*" + adHeight);

        final AdSize adSize = new AdSize(adWidth, adHeight);

        nativeAdView.setAdSize(adSize);
        nativeAdView.setAdUnitId(getString(R.string.native_l_ad1_app_startup));
        nativeAdView.loadAd(advertiseHandler.initAdRequest());
        // The listener only reveals the view on load. A failed or closed ad keeps it hidden.
        nativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                nativeAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSkipAd:
            /* if user click on skip button while ad is visible */
                if (timer != null) {
                    /* cancel countdown timer
                    * and start business logic
                    * to redirect user to home screen */
                    timer.cancel();
                }
                // Navigation happens whether or not the countdown was running.
                startBusinessLogic();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left early opens nothing later: the pending panel swap and the countdown stop.
        mHandler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
    }
}
