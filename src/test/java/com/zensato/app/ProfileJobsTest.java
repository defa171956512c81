/*
 * Tests the logged-in user's own profile screen and other users' profile screens. myProfile()
 * reaches the first through the home screen's profile chip. profileOf() starts UserProfileActivity
 * directly with a user_id extra and waits for the name to load, so a login() must come first. Each
 * friendship state is set up with API calls and read back from which action group is shown, and
 * further API calls confirm what the server stored.
 */
package com.zensato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.zensato.app.ui.HomeActivity;
import com.zensato.app.ui.LoginActivity;
import com.zensato.app.ui.ProfileActivity;
import com.zensato.app.ui.SplashActivity;
import com.zensato.app.ui.UserProfileActivity;
import com.zensato.app.util.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** My profile, and another user's profile with its friendship actions. */
public class ProfileJobsTest extends AppTestBase {

    private ProfileActivity myProfile() throws Exception {
        HomeActivity home = login(AHMAD);
        click(home, R.id.profileChip);
        return follow(home);
    }

    /**
     * Builds the activity with Robolectric instead of clicking through the app, so any user's
     * profile can be opened. A non-empty name shows that the profile data has arrived.
     */
    private UserProfileActivity profileOf(String token) throws Exception {
        UserProfileActivity p = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("user_id", id(token)))
                .setup().get();
        waitFor(() -> !text(p, R.id.targetName).isEmpty());
        return p;
    }

    /**
     * Waits until the view with the given id is shown. The tests pass the action groups here, one
     * group per relation.
     */
    private static void waitShown(UserProfileActivity p, int actions) throws Exception {
        waitFor(() -> view(p, actions).isShown());
    }

    @Test
    public void myProfileShowsMeAndCopiesId() throws Exception {
        ProfileActivity p = myProfile();
        assertEquals("أحمد", text(p, R.id.profileName));
        // Ahmad's id is 1, and that is the value the copy button must place on the clipboard.
        assertEquals("1", text(p, R.id.profileIdText));
        assertNotNull(((ImageView) view(p, R.id.profileAvatar)).getDrawable());
        click(p, R.id.copyIdBtn);
        ClipboardManager cm = (ClipboardManager) p.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void setUsernameShowsSuccessOrServerError() throws Exception {
        ProfileActivity p = myProfile();
        // The username omar is already taken, so the server's error is shown. The second value has
        // spaces around it, and the stored username must be the trimmed ahmad_2.
        type(p, R.id.usernameInput, "omar");
        click(p, R.id.saveUsernameBtn);
        waitFor(() -> text(p, R.id.usernameMsg).equals("⚠ اسم المستخدم مستخدم من قبل"));
        type(p, R.id.usernameInput, " ahmad_2 ");
        click(p, R.id.saveUsernameBtn);
        waitFor(() -> text(p, R.id.usernameMsg).equals("✔ تم حفظ اسم المستخدم بنجاح"));
        assertEquals("ahmad_2", api(SARA, "api/user_profile_data.php?id=1").getJSONObject("user").getString("username"));
    }

    @Test
    public void logoutConfirmedEndsSessionAndCookies() throws Exception {
        ProfileActivity p = myProfile();
        // Logout here uses the androidx AlertDialog. After it, the session flag, the
        // zensato_cookies preferences, and a fresh start from the splash screen all show a
        // logged-out user.
        click(p, R.id.logoutBtn);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(follow(p) instanceof LoginActivity);
        assertFalse(SessionManager.isLoggedIn());
        assertTrue(p.getSharedPreferences("zensato_cookies", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(follow(launch(SplashActivity.class)) instanceof LoginActivity);
    }

    @Test
    public void profileActionsFollowTheRelation() throws Exception {
        // Expected relations: Layla none, with her username view hidden; Layla pending_sent after
        // Ahmad's request; Omar pending_received, shown as @omar; Sara friend. A new screen is
        // opened for Layla to read her changed state.
        befriend(SARA, AHMAD);
        api(OMAR, "api/friend_request.php", "to_user", id(AHMAD), "note", "");
        login(AHMAD);
        UserProfileActivity layla = profileOf(LAYLA);
        waitShown(layla, R.id.noneActions);
        assertFalse(view(layla, R.id.targetUsername).isShown());
        api(AHMAD, "api/friend_request.php", "to_user", id(LAYLA), "note", "");
        waitShown(profileOf(LAYLA), R.id.pendingSentActions);
        UserProfileActivity omar = profileOf(OMAR);
        waitShown(omar, R.id.pendingReceivedActions);
        assertEquals("@omar", text(omar, R.id.targetUsername));
        UserProfileActivity sara = profileOf(SARA);
        waitShown(sara, R.id.friendActions);
        assertFalse(view(sara, R.id.noneActions).isShown());
    }

    @Test
    public void sendFriendRequestWithNote() throws Exception {
        login(AHMAD);
        UserProfileActivity layla = profileOf(LAYLA);
        // The note typed on the profile travels with the request and must be the first pending
        // entry that Layla sees.
        type(layla, R.id.friendNoteInput, "مرحبا ليلى");
        click(layla, R.id.addFriendBtn);
        waitShown(layla, R.id.pendingSentActions);
        assertEquals("مرحبا ليلى", api(LAYLA, "api/notifications_data.php").getJSONArray("pending").getJSONObject(0).getString("note"));
    }

    @Test
    public void acceptOrRejectReceivedRequest() throws Exception {
        api(OMAR, "api/friend_request.php", "to_user", id(AHMAD), "note", "");
        api(SARA, "api/friend_request.php", "to_user", id(AHMAD), "note", "");
        login(AHMAD);
        UserProfileActivity omar = profileOf(OMAR);
        // Accepting Omar's request switches his screen to the friend actions. Rejecting Sara's
        // switches hers to none, and Sara also sees relation none on Ahmad's profile.
        click(omar, R.id.acceptReceivedBtn);
        waitShown(omar, R.id.friendActions);
        UserProfileActivity sara = profileOf(SARA);
        click(sara, R.id.rejectReceivedBtn);
        waitShown(sara, R.id.noneActions);
        assertEquals("none", api(SARA, "api/user_profile_data.php?id=1").getString("relation"));
    }

    @Test
    public void unfriendAndCancelSentRequest() throws Exception {
        befriend(SARA, AHMAD);
        api(AHMAD, "api/friend_request.php", "to_user", id(LAYLA), "note", "");
        login(AHMAD);
        UserProfileActivity sara = profileOf(SARA);
        // Unfriending and cancelling a sent request both return the screen to the none actions.
        // Cancelling must also remove the request from Layla's pending list.
        click(sara, R.id.unfriendBtn);
        waitShown(sara, R.id.noneActions);
        UserProfileActivity layla = profileOf(LAYLA);
        click(layla, R.id.cancelRequestBtn);
        waitShown(layla, R.id.noneActions);
        assertEquals(0, api(LAYLA, "api/notifications_data.php").getJSONArray("pending").length());
    }

    @Test
    public void messageFriendOpensPrivateConversation() throws Exception {
        befriend(SARA, AHMAD);
        login(AHMAD);
        UserProfileActivity sara = profileOf(SARA);
        waitShown(sara, R.id.friendActions);
        // From a friend's profile, the message button opens the private conversation, titled with
        // Sara's name.
        click(sara, R.id.messageBtn);
        Activity conv = follow(sara);
        waitFor(() -> text(conv, R.id.convTitle).equals("سارة"));
    }
}
