package com.talvabex.cpphotoeditorsuite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvabex.cpphotoeditorsuite.ui.activity.EraserActivity;
import com.talvabex.cpphotoeditorsuite.ui.fragment.EraserFragment;
import com.talvabex.cpphotoeditorsuite.ui.helper.ValueHelper;
import com.talvabex.cpphotoeditorsuite.ui.view.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Eraser screen: EraserActivity with its EraserFragment, tool menu and history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class EraserActivityTest {

    private static final int LEFT = Color.rgb(200, 60, 60), RIGHT = Color.rgb(160, 60, 60); // 40 apart per red
    private EraserActivity activity;
    private TouchImageView image;

    @Before
    public void setUp() {
        EraserFragment.seekBarThreshold = ValueHelper.DEFAULT_ERASER_THRESHOLD;
        EraserFragment.mShowLoader = false;
        EraserFragment.CANVAS_BG = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Job: open, erase a stroke, undo/redo it, auto-erase with a threshold change, save with Done. */
    @Test
    public void strokeUndoRedoAutoAndDone() throws Exception {
        open("two.png", 300, 400);
        Bitmap shown = shown();
        assertEquals(300, shown.getWidth());
        assertEquals(LEFT, shown.getPixel(75, 200));
        assertEquals(RIGHT, shown.getPixel(225, 200));
        assertPressed(R.id.img_zoom, R.drawable.ic_zoom_press);
        assertEquals(View.GONE, activity.findViewById(R.id.toolPanel).getVisibility());

        pick(R.id.btn_eraser, R.id.img_eraser, R.drawable.ic_eraser_press, 100);
        assertEquals(200, ((SeekBar) activity.findViewById(R.id.seekbar_offset)).getProgress());
        drag(20, 200, 100, 200, 180, 200);
        assertEquals(0, shown().getPixel(100, 200));
        assertEquals(0, shown().getPixel(170, 200));
        assertEquals(LEFT, shown().getPixel(100, 100));
        assertCounters("1", null);
        activity.findViewById(R.id.img_undo).performClick();
        assertEquals(LEFT, shown().getPixel(100, 200));
        assertCounters(null, "1");
        activity.findViewById(R.id.img_redo).performClick();
        assertEquals(0, shown().getPixel(100, 200));
        assertCounters("1", null);

        // Auto: at threshold 45 the tap on the left half clears both halves. A drag of the slider
        // (changes back to back) leaves one fill at its last value: down to 30 it stops at the
        // right half, up to 45 it clears it again. Undo takes back just that fill, Redo brings it back.
        pick(R.id.btn_auto, R.id.img_auto, R.drawable.ic_auto_press, 50);
        SeekBar threshold = activity.findViewById(R.id.seekbar_size);
        assertEquals(30, threshold.getProgress());
        threshold.setProgress(45);
        drag(75, 300, 75, 300);
        waitForFill();
        assertEquals(0, shown().getPixel(0, 300)); // the fill reaches both image edges
        assertEquals(0, shown().getPixel(299, 300));
        assertCounters("2", null);
        for (int p = 44; p >= 30; p -= 2) {
            threshold.setProgress(p);
        }
        waitForFill();
        assertEquals(0, shown().getPixel(75, 300));
        assertEquals(RIGHT, shown().getPixel(225, 300));
        assertCounters("2", null);
        for (int p = 32; p <= 45; p++) {
            threshold.setProgress(p);
        }
        waitForFill();
        assertEquals(0, shown().getPixel(225, 300));
        assertCounters("2", null);
        activity.findViewById(R.id.img_undo).performClick();
        assertEquals(LEFT, shown().getPixel(75, 300));
        assertEquals(0, shown().getPixel(170, 200));
        assertCounters("1", "1");
        activity.findViewById(R.id.img_redo).performClick();
        assertEquals(0, shown().getPixel(75, 300));
        assertEquals(0, shown().getPixel(225, 300));
        assertCounters("2", null);
        pick(R.id.btn_zoom, R.id.img_zoom, R.drawable.ic_zoom_press, -1);

        Bitmap saved = done();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PhotoEditorSuite/two.png").getAbsolutePath(),
                shadowOf(activity).getResultIntent().getStringExtra("img_file_path"));
        assertEquals(300, saved.getWidth());
        assertEquals(400, saved.getHeight());
        assertEquals(0, Color.alpha(saved.getPixel(75, 300)));
        assertEquals(0, Color.alpha(saved.getPixel(170, 200)));
        assertEquals(0, Color.alpha(saved.getPixel(225, 300)));
    }

    /** Rule: the auto eraser's colour match (equal colours, per-channel threshold, transparent pixels). */
    @Test
    public void applyThresholdComparesEachChannel() {
        EraserFragment fragment = new EraserFragment();
        int c = Color.rgb(100, 150, 200);
        EraserFragment.seekBarThreshold = 0;
        assertTrue(fragment.applyThreshold(c, c));
        assertFalse(fragment.applyThreshold(Color.rgb(101, 150, 200), c));
        EraserFragment.seekBarThreshold = 30;
        assertTrue(fragment.applyThreshold(Color.rgb(120, 140, 230), c));
        assertFalse(fragment.applyThreshold(Color.rgb(131, 150, 200), c));
        assertFalse(fragment.applyThreshold(Color.rgb(100, 119, 200), c));
        assertFalse(fragment.applyThreshold(Color.rgb(100, 150, 231), c));
        // alpha is not compared, but a fully transparent pixel (0) never matches
        assertTrue(fragment.applyThreshold(Color.argb(10, 100, 150, 200), c));
        assertFalse(fragment.applyThreshold(0, c));
        assertFalse(fragment.applyThreshold(c, 0));
    }

    /**
     * Rule: history holds 150 steps; the oldest (here a lasso) is baked into the base, so undoing
     * everything keeps it. Reset (confirmed) brings the image back; Back asks and closes on Yes.
     */
    @Test
    public void historyLimitBakesOldestStepThenResetAndBack() throws Exception {
        open("lasso.png", 300, 400);
        pick(R.id.btn_lasso, R.id.img_lasso, R.drawable.ic_lasso_press, 100);
        cutLasso(10, 210, 290, 210, 290, 390, 10, 390); // a second finger ends it: nothing of it is kept
        drag(10, 10, 290, 10, 290, 200, 10, 200, 10, 10); // keep only the top half
        assertEquals(LEFT, shown().getPixel(50, 100));
        assertEquals(0, shown().getPixel(50, 300));
        pick(R.id.btn_eraser, R.id.img_eraser, R.drawable.ic_eraser_press, 100);
        for (int i = 0; i < 150; i++) {
            drag(200, 100, 210, 100);
        }
        assertCounters("150", null);
        assertEquals(0, shown().getPixel(205, 100));
        for (int i = 0; i < 150; i++) {
            activity.findViewById(R.id.img_undo).performClick();
        }
        assertCounters(null, "150");
        assertEquals(RIGHT, shown().getPixel(205, 100));
        assertEquals(0, shown().getPixel(50, 300));
        // With no history left, Restore tints the cut half and the eraser takes the tint away.
        pick(R.id.btn_restore, R.id.img_restore, R.drawable.ic_restore_press, 100);
        assertTrue(Color.green(shown().getPixel(50, 300)) > Color.red(shown().getPixel(50, 300)));
        pick(R.id.btn_eraser, R.id.img_eraser, R.drawable.ic_eraser_press, 100);
        assertEquals(0, shown().getPixel(50, 300));

        activity.findViewById(R.id.btn_reset).performClick();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LEFT, shown().getPixel(50, 300));
        assertCounters(null, null);

        activity.onBackPressed();
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /**
     * Rule: a large source is edited scaled down; Done maps the edit onto the source at full size.
     * Saved here in Restore mode, after painting a band of the erased half back.
     */
    @Test
    public void doneAppliesScaledEditToFullSizeSource() throws Exception {
        open("big.png", 1200, 1600);
        Bitmap shown = shown();
        assertTrue(shown.getWidth() < 1200); // the working copy is scaled down
        float k = shown.getWidth() / 1200f;
        pick(R.id.btn_auto, R.id.img_auto, R.drawable.ic_auto_press, 50);
        drag(300 * k, 300 * k, 300 * k, 300 * k);
        waitForFill();
        pick(R.id.btn_restore, R.id.img_restore, R.drawable.ic_restore_press, 100);
        drag(100 * k, 800 * k, 300 * k, 800 * k, 500 * k, 800 * k);

        Bitmap saved = done();
        assertEquals(1200, saved.getWidth());
        assertEquals(1600, saved.getHeight());
        assertEquals(0, Color.alpha(saved.getPixel(300, 300)));
        assertEquals(0, Color.alpha(saved.getPixel(300, 1300)));
        assertEquals(LEFT, saved.getPixel(300, 800));
        assertEquals(RIGHT, saved.getPixel(900, 300));
        assertEquals(RIGHT, saved.getPixel(900, 1300));
    }

    private void open(String name, int w, int h) throws Exception {
        File src = TestSupport.twoColourPng(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), w, h, LEFT, RIGHT);
        Intent intent = new Intent().putExtra("img_file_path", src.getAbsolutePath());
        activity = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        image = activity.findViewById(R.id.imgTouchView);
    }

    private Bitmap shown() {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Taps a tool and checks its pressed icon and its slider panel (sizeMax -1: no panel). */
    private void pick(int button, int icon, int pressed, int sizeMax) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertPressed(icon, pressed);
        View panel = activity.findViewById(R.id.toolPanel);
        assertEquals(sizeMax < 0 ? View.GONE : View.VISIBLE, panel.getVisibility());
        if (sizeMax >= 0) {
            assertEquals(sizeMax, ((SeekBar) activity.findViewById(R.id.seekbar_size)).getMax());
            assertEquals(400, ((SeekBar) activity.findViewById(R.id.seekbar_offset)).getMax());
        }
    }

    private void assertPressed(int icon, int pressed) {
        assertEquals(pressed, shadowOf(((ImageView) activity.findViewById(icon)).getDrawable()).getCreatedFromResId());
    }

    /** A one-finger touch through bitmap points (x, y, ...), the finger held the brush offset below. */
    private void drag(float... xy) {
        float zoom = image.getCurrentZoom();
        PointF t = image.getTransForm();
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            image.dispatchTouchEvent(MotionEvent.obtain(now, now + i, action, xy[i] * zoom + t.x,
                    xy[i + 1] * zoom + t.y + EraserFragment.DEFAULT_SEEKBAR_OFFSET_PROGRESS, 0));
        }
        int n = xy.length;
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + n, MotionEvent.ACTION_UP, xy[n - 2] * zoom + t.x,
                xy[n - 1] * zoom + t.y + EraserFragment.DEFAULT_SEEKBAR_OFFSET_PROGRESS, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A one-finger stroke through bitmap points that a second finger cuts off before the first lifts. */
    private void cutLasso(float... xy) {
        float zoom = image.getCurrentZoom();
        PointF t = image.getTransForm();
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        for (int i = 0; i < xy.length; i += 2) {
            at[0].x = xy[i] * zoom + t.x;
            at[0].y = xy[i + 1] * zoom + t.y + EraserFragment.DEFAULT_SEEKBAR_OFFSET_PROGRESS;
            image.dispatchTouchEvent(MotionEvent.obtain(now, now + i, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        at[1].x = at[0].x;
        at[1].y = at[0].y - 100;
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        for (int action : new int[]{MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_POINTER_UP | second}) {
            image.dispatchTouchEvent(MotionEvent.obtain(now, now + xy.length, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + xy.length, MotionEvent.ACTION_UP, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertCounters(String undo, String redo) {
        TextView undoCount = activity.findViewById(R.id.undoCount), redoCount = activity.findViewById(R.id.redoCount);
        assertEquals(undo, undoCount.getVisibility() == View.VISIBLE ? undoCount.getText().toString() : null);
        assertEquals(redo, redoCount.getVisibility() == View.VISIBLE ? redoCount.getText().toString() : null);
    }

    /** The auto eraser works in the background behind a progress dialog. */
    private void waitForFill() throws Exception {
        final Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !progress.isShowing(), 20000);
    }

    private void clickLatestDialog(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Done, waits for the activity to finish with RESULT_OK and reads the saved file. */
    private Bitmap done() throws Exception {
        activity.findViewById(R.id.menu_done).performClick();
        TestSupport.waitFor(() -> activity.isFinishing(), 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("img_file_path");
        return BitmapFactory.decodeFile(path);
    }
}
