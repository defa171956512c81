/*
 * Checks the home screen's conversation list, its user search and its create-group dialog, and
 * then the notifications screen. Each test drives the UI and then confirms the outcome with API
 * calls made as another user. Data is set up either before login() or, when the home screen is
 * already open, followed by resume(home) so that the list is read again.
 */
package com.zensato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zensato.app.ui.ConversationActivity;
import com.zensato.app.ui.HomeActivity;
import com.zensato.app.ui.NotificationsActivity;
import com.zensato.app.ui.UserProfileActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Home's conversations, search and new group, and the notifications screen. */
public class HomeJobsTest extends AppTestBase {

    @Test
    public void conversationListShowsPreviewTimeAndUnreadDot() throws Exception {
        HomeActivity home = login(AHMAD);
        // Right after login, with no conversations yet, the empty state shows. A message from Sara
        // then yields one row.
        waitFor(() -> view(home, R.id.emptyState).isShown());

        befriend(SARA, AHMAD);
        // Sends to conversation "1", the first conversation made in this test, which is the one
        // between Sara and Ahmad.
        api(SARA, "api/send_message.php", "conversation_id", "1", "content", "مرحبا");
        resume(home);
        View row = row(home, R.id.convList, 0);
        assertFalse(view(home, R.id.emptyState).isShown());
        assertEquals("سارة", text(row, R.id.convName));
        // The preview puts the sender's name before the text. The time shows as HH:mm because the
        // message is from today. The unread dot is visible because Ahmad has not opened the
        // conversation.
        assertEquals("سارة: مرحبا", text(row, R.id.convLast));
        assertTrue(text(row, R.id.convTime).matches("\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, view(row, R.id.unreadDot).getVisibility());
    }

    @Test
    public void searchShowsRelationAndOpensProfile() throws Exception {
        api(OMAR, "api/friend_request.php", "to_user", id(AHMAD), "note", "");
        HomeActivity home = login(AHMAD);
        // A one-letter query shows no results list, while the full username finds Omar. His badge
        // reflects the request he sent to Ahmad in the setup.
        type(home, R.id.searchInput, "o");
        later(400);
        assertFalse(view(home, R.id.searchResultsList).isShown());

        type(home, R.id.searchInput, "omar");
        later(400);
        View row = row(home, R.id.searchResultsList, 0);
        assertEquals("عمر", text(row, R.id.userName));
        assertEquals("@omar", text(row, R.id.userUsername));
        assertEquals("أرسل لك طلباً", text(row, R.id.userRelationBadge));
        row.performClick();
        UserProfileActivity profile = follow(home);
        waitFor(() -> text(profile, R.id.targetName).equals("عمر"));
    }

    @Test
    public void createGroupWithCheckedFriendOpensIt() throws Exception {
        befriend(SARA, AHMAD);
        HomeActivity home = login(AHMAD);
        click(home, R.id.createGroupBtn);
        // Submitting with no name keeps the dialog open and shows an error. After a name is typed
        // and the first friend is checked, submitting closes the dialog and opens the new group's
        // conversation.
        Dialog dialog = dialog();
        click(dialog, R.id.createGroupSubmitBtn);
        assertEquals("اكتب اسم المجموعة", text(dialog, R.id.groupError));

        type(dialog, R.id.groupNameInput, "الفريق");
        row(dialog, R.id.friendsCheckList, 0).performClick();
        click(dialog, R.id.createGroupSubmitBtn);
        ConversationActivity conv = follow(home);
        waitFor(() -> text(conv, R.id.convTitle).equals("الفريق"));
        assertFalse(dialog.isShowing());
        // Sara's view of the new group lists two members, which shows the checked friend was
        // really added.
        JSONObject sarasView = api(SARA, "api/group_settings_data.php?id=" + conv.getIntent().getStringExtra("conversation_id"));
        assertEquals(2, sarasView.getJSONArray("members").length());
    }

    @Test
    public void notificationsAcceptRejectAndOpenSender() throws Exception {
        // Setup: Layla accepts Ahmad's request, which gives Ahmad one notification. Sara, with a
        // note, and Omar, without one, each send Ahmad a request that stays pending.
        api(AHMAD, "api/friend_request.php", "to_user", id(LAYLA), "note", "");
        api(LAYLA, "api/friend_response.php", "from_user", id(AHMAD), "action", "accept");
        api(SARA, "api/friend_request.php", "to_user", id(AHMAD), "note", "أهلاً");
        api(OMAR, "api/friend_request.php", "to_user", id(AHMAD), "note", "");
        HomeActivity home = login(AHMAD);
        waitFor(() -> view(home, R.id.notifDot).isShown());
        click(home, R.id.notifBtn);
        NotificationsActivity notes = follow(home);

        // Pending requests are listed in the order they were sent, Sara first and Omar second. A
        // request without a note hides its note view.
        View sara = row(notes, R.id.pendingList, 0);
        assertEquals("أهلاً", text(sara, R.id.reqNote));
        assertFalse(view(row(notes, R.id.pendingList, 1), R.id.reqNote).isShown());
        assertEquals("ليلى قبل طلب صداقتك", text(row(notes, R.id.notifList, 0), R.id.notifContent));
        sara.performClick();
        assertEquals(id(SARA), follow(notes).getIntent().getStringExtra("user_id"));

        // Accepting leaves one pending row and makes Sara a friend; Sara sees this as relation
        // friend on profile id 1, Ahmad's id. Rejecting Omar then empties the pending list and
        // hides its label. The remaining notification keeps the empty state hidden.
        click(sara, R.id.acceptBtn);
        waitFor(() -> ((RecyclerView) view(notes, R.id.pendingList)).getAdapter().getItemCount() == 1);
        assertEquals("friend", api(SARA, "api/user_profile_data.php?id=1").getString("relation"));
        click(row(notes, R.id.pendingList, 0), R.id.rejectBtn);
        waitFor(() -> !view(notes, R.id.pendingLabel).isShown());
        assertEquals("none", api(OMAR, "api/user_profile_data.php?id=1").getString("relation"));
        assertFalse(view(notes, R.id.emptyState).isShown());
    }
}
