// Stand-in for the Google Mobile Ads SDK (not available here): a banner view that never fills
// (see BaseAdView); inflatable from XML.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
