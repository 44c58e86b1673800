// Stand-in for the Google Mobile Ads SDK (not available here): an ad size in dp.
package com.google.android.gms.ads;

public class AdSize {

    /** Width that fills the container. */
    public static final int FULL_WIDTH = -1;
    /** Height the ad chooses itself. */
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
