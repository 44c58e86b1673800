package com.talvabex.cpphotoeditorsuite.core.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.optimumbrew.library.core.volley.ResponseStatus;

import java.util.ArrayList;

/**
 * Server reply whose "data" object holds the paging info and a page of background categories.
 */
public class GetBgCategoryResponse extends ResponseStatus {
    @SerializedName("data")
    @Expose
    private Response response;

    public Response getResponse() {
        return response;
    }

    public class Response extends PaginationData {
        /**
         * Stays null when the reply has no category_list key.
         */
        @SerializedName("category_list")
        @Expose
        private ArrayList<BgCategory> bgCategoryList = null;

        public ArrayList<BgCategory> getBgCategoryList() {
            return bgCategoryList;
        }
    }
}
