/*
 * Pairs a filter effect name string with its preview image, given either as an int resource id or
 * as a path string.
 */
package com.talvabex.cpphotoeditorsuite.core.pojo;

public class FilterEffect {
    /**
     * Package-private, so other classes in this package can read these fields directly.
     */
    String filterEffect;
    int imgResId;
    String imgPath;

    /**
     * Resource form: imgPath stays null.
     */
    public FilterEffect(int imgResId, String filterEffect) {
        this.imgResId = imgResId;
        this.filterEffect = filterEffect;
    }

    /**
     * Path form: imgResId stays 0, so a zero id marks this form.
     */
    public FilterEffect(String imgPath, String filterEffect) {
        this.imgPath = imgPath;
        this.filterEffect = filterEffect;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getFilterEffect() {
        return filterEffect;
    }

    public void setFilterEffect(String filterEffect) {
        this.filterEffect = filterEffect;
    }

    public int getImgResId() {
        return imgResId;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }
}
