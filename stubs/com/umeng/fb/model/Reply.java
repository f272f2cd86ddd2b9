package com.umeng.fb.model;

/**
 * Stand-in for the UMeng feedback SDK's reply: one message of the conversation, from the user or
 * from the developers.
 */
public class Reply {

    public static final String TYPE_USER_REPLY = "user_reply";
    public static final String TYPE_DEV_REPLY = "dev_reply";

    public static final String STATUS_NOT_SENT = "not_sent";
    public static final String STATUS_SENDING = "sending";
    public static final String STATUS_SENT = "sent";

    public String content;
    public String type;
    /**
     * 毫秒时间戳
     */
    public long created_at;
    public String status;

    Reply(String content, String type, long createdAt, String status) {
        this.content = content;
        this.type = type;
        this.created_at = createdAt;
        this.status = status;
    }
}
