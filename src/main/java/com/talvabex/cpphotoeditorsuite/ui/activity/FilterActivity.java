/*
 * Lets the user pick one colour filter for an image and returns the filtered copy to the caller.
 * The image path arrives in the "img_file_path" extra and is decoded at screen width into a
 * GPUImageView. A strip of filter tiles, one per list index, posts switch messages to a background
 * HandlerThread, which looks up the matching InstaFilter through FilterHelper and sets it on the
 * view. The Done menu item captures the view, saves it as a PNG on an AsyncTask and finishes with
 * RESULT_OK and the saved path, while mShowLoader swaps the Done item for an animated loader.
 */
package com.talvabex.cpphotoeditorsuite.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.optimumbrew.library.core.volley.MyVolley;
import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.core.admob.AdvertiseHandler;
import com.talvabex.cpphotoeditorsuite.core.pojo.FilterEffect;
import com.talvabex.cpphotoeditorsuite.ui.helper.FilterHelper;
import com.talvabex.cpphotoeditorsuite.ui.utils.BitmapUtils;
import com.talvabex.cpphotoeditorsuite.ui.utils.FileUtils;
import com.talvabex.cpphotoeditorsuite.ui.utils.SystemUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.insta.InstaFilter;

/**
 * Filter the selected image
 */

public class FilterActivity extends AppBaseActivity implements Handler.Callback {
    private static final String TAG = "FilterActivity";
    /**
     * Path of the input image from the intent extras; it is also the source of the file name used
     * when the result is saved.
     */
    private String PATH_EDITED_IMG;
    private Bitmap originalBm = null;
    /**
     * Target width, in pixels, for decoding the input bitmap; it must be set before
     * initSampleImage runs.
     */
    private int screenWidth = 0;
    private GPUImageView mImageView;
    /**
     * True while a save is running; onPrepareOptionsMenu reads it to show the loader item instead
     * of Done.
     */
    private boolean mShowLoader = false;
    /**
     * Filter tiles in display order; each tile's position in this list is the id sent to
     * FilterHelper.getFilter.
     */
    private ArrayList<FilterEffect> filterEffectList;
    private LinearLayout filterContainer;
    private Toolbar toolbar;
    //Handler & Message
    private static final int MSG_SWITH_FILTER = 1001;
    private static final int MSG_SAVE_IMAGE = 1002;
    /**
     * Handler bound to the looper of the "filter" thread, so filter switches run off the UI
     * thread.
     */
    Handler handler;
    HandlerThread thread;
    /**
     * Index of the last requested filter. It starts at 0, the first tile, so tapping that tile
     * before any other does nothing.
     */
    int mFilter;
    private ProgressDialog progress;

    //ImageLoader
    private ImageLoader imageLoader;
    private ImageView btnBackFilter;
    /**
     * Display options for the image loader: the app loader drawable stands in while loading, for
     * an empty URI and on failure, with memory and disk caching and EXIF orientation applied.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.app_img_loader)
            .showImageForEmptyUri(R.drawable.app_img_loader)
            .showImageOnFail(R.drawable.app_img_loader)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = MyVolley.getInstance(this).getImageLoader();
        setContentView(R.layout.activity_filter);

        mImageView = findViewById(R.id.previewImg);
        btnBackFilter = findViewById(R.id.btnBackFilter);
        //This container will show filter item
        filterContainer = findViewById(R.id.filterContainer);

        //get saved selected image file path
        Bundle bundle = getIntent().getExtras();
        // Without extras, or without the key, the path stays null and initSampleImage loads
        // nothing.
        if (bundle != null) {
            PATH_EDITED_IMG = bundle.getString("img_file_path");
        }
        Log.d(TAG, "\tPATH_EDITED_IMG: " + PATH_EDITED_IMG);

        // The screen width is read here because initSampleImage, called below, decodes the bitmap
        // to this width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        // Order matters: the image view, path and width are set above before initSampleImage uses
        // them, and the handler is created after initFilter, which is fine because tile clicks can
        // only arrive once onCreate has returned.
        initAdContainer();
        setUpToolBar();
        initSampleImage();
        initFilter();

        // Background thread that runs handleMessage; onDestroy quits it.
        thread = new HandlerThread("filter");
        thread.start();
        handler = new Handler(thread.getLooper(), this);

        btnBackFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterActivity.this.finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        SystemUtils.hideStatusBar(this);
    }

    private void initAdContainer() {
        AdView mAdView = findViewById(R.id.adView);
        new AdvertiseHandler(this).loadBannerAdd(mAdView);
    }

    /**
     * Looks up and installs the toolbar only on the first call, with an empty title and no home
     * icon, and returns the same instance on later calls.
     */
    public Toolbar setUpToolBar() {
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(false);
            }

        }
        return toolbar;
    }

    /**
     * Loads the input image into the preview. If decoding fails it shows a Snackbar and falls back
     * to the app loader drawable; if that also fails it shows a Toast and closes the activity. An
     * empty or null path skips all of this.
     */
    private void initSampleImage() {
        if (PATH_EDITED_IMG != null && PATH_EDITED_IMG.length() > 0) {

            if (!generateBmFromPath(PATH_EDITED_IMG.replace("file://", ""))) { //generate loaded imageview

                Snackbar.make(mImageView, R.string.err_process_img, Snackbar.LENGTH_LONG).show();

                // Any Throwable from decoding the placeholder leaves originalBm null, which the
                // check below turns into finish().
                try {
                    originalBm = BitmapFactory.decodeResource(getResources(), R.drawable.app_img_loader);
                    mImageView.setImage(originalBm);
                } catch (Throwable e) {
                    e.printStackTrace();
                    originalBm = null;
                }
            }

            if (originalBm == null) {
                Toast.makeText(this, R.string.err_process_img, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Returns true only when the file exists, BitmapUtils.OutputBitmap produces a non-null bitmap
     * at screenWidth, and the bitmap has been set on the preview. A missing file, a null result or
     * any Throwable leaves originalBm null and returns false.
     */
    public boolean generateBmFromPath(String filePath) {
        originalBm = null;
        boolean isGenerated = false;
        if (filePath != null && new File(filePath).exists()) {
            if (originalBm != null) {
                originalBm.recycle();
                originalBm = null;
            }
            try {
                originalBm = new BitmapUtils(getApplicationContext()).OutputBitmap(filePath, screenWidth);
                if (originalBm != null) {
                    mImageView.setImage(originalBm);
                    isGenerated = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return isGenerated;

    }

    /**
     * Builds the 18 filter entries and one tile per entry in filterContainer. Each tile is a
     * vertical LinearLayout holding an icon sized by bgchanger_menu_img_dim and a one-line italic
     * 8sp label that is cut off with an ellipsis.
     */
    private void initFilter() {
        //Set Filters
        filterEffectList = new ArrayList<>();
        filterEffectList.add(new FilterEffect(R.drawable.ic_filter_amaro, getString(R.string.filter_normal)));
        filterEffectList.add(new FilterEffect(R.drawable.ic_filter_amaro, getString(R.string.filter_amaro)));
        filterEffectList.add(new FilterEffect(R.drawable.ic_filter_rise, getString(R.string.filter_rise)));
        filterEffectList.add(new FilterEffect(R.drawable.ic_filter_hudson, getString(R.string.filter_hudson)));
        filterEffectList.add(new FilterEffect(R.drawable.ic_filter_xproii, getString(R.string.filter_xproii)));
        filterEffectList.add(new FilterEffect(R.drawable.ic_filter_sierra, getString(R.string.filter_sierra)));
        filterEffectList.add(new FilterEffect(R.drawable.ic_filter_lomofi, getString(R.string.filter_lomo)));
        filterEffectList.add(new FilterEffect(R.drawable.ic_filter_early_bird, getString(R.string.filter_earlybird)));
        filterEffectList.add(new FilterEffect(R.drawable.ic_filter_sutro, getString(R.string.filter_sutro)));
        filterEffectList.add(new FilterEffect(R.drawable.ic_filter_toaster, getString(R.string.filter_toaster)));
        filterEffectList.add(new FilterEffect(R.drawable.ic_filter_branna, getString(R.string.filter_brannan)));
        filterEffectList.add(new FilterEffect(R.drawable.ic_filter_inkwell, getString(R.string.filter_inkwell)));
        filterEffectList.add(new FilterEffect(R.drawable.ic_filter_walden, getString(R.string.filter_walden)));
        filterEffectList.add(new FilterEffect(R.drawable.ic_filter_hefe, getString(R.string.filter_hefe)));
        filterEffectList.add(new FilterEffect(R.drawable.ic_filter_valencia, getString(R.string.filter_valencia)));
        filterEffectList.add(new FilterEffect(R.drawable.ic_filter_nashville, getString(R.string.filter_nashville)));
        filterEffectList.add(new FilterEffect(R.drawable.ic_filter_1977, getString(R.string.filter_1977)));
        filterEffectList.add(new FilterEffect(R.drawable.ic_filter_loard_kelvin, getString(R.string.filter_lordkelvin)));

        try {
            // Clears any earlier tiles so a repeated call does not add a second set.
            filterContainer.removeAllViews();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        for (int i = 0; i < filterEffectList.size(); i++) {

            // Errors are caught per tile, so one failing tile does not stop the later ones from
            // being added.
            try {
                LinearLayout.LayoutParams paramsMain = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                );
                final LinearLayout linearLayout = new LinearLayout(FilterActivity.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(paramsMain);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setPadding(10, 0, 10, 0);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.bgchanger_menu_img_dim),
                        getResources().getDimensionPixelSize(R.dimen.bgchanger_menu_img_dim));


                params.bottomMargin = 2;

                final ImageView filterIcon = new ImageView(FilterActivity.this);
                filterIcon.setLayoutParams(params);
                filterIcon.setImageResource(filterEffectList.get(i).getImgResId());


                //Text Effect Description
                // Initialize a LinearLayout.LayoutParams for children
                LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                );
                paramsText.gravity = Gravity.CENTER;

                // Initialize a new TextView widget
                TextView tv = new TextView(FilterActivity.this);

                tv.setTextColor(ContextCompat.getColor(FilterActivity.this, R.color.colorPrimary));
                tv.setText(filterEffectList.get(i).getFilterEffect());
                tv.setTextSize(8);
                tv.setTypeface(null, Typeface.ITALIC);
                tv.setMaxLines(1);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setLayoutParams(paramsText);

                linearLayout.addView(filterIcon);
                linearLayout.addView(tv);

                // The view id is the list index, and the click handler uses it as the filter
                // index; tile 5, for example, asks FilterHelper for filter 5.
                linearLayout.setId(i);
                filterContainer.addView(linearLayout);

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Remove callback & add new callback message
                        if (linearLayout.getId() != mFilter) {

                            Log.d(TAG, "Filter applied -> " + linearLayout.getId());
                            // Dropping queued switches means that after rapid taps only the newest
                            // one is applied, not every filter in between.
                            handler.removeMessages(MSG_SWITH_FILTER);
                            mFilter = linearLayout.getId();
                            Message m = handler.obtainMessage(MSG_SWITH_FILTER);
                            m.arg1 = linearLayout.getId();
                            handler.sendMessage(m);
                        }
                    }
                });

            } catch (Throwable e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Quitting the thread discards pending filter switches before FilterHelper releases its
     * filters.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thread != null) {
            thread.quit();
        }
        FilterHelper.destroyFilters();
    }

    /**
     * Runs on the "filter" thread. For a switch message it fetches the InstaFilter for arg1 and
     * applies it only if it is not null; a Throwable is logged and the previous filter stays. It
     * returns true for every message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SWITH_FILTER:
                // mFilter is already set at tap time, so a tap back on the current filter is not
                // skipped while an earlier switch is still queued.
                mFilter = msg.arg1;
                try {
                    InstaFilter instaFilter = FilterHelper.getFilter(FilterActivity.this, mFilter);
                    if (instaFilter != null) {
                        mImageView.setFilter(instaFilter);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_library, menu);
        // On API 21 and later the loader icon is cast to Animatable and started, so it is already
        // animating whenever onPrepareOptionsMenu makes it visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable animatedDrawable = menu.findItem(R.id.menu_loader).getIcon();
            ((Animatable) animatedDrawable).start();
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        Log.d(TAG, "Loader: " + mShowLoader);
        // Exactly one of Done or the loader is visible at a time, based on mShowLoader;
        // supportInvalidateOptionsMenu calls bring the menu back here.
        menu.findItem(R.id.menu_done).setVisible(!mShowLoader);
        menu.findItem(R.id.menu_loader).setVisible(mShowLoader);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles Done and reports every menu item as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_done:
                // The loader is shown before capture; each failure path below resets it, and a
                // started save resets it in onPostExecute.
                mShowLoader = true;
                supportInvalidateOptionsMenu();

                try {
                    // capture() returns the preview with the current filter applied; a null result
                    // is treated like a failed capture.
                    Bitmap filteredImg = mImageView.capture();

                    if (filteredImg != null) {
                        new SaveBitmapFileTask().execute(filteredImg);
                    } else {
                        Snackbar.make(mImageView, R.string.err_process_img, Snackbar.LENGTH_LONG)
                                .show();
                        mShowLoader = false;
                        supportInvalidateOptionsMenu();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Snackbar.make(mImageView, R.string.err_process_img, Snackbar.LENGTH_LONG)
                            .show();
                    mShowLoader = false;
                    supportInvalidateOptionsMenu();
                }
                break;
        }
        return true;
    }

    /**
     * Writes the bitmap as PNG under the "PhotoEditorSuite" folder via FileUtils. The returned
     * path is the save result, and null or empty means failure in onPostExecute.
     */
    private String storeImage(Bitmap imageData, String filename) {
        return FileUtils.saveFileInSDCard(this, imageData, "PhotoEditorSuite", filename, Bitmap.CompressFormat.PNG);
    }

    public void hideProgressBar() {
        if (progress != null)
            progress.dismiss();
    }

    /**
     * Creates a spinner dialog that cannot be cancelled the first time it is called and then
     * reuses it, showing it again only if it is hidden.
     */
    public void showProgressBarWithoutHide() {
        if (progress == null) {
            progress = new ProgressDialog(this);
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

    /**
     * Saves the captured bitmap off the UI thread and, on the UI thread, returns the saved path to
     * the caller.
     */
    private class SaveBitmapFileTask extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            // The timestamp uses day, month, year, an underscore, then hours, minutes and seconds,
            // in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault());
            String timeStamp = sdf.format(new Date());

            // With no input path, the name comes from this timestamp; the field itself is
            // overwritten, so later saves reuse the same name.
            if (PATH_EDITED_IMG == null || PATH_EDITED_IMG.length() == 0) {
                PATH_EDITED_IMG = "PhotoEditorSuite_" + timeStamp;
            }

            // The path is passed through FileUtils.getFileNameFromURL and then
            // getFileNameWithoutExtension to build the name given to storeImage.
            return storeImage(bitmaps[0],FileUtils.getFileNameWithoutExtension(FileUtils.getFileNameFromURL(PATH_EDITED_IMG)));
        }

        @Override
        protected void onPostExecute(String savedFilePath) {
            super.onPostExecute(savedFilePath);
            mShowLoader = false;
            supportInvalidateOptionsMenu();

            // A null or empty path means the save failed: the activity stays open and shows
            // err_save_img.
            if (savedFilePath != null && savedFilePath.length() > 0) {
                Activity activity = FilterActivity.this;
                if (activity != null) {
                    // The intent is never started; it only carries the saved path back under
                    // "img_file_path" through setResult before the activity finishes.
                    Intent intent = new Intent(FilterActivity.this, BackgroundActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("img_file_path", savedFilePath);

                    intent.putExtras(bundle);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            } else {
                Snackbar.make(mImageView, R.string.err_save_img, Snackbar.LENGTH_LONG)
                        .show();
            }
        }
    }
}
