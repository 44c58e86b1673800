/*
 * Gson model of a paged category image reply: ResponseStatus fields sit at the top level, and the
 * payload under the "data" key is read into the inner Response.
 */
package com.talvabex.cpphotoeditorsuite.core.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.optimumbrew.library.core.volley.ResponseStatus;

import java.util.ArrayList;

public class GetBgImageByCatResponse extends ResponseStatus {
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
     * Extends PaginationData, so total_record and is_next_page are read from the same data object
     * as the category name and the image list.
     */
    public class Response extends PaginationData {
        @SerializedName("category_name")
        @Expose
        private String categoryName;
        /**
         * Stays null when category_image_list is missing, so check for null before iterating.
         */
        @SerializedName("category_image_list")
        @Expose
        private ArrayList<BgImage> bgCatImageList = null;

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public ArrayList<BgImage> getBgCatImageList() {
            return bgCatImageList;
        }

        public void setBgCatImageList(ArrayList<BgImage> bgCatImageList) {
            this.bgCatImageList = bgCatImageList;
        }
    }
}
