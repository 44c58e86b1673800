package com.talvabex.cpphotoeditorsuite.ui.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store links and image sharing.
 */
public class AppUtils {

    public static void openAppInStore(Context context, String appPkg) {
        openInStore(context, "market://details?id=" + appPkg,
                "https://play.google.com/store/apps/details?id=" + appPkg);
    }

    /**
     * Lists the publisher's apps in the store.
     */
    public static void openOBLabInStore(Context context, String publisher) {
        openInStore(context, "market://search?q=pub:" + publisher,
                "https://play.google.com/store/search?q=pub:" + publisher);
    }

    /**
     * Opens the store app, or the web store when no store app is installed.
     */
    private static void openInStore(Context context, String marketUri, String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }

    /**
     * Offers the image at fileUri ("file://" URI) to the apps that accept images.
     */
    public static void shareImageBitmap(Context context, String fileUri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(fileUri));
        context.startActivity(Intent.createChooser(share, null));
    }
}
