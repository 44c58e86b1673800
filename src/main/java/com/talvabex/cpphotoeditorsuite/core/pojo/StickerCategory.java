/*
 * Read-only category model filled by Gson from sticker_category_id, name and
 * thumbnail_sticker_category_img; a key missing from the reply leaves its field null.
 */
package com.talvabex.cpphotoeditorsuite.core.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Sticker category parsed by Gson.
 */
public class StickerCategory implements Serializable {

    /**
     * The sticker id comes from sticker_category_id, not the category_id key that BgCategory
     * reads.
     */
    @SerializedName("sticker_category_id")
    @Expose
    private Integer categoryId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("thumbnail_sticker_category_img")
    @Expose
    private String categoryImg;

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getCategoryImg() {
        return categoryImg;
    }
}
