/*
 * Paging fields shared by the category image responses. Gson fills them by reflection, and the
 * class has no setters.
 */
package com.talvabex.cpphotoeditorsuite.core.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaginationData {



    @SerializedName("total_record")
    @Expose
    private Integer totalRecord;
    /**
     * Boxed, so it is null when the key is absent, and unboxing it in a condition would then throw
     * a NullPointerException.
     */
    @SerializedName("is_next_page")
    @Expose
    private Boolean isNextPage;

    public Integer getTotalRecord() {
        return totalRecord;
    }


    public Boolean getIsNextPage() {
        return isNextPage;
    }

}
