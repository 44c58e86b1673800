// Stand-in for the app maker's networking library (not available here), a small working
// replacement: one Volley request queue and one Universal Image Loader per process.
package com.optimumbrew.library.core.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyVolley {

    private static MyVolley instance;

    private final Context context;
    private final RequestQueue requestQueue;

    private MyVolley(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
    }

    /** The process's one instance, made from the application context on first use. */
    public static synchronized MyVolley getInstance(Context context) {
        if (instance == null) {
            instance = new MyVolley(context.getApplicationContext());
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /** Universal Image Loader's shared loader, given a default configuration the first time. */
    public synchronized ImageLoader getImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        return imageLoader;
    }
}
