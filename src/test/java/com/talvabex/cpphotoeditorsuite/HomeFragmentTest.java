/*
 * Robolectric tests drive the home screen in `ChangerMainActivity` at a fixed phone size. `setUp`
 * grants the camera and storage permissions and builds a fresh activity. Tests tap buttons and
 * feed results through `receiveResult` the way the gallery or camera app would. They then poll
 * with `TestSupport.waitFor` until the next started activity or a snackbar appears. Crop intents
 * are run through the real `UCropActivity` by `runCrop`, and its result is fed back to check the
 * editor launch. The banner test moves the main looper clock forward to watch the auto-scrolling
 * pager.
 */
package com.talvabex.cpphotoeditorsuite;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talvabex.cpphotoeditorsuite.core.admob.AdvertiseHandler;
import com.talvabex.cpphotoeditorsuite.session.SessionManager;
import com.talvabex.cpphotoeditorsuite.ui.activity.BackgroundActivity;
import com.talvabex.cpphotoeditorsuite.ui.activity.ChangerMainActivity;
import com.talvabex.cpphotoeditorsuite.ui.fragment.HomeFragment;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home screen (HomeFragment in ChangerMainActivity): picking or shooting a photo, cropping it with
 * the real multipicker and uCrop, and the promoted-apps pager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class HomeFragmentTest {

    /**
     * Granted in `setUp` and denied in `pickRules`; the denied-results array there needs one entry
     * per element.
     */
    private static final String[] PERMS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Kept so a test can recreate or destroy the activity after `setUp`.
     */
    private ActivityController<ChangerMainActivity> controller;
    private ChangerMainActivity home;

    @Before
    public void setUp() {
        // Both ad flags are process-wide and persist between tests, so each test starts as a user
        // who is not ad-free and not pro.
        SessionManager.getInstance().setIsPurchaseAdFree(false);
        AdvertiseHandler.hasPurchasedPro = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        controller = Robolectric.buildActivity(ChangerMainActivity.class).setup();
        home = controller.get();
        // Runs startup work posted to the main looper before the test taps anything.
        idle();
    }

    // Gallery job: pick a PNG, crop it in the real uCrop screen, and the editor opens on the crop.
    @Test
    public void galleryPickIsCroppedAndOpensEditor() throws Exception {
        // Written under DCIM on external storage, outside app storage, so the copy made by the
        // picker can be told apart from it.
        File picked = TestSupport.twoColourPng(new File(Environment.getExternalStorageDirectory(), "DCIM/pick.png"),
                300, 200, Color.RED, Color.BLUE);
        home.findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        // Each launch is also recorded in the plain started list; consuming it here keeps later
        // peeks and `awaitStarted` limited to new launches.
        shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The multipicker copies the pick into app storage; uCrop crops that copy into cache/crop.png.
        Intent crop = awaitStarted(UCropActivity.class);
        File copy = new File(((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
        assertTrue(copy.exists());
        File cropped = new File(home.getCacheDir(), "crop.png");
        // Output goes to a fixed `cache/crop.png`, so a later crop overwrites the earlier one.
        assertEquals(Uri.fromFile(cropped), crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));
        assertEquals("PNG", crop.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME));

        Intent result = runCrop(crop);
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, result);
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(BackgroundActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the crop's URI string, not a bare path.
        assertEquals(Uri.fromFile(cropped).toString(), editor.getStringExtra("img_file_path"));
        // The crop keeps the full 300 px width of the source.
        assertEquals(300, BitmapFactory.decodeFile(cropped.getPath()).getWidth());
        assertFalse(copy.exists());
        // Only the app's copy is deleted; the user's picked photo remains.
        assertTrue(picked.exists());
    }

    // Camera job: without a camera Camera only says so; with one, the photo the camera app writes
    // to the picker's output path is cropped, whether the app answers with data or without, also
    // when the screen was recreated meanwhile; a cancelled shot crops nothing.
    @Test
    public void cameraShotIsCropped() throws Exception {
        home.findViewById(R.id.btnCamera).performClick();
        // The package manager reports no camera feature yet, so the tap only shows this message
        // and starts nothing.
        awaitSnackbar("Your device doesn't support camera");
        assertNull(shadowOf(home).peekNextStartedActivity());

        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        home.findViewById(R.id.btnCamera).performClick();
        Intent cancelled = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).getNextStartedActivity();
        // A cancelled shot returns with null data and must end in the pick-failed message, not a
        // crop.
        shadowOf(home).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        awaitSnackbar(home.getString(R.string.err_failed_to_pick_img));
        assertNull(shadowOf(home).peekNextStartedActivity());

        Intent recreated = shoot();
        // The result arrives at a new activity instance, so the capture output path must outlive
        // recreation for the crop to start.
        home = controller.recreate().get();
        idle();
        // An empty `Intent` stands for a camera app that answers with data but no URI.
        shadowOf(home).receiveResult(recreated, Activity.RESULT_OK, new Intent());
        awaitStarted(UCropActivity.class);

        Intent shoot = shoot();
        shadowOf(home).receiveResult(shoot, Activity.RESULT_OK, new Intent());
        Intent crop = awaitStarted(UCropActivity.class);
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, runCrop(crop));
        assertEquals(BackgroundActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        shoot = shoot();
        // Null data stands for a camera app that answers with no intent at all.
        shadowOf(home).receiveResult(shoot, Activity.RESULT_OK, null);
        crop = awaitStarted(UCropActivity.class);
        File input = new File(((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
        // The crop input shares its file name with the capture output URI, so the written photo
        // itself is what gets cropped.
        assertTrue(input.getName(), shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().endsWith(input.getName()));
        // A non-zero length shows the bytes written through the content resolver reached the file.
        assertTrue(input.length() > 0);
    }

    /** Taps Camera and, as the camera app does, writes a photo through the picker's output URI. */
    private Intent shoot() throws Exception {
        home.findViewById(R.id.btnCamera).performClick();
        Intent shoot = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        // A 200 x 300 green and black PNG in cache acts as the shot the camera app would take.
        File photo = TestSupport.twoColourPng(new File(home.getCacheDir(), "shot.png"), 200, 300, Color.GREEN, Color.BLACK);
        // Writes through the `EXTRA_OUTPUT` URI with the content resolver, as a camera app does;
        // try-with-resources closes the stream before the result is delivered.
        try (OutputStream stream = home.getContentResolver().openOutputStream(
                (Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(photo.toPath(), stream);
        }
        return shoot;
    }

    // Banner job: the pager holds the three promoted apps, moves on every 5 s and wraps to the
    // first; a page tap and More open the store.
    @Test
    public void bannerPagerAndMore() {
        ViewPager pager = home.findViewById(R.id.appPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // `idleFor` moves the virtual clock forward and runs delayed tasks that fall due, so each
        // 5 s step should advance one page.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(2, pager.getCurrentItem());
        // Pages are found by a tag equal to their position.
        View page = pager.findViewWithTag(2);
        assertEquals("QR Code Generator / Barcode Scanner ( Reader ) App",
                ((TextView) page.findViewById(R.id.appName)).getText().toString());
        page.performClick();
        assertEquals("market://details?id=com.talvabex.qrscannerpro", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.btnMore).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
        // After more time passes, the pager has wrapped back to the first page.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(0, pager.getCurrentItem());
        // Once destroyed, the pager must not move: the item stays 0 through another 10 s.
        controller.pause().stop().destroy(); // the pager stops with the screen
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(0, pager.getCurrentItem());
    }

    // Rules of a pick: only png/jpg/jpeg of at most 20 MiB go to cropping; denied permissions stop.
    @Test
    public void pickRules() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // The content is a real PNG; only the .gif name differs, yet the pick is still rejected.
        pick(TestSupport.twoColourPng(new File(dir, "anim.gif"), 10, 10, Color.RED, Color.RED));
        awaitSnackbar("Please select valid file");
        assertNull(shadowOf(home).peekNextStartedActivity());
        // One byte over the limit is refused.
        pick(sized(new File(dir, "big.png"), HomeFragment.MAX_IMAGE_FILE_SIZE + 1));
        awaitSnackbar(home.getString(R.string.err_img_too_large));
        assertNull(shadowOf(home).peekNextStartedActivity());
        // Exactly the limit, with an upper-case extension, is accepted: the size bound is
        // inclusive and the extension check ignores case.
        pick(sized(new File(dir, "limit.JPG"), HomeFragment.MAX_IMAGE_FILE_SIZE));
        awaitStarted(UCropActivity.class);

        // With permissions denied, the Gallery tap makes a permission request instead of opening
        // the picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
        home.findViewById(R.id.btnGallery).performClick();
        int code = shadowOf(home).getLastRequestedPermission().requestCode;
        shadowOf(home).getNextStartedActivity();
        // Answers that request as the system would when the user refuses all three permissions.
        home.onRequestPermissionsResult(code, PERMS, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Denial is reported with a toast, not a snackbar.
        assertEquals(home.getString(R.string.err_permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    /** Taps Gallery and hands the file back as the gallery app's answer. */
    private void pick(File file) throws Exception {
        home.findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Only the length matters to the size rule, so the file is stretched to it without writing any
     * image data.
     */
    private static File sized(File file, long length) throws Exception {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        return file;
    }

    /**
     * Polls for up to 10 s for the support-library snackbar text; the view stays absent until a
     * snackbar is shown.
     */
    private void awaitSnackbar(final String text) throws Exception {
        final View root = home.getWindow().getDecorView();
        TestSupport.waitFor(() -> {
            TextView shown = root.findViewById(android.support.design.R.id.snackbar_text);
            return shown != null && text.equals(shown.getText().toString());
        }, 10000);
    }

    /** Runs the real uCrop screen on the intent until its image is shown, then taps Crop. */
    private static Intent runCrop(Intent crop) throws Exception {
        // Builds the real uCrop screen from the crop intent that the home screen started.
        final UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        final UCropView view = ucrop.findViewById(com.yalantis.ucrop.R.id.ucrop);
        // The image loads in the background, so Crop is tapped only once the view has a drawable.
        TestSupport.waitFor(() -> view.getCropImageView().getDrawable() != null, 10000);
        shadowOf(ucrop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        // uCrop writes the output file and finishes; its result intent is what the home screen
        // would receive.
        TestSupport.waitFor(ucrop::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(ucrop).getResultCode());
        return shadowOf(ucrop).getResultIntent();
    }

    /**
     * Waits for any launch, consumes it, and fails if it was a different activity.
     */
    private Intent awaitStarted(final Class<?> type) throws Exception {
        final ShadowActivity shadow = shadowOf(home);
        TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null, 10000);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
