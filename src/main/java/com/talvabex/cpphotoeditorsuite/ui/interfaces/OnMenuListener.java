package com.talvabex.cpphotoeditorsuite.ui.interfaces;

/**
 * Tool choices from the eraser's bottom menu.
 */
public interface OnMenuListener {

    void OnEraser();

    void OnAuto();

    void OnLasso();

    void OnRestore();

    void OnZoom();

    void OnReset();
}
