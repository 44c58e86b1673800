/*
 * Lets the user remove parts of an image and saves the result at full size. The image is loaded
 * and scaled to fit the screen, shown in a zoomable view, and edited in one of four ways: hand
 * strokes, a restore brush that paints the scaled base back, a colour-threshold flood fill started
 * by a tap, or a lasso that keeps only the enclosed area. Touches are mapped from view to bitmap
 * coordinates and drawn into imgBitmap through one shared Canvas. Each finished step is pushed
 * onto four index-aligned history lists, which undo, redo and mode switches replay on top of
 * BmCopy. On done, the edits become a mask that is applied to the full-size original, saved after
 * a storage permission check, and the saved path is returned to the host activity.
 */
package com.talvabex.cpphotoeditorsuite.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.core.admob.AdvertiseHandler;
import com.talvabex.cpphotoeditorsuite.session.SessionManager;
import com.talvabex.cpphotoeditorsuite.ui.activity.BackgroundActivity;
import com.talvabex.cpphotoeditorsuite.ui.activity.EraserActivity;
import com.talvabex.cpphotoeditorsuite.ui.dialog.ConfirmDialog;
import com.talvabex.cpphotoeditorsuite.ui.dialog.OnDialogClickListener;
import com.talvabex.cpphotoeditorsuite.ui.helper.ValueHelper;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.OnEraserChangeListener;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.OnHistoryClickListener;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.OnMenuListener;
import com.talvabex.cpphotoeditorsuite.ui.utils.BitmapUtils;
import com.talvabex.cpphotoeditorsuite.ui.utils.FileUtils;
import com.talvabex.cpphotoeditorsuite.ui.utils.PixelUtils;
import com.talvabex.cpphotoeditorsuite.ui.view.BrushView;
import com.talvabex.cpphotoeditorsuite.ui.view.TouchImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;

/**
 * @desc EraserFragment defines the functionality of the Eraser Module
 * (manual eraser, auto eraser, lasso and restore).
 */
@SuppressWarnings("ALL")
public class EraserFragment extends Fragment implements View.OnTouchListener, OnEraserChangeListener, OnHistoryClickListener, OnMenuListener {

    private static final String TAG = "EraserFragment";

    private String PATH_EDITED_IMG;

    private LinearLayout containerView;

    private TouchImageView touchImageView; //imageview to view image

    /**
     * processedBm is the screen-sized base, and is originalBm itself when no downscale happened.
     * BmCopy is a mutable copy that every history replay starts from, and the oldest step is baked
     * into it once history passes 150 entries. imgBitmap is the bitmap shown in the view and
     * edited through canvas.
     */
    private Bitmap processedBm = null, BmCopy = null, imgBitmap = null;

    /**
     * Draws into imgBitmap; it is rebuilt in processBitmap and used by every live stroke, lasso,
     * restore overlay and replay.
     */
    private Canvas canvas = null;

    private Path path; //Path for various drawing moves.

    private boolean isZoomMode; //Flag to track whether currently edit mode is zoom mode or not

    public static boolean CANVAS_BG = false; // to check for bg chnage

    // eraser_mode: 1 eraser, 2 restore, 4 auto eraser, 7 lasso; history stores 6 for auto eraser steps
    private int touch_status, eraser_mode, eraserStroke, drawStepLimit, drawStepCount; //all modes are stored in integer form and performed opreation accordingly

    /**
     * Undo and redo stacks of stroke or lasso paths. Index i here matches index i in the point-set
     * lists, the mode trackers and the stroke-width trackers, and every push or pop moves all four
     * together.
     */
    private ArrayList<Path> undoEraseArray, redoEraseArray;

    /**
     * modeTracker holds one code per history entry: 1 erase, 2 restore, 6 fill, 7 lasso.
     * eraserStrokeTracker holds the stroke width in bitmap pixels. The two Undo-suffixed vectors
     * are the redo side of the same data.
     */
    private Vector<Integer> modeTracker, modeTrackerUndo, eraserStrokeTracker, eraserStrokeTrackerUndo;

    /**
     * Set once a stroke has taken drawStepLimit move steps; from then on a second finger no longer
     * hands the gesture to the image view.
     */
    private boolean drawLimitReached;

    /**
     * True while a tap-started fill is active, so seekbar changes redo it. It is cleared on undo,
     * redo and reset, and by a seed that lies outside the image or is transparent.
     */
    private boolean isAutoErasing;

    /**
     * ProcessBitmapTask uses this flag to decide whether the edits are mapped back onto originalBm
     * through a mask or imgBitmap is saved as it is.
     */
    private boolean isBmSuccess; // to check whether a scaled copy of the original bitmap has been formed successfully

    private float density;

    /**
     * Display size filled in by initContainer; its centre is where the brush is placed on start.
     */
    private Point viewPoint = null;

    private AdvertiseHandler advertiseHandler;

    private Bitmap originalBm = null;

    private int screenWidth = 0; // contain screen width

    private int BitmapContainerHeight = 0; // contain container height for bitmap

    private boolean hasPurchasedPro;

    private static final int REQUEST_CODE_ASK_STORAGE_PERMISSIONS = 123;

    /**
     * Static tolerance per RGB channel used by applyThreshold. init resets the size and offset
     * statics but leaves this one alone, so its value carries over between instances.
     */
    public static int seekBarThreshold = ValueHelper.DEFAULT_ERASER_THRESHOLD;

    /**
     * Static brush diameter in screen pixels. init resets it to 70, and the size seekbar sets it
     * to its progress plus 20.
     */
    public static float DEFAULT_ERASER_SIZE = 70;
    /**
     * Static vertical gap, in screen pixels, between the finger and the brush. Touch y values are
     * reduced by this gap before they are mapped to the bitmap.
     */
    public static int DEFAULT_SEEKBAR_OFFSET_PROGRESS = ValueHelper.DEFAULT_ERASER_OFFSET;

    private InterstitialAd mInterstitialAd;

    private EraserActivity mActivity;

    /**
     * Collects the pixels the current fill cleared; feedHistory moves it into undoAutoArray and
     * starts a new empty vector.
     */
    private Vector<Point> pointVector; // vector array for saving point array

    /**
     * Point sets for each history step. They are empty for stroke and lasso steps, and hold the
     * cleared pixels for fill steps.
     */
    private ArrayList<Vector<Point>> undoAutoArray, redoAutoArray;

    private ProgressBar progressBar;

    /**
     * Fill seed in bitmap coordinates, kept so that a threshold change can redo the fill from the
     * same spot.
     */
    private int seedX, seedY;

    /**
     * Set once a stroke point lands inside the bitmap; strokes that never do so are not added to
     * history.
     */
    private boolean isDrawAnything;

    /**
     * Final image built by ProcessBitmapTask and passed to SaveBitmapFileTask once the permissions
     * allow.
     */
    private Bitmap savedBitmap; // variable to save image

    private BrushView brushview;

    private float moveX, moveY;

    /**
     * Modal spinner shown while a fill runs; it is created on first use and reused afterwards.
     */
    private ProgressDialog progress;

    /**
     * Tells AutoRemoveTask to revert the newest history step before it fills again from the stored
     * seed.
     */
    private boolean isThresholdChange;

    private boolean isAutoRemoveRunning, isThresholdPending; // one fill at a time; a change during it waits

    public EraserFragment() {
    }

    /**
     * Static flag set while a save is in progress; hideLoader clears it after a delay, and each
     * change asks the activity to rebuild its options menu.
     */
    public static boolean mShowLoader = false;

    /**
     * The bundle should carry img_file_path, which onCreate reads.
     */
    public static EraserFragment newInstance(Bundle bundle) {
        EraserFragment eraserFragment = new EraserFragment();
        eraserFragment.setArguments(bundle);
        return eraserFragment;
    }

    /**
     * Reads the purchase state and the source path before any view exists. Without arguments
     * PATH_EDITED_IMG stays null, and generateBmFromPath then reports failure.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasPurchasedPro = SessionManager.getInstance().isPurchasedAdFree();

        advertiseHandler = new AdvertiseHandler(getActivity());
        Bundle bundle = getArguments();
        Log.d(TAG, "bundle: " + bundle);
        if (bundle != null) {
            PATH_EDITED_IMG = bundle.getString("img_file_path");
            PATH_EDITED_IMG = PATH_EDITED_IMG != null ? PATH_EDITED_IMG.replace("file://", "") : "";
        }
        Log.d(TAG, "PATH_EDITED_IMG: " + PATH_EDITED_IMG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_eraser, container, false);
    }

    /**
     * The order of these calls matters. screenWidth feeds the decode, init creates the history
     * lists that processBitmap clears, and initContainer sets BitmapContainerHeight and viewPoint
     * before processBitmap and rearrangeBrush use them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        containerView = (LinearLayout) view.findViewById(R.id.container_view);
        brushview = (BrushView) view.findViewById(R.id.imgBrush);
        touchImageView = (TouchImageView) view.findViewById(R.id.imgTouchView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displaymetrics);

        screenWidth = displaymetrics.widthPixels;

        loadIntertitialAd();
        initPathNVector();
        init();
        initContainer();
        /*Setup Image finishes*/
        if (!generateBmFromPath(PATH_EDITED_IMG)) {
            // When the path cannot be loaded, a bundled drawable is edited instead so the screen
            // still opens; the activity closes only if that decode also fails.
            Snackbar.make(touchImageView, R.string.err_process_img, Snackbar.LENGTH_LONG).show();
            try {
                originalBm = BitmapFactory.decodeResource(getResources(), R.drawable.app_img_loader);
            } catch (Throwable th) {
                th.printStackTrace();
                originalBm = null;
            }
        }
        if (originalBm != null) {
            processBitmap();
            setHistoryClickListener();
            // The brush starts at the centre of the display size measured in initContainer.
            rearrangeBrush(viewPoint.x / 2, viewPoint.y / 2);
        } else {
            Toast.makeText(getActivity(), R.string.err_process_img, Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }

    /**
     * Returns true only when the path is non-null, the file exists and BitmapUtils returns without
     * throwing; any exception is swallowed and the result is false. An earlier originalBm is
     * recycled before the decode, so it is gone even when the new decode fails.
     */
    public boolean generateBmFromPath(String imgPath) {
        boolean resultSuccess = false;
        if (imgPath != null) {
            File actualFile = new File(imgPath);
            if (actualFile.exists()) {
                if (originalBm != null) {
                    originalBm.recycle();
                    originalBm = null;
                }
                try {
                    originalBm = new BitmapUtils(getActivity().getApplicationContext()).OutputBitmap(
                            imgPath,
                            screenWidth);
                    resultSuccess = true;
                } catch (Exception e) {
                }
            }
        }
        return resultSuccess;
    }

    /**
     * Rebuilds the working bitmaps from originalBm. processedBm is the scaled base, BmCopy is a
     * mutable copy of it, and imgBitmap is a blank ARGB_8888 bitmap with BmCopy drawn in, which
     * the view shows. Any failure here closes the activity. The touch listener, the menu footer
     * and an empty history are set up afterwards.
     */
    private void processBitmap() {
        /*Set image into imageview*/
        try {
            isBmSuccess = false;
            if (processedBm != null) {
                processedBm.recycle();
                processedBm = null;
            }
            if (imgBitmap != null) {
                imgBitmap.recycle();
                imgBitmap = null;
            }
            canvas = null;
            processedBm = this.getBitmapFromOriginal(true);
            // When getBitmapFromOriginal returns originalBm unscaled, processedBm is that same
            // object, so this copy keeps BmCopy separate from both.
            BmCopy = processedBm.copy(Bitmap.Config.ARGB_8888, true);
            imgBitmap = Bitmap.createBitmap(
                    BmCopy.getWidth(),
                    BmCopy.getHeight(),
                    Bitmap.Config.ARGB_8888);

            canvas = new Canvas(imgBitmap);
            canvas.drawBitmap(BmCopy, 0, 0, null);
            touchImageView.setImageBitmap(imgBitmap);
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.err_process_img, Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

        touchImageView.setOnTouchListener(this);
        setUpMenuFooter();
        resetAll();
    }

    /**
     * Scales originalBm to fit while keeping its aspect ratio. An image wider than it is tall
     * takes the screen width; any other, square included, takes the container height. Example:
     * 2000x1000 on a 1080-pixel-wide screen gives 1080x540 with ratio 0.54. If either target side
     * would exceed the source, or allocation fails, originalBm itself is returned and isBmSuccess
     * stays false.
     */
    private Bitmap getBitmapFromOriginal(boolean solid) {
        Bitmap converted = originalBm;
        float width = originalBm.getWidth();
        float height = originalBm.getHeight();
        float newWidth;
        float newHeight;
        if (width > height) {
            newWidth = screenWidth;
            newHeight = (screenWidth * height) / width;
        } else {
            newWidth = (BitmapContainerHeight * width) / height;
            newHeight = BitmapContainerHeight;
        }
        if (newWidth > width || newHeight > height) {
            return converted;
        }

        try {

            converted = Bitmap.createBitmap((int) newWidth, (int) newHeight, Bitmap.Config.ARGB_8888);

            Canvas cvs = new Canvas(converted);
            float ratio = newWidth / width;

            // Because ratio equals newHeight/height in both branches, this offset is about zero;
            // in the 1080x540 example it is (540 - 1000*0.54)/2 = 0.
            float toTransY = (newHeight - (height * ratio)) / 2;
            Matrix matrix = new Matrix();
            matrix.postTranslate(0, toTransY);
            // preScale puts the scale before the translation, so the offset is measured in target
            // pixels.
            matrix.preScale(ratio, ratio);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            cvs.drawBitmap(originalBm, matrix, paint);
            // Only a real downscale sets this flag; ProcessBitmapTask then maps the edits back to
            // the full size of originalBm.
            isBmSuccess = true;

        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            converted = originalBm;
        } catch (Throwable t) {
            t.printStackTrace();
            converted = originalBm;
        }
        return converted;
    }

    /**
     * function to replace the footer tab
     */
    public void setUpMenuFooter() {
        // Installs a new MenuFragment in the footer and registers this fragment to receive its
        // tool and seekbar events.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.menu_footer, MenuFragment.newInstance(this)
                        .setOnMenuListener(this)).commit();
    }


    /**
     * Computes the height left for the image: display height minus both footers and the theme's
     * action bar height, which counts as 0 if the attribute does not resolve. Example: a
     * 1920-pixel display with footers of 150 and 120 pixels and a 168-pixel bar gives 1482.
     */
    private void initContainer() {
        Display display = getActivity().getWindowManager()
                .getDefaultDisplay();

        viewPoint = new Point();
        density = getResources().getDisplayMetrics().density * 66;
        display.getSize(viewPoint);
        int mActionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        BitmapContainerHeight = (viewPoint.y) -
                PixelUtils.calcHeightByPixel(getActivity(), R.dimen.main_footer_height) -
                PixelUtils.calcHeightByPixel(getActivity(), R.dimen.sbmain_footer_height) - mActionBarHeight;
        Log.d(TAG, "BitmapContainerHeight " + BitmapContainerHeight);
    }

    /**
     * Asks before leaving; only the positive button finishes the activity, and no edits are saved
     * on that path.
     */
    public void confirmClose() {
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(
                getString(R.string.dialog_confirm),
                getString(R.string.stop_editing_dialog),
                getString(R.string.yes),
                getString(R.string.no));
        confirmDialog.setOnClickListener(new OnDialogClickListener() {
            @Override
            public void onDialogClick(DialogInterface dialogInterface, int which, Object tag) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getActivity().finish();
                }
            }
        });
        ConfirmDialog.show(confirmDialog, getActivity());
    }

    /**
     * function which will execute on click of done
     */

    public void clickDone() {
        // Builds the final bitmap in the background; its completion leads to the permission check
        // and then the save.
        new ProcessBitmapTask().execute();
    }

    /**
     * Switches to the manual eraser. When leaving restore mode, eraser_mode is changed before the
     * redraw so that reDrawCanvasAsModeChange rebuilds the image without the green overlay.
     */
    @Override
    public void OnEraser() {
        if (eraser_mode == 2) {
            eraser_mode = 1;
            //Clear redraw Canvas
            reDrawCanvasAsModeChange(false);
        }
        isZoomMode = false;
        eraser_mode = 1;
        brushview.setMode(BrushView.MODE_ERASER);
        brushview.invalidate();
    }

    /**
     * Switches to tap-to-fill mode. Coming from another mode clears isAutoErasing, so a seekbar
     * change does not redo an old fill until the user taps again.
     */
    @Override
    public void OnAuto() {
        if (eraser_mode != 4) {
            isAutoErasing = false;
        }
        if (eraser_mode == 2) {
            eraser_mode = 4;
            //Clear redraw Canvas
            reDrawCanvasAsModeChange(false);
        }
        eraser_mode = 4;
        isZoomMode = false;
        brushview.setMode(BrushView.MODE_AUTO);
        brushview.invalidate();
    }

    /**
     * Switches to lasso mode, dropping the restore overlay first in the same way as OnEraser.
     */
    @Override
    public void OnLasso() {
        if (eraser_mode == 2) {
            eraser_mode = 7;
            //Clear redraw Canvas
            reDrawCanvasAsModeChange(false);
        }
        isZoomMode = false;
        eraser_mode = 7;
        brushview.setMode(BrushView.MODE_LASSO);
        brushview.invalidate();
    }

    /**
     * Enters restore mode by drawing processedBm, then a translucent green layer, then a copy of
     * the current image on top. Erased areas therefore show the base tinted green, while kept
     * pixels cover it. The overlay is only built when coming from another mode, so repeated calls
     * do not stack layers.
     */
    @Override
    public void OnRestore() {
        if (imgBitmap != null && processedBm != null) {
            try {
                if (eraser_mode != 2) {
                    Bitmap tempBm = imgBitmap.copy(imgBitmap.getConfig(), false);
                    canvas.drawBitmap(processedBm, 0, 0, null);
                    canvas.drawColor(Color.argb(150, 0, 255, 20)); // semi-transparent green overlay
                    canvas.drawBitmap(tempBm, 0, 0, null);
                }
                isZoomMode = false;
                eraser_mode = 2;
                brushview.setMode(BrushView.MODE_ERASER);
                brushview.invalidate();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Zoom mode hands every touch to the image view until another tool is chosen.
     */
    @Override
    public void OnZoom() {
        try {
            isZoomMode = true;
            brushview.setMode(BrushView.MODE_ZOOM);
            brushview.invalidate();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Discards all edits. The history is cleared, processedBm is drawn over imgBitmap so erased
     * pixels are painted back from the base, and BmCopy becomes a fresh copy so later replays and
     * bakes start clean.
     */
    @Override
    public void OnReset() {
        if (processedBm != null) {
            try {
                resetAll();
                canvas.drawBitmap(processedBm, 0, 0, null);
                if (BmCopy != null) {
                    BmCopy.recycle();
                    BmCopy = null;
                }
                BmCopy = processedBm.copy(processedBm.getConfig(), true);
                touchImageView.invalidate();
                isAutoErasing = false;
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Empties all eight history lists and greys out both buttons; the activity calls are skipped
     * when the activity is missing or the fragment is detached.
     */
    public void resetAll() {
        undoAutoArray.clear();
        redoAutoArray.clear();
        undoEraseArray.clear();
        eraserStrokeTracker.clear();
        modeTracker.clear();
        redoEraseArray.clear();
        eraserStrokeTrackerUndo.clear();
        modeTrackerUndo.clear();
        if (mActivity != null && isAdded()) {
            mActivity.setUndoAlpha(0.5f);
            mActivity.setRedoAlpha(0.5f);
            mActivity.updateHistoryCounter(undoEraseArray.size(), redoEraseArray.size());
        }
    }

    /**
     * Drops only the redo side. It is called when a new stroke starts or a fill completes, and it
     * greys out redo.
     */
    public void resetRedo() {
        redoAutoArray.clear();
        redoEraseArray.clear();
        eraserStrokeTrackerUndo.clear();
        modeTrackerUndo.clear();
        if (mActivity != null && isAdded()) {
            mActivity.setRedoAlpha(0.5f);
            mActivity.updateHistoryCounter(undoEraseArray.size(), redoEraseArray.size());
        }
    }

    /**
     * @param changeEraserSize preforms logic to change the size of eraser as well as paint stroke size also
     */
    @Override
    public void OnEraserSizeChange(int changeEraserSize) {
        // In auto mode the seekbar sets the colour threshold instead of the brush size. If a fill
        // is active, it is redone from the same seed with the new threshold. isThresholdChange
        // makes AutoRemoveTask revert the previous fill first. While a fill runs, the change waits
        // and the fill is redone at the latest threshold when it ends.
        if (eraser_mode == 4) {
            seekBarThreshold = changeEraserSize;
            if (isAutoErasing) {
                isThresholdChange = true;
                if (isAutoRemoveRunning) {
                    isThresholdPending = true;
                } else {
                    runEraserInBG();
                }
            }
        } else if (eraser_mode != 3) {
            // Example: a seekbar progress of 50 gives a 70-pixel brush, which is a radius of 35 in
            // BrushView. Mode 3 leaves the size unchanged.
            DEFAULT_ERASER_SIZE = changeEraserSize + 20;
            updateEraserSize();
        }
    }

    private void updateEraserSize() {
        brushview.eraser_radius = DEFAULT_ERASER_SIZE / 2f;
        brushview.invalidate();
    }

    /**
     * Stores the offset in the static field so that later touch mapping and rearrangeBrush use the
     * new value.
     */
    @Override
    public void OnEraserOffsetChange(int changeInEraserOffset) {
        DEFAULT_SEEKBAR_OFFSET_PROGRESS = changeInEraserOffset;
        updateEraserOffset();
    }

    private void updateEraserOffset() {
        brushview.offset = DEFAULT_SEEKBAR_OFFSET_PROGRESS;
        brushview.invalidate();
    }

    @Override
    public void OnBgChangeListener(int backgroundResId) {
        Log.d(TAG, "OnBgChangeListener() ->" + CANVAS_BG);
        // CANVAS_BG flips on every call, whatever resource is passed.
        CANVAS_BG = !CANVAS_BG;
        containerView.setBackgroundResource(backgroundResId);
    }

    /**
     * Routes each touch event. In zoom mode, or with two or more fingers before the stroke reached
     * drawStepLimit moves, the event goes to the image view for pan and zoom, and any stroke
     * already begun is dropped. Otherwise a single finger draws: down starts a path, move extends
     * it, and up or pointer-up finishes the step.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean actionHandled = true;
        moveX = event.getX();
        moveY = event.getY();
        int action = event.getAction();

        // multi-touch is passed to the image view unless a stroke already reached the step limit
        if (isZoomMode || (event.getPointerCount() > 1 && !drawLimitReached)) {
            // A stroke already begun is discarded. Eraser and restore strokes were painted live,
            // so the image is rebuilt from history; a lasso was only traced in BrushView, so only
            // its outline is cleared.
            if (drawStepCount > 0) {
                if (eraser_mode == 1 || eraser_mode == 2) {
                    reDrawCanvasAsModeChange(false);
                    path.reset();
                } else if (eraser_mode == 7) {
                    brushview.resetPath();
                    brushview.invalidate();
                    path.reset();
                }
                drawStepCount = 0;
            }
            touchImageView.onTouchEvent(event);
            touch_status = 0;
        } else {
            // Down resets the per-stroke state and also passes the event to the image view.
            if (action == MotionEvent.ACTION_DOWN) {
                isDrawAnything = false;
                touchImageView.onTouchEvent(event);
                touch_status = 1;
                drawStepCount = 0;
                drawLimitReached = false;
                //Calculate PointX and PointY with scale Factor added
                if (eraser_mode == 1 || eraser_mode == 2 || eraser_mode == 7)
                    startDrawing(event.getX(), event.getY());
                if (eraser_mode == 7) {
                    brushview.drawPath(event.getX(), event.getY());
                }
                rearrangeBrush(event.getX(), event.getY());
            } else if (action == MotionEvent.ACTION_MOVE) {
                // touch_status stays 0 after a zoom gesture, so moves that arrive without a fresh
                // down are ignored.
                if (touch_status == 1) {
                    moveX = event.getX();
                    moveY = event.getY();
                    //eraser shapes
                    if (eraser_mode == 7) {
                        brushview.performLasso(event.getX(), event.getY());
                    }
                    rearrangeBrush(moveX, moveY);
                    //code for update
                    if (eraser_mode != 4) {
                        // The point is added to the path in lasso mode too, but only eraser and
                        // restore paint it at once; the lasso path is applied when the finger
                        // lifts.
                        if (imgBitmap != null) {
                            drawPath(imgBitmap, moveX, moveY);
                        }
                        if (eraser_mode != 7) {
                            // paintEraser redraws the whole accumulated path on each move; for the
                            // erase and restore paints this gives the same pixels as drawing only
                            // the new segment.
                            paintEraser();
                        }
                    }
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                // Fill mode acts on lift at the lift position. Eraser, restore and lasso steps are
                // stored only when at least one move happened and some point fell inside the
                // bitmap.
                if (touch_status == 1) {
                    if (eraser_mode == 4) {
                        performAutoErasing(event.getX(), event.getY());
                    } else if (eraser_mode == 3) {

                    } else if (eraser_mode == 1 || eraser_mode == 2 || eraser_mode == 7) {
                        if (drawStepCount > 0) {
                            if (eraser_mode == 7) {
                                brushview.resetPath();
                                brushview.invalidate();
                                if (isDrawAnything) {
                                    applyLasso();
                                }
                            }
                            Log.d(TAG, "isDrawAnything: " + isDrawAnything);
                            if (isDrawAnything) {
                                feedHistory();
                            }
                        }
                    }
                }
                // Resets the per-gesture state whatever the mode, so the next down starts fresh.
                drawLimitReached = false;
                drawStepCount = 0;
                touch_status = 0;
            } else actionHandled = false;
        }
        return actionHandled;
    }

    /**
     * Maps the tap to bitmap coordinates the same way startDrawing does, brush offset included.
     * Example: a tap at (500, 900) with offset 100, view translation (100, 50) and zoom 2 gives
     * the seed (200, 375). A seed outside the bitmap leaves isAutoErasing false and starts no
     * fill.
     */
    private void performAutoErasing(float touchX, float touchY) {
        if (imgBitmap != null) {
            try {
                // This read uses raw view coordinates and only feeds the log line; a failure here
                // is caught and ignored.
                int selectedPixel = imgBitmap.getPixel((int) touchX, (int) (touchY - brushview.offset));
                Log.d(TAG, "Touch color: " + String.format(getString(R.string.hex_color), (0xffffff & selectedPixel)));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            isAutoErasing = false;
            float scaleFactor = getZoomLevel();
            PointF viewTransform = getViewTransform();
            int X = (int) ((touchX - viewTransform.x) / scaleFactor);
            int Y = (int) ((touchY - brushview.offset - viewTransform.y) / scaleFactor);
            if (X >= 0 && X < imgBitmap.getWidth() && Y >= 0 && Y < imgBitmap.getHeight()) {
                isAutoErasing = true;
                seedX = X;
                seedY = Y;
                isThresholdChange = false;
                Log.d(TAG, "(Calc) Seed X: " + seedX + "\t Seed Y: " + seedY);
                runEraserInBG();
            }
        }
    }

    /**
     * Starts a fill from the stored seed. On a threshold change it runs even when the seed is now
     * transparent, because onPreExecute restores the previous fill's pixels before the fill reads
     * the seed.
     */
    private void runEraserInBG() {
        try {
            int selectedPixel = imgBitmap.getPixel(seedX, seedY);
            Log.d(TAG, "selectedPixel: " + String.format(getString(R.string.hex_color), (0xffffff & selectedPixel)));
            // A fully transparent seed leaves nothing to fill, so auto erasing is switched off. On a
            // threshold change the seed was cleared by the fill that AutoRemoveTask reverts first.
            if (selectedPixel != Color.TRANSPARENT || isThresholdChange) {
                new AutoRemoveTask().execute();
            } else {
                isAutoErasing = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverts the newest history entry if it is a fill. Each recorded pixel is copied back from
     * processedBm, then the entry is removed from all four lists. The history must not be empty; a
     * newest entry of any other mode is left in place.
     */
    public void removeLastHistory() {
        int lastPositionIndex = undoEraseArray.size() - 1;
        if (modeTracker.get(lastPositionIndex) == 6) {
            Vector<Point> tempVector = undoAutoArray.get(lastPositionIndex);
            for (int i = 0; i < tempVector.size(); i++) {
                Point point = tempVector.get(i);
                imgBitmap.setPixel(point.x, point.y, processedBm.getPixel(point.x, point.y));
            }
            undoAutoArray.remove(lastPositionIndex);
            undoEraseArray.remove(lastPositionIndex);
            modeTracker.remove(lastPositionIndex);
            eraserStrokeTracker.remove(lastPositionIndex);
            if (mActivity != null && isAdded()) {
                mActivity.updateHistoryCounter(undoEraseArray.size(), redoEraseArray.size());
            }
        }
    }


    //Scanline flood fill from the selected point: every pixel within the threshold of the
    //selected colour gets the replacement colour and is recorded in pointVector
    private void AutoEraseBG(Bitmap image, Point selectedPoint, int selectedPixelColor, int replacementColor) {
        // A transparent seed can match nothing in applyThreshold, so the fill ends at once,
        // records nothing and turns auto erasing off.
        if (selectedPixelColor == Color.TRANSPARENT) {
            isAutoErasing = false;
            return;
        }
        // Each queued point starts a horizontal run. The left loop clears from the point leftwards
        // and the right loop from x+1 rightwards, each stopping at the first pixel outside the
        // threshold or at the edge. Every cleared pixel queues its matching neighbours above and
        // below.
        Queue<Point> queue = new LinkedList<Point>();
        queue.add(selectedPoint);

        while (queue.size() > 0) {

            Point point = queue.poll();
            Point p;

            // A point can be queued more than once before a run clears it; once cleared it is
            // transparent and fails this test, so it is skipped.
            int pixel = image.getPixel(point.x, point.y);
            if (applyThreshold(pixel, selectedPixelColor)) {

                // Created before the left loop moves point.x, so the right scan starts just to the
                // right of the original point.
                p = new Point(point.x + 1, point.y);

                while (point.x >= 0) {


                    pixel = image.getPixel(point.x, point.y);
                    if (applyThreshold(pixel, selectedPixelColor)) {
                        // Clearing the pixel before its neighbours are queued keeps later runs
                        // from matching it again.
                        image.setPixel(point.x, point.y, replacementColor);
                        pointVector.add(new Point(point.x, point.y));

                        // Neighbours are compared with the seed colour, not with this pixel, so
                        // the region cannot creep across a gradual colour change.
                        if (point.y > 0 && applyThreshold(image.getPixel(point.x, point.y - 1), selectedPixelColor)) {
                            Point up = new Point(point.x, point.y - 1);
                            queue.add(up);
                        }
                        if (point.y < image.getHeight() - 1 && applyThreshold(image.getPixel(point.x, point.y + 1), selectedPixelColor)) {
                            Point down = new Point(point.x, point.y + 1);
                            queue.add(down);
                        }
                    } else {
                        break;
                    }
                    point.x--;
                }

                while (p.x < image.getWidth()) {
                    pixel = image.getPixel(p.x, p.y);
                    if (applyThreshold(pixel, selectedPixelColor)) {
                        image.setPixel(p.x, p.y, replacementColor);
                        pointVector.add(new Point(p.x, p.y));

                        if (p.y > 0 && applyThreshold(image.getPixel(p.x, p.y - 1), selectedPixelColor)) {
                            Point up = new Point(p.x, p.y - 1);
                            queue.add(up);
                        }
                        if (p.y < image.getHeight() - 1 && applyThreshold(image.getPixel(p.x, p.y + 1), selectedPixelColor)) {
                            Point down = new Point(p.x, p.y + 1);
                            queue.add(down);
                        }
                    } else {
                        break;
                    }
                    p.x++;

                }

            }

        }

    }

    /**
     * Keeps only the lasso region. The current image is copied, the canvas is cleared, the closed
     * path is filled with an opaque paint, and the copy is drawn back with SRC_IN so only pixels
     * under the filled path survive. Everything outside the lasso becomes transparent.
     */
    private void applyLasso() {
        if (imgBitmap != null) {
            try {
                Bitmap tempBm = imgBitmap.copy(imgBitmap.getConfig(), true);
                Canvas tempCanvas = new Canvas(tempBm);
                tempCanvas.drawBitmap(imgBitmap, 0, 0, null);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // Full Transparency
                Paint mPaint = new Paint();
                mPaint.setAntiAlias(true);
                // A default Paint fills, and Android fills an open path as if it were closed, so
                // the traced outline needs no explicit close.
                canvas.drawPath(path, mPaint);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(tempBm, 0, 0, mPaint);
                touchImageView.invalidate();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the current stroke path onto imgBitmap; only eraser and restore modes reach here.
     * Eraser mode strokes a transparent colour with SRC, which writes zero alpha along the stroke.
     * Restore mode strokes with a repeating BitmapShader of processedBm, so each painted pixel
     * takes the base pixel at the same bitmap position.
     */
    private void paintEraser() {
        try {
            Paint mPaint = new Paint();
            if (eraser_mode == 1) {
                mPaint.setStrokeWidth(eraserStroke);
                mPaint.setColor(Color.TRANSPARENT);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setAntiAlias(true);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

            } else if (eraser_mode == 2) {
                mPaint.setStrokeWidth(eraserStroke);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setAntiAlias(true);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);

                Shader mShader = new BitmapShader(processedBm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                // The shader supplies the colour, so this colour does not show in the result.
                mPaint.setColor(Color.RED);
                mPaint.setShader(mShader);
            }
            canvas.drawPath(path, mPaint);
            touchImageView.invalidate();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the step just finished onto the undo side. The path and pointVector are handed over
     * and replaced, so the next step starts empty. At 150 entries the oldest one is first baked
     * into BmCopy by rePaintCanvas and then dropped, which keeps replays bounded while its effect
     * stays in the base.
     */
    private void feedHistory() {
        Log.d(TAG, "undoEraseArray " + undoEraseArray.size());
        if (undoEraseArray.size() >= 150) {
            rePaintCanvas();
            undoAutoArray.remove(0);
            undoEraseArray.remove(0);
            modeTracker.remove(0);
            eraserStrokeTracker.remove(0);
        }
        // Going from zero entries to one enables undo.
        if (undoEraseArray.size() == 0 && mActivity != null && isAdded()) {
            mActivity.setUndoAlpha(1f);
            mActivity.setRedoAlpha(0.5f);
        }

        if (eraser_mode == 1) {
            modeTracker.add(1);
        } else if (eraser_mode == 2) {
            modeTracker.add(2);
        } else if (eraser_mode == 3 || eraser_mode == 4) {
            // Fill modes 3 and 4 share code 6, which every replay treats as a set of pixels to
            // clear.
            modeTracker.add(6);
        } else if (eraser_mode == 7) {
            modeTracker.add(7);
        }
        eraserStrokeTracker.add(eraserStroke);
        undoEraseArray.add(path);
        path = new Path();
        undoAutoArray.add(pointVector);
        pointVector = new Vector<Point>();
        if (mActivity != null && isAdded()) {
            mActivity.updateHistoryCounter(undoEraseArray.size(), redoEraseArray.size());
        }
    }


    /**
     * Applies history entry 0 permanently to BmCopy, using the same drawing for each mode as
     * reDrawCanvasAsModeChange; the loop body runs once, for index 0. feedHistory calls it right
     * before that entry is removed.
     */
    public void rePaintCanvas() {
        try {
            Canvas rePaintedCanvas = new Canvas(BmCopy);

            for (int i = 0; i <= 0; i++) {
                int strokeWidth = eraserStrokeTracker.get(0);
                int stepMode = modeTracker.get(0);
                Paint paintReCanvas = new Paint();
                if (stepMode == 1) {
                    paintReCanvas.setColor(Color.TRANSPARENT);
                    paintReCanvas.setStyle(Paint.Style.STROKE);
                    paintReCanvas.setAntiAlias(true);
                    paintReCanvas.setStrokeJoin(Paint.Join.ROUND);
                    paintReCanvas.setStrokeCap(Paint.Cap.ROUND);
                    paintReCanvas.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    paintReCanvas.setStrokeWidth(strokeWidth);
                    rePaintedCanvas.drawPath(undoEraseArray.get(0), paintReCanvas);
                } else if (stepMode == 2) {
                    paintReCanvas.setStrokeWidth(strokeWidth);
                    paintReCanvas.setStyle(Paint.Style.STROKE);
                    paintReCanvas.setAntiAlias(true);
                    paintReCanvas.setStrokeJoin(Paint.Join.ROUND);
                    paintReCanvas.setStrokeCap(Paint.Cap.ROUND);
                    Shader mShader = new BitmapShader(processedBm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    paintReCanvas.setColor(Color.WHITE);
                    paintReCanvas.setShader(mShader);
                    rePaintedCanvas.drawPath(undoEraseArray.get(0), paintReCanvas);
                } else if (stepMode == 7) {
                    // A lasso step is baked by clearing BmCopy and drawing a copy of it back
                    // through the filled path with SRC_IN.
                    Bitmap tempBm = BmCopy.copy(BmCopy.getConfig(), true);
                    Canvas tempCanvas = new Canvas(tempBm);
                    tempCanvas.drawBitmap(BmCopy, 0, 0, null);
                    rePaintedCanvas = new Canvas(BmCopy);
                    rePaintedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // Full Transparency
                    Paint mPaint = new Paint();
                    mPaint.setAntiAlias(true);
                    rePaintedCanvas.drawPath(undoEraseArray.get(0), mPaint);
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    rePaintedCanvas.drawBitmap(tempBm, 0, 0, mPaint);

                } else if (stepMode == 6) {
                    Vector<Point> tempVector = undoAutoArray.get(0);
                    for (int j = 0; j < tempVector.size(); j++) {
                        Point point = tempVector.get(j);
                        // A fill step is baked by setting each recorded pixel of BmCopy to
                        // transparent.
                        BmCopy.setPixel(point.x, point.y, Color.TRANSPARENT);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @param currentPixel, mOriginalColor using RGB to calculate the color range
     * @return true if both colors are equal or every RGB channel differs by at most
     * seekBarThreshold; false if either pixel is fully transparent (0) or a channel is out of range.
     */
    public boolean applyThreshold(int currentPixel, int mOriginalColor) {
        // Example with a threshold of 30 and seed colour (200, 100, 50): (220, 110, 60) differs by
        // 20, 10 and 10, so it matches; (240, 100, 50) differs by 40 in red, so it does not. Alpha
        // is never compared.
        boolean mayErase = true;

        // Only the value 0 is rejected here; other pixels with zero alpha pass this test and are
        // compared by RGB.
        if (currentPixel == Color.TRANSPARENT || mOriginalColor == Color.TRANSPARENT) {
            return false;
        }

        if (currentPixel != mOriginalColor) {
            int rD = Math.abs(Color.red(currentPixel) - Color.red(mOriginalColor));
            int gD = Math.abs(Color.green(currentPixel) - Color.green(mOriginalColor));
            int bD = Math.abs(Color.blue(currentPixel) - Color.blue(mOriginalColor));
            if (rD > seekBarThreshold || gD > seekBarThreshold || bD > seekBarThreshold) {
                mayErase = false;
            }
        }
        return mayErase;
    }

    /**
     * Moves the on-screen brush to the given point in view coordinates and reapplies the current
     * size and offset.
     */
    public void rearrangeBrush(float toX, float toY) {
        try {
            brushview.offset = DEFAULT_SEEKBAR_OFFSET_PROGRESS;
            brushview.cX = toX;
            brushview.cY = toY;
            brushview.eraser_radius = DEFAULT_ERASER_SIZE / 2f;
            brushview.invalidate();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Begins a stroke at the touch point mapped into bitmap coordinates: the offset is subtracted,
     * then the view translation, and the result is divided by the zoom. The stroke width is the
     * screen brush size divided by the zoom, so at zoom 2 a 70-pixel brush becomes 35 bitmap
     * pixels and looks the same on screen. Starting a stroke discards any redo steps.
     */
    private void startDrawing(float x, float y) {

        float mScaleFactor = getZoomLevel();
        y = y - DEFAULT_SEEKBAR_OFFSET_PROGRESS;

        if (redoEraseArray.size() > 0) {
            resetRedo();
        }
        PointF viewTransform = getViewTransform();
        int pointX = (int) ((x - viewTransform.x) / mScaleFactor);
        int pointY = (int) ((y - viewTransform.y) / mScaleFactor);

        path.moveTo(pointX, pointY);

        eraserStroke = (int) (DEFAULT_ERASER_SIZE / mScaleFactor);


    }

    /**
     * Adds a mapped point to the path and counts move steps up to drawStepLimit, setting
     * drawLimitReached at the limit. Points outside the bitmap are still added, but only a point
     * strictly inside, with both coordinates above 0, marks the stroke as worth saving.
     */
    private void drawPath(Bitmap image, float x, float y) {

        if (drawStepCount < drawStepLimit) {
            drawStepCount++;
            if (drawStepCount == drawStepLimit) drawLimitReached = true;
        }

        float mappedX = x;
        float mappedY = y - DEFAULT_SEEKBAR_OFFSET_PROGRESS;
        float mScaleFactor = getZoomLevel();
        PointF viewTransform = getViewTransform();
        int pointX = (int) ((mappedX - viewTransform.x) / mScaleFactor);
        int pointY = (int) ((mappedY - viewTransform.y) / mScaleFactor);

        if (!isDrawAnything) {
            if (pointX > 0 && pointX < image.getWidth() && pointY > 0 && pointY < image.getHeight()) {
                isDrawAnything = true;
            }
        }

        path.lineTo(pointX, pointY);

    }

    /**
     * @param isFinalRefresh
     *         used to differentiate whether canvas is drawn repaint during to change redrawing or reset
     *         process or is it when these processes is finished and only refresh is needed.
     */
    public void reDrawCanvasAsModeChange(boolean isFinalRefresh) {
        // Rebuilds imgBitmap from BmCopy by replaying every undo entry in order with the paint for
        // its mode, so undo, redo and mode changes all take the same route. Passing true leaves
        // out the restore-mode green overlay and the view refresh, as saving and teardown need;
        // passing false re-adds the overlay when restore mode is active and refreshes the view.
        try {

            // Clearing first removes the overlay and any partial stroke before the base is drawn
            // back.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // Full Transparency
            canvas.drawBitmap(BmCopy, 0, 0, null);

            for (int i = 0; i < undoEraseArray.size(); i++) {
                int strokeWidth = eraserStrokeTracker.get(i);
                int stepMode = modeTracker.get(i);
                Paint mPaint = new Paint();
                if (stepMode == 1) {
                    mPaint.setColor(Color.TRANSPARENT);
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setAntiAlias(true);
                    mPaint.setStrokeJoin(Paint.Join.ROUND);
                    mPaint.setStrokeCap(Paint.Cap.ROUND);
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    mPaint.setStrokeWidth(strokeWidth);
                    canvas.drawPath(undoEraseArray.get(i), mPaint);
                } else if (stepMode == 2) {
                    mPaint.setStrokeWidth(strokeWidth);
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setAntiAlias(true);
                    mPaint.setStrokeJoin(Paint.Join.ROUND);
                    mPaint.setStrokeCap(Paint.Cap.ROUND);
                    Shader mShader = new BitmapShader(processedBm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    mPaint.setColor(Color.WHITE);
                    mPaint.setShader(mShader);
                    canvas.drawPath(undoEraseArray.get(i), mPaint);
                } else if (stepMode == 7) {
                    // Lasso steps act on imgBitmap through a separate canvas, as applyLasso does,
                    // on the result of all earlier entries.
                    if (imgBitmap != null) {
                        Bitmap tempBm = imgBitmap.copy(imgBitmap.getConfig(), true);
                        Canvas tempCanvas = new Canvas(tempBm);
                        tempCanvas.drawBitmap(imgBitmap, 0, 0, null);
                        Canvas lassoCanvas = new Canvas(imgBitmap);
                        lassoCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // Full Transparency
                        Paint mPaint2 = new Paint();
                        lassoCanvas.drawPath(undoEraseArray.get(i), mPaint2);
                        mPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        lassoCanvas.drawBitmap(tempBm, 0, 0, mPaint2);
                    }


                } else if (stepMode == 6) {
                    if (imgBitmap != null) {
                        Vector<Point> tempVector = undoAutoArray.get(i);
                        for (int j = 0; j < tempVector.size(); j++) {
                            Point point = tempVector.get(j);
                            imgBitmap.setPixel(point.x, point.y, Color.TRANSPARENT);
                        }
                    }

                }
            }


            // The overlay goes on last, above the replayed result, matching what OnRestore builds.
            if (!isFinalRefresh) {
                if (eraser_mode == 2) {
                    if (imgBitmap != null && processedBm != null) {
                        Bitmap tempBm = imgBitmap.copy(imgBitmap.getConfig(), false);
                        canvas.drawBitmap(processedBm, 0, 0, null);
                        canvas.drawColor(Color.argb(150, 0, 255, 20)); // semi-transparent green overlay
                        canvas.drawBitmap(tempBm, 0, 0, null);
                    }
                }
                touchImageView.invalidate();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * function to initiates Path and vector
     */
    private void initPathNVector() {
        // These must exist before the first touch, since startDrawing, drawPath and feedHistory
        // use them.
        path = new Path();
        pointVector = new Vector<>();
    }

    /**
     * class level variable initialization
     */
    private void init() {
        // drawStepLimit of 20 means a stroke that has taken 20 move events can no longer turn into
        // a pinch. The host activity must be an EraserActivity, because it is cast here.
        isZoomMode = false;
        drawStepLimit = 20;
        undoEraseArray = new ArrayList<Path>();
        modeTracker = new Vector<Integer>();
        eraserStrokeTracker = new Vector<Integer>();

        touch_status = 0;
        eraser_mode = 1;
        DEFAULT_ERASER_SIZE = 70;
        DEFAULT_SEEKBAR_OFFSET_PROGRESS = ValueHelper.DEFAULT_ERASER_OFFSET;
        moveX = 0;
        moveY = 0;
        undoAutoArray = new ArrayList<Vector<Point>>();
        redoAutoArray = new ArrayList<Vector<Point>>();
        redoEraseArray = new ArrayList<Path>();
        modeTrackerUndo = new Vector<Integer>();
        eraserStrokeTrackerUndo = new Vector<Integer>();
        mActivity = (EraserActivity) getActivity();
    }

    /**
     * @return Zoom Factor
     */
    public float getZoomLevel() {
        // Returns 0 when the view throws.
        float mScaleFactor = 0;
        try {
            mScaleFactor = touchImageView.getCurrentZoom();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mScaleFactor;
    }

    /**
     * Returns (0, 0) when the view throws.
     */
    public PointF getViewTransform() {
        PointF pF = new PointF();
        try {
            pF = touchImageView.getTransForm();
        } catch (Throwable e) {
            e.printStackTrace();
            pF.set(0, 0);
        }
        return pF;
    }

    /**
     * function to listen all undo redo callback
     */
    private void setHistoryClickListener() {
        // Registers this fragment with the host activity to receive its undo and redo button
        // callbacks.
        if (mActivity != null && isAdded()) {
            mActivity.setOnHistoryClickListener(this);
        }
    }

    /**
     * Moves the newest entry of all four lists to the redo side and rebuilds the image. Undo is
     * greyed out once the last entry leaves and redo is enabled. It also stops threshold changes
     * from redoing a fill.
     */
    @Override
    public void onUndo() {
        Log.d(TAG, "undoBtnClicked " + undoEraseArray.size());
        isAutoErasing = false;
        int count = undoEraseArray.size();
        if (count != 0) {
            if (count - 1 == 0 && mActivity != null && isAdded()) {
                mActivity.setUndoAlpha(0.5f);
            }
            redoAutoArray.add(undoAutoArray.remove(count - 1));
            redoEraseArray.add(undoEraseArray.remove(count - 1));
            modeTrackerUndo.add(modeTracker.remove(count - 1));
            eraserStrokeTrackerUndo.add(eraserStrokeTracker.remove(count - 1));
            if (mActivity != null && isAdded()) {
                mActivity.setRedoAlpha(1f);
            }
            reDrawCanvasAsModeChange(false);
        }
        if (mActivity != null && isAdded()) {
            mActivity.updateHistoryCounter(undoEraseArray.size(), redoEraseArray.size());
        }
    }

    /**
     * Mirrors onUndo. The index taken from redoEraseArray is valid for the other three redo lists
     * only because all four are kept the same length.
     */
    @Override
    public void onRedo() {
        isAutoErasing = false;
        int count = redoEraseArray.size();
        if (count != 0) {
            if (count - 1 == 0 && mActivity != null && isAdded()) {
                mActivity.setRedoAlpha(0.5f);
            }
            undoAutoArray.add(redoAutoArray.remove(count - 1));
            undoEraseArray.add(redoEraseArray.remove(count - 1));
            modeTracker.add(modeTrackerUndo.remove(count - 1));
            eraserStrokeTracker.add(eraserStrokeTrackerUndo.remove(count - 1));
            if (mActivity != null && isAdded()) {
                mActivity.setUndoAlpha(1f);
            }
            reDrawCanvasAsModeChange(false);
        }
        if (mActivity != null && isAdded()) {
            mActivity.updateHistoryCounter(undoEraseArray.size(), redoEraseArray.size());
        }
    }

    /* requests the storage permissions that are missing, otherwise saves the image */
    private void checkForStoragePermissions() {
        // Requests only the permissions not yet granted; when both are already granted the save
        // starts at once.
        List<String> permissionsNeeded = new ArrayList<String>();
        addPermission(permissionsNeeded, Manifest.permission.READ_EXTERNAL_STORAGE);
        addPermission(permissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionsNeeded.size() > 0) {
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    REQUEST_CODE_ASK_STORAGE_PERMISSIONS);
        } else {
            new SaveBitmapFileTask().execute(savedBitmap);
        }
    }


    /**
     * Adds the permission to the list when it is not granted. Returns false when it is missing and
     * no rationale should be shown, and true otherwise.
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


    /*Function which automatically executes on selection of allow or deny*/
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Only the storage request code is handled here. The save starts when both permissions end
        // up granted; otherwise a message is shown and the loader flag is cleared.
        switch (requestCode) {

            case REQUEST_CODE_ASK_STORAGE_PERMISSIONS: {
                // Both entries start with their current state, so a permission left out of this
                // request because it was already granted still passes.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initialize the map with both permissions
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE,
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE));
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE));
                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for WRITE_EXTERNAL_STORAGE
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    new SaveBitmapFileTask().execute(savedBitmap);
                } else {
                    //if permission is denied
                    Toast.makeText(getActivity(), R.string.err_permission_denied, Toast.LENGTH_SHORT).show();
                    hideLoader();
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Writes a PNG under a PhotoEditorSuite folder; the caller treats a null or empty return as
     * failure.
     */
    private String storeImage(Bitmap img, String mFileName) {
        return FileUtils.saveFileInSDCard(getActivity(),
                img,
                "PhotoEditorSuite",
                mFileName,
                Bitmap.CompressFormat.PNG);
    }


    /**
     * Runs one flood fill on imgBitmap off the UI thread. Only one runs at a time:
     * isAutoRemoveRunning is raised in onPreExecute and cleared in onPostExecute, and a threshold
     * change that arrives in between sets isThresholdPending instead of starting another fill.
     */
    private class AutoRemoveTask extends AsyncTask<Void, Integer, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBarWithoutHide();
            isAutoRemoveRunning = true;
            if (isThresholdChange) {
                // Reverting first means the new threshold is applied to the image as it was before
                // the previous fill.
                removeLastHistory();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Point selectedPoint = new Point(seedX, seedY);
            // Read after the revert, so on a threshold change this is the restored seed colour.
            int selectedPixel = imgBitmap.getPixel(seedX, seedY);
            AutoEraseBG(imgBitmap, selectedPoint, selectedPixel, Color.TRANSPARENT);
            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        /**
         * Records the fill as a history step and enables undo. If the threshold moved while this
         * task ran, one more fill then starts at the latest value, so several changes collapse
         * into that single fill.
         */
        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if (isAutoErasing) {
                feedHistory();
                resetRedo();
                if (mActivity != null && isAdded()) {
                    mActivity.setUndoAlpha(1f);
                    mActivity.setRedoAlpha(0.5f);
                }
            }
            hideProgressBar();
            isAutoRemoveRunning = false;
            if (isThresholdPending) {
                isThresholdPending = false;
                if (isAutoErasing) {
                    runEraserInBG();
                }
            }
        }

        @Override
        protected void onCancelled(Void v) {
            super.onCancelled(v);
        }
    }

    /**
     * method to store image and edit complete processes
     */
    private class ProcessBitmapTask extends AsyncTask<Void, Void, Void> {

        /**
         * Raises the static loader flag and asks the activity to rebuild its menu.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mShowLoader = true;
            getActivity().supportInvalidateOptionsMenu();
        }

        /**
         * Produces savedBitmap from imgBitmap: a mask cut from originalBm when a downscale
         * happened, or a plain copy otherwise.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            if (imgBitmap != null) {
                try {
                    // In restore mode imgBitmap carries the green overlay, so it is rebuilt
                    // without it before being copied.
                    if (eraser_mode == 2) {
                        reDrawCanvasAsModeChange(true);
                    }
                    // the edited bitmap is scaled: build a mask at the original size and
                    // subtract it from the original bitmap (DST_OUT)
                    if (isBmSuccess) {
                        try {
                            // The mask starts as opaque white at full size. Drawing the edited
                            // image stretched over it with DST_OUT removes mask alpha wherever the
                            // edit kept pixels: an edited pixel with alpha 255 leaves mask alpha
                            // 0, and one with alpha 0 leaves 255.
                            Bitmap maskBm = Bitmap.createBitmap(originalBm.getWidth(), originalBm.getHeight(), originalBm.getConfig());
                            Canvas canvasTemp = new Canvas(maskBm);
                            Paint paint = new Paint();
                            paint.setColor(Color.argb(255, 255, 255, 255)); //Fill white
                            Rect scaledRect = new Rect(0, 0, imgBitmap.getWidth(), imgBitmap.getHeight());
                            Rect originalRect = new Rect(0, 0, originalBm.getWidth(), originalBm.getHeight());
                            canvasTemp.drawRect(originalRect, paint);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            canvasTemp.drawBitmap(imgBitmap, scaledRect, originalRect, paint);
                            savedBitmap = null;
                            savedBitmap = Bitmap.createBitmap(originalBm.getWidth(), originalBm.getHeight(), originalBm.getConfig());
                            Canvas canvasTemp2 = new Canvas(savedBitmap);
                            // The original is drawn at full size, then the mask with DST_OUT cuts
                            // away the erased regions, so the kept areas keep full resolution.
                            canvasTemp2.drawBitmap(originalBm, 0, 0, null);
                            Paint paint2 = new Paint();
                            paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            canvasTemp2.drawBitmap(maskBm, 0, 0, paint2);
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    } else { // no scaled copy was made, so the edited bitmap is saved as it is
                        savedBitmap = null;
                        savedBitmap = imgBitmap.copy(imgBitmap.getConfig(), true);
                    }
                    if (eraser_mode == 2) { // the overlay is laid again only after the saved copy is made
                        Bitmap tempBm = imgBitmap.copy(imgBitmap.getConfig(), false);
                        canvas.drawBitmap(processedBm, 0, 0, null);
                        canvas.drawColor(Color.argb(150, 0, 255, 20)); // semi-transparent green overlay
                        canvas.drawBitmap(tempBm, 0, 0, null);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }

            }
            return null;
        }

        /**
         * Continues to the permission check, which either saves at once or waits for the user's
         * answer.
         */
        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            checkForStoragePermissions();
        }
    }


    /**
     * saves the image and returns its path to the calling activity
     */
    private class SaveBitmapFileTask extends AsyncTask<Bitmap, Void, String> {


        /**
         * Raises the loader flag if it is not already set, so the menu reflects the save in
         * progress.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!mShowLoader) {
                mShowLoader = true;
                if (mActivity != null && isAdded()) {
                    mActivity.supportInvalidateOptionsMenu();
                }
            }
        }

        /**
         * The output name is the source file name without its extension. With no source path, a
         * name built from the current time in ddMMyyyy_HHmmss form is used and stored in
         * PATH_EDITED_IMG.
         */
        @Override
        protected String doInBackground(Bitmap... params) {
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
            if (PATH_EDITED_IMG == null || PATH_EDITED_IMG.length() == 0) {
                PATH_EDITED_IMG = "PhotoEditorSuite_" + timeStamp;
            }
            return storeImage(params[0], FileUtils.getFileNameWithoutExtension(FileUtils.getFileNameFromURL(PATH_EDITED_IMG)));
        }

        /**
         * On success the saved path is returned to the calling activity as RESULT_OK under
         * img_file_path, the activity finishes, and an interstitial may show; on failure a
         * Snackbar reports the error.
         */
        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            hideLoader();
            if (filePath != null && filePath.length() > 0) {
                if (mActivity != null && isAdded()) {
                    Intent intent = new Intent(mActivity, BackgroundActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("img_file_path", filePath);
                    intent.putExtras(bundle);
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                }
                showAd();
            } else {
                Snackbar.make(touchImageView, R.string.err_save_img, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Clears the loader flag 500 ms later through a Handler on the current thread's looper, then
     * refreshes the menu if the fragment is still attached.
     */
    private void hideLoader() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mShowLoader = false;
                if (mActivity != null && isAdded()) {
                    mActivity.supportInvalidateOptionsMenu();
                }
            }
        }, 500);
    }

    /**
     * The final redraw removes the restore overlay before every bitmap is recycled; the fields are
     * null afterwards, so no drawing may follow.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        reDrawCanvasAsModeChange(true);
        if (BmCopy != null) {
            BmCopy.recycle();
            BmCopy = null;
        }
        if (originalBm != null) {
            originalBm.recycle();
            originalBm = null;
        }
        if (processedBm != null) {
            processedBm.recycle();
            processedBm = null;
        }
        if (imgBitmap != null) {
            imgBitmap.recycle();
            imgBitmap = null;
        }
        if (savedBitmap != null) {
            savedBitmap.recycle();
            savedBitmap = null;
        }
    }

    /**
     * Creates the interstitial and loads the first ad; each close loads the next one, so an ad can
     * be ready for a later save.
     */
    private void loadIntertitialAd() {
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.interstital_ad2_edit_save));
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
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

    private void requestNewInterstitial() {
        mInterstitialAd.loadAd(advertiseHandler.initAdRequest());
    }

    /**
     * Skipped for ad-free purchasers and when no ad has finished loading.
     */
    private void showAd() {
        if (!hasPurchasedPro) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }

    /**
     * Only dismisses the dialog; the object is kept so showProgressBarWithoutHide can reuse it.
     */
    public void hideProgressBar() {
        if (progress != null) progress.dismiss();
    }

    /**
     * After the first call progress stays non-null, so later calls only show the existing dialog
     * again if it is hidden.
     */
    public void showProgressBarWithoutHide() {
        if (progress == null) {
            progress = new ProgressDialog(getActivity());
            progress.setMessage(getString(R.string.please_wait));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();
        } else {
            if (!progress.isShowing()) progress.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgressBar();
    }

}
