package com.talvabex.cpphotoeditorsuite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.talvabex.cpphotoeditorsuite.core.admob.AdvertiseHandler;
import com.talvabex.cpphotoeditorsuite.session.SessionManager;
import com.talvabex.cpphotoeditorsuite.ui.activity.BaseFragmentActivity;
import com.talvabex.cpphotoeditorsuite.ui.activity.ChangerMainActivity;
import com.talvabex.cpphotoeditorsuite.ui.fragment.FullScreenListFragment;
import com.talvabex.cpphotoeditorsuite.ui.fragment.MyStudioFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My Studio (MyStudioFragment in BaseFragmentActivity, opened from home): the grid of saved photos
 * with ad rows, selection and delete, pull to refresh, and the full-screen pager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class MyStudioFragmentTest {

    private File folder;

    @Before
    public void setUp() {
        SessionManager.getInstance().setIsPurchaseAdFree(false);
        AdvertiseHandler.hasPurchasedPro = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder = new File(Environment.getExternalStorageDirectory(), "PhotoEditorSuite");
    }

    // List, refresh and delete job: empty view, each pull to refresh finds new photos (also with
    // the empty ad row listed), a tap that deselects the last photo only ends the selection, a
    // long press selects and a tap adds to the selection, Delete asks and removes the selected
    // files; once the last photo goes, the empty view shows again with no ad row left.
    @Test
    public void listRefreshAndDelete() throws Exception {
        Activity studio = openStudio();
        RecyclerView grid = studio.findViewById(R.id.listAllJewellery);
        assertEquals(View.VISIBLE, studio.findViewById(R.id.emptyView).getVisibility());
        assertEquals(0, grid.getAdapter().getItemCount());

        File[] photos = photos(3);
        View swipe = studio.findViewById(R.id.swipeRefresh);
        pullDown(swipe);
        assertEquals(View.GONE, studio.findViewById(R.id.emptyView).getVisibility());
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(1, grid.getAdapter().getItemViewType(0));
        photos = photos(5);
        pullDown(swipe);
        assertEquals(6, grid.getAdapter().getItemCount());

        press(grid, 1, ViewConfiguration.getLongPressTimeout() + 100);
        press(grid, 1, 50);
        assertEquals(View.GONE, studio.findViewById(R.id.layTryOn).getVisibility());
        assertNull(shadowOf(studio).getNextStartedActivity());

        press(grid, 1, ViewConfiguration.getLongPressTimeout() + 100);
        assertEquals(View.VISIBLE, studio.findViewById(R.id.layTryOn).getVisibility());
        press(grid, 3, 50);
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.overLay).getVisibility());
        delete(studio);
        assertFalse(photos[0].exists());
        assertTrue(photos[1].exists());
        assertFalse(photos[2].exists());
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, studio.findViewById(R.id.layTryOn).getVisibility());

        press(grid, 1, ViewConfiguration.getLongPressTimeout() + 100);
        press(grid, 2, 50);
        press(grid, 3, 50);
        delete(studio);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, studio.findViewById(R.id.emptyView).getVisibility());
    }

    /** Taps Delete and answers Yes. */
    private static void delete(Activity studio) {
        studio.findViewById(R.id.btnTryOn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(studio.getString(R.string.del_dialog), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
    }

    // Full-screen job: a tap on a photo opens the pager at that photo, with ad pages between photos.
    @Test
    public void tapOpensFullScreenAtThatPhoto() throws Exception {
        photos(6);
        Activity studio = openStudio();
        RecyclerView grid = studio.findViewById(R.id.listAllJewellery);
        press(grid, 5, 50);
        Intent intent = shadowOf(studio).getNextStartedActivity();
        assertTrue(intent.getSerializableExtra("EXTRA_FRAGMENT_SIGNUP") instanceof FullScreenListFragment);
        Activity full = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        final ViewPager pager = full.findViewById(R.id.fullScreenPager);
        assertEquals(8, pager.getAdapter().getCount());
        final View[] page = new View[1];
        TestSupport.waitFor(() -> {
            page[0] = pageAt(pager, 0);
            return ((SubsamplingScaleImageView) page[0].findViewById(R.id.imageView)).hasImage();
        }, 10000);
        // The shown picture is the fifth photo: its right half has that photo's colour.
        Bitmap seen = Bitmap.createBitmap(page[0].getWidth(), page[0].getHeight(), Bitmap.Config.ARGB_8888);
        page[0].draw(new Canvas(seen));
        assertEquals(colour(4), seen.getPixel(seen.getWidth() / 2 + 20, seen.getHeight() / 2));
        assertEquals(View.VISIBLE, pageAt(pager, -1).findViewById(R.id.adContainer).getVisibility());
    }

    // Ad-slot rule: an ad row (full width) first and after every span x 5 photos; none when ad-free.
    @Test
    public void adRowsAmongManyPhotos() throws Exception {
        photos(20);
        RecyclerView grid = openStudio().findViewById(R.id.listAllJewellery);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(3, layout.getSpanCount());
        assertEquals(22, grid.getAdapter().getItemCount());
        for (int i = 0; i < 22; i++) {
            boolean ad = i == 0 || i == 16;
            assertEquals("row " + i, ad ? 1 : 0, grid.getAdapter().getItemViewType(i));
            assertEquals("span " + i, ad ? 3 : 1, layout.getSpanSizeLookup().getSpanSize(i));
        }
        SessionManager.getInstance().setIsPurchaseAdFree(true);
        assertEquals(20, ((RecyclerView) openStudio().findViewById(R.id.listAllJewellery)).getAdapter().getItemCount());
    }

    /** The page shown offset pages away from the current one. */
    private static View pageAt(ViewPager pager, int offset) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX() + offset * pager.getWidth()) {
                return child;
            }
        }
        throw new AssertionError("no page at " + offset);
    }

    private Activity openStudio() throws Exception {
        ChangerMainActivity home = Robolectric.buildActivity(ChangerMainActivity.class).setup().get();
        idle(0);
        home.findViewById(R.id.btnMyStudio).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertTrue(intent.getSerializableExtra("EXTRA_FRAGMENT_SIGNUP") instanceof MyStudioFragment);
        Activity studio = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        idle(1200);
        return studio;
    }

    /** Saved photos, newest first as the grid lists them. */
    private File[] photos(int count) throws Exception {
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            files[i] = TestSupport.twoColourPng(new File(folder, "photo" + i + ".png"), 40, 40, Color.RED, colour(i));
            files[i].setLastModified(1000000000000L - i * 1000L);
        }
        return files;
    }

    private static int colour(int i) {
        return Color.rgb(0, 10 * i, 255 - 10 * i);
    }

    /** Drags down from the top of the list until the refresh spinner takes over. */
    private static void pullDown(View view) throws Exception {
        float x = view.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 20 + 68 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 700, 0));
        // Robolectric runs the spinner's animation but never reports its end to the view, which is
        // where SwipeRefreshLayout calls its refresh listener: report it as a real frame would.
        ViewGroup layout = (ViewGroup) view;
        View spinner = layout.getChildAt(0) instanceof RecyclerView ? layout.getChildAt(1) : layout.getChildAt(0);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        idle(1500);
    }

    /** Touches the item at the grid position for the given time (a tap or a long press). */
    private static void press(RecyclerView grid, int position, long ms) throws Exception {
        // While a photo loads, its spinning progress bar keeps the looper drawing frames, so an
        // idle can pass the long-press timeout: press once every shown photo has loaded.
        TestSupport.waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View bar = grid.getChildAt(i).findViewById(R.id.progressBar);
                if (bar != null && bar.getVisibility() == View.VISIBLE) {
                    return false;
                }
            }
            return true;
        }, 10000);
        View child = grid.findViewHolderForAdapterPosition(position).itemView;
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(ms);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }
}
