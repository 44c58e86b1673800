/*
 * Gson model of one sticker image from JSON: an Integer id and thumbnail, compressed and original
 * image strings, bound to their keys by @SerializedName and marked @Expose. It is Serializable for
 * Java serialization.
 */
package com.talvabex.cpphotoeditorsuite.core.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StickerImage implements Serializable {

    @SerializedName("sticker_img_id")
    @Expose
    private Integer stickerImgId;
    /**
     * Despite its plain name, this field holds the thumbnail_sticker_img value.
     */
    @SerializedName("thumbnail_sticker_img")
    @Expose
    private String stickerImg;
    @SerializedName("compressed_sticker_img")
    @Expose
    private String cmpStickerImg;

    /**
     * Filled from original_sticker_img; this class has no accessor for it.
     */
    @SerializedName("original_sticker_img")
    @Expose
    private String oriStickerImg;

    public Integer getStickerImgId() {
        return stickerImgId;
    }

    public void setStickerImgId(Integer stickerImgId) {
        this.stickerImgId = stickerImgId;
    }

    public String getStickerImg() {
        return stickerImg;
    }

    public void setStickerImg(String stickerImg) {
        this.stickerImg = stickerImg;
    }

    public String getCmpStickerImg() {
        return cmpStickerImg;
    }

    public void setCmpStickerImg(String cmpStickerImg) {
        this.cmpStickerImg = cmpStickerImg;
    }
}
