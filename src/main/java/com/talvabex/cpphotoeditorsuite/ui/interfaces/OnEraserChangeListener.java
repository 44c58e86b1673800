package com.talvabex.cpphotoeditorsuite.ui.interfaces;

/**
 * Slider and background changes from the eraser tool panel.
 */
public interface OnEraserChangeListener {

    void OnEraserSizeChange(int changeEraserSize);

    void OnEraserOffsetChange(int changeInEraserOffset);

    void OnBgChangeListener(int backgroundResId);
}
