// Stand-in for Firebase Cloud Messaging (the push host, not available here): one push message; the
// host side builds it with the constructor. Only data messages exist here, so the message type and
// collapse key are null.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final String messageId;
    private final Map<String, String> data;

    public RemoteMessage(String from, String messageId, Map<String, String> data) {
        this.from = from;
        this.messageId = messageId;
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getFrom() {
        return from;
    }

    public String getMessageType() {
        return null;
    }

    public String getCollapseKey() {
        return null;
    }
}
