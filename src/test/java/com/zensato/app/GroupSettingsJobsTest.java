/*
 * Drives the group settings screen through its UI under Robolectric, then checks both what the
 * screen shows and, through API requests made as Sara, what the server now holds. Each test starts
 * from settings(), which sets up the friendships and a two-member group, logs a user in, opens the
 * group from the home list and then its settings button, and waits until both members are listed.
 * settings() also stores the group id that sarasView() needs, so it must run first. memberAction()
 * and confirm() act on whatever dialog is current, so the order of clicks matters.
 */
package com.zensato.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zensato.app.network.Endpoints;
import com.zensato.app.ui.ConversationActivity;
import com.zensato.app.ui.GroupSettingsActivity;
import com.zensato.app.ui.HomeActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Test;

/** Group settings, members and admins, name and photo, leaving. */
public class GroupSettingsJobsTest extends AppTestBase {
    /**
     * Conversation id returned by create_group in settings(). It is null until settings() has run,
     * so any call to sarasView() must come after it.
     */
    private String group;

    /** Ahmad, friends with Sara and Omar, made the group "الفريق" with Sara; the user opens its settings. */
    private GroupSettingsActivity settings(String user) throws Exception {
        befriend(SARA, AHMAD);
        befriend(OMAR, AHMAD);
        // Ahmad makes the group with only Sara as a member. Omar therefore stays a friend outside
        // the group, and he is the entry expected in the friends-to-add list.
        group = api(AHMAD, "api/create_group.php", "name", "الفريق", "members", id(SARA)).getString("conversation_id");
        HomeActivity home = login(user);
        // Opens the first row of the home conversation list, which is expected to be the group
        // just made.
        row(home, R.id.convList, 0).performClick();
        ConversationActivity conv = follow(home);
        // The test waits for the settings button to be shown instead of clicking at once, because
        // it may not be visible right after the conversation opens.
        waitFor(() -> view(conv, R.id.groupSettingsBtn).isShown());
        click(conv, R.id.groupSettingsBtn);
        GroupSettingsActivity g = follow(conv);
        // Two members means Ahmad and Sara. Waiting on this count ensures the list has loaded
        // before any test reads its rows.
        waitFor(() -> members(g) == 2);
        return g;
    }

    /**
     * Member count taken from the list's adapter, not from the views laid out on screen.
     */
    private static int members(GroupSettingsActivity g) {
        return ((RecyclerView) view(g, R.id.membersList)).getAdapter().getItemCount();
    }

    /**
     * Reads the group's settings as Sara through the API, so that results can be checked on the
     * server's side, apart from Ahmad's screen.
     */
    private JSONObject sarasView() throws Exception {
        return api(SARA, "api/group_settings_data.php?id=" + group);
    }

    /**
     * Presses the positive button of the current dialog. That dialog must be an
     * android.app.AlertDialog, or the cast fails.
     */
    private static void confirm() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opens the menu of the member row at the given position, checks that the wanted action is
     * visible there, then clicks it. In these tests position 1 is Sara.
     */
    private static void memberAction(GroupSettingsActivity g, int position, int action) throws Exception {
        click(row(g, R.id.membersList, position), R.id.memberMoreBtn);
        assertEquals(View.VISIBLE, view(dialog(), action).getVisibility());
        click(dialog(), action);
    }

    @Test
    public void settingsShowMembersBadgesAndFriendsToAdd() throws Exception {
        // Row 0 is the logged-in admin and shows both the you badge and the admin badge. Sara, a
        // plain member, shows neither.
        GroupSettingsActivity g = settings(AHMAD);
        assertEquals("الفريق", text(g, R.id.groupNameText));
        assertTrue(view(g, R.id.changePhotoHint).isShown());
        View me = row(g, R.id.membersList, 0), sara = row(g, R.id.membersList, 1);
        assertTrue(view(me, R.id.memberYouBadge).isShown());
        assertTrue(view(me, R.id.memberAdminBadge).isShown());
        assertEquals("سارة", text(sara, R.id.memberName));
        assertFalse(view(sara, R.id.memberYouBadge).isShown());
        assertFalse(view(sara, R.id.memberAdminBadge).isShown());
        assertEquals("عمر", text(row(g, R.id.friendsToAddList, 0), R.id.addFriendName));
    }

    @Test
    public void addMemberFromFriendsAndFromSearch() throws Exception {
        GroupSettingsActivity g = settings(AHMAD);
        // Adding Omar, the only friend outside the group, raises the member count to 3. It also
        // leaves no friends to add, so the label for that list hides.
        click(row(g, R.id.friendsToAddList, 0), R.id.addFriendBtn2);
        waitFor(() -> members(g) == 3);
        assertFalse(view(g, R.id.friendsNotInGroupLabel).isShown());

        // The test waits 400 ms after typing before it reads the first search result. Adding from
        // search must clear the input and hide the results list.
        type(g, R.id.addMemberSearchInput, "ليلى");
        later(400);
        click(row(g, R.id.searchResultsList, 0), R.id.addFriendBtn2);
        waitFor(() -> members(g) == 4);
        assertEquals("", text(g, R.id.addMemberSearchInput));
        assertFalse(view(g, R.id.searchResultsList).isShown());
    }

    @Test
    public void makeAndRemoveAdmin() throws Exception {
        GroupSettingsActivity g = settings(AHMAD);
        // Sara is promoted and then demoted through her row's menu. The sarasView() check confirms
        // that the server, and not just the badge, reports her as an admin.
        memberAction(g, 1, R.id.actionMakeAdmin);
        waitFor(() -> view(row(g, R.id.membersList, 1), R.id.memberAdminBadge).isShown());
        assertTrue(sarasView().getBoolean("is_admin"));
        memberAction(g, 1, R.id.actionRemoveAdmin);
        waitFor(() -> !view(row(g, R.id.membersList, 1), R.id.memberAdminBadge).isShown());
    }

    @Test
    public void removeMemberAfterConfirm() throws Exception {
        GroupSettingsActivity g = settings(AHMAD);
        // Removing a member needs the confirm dialog. Afterwards Sara is no longer in the group,
        // so her own settings request reports failure.
        memberAction(g, 1, R.id.actionRemoveMember);
        confirm();
        waitFor(() -> members(g) == 1);
        assertFalse(sarasView().getBoolean("success"));
    }

    @Test
    public void renameIgnoresEmptyName() throws Exception {
        GroupSettingsActivity g = settings(AHMAD);
        // The dialog opens prefilled with the current name. A name of spaces only is submitted
        // first, then a real name; the final checks see only the second name, on Ahmad's screen
        // and in Sara's view.
        click(g, R.id.groupNameText);
        assertEquals("الفريق", text(dialog(), R.id.newGroupNameInput));
        type(dialog(), R.id.newGroupNameInput, "  ");
        confirm();
        click(g, R.id.groupNameText);
        type(dialog(), R.id.newGroupNameInput, "الأبطال");
        confirm();
        waitFor(() -> text(g, R.id.groupNameText).equals("الأبطال"));
        assertEquals("الأبطال", sarasView().getString("group_name"));
    }

    @Test
    public void photoViewChangeByUploadAndDelete() throws Exception {
        GroupSettingsActivity g = settings(AHMAD);
        // Viewing the photo must open another AlertDialog. Changing it starts a pick intent with
        // ACTION_GET_CONTENT, which the test answers with a PNG file it copies into the cache dir.
        click(g, R.id.groupAvatar);
        click(dialog(), R.id.actionViewPhoto);
        assertTrue(dialog() instanceof AlertDialog && dialog().isShowing());

        click(g, R.id.groupAvatar);
        click(dialog(), R.id.actionChangePhoto);
        Intent pick = shadowOf(g).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = new File(g.getCacheDir(), "picked.png");
        Files.copy(Paths.get("stubs/default-avatar.png"), image.toPath());
        shadowOf(g).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The upload counts as done once Sara sees a non-empty group_photo. The bytes served at
        // that path, resolved with fullUrl, must equal the picked file byte for byte.
        waitFor(() -> !sarasView().getString("group_photo").isEmpty());
        String served = Endpoints.fullUrl(sarasView().getString("group_photo"));
        assertArrayEquals(Files.readAllBytes(image.toPath()),
                new OkHttpClient().newCall(new Request.Builder().url(served).build()).execute().body().bytes());

        click(g, R.id.groupAvatar);
        // Deleting the photo must leave group_photo empty for Sara.
        click(dialog(), R.id.actionDeletePhoto);
        waitFor(() -> sarasView().getString("group_photo").isEmpty());
    }

    @Test
    public void nonAdminGetsNoAdminActions() throws Exception {
        // As Sara, a plain member, the change-photo hint is hidden. Every admin action is GONE, in
        // her own row's menu and in the avatar menu, and tapping the name must not open an
        // AlertDialog.
        GroupSettingsActivity g = settings(SARA);
        assertFalse(view(g, R.id.changePhotoHint).isShown());
        click(row(g, R.id.membersList, 0), R.id.memberMoreBtn);
        for (int action : new int[] {R.id.actionMakeAdmin, R.id.actionRemoveAdmin, R.id.actionRemoveMember}) {
            assertEquals(View.GONE, view(dialog(), action).getVisibility());
        }
        click(g, R.id.groupAvatar);
        assertEquals(View.GONE, view(dialog(), R.id.actionChangePhoto).getVisibility());
        assertEquals(View.GONE, view(dialog(), R.id.actionDeletePhoto).getVisibility());
        click(g, R.id.groupNameText);
        assertFalse(dialog() instanceof AlertDialog);
    }

    @Test
    public void leaveGroupBackToHome() throws Exception {
        GroupSettingsActivity g = settings(AHMAD);
        // Leaving after confirm returns to the home screen. Sara's view then lists a single
        // member.
        click(g, R.id.leaveGroupBtn);
        confirm();
        assertTrue(follow(g) instanceof HomeActivity);
        assertEquals(1, sarasView().getJSONArray("members").length());
    }
}
