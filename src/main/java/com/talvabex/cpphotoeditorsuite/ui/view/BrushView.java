/*
 * Draws a brush cursor over the image, with a look that depends on the current mode. Callers set
 * the public cX/cY touch position, offset and eraser_radius, pick a mode with setMode, and build a
 * lasso outline by calling drawPath once and then performLasso for each later point. onDraw
 * renders from that shared state, so callers need to invalidate the view after changing it. Cursor
 * shapes are drawn offset pixels above the touch point so the finger does not cover them. In zoom
 * mode no cursor is drawn.
 */
package com.talvabex.cpphotoeditorsuite.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.talvabex.cpphotoeditorsuite.ui.fragment.EraserFragment;

public class BrushView extends AppCompatImageView {

    public static int MODE_ERASER = 1;
    public static int MODE_LASSO = 3;
    public static int MODE_ZOOM = 0;

    public static int MODE_AUTO = 2;

    private static final String TAG = "BrushView";

    private Paint mTouchPointPaint;
    private Paint mPathPaint;
    private Paint mTouchPointPaintEmulation;
    private Paint mTouchPointPaintEmulationAuto;
    /**
     * Field initialisers run in order, so the display metrics and mDensity must come before every
     * size field below that scales by mDensity.
     */
    DisplayMetrics displayMetrix = this.getResources().getDisplayMetrics();
    /**
     * The cast truncates the density, for example 2.75 becomes 2, so every size below grows in
     * whole steps; with density 3, offset is 300 px and cY starts at 600.
     */
    int mDensity = (int) displayMetrix.density;
    private Path path = new Path();
    int alpha = 200;
    public float cX = 166 * mDensity, cY = 200 * mDensity;
    private float autoEraseBrushSize = 20 * mDensity;
    private float brushStrokeWidth = mDensity * 3;
    public float offset = mDensity * 100;
    public float mTouchPointRadi = mDensity * 3;
    public float eraser_radius = EraserFragment.DEFAULT_ERASER_SIZE;
    private int current_mode = MODE_ZOOM;

    public BrushView(Context context) {
        super(context);

        init();
    }

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        mTouchPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTouchPointPaint.setColor(Color.argb(alpha, 0xFF, 0, 0));
        mTouchPointPaint.setAntiAlias(true);

        mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPathPaint.setColor(Color.argb(alpha, 0, 0xFF, 0));
        mPathPaint.setStrokeWidth(mDensity * 3);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setAntiAlias(true);

        mTouchPointPaintEmulation = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTouchPointPaintEmulation.setColor(Color.argb(alpha, 0xFF, 0, 0));
        mTouchPointPaintEmulation.setAntiAlias(true);

        mTouchPointPaintEmulationAuto = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTouchPointPaintEmulationAuto.setColor(Color.argb(alpha, 0xFF, 0, 0));
        mTouchPointPaintEmulationAuto.setStyle(Paint.Style.STROKE);
        mTouchPointPaintEmulationAuto.setStrokeWidth(mDensity * 4);
        mTouchPointPaintEmulationAuto.setAntiAlias(true);
    }

    public int getMode() {
        return current_mode;
    }

    public void setMode(int mode) {
        current_mode = mode;
    }

    public void drawPath(float x, float y) {
        path.reset();
        // The lasso starts offset pixels above the finger, at the same height as the cursor shown
        // in onDraw.
        path.moveTo(x, y - offset);
    }

    public void resetPath() {
        path.reset();
    }

    public void performLasso(float x, float y) {
        // Points are shifted by the same offset as in drawPath so the outline follows the visible
        // cursor, not the finger.
        path.lineTo(x, (y - offset));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        if (current_mode != MODE_ZOOM) {
            if (current_mode == MODE_LASSO) {
                canvas.drawPath(path, mPathPaint);
            }

            // This dot marks the real finger position, which is needed only when the cursor is
            // moved away from it, or always in auto mode.
            if (offset > 0 || current_mode == MODE_AUTO) {
                canvas.drawCircle(cX, cY, mTouchPointRadi, mTouchPointPaint);
            }

            // Draw eraser
            if (current_mode == MODE_ERASER) {
                canvas.drawCircle(cX, cY - offset, eraser_radius, mTouchPointPaintEmulation);
            } else if((current_mode == MODE_AUTO) || (current_mode == MODE_LASSO)) {


                // The stroke is reset on every frame because the crosshair below thins this shared
                // paint; without the reset the ring would be thin after the first frame.
                mTouchPointPaintEmulationAuto.setStrokeWidth(mDensity * 4);
                canvas.drawCircle(cX, cY - offset, autoEraseBrushSize, mTouchPointPaintEmulationAuto);

                mTouchPointPaintEmulationAuto.setStrokeWidth(mDensity);

                // Two lines, each twice the brush size long, form a crosshair through the ring's
                // centre.
                canvas.drawLine(cX - autoEraseBrushSize,cY - offset,cX + autoEraseBrushSize,cY - offset, mTouchPointPaintEmulationAuto);
                canvas.drawLine(cX,cY - autoEraseBrushSize-offset,cX,cY + autoEraseBrushSize-offset, mTouchPointPaintEmulationAuto);
            }
        }
        else {
            canvas.drawColor(Color.TRANSPARENT);
        }



    }

}
