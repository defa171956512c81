/*
 * Plain unit tests, without the app test base, for TimeUtil's message-time and time-ago labels,
 * for Conversation and Message JSON parsing, and for Endpoints.fullUrl. The helpers build
 * SQL-style time strings relative to the current clock, so each expectation holds on whatever day
 * the test runs.
 */
package com.zensato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zensato.app.model.Conversation;
import com.zensato.app.model.Message;
import com.zensato.app.network.Endpoints;
import com.zensato.app.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

/** The rules under the lists: times, previews, message fields and image URLs. */
public class ModelRulesTest {

    /**
     * Formats a date as yyyy-MM-dd HH:mm:ss in the US locale, the shape of the time strings passed
     * to TimeUtil.
     */
    private static String sql(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
    }

    /**
     * Keeps the current time of day and moves back whole calendar days, so 1 means yesterday's
     * date even just after midnight.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        return sql(c.getTime());
    }

    /**
     * Time that many seconds before now. The extra seconds used in the tests keep each value
     * inside its bucket; for example, 5 * 60 + 10 gives 310 s, which must read as 5 minutes.
     */
    private static String secondsAgo(long seconds) {
        return sql(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    @Test
    public void messageTimeByCalendarDay() throws Exception {
        // Today gives HH:mm and yesterday a fixed word. Three days back gives the weekday name,
        // indexed by DAY_OF_WEEK - 1, so Sunday (1) maps to index 0. Ten days back gives d/M/yyyy,
        // and an unparsable string still gives an HH:mm time.
        assertTrue(TimeUtil.formatMessageTime(daysAgo(0)).matches("\\d\\d:\\d\\d"));
        assertEquals("أمس", TimeUtil.formatMessageTime(daysAgo(1)));
        String[] days = {"الأحد", "الإثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة", "السبت"};
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -3);
        assertEquals(days[c.get(Calendar.DAY_OF_WEEK) - 1], TimeUtil.formatMessageTime(daysAgo(3)));
        c.add(Calendar.DAY_OF_YEAR, -7);
        assertEquals(new SimpleDateFormat("d/M/yyyy", Locale.US).format(c.getTime()), TimeUtil.formatMessageTime(daysAgo(10)));
        assertTrue(TimeUtil.formatMessageTime("not a date").matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void timeAgoInMinutesHoursDays() {
        assertEquals("الآن", TimeUtil.timeAgo(secondsAgo(20)));
        assertEquals("5 د", TimeUtil.timeAgo(secondsAgo(5 * 60 + 10)));
        assertEquals("2 س", TimeUtil.timeAgo(secondsAgo(7200)));
        assertEquals("3 ي", TimeUtil.timeAgo(secondsAgo(3 * 86400 + 60)));
    }

    @Test
    public void conversationPreview() throws Exception {
        // With no last_message_id, or with the string "null", there is no preview. Otherwise the
        // text is prefixed by the sender's name, or by a different prefix when last_sender_id
        // equals the viewer id passed in ("2"). A deleted last message replaces the preview with a
        // fixed text.
        JSONObject o = new JSONObject().put("conversation_id", "1").put("is_unread", true);
        assertNull(Conversation.fromJson(o, "1").preview);
        assertNull(Conversation.fromJson(o.put("last_message_id", "null"), "1").preview);
        o.put("last_message_id", "5").put("last_sender_id", "2").put("last_sender_name", "سارة").put("last_content", "مرحبا");
        assertEquals("سارة: مرحبا", Conversation.fromJson(o, "1").preview);
        assertEquals("أنت: مرحبا", Conversation.fromJson(o, "2").preview);
        assertEquals("تم حذف هذه الرسالة", Conversation.fromJson(o.put("last_deleted", "1"), "1").preview);
        assertTrue(Conversation.fromJson(o, "1").isUnread);
    }

    @Test
    public void messageReplyAndDeletedFields() throws Exception {
        // reply_to given as an empty string or as the string "null" parses to null. is_deleted is
        // read from "1" and "0", and isMine compares its argument with sender_id.
        assertNull(Message.fromJson(new JSONObject().put("reply_to", "")).replyTo);
        assertNull(Message.fromJson(new JSONObject().put("reply_to", "null")).replyTo);
        Message m = Message.fromJson(new JSONObject().put("reply_to", "7").put("is_deleted", "1").put("sender_id", "2"));
        assertEquals("7", m.replyTo);
        assertTrue(m.isDeleted);
        assertTrue(m.isMine("2"));
        assertFalse(Message.fromJson(new JSONObject().put("is_deleted", "0")).isDeleted);
    }

    @Test
    public void fullUrlOfImagePaths() {
        // Empty and null paths both map to the default avatar under BASE_URL. Absolute URLs pass
        // through unchanged, and relative paths are appended to BASE_URL.
        assertEquals(Endpoints.BASE_URL + "assets/img/default-avatar.png", Endpoints.fullUrl(""));
        assertEquals(Endpoints.BASE_URL + "assets/img/default-avatar.png", Endpoints.fullUrl(null));
        assertEquals("https://cdn.example/a.png", Endpoints.fullUrl("https://cdn.example/a.png"));
        assertEquals(Endpoints.BASE_URL + "uploads/a.png", Endpoints.fullUrl("uploads/a.png"));
    }
}
