/*
 * Maps one chat message JSON object to fields, normalising the optional reply reference and the
 * deleted flag. isMine compares the sender with the viewer's id.
 */
package com.zensato.app.model;

import org.json.JSONObject;

/**
 * نموذج رسالة داخل المحادثة.
 */
public class Message {
    public String id;
    public String content;
    public String createdAt;
    public String senderId;
    public String senderName;
    public String senderPhoto;
    public String replyTo;          // معرف الرسالة المقتبسة (أو null)
    public String replyContent;
    public String replySenderName;
    public boolean isDeleted;

    public static Message fromJson(JSONObject o) {
        Message m = new Message();
        m.id = o.optString("id");
        m.content = o.optString("content");
        m.createdAt = o.optString("created_at");
        m.senderId = o.optString("sender_id");
        m.senderName = o.optString("sender_name");
        m.senderPhoto = o.optString("sender_photo");
        String rt = o.optString("reply_to", null);
        // replyTo becomes null when the key is missing, empty or holds the text "null", so callers
        // need only a null check to tell whether the message quotes another.
        m.replyTo = (rt == null || rt.equals("null") || rt.isEmpty()) ? null : rt;
        m.replyContent = o.optString("reply_content", null);
        m.replySenderName = o.optString("reply_sender_name", null);
        // Only "1" marks the message deleted. Any other value, including "true", leaves isDeleted
        // false.
        m.isDeleted = "1".equals(o.optString("is_deleted"));
        return m;
    }

    public boolean isMine(String currentUserId) {
        return senderId != null && senderId.equals(currentUserId);
    }
}
