/*
 * Gson model of a frame category from JSON: an id, a name and three category images at thumbnail,
 * compressed and original sizes, each bound to its key by @SerializedName and marked @Expose. It
 * is Serializable. toBgCategory copies it into a BgCategory, so a frame category can be passed
 * where a BgCategory is expected.
 */
package com.talvabex.cpphotoeditorsuite.core.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FrameCategory implements Serializable {

    @SerializedName("frame_category_id")
    @Expose
    private Integer frameCategoryId;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Thumbnail image string for the category; of the three images, toBgCategory uses only this
     * one.
     */
    @SerializedName("thumbnail_frame_category_img")
    @Expose
    private String thumbnailCategoryImg;
    @SerializedName("compressed_frame_category_img")
    @Expose
    private String compressedFrameCategoryImg;
    @SerializedName("original_frame_category_img")
    @Expose
    private String originalFrameCategoryImg;

    public Integer getFrameCategoryId() {
        return frameCategoryId;
    }

    public void setFrameCategoryId(Integer frameCategoryId) {
        this.frameCategoryId = frameCategoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailCategoryImg() {
        return thumbnailCategoryImg;
    }

    public void setThumbnailCategoryImg(String thumbnailCategoryImg) {
        this.thumbnailCategoryImg = thumbnailCategoryImg;
    }

    public String getCompressedFrameCategoryImg() {
        return compressedFrameCategoryImg;
    }

    public void setCompressedFrameCategoryImg(String compressedFrameCategoryImg) {
        this.compressedFrameCategoryImg = compressedFrameCategoryImg;
    }

    public String getOriginalFrameCategoryImg() {
        return originalFrameCategoryImg;
    }

    public void setOriginalFrameCategoryImg(String originalFrameCategoryImg) {
        this.originalFrameCategoryImg = originalFrameCategoryImg;
    }


    /**
     * Converts this photo frame category to a photo background category,
     * using the thumbnail as the category image.
     */
    public BgCategory toBgCategory(){
        BgCategory bgCategory= new BgCategory();
        // The Integer id is passed as is, so a category parsed without frame_category_id gives a
        // null id.
        bgCategory.setCategoryId(frameCategoryId);
        bgCategory.setName(name);
        // The compressed and original images are not carried over.
        bgCategory.setCategoryImg(thumbnailCategoryImg);

        return bgCategory;
    }
}
