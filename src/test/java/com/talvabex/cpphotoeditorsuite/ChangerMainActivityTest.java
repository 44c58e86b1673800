/*
 * Robolectric tests of ChangerMainActivity: drawer switching between home and premium, the
 * marketing dialog, and push-token registration. Each start builds a new activity from an intent
 * and idles the main looper, then replaces the activity field that all helpers read. The helpers
 * look up the fragment in content_frame, the marketing DialogFragment by tag, the drawer menu and
 * the toolbar title. assertStore takes the next started intent, so each call consumes one store
 * intent in the order the clicks made them.
 */
package com.talvabex.cpphotoeditorsuite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.talvabex.cpphotoeditorsuite.ui.activity.ChangerMainActivity;
import com.talvabex.cpphotoeditorsuite.ui.fragment.HomeFragment;
import com.talvabex.cpphotoeditorsuite.ui.fragment.MarketingDialogFragment;
import com.talvabex.cpphotoeditorsuite.ui.fragment.PurchaseAppFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import standin.server.StandInApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: drawer navigation, the marketing dialog and the push token registration.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangerMainActivityTest {

    /**
     * Replaced by each start call; the second start in the push test overwrites the first
     * activity.
     */
    private ChangerMainActivity activity;

    @Before
    public void setUp() {
        // Clears any token an earlier test set, so a start registers nothing unless the test sets
        // one.
        FirebaseInstanceId.getInstance().setToken(null);
    }

    // Job: the drawer switches home <-> premium; the premium back key returns home.
    @Test
    public void drawerSwitchesBetweenHomeAndPremium() {
        // Without a showDialog extra, the marketing dialog is not added.
        start(new Intent());
        assertTrue(shown() instanceof HomeFragment);
        assertEquals("Background Changer", title());
        assertNull(marketing());

        // Selecting the drawer item commits a fragment transaction, which only shows up after the
        // looper idles.
        menu().performIdentifierAction(R.id.nav_premium, 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(shown() instanceof PurchaseAppFragment);
        assertEquals(activity.getString(R.string.drawer_premium), title());
        assertTrue(menu().findItem(R.id.nav_premium).isChecked());

        // The back key is sent to the premium fragment's own view, not to the activity.
        shown().getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        assertTrue(shown() instanceof HomeFragment);
        assertEquals("Background Changer", title());
        assertTrue(menu().findItem(R.id.nav_home).isChecked());

        // Both selections are made before a single idle; home, the later one, is what ends up
        // shown.
        menu().performIdentifierAction(R.id.nav_premium, 0);
        menu().performIdentifierAction(R.id.nav_home, 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(shown() instanceof HomeFragment);
    }

    // Job: showDialog == 1 shows the marketing dialog: eleven apps with their images, store links,
    // an exit prompt on back, and Start closes it. (The prompt's No ends the process: not clicked.)
    @Test
    public void marketingDialog() throws Exception {
        start(new Intent().putExtra("showDialog", 1));
        DialogFragment fragment = marketing();
        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        final RecyclerView list = dialog.findViewById(R.id.listAllColor);
        assertEquals(11, list.getAdapter().getItemCount());
        // The cards show the asset images once the image loader has decoded them.
        TestSupport.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.progressBar).getVisibility() != View.GONE) {
                    return false;
                }
            }
            return list.getChildCount() > 0;
        }, 10000);
        Bitmap shown = ((BitmapDrawable) ((ImageView) list.getChildAt(2).findViewById(R.id.bgThumbnail))
                .getDrawable()).getBitmap();
        Bitmap asset = BitmapFactory.decodeStream(activity.getAssets().open("marketing_app/marketing_app_bg_changer.png"));
        // Card 2's thumbnail must match the bundled asset at pixel (10, 10).
        assertEquals(asset.getPixel(10, 10), shown.getPixel(10, 10));

        list.getChildAt(2).performClick();
        assertStore("market://details?id=com.talvabex.cpbackgroundchanger");
        dialog.findViewById(R.id.btnMoreApp).performClick();
        assertStore("market://search?q=pub:Optimumbrew Technology");

        // Back on the dialog opens an Exit prompt. Its positive button opens the publisher search
        // and its neutral button opens this app's store page, while the dialog stays open.
        dialog.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStore("market://search?q=pub:Optimumbrew Technology");
        dialog.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertStore("market://details?id=" + activity.getPackageName());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btnStart).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    // Job: a start with a push token registers it with the server once; a later start with the
    // same token sends nothing.
    @Test
    public void pushTokenRegisteredOnce() throws Exception {
        TestSupport.startServer();
        // The nanoTime suffix makes the token unique, so the filter in registrations counts only
        // this test's requests.
        final String token = "push-token-" + System.nanoTime();
        FirebaseInstanceId.getInstance().setToken(token);
        start(new Intent());
        TestSupport.waitFor(() -> registrations(token) == 1, 10000);

        start(new Intent());
        // Idling the looper and also sleeping one second of real time gives any request from the
        // second start time to reach the server before the count is checked.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Thread.sleep(1000);
        assertEquals(1, registrations(token));
    }

    private static long registrations(String token) {
        // Counts recorded bodies that contain the token as a quoted JSON string.
        return StandInApiServer.requestsTo("registerUserDeviceByDeviceUdid").stream()
                .filter(body -> body.contains("\"" + token + "\"")).count();
    }

    private void start(Intent intent) {
        // setClass keeps whatever extras the caller put on the intent, such as showDialog.
        intent.setClass(RuntimeEnvironment.getApplication(), ChangerMainActivity.class);
        activity = Robolectric.buildActivity(ChangerMainActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private void assertStore(String uri) {
        // Idles first so click handlers posted to the looper run before the started intent is
        // read.
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private DialogFragment marketing() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MarketingDialogFragment.TAG);
    }

    private android.view.Menu menu() {
        return ((NavigationView) activity.findViewById(R.id.navView)).getMenu();
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }
}
