/*
 * Shows an edited image from a file path given in the arguments, with share and delete actions and
 * banner and interstitial ads. The path is read in onCreate, and the image loader decodes it
 * through a hidden ImageView. The bitmap then goes to a zoomable SubsamplingScaleImageView while a
 * progress bar covers the load. Sharing and a confirmed delete both try to show the interstitial.
 * The interstitial is created and shown only when the pro flag is false, and it reloads after each
 * close.
 */
package com.talvabex.cpphotoeditorsuite.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.optimumbrew.library.core.volley.MyVolley;
import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.core.admob.AdvertiseHandler;
import com.talvabex.cpphotoeditorsuite.ui.activity.BaseFragmentActivity;
import com.talvabex.cpphotoeditorsuite.ui.activity.ChangerMainActivity;
import com.talvabex.cpphotoeditorsuite.ui.dialog.ConfirmDialog;
import com.talvabex.cpphotoeditorsuite.ui.dialog.OnDialogClickListener;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.FragmentProvider;
import com.talvabex.cpphotoeditorsuite.ui.utils.AppUtils;
import com.talvabex.cpphotoeditorsuite.ui.utils.FileUtils;

public class ShareImgFragment extends BaseFragment implements View.OnClickListener, FragmentProvider {

    private static String TAG = ShareImgFragment.class.getSimpleName();
    private static final int REQUEST_CODE_ASK_STORAGE_PERMISSIONS = 123;

    /**
     * Stays null when there is no argument bundle or key; then no image is loaded.
     */
    private String IMG_PATH = null;
    private InterstitialAd mInterstitialAd;
    private ImageView btnShare, btnDel, imageViewTest;
    private ImageLoader imageLoader;
    private SubsamplingScaleImageView imageView;
    private AdvertiseHandler advertiseHandler;
    private ProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = MyVolley.getInstance(getActivity()).getImageLoader();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key must match the one the caller puts into the fragment arguments.
            IMG_PATH = bundle.getString("img_file_path");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_share_img, container, false);
        btnDel = (ImageView) root.findViewById(R.id.btnDel);
        btnShare = (ImageView) root.findViewById(R.id.btnShare);
        imageView = (SubsamplingScaleImageView) root.findViewById(R.id.finalImg);
        imageViewTest = (ImageView) root.findViewById(R.id.imageViewTest);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        advertiseHandler = new AdvertiseHandler(getActivity());
        // Banner loading is handed to AdvertiseHandler; unlike the interstitial, this class makes
        // no purchase check before it.
        advertiseHandler.loadBannerAdd(mAdView);

        // Must run after advertiseHandler is created, since requestNewInterstitial builds its
        // request from it.
        loadIntertitialAd();

        if (IMG_PATH != null) {
            // The ImageView is only the loader's target and stays hidden on success; the decoded
            // bitmap goes to the zoomable view instead.
            imageLoader.displayImage(FileUtils.validateFileUrl(IMG_PATH), imageViewTest, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    imageViewTest.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure or cancel the plain ImageView is shown in place of the zoomable
                    // one.
                    imageViewTest.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {

                    imageViewTest.setVisibility(View.GONE);
                    imageView.setZoomEnabled(true);
                    // Pinch zoom goes up to scale 5, and a double tap zooms to scale 2.
                    imageView.setMaxScale(5);
                    imageView.setDoubleTapZoomScale(2f);
                    imageView.setImage(ImageSource.bitmap(loadedImage));
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    imageViewTest.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        btnShare.setOnClickListener(this);
        btnDel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShare:
                // The ad is shown before the share intent starts; if none is loaded, sharing
                // proceeds without it.
                showAd();
                AppUtils.shareImageBitmap(getActivity(), FileUtils.validateFileUrl(IMG_PATH));
                break;

            case R.id.btnDel:
                confirmDelete();
                break;
        }
    }

    public void confirmDelete() {
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.dialog_confirm), getString(R.string.del_dialog), getString(R.string.delete), getString(R.string.no));
        confirmDialog.setOnClickListener(new OnDialogClickListener() {
            @Override
            public void onDialogClick(DialogInterface dialog, int which, Object tag) {
                // The file is deleted, then the activity finishes (with its exit transition on
                // Lollipop and later), then the interstitial is tried.
                if (which == DialogInterface.BUTTON_POSITIVE) { // positive button
                    FileUtils.deleteFileFromPath(IMG_PATH);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getActivity().finishAfterTransition();
                    } else {
                        getActivity().finish();
                    }
                    showAd();
                }
            }
        });
        ConfirmDialog.show(confirmDialog, getActivity());
    }

    public void jumpToHome() {
        Intent intent = new Intent(getActivity(), ChangerMainActivity.class);
        // CLEAR_TOP returns to an existing main activity instance and closes activities above it,
        // and a showDialog extra of 1 is passed along.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("showDialog", 1);
        // On Lollipop and later the host is cast to BaseFragmentActivity to start with a
        // transition, so the fragment must be hosted by one there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((BaseFragmentActivity) getActivity()).transitionTo(intent);
        } else {
            startActivity(intent);
        }
        showAd();
    }


    private void loadIntertitialAd() {
        // For pro users no interstitial is created and mInterstitialAd stays null; showAd checks
        // both the flag and null.
        if (!AdvertiseHandler.hasPurchasedPro) {
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(getActivity().getString(R.string.interstitial_ad3_save_screen));
            requestNewInterstitial();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    // Each close starts loading the next interstitial so a later share or delete
                    // can show one.
                    super.onAdClosed();
                    // preload the next interstitial
                    requestNewInterstitial();
                }
            });
        }

    }

    private void requestNewInterstitial() {
        // Only called after mInterstitialAd has been created.
        mInterstitialAd.loadAd(advertiseHandler.initAdRequest());
    }

    private void showAd() {
        if (!AdvertiseHandler.hasPurchasedPro) {
            // isLoaded is false while the request is pending or after it failed; then the action
            // goes on with no ad.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
