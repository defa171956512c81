/*
 * Builds one conversation list entry from a server JSON object. Missing string fields become empty
 * strings through optString, and the preview line is derived from the last-message fields and the
 * viewer's id.
 */
package com.zensato.app.model;

import org.json.JSONObject;

/**
 * نموذج محادثة واحدة (شخصي أو مجموعة) مع معاينة آخر رسالة.
 */
public class Conversation {
    public String conversationId;
    public String type;
    public String displayName;
    public String displayPhoto;
    public String preview;       // "اسم: نص الرسالة" أو null لو ما فيه رسائل
    public boolean isUnread;
    public String timeLabel;

    public static Conversation fromJson(JSONObject o, String currentUserId) {
        Conversation c = new Conversation();
        c.conversationId = o.optString("conversation_id");
        c.type = o.optString("type");
        c.displayName = o.optString("display_name");
        c.displayPhoto = o.optString("display_photo");
        c.isUnread = o.optBoolean("is_unread", false);
        c.timeLabel = o.optString("time_label", "");

        // بناء سطر المعاينة
        if (o.isNull("last_message_id") || o.optString("last_message_id", "").length() == 0
                || o.optString("last_message_id").equals("null")) {
            // No preview is shown when last_message_id is JSON null, absent, empty, or the literal
            // text "null".
            c.preview = null; // ما في رسائل
        } else if ("1".equals(o.optString("last_deleted"))) {
            // This check runs before the sender prefix, so the text of a deleted last message
            // never appears in the preview. Only the value "1" counts here.
            c.preview = "تم حذف هذه الرسالة";
        } else {
            // The viewer's own messages get the fixed self label instead of a name. For example,
            // someone else's message with sender name "Sam" and content "hi" gives "Sam: hi".
            String prefix = o.optString("last_sender_id").equals(currentUserId)
                    ? "أنت" : o.optString("last_sender_name");
            c.preview = prefix + ": " + o.optString("last_content");
        }
        return c;
    }
}
