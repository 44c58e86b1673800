package com.talvabex.cpphotoeditorsuite.ui.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.transition.Slide;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.optimumbrew.library.core.volley.MyVolley;
import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.core.admob.AdvertiseHandler;
import com.talvabex.cpphotoeditorsuite.session.SessionManager;
import com.talvabex.cpphotoeditorsuite.ui.activity.BaseFragmentActivity;
import com.talvabex.cpphotoeditorsuite.ui.adapter.MyStudioAdapter;
import com.talvabex.cpphotoeditorsuite.ui.dialog.ConfirmDialog;
import com.talvabex.cpphotoeditorsuite.ui.dialog.OnDialogClickListener;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.FragmentProvider;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.RecyclerTouchListener;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.RecyclerViewItemInterface;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.RecyclerViewListener;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.ToolBarActionModeCallBack;
import com.talvabex.cpphotoeditorsuite.ui.utils.FileUtils;
import com.talvabex.cpphotoeditorsuite.ui.view.AutoFitRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyStudioFragment extends BaseFragment implements
        FragmentProvider,
        RecyclerViewItemInterface {

    private static final int REQUEST_CODE_ASK_STORAGE_PERMISSIONS = 123;
    private static final String TAG = "MyStudioFragment";

    private ActionMode mActionMode;
    private AutoFitRecyclerView listAllPhotos;
    private ProgressDialog progress;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout emptyView;
    private MyStudioAdapter myStudioAdapter;
    private boolean isPerGranted = false;
    /**
     * This list is shared with the adapter, and null entries stand for native ad rows.
     */
    private ArrayList<String> allPhotoList = new ArrayList<>();
    private LinearLayout adContainer;
    private LinearLayout layTryOn;
    private Button btnTryOn;
    /**
     * Number of null ad slots currently in allPhotoList; it is reset and recounted on every
     * rebuild.
     */
    int adCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.home_my_studio));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        /* Inflate the layout for this fragment */
        View view = inflater.inflate(R.layout.fragment_my_studio, container, false);
        adContainer = (LinearLayout) view.findViewById(R.id.adContainer);
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        layTryOn = (LinearLayout) view.findViewById(R.id.layTryOn);
        btnTryOn = (Button) view.findViewById(R.id.btnTryOn);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        listAllPhotos = (AutoFitRecyclerView) view.findViewById(R.id.listAllJewellery);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Refresh control color
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        //add onClick and onLongClick listeners
        implementRecyclerViewClickListeners();
        // Slide transitions need API 21, the level setupWindowAnimations is annotated with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupWindowAnimations();
        }
        // The adapter must exist before any image load, because getAllImages notifies it and the
        // span lookup queries it.
        populateList();
        // Load AdMob Native Ad
        loadNativeAd();

        if (isPerGranted) {
            getImageFromSDCard();
        } else {
            checkForStoragePermissions();
        }

        GridLayoutManager manager = (GridLayoutManager) listAllPhotos.getLayoutManager();
        if (manager != null) {
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(final int position) {
                    // Photos take one cell, native ads take the full row
                    switch (myStudioAdapter.getItemViewType(position)) {
                        // VIEW_TYPE_ITEM takes one cell; every other type spans the whole row.
                        case MyStudioAdapter.VIEW_TYPE_ITEM:
                            return 1;
                        case MyStudioAdapter.VIEW_TYPE_AD:
                            return listAllPhotos.getSpanCount();
                        default:
                            return listAllPhotos.getSpanCount();
                    }
                }
            });
        }

        // The bottom bar button deletes the selected photos after confirmation.
        btnTryOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                confirmDelete();
            }
        });
        //swipe refresh listener
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; the rescan then runs synchronously and
                // shows no progress dialog.
                swipeRefresh.setRefreshing(false);
                if (isPerGranted) {
                    getAllImages(callExternalStorage());
                } else {
                    checkForStoragePermissions();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This method is used to populate listAllPhotos list
     */
    private void populateList() {
        myStudioAdapter = new MyStudioAdapter(getActivity(), MyVolley.getInstance(getActivity()).getImageLoader(), allPhotoList);
        listAllPhotos.setAdapter(myStudioAdapter);
        myStudioAdapter.setViewItemInterface(this);
    }

    /**
     * Only permissions not yet granted are requested; if none are missing, the scan starts
     * directly.
     */
    private void checkForStoragePermissions() {
        List<String> permissionsList = new ArrayList<>();
        addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE);
        addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Check for permissions
        if (permissionsList.size() > 0) {
            // Request permissions
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_STORAGE_PERMISSIONS);
        } else {
            // Permissions have already been granted
            isPerGranted = true;
            getImageFromSDCard();
        }
    }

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
            // Other request codes are passed to the superclass unchanged.
            case REQUEST_CODE_ASK_STORAGE_PERMISSIONS:
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE));
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE));
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for storage permissions
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    isPerGranted = true;
                    getImageFromSDCard();
                } else {
                    Toast.makeText(getActivity(), R.string.err_permission_denied, Toast.LENGTH_SHORT).show();
                    isPerGranted = false;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * this method is used to get Image files from SDCard
     */
    private void getImageFromSDCard() {
        showProgressBarWithoutHide();
        final ArrayList<String> tempList = callExternalStorage();
        // The scan runs at once, but its result is applied after 1000 ms on the calling thread's
        // looper, so the progress dialog stays up for at least that long.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getAllImages(tempList);
            }
        }, 1000);
    }

    private ArrayList<String> callExternalStorage() {
        String root = Environment.getExternalStorageDirectory().toString();
        // Photos are listed from the PhotoEditorSuite folder at the root of external storage.
        String targetPath = root + "/PhotoEditorSuite";
        ArrayList<String> tempList = new ArrayList<>();
        FileUtils.listAllFiles(targetPath, tempList);
        return tempList;
    }

    /**
     * this method is used to get all images from list
     *
     * @param tempList This is an ArrayList of String
     */
    private void getAllImages(ArrayList<String> tempList) {
        // The list is rebuilt only when its length no longer matches the scanned photo count plus
        // the ad slots or a scanned photo is missing from it, so a refresh with no files added or
        // removed leaves the grid untouched.
        if (allPhotoList.size() != tempList.size() + adCount || !allPhotoList.containsAll(tempList)) {
            int maxItems = listAllPhotos.getSpanCount() * 5;
            allPhotoList.clear();
            adCount = 0;
            for (String img : tempList) {
                // The check runs before each photo is added, so without the ad-free purchase the
                // list always starts with a null ad slot and gets another after every maxItems
                // photos. With 3 columns, maxItems is 15: 20 photos give nulls at 0 and 16, 22
                // entries in all, and adCount 2.
                if (!SessionManager.getInstance().isPurchasedAdFree() && allPhotoList.size() % (maxItems + 1) == 0) {
                    allPhotoList.add(null);
                    adCount++;
                }
                allPhotoList.add(img);
            }
            myStudioAdapter.notifyDataSetChanged();
        }
        // Update UI after fetching scanned images
        updateUI();
        // Hide progress bar.
        hideProgressBar();
    }

    private void updateUI() {
        // Null entries are ad slots, so the photo count is the size minus adCount.
        if (allPhotoList != null && allPhotoList.size() - adCount > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method is used to load native ad
     * Check app purchased status. If app is not purchased, then only we load native ad.
     */
    private void loadNativeAd() {
        AdvertiseHandler advertiseHandler = new AdvertiseHandler(getActivity());
        // This check uses AdvertiseHandler.hasPurchasedPro, while the ad slots in the list follow
        // SessionManager.isPurchasedAdFree.
        if (!AdvertiseHandler.hasPurchasedPro) {
            // Create a native ad at the add view.
            NativeExpressAdView nativeAdView = new NativeExpressAdView(getActivity());
            // Clearing the container first keeps a single ad view when this runs again.
            adContainer.removeAllViews();
            adContainer.addView(nativeAdView);
            // Set its native ad size and ad unit ID.
            AdSize adSize = new AdSize(AdSize.FULL_WIDTH, getResources().getInteger(R.integer.native_ad_list_height));
            nativeAdView.setAdSize(adSize);
            nativeAdView.setAdUnitId(getString(R.string.native_m_ad2_home_screen));
            // Load the ad.
            nativeAdView.loadAd(advertiseHandler.initAdRequest());
        }
    }

    @Override
    public void hideProgressBar() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    @Override
    public void showProgressBarWithoutHide() {
        // One dialog is created per fragment and reused; a second call while it is showing does
        // nothing.
        if (progress == null) {
            progress = new ProgressDialog(getActivity());
            progress.setMessage(getString(R.string.please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            // The dialog cannot be dismissed by the user, so it stays up until hideProgressBar
            // runs.
            progress.setCancelable(false);
            progress.show();
        } else {
            if (!progress.isShowing()) {
                progress.show();
            }
        }
    }

    /**
     * This method is used to implement onClick and onLongClick listeners on listAllPhotos
     */
    private void implementRecyclerViewClickListeners() {
        listAllPhotos.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), listAllPhotos, new RecyclerViewListener() {
            @Override
            public void onClick(View view, int position) {
                // A plain tap only toggles selection while action mode is active; otherwise it has
                // no effect here.
                if (mActionMode != null) {
                    onListItemSelect(position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                // A long press starts selection and reveals the bottom action bar.
                showBottomTryOnBtn();
                onListItemSelect(position);
            }
        }));
    }

    /**
     * This method is used to check selected images from listAllPhotos
     */
    private void onListItemSelect(int position) {
        myStudioAdapter.toggleSelection(position);
        // check Any item is selected or not
        boolean hasCheckedItems = myStudioAdapter.getSelectedCount() > 0;
        // Action mode is started on the first selected item and finished when the count drops back
        // to zero.
        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = ((AppCompatActivity) getActivity())
                    .startSupportActionMode(new ToolBarActionModeCallBack(getActivity(), this));
        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode.finish();
        }
        if (mActionMode != null) {
            // set action mode title on item selection
            mActionMode.setTitle(String.valueOf(myStudioAdapter
                    .getSelectedCount()) + " selected");
        }
    }

    /**
     * This method is used to set null to action mode
     */
    public void setNullToActionMode() {
        // Clears all selections and hides the bottom bar whenever action mode ends.
        myStudioAdapter.removeSelection();
        hideBottomTryOnBtn();
        if (mActionMode != null) {
            mActionMode = null;
        }
    }

    private void showBottomTryOnBtn() {
        if (layTryOn.getVisibility() == View.GONE) {
            // Start the animation
            layTryOn.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up));
            layTryOn.setVisibility(View.VISIBLE);
        }
    }

    private void hideBottomTryOnBtn() {
        if (layTryOn.getVisibility() == View.VISIBLE) {
            // Start the animation
            layTryOn.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down));
            layTryOn.setVisibility(View.GONE);
        }
    }

    /**
     * This method is used to show dialog before delete a row
     */
    public void confirmDelete() {
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.dialog_confirm),
                getString(R.string.del_dialog),
                getString(R.string.yes),
                getString(R.string.no));
        confirmDialog.setOnClickListener(new OnDialogClickListener() {
            @Override
            public void onDialogClick(DialogInterface dialog, int whichButton, Object response) {
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    deleteRows();
                }
            }
        });
        ConfirmDialog.show(confirmDialog, getActivity());
    }

    /**
     * This method is using to delete images list when user press yes from action mode
     */
    public void deleteRows() {
        SparseBooleanArray selected = myStudioAdapter.getSelectedIds();
        // Selected positions are walked from the highest key down because SparseBooleanArray keys
        // are kept in ascending order, and removing a lower index first would shift every later
        // selected item onto the wrong entry.
        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {
                //If current id is selected remove the item via key
                FileUtils.deleteFileFromPath(allPhotoList.get((selected.keyAt(i))));
                allPhotoList.remove(selected.keyAt(i));
                myStudioAdapter.notifyItemRemoved(selected.keyAt(i));
            }
        }
        // When only ad slots remain, the list is cleared so no lone ad is left in the grid, and
        // the empty view is shown.
        if (!SessionManager.getInstance().isPurchasedAdFree() && allPhotoList.size() - adCount == 0) {
            emptyView.setVisibility(View.VISIBLE);
            allPhotoList.clear();
            myStudioAdapter.notifyDataSetChanged();
        }
        updateUI();
        //close action mode
        mActionMode.finish();
    }

    @Override
    public void onItemClick(View v, int position) {
        // Interface callback method from MyStudioAdapter.java
    }

    @Override
    public void onItemChecked(int position, Boolean isChecked) {
        // Interface callback method from MyStudioAdapter.java
    }

    @Override
    public void onItemClick(int position, String path) {
        Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
        FullScreenListFragment screenListFragment = new FullScreenListFragment();
        final ArrayList<String> tempList = new ArrayList<>();
        for (String img : allPhotoList) {
            if (img != null) {
                tempList.add(img);
            }
            // Ad slots are rebuilt for the full-screen list: grid nulls are dropped, and a null is
            // appended whenever the length reaches a multiple of 5. Because the check also runs
            // after a skipped null, this list starts with a null too. The tapped photo's place in
            // this list is passed on, since its grid position counts other ad slots.
            if (!SessionManager.getInstance().isPurchasedAdFree() && tempList.size() % 5 == 0) {
                tempList.add(null);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("img_file_path", tempList);
        bundle.putInt("selected_img_pos", tempList.indexOf(allPhotoList.get(position)));
        intent.putExtra("bundle", bundle);
        intent.putExtra("EXTRA_FRAGMENT_SIGNUP", screenListFragment);
        getActivity().startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        Slide slideTransition = new Slide();
        slideTransition.setSlideEdge(Gravity.LEFT);
        slideTransition.setDuration(getResources().getInteger(R.integer.anim_duration_medium));
        getActivity().getWindow().setEnterTransition(slideTransition);
        getActivity().getWindow().setReturnTransition(slideTransition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps it from outliving the fragment's window.
        hideProgressBar();
    }
}
