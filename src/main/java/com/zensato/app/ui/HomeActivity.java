/*
 * Shows the signed-in user's conversations, searches users while the query is typed, lights a dot
 * for unread notifications and creates groups. onResume calls load each time the screen comes
 * back, which refills the conversation list and the friends list. The group dialog reads that
 * friends list, so it offers only the friends from the last successful load. Typed text goes to
 * onSearchChanged, which cancels any pending search and schedules a new one on the main-thread
 * searchHandler. Tapping a search result opens UserProfileActivity by user id. Both a conversation
 * tap and a newly created group go through openConversation.
 */
package com.zensato.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensato.app.R;
import com.zensato.app.model.Conversation;
import com.zensato.app.model.SimpleUser;
import com.zensato.app.network.ApiArrayCallback;
import com.zensato.app.network.ApiCallback;
import com.zensato.app.network.ApiClient;
import com.zensato.app.network.Endpoints;
import com.zensato.app.ui.adapters.ConversationsAdapter;
import com.zensato.app.ui.adapters.FriendCheckAdapter;
import com.zensato.app.ui.adapters.SearchResultAdapter;
import com.zensato.app.util.ImageUtil;
import com.zensato.app.util.SessionManager;
import com.zensato.app.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** الصفحة الرئيسية: المحادثات، البحث عن مستخدمين، الإشعارات وإنشاء مجموعة. */
public class HomeActivity extends AppCompatActivity {

    /**
     * notifDot follows the unread count in the server's reply. emptyState shows only while the
     * conversation list is empty.
     */
    private View notifDot, emptyState;
    private RecyclerView searchResultsList;
    private ConversationsAdapter convAdapter;
    private SearchResultAdapter searchAdapter;
    /**
     * Refilled by each successful load and handed to the group dialog's checklist. It is empty
     * until the first load answers, and it stays as it was when a load fails or does not report
     * success.
     */
    private final List<SimpleUser> friends = new ArrayList<>();

    /**
     * Bound to the main looper, so the delayed search runs on the UI thread and can be removed
     * before it fires.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    /**
     * The one pending search. Each keystroke replaces it, so at most one search is ever scheduled.
     */
    private Runnable searchRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        notifDot = findViewById(R.id.notifDot);
        emptyState = findViewById(R.id.emptyState);
        searchResultsList = findViewById(R.id.searchResultsList);
        TextView myName = findViewById(R.id.myNameText);
        myName.setText(SessionManager.getUserName());
        ImageUtil.loadAvatar(findViewById(R.id.myAvatar), SessionManager.getUserPhoto());

        findViewById(R.id.profileChip).setOnClickListener(v ->
                startActivity(new Intent(this, ProfileActivity.class)));
        findViewById(R.id.notifBtn).setOnClickListener(v ->
                startActivity(new Intent(this, NotificationsActivity.class)));
        findViewById(R.id.createGroupBtn).setOnClickListener(v -> showCreateGroupDialog());

        // A row hands back its Conversation, and only its id is passed on.
        convAdapter = new ConversationsAdapter(c -> openConversation(c.conversationId));
        RecyclerView convList = findViewById(R.id.convList);
        convList.setLayoutManager(new LinearLayoutManager(this));
        convList.setAdapter(convAdapter);

        searchAdapter = new SearchResultAdapter(user -> {
            Intent i = new Intent(this, UserProfileActivity.class);
            i.putExtra("user_id", user.id);
            startActivity(i);
        });
        searchResultsList.setLayoutManager(new LinearLayoutManager(this));
        searchResultsList.setAdapter(searchAdapter);

        EditText searchInput = findViewById(R.id.searchInput);
        // Only onTextChanged is used, so every edit, deletions included, reschedules the search.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                onSearchChanged(s.toString());
            }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list, the friends and the dot each
        // time the user returns, for example after leaving a conversation or the notifications
        // screen.
        load();
    }

    private void load() {
        ApiClient.get(Endpoints.HOME_DATA, new ApiCallback() {
            @Override public void onSuccess(JSONObject response) {
                // A reply without success true counts as a failure: a toast shows the server's
                // error or a default text, and nothing on screen changes.
                if (!response.optBoolean("success", false)) {
                    Toast.makeText(HomeActivity.this, response.optString("error", "خطأ"), Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray convArr = response.optJSONArray("conversations");
                List<Conversation> convs = new ArrayList<>();
                if (convArr != null) {
                    for (int i = 0; i < convArr.length(); i++) {
                        Conversation c = Conversation.fromJson(convArr.optJSONObject(i), SessionManager.getUserId());
                        // time_label is the last message's time; an empty one stays empty.
                        if (!c.timeLabel.isEmpty()) c.timeLabel = TimeUtil.formatMessageTime(c.timeLabel);
                        convs.add(c);
                    }
                }
                // setItems replaces the whole list. A missing conversations array therefore
                // empties it and shows emptyState.
                convAdapter.setItems(convs);
                emptyState.setVisibility(convs.isEmpty() ? View.VISIBLE : View.GONE);

                JSONArray friendsArr = response.optJSONArray("friends");
                friends.clear();
                if (friendsArr != null) {
                    for (int i = 0; i < friendsArr.length(); i++) {
                        friends.add(SimpleUser.fromJson(friendsArr.optJSONObject(i)));
                    }
                }
                // optInt falls back to 0 when the count is absent, which hides the dot.
                notifDot.setVisibility(response.optInt("unread_notifications") > 0 ? View.VISIBLE : View.GONE);
            }
            @Override public void onError(String message) {
                Toast.makeText(HomeActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openConversation(String conversationId) {
        Intent i = new Intent(this, ConversationActivity.class);
        i.putExtra("conversation_id", conversationId);
        startActivity(i);
    }

    private void onSearchChanged(String query) {
        // Cancelling first means every keystroke drops the earlier pending search, even when the
        // new text turns out too short.
        if (searchRunnable != null) searchHandler.removeCallbacks(searchRunnable);
        String q = query.trim();
        // A trimmed query shorter than two characters hides the results without sending a request.
        // For example, " a " trims to "a" (length 1) and stops here, while "ab" goes on.
        if (q.length() < 2) {
            searchResultsList.setVisibility(View.GONE);
            return;
        }
        // Debounce: only search once typing pauses
        searchRunnable = () -> ApiClient.getArray(Endpoints.SEARCH_USER + "?q=" + Uri.encode(q), new ApiArrayCallback() {
            @Override public void onSuccess(JSONArray response) {
                List<SimpleUser> results = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    results.add(SimpleUser.fromJson(response.optJSONObject(i)));
                }
                searchAdapter.setItems(results);
                // An empty result hides the list instead of showing an empty panel.
                searchResultsList.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
            }
            // Search errors are ignored, so the previous results stay as they were.
            @Override public void onError(String message) {}
        });
        // Typing "abc" quickly posts three runnables, but the first two are removed before their
        // 350 ms pass, so only one request for "abc" is sent.
        searchHandler.postDelayed(searchRunnable, 350);
    }

    private void showCreateGroupDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_create_group, null);
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_Zensato_Dialog).setView(view).create();
        EditText nameInput = view.findViewById(R.id.groupNameInput);
        TextView groupError = view.findViewById(R.id.groupError);

        FriendCheckAdapter adapter = new FriendCheckAdapter();
        RecyclerView list = view.findViewById(R.id.friendsCheckList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // The checklist comes from friends as last loaded, so it is empty if load has not answered
        // yet.
        adapter.setItems(friends);

        view.findViewById(R.id.groupModalCloseBtn).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.createGroupSubmitBtn).setOnClickListener(v -> {
            String name = nameInput.getText().toString().trim();
            // Only the name is checked. With no friends selected, members is sent as an empty
            // string.
            if (name.isEmpty()) {
                groupError.setText("اكتب اسم المجموعة");
                groupError.setVisibility(View.VISIBLE);
                return;
            }
            Map<String, String> body = new HashMap<>();
            body.put("name", name);
            // Selected ids go out as one comma-separated string; for example, ids 2 and 3 become
            // "2,3".
            body.put("members", TextUtils.join(",", adapter.getSelectedIds()));
            ApiClient.post(Endpoints.CREATE_GROUP, body, new ApiCallback() {
                @Override public void onSuccess(JSONObject response) {
                    if (response.optBoolean("success", false)) {
                        // On success the dialog closes and the new group's conversation opens by
                        // the id the server returns.
                        dialog.dismiss();
                        openConversation(response.optString("conversation_id"));
                    } else {
                        // On failure the dialog stays open and shows the error in groupError, so
                        // the user can correct the input and submit again.
                        groupError.setText(response.optString("error", "تعذر إنشاء المجموعة"));
                        groupError.setVisibility(View.VISIBLE);
                    }
                }
                @Override public void onError(String message) {
                    groupError.setText(message);
                    groupError.setVisibility(View.VISIBLE);
                }
            });
        });
        dialog.show();
    }
}
