/*
 * Hosts the eraser editing screen: it sets up a toolbar with undo and redo buttons and their
 * counters, loads a banner ad, then swaps in an EraserFragment built from the launching intent's
 * extras. The fragment updates the history widgets through setUndoAlpha, setRedoAlpha and
 * updateHistoryCounter. It also registers an OnHistoryClickListener, which receives the undo and
 * redo taps. Toolbar actions and the back key are passed to the fragment, found by its class-name
 * tag. The done action first sets the static EraserFragment.mShowLoader, so the menu shows a
 * loader in place of the done item.
 */
package com.talvabex.cpphotoeditorsuite.ui.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.core.admob.AdvertiseHandler;
import com.talvabex.cpphotoeditorsuite.ui.fragment.EraserFragment;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.HostInterface;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.OnHistoryClickListener;
import com.talvabex.cpphotoeditorsuite.ui.utils.SystemUtils;

public class EraserActivity extends AppBaseActivity implements View.OnClickListener, HostInterface {
    private static final String TAG = "EraserActivity";
    private ImageView imgUndo, imgRedo;
    private TextView undoCount, redoCount;
    /**
     * Stays null until a listener is registered; onClick ignores undo and redo taps while it is
     * null.
     */
    private OnHistoryClickListener onHistoryClickListener = null;
    private Toolbar toolbar;
    private AdvertiseHandler advertiseHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before loadBanner, which hands the AdView to it.
        advertiseHandler = new AdvertiseHandler(this);
        // The layout must be set before setUpToolBar and initView, since both look up views in it.
        setContentView(R.layout.activity_function);
        setUpToolBar();
        initView();
        loadBanner();

        // The intent is expected to carry extras, with an image path under img_file_path; the
        // whole bundle is passed on to the fragment.
        Bundle bundle = getIntent().getExtras();
        Log.d(TAG, "Activity bundle: " + bundle.getString("img_file_path"));
        ChangeFragment(EraserFragment.newInstance(bundle));
    }

    @Override
    public void onResume() {
        super.onResume();
        SystemUtils.hideStatusBar(this);
    }

    /**
     * This is the method used to initialize the toolbar at the top of the app
     */
    public Toolbar setUpToolBar() {
        // Set up lazily, so later calls return the same toolbar without applying the icon or
        // action bar setup again.
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
            changeNavigationIcon();

            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        return toolbar;
    }

    private void initView() {
        imgUndo = (ImageView) findViewById(R.id.img_undo);
        imgRedo = (ImageView) findViewById(R.id.img_redo);

        undoCount = (TextView) findViewById(R.id.undoCount);
        redoCount = (TextView) findViewById(R.id.redoCount);

        imgUndo.setOnClickListener(this);
        imgRedo.setOnClickListener(this);
    }

    private void loadBanner() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        advertiseHandler.loadBannerAdd(mAdView);
    }

    private void changeNavigationIcon() {
        // mutate() gives this drawable its own state, so the white filter does not tint other uses
        // of the same resource.
        Drawable navigationIcon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_cross).mutate();
        navigationIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(navigationIcon);
    }

    public void setUndoAlpha(float alpha) {
        imgUndo.setAlpha(alpha);
        // 0.5f works as the disabled marker through an exact float comparison: only 0.5f turns
        // clicks off, so 1f enables the button and 0.4f still leaves it clickable.
        if (alpha == 0.5f) {
            imgUndo.setClickable(false);
        } else {
            imgUndo.setClickable(true);
        }
    }

    public void setRedoAlpha(float alpha) {
        imgRedo.setAlpha(alpha);
        // Same exact-0.5f rule as the undo button.
        if (alpha == 0.5f) {
            imgRedo.setClickable(false);
        } else {
            imgRedo.setClickable(true);
        }
    }

    public void updateHistoryCounter(int undoCounter, int redoCounter) {
        // A count of zero or below hides the badge; for example, (3, 0) shows 3 formatted with
        // text_int over undo and hides the redo badge.
        if (undoCounter <= 0) {
            undoCount.setVisibility(View.GONE);
        } else {
            undoCount.setVisibility(View.VISIBLE);
            undoCount.setText(String.format(getString(R.string.text_int), undoCounter));
        }
        if (redoCounter <= 0) {
            redoCount.setVisibility(View.GONE);
        } else {
            redoCount.setVisibility(View.VISIBLE);
            redoCount.setText(String.format(getString(R.string.text_int), redoCounter));
        }
    }

    public void setOnHistoryClickListener(OnHistoryClickListener onHistoryClickListener) {
        this.onHistoryClickListener = onHistoryClickListener;
    }

    private void ChangeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
        // Set Transition animation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition fade = new Fade();
            fade.setDuration(getResources().getInteger(R.integer.anim_duration_medium));
            fragment.setExitTransition(fade);
            fragment.setEnterTransition(fade);
            fragment.setAllowEnterTransitionOverlap(false);
            fragment.setAllowReturnTransitionOverlap(false);

        } else {
            fTransaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
        }
        // The class-name tag is what clickDone and confirmClose use to find this fragment again.
        fTransaction.replace(R.id.content_main, fragment, fragment.getClass().getName());
        // Lets the replace proceed even after the activity state has been saved, at the cost of
        // the change possibly not being restored.
        fTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.img_undo:
                if (onHistoryClickListener != null) {
                    onHistoryClickListener.onUndo();
                }
                break;
            case R.id.img_redo:
                if (onHistoryClickListener != null) {
                    onHistoryClickListener.onRedo();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_library, menu);
        // The loader icon is cast to Animatable and started once here; onPrepareOptionsMenu then
        // controls whether it is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ((Animatable) menu.findItem(R.id.menu_loader).getIcon()).start();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "Loader: " + EraserFragment.mShowLoader);
        // Exactly one of done and loader is visible, chosen by the static flag shared with
        // EraserFragment.
        menu.findItem(R.id.menu_done).setVisible(!EraserFragment.mShowLoader);
        menu.findItem(R.id.menu_loader).setVisible(EraserFragment.mShowLoader);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                confirmClose();
                break;
            }
            case R.id.menu_done: {
                // Setting the flag and invalidating the menu swaps done for the loader; the 300 ms
                // delay gives the menu time to redraw before clickDone runs on the main thread.
                EraserFragment.mShowLoader = true;
                supportInvalidateOptionsMenu();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickDone();
                    }
                }, 300);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void clickDone() {
        EraserFragment eraserFragment = (EraserFragment) getSupportFragmentManager()
                .findFragmentByTag(EraserFragment.class.getName());
        // If no fragment is attached under the tag, nothing happens.
        if (eraserFragment != null)
            eraserFragment.clickDone();
    }

    private void confirmClose() {
        EraserFragment eraserFragment = (EraserFragment) getSupportFragmentManager()
                .findFragmentByTag(EraserFragment.class.getName());
        if (eraserFragment != null)
            eraserFragment.confirmClose();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity does not finish here; closing is left to the
        // fragment's confirmClose.
        confirmClose();
    }

    @Override
    public void changeCurrentFragmentTo(int currentFragmentId, Bundle bundle) {
        switch (currentFragmentId) {
            // Only id 10 is handled; any other id leaves the current fragment in place.
            case 10:
                ChangeFragment(EraserFragment.newInstance(bundle));
                break;
        }
    }

    @Override
    public void changeDrawerItem(int drawerItemPosition) {

    }

    @Override
    public void setToolbarTitle(String title) {

    }

    @Override
    public void setToolbarTitle(int resourceId) {

    }
}
