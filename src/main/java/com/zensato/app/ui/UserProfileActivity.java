/*
 * Loads another user's profile for the id passed in the "user_id" extra and shows one of four
 * action panels chosen from the server's "relation" value. Each friendship action (unfriend,
 * cancel a sent request, accept, reject, send a request) posts to the server and, on success,
 * calls load again. The panel therefore follows the server's state instead of being changed
 * locally. load also stores the conversation id that the message button needs, and failures are
 * reported as toasts.
 */
package com.zensato.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zensato.app.R;
import com.zensato.app.network.ApiCallback;
import com.zensato.app.network.ApiClient;
import com.zensato.app.network.Endpoints;
import com.zensato.app.util.ImageUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Profile of another user with actions depending on the friendship state. */
public class UserProfileActivity extends AppCompatActivity {
    /**
     * targetId is the profile being shown and goes into every request; conversationId is set by
     * load and stays null until a reply carries one.
     */
    private String targetId, conversationId;
    private ImageView avatar;
    private TextView nameText, usernameText;
    /**
     * Four mutually exclusive panels; after updateRelationUi exactly one of them is visible.
     */
    private View friendActions, pendingSentActions, pendingReceivedActions, noneActions;
    private EditText friendNoteInput;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        targetId = getIntent().getStringExtra("user_id");
        // Without an id there is nothing to load; the return is needed because finish() does not
        // stop onCreate, and the rest of it would still run.
        if (targetId == null) { finish(); return; }

        avatar = findViewById(R.id.targetAvatar);
        nameText = findViewById(R.id.targetName);
        usernameText = findViewById(R.id.targetUsername);
        friendActions = findViewById(R.id.friendActions);
        pendingSentActions = findViewById(R.id.pendingSentActions);
        pendingReceivedActions = findViewById(R.id.pendingReceivedActions);
        noneActions = findViewById(R.id.noneActions);
        friendNoteInput = findViewById(R.id.friendNoteInput);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        findViewById(R.id.messageBtn).setOnClickListener(v -> openConversation());
        findViewById(R.id.unfriendBtn).setOnClickListener(v -> unfriend());
        // Cancelling a pending sent request uses the same unfriend call as removing a friend.
        findViewById(R.id.cancelRequestBtn).setOnClickListener(v -> unfriend());
        findViewById(R.id.acceptReceivedBtn).setOnClickListener(v -> respond("accept"));
        findViewById(R.id.rejectReceivedBtn).setOnClickListener(v -> respond("reject"));
        findViewById(R.id.addFriendBtn).setOnClickListener(v -> sendFriendRequest());
        load();
    }

    private void load() {
        // The id is URL-encoded so characters such as & or spaces cannot break the query string.
        ApiClient.get(Endpoints.USER_PROFILE_DATA + "?id=" + Uri.encode(targetId), new ApiCallback() {
            @Override public void onSuccess(JSONObject response) {
                // An explicit failure closes the screen after the toast, while a transport error
                // in onError only shows a toast and leaves the screen open with whatever it last
                // displayed.
                if (!response.optBoolean("success", false)) {
                    Toast.makeText(UserProfileActivity.this, response.optString("error", "خطأ"), Toast.LENGTH_SHORT).show();
                    finish(); return;
                }
                JSONObject user = response.optJSONObject("user");
                if (user != null) {
                    nameText.setText(user.optString("name"));
                    String username = user.optString("username", null);
                    // org.json's optString can return the text "null" for a JSON null value, so
                    // that string is treated like a missing or empty username and the line is
                    // hidden; otherwise it is shown as "@name".
                    if (username == null || username.isEmpty() || username.equals("null")) usernameText.setVisibility(View.GONE);
                    else { usernameText.setText("@" + username); usernameText.setVisibility(View.VISIBLE); }
                    ImageUtil.loadAvatar(avatar, user.optString("photo"));
                }
                // isNull is checked first because it is true for both a missing key and a JSON
                // null, which keeps conversationId a real null instead of the text "null".
                conversationId = response.isNull("conversation_id") ? null : response.optString("conversation_id", null);
                updateRelationUi(response.optString("relation", "none"));
            }
            @Override public void onError(String msg) { Toast.makeText(UserProfileActivity.this, msg, Toast.LENGTH_SHORT).show(); }
        });
    }

    private void updateRelationUi(String relation) {
        friendActions.setVisibility(View.GONE);
        pendingSentActions.setVisibility(View.GONE);
        pendingReceivedActions.setVisibility(View.GONE);
        noneActions.setVisibility(View.GONE);
        // Any value other than the three named ones, such as "none", a missing relation or an
        // unexpected string, falls to the default and shows the add-friend panel.
        switch (relation) {
            case "friend": friendActions.setVisibility(View.VISIBLE); break;
            case "pending_sent": pendingSentActions.setVisibility(View.VISIBLE); break;
            case "pending_received": pendingReceivedActions.setVisibility(View.VISIBLE); break;
            default: noneActions.setVisibility(View.VISIBLE); break;
        }
    }

    private void openConversation() {
        // A null id means the last load carried no conversation or has not returned yet, so
        // nothing is opened.
        if (conversationId == null) { Toast.makeText(this, "تعذر فتح المحادثة", Toast.LENGTH_SHORT).show(); return; }
        Intent intent = new Intent(this, ConversationActivity.class);
        intent.putExtra("conversation_id", conversationId);
        startActivity(intent);
    }

    private void unfriend() {
        Map<String,String> body = new HashMap<>(); body.put("user_id", targetId);
        ApiClient.post(Endpoints.UNFRIEND, body, new ApiCallback() {
            @Override public void onSuccess(JSONObject response) {
                if (response.optBoolean("success", false)) { load(); return; }
                Toast.makeText(UserProfileActivity.this, response.optString("error", "خطأ"), Toast.LENGTH_SHORT).show();
            }
            @Override public void onError(String message) { Toast.makeText(UserProfileActivity.this, message, Toast.LENGTH_SHORT).show(); }
        });
    }

    private void respond(String action) {
        // The server is told whose request to answer through "from_user", along with the action,
        // which is "accept" or "reject" from the two buttons.
        Map<String,String> body = new HashMap<>(); body.put("from_user", targetId); body.put("action", action);
        ApiClient.post(Endpoints.FRIEND_RESPONSE, body, new ApiCallback() {
            @Override public void onSuccess(JSONObject response) {
                if (response.optBoolean("success", false)) { load(); return; }
                Toast.makeText(UserProfileActivity.this, response.optString("error", "خطأ"), Toast.LENGTH_SHORT).show();
            }
            @Override public void onError(String message) { Toast.makeText(UserProfileActivity.this, message, Toast.LENGTH_SHORT).show(); }
        });
    }

    private void sendFriendRequest() {
        // The optional note is trimmed and is sent even when empty.
        Map<String,String> body = new HashMap<>(); body.put("to_user", targetId); body.put("note", friendNoteInput.getText().toString().trim());
        ApiClient.post(Endpoints.FRIEND_REQUEST, body, new ApiCallback() {
            @Override public void onSuccess(JSONObject response) {
                // After a successful request the profile is reloaded, so the panel shows whatever
                // relation the server now reports.
                if (response.optBoolean("success", false)) { Toast.makeText(UserProfileActivity.this, "تم إرسال طلب الصداقة", Toast.LENGTH_SHORT).show(); load(); return; }
                Toast.makeText(UserProfileActivity.this, response.optString("error", "خطأ"), Toast.LENGTH_SHORT).show();
            }
            @Override public void onError(String message) { Toast.makeText(UserProfileActivity.this, message, Toast.LENGTH_SHORT).show(); }
        });
    }
}
