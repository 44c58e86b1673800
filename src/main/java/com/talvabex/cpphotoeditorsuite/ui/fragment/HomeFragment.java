/*
 * Lets the user pick an image from the gallery or take one with the camera, checks its type and
 * size, sends it through a crop screen, and opens the background editor with the cropped result. A
 * click on the gallery or camera button records the choice in selectedOpt and requests camera and
 * storage permissions if any is missing. Once all three are held, it starts a picker whose
 * callback validates the path and calls PerformCrop. onActivityResult feeds picker results back
 * into the pickers and sends a finished crop on to BackgroundActivity. filePath and
 * isCameraOpenAction are saved across recreation so a pending crop can resume in onViewCreated.
 * Unless ad removal was bought, it also loads a native header ad and two interstitials, and falls
 * back to a self-rotating pager of promoted app banners.
 */
package com.talvabex.cpphotoeditorsuite.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.transition.Fade;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.core.PickerManager;
import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.core.admob.AdvertiseHandler;
import com.talvabex.cpphotoeditorsuite.core.pojo.AppBanner;
import com.talvabex.cpphotoeditorsuite.session.SessionManager;
import com.talvabex.cpphotoeditorsuite.ui.activity.BackgroundActivity;
import com.talvabex.cpphotoeditorsuite.ui.activity.BaseFragmentActivity;
import com.talvabex.cpphotoeditorsuite.ui.helper.TransitionHelper;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.HostInterface;
import com.talvabex.cpphotoeditorsuite.ui.utils.AppUtils;
import com.talvabex.cpphotoeditorsuite.ui.utils.FileUtils;
import com.talvabex.cpphotoeditorsuite.ui.utils.SystemUtils;
import com.viewpagerindicator.CirclePageIndicator;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host activity must implement HostInterface, because onAttach casts the context to it and
 * onCreate calls it.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {


    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only handles results
     * that carry this code.
     */
    private static final int REQUEST_CODE_ASK_STORAGE_PERMISSIONS = 123;
    /**
     * Limit in bytes: 20971520 = 20 * 1024 * 1024, so validateImagePath rejects and deletes any
     * picked file over 20 MiB.
     */
    public static final int MAX_IMAGE_FILE_SIZE = 20971520;
    private static final String TAG = "HomeFragment";

    /**
     * Base duration in milliseconds for the pre-Lollipop pop-out animations, multiplied by 1 to 4
     * for the four buttons (300, 600, 900 and 1200 ms).
     */
    private int DELAY = 300;


    private ImageView imgMore;
    private ImageView imgMyStudio;
    private ImageView imgCamera;
    private ImageView imgGallery;

    private Interpolator interpolator;
    private LinearLayout btnMore, btnMyStudio, btnCamera, btnGallery;

    /**
     * 1 means gallery and 2 means camera; it is read after the permission check or permission
     * result to decide which picker to launch.
     */
    private int selectedOpt = 1;
    private ProgressDialog progress;
    private ImagePicker imagePicker;
    private CameraImagePicker cameraImagePicker;
    /**
     * Path of the image waiting to be cropped, set by the camera picker or by validateImagePath; a
     * non-empty value when the view is created makes onViewCreated go straight to cropping.
     */
    private String filePath;
    /**
     * Set to true whenever a picker is launched; only then is filePath taken back from saved
     * state.
     */
    private boolean isCameraOpenAction = false;
    private RelativeLayout layAppPager;
    /*App banners*/
    private ArrayList<AppBanner> bannerList;
    private ViewPager appPager;
    private CirclePageIndicator viewPagerAPIndicator;
    private LinearLayout adContainer;
    /*Admobs handler*/
    private AdvertiseHandler advertiseHandler;
    /**
     * Read once in onCreate; when true, no ads are loaded and showAd and showCropAd never show
     * anything.
     */
    private boolean hasPurchasedPro;

    private HostInterface hostInterface;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException here if the host activity does not implement HostInterface.
        hostInterface = (HostInterface) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on onAttach having run first so that hostInterface is already set.
        hostInterface.setToolbarTitle(R.string.bg_changer);
        hasPurchasedPro = SessionManager.getInstance().isPurchasedAdFree();
        // A single handler builds the ad request for the native ad and both interstitials.
        advertiseHandler = new AdvertiseHandler(getActivity());

        // Sets the static PickerManager.debugglable flag, which applies to every picker in the
        // process, not just this fragment.
        PickerManager.debugglable = true;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the status bar is hidden again after the user returns from the
        // picker, the crop screen or another activity.
        SystemUtils.hideStatusBar(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The pager views are bound here, before initViews, because onViewCreated and the ad
        // listener use them.
        layAppPager = view.findViewById(R.id.layAppPager);
        viewPagerAPIndicator = (CirclePageIndicator) view.findViewById(R.id.viewPagerAPIndicator);
        appPager = view.findViewById(R.id.appPager);
        adContainer = (LinearLayout) view.findViewById(R.id.adContainer);

        initViews(view);

        // Must follow initViews, since the animations act on the four image views that initViews
        // looks up.
        animateButtons();
        return view;
    }


    private void initViews(View view) {
        btnMore = view.findViewById(R.id.btnMore);
        imgMore = view.findViewById(R.id.imgMore);
        btnMyStudio = view.findViewById(R.id.btnMyStudio);
        imgMyStudio = view.findViewById(R.id.imgMyStudio);
        btnCamera = view.findViewById(R.id.btnCamera);
        imgCamera = view.findViewById(R.id.imgCamera);
        btnGallery = view.findViewById(R.id.btnGallery);
        imgGallery = view.findViewById(R.id.imgGallery);
        adContainer = (LinearLayout) view.findViewById(R.id.adContainer);
    }


    /**
     * Both branches end with each button image at full alpha and scale 1. Lollipop and later
     * animate there with staggered start delays of 100 to 400 ms; older versions set the values
     * directly and then play pop_out animations of growing length.
     */
    private void animateButtons() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The interpolator is only loaded on this branch, so on older versions it stays null,
            // including when animateButtonsOut later uses it.
            interpolator = AnimationUtils.loadInterpolator(getActivity(), android.R.interpolator.linear_out_slow_in);
            animateButtonsIn(imgGallery, 1);
            animateButtonsIn(imgCamera, 2);
            animateButtonsIn(imgMyStudio, 3);
            animateButtonsIn(imgMore, 4);
        } else {
            reScaleView(imgGallery);
            reScaleView(imgCamera);
            reScaleView(imgMyStudio);
            reScaleView(imgMore);

            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_out);
            anim.setDuration(DELAY * 1);
            imgGallery.setAnimation(anim);

            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_out);
            anim.setDuration(DELAY * 2);
            imgCamera.setAnimation(anim);

            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_out);
            anim.setDuration(DELAY * 3);
            imgMyStudio.setAnimation(anim);

            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_out);
            anim.setDuration(DELAY * 4);
            imgMore.setAnimation(anim);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A restored path means a pick was in progress before recreation, so the crop is resumed,
        // and the banner pager and ad loading are skipped for this view.
        if (filePath != null && filePath.length() > 0) {
            PerformCrop();
        } else {
            layAppPager.setVisibility(View.VISIBLE);
            populateAppBanner();
            // The native header ad and both interstitials are only requested for users who have
            // not bought ad removal.
            if (!hasPurchasedPro) {
                loadNativeHeaderAd();
                loadIntertitialAd();
                loadIntertitialAdCrop();
            }
        }

        // Click listeners are attached on both branches, so the buttons work even while a crop is
        // being resumed.
        btnGallery.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnMyStudio.setOnClickListener(this);
        btnMore.setOnClickListener(this);

    }

    /**
     * Adds a hidden native ad view to adContainer and requests an ad for it. When the ad loads,
     * the ad is shown and the banner pager is hidden. When loading fails, the pager is shown and
     * rebuilt.
     */
    private void loadNativeHeaderAd() {

        final NativeExpressAdView nativeAdView = new NativeExpressAdView(getActivity());
        adContainer.addView(nativeAdView);
        nativeAdView.setVisibility(View.GONE);

        // Height comes from an integer resource, while the width fills the container through
        // AdSize.FULL_WIDTH.
        int nativeAdHeight = getActivity().getResources().getInteger(R.integer.native_ad_height_150);
        final AdSize adSize = new AdSize(AdSize.FULL_WIDTH, nativeAdHeight);
        nativeAdView.setAdSize(adSize);
        nativeAdView.setAdUnitId(getActivity().getString(R.string.native_m_ad2_home_screen));
        nativeAdView.loadAd(advertiseHandler.initAdRequest());
        nativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                nativeAdView.setVisibility(View.VISIBLE);
                layAppPager.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                layAppPager.setVisibility(View.VISIBLE);
                // Calling this again only rebuilds the adapter; runnableIntCount stops a second
                // auto-advance loop from being started.
                populateAppBanner();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }


    /**
     * Starts the five-second auto-advance loop the first time it is called, then builds a fresh
     * adapter over getAllApps and binds the page indicator to the pager.
     */
    private void populateAppBanner() {
        final Runnable Timer_Tick = new Runnable() {
            public void run() {
                try {
                    // Wraps back to page 0 once sliderPosition has gone past the pager's current
                    // child count, which is the number of attached page views rather than the
                    // banner count. Otherwise it moves one page on from the current item.
                    if (sliderPosition > appPager.getChildCount()) {
                        sliderPosition = 0;
                    } else {
                        sliderPosition = appPager.getCurrentItem() + 1;
                    }

                    appPager.setCurrentItem(sliderPosition, true);
                    // The runnable posts itself again every 5000 ms, so the loop keeps going until
                    // onDestroy clears the handler.
                    timerHandler.postDelayed(this,
                            5000);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        // runnableIntCount works as a once-only flag: the first call starts the loop and sets it
        // to 1, and later calls skip this block.
        if (runnableIntCount == 0) {
            try {
                timerHandler.postDelayed(Timer_Tick,
                        5000);
                runnableIntCount = 1;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // bannerList must be assigned before the adapter is set, because BannerAdapter reads the
        // field for its count and pages.
        bannerList = getAllApps();
        BannerAdapter mAdapter = new BannerAdapter();
        appPager.setAdapter(mAdapter);
        // The indicator is bound after setAdapter so it picks up the page count.
        viewPagerAPIndicator.setViewPager(appPager);
    }

    /**
     * Save the instance state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save any values you need then call the super
        outState.putString("picker_path", filePath);
        // These keys must match the ones read in onViewStateRestored.
        outState.putBoolean("camera_open_action", isCameraOpenAction);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restore your state here.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // filePath is taken from the bundle only when isCameraOpenAction is true, on this instance
        // or on the one that saved the state, and only if the key was saved.
        if (savedInstanceState != null && savedInstanceState.getBoolean("camera_open_action")) {
            isCameraOpenAction = true;
        }
        if (savedInstanceState != null && isCameraOpenAction && savedInstanceState.containsKey("picker_path")) {
            filePath = savedInstanceState.getString("picker_path");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGallery:
                selectedOpt = 1;
                // Both picker buttons go through the same check; it launches the picker for
                // selectedOpt right away, or after the permission result comes back.
                checkForStoragePermissions();

                break;
            case R.id.btnCamera:
                selectedOpt = 2;
                checkForStoragePermissions();

                break;
            case R.id.btnMyStudio:
                goToMyStudio();
                break;

            case R.id.btnMore:
                // Opens the store listing for the publisher name passed as the second argument.
                AppUtils.openOBLabInStore(getActivity(), "Optimumbrew Technology");
                break;
        }
    }


    /**
     * Collects each of the three permissions that is not yet granted and asks for all of them in
     * one request. If none is missing, it launches the picker for selectedOpt at once. The gallery
     * path therefore needs CAMERA as well.
     */
    private void checkForStoragePermissions() {

        List<String> permissionsList = new ArrayList<>();
        addPermission(permissionsList, android.Manifest.permission.CAMERA);
        addPermission(permissionsList, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionsList.size() > 0) {
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_STORAGE_PERMISSIONS);
        } else {
            if (selectedOpt == 1) {
                pickImage();
            } else if (selectedOpt == 2) {
                cameraImg();
            }
        }
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only when it is
     * missing and no rationale should be shown, and true otherwise.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_STORAGE_PERMISSIONS: {
                // The map starts from the current grant state of all three permissions, so each
                // key has a value even if it was not part of this request; the results then
                // overwrite those entries.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(android.Manifest.permission.CAMERA, ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA));
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE));
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE));

                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check for CAMERA, WRITE_EXTERNAL_STORAGE & READ_EXTERNAL_STORAGE
                if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    // Proceeds only when all three permissions are granted; any single denial
                    // leads to the toast and nothing is launched.
                    if (selectedOpt == 1) {
                        pickImage();
                    } else if (selectedOpt == 2) {
                        cameraImg();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.err_permission_denied, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }


    /**
     * A new picker is built on each click, with metadata and thumbnails turned off. The chosen
     * image comes back through onActivityResult under PICK_IMAGE_DEVICE and then pickerCallback.
     */
    private void pickImage() {
        try {
            imagePicker = new ImagePicker(getActivity());
            imagePicker.setImagePickerCallback(pickerCallback);
            imagePicker.shouldGenerateMetadata(false);
            imagePicker.shouldGenerateThumbnails(false);
            imagePicker.pickImage();
        } catch (Throwable e) {
            e.printStackTrace();
            Snackbar.make(btnGallery, "Your device doesn't support camera", Snackbar.LENGTH_LONG).show();
        }
        // Runs even when the picker failed to start, so the flag is set and an interstitial may be
        // shown in that case too.
        isCameraOpenAction = true;
        showAd();
    }

    private void cameraImg() {
        // When the device has no camera, only the snackbar is shown: the flag is not set and no ad
        // is shown.
        if (!SystemUtils.checkForCamera(getActivity())) {
            Snackbar.make(btnGallery, "Your device doesn't support camera", Snackbar.LENGTH_LONG).show();
        } else {
            isCameraOpenAction = true;

            try {
                cameraImagePicker = new CameraImagePicker(getActivity());
                cameraImagePicker.setImagePickerCallback(pickerCallback);
                cameraImagePicker.shouldGenerateMetadata(false);
                cameraImagePicker.shouldGenerateThumbnails(false);
                // The camera picker returns the path it will write to; keeping it lets the
                // PICK_IMAGE_CAMERA branch crop from it or rebuild the picker after recreation.
                filePath = cameraImagePicker.pickImage();
            } catch (Throwable e) {
                e.printStackTrace();
                Snackbar.make(btnGallery, "Your device doesn't support camera", Snackbar.LENGTH_LONG).show();
            }
            // The interstitial is offered after the camera launch has been attempted, whether or
            // not it succeeded.
            showAd();
        }
    }

    /**
     * Receives picked or captured images from either picker. Only the first image is used, and an
     * empty list gives an error snackbar. Validation is posted to the UI thread because it touches
     * views, and it is skipped if the fragment is no longer attached.
     */
    ImagePickerCallback pickerCallback = new ImagePickerCallback() {
        @Override
        public void onImagesChosen(List<ChosenImage> images) {
            if (images.size() == 0) {
                Snackbar.make(btnGallery, R.string.err_failed_to_pick_img, Snackbar.LENGTH_LONG).show();
            } else {
                final ChosenImage chosenImage = images.get(0);

                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (chosenImage != null) {
                                validateImagePath(chosenImage.getOriginalPath());

                            } else {
                                hideProgressBar();
                                Snackbar.make(btnGallery, "Failed to choose image", Snackbar.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onError(String message) {
            // Errors from the picker only dismiss the progress dialog; no message is shown.
            hideProgressBar();
        }
    };


    /**
     * Accepts only the extensions jpg, png and jpeg, compared exactly as FileUtils returns them,
     * and then sizes up to MAX_IMAGE_FILE_SIZE. For example, a 25 MB png fails the size check,
     * which shows a snackbar and deletes the file; a 5 MB jpg is stored in filePath and cropped.
     */
    private void validateImagePath(String filePathOrig) {
        String ext = FileUtils.getFileExtension(filePathOrig);
        if (!(ext.equals("jpg")
                || ext.equals("png")
                || ext.equals("jpeg"))) {
            hideProgressBar();
            Snackbar.make(btnGallery, "Please select valid file", Snackbar.LENGTH_LONG).show();
        } else if (filePathOrig != null) {
            File file = new File(filePathOrig);
            if (file.length() > MAX_IMAGE_FILE_SIZE) {
                hideProgressBar();
                Snackbar.make(btnGallery, getString(R.string.err_img_too_large), Snackbar.LENGTH_LONG).show();
                FileUtils.deleteFileFromPath(filePathOrig);
            } else {
                // Stored in the field because PerformCrop reads it, and the crop result branch
                // deletes this file.
                this.filePath = filePathOrig;
                PerformCrop();
            }
        } else {
            hideProgressBar();
            Toast.makeText(getActivity(), R.string.err_failed_to_pick_img, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds a file URI from filePath and crops into a fixed crop.png in the cache directory,
     * which each crop overwrites. The crop screen is started from the activity, so its result
     * arrives through the activity's onActivityResult. Exceptions are only printed, leaving the
     * user on the home screen.
     */
    private void PerformCrop() {
        hideProgressBar();
        try {
            Uri sourceUri = Uri.parse("file://" + filePath);
            Uri destinationUri = Uri.fromFile(new File(getActivity().getCacheDir(), "crop.png"));
            UCrop uCrop = UCrop.of(sourceUri, destinationUri);
            uCrop = basisConfig(uCrop);
            uCrop = advancedConfig(uCrop);
            uCrop.start(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sets the max size for the resulting image.
     *
     * @param uCrop - ucrop builder instance
     * @return - ucrop builder instance
     */
    private UCrop basisConfig(@NonNull UCrop uCrop) {
        // Caps the cropped output at 1024 by 1024 pixels.
        uCrop = uCrop.withMaxResultSize(1024, 1024);
        return uCrop;
    }

    /**
     * Sometimes you want to adjust more options, it's done via {@link com.yalantis.ucrop.UCrop.Options} class.
     *
     * @param uCrop - ucrop builder instance
     * @return - ucrop builder instance
     */
    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();

        // PNG at quality 100 matches the png name of the destination file; free-style cropping
        // lets the user change the aspect ratio.
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);

        options.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        options.setActiveWidgetColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        options.setToolbarWidgetColor(ContextCompat.getColor(getActivity(), R.color.color_app_font_secondary));

        return uCrop.withOptions(options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // UCrop.getOutput reads the destination URI from the result intent; the editor
                    // is only opened when it is non-empty.
                    final Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null && resultUri.toString().length() > 0) {

                        // Removes the file at filePath once a cropped result exists; the cropped
                        // copy lives separately in the cache directory.
                        FileUtils.deleteFileFromPath(filePath);

                        Intent intent = new Intent(getActivity(), BackgroundActivity.class);
                        Bundle bundle = new Bundle();
                        // The cropped image URI is passed as a string under the key img_file_path.
                        bundle.putString("img_file_path", resultUri.toString());
                        intent.putExtras(bundle);
                        startActivity(intent);


                    }
                    // The crop interstitial is offered after any successful crop result, even when
                    // no output URI was found.
                    showCropAd();
                }
                break;

            case Picker.PICK_IMAGE_DEVICE:
                // picked an image
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The picker is rebuilt and its callback attached if the fragment was
                    // recreated while the picker was open.
                    if (imagePicker == null) {
                        imagePicker = new ImagePicker(getActivity());
                        imagePicker.setImagePickerCallback(pickerCallback);
                    }
                    imagePicker.submit(data);
                }
                break;
            case Picker.PICK_IMAGE_CAMERA:
                // captured an image with the camera
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (cameraImagePicker == null) {
                        cameraImagePicker = new CameraImagePicker(getActivity());
                        // reinitialize gives the rebuilt camera picker the saved output path, so
                        // it can find the photo it asked the camera to write.
                        cameraImagePicker.reinitialize(filePath);
                        cameraImagePicker.setImagePickerCallback(pickerCallback);
                    }
                    cameraImagePicker.submit(data);
                } else if (resultCode == Activity.RESULT_OK && filePath != null && filePath.length() > 0) {
                    PerformCrop();
                } else {
                    Snackbar.make(btnGallery, R.string.err_failed_to_pick_img, Snackbar.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
        // super is called for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Dismisses any current dialog before creating a new one, so at most one spinner is shown from
     * here.
     */
    private void showProgressBar() {
        hideProgressBar();
        progress = new ProgressDialog(getActivity());
        progress.setMessage(getString(R.string.please_wait));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
    }

    /**
     * The dialog reference is kept after it is dismissed, so showProgressBarWithoutHide can show
     * it again.
     */
    private void hideProgressBar() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Reuses the existing dialog when there is one and only shows it again if it is hidden,
     * instead of creating another.
     */
    private void showProgressBarWithoutHide() {
        if (progress == null) {
            progress = new ProgressDialog(getActivity());
            progress.setMessage(getString(R.string.please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();
        } else if (!progress.isShowing()) {
            progress.show();
        }
    }


    /**
     * Created when the fragment is constructed and bound to that thread's looper; the banner tick
     * runs on it and onDestroy clears it.
     */
    final Handler timerHandler = new Handler();
    private int runnableIntCount = 0;

    /**
     * Builds the list of promoted app banners.
     *
     * @return the banners shown in the app pager
     */
    private ArrayList<AppBanner> getAllApps() {
        // A fixed list of three banners, rebuilt on each call; the order of the list is the page
        // order in the pager.
        ArrayList<AppBanner> bannerList = new ArrayList<>();

        AppBanner appBanner = null;

        appBanner = new AppBanner("Try On Studio - Jewelry Photo Suit Editor", "com.talvabex.tryonstudiojewellery", R.drawable.img_app_banner_tryon);
        bannerList.add(appBanner);

        appBanner = new AppBanner("Daily Quotes - Funny Motivational Inspirational", "com.talvabex.gma", R.drawable.img_app_banner_dqn);
        bannerList.add(appBanner);

        appBanner = new AppBanner("QR Code Generator / Barcode Scanner ( Reader ) App", "com.talvabex.qrscannerpro", R.drawable.img_app_banner_qrcode);
        bannerList.add(appBanner);

        return bannerList;
    }

    /**
     * Shared with the tick runnable and kept from one tick to the next.
     */
    private int sliderPosition = 0;

    /*Pager adapter for the promoted app banners*/
    private class BannerAdapter extends PagerAdapter {

        /**
         * Position 0, a missing banner, or a lookup that throws all report POSITION_NONE.
         */
        @Override
        public int getItemPosition(Object object) {
            int position = PagerAdapter.POSITION_NONE;

            AppBanner appBanner = (AppBanner) ((View) object).getTag();
            try {
                position = bannerList.indexOf(appBanner);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (position <= 0) {
                position = PagerAdapter.POSITION_NONE;
            }

            return position;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page is inflated on demand from view_app_banner and filled from bannerList at
            // the same index.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.view_app_banner, container, false);

            TextView appName = (TextView) view.findViewById(R.id.appName);
            ImageView appImg = (ImageView) view.findViewById(R.id.appImg);

            final AppBanner appBanner = bannerList.get(position);

            appName.setText(appBanner.getAppName());

            try {
                // An OutOfMemoryError while decoding the graphic is caught, so the page still
                // shows the app name without an image.
                appImg.setImageResource(appBanner.getAppGraphicsRes());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            // The tag holds the page index as an integer.
            view.setTag(position);

            container.addView(view);
            // Tapping a page opens the store page for that banner's package name.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String appPkg = appBanner.getAppPkgName();

                    AppUtils.openAppInStore(getActivity(), appPkg);
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return bannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by the view itself, as returned from instantiateItem.
            return view == object;
        }

    }

    /**
     * Opens BaseFragmentActivity with a new MyStudioFragment instance as an extra. On Lollipop and
     * later it also passes a scene transition built from TransitionHelper's participants.
     */
    private void goToMyStudio() {
        Intent i = new Intent(getActivity(), BaseFragmentActivity.class);
        MyStudioFragment myStudioFragment = new MyStudioFragment();
        i.putExtra("EXTRA_FRAGMENT_SIGNUP", myStudioFragment);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Pair<View, String>[] trans = TransitionHelper.createSafeTransitionParticipants(getActivity(), true);
            ActivityOptionsCompat itemImageOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), trans);
            startActivity(i, itemImageOptions.toBundle());
        } else {
            startActivity(i);
        }
    }

    private InterstitialAd mInterstitialAd;

    /**
     * Loads the interstitial shown after the gallery or camera is launched, and requests a fresh
     * ad each time one is closed so the next showAd call can find a loaded one.
     */
    private void loadIntertitialAd() {

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad5_home_camera_gallery_button));

        // Create ad request.
        requestNewInterstitial(mInterstitialAd);

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial(mInterstitialAd);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }


    /**
     * Same pattern as loadIntertitialAd, but for the interstitial shown after a crop; it reloads
     * after each close.
     */
    private void loadIntertitialAdCrop() {

        mIntertitialCropAd = new InterstitialAd(getActivity());
        mIntertitialCropAd.setAdUnitId(getString(R.string.interstital_ad1_after_crop));

        // Create ad request.
        requestNewInterstitial(mIntertitialCropAd);

        mIntertitialCropAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial(mIntertitialCropAd);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

        });
    }

    /**
     * Both interstitials share the request built by advertiseHandler.
     */
    private void requestNewInterstitial(InterstitialAd interstitialAd) {
        interstitialAd.loadAd(advertiseHandler.initAdRequest());
    }

    private InterstitialAd mIntertitialCropAd;

    /**
     * Shows nothing if the ad has not finished loading or was never created, which is the case for
     * users who bought ad removal.
     */
    private void showAd() {
        if (!hasPurchasedPro && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private void showCropAd() {
        if (!hasPurchasedPro && mIntertitialCropAd != null && mIntertitialCropAd.isLoaded()) {
            mIntertitialCropAd.show();
        }
    }


    /**
     * Sets a Fade return transition on the activity window, using the medium animation duration
     * both as its length and as its start delay. When the transition starts, the four buttons
     * shrink and fade out; the listener then removes itself, so this happens once per transition.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupExitAnimations() {
        Fade returnTransition = new Fade();
        returnTransition.setDuration(getResources().getInteger(R.integer.anim_duration_medium));
        returnTransition.setStartDelay(getResources().getInteger(R.integer.anim_duration_medium));
        getActivity().getWindow().setReturnTransition(returnTransition);

        returnTransition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                animateButtonsOut(imgGallery, 1);
                animateButtonsOut(imgCamera, 2);
                animateButtonsOut(imgMyStudio, 3);
                animateButtonsOut(imgMore, 4);

                transition.removeListener(this);
            }

            @Override
            public void onTransitionEnd(Transition transition) {


            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });

    }

    /**
     * The start delay grows by 100 ms per position, so pos 1 to 4 start at 100, 200, 300 and 400
     * ms.
     */
    private void animateButtonsIn(View viewToAnimate, int pos) {
        viewToAnimate.animate()
                .setStartDelay(pos * 100)
                .setInterpolator(interpolator)
                .scaleX(1)
                .scaleY(1)
                .alpha(1);
    }

    private void reScaleView(View viewToAnimate) {
        viewToAnimate.setAlpha(1);
        viewToAnimate.setScaleX(1);
        viewToAnimate.setScaleY(1);
    }

    /**
     * Here pos is used directly as milliseconds, so positions 1 to 4 start only 1 to 4 ms apart.
     */
    private void animateButtonsOut(View viewToAnimate, int pos) {
        viewToAnimate.animate()
                .setStartDelay(pos)
                .setInterpolator(interpolator)
                .alpha(0)
                .scaleX(0)
                .scaleY(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing and stops the banner ticks when the fragment is
        // destroyed.
        hideProgressBar();
        // Passing a null token removes every pending callback, which ends the banner auto-advance
        // loop.
        timerHandler.removeCallbacksAndMessages(null);
    }
}
