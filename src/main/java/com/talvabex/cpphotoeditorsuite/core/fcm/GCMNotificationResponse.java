/*
 * Holds the title and message of a push payload, filled by Gson from the keys title and message; a
 * key missing from the payload leaves its field null.
 */
package com.talvabex.cpphotoeditorsuite.core.fcm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The GCM_DATA payload of a push message.
 */
public class GCMNotificationResponse {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("message")
    @Expose
    private String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
