package com.talvabex.cpphotoeditorsuite.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes picture files at a size that fits the screen.
 */
public class BitmapUtils {

    private Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    /**
     * Decodes the file as ARGB_8888, halving its size while the result stays at least width wide.
     *
     * @return the bitmap, or null when the file cannot be decoded
     */
    public Bitmap OutputBitmap(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (width > 0 && options.outWidth / (sampleSize * 2) >= width) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }
}
