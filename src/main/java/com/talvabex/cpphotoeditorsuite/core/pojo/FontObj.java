package com.talvabex.cpphotoeditorsuite.core.pojo;

import android.graphics.Typeface;

/**
 * A font offered for text, by its display name.
 */
public class FontObj {

    private String fontName;
    private Typeface typeface;

    public FontObj(String fontName, Typeface typeface) {
        this.fontName = fontName;
        this.typeface = typeface;
    }

    public String getFontName() {
        return fontName;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
