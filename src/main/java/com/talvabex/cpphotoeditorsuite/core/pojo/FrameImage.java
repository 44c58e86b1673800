/*
 * Gson model of one frame image from JSON: an Integer id and thumbnail, compressed and original
 * image strings, bound to their keys by @SerializedName. Unlike BgImage it is not Serializable.
 * toBgImg copies it into a BgImage, which is.
 */
package com.talvabex.cpphotoeditorsuite.core.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FrameImage {


    @SerializedName("frame_img_id")
    @Expose
    private Integer frameImgId;
    @SerializedName("thumbnail_frame_img")
    @Expose
    private String thumbnailFrameImg;
    @SerializedName("compressed_frame_img")
    @Expose
    private String compressedFrameImg;
    @SerializedName("original_frame_img")
    @Expose
    private String originalFrameImg;

    public Integer getFrameImgId() {
        return frameImgId;
    }

    public void setFrameImgId(Integer frameImgId) {
        this.frameImgId = frameImgId;
    }

    public String getThumbnailFrameImg() {
        return thumbnailFrameImg;
    }

    public void setThumbnailFrameImg(String thumbnailFrameImg) {
        this.thumbnailFrameImg = thumbnailFrameImg;
    }

    public String getCompressedFrameImg() {
        return compressedFrameImg;
    }

    public void setCompressedFrameImg(String compressedFrameImg) {
        this.compressedFrameImg = compressedFrameImg;
    }

    public String getOriginalFrameImg() {
        return originalFrameImg;
    }

    public void setOriginalFrameImg(String originalFrameImg) {
        this.originalFrameImg = originalFrameImg;
    }

    /**
     * Converts this frame image to a background image.
     */
    public BgImage toBgImg(){
        // A new BgImage is built on each call, so later setter calls on either object do not
        // affect the other. The String values are shared, and strings cannot change.
        BgImage bgImage=new BgImage();
        // Field-by-field copy: id, thumbnail, compressed and original map one to one, and null
        // fields stay null.
        bgImage.setBackgroundImgId(frameImgId);
        bgImage.setThumbBackgroundImg(thumbnailFrameImg);
        bgImage.setCmpBackgroundImg(compressedFrameImg);
        bgImage.setOriginalBgImg(originalFrameImg);

        return bgImage;
    }
}
