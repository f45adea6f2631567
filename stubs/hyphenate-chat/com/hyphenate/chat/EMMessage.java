// Stand-in for the hyphenate chat SDK's EMMessage: one message of a conversation as the app's relay keeps it (sender,
// time, body, extra attributes), seen from this account as sent or received.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    private final String from;
    private final long msgTime;
    private final Direct direct;
    private final EMMessageBody body;
    private final Map<String, Object> attributes = new HashMap<>();

    public EMMessage(String from, long msgTime, Direct direct, EMMessageBody body) {
        this.from = from;
        this.msgTime = msgTime;
        this.direct = direct;
        this.body = body;
    }

    public String getFrom() {
        return from;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Direct direct() {
        return direct;
    }

    /** The relay has kept every message this account holds. */
    public Status status() {
        return Status.SUCCESS;
    }

    /** Read receipts are not relayed. */
    public boolean isAcked() {
        return false;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
