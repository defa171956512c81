/*
 * Tests the conversation screen through its UI against the StubServer. Other users' actions are
 * made through api calls, as from a second device. openChat builds the common start: two friends,
 * one incoming message, and the chat opened from Home's first row. The helpers count, bubble,
 * longPress and send read and act on the messages list. AppTestBase gives each test a fresh server
 * and HTTP client.
 */
package com.zensato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zensato.app.ui.ConversationActivity;
import com.zensato.app.ui.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A conversation's messages, sending, replies, polling, details and deletes. */
public class ConversationJobsTest extends AppTestBase {

    /** Ahmad and Sara are friends, Sara has written "مرحبا"; Ahmad opens it from Home. */
    private ConversationActivity openChat() throws Exception {
        // The friendship is made first. The message then goes to conversation id "1", which the
        // tests use throughout.
        befriend(SARA, AHMAD);
        api(SARA, "api/send_message.php", "conversation_id", "1", "content", "مرحبا");
        HomeActivity home = login(AHMAD);
        // Row 0 is the only conversation, so clicking it opens the chat with SARA.
        row(home, R.id.convList, 0).performClick();
        ConversationActivity conv = follow(home);
        // Waits until the single message has loaded, so each test starts from a count of 1.
        waitFor(() -> count(conv) == 1);
        return conv;
    }

    /**
     * Reads the adapter's item count, not laid-out rows, so it changes as soon as data arrives.
     */
    private static int count(ConversationActivity conv) {
        return ((RecyclerView) view(conv, R.id.messagesList)).getAdapter().getItemCount();
    }

    private static View bubble(ConversationActivity conv, int position) throws Exception {
        return row(conv, R.id.messagesList, position);
    }

    /**
     * The long press opens the action dialog, and action is the id of the button clicked in that
     * latest dialog.
     */
    private static void longPress(ConversationActivity conv, int position, int action) throws Exception {
        view(bubble(conv, position), R.id.bubbleContainer).performLongClick();
        click(dialog(), action);
    }

    private static void send(ConversationActivity conv, String text) throws Exception {
        // Counting before typing lets the wait catch exactly one new message, whatever the
        // starting count.
        int before = count(conv);
        type(conv, R.id.messageInput, text);
        click(conv, R.id.sendBtn);
        waitFor(() -> count(conv) == before + 1);
    }

    @Test
    public void openShowsTitleAvatarMessagesAndGroupSenders() throws Exception {
        ConversationActivity conv = openChat();
        assertEquals("سارة", text(conv, R.id.convTitle));
        assertNotNull(((ImageView) view(conv, R.id.convAvatar)).getDrawable());
        assertEquals("مرحبا", text(bubble(conv, 0), R.id.messageContentText));
        // In a two-person chat, the sender name and the group settings button stay hidden.
        assertFalse(view(bubble(conv, 0), R.id.senderNameText).isShown());
        assertFalse(view(conv, R.id.groupSettingsBtn).isShown());

        // AHMAD's own API session creates a group with SARA as its only member, and the returned
        // id opens a second ConversationActivity directly by intent.
        String group = api(AHMAD, "api/create_group.php", "name", "الفريق", "members", id(SARA)).getString("conversation_id");
        api(SARA, "api/send_message.php", "conversation_id", group, "content", "أهلاً بالجميع");
        ConversationActivity groupConv = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class).putExtra("conversation_id", group))
                .setup().get();
        waitFor(() -> count(groupConv) == 1);
        assertEquals("سارة", text(bubble(groupConv, 0), R.id.senderNameText));
        assertTrue(view(bubble(groupConv, 0), R.id.senderNameText).isShown());
        assertTrue(view(groupConv, R.id.groupSettingsBtn).isShown());
    }

    @Test
    public void sendMessageButNotEmptyText() throws Exception {
        ConversationActivity conv = openChat();
        // Whitespace-only text must not be sent. The send that follows still expects the count to
        // rise by exactly one, from 1 to 2.
        type(conv, R.id.messageInput, "   ");
        click(conv, R.id.sendBtn);
        send(conv, "أهلاً سارة");
        assertEquals("أهلاً سارة", text(bubble(conv, 1), R.id.messageContentText));
        assertEquals("", text(conv, R.id.messageInput));
        // The server also holds exactly two messages, read through SARA's session.
        assertEquals(2, api(SARA, "api/conversation_data.php?id=1").getJSONArray("messages").length());
    }

    @Test
    public void replyQuotesTheMessageAndCanBeCancelled() throws Exception {
        ConversationActivity conv = openChat();
        // Replying to message 0 fills the preview bar with the quoted sender's name.
        longPress(conv, 0, R.id.actionReply);
        assertEquals("رد على سارة", text(conv, R.id.replyPreviewName));
        send(conv, "وعليكم");
        assertFalse(view(conv, R.id.replyPreviewBar).isShown());
        View quoted = bubble(conv, 1);
        assertTrue(view(quoted, R.id.replyQuoteBox).isShown());
        assertEquals("سارة", text(quoted, R.id.replyQuoteName));
        assertEquals("مرحبا", text(quoted, R.id.replyQuoteText));

        // The second reply is cancelled before sending, so message 2 carries no quote.
        longPress(conv, 0, R.id.actionReply);
        click(conv, R.id.replyCancelBtn);
        assertFalse(view(conv, R.id.replyPreviewBar).isShown());
        send(conv, "بدون اقتباس");
        assertFalse(view(bubble(conv, 2), R.id.replyQuoteBox).isShown());
    }

    @Test
    public void newMessagesArriveByPolling() throws Exception {
        ConversationActivity conv = openChat();
        api(SARA, "api/send_message.php", "conversation_id", "1", "content", "هل أنت هنا؟");
        // Moves the looper clock on 3000 ms so the screen's scheduled poll runs and picks up the
        // new message.
        later(3000);
        waitFor(() -> count(conv) == 2);
        assertEquals("هل أنت هنا؟", text(bubble(conv, 1), R.id.messageContentText));

        // Sara writes just before my own send, before the next poll: both show, once each, in order.
        api(SARA, "api/send_message.php", "conversation_id", "1", "content", "هل وصلتك رسالتي الأخيرة؟");
        type(conv, R.id.messageInput, "أنا هنا");
        click(conv, R.id.sendBtn);
        // The message SARA sent just before and the own send must each appear once, in that order,
        // so the count goes from 2 to 4.
        waitFor(() -> count(conv) == 4);
        assertEquals("هل وصلتك رسالتي الأخيرة؟", text(bubble(conv, 2), R.id.messageContentText));
        assertEquals("أنا هنا", text(bubble(conv, 3), R.id.messageContentText));
    }

    @Test
    public void detailsShowSenderTimeAndText() throws Exception {
        ConversationActivity conv = openChat();
        longPress(conv, 0, R.id.actionDetails);
        String details = text(dialog(), android.R.id.message);
        // The expected text is the sender line, then a time with a four-digit year and hh:mm, then
        // a blank line, then the message text.
        assertTrue(details, details.matches("المرسل: سارة\nالوقت: \\d+/\\d+/\\d{4} \\d\\d:\\d\\d\n\nمرحبا"));
    }

    @Test
    public void deleteOnlyMyOwnMessage() throws Exception {
        ConversationActivity conv = openChat();
        view(bubble(conv, 0), R.id.bubbleContainer).performLongClick();
        // Message 0 is SARA's, so AHMAD is not offered the delete action.
        assertEquals(View.GONE, view(dialog(), R.id.actionDelete).getVisibility());
        dialog().dismiss();

        send(conv, "سأحذفها");
        view(bubble(conv, 1), R.id.bubbleContainer).performLongClick();
        assertEquals(View.VISIBLE, view(dialog(), R.id.actionDelete).getVisibility());
        click(dialog(), R.id.actionDelete);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(bubble(conv, 1), R.id.messageContentText).equals("تم حذف هذه الرسالة"));
        // The server keeps the message but marks is_deleted as "1", while the bubble shows
        // placeholder text in its place.
        assertEquals("1", api(SARA, "api/conversation_data.php?id=1").getJSONArray("messages").getJSONObject(1).getString("is_deleted"));
    }
}
