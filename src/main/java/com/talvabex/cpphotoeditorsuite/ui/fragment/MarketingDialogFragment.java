/*
 * Dialog fragment that shows a three-column grid of fixed app entries with bundled asset images.
 * It has a Start button that dismisses it and a More Apps button that calls
 * AppUtils.openOBLabInStore. A custom Dialog catches back presses and opens a second AlertDialog
 * with Yes, No and Rate App choices, instead of closing. The view is inflated in onCreateView and
 * wired in onViewCreated, and the window animation is set in onActivityCreated, once the dialog
 * exists.
 */
package com.talvabex.cpphotoeditorsuite.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.optimumbrew.library.core.volley.MyVolley;
import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.core.pojo.AppList;
import com.talvabex.cpphotoeditorsuite.ui.adapter.MarketingAdapterAuto;
import com.talvabex.cpphotoeditorsuite.ui.utils.AppUtils;

import java.util.ArrayList;

public class MarketingDialogFragment extends DialogFragment {
    public static final String TAG = "MarketingDialogFragment";
    /**
     * listAllColor is the RecyclerView that holds the app grid.
     */
    private RecyclerView listAllColor, listAllApp;
    /**
     * Holds the exit prompt; every back press builds a new one and replaces the reference.
     */
    private AlertDialog alertDialog;
    private ArrayList<AppList> advLists = new ArrayList<>();
    private LinearLayout btnStart, btnMoreApp;

    public MarketingDialogFragment() {

    }

    public static MarketingDialogFragment newInstance(String title) {
        MarketingDialogFragment frag = new MarketingDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_marketing_fragment, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnStart = (LinearLayout) view.findViewById(R.id.btnStart);
        btnMoreApp = (LinearLayout) view.findViewById(R.id.btnMoreApp);

        // Three columns per row, so the 11 entries from getAllApps fill four rows of 3, 3, 3 and
        // 2.
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 3);
        listAllColor = (RecyclerView) view.findViewById(R.id.listAllColor);
        listAllColor.setLayoutManager(glm);

        // Runs after listAllColor is found and given its layout manager. It builds an adapter from
        // getAllApps and the shared MyVolley image loader.
        populateList();

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks are needed: getDialog() is null when the fragment is not shown as a
                // dialog, and dismissing only happens while the dialog is visible.
                if (MarketingDialogFragment.this.getDialog() != null && MarketingDialogFragment.this.getDialog().isShowing()) {
                    MarketingDialogFragment.this.getDialog().dismiss();
                }
            }
        });
        btnMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openOBLabInStore(getActivity(), "Optimumbrew Technology");
            }
        });
    }

    private void populateList() {
        MarketingAdapterAuto appAdapter = new MarketingAdapterAuto(getActivity(),
                MyVolley.getInstance(getActivity()).getImageLoader(), getAllApps());
        listAllColor.setAdapter(appAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog exists only after onCreateDialog, so the animation style is set here. Any
        // Throwable is caught and printed, so a failure here leaves the dialog without its
        // animation but does not stop the lifecycle.
        try {
            // enable dialog animations
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This anonymous Dialog overrides onBackPressed, so back no longer cancels the dialog and
        // shows the exit prompt instead.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                exitDialog();
            }
        };
    }

    private void exitDialog() {
        final Activity activity = getActivity();
        // Returns when the fragment is detached, because the builder and the button callbacks need
        // a live activity.
        if (activity == null || !isAdded()) {
            return;
        }

        try {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(activity,
                        android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {

                builder = new AlertDialog.Builder(activity);
            }
            alertDialog = builder.create();
            alertDialog.setTitle("Exit");
            alertDialog.setMessage("Would you like to try more?");
            // Yes leaves the app running and passes the activity and a fixed name to
            // AppUtils.openOBLabInStore.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.openOBLabInStore(activity, "Optimumbrew Technology");
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // No ends the whole process at once with status 0, not only this dialog.
                    System.exit(0);
                }
            });

            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Rate App", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Rate App passes this app's own package name to AppUtils.openAppInStore.
                    AppUtils.openAppInStore(activity, activity.getPackageName());
                }
            });
            alertDialog.show();

        } catch (Throwable e) {
            // If building or showing the prompt throws, the error is only printed and the back
            // press has no visible effect.
            e.printStackTrace();
        }
    }

    private ArrayList<AppList> getAllApps() {
        ArrayList<AppList> bannerList = new ArrayList<AppList>();

        bannerList.add(new AppList("Stickers Photo Studio", "com.talvabex.cpphotoeditorsuite", "assets://marketing_app/marketing_app_pics_art.png"));
        bannerList.add(new AppList("Background Eraser", "com.talvabex.bgeraser", "assets://marketing_app/marketing_app_bg_eraser.png"));
        bannerList.add(new AppList("Background Changer", "com.talvabex.cpbackgroundchanger", "assets://marketing_app/marketing_app_bg_changer.png"));
        bannerList.add(new AppList("Quote Creator", "com.talvabex.quotecreator", "assets://marketing_app/marketing_app_quotes_creator.png"));
        bannerList.add(new AppList("Virtual Try On", "com.talvabex.tryonstudiojewellery", "assets://marketing_app/marketing_app_tos_jewel.png"));
        bannerList.add(new AppList("Junk Cleaner", "com.talvabex.memorycleaner", "assets://marketing_app/marketing_app_junk_cleaner.png"));
        bannerList.add(new AppList("QR Generator", "com.talvabex.qrscannerpro", "assets://marketing_app/marketing_app_qr_scanner_pro.png"));
        bannerList.add(new AppList("Barcode Generator", "com.talvabex.qrscanner", "assets://marketing_app/marketing_app_qr_scanner.png"));
        bannerList.add(new AppList("Daily Quotes", "com.talvabex.gma", "assets://marketing_app/marketing_app_dqn.png"));
        bannerList.add(new AppList("Motivational Quotes", "com.talvabex.dqnentrepreneur", "assets://marketing_app/marketing_app_enterpreneur.png"));
        bannerList.add(new AppList("Love Quotes", "com.talvabex.drlq", "assets://marketing_app/marketing_app_love_quote.png"));

        return bannerList;
    }
}
