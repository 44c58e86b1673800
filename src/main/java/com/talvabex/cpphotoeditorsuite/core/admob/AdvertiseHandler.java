package com.talvabex.cpphotoeditorsuite.core.admob;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.talvabex.cpphotoeditorsuite.session.SessionManager;

/**
 * Builds ad requests and loads banner and native ads, unless the user bought the ad-free version.
 */
public class AdvertiseHandler {

    /**
     * Whether the ad-free purchase is recorded; refreshed by every new handler.
     */
    public static boolean hasPurchasedPro;

    private Context mContext;

    public AdvertiseHandler(Context context) {
        mContext = context;
        hasPurchasedPro = SessionManager.getInstance().isPurchasedAdFree();
    }

    public AdRequest initAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Hides the banner when ad-free; otherwise loads it, keeping it hidden until an ad arrives.
     */
    public void loadBannerAdd(final AdView adView) {
        adView.setVisibility(View.GONE);
        if (hasPurchasedPro) {
            return;
        }
        adView.setAdListener(showOnLoad(adView));
        adView.loadAd(initAdRequest());
    }

    /**
     * Loads a native ad of the given size and ad unit (a string resource) into the view, which is
     * shown only once an ad arrives.
     */
    public void loadNativeAdd(NativeExpressAdView nativeAdView, AdSize adSize, int adUnitStringRes) {
        if (hasPurchasedPro) {
            return;
        }
        nativeAdView.setAdSize(adSize);
        nativeAdView.setAdUnitId(mContext.getString(adUnitStringRes));
        nativeAdView.setAdListener(showOnLoad(nativeAdView));
        nativeAdView.loadAd(initAdRequest());
    }

    private AdListener showOnLoad(final View adView) {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        };
    }
}
