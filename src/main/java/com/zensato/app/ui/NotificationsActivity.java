/*
 * Shows two lists: pending friend requests, which can be accepted or rejected, and other
 * notifications. load fetches both once in onCreate and fills the two adapters. respond posts the
 * decision and, on success, removes just that request locally instead of reloading.
 * updateVisibility runs after each change: it hides an empty section together with its label, and
 * shows emptyState only when both lists are empty.
 */
package com.zensato.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensato.app.R;
import com.zensato.app.network.ApiCallback;
import com.zensato.app.network.ApiClient;
import com.zensato.app.network.Endpoints;
import com.zensato.app.ui.adapters.NotificationAdapter;
import com.zensato.app.ui.adapters.PendingRequestAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** طلبات الصداقة المعلقة (قبول/رفض) والإشعارات الأخرى. */
public class NotificationsActivity extends AppCompatActivity {

    private RecyclerView pendingList, notifList;
    private View pendingLabel, notifLabel, emptyState;
    private PendingRequestAdapter pendingAdapter;
    /**
     * Built with the field, while pendingAdapter needs a listener that refers to the activity and
     * so is built in onCreate.
     */
    private final NotificationAdapter notifAdapter = new NotificationAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        pendingList = findViewById(R.id.pendingList);
        notifList = findViewById(R.id.notifList);
        pendingLabel = findViewById(R.id.pendingLabel);
        notifLabel = findViewById(R.id.notifLabel);
        emptyState = findViewById(R.id.emptyState);
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        pendingAdapter = new PendingRequestAdapter(new PendingRequestAdapter.Listener() {
            // Tapping the requester opens their profile by the request's user_id.
            @Override public void onClickUser(JSONObject req) {
                Intent i = new Intent(NotificationsActivity.this, UserProfileActivity.class);
                i.putExtra("user_id", req.optString("user_id"));
                startActivity(i);
            }
            // Accept and reject both go through respond and differ only in the action string.
            @Override public void onAccept(JSONObject req) { respond(req, "accept"); }
            @Override public void onReject(JSONObject req) { respond(req, "reject"); }
        });
        pendingList.setLayoutManager(new LinearLayoutManager(this));
        pendingList.setAdapter(pendingAdapter);
        notifList.setLayoutManager(new LinearLayoutManager(this));
        notifList.setAdapter(notifAdapter);

        // Loaded only here, so coming back to this screen does not refresh it.
        load();
    }

    private void load() {
        ApiClient.get(Endpoints.NOTIFICATIONS_DATA, new ApiCallback() {
            @Override public void onSuccess(JSONObject response) {
                // A reply without success true shows the error and leaves both lists as they are.
                if (!response.optBoolean("success", false)) {
                    Toast.makeText(NotificationsActivity.this, response.optString("error", "خطأ"), Toast.LENGTH_SHORT).show();
                    return;
                }
                pendingAdapter.setItems(objects(response.optJSONArray("pending")));
                notifAdapter.setItems(objects(response.optJSONArray("notifications")));
                updateVisibility();
            }
            @Override public void onError(String message) {
                Toast.makeText(NotificationsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Turns a possibly null JSON array into a list. Null gives an empty list, which then hides
     * that section.
     */
    private static List<JSONObject> objects(JSONArray arr) {
        List<JSONObject> list = new ArrayList<>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) list.add(arr.optJSONObject(i));
        }
        return list;
    }

    private void respond(JSONObject req, String action) {
        Map<String, String> body = new HashMap<>();
        // The server gets the sender's user_id, but the local row is removed by req_id below, so
        // each entry needs both fields.
        body.put("from_user", req.optString("user_id"));
        body.put("action", action);
        ApiClient.post(Endpoints.FRIEND_RESPONSE, body, new ApiCallback() {
            @Override public void onSuccess(JSONObject response) {
                if (response.optBoolean("success", false)) {
                    // Only this row goes away; the notifications list is not fetched again.
                    pendingAdapter.removeById(req.optString("req_id"));
                    updateVisibility();
                } else {
                    // On failure the request stays in the list so it can be tried again.
                    Toast.makeText(NotificationsActivity.this, response.optString("error", "خطأ"), Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onError(String message) {
                Toast.makeText(NotificationsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateVisibility() {
        // The counts come from the adapters, so this must run after setItems or removeById has
        // changed them.
        boolean noPending = pendingAdapter.getItemCount() == 0;
        boolean noNotifs = notifAdapter.getItemCount() == 0;
        pendingLabel.setVisibility(noPending ? View.GONE : View.VISIBLE);
        pendingList.setVisibility(noPending ? View.GONE : View.VISIBLE);
        notifLabel.setVisibility(noNotifs ? View.GONE : View.VISIBLE);
        notifList.setVisibility(noNotifs ? View.GONE : View.VISIBLE);
        // For example, accepting the last pending request when there are no notifications hides
        // both sections and shows emptyState.
        emptyState.setVisibility(noPending && noNotifs ? View.VISIBLE : View.GONE);
    }
}
