/*
 * Robolectric tests drive the filter screen end to end: `open` starts it with a picture-path extra
 * and drains the main looper, then each test taps views or menu items and polls with
 * `TestSupport.waitFor` until the background work shows. The first test checks the preview's
 * pixels, the strip's labels, the filter set on the preview after a tap, and the PNG and result
 * intent produced by Done. The second covers a missing source, a save blocked by a plain file
 * where the output folder belongs, and the back button. `setUp` resets static state and the output
 * folder so the tests cannot see each other's leftovers.
 */
package com.talvabex.cpphotoeditorsuite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvabex.cpphotoeditorsuite.core.admob.AdvertiseHandler;
import com.talvabex.cpphotoeditorsuite.ui.activity.FilterActivity;
import com.talvabex.cpphotoeditorsuite.ui.helper.FilterHelper;

import org.insta.InstaFilter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filter screen (FilterActivity) previews the picture, applies the tapped filter of
 * its strip and saves the result into PhotoEditorSuite for the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    /**
     * Folder the screen saves into; the first test expects the saved PNG to keep the source file's
     * name, so `beach.png` ends up here.
     */
    private final File out = new File(Environment.getExternalStorageDirectory(), "PhotoEditorSuite");

    @Before
    public void setUp() {
        // Static fields outlive a single test in the same JVM, so each test starts again as a user
        // without pro.
        AdvertiseHandler.hasPurchasedPro = false;
        FilterHelper.destroyFilters();
        // Clears saves from earlier tests and the blocking plain file that
        // `reportsErrorsAndClosesOnBack` creates at this path.
        deleteAll(out);
    }

    /** Job: preview, 18 named filters, tap → filter on the preview, Done → PNG saved and returned. */
    @Test
    public void filtersAndSavesThePicture() throws Exception {
        // The assertions below expect red on the left half and blue on the right half of this 200
        // x 100 source.
        File src = TestSupport.twoColourPng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png"),
                200, 100, Color.RED, Color.BLUE);
        final FilterActivity activity = open("file://" + src.getAbsolutePath());

        final GPUImageView preview = activity.findViewById(R.id.previewImg);
        Bitmap shown = draw(preview);
        // Samples the centre of each half of the drawn preview, which are far enough from the seam
        // that scaling cannot blend the colours.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2));
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() / 2));

        LinearLayout strip = activity.findViewById(R.id.filterContainer);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Each strip item is a `ViewGroup` whose second child is the label `TextView`.
            names.add(((TextView) ((ViewGroup) strip.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        assertEquals(Arrays.asList("Normal", "Amaro", "Rise", "Hudson", "X-Pro II", "Sierra", "Lomo-fi",
                "Earlybird", "Sutro", "Toaster", "Brannan", "Inkwell", "Walden", "Hefe", "Valencia",
                "Nashville", "1977", "Lord Kelvin"), names);

        // Tapping "Earlybird" (index 7) sets FilterHelper's filter 7 on the preview, via the "filter" thread.
        strip.getChildAt(7).performClick();
        // The filter is applied off the main thread, so this polls for up to 5000 ms until the
        // preview holds one.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preview.getFilter() != null;
            }
        }, 5000);
        // `assertSame` shows the preview uses the instance cached by `FilterHelper`, not a fresh
        // copy of the filter.
        assertSame(FilterHelper.getFilter(activity, 7), preview.getFilter());
        assertEquals("earlybird", ((InstaFilter) preview.getFilter()).getName());

        // `clickMenuItem` returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_done));
        // Saving runs asynchronously, and the activity finishes only once it is done, so this is
        // the signal that the file exists.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        }, 5000);
        File saved = new File(out, "beach.png");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(saved.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("img_file_path"));
        Bitmap png = BitmapFactory.decodeFile(saved.getAbsolutePath());
        assertEquals(200, png.getWidth());
        // x = 10 and x = 190 of the 200 px width fall inside the red and blue halves.
        assertEquals(Color.RED, png.getPixel(10, 50));
        assertEquals(Color.BLUE, png.getPixel(190, 50));
    }

    /** Error paths: a missing source shows err_process_img; a failed save shows err_save_img and
     * the screen stays open; the back button closes it. */
    @Test
    public void reportsErrorsAndClosesOnBack() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // Points at a file that is never created, so loading the source fails.
        FilterActivity missing = open(new File(cache, "gone.png").getPath());
        // Searches the whole window, because the message may be shown by any visible `TextView`.
        assertTrue(shows(missing.getWindow().getDecorView(), missing.getString(R.string.err_process_img)));
        assertFalse(missing.isFinishing());

        // A file named PhotoEditorSuite is where the folder should be: the save fails.
        File src = TestSupport.twoColourPng(new File(cache, "cat.png"), 20, 10, Color.RED, Color.BLUE);
        final FilterActivity activity = open(src.getPath());
        out.getParentFile().mkdirs();
        // A plain file at the folder's path means the folder cannot be created, which makes the
        // save fail.
        assertTrue(out.createNewFile());
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(activity.getWindow().getDecorView(), activity.getString(R.string.err_save_img));
            }
        }, 5000);
        // After a failed save the screen must stay open so the user can retry.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnBackFilter).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * `setup()` runs create, start, resume and visible; the idle then runs work the activity
     * posted to the main looper before the test touches it.
     */
    private static FilterActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("img_file_path", path);
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Renders the view into a bitmap of its laid-out size; `createBitmap` throws if the view has
     * zero width or height.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Depth-first search; a `TextView` matches only with equal text and `isShown()`, which needs
     * the view and all its ancestors to be visible.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        // The `instanceof` test in the loop condition makes plain views skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recursive delete: `listFiles` gives null for a plain file or a missing path, so the loop
     * then does nothing, and the return value of `delete` is ignored.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }
}
