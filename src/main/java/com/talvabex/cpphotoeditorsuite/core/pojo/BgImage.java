/*
 * Gson model of one background image from JSON: an Integer id plus three image strings for
 * thumbnail, compressed and original sizes, each bound to a snake_case key by @SerializedName.
 * @Expose marks every field for Gson builders that skip unannotated fields. It is Serializable, so
 * it can go through Java serialization, and FrameImage.toBgImg produces it from a frame image.
 */
package com.talvabex.cpphotoeditorsuite.core.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BgImage implements Serializable {


    /**
     * Boxed, so it is null when the JSON lacks the key.
     */
    @SerializedName("background_img_id")
    @Expose
    private Integer backgroundImgId;
    @SerializedName("thumbnail_background_img")
    @Expose
    private String thumbBackgroundImg;
    @SerializedName("compressed_background_img")
    @Expose
    private String cmpBackgroundImg;
    @SerializedName("original_background_img")
    @Expose
    private String originalBgImg;

    public Integer getBackgroundImgId() {
        return backgroundImgId;
    }

    public void setBackgroundImgId(Integer backgroundImgId) {
        this.backgroundImgId = backgroundImgId;
    }

    public String getThumbBackgroundImg() {
        return thumbBackgroundImg;
    }

    public void setThumbBackgroundImg(String thumbBackgroundImg) {
        this.thumbBackgroundImg = thumbBackgroundImg;
    }

    public String getCmpBackgroundImg() {
        return cmpBackgroundImg;
    }

    public void setCmpBackgroundImg(String cmpBackgroundImg) {
        this.cmpBackgroundImg = cmpBackgroundImg;
    }

    public String getOriginalBgImg() {
        return originalBgImg;
    }

    public void setOriginalBgImg(String originalBgImg) {
        this.originalBgImg = originalBgImg;
    }
}
