/*
 * Gson model of a paged sticker image reply: ResponseStatus fields sit at the top level, and the
 * payload under the "data" key is read into the inner Response.
 */
package com.talvabex.cpphotoeditorsuite.core.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.optimumbrew.library.core.volley.ResponseStatus;

import java.util.ArrayList;

public class GetStickerImageByCatResponse extends ResponseStatus {
    @SerializedName("data")
    @Expose
    private Response response;

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }


    /**
     * Extends PaginationData, so total_record and is_next_page come from the same data object as
     * the category name and the sticker list.
     */
    public class Response extends PaginationData {
        @SerializedName("category_name")
        @Expose
        private String categoryName;
        /**
         * Uses the same category_image_list key as the background and frame responses, with
         * StickerImage items. The list is null when the key is missing.
         */
        @SerializedName("category_image_list")
        @Expose
        private ArrayList<StickerImage> stickerImageList = null;

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public ArrayList<StickerImage> getStickerImageList() {
            return stickerImageList;
        }

        public void setStickerImageList(ArrayList<StickerImage> stickerImageList) {
            this.stickerImageList = stickerImageList;
        }
    }
}
