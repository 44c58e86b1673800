package com.talvabex.cpphotoeditorsuite.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Frame around the view that getMainView gives: one finger moves it, two fingers resize it
 * (0.5x to 4x). Taps still reach the inner view; a drag past the touch slop or a pinch is taken
 * over by the frame.
 */
public abstract class ScaleEditView extends FrameLayout {

    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector scaleDetector;
    private int touchSlop;
    private float downX, downY, lastX, lastY;
    /**
     * Set while more than one finger is down, so the next one-finger move starts a fresh drag.
     */
    private boolean resetDrag;

    public ScaleEditView(Context context) {
        super(context);
        init(context);
    }

    public ScaleEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScaleEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * @return the view shown inside the frame; may be called more than once
     */
    protected abstract View getMainView();

    public View getContent() {
        return getMainView();
    }

    private void init(Context context) {
        addView(getMainView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    /**
     * The event in the parent's coordinates, which stay put while this view moves and scales.
     */
    private MotionEvent inParent(MotionEvent ev) {
        MotionEvent event = MotionEvent.obtain(ev);
        event.transform(getMatrix());
        event.offsetLocation(getLeft(), getTop());
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        MotionEvent event = inParent(ev);
        scaleDetector.onTouchEvent(event);
        boolean intercept = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                resetDrag = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                resetDrag = true;
                intercept = true;
                break;
            case MotionEvent.ACTION_MOVE:
                intercept = Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
                break;
        }
        event.recycle();
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        MotionEvent event = inParent(ev);
        scaleDetector.onTouchEvent(event);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                resetDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() > 1) {
                    resetDrag = true;
                } else {
                    if (!resetDrag) {
                        setTranslationX(getTranslationX() + event.getX() - lastX);
                        setTranslationY(getTranslationY() + event.getY() - lastY);
                    }
                    resetDrag = false;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                resetDrag = true;
                break;
        }
        event.recycle();
        return true;
    }
}
