/*
 * Shows one conversation's messages, chosen by the "conversation_id" extra, and lets the user
 * send, reply to, inspect and delete them. onCreate binds the views and installs a placeholder
 * adapter with group mode off. loadConversation then fetches the title, type and full history, and
 * replaces that adapter with one built for the real type. After a successful load, a main-looper
 * Handler fetches, every few seconds, only the messages newer than the adapter's last id; onPause
 * stops this loop and onResume restarts it. The reply target is held in replyToId until a send
 * succeeds or the user cancels it.
 */
package com.zensato.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zensato.app.R;
import com.zensato.app.model.Message;
import com.zensato.app.network.ApiCallback;
import com.zensato.app.network.ApiClient;
import com.zensato.app.network.Endpoints;
import com.zensato.app.ui.adapters.MessagesAdapter;
import com.zensato.app.util.ImageUtil;
import com.zensato.app.util.SessionManager;
import com.zensato.app.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationActivity extends AppCompatActivity {

    /**
     * Delay before the first poll after startPolling, and between one fetch being started and the
     * next.
     */
    private static final long POLL_INTERVAL_MS = 3000;

    private String conversationId;
    /**
     * Stays at this default until the conversation data arrives. Only the value "group" changes
     * behaviour here: it shows the settings button, makes sender avatars clickable and puts the
     * adapter in group mode.
     */
    private String convType = "private";
    private String otherUserId = null;   // set for private so avatar click can open profile

    private RecyclerView messagesList;
    private EditText messageInput;
    private TextView convTitle;
    private ImageView convAvatar;
    private View groupSettingsBtn;
    private MessagesAdapter adapter;

    private View replyPreviewBar;
    private TextView replyPreviewName, replyPreviewText;
    /**
     * Id of the message being replied to. It is set and cleared together with the preview bar's
     * visibility, and it is sent as "reply_to" with the next message.
     */
    private String replyToId = null;

    /**
     * Kept so stopPolling can remove the pending task. It stays non-null after stopPolling, and
     * onResume uses that to tell whether polling was ever started.
     */
    private Runnable pollRunnable;
    /**
     * Bound to the main looper, so each polling tick runs on the UI thread.
     */
    private final Handler pollHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        conversationId = getIntent().getStringExtra("conversation_id");
        // Without an id there is nothing to load, so the screen closes before any view is wired.
        if (conversationId == null) { finish(); return; }

        bindViews();
        setupList();
        // The load is asynchronous, so the listeners below are attached before its result. Until
        // it succeeds, convType is still "private" and the click handlers act on that default.
        loadConversation();

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        findViewById(R.id.sendBtn).setOnClickListener(v -> sendMessage());
        findViewById(R.id.replyCancelBtn).setOnClickListener(v -> clearReply());

        groupSettingsBtn.setOnClickListener(v -> {
            Intent i = new Intent(this, GroupSettingsActivity.class);
            i.putExtra("conversation_id", conversationId);
            startActivity(i);
        });

        // Tapping the avatar opens the other user's profile (private chats only;
        // group avatars are per-message and handled in the adapter listener).
        convAvatar.setOnClickListener(v -> {
            if ("private".equals(convType) && otherUserId != null) {
                Intent i = new Intent(this, UserProfileActivity.class);
                i.putExtra("user_id", otherUserId);
                startActivity(i);
            }
        });
    }

    private void bindViews() {
        messagesList = findViewById(R.id.messagesList);
        messageInput = findViewById(R.id.messageInput);
        convTitle = findViewById(R.id.convTitle);
        convAvatar = findViewById(R.id.convAvatar);
        groupSettingsBtn = findViewById(R.id.groupSettingsBtn);
        replyPreviewBar = findViewById(R.id.replyPreviewBar);
        replyPreviewName = findViewById(R.id.replyPreviewName);
        replyPreviewText = findViewById(R.id.replyPreviewText);
    }

    /**
     * Gives the list an adapter before the network response arrives. Its listener reads convType
     * at click time, so avatar clicks already follow the loaded type.
     */
    private void setupList() {
        // Placeholder adapter until conversation_data arrives with type info
        adapter = new MessagesAdapter(SessionManager.getUserId(), false,
                new MessagesAdapter.Listener() {
            @Override public void onLongPress(Message m, View anchor) { showMessageActions(m); }
            @Override public void onAvatarClick(Message m) {
                // In group chats open that sender's profile
                if ("group".equals(convType)) {
                    Intent i = new Intent(ConversationActivity.this, UserProfileActivity.class);
                    i.putExtra("user_id", m.senderId);
                    startActivity(i);
                }
            }
        });
        messagesList.setLayoutManager(new LinearLayoutManager(this));
        messagesList.setAdapter(adapter);
    }

    /**
     * Loads conversation metadata and the full message list. If the response has success false, it
     * shows the server's error (or a fallback text) and closes the activity. A transport error
     * only shows a toast: the screen stays open with the placeholder adapter and polling never
     * starts.
     */
    private void loadConversation() {
        String url = Endpoints.CONVERSATION_DATA + "?id="
                + Uri.encode(conversationId);
        ApiClient.get(url, new ApiCallback() {
            @Override public void onSuccess(JSONObject response) {
                if (!response.optBoolean("success", false)) {
                    Toast.makeText(ConversationActivity.this,
                            response.optString("error", "خطأ"),
                            Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                convType = response.optString("type", "private");
                // other_id may be JSON null; the isNull check turns that into Java null instead of
                // reading it as text, so the avatar click stays inert.
                otherUserId = response.isNull("other_id")
                        ? null : response.optString("other_id", null);
                convTitle.setText(response.optString("title"));
                ImageUtil.loadAvatar(convAvatar, response.optString("photo"));
                groupSettingsBtn.setVisibility(
                        "group".equals(convType) ? View.VISIBLE : View.GONE);

                // Building a new adapter discards anything the placeholder held. The list is
                // refilled from "messages" just below, now with the group flag taken from the
                // server's type.
                adapter = new MessagesAdapter(SessionManager.getUserId(),
                        "group".equals(convType), new MessagesAdapter.Listener() {
                    @Override public void onLongPress(Message m, View v) {
                        showMessageActions(m);
                    }
                    @Override public void onAvatarClick(Message m) {
                        if ("group".equals(convType)) {
                            Intent i = new Intent(ConversationActivity.this,
                                    UserProfileActivity.class);
                            i.putExtra("user_id", m.senderId);
                            startActivity(i);
                        }
                    }
                });
                messagesList.setAdapter(adapter);

                JSONArray msgs = response.optJSONArray("messages");
                List<Message> list = new ArrayList<>();
                if (msgs != null) {
                    for (int i = 0; i < msgs.length(); i++)
                        list.add(Message.fromJson(msgs.optJSONObject(i)));
                }
                adapter.setItems(list);
                scrollToBottom();
                // Polling begins only here, after a successful load, which is what the onResume
                // check relies on.
                startPolling();
            }
            @Override public void onError(String message) {
                Toast.makeText(ConversationActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * With an empty list it does nothing, because there is no position to scroll to.
     */
    private void scrollToBottom() {
        if (adapter.getItemCount() > 0)
            messagesList.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Whitespace-only input sends nothing. On success, the input and reply are cleared and
     * fetchNewMessages pulls the sent message back from the server rather than adding it locally.
     * On failure, both the text and the reply target stay in place for a retry.
     */
    private void sendMessage() {
        String text = messageInput.getText().toString().trim();
        if (text.isEmpty()) return;
        Map<String, String> params = new HashMap<>();
        params.put("conversation_id", conversationId);
        params.put("content", text);
        if (replyToId != null) params.put("reply_to", replyToId);

        ApiClient.post(Endpoints.SEND_MESSAGE, params, new ApiCallback() {
            @Override public void onSuccess(JSONObject response) {
                if (response.optBoolean("success", false)) {
                    messageInput.setText("");
                    clearReply();
                    fetchNewMessages();
                } else {
                    Toast.makeText(ConversationActivity.this,
                            response.optString("error", "تعذر الإرسال"), Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onError(String message) {
                Toast.makeText(ConversationActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ─────────────────────────────────────────────────────────────
    // polling for new messages
    // ─────────────────────────────────────────────────────────────

    private void startPolling() {
        // Removing any earlier task first keeps a repeated call, such as the one from onResume,
        // from leaving two self-posting chains on the same handler.
        stopPolling();
        // The task re-posts itself after each fetch, forming a chain that repeats every
        // POLL_INTERVAL_MS until removeCallbacks breaks it.
        pollRunnable = () -> {
            fetchNewMessages();
            pollHandler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
        };
        pollHandler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
    }

    private void stopPolling() {
        if (pollRunnable != null) pollHandler.removeCallbacks(pollRunnable);
    }

    /**
     * Asks only for messages newer than the adapter's last id. For example, if the last id is
     * "41", the request sends after_id=41 and the server may return 42 and 43, which are appended
     * in order.
     */
    private void fetchNewMessages() {
        String url = Endpoints.FETCH_MESSAGES + "?conversation_id="
                + Uri.encode(conversationId) + "&after_id=" + Uri.encode(adapter.getLastId());
        ApiClient.get(url, new ApiCallback() {
            @Override public void onSuccess(JSONObject response) {
                if (!response.optBoolean("success", false)) return;
                JSONArray msgs = response.optJSONArray("messages");
                if (msgs == null || msgs.length() == 0) return;
                // Measured before anything is appended. A user reading older messages is not
                // pulled down; only a view that was at or near the end follows the new messages.
                boolean atBottom = isScrolledNearBottom();
                for (int i = 0; i < msgs.length(); i++) {
                    Message m = Message.fromJson(msgs.optJSONObject(i));
                    // Ids are compared as numbers, so a message already shown, for instance
                    // fetched by both a poll and the post-send fetch, is skipped. Numeric
                    // comparison also orders "10" after "9", which string comparison would not.
                    if (Long.parseLong(m.id) > Long.parseLong(adapter.getLastId())) adapter.addMessage(m);
                }
                if (atBottom) scrollToBottom();
            }
            @Override public void onError(String message) { /* silent */ }
        });
    }

    private boolean isScrolledNearBottom() {
        LinearLayoutManager lm = (LinearLayoutManager) messagesList.getLayoutManager();
        if (lm == null || adapter.getItemCount() == 0) return true;
        // Counts as near the bottom when the last visible position is one of the final two. With
        // 10 items, positions 8 or 9 qualify. An empty list or a missing layout manager also
        // counts as being at the bottom.
        return lm.findLastVisibleItemPosition() >= adapter.getItemCount() - 2;
    }

    @Override protected void onResume() { super.onResume();
        // Polling restarts only if a load has already started it once. On the first resume after
        // onCreate, pollRunnable is still null and loadConversation starts polling itself.
        if (adapter != null && pollRunnable != null && conversationId != null)
            startPolling(); }

    /**
     * Polling stops whenever the activity leaves the foreground.
     */
    @Override protected void onPause() { super.onPause(); stopPolling(); }

    // ─────────────────────────────────────────────────────────────
    // reply + message actions
    // ─────────────────────────────────────────────────────────────

    private void setReply(Message m) {
        // Records the target id and shows its sender and text above the input, then moves focus to
        // the input so typing can begin straight away.
        replyToId = m.id;
        replyPreviewBar.setVisibility(View.VISIBLE);
        replyPreviewName.setText(getString(R.string.reply_to) + " " + m.senderName);
        replyPreviewText.setText(m.content);
        messageInput.requestFocus();
    }

    private void clearReply() {
        replyToId = null;
        // Only the bar is hidden; its name and text labels keep their old values until the next
        // setReply overwrites them.
        replyPreviewBar.setVisibility(View.GONE);
    }

    private void showMessageActions(Message m) {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View v = LayoutInflater.from(this).inflate(R.layout.bottomsheet_message_actions, null);
        sheet.setContentView(v);

        // Delete is offered only for the user's own messages, while reply and details are always
        // offered.
        boolean mine = m.isMine(SessionManager.getUserId());
        v.findViewById(R.id.actionDelete).setVisibility(mine ? View.VISIBLE : View.GONE);

        v.findViewById(R.id.actionReply).setOnClickListener(x -> { setReply(m); sheet.dismiss(); });
        // The sheet is dismissed before the details dialog opens, so the two never stack.
        v.findViewById(R.id.actionDetails).setOnClickListener(x -> { sheet.dismiss(); showMessageDetails(m); });
        v.findViewById(R.id.actionDelete).setOnClickListener(x -> { sheet.dismiss(); confirmDeleteMessage(m); });
        sheet.show();
    }

    private void showMessageDetails(Message m) {
        String text = "المرسل: " + m.senderName
                + "\nالوقت: " + TimeUtil.fullDateTime(m.createdAt)
                + "\n\n" + m.content;
        // The close button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this, R.style.Theme_Zensato_Dialog)
                .setTitle(R.string.message_details)
                .setMessage(text)
                .setPositiveButton(R.string.close, null)
                .show();
    }

    private void confirmDeleteMessage(Message m) {
        // Deletion goes through this confirmation; cancelling does nothing.
        new AlertDialog.Builder(this, R.style.Theme_Zensato_Dialog)
                .setTitle(R.string.delete_action)
                .setMessage("هل تريد حذف هذه الرسالة؟")
                .setPositiveButton(R.string.delete_action, (d, w) -> deleteMessage(m))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The message is marked deleted locally only after the server reports success: isDeleted is
     * set, the content is blanked and the row is redrawn through updateMessage. The message itself
     * stays in the list.
     */
    private void deleteMessage(Message m) {
        Map<String, String> params = new HashMap<>();
        params.put("message_id", m.id);
        ApiClient.post(Endpoints.DELETE_MESSAGE, params, new ApiCallback() {
            @Override public void onSuccess(JSONObject response) {
                if (response.optBoolean("success", false)) {
                    m.isDeleted = true;
                    m.content = "";
                    adapter.updateMessage(m);
                } else {
                    Toast.makeText(ConversationActivity.this,
                            response.optString("error", "تعذر الحذف"), Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onError(String message) {
                Toast.makeText(ConversationActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
