package com.talvabex.cpphotoeditorsuite.ui.helper;

/**
 * Start values of the eraser's sliders.
 */
public class ValueHelper {

    /**
     * Colour distance per RGB channel for the auto eraser (slider 0–50).
     */
    public static final int DEFAULT_ERASER_THRESHOLD = 30;

    /**
     * Pixels the brush is drawn above the finger (slider 0–400, shown halved as 100).
     */
    public static final int DEFAULT_ERASER_OFFSET = 200;
}
