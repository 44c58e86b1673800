/*
 * Sets the column count from the measured width. init reads the wanted column width and installs a
 * one-column grid manager. Each onMeasure then divides the measured width by that column width to
 * set the span count. For example, 1080 px of width with 300 px columns gives 3 columns, since the
 * integer division drops the remainder.
 */
package com.talvabex.cpphotoeditorsuite.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Grid list with as many columns of about columnWidth (android:columnWidth, default 100dp) as its
 * width holds, at least one.
 */
public class AutoFitRecyclerView extends RecyclerView {

    private GridLayoutManager manager;
    private int columnWidth;

    public AutoFitRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public AutoFitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoFitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The 100dp default in whole pixels; at density 3 it is 300 px.
        columnWidth = Math.round(100 * context.getResources().getDisplayMetrics().density);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnWidth});
            // The floor of 1 keeps the division in onMeasure from ever being by zero.
            columnWidth = Math.max(1, array.getDimensionPixelSize(0, columnWidth));
            array.recycle();
        }
        manager = new GridLayoutManager(context, 1);
        setLayoutManager(manager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The view is measured first so getMeasuredWidth holds this pass's width.
        super.onMeasure(widthSpec, heightSpec);
        manager.setSpanCount(Math.max(1, getMeasuredWidth() / columnWidth));
    }

    public int getSpanCount() {
        return manager.getSpanCount();
    }
}
