package com.talvabex.cpphotoeditorsuite.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image view that draws its image through a matrix: fitted and centred at first, zoomed by pinch
 * (1x to 5x of the fitted size) and moved by one finger. getCurrentZoom and getTransForm give the
 * matrix's scale and translation, so a view point (x, y) is the image pixel
 * ((x - trans.x) / zoom, (y - trans.y) / zoom).
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 5f;

    private Matrix matrix = new Matrix();
    private float[] values = new float[9];
    /**
     * Zoom on top of the fitted scale.
     */
    private float userZoom = 1f;
    private float lastX, lastY;
    /**
     * Set while more than one finger is down, so the next one-finger move starts a fresh pan.
     */
    private boolean resetPan;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, userZoom * detector.getScaleFactor()));
                float factor = zoom / userZoom;
                userZoom = zoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
    }

    /**
     * Shows the bitmap at its own pixel size whatever its density, so the matrix maps bitmap
     * pixels straight to the view.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
        drawable.setTargetDensity(bm.getDensity());
        setImageDrawable(drawable);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the image to fit the view, centres it and drops the user's zoom. Waits for a size.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        float scale = Math.min(getWidth() / dw, getHeight() / dh);
        userZoom = 1f;
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
        setImageMatrix(matrix);
    }

    /**
     * Centres the image along a side where it is smaller than the view; elsewhere keeps its
     * edges from coming inside the view.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            matrix.getValues(values);
            float scale = values[Matrix.MSCALE_X];
            matrix.postTranslate(
                    fixTrans(values[Matrix.MTRANS_X], getWidth(), drawable.getIntrinsicWidth() * scale),
                    fixTrans(values[Matrix.MTRANS_Y], getHeight(), drawable.getIntrinsicHeight() * scale));
        }
        setImageMatrix(matrix);
    }

    private static float fixTrans(float trans, float viewSize, float contentSize) {
        float min = Math.min(0, viewSize - contentSize);
        float max = Math.max(0, viewSize - contentSize);
        if (contentSize <= viewSize) {
            min = max = (viewSize - contentSize) / 2f;
        }
        return trans < min ? min - trans : (trans > max ? max - trans : 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                resetPan = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
                    resetPan = true;
                } else {
                    if (!resetPan) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        keepInView();
                    }
                    resetPan = false;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                resetPan = true;
                break;
        }
        return true;
    }

    /**
     * @return the scale the image is drawn with (fitted scale times the user's zoom)
     */
    public float getCurrentZoom() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * @return the translation the image is drawn with, in view pixels
     */
    public PointF getTransForm() {
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }
}
