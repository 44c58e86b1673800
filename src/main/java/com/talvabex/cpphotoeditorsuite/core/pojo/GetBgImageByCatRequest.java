/*
 * Request body for fetching a page of images in one category. On top of PageRequest it adds a
 * general category id, a sticker category id and a frame category id, each written under its
 * snake_case key.
 */
package com.talvabex.cpphotoeditorsuite.core.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetBgImageByCatRequest extends PageRequest {
    /**
     * Boxed, so an unset id is null. Gson's default settings leave null fields out of the JSON, so
     * only the ids a caller sets are sent.
     */
    @SerializedName("category_id")
    @Expose
    private Integer categoryId;
    @SerializedName("sticker_category_id")
    @Expose
    private Integer stickerCategoryId;
    @SerializedName("frame_category_id")
    @Expose
    private Integer frameCategoryId;

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getStickerCategoryId() {
        return stickerCategoryId;
    }

    public void setStickerCategoryId(Integer stickerCategoryId) {
        this.stickerCategoryId = stickerCategoryId;
    }

    public Integer getFrameCategoryId() {
        return frameCategoryId;
    }

    public void setFrameCategoryId(Integer frameCategoryId) {
        this.frameCategoryId = frameCategoryId;
    }
}
