/*
 * Pages through a list of image paths full screen in a ViewPager, where each non-empty path
 * becomes a zoomable image page and each null or empty entry becomes a native ad page. For an
 * image, ImageLoader loads the path into a hidden ImageView, and once decoded the bitmap is handed
 * to a SubsamplingScaleImageView for pan and zoom, with a progress bar shown meanwhile. For an ad,
 * a NativeExpressAdView is sized from the screen in dp, bounded by the Constants large-ad limits,
 * and loaded with AdvertiseHandler's request. Each page's root view serves as its own key object
 * for isViewFromObject and destroyItem.
 */
package com.talvabex.cpphotoeditorsuite.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.core.admob.AdvertiseHandler;
import com.talvabex.cpphotoeditorsuite.core.constants.Constants;

import java.util.ArrayList;

public class FullScreenImgAdapter extends PagerAdapter {
    private static final String TAG = "FullScreenImgAdapter";
    private Activity mContext;
    private ArrayList<String> pathList = new ArrayList<String>();
    private ImageLoader imageLoader;

    /**
     * Shared by every image page: the loader drawable stands in while loading, for an empty URI
     * and on failure, bitmaps are cached in memory and on disk, EXIF orientation is applied, and
     * results fade in over 1000 ms.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.app_img_loader)
            .showImageForEmptyUri(R.drawable.app_img_loader)
            .showImageOnFail(R.drawable.app_img_loader)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(1000))
            .build();

    public FullScreenImgAdapter(Activity mContext, ArrayList<String> pathList, ImageLoader imageLoader) {
        this.mContext = mContext;
        this.imageLoader = imageLoader;
        this.pathList = pathList;
    }

    @Override
    public int getItemPosition(Object object) {
        // Looks the page object up among the path strings; a miss returns POSITION_NONE, which
        // makes the pager destroy and re-create that page on notifyDataSetChanged, and a hit
        // returns its index as the new position.
        int index = pathList.indexOf(object);

        if (index == -1) {
            return POSITION_NONE;
        } else {
            return index;
        }
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View view = ((LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custome_full_screen_image, container, false);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        final SubsamplingScaleImageView loadImage = (SubsamplingScaleImageView) view.findViewById(R.id.imageView);
        final ImageView imageViewTest = (ImageView) view.findViewById(R.id.imageViewTest);
        final LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.adContainer);

        String tempURL = null;

        // A null or zero-length entry leaves tempURL null, which selects the ad branch below.
        if (pathList.get(position) != null && pathList.get(position).length() > 0) {
            tempURL = pathList.get(position);
            Log.d(TAG, " Detail Img URL: " + tempURL + " Position: " + position);
        }

        if (tempURL != null) {
            adContainer.setVisibility(View.GONE);
            // imageViewTest is only the load target: on success the bitmap goes into the scale
            // view and imageViewTest stays hidden, on failure it is shown holding the fail
            // drawable from options, and on cancel it is shown as it is.
            imageLoader.displayImage(tempURL, imageViewTest, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    imageViewTest.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    imageViewTest.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    imageViewTest.setVisibility(View.GONE);
                    // Zoom is capped at 5x and a double tap zooms to 2x, set before the loaded
                    // bitmap is passed in.
                    loadImage.setZoomEnabled(true);
                    loadImage.setMaxScale(5.0f);
                    loadImage.setDoubleTapZoomScale(2.0f);
                    loadImage.setImage(ImageSource.bitmap(loadedImage));
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    imageViewTest.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            imageViewTest.setVisibility(View.GONE);
            loadImage.setVisibility(View.GONE);
            // The progress bar stays up until the ad listener reports either a load or a failure.
            progressBar.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);

            final NativeExpressAdView nativeAdView = new NativeExpressAdView(mContext);
            adContainer.addView(nativeAdView);

            final AdvertiseHandler advertiseHandler = new AdvertiseHandler(mContext);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int dWidth = displayMetrics.widthPixels;
            int dHeight = displayMetrics.heightPixels;
            Log.d(TAG, "Screen Dim: " + dWidth + "*" + dHeight);

            // Convert pixels to DP units
            dWidth = (int) (dWidth / mContext.getResources().getDisplayMetrics().density);
            // Dividing by density and truncating to int gives dp, e.g. 1920 px at density 2.625 is
            // 731.4, stored as 731.
            dHeight = (int) (dHeight / mContext.getResources().getDisplayMetrics().density);
            Log.d(TAG, "Container Dim: " + dWidth + "*" + dHeight);

            int bannerWidth = dWidth;

            // A width strictly inside the open range keeps its dp value; anything else, including
            // a value equal to either bound, becomes the larger of the two constants, so a screen
            // narrower than the minimum still gets that larger width.
            if (dWidth > Constants.LARGE_AD_MIN_WIDTH && dWidth < Constants.LARGE_AD_MAX_WIDTH) {
                bannerWidth = dWidth;
            } else {
                bannerWidth = Math.max(Constants.LARGE_AD_MIN_WIDTH, Constants.LARGE_AD_MAX_WIDTH);
            }

            int bannerHeight = dHeight;
            // Height is handled the same way against the height bounds.
            if (dHeight > Constants.LARGE_AD_MIN_HEIGHT && dHeight < Constants.LARGE_AD_MAX_HEIGHT) {
                bannerHeight = dHeight;
            } else {
                bannerHeight = Math.max(Constants.LARGE_AD_MIN_HEIGHT, Constants.LARGE_AD_MAX_HEIGHT);
            }

            // sHeight is always bannerWidth, and sWidth ends up as the smaller of bannerWidth and
            // bannerHeight, so the AdSize is min(width, height) wide and bannerWidth tall.
            int sWidth = bannerWidth;
            int sHeight = bannerWidth;

            if (bannerWidth > bannerHeight) {
                sWidth = bannerHeight;
            }
            // This changes only bannerHeight, which after this point is used for logging, not for
            // the AdSize.
            if (bannerHeight > bannerWidth) {
                bannerHeight = bannerWidth;
            }

            Log.d(TAG, "Ad Dim: " + bannerWidth + "*" + bannerHeight);
            Log.d(TAG, "Ad Dim(1): " + sWidth + "*" + sHeight);

            AdSize adSize = new AdSize(sWidth, sHeight);
            nativeAdView.setAdSize(adSize);
            // The listener below is attached after loadAd is called; both of its outcomes hide the
            // progress bar.
            nativeAdView.setAdUnitId(mContext.getString(R.string.native_l_ad1_app_startup));
            nativeAdView.loadAd(advertiseHandler.initAdRequest());

            nativeAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    progressBar.setVisibility(View.GONE);
                }


                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        // The page view is returned as the key object, so isViewFromObject can match it by
        // identity and destroyItem can remove it directly.
        container.addView(view);

        return view;
    }

    @Override
    public int getCount() {
        return this.pathList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);

    }
}
