/*
 * Robolectric tests that drive BackgroundActivity against StandInApiServer, which TestSupport
 * starts and which records every request body by endpoint name. Before each test, setUp writes a
 * 400x400 photo with a transparent left half and an opaque BLUE right half, and clears the request
 * log. Each test opens the activity on that photo, clicks rows in the shared category and item
 * lists, and advances the main looper. It then checks the saved PNG's pixels, the intents the
 * activity started, the adapter events, or the recorded request bodies. Most waits poll through
 * TestSupport.waitFor with a 10-second limit rather than idling for a fixed time.
 */
package com.talvabex.cpphotoeditorsuite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.optimumbrew.library.core.volley.MyVolley;
import com.talvabex.cpphotoeditorsuite.core.pojo.StickerCategory;
import com.talvabex.cpphotoeditorsuite.ui.activity.BackgroundActivity;
import com.talvabex.cpphotoeditorsuite.ui.activity.BaseFragmentActivity;
import com.talvabex.cpphotoeditorsuite.ui.activity.EraserActivity;
import com.talvabex.cpphotoeditorsuite.ui.activity.FilterActivity;
import com.talvabex.cpphotoeditorsuite.ui.adapter.StickerCategoryAdapter;
import com.talvabex.cpphotoeditorsuite.ui.fragment.ShareImgFragment;
import com.talvabex.cpphotoeditorsuite.ui.view.ScaleEditTextView;
import com.talvabex.cpphotoeditorsuite.ui.view.ScaleEditView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.StandInApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background changer: lists from the stand-in server, paging, composing and saving.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class BackgroundActivityTest {

    /**
     * Endpoint name passed to StandInApiServer.requestsTo. The paging and error tests count and
     * inspect the recorded request bodies for it.
     */
    private static final String BG_IMAGES = "getBackgroundImagesByCategoryId";
    private static final int BLUE = 0xFF1565C0;

    private File photo;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Counts from requestsTo start at zero for this test even while the server stays up
        // between tests.
        StandInApiServer.clearRequests();
        // Left half transparent, so the background shows through there.
        photo = TestSupport.twoColourPng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"),
                400, 400, Color.TRANSPARENT, BLUE);
    }

    /** Job: categories listed, a picked background goes behind the photo, Done saves it and opens the share screen. */
    @Test
    public void pickedBackgroundIsSavedBehindThePhoto() throws Exception {
        BackgroundActivity activity = open();
        RecyclerView categories = activity.findViewById(R.id.listCategory);
        // The server's category list is expected to give Bright and Pastel in this order.
        waitForRows(categories, 2);
        assertEquals("Bright", ((TextView) row(categories, 0).findViewById(R.id.bgCatName)).getText().toString());
        assertEquals("Pastel", ((TextView) row(categories, 1).findViewById(R.id.bgCatName)).getText().toString());

        row(categories, 0).performClick();
        RecyclerView images = activity.findViewById(R.id.listItems);
        // Ten rows is page 1; the paging test shows it is asked for with item_count 10.
        waitForRows(images, 10);
        final ImageView bg = activity.findViewById(R.id.bgImg);
        row(images, 0).performClick();
        // The picked image loads asynchronously, so the test polls until the background view has a
        // drawable.
        TestSupport.waitFor(() -> bg.getDrawable() != null, 10000);

        // The samples sit at a quarter and three quarters of the width, half the height. The first
        // falls in the photo's transparent half, where only the background shows; the second falls
        // in its opaque BLUE half, which must cover the background.
        Bitmap saved = BitmapFactory.decodeFile(done(activity));
        int w = saved.getWidth(), h = saved.getHeight();
        assertEquals(0xFFF44336, saved.getPixel(w / 4, h / 2)); // image 101 through the transparent half
        assertEquals(BLUE, saved.getPixel(3 * w / 4, h / 2));
    }

    /** Job: a frame, a sticker dragged to a new place and a coloured text are drawn into the saved picture. */
    @Test
    public void frameStickerAndTextAreSaved() throws Exception {
        BackgroundActivity activity = open();
        RecyclerView categories = activity.findViewById(R.id.listCategory);
        RecyclerView items = activity.findViewById(R.id.listItems);
        // The frame, sticker and text buttons reuse the same two lists, refilling them with that
        // tool's categories and items.
        activity.findViewById(R.id.btnFrame).performClick();
        waitForRows(categories, 1);
        row(categories, 0).performClick();
        waitForRows(items, 3);
        row(items, 0).performClick(); // black border
        final ImageView frame = activity.findViewById(R.id.frameImg);
        TestSupport.waitFor(() -> frame.getDrawable() != null, 10000);

        activity.findViewById(R.id.btnSticker).performClick();
        waitForRows(categories, 1);
        row(categories, 0).performClick();
        waitForRows(items, 3);
        row(items, 0).performClick(); // orange dot
        // The sticker is added as a ScaleEditView at child 0, and the text later at child 1.
        final ViewGroup layers = activity.findViewById(R.id.layerContainer);
        TestSupport.waitFor(() -> ((ImageView) ((ScaleEditView) layers.getChildAt(0)).getContent()).getDrawable() != null, 10000);
        // The drag moves (-150, +150). The saved-pixel checks at (w/2 - 150, h/2 + 220) and (w/2,
        // h/2 + 70) are exactly this move apart.
        drag(layers, layers.getWidth() / 2f, layers.getHeight() / 2f, -150, 150);

        activity.findViewById(R.id.btnText).performClick();
        idle();
        // In text mode the category list holds colours and the item list holds fonts; row 1 of
        // each is picked.
        row(categories, 1).performClick(); // white
        row(items, 1).performClick();
        EditText text = (EditText) ((ScaleEditTextView) layers.getChildAt(1)).getContent();
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals("Your text", text.getText().toString());
        // The two typefaces must be the same Typeface object, not merely equal.
        assertSame(((TextView) row(items, 1).findViewById(R.id.previewText)).getTypeface(), text.getTypeface());

        Bitmap saved = BitmapFactory.decodeFile(done(activity));
        int w = saved.getWidth(), h = saved.getHeight();
        // A pixel four columns in from the left edge must come from the black border frame.
        assertEquals(Color.BLACK, saved.getPixel(4, h / 2));
        assertEquals(0xFFFF5722, saved.getPixel(w / 2 - 150, h / 2 + 220));
        assertNotEquals(0xFFFF5722, saved.getPixel(w / 2, h / 2 + 70)); // no longer where it started
        // Counts pure-white pixels in a 200x40 box (8000 pixels) around the centre. Needing only
        // more than 10 keeps the check independent of font shapes and anti-aliasing.
        int white = 0;
        for (int x = w / 2 - 100; x < w / 2 + 100; x++) {
            for (int y = h / 2 - 20; y < h / 2 + 20; y++) {
                white += saved.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        assertTrue("text pixels: " + white, white > 10);
    }

    /** Job: the eraser's result replaces the photo (and is what the filter gets); a cancelled filter keeps it. */
    @Test
    public void eraserResultReplacesThePhoto() throws Exception {
        BackgroundActivity activity = open();
        // The shadow records started intents, and receiveResult delivers a result without running
        // EraserActivity or FilterActivity.
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btnEraser).performClick();
        Intent eraser = shadow.getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals("file://" + photo, eraser.getStringExtra("img_file_path"));

        // An all-green result image means photoPixel reads green wherever it samples.
        File erased = TestSupport.twoColourPng(new File(photo.getParent(), "erased.png"), 400, 400, Color.GREEN, Color.GREEN);
        shadow.receiveResult(eraser, Activity.RESULT_OK, new Intent().putExtra("img_file_path", erased.getPath()));
        assertEquals(Color.GREEN, photoPixel(activity));

        activity.findViewById(R.id.btnFilter).performClick();
        Intent filter = shadow.getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals(erased.getPath(), filter.getStringExtra("img_file_path"));
        // A cancelled result carries a different path, yet the photo stays green, so a
        // RESULT_CANCELED extra is not applied.
        shadow.receiveResult(filter, Activity.RESULT_CANCELED, new Intent().putExtra("img_file_path", photo.getPath()));
        assertEquals(Color.GREEN, photoPixel(activity));
    }

    /**
     * Paging rule: the next page is asked for only while the server says is_next_page, a loading
     * row stands at the end meanwhile and goes when the page is in; nothing is asked after the last page.
     */
    @Test
    public void pagesAreAskedOnlyWhileThereIsANextPage() throws Exception {
        BackgroundActivity activity = open();
        RecyclerView categories = activity.findViewById(R.id.listCategory);
        waitForRows(categories, 2);
        row(categories, 0).performClick();
        RecyclerView images = activity.findViewById(R.id.listItems);
        final List<String> events = new ArrayList<>();
        // Only insertions are logged. Page 2 arriving is not an insertion here, so the sole event
        // is the loading row.
        images.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("insert " + positionStart);
            }
        });
        waitForRows(images, 10);
        // Scrolling to the last row of page 1 (position 9) is what triggers the page 2 request.
        images.scrollToPosition(9);
        // Twelve rows means page 2 brought two items.
        waitForRows(images, 12);
        assertEquals("[insert 10]", events.toString()); // the loading row after page 1
        // Every one of the 12 rows has view type 0, so the loading row is gone once the page is
        // in.
        for (int i = 0; i < 12; i++) {
            assertEquals(0, images.getAdapter().getItemViewType(i));
        }
        List<String> asked = StandInApiServer.requestsTo(BG_IMAGES);
        assertEquals(2, asked.size());
        // Request bodies are JSON text: page 1 carries item_count 10, and page 2 carries
        // category_id 1 of the clicked Bright category.
        assertTrue(asked.get(0), asked.get(0).matches(".*\"page\":1.*") && asked.get(0).contains("\"item_count\":10"));
        assertTrue(asked.get(1), asked.get(1).matches(".*\"page\":2.*") && asked.get(1).contains("\"category_id\":1"));

        // Last pages: scrolling to the ends asks for nothing more.
        images.scrollToPosition(11);
        categories.scrollToPosition(1);
        idleFor(500);
        assertEquals(2, StandInApiServer.requestsTo(BG_IMAGES).size());
        assertEquals(1, StandInApiServer.requestsTo("getBackgroundCategory").size());
    }

    /**
     * Error path: with the server down the editor shows an error and keeps working; a failed
     * page drops its loading row and is asked for again on the next scroll.
     */
    @Test
    public void unreachableServerShowsErrorAndEditorStaysUsable() throws Exception {
        // The server is stopped before open, so the very first category request fails.
        StandInApiServer.stop();
        try {
            final BackgroundActivity activity = open();
            // shows searches the decor view tree for a visible TextView with the error text.
            TestSupport.waitFor(() -> shows(activity.getWindow().getDecorView(), "Could not reach the server."), 10000);
            RecyclerView categories = activity.findViewById(R.id.listCategory);
            assertEquals(0, categories.getAdapter().getItemCount());

            TestSupport.startServer();
            // With the server back, tapping the background tool must load the categories again.
            activity.findViewById(R.id.btnBackground).performClick();
            waitForRows(categories, 2);
            row(categories, 0).performClick();
            final RecyclerView images = activity.findViewById(R.id.listItems);
            final List<String> events = new ArrayList<>();
            // The server goes down as soon as page 1 is in, so page 2 fails.
            images.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // The first onChanged is page 1 arriving. Stopping the server only then, and
                    // only once, makes exactly the page 2 request fail.
                    if (events.isEmpty()) {
                        StandInApiServer.stop();
                    }
                    events.add("changed");
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    events.add("insert " + positionStart);
                }
            });
            waitForRows(images, 10);
            images.scrollToPosition(9);
            // Failed page: its loading row goes again (and the page may be asked for again).
            TestSupport.waitFor(() -> events.size() >= 3 && images.getAdapter().getItemCount() == 10, 10000);
            assertEquals("[changed, insert 10, changed]", events.subList(0, 3).toString());

            TestSupport.startServer();
            // Scrolling away and back to position 9 triggers the page 2 request again.
            images.scrollToPosition(0);
            idleFor(100);
            images.scrollToPosition(9);
            waitForRows(images, 12);
            // Index 1 is the second image request the server recorded, which must again ask for
            // page 2.
            assertTrue(StandInApiServer.requestsTo(BG_IMAGES).get(1).matches(".*\"page\":2.*"));
        } finally {
            // Restarts the server even when an assertion above fails, so later tests find it
            // running.
            TestSupport.startServer();
        }
    }

    /**
     * Rule: a sticker category without an image, bound to a row that showed another category's
     * thumbnail, shows the placeholder.
     */
    @Test
    public void categoryWithoutImageShowsPlaceholderInRecycledRow() throws Exception {
        BackgroundActivity activity = open();
        ArrayList<StickerCategory> list = new ArrayList<>();
        list.add(new Gson().fromJson("{\"name\":\"Photo\",\"thumbnail_sticker_category_img\":\"file://" + photo + "\"}",
                StickerCategory.class));
        list.add(new Gson().fromJson("{\"name\":\"Plain\"}", StickerCategory.class));
        StickerCategoryAdapter adapter = new StickerCategoryAdapter(activity, MyVolley.getInstance(activity).getImageLoader(), list, null);
        // One view holder is created and bound twice, which reproduces a recycled row.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder((ViewGroup) activity.findViewById(R.id.listCategory), 0);
        final ImageView thumb = row.itemView.findViewById(R.id.bgThumbnail);
        adapter.onBindViewHolder(row, 0);
        // Waits until the first category's thumbnail has replaced the app_img_loader placeholder.
        TestSupport.waitFor(() -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.app_img_loader, 10000);
        adapter.onBindViewHolder(row, 1);
        idleFor(100);
        // After rebinding to the category without an image, the row must show the placeholder
        // again, not the previous thumbnail.
        assertEquals(R.drawable.app_img_loader, shadowOf(thumb.getDrawable()).getCreatedFromResId());
    }

    /**
     * setup() takes the activity through create, start and resume. The 100 ms idle lets its posted
     * work, such as starting list requests, run.
     */
    private BackgroundActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundActivity.class);
        intent.putExtra("img_file_path", "file://" + photo);
        BackgroundActivity activity = Robolectric.buildActivity(BackgroundActivity.class, intent).setup().get();
        idleFor(100);
        return activity;
    }

    /** Done: the saved file is a PNG in PhotoEditorSuite, handed to the share screen; returns its path. */
    private static String done(BackgroundActivity activity) {
        // Done starts BaseFragmentActivity hosting a ShareImgFragment. The saved path comes inside
        // its "bundle" extra.
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getSerializableExtra("EXTRA_FRAGMENT_SIGNUP") instanceof ShareImgFragment);
        Bundle bundle = share.getBundleExtra("bundle");
        String path = bundle.getString("img_file_path");
        File dir = new File(Environment.getExternalStorageDirectory(), "PhotoEditorSuite");
        assertEquals(dir, new File(path).getParentFile());
        assertTrue(path, path.endsWith(".png") && new File(path).isFile());
        return path;
    }

    /**
     * Samples a quarter of the width and half the height, a point that lies in the original
     * photo's transparent half.
     */
    private static int photoPixel(BackgroundActivity activity) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photoImg)).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 2);
    }

    /**
     * Waits until the adapter holds at least count items, a row is laid out, and the last item has
     * view type 0 (not the loading row). It then idles 50 ms so the rows bind.
     */
    private static void waitForRows(final RecyclerView list, final int count) throws Exception {
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() >= count && list.getChildCount() > 0
                && list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == 0, 10000);
        idleFor(50);
    }

    /** One finger from (x, y) moved by (dx, dy) in steps. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        // Ten MOVE events, 10 ms apart, cover the distance in tenths; for dx = -150 each step
        // moves -15. UP comes at t + 110.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // wait for rows first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first search. A matching TextView that is not shown returns false, and the search goes
     * on through its siblings.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle() {
        // idle() runs the tasks already due on the main looper, while idleFor also moves the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }
}
