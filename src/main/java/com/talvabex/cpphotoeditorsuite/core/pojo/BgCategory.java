/*
 * Gson fills the three fields from category_id, name and thumbnail_category_img; a key missing
 * from the reply leaves its field null.
 */
package com.talvabex.cpphotoeditorsuite.core.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Background category parsed by Gson; frame categories are shown through it as well.
 */
public class BgCategory implements Serializable {

    @SerializedName("category_id")
    @Expose
    private Integer categoryId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("thumbnail_category_img")
    @Expose
    private String categoryImg;

    /**
     * The boxed id is null when category_id was absent, so unboxing it into an int would throw.
     */
    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryImg() {
        return categoryImg;
    }

    public void setCategoryImg(String categoryImg) {
        this.categoryImg = categoryImg;
    }
}
