/*
 * Shows and edits one group conversation's settings, identified by the "conversation_id" intent
 * extra. onCreate binds the views and adapters, then load() fetches the group's name, photo,
 * members, addable friends and whether the current user is an admin. Every edit (adding,
 * promoting, demoting or removing a member, renaming, changing or deleting the photo, leaving) is
 * a POST through ApiClient. Member changes call load() again so both lists come from the server,
 * while name and photo changes update only the affected view. The isAdmin flag, filled by load(),
 * decides which edit controls are shown or respond.
 */
package com.zensato.app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zensato.app.R;
import com.zensato.app.model.Member;
import com.zensato.app.model.SimpleUser;
import com.zensato.app.network.ApiArrayCallback;
import com.zensato.app.network.ApiCallback;
import com.zensato.app.network.ApiClient;
import com.zensato.app.network.Endpoints;
import com.zensato.app.ui.adapters.FriendsToAddAdapter;
import com.zensato.app.ui.adapters.MembersAdapter;
import com.zensato.app.util.ImageUtil;
import com.zensato.app.util.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the callbacks: conversationId fixes the group for every
 * request, and isAdmin and currentGroupPhoto are overwritten on each load() response.
 */
public class GroupSettingsActivity extends AppCompatActivity {

    private String conversationId;
    /**
     * Stays false until the first load() succeeds, so admin hints and actions are off while data
     * is loading or if loading fails.
     */
    private boolean isAdmin = false;

    private ImageView groupAvatar;
    private TextView groupNameText;
    private TextView changePhotoHint;
    private TextView editNameHint;
    private EditText addMemberSearchInput;
    private RecyclerView searchResultsList;
    private RecyclerView friendsToAddList;
    private RecyclerView membersList;
    private View friendsLabel;

    private MembersAdapter membersAdapter;
    private FriendsToAddAdapter friendsToAddAdapter;

    /**
     * Photo path last reported by the server; the full-size preview reads it, and deleting the
     * photo sets it to an empty string.
     */
    private String currentGroupPhoto = "";
    /**
     * Bound to the main looper, so the debounced search runnable runs on the UI thread and can
     * touch views.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the search that is scheduled but not yet run, so the next keystroke can cancel it.
     */
    private Runnable searchRunnable;

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity is started, which the Activity Result API requires. GetContent passes a null Uri to
     * onImagePicked when the user backs out of the picker.
     */
    private final ActivityResultLauncher<String> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onImagePicked);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_settings);

        // Without an id no request can be built, so the screen closes at once; the return also
        // skips binding views and loading.
        conversationId = getIntent().getStringExtra("conversation_id");
        if (conversationId == null) {
            finish();
            return;
        }

        bindViews();
        setupLists();

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        groupAvatar.setOnClickListener(v -> showPhotoActions());
        // The name is always clickable, but the dialog opens only for admins; before load()
        // finishes, isAdmin is false and clicks do nothing.
        groupNameText.setOnClickListener(v -> {
            if (isAdmin) showEditNameDialog();
        });
        findViewById(R.id.leaveGroupBtn).setOnClickListener(v -> confirmLeaveGroup());

        // Each text change goes straight to onSearchChanged, which does its own debouncing.
        addMemberSearchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                onSearchChanged(s.toString());
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        // Runs last so the response callbacks can rely on the bound views and adapters.
        load();
    }

    private void bindViews() {
        groupAvatar = findViewById(R.id.groupAvatar);
        groupNameText = findViewById(R.id.groupNameText);
        changePhotoHint = findViewById(R.id.changePhotoHint);
        editNameHint = findViewById(R.id.editNameHint);
        searchResultsList = findViewById(R.id.searchResultsList);
        friendsToAddList = findViewById(R.id.friendsToAddList);
        membersList = findViewById(R.id.membersList);
        addMemberSearchInput = findViewById(R.id.addMemberSearchInput);
        friendsLabel = findViewById(R.id.friendsNotInGroupLabel);
    }

    private void setupLists() {
        // The adapter gets the current user's id; the click callback ignores the anchor view and
        // opens the action sheet for the tapped member.
        membersAdapter = new MembersAdapter(SessionManager.getUserId(), (member, anchor) -> {
            showMemberActions(member);
        });
        membersList.setLayoutManager(new LinearLayoutManager(this));
        membersList.setAdapter(membersAdapter);

        // A tap on a friend in the "not in group" list adds them directly, without a confirmation.
        friendsToAddAdapter = new FriendsToAddAdapter(this::addMember);
        friendsToAddList.setLayoutManager(new LinearLayoutManager(this));
        friendsToAddList.setAdapter(friendsToAddAdapter);
    }

    private void load() {
        // The id is URI-encoded so characters such as '&' or spaces cannot break the query string.
        String url = Endpoints.GROUP_SETTINGS_DATA + "?id=" + Uri.encode(conversationId);
        ApiClient.get(url, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing "success" counts as failure; the error text, or a fixed fallback, is
                // shown and the screen closes.
                if (!response.optBoolean("success", false)) {
                    Toast.makeText(GroupSettingsActivity.this,
                            response.optString("error", "خطأ"), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                isAdmin = response.optBoolean("is_admin", false);
                groupNameText.setText(response.optString("group_name"));
                // optString turns a missing key into an empty string, which is stored and passed
                // to the image loader as is.
                currentGroupPhoto = response.optString("group_photo");
                ImageUtil.loadAvatar(groupAvatar, currentGroupPhoto);

                changePhotoHint.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
                editNameHint.setVisibility(isAdmin ? View.VISIBLE : View.GONE);

                // A missing "members" array gives an empty list instead of an exception. Each
                // entry is parsed with Member.fromJson, in server order.
                JSONArray membersArr = response.optJSONArray("members");
                List<Member> members = new ArrayList<>();
                if (membersArr != null) {
                    for (int i = 0; i < membersArr.length(); i++) {
                        members.add(Member.fromJson(membersArr.optJSONObject(i)));
                    }
                }
                membersAdapter.setItems(members);

                // Friends who can still be added; a missing array also gives an empty list.
                JSONArray friendsArr = response.optJSONArray("friends");
                List<SimpleUser> friends = new ArrayList<>();
                if (friendsArr != null) {
                    for (int i = 0; i < friendsArr.length(); i++) {
                        friends.add(SimpleUser.fromJson(friendsArr.optJSONObject(i)));
                    }
                }
                friendsToAddAdapter.setItems(friends);
                // The label and the list are hidden together when nobody is left to add, so no
                // heading appears above an empty list.
                friendsLabel.setVisibility(friends.isEmpty() ? View.GONE : View.VISIBLE);
                friendsToAddList.setVisibility(friends.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(String message) {
                // On a transport error the screen stays open with whatever it already shows; it is
                // not closed as it is on a server-reported failure.
                Toast.makeText(GroupSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onSearchChanged(String query) {
        // Cancels the pending search before anything else, so a shorter or cleared query also
        // stops a search scheduled by an earlier keystroke.
        if (searchRunnable != null) searchHandler.removeCallbacks(searchRunnable);
        String q = query.trim();
        // Queries are trimmed first: " a " becomes "a" (length 1) and hides the results, while
        // "ab" schedules a search.
        if (q.length() < 2) {
            searchResultsList.setVisibility(View.GONE);
            return;
        }
        // Debounce: only search once typing pauses
        searchRunnable = () -> {
            // The trimmed query is captured by the lambda, so the request uses the text as it was
            // when the 350 ms delay started.
            String url = Endpoints.SEARCH_USER + "?q=" + Uri.encode(q);
            ApiClient.getArray(url, new ApiArrayCallback() {
                @Override
                public void onSuccess(JSONArray response) {
                    List<SimpleUser> results = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        results.add(SimpleUser.fromJson(response.optJSONObject(i)));
                    }
                    // A new adapter is built for each result set, and its click handler adds the
                    // user, clears the search box and hides the results. Clearing the box runs
                    // onSearchChanged with an empty query, which cancels any pending search.
                    FriendsToAddAdapter adapter = new FriendsToAddAdapter(user -> {
                        addMember(user);
                        addMemberSearchInput.setText("");
                        searchResultsList.setVisibility(View.GONE);
                    });
                    searchResultsList.setLayoutManager(new LinearLayoutManager(GroupSettingsActivity.this));
                    searchResultsList.setAdapter(adapter);
                    adapter.setItems(results);
                    // An empty result hides the list rather than showing an empty panel.
                    searchResultsList.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
                }
                // Search errors are ignored, so the last results, or none, stay on screen.
                @Override public void onError(String message) {}
            });
        };
        searchHandler.postDelayed(searchRunnable, 350);
    }

    /**
     * Used by both the friends list and the search results; the only user field sent is the id.
     */
    private void addMember(SimpleUser user) {
        Map<String, String> params = new HashMap<>();
        params.put("conversation_id", conversationId);
        params.put("user_id", user.id);
        ApiClient.post(Endpoints.GROUP_ADD_MEMBER, params, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optBoolean("success", false)) {
                    Toast.makeText(GroupSettingsActivity.this, "تمت الإضافة", Toast.LENGTH_SHORT).show();
                    // A full reload refreshes the member list and also removes the newly added
                    // user from the friends-to-add list.
                    load();
                } else {
                    Toast.makeText(GroupSettingsActivity.this,
                            response.optString("error", "تعذر الإضافة"), Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onError(String message) {
                Toast.makeText(GroupSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showMemberActions(Member member) {
        // Compares ids as strings; on a null member.id this call throws.
        boolean isMe = member.id.equals(SessionManager.getUserId());

        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.bottomsheet_member_actions, null);
        sheet.setContentView(view);

        // Tapping your own entry only closes the sheet; a profile opens only for other members.
        view.findViewById(R.id.actionViewProfile).setOnClickListener(v -> {
            sheet.dismiss();
            if (!isMe) {
                Intent intent = new Intent(this, UserProfileActivity.class);
                intent.putExtra("user_id", member.id);
                startActivity(intent);
            }
        });

        // Admin rows are made visible only for another member, and only one of promote or demote
        // appears, based on that member's current role. Otherwise their visibility stays as the
        // layout sets it.
        if (isAdmin && !isMe) {
            if ("admin".equals(member.role)) {
                view.findViewById(R.id.actionRemoveAdmin).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.actionMakeAdmin).setVisibility(View.VISIBLE);
            }
            view.findViewById(R.id.actionRemoveMember).setVisibility(View.VISIBLE);
        }

        // Listeners are attached whatever the row's visibility; they can fire only if the row is
        // shown.
        view.findViewById(R.id.actionMakeAdmin).setOnClickListener(v -> {
            sheet.dismiss();
            setAdmin(member, "promote");
        });
        view.findViewById(R.id.actionRemoveAdmin).setOnClickListener(v -> {
            sheet.dismiss();
            setAdmin(member, "demote");
        });
        view.findViewById(R.id.actionRemoveMember).setOnClickListener(v -> {
            sheet.dismiss();
            confirmRemoveMember(member);
        });

        sheet.show();
    }

    /**
     * The action is "promote" or "demote"; on success load() reloads so the role labels and the
     * next action sheet reflect the new role.
     */
    private void setAdmin(Member member, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("conversation_id", conversationId);
        params.put("user_id", member.id);
        params.put("action", action);
        ApiClient.post(Endpoints.GROUP_SET_ADMIN, params, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optBoolean("success", false)) load();
                else Toast.makeText(GroupSettingsActivity.this,
                        response.optString("error", "خطأ"), Toast.LENGTH_SHORT).show();
            }
            @Override public void onError(String message) {
                Toast.makeText(GroupSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void confirmRemoveMember(Member member) {
        // Removal goes through a confirmation dialog whose message includes the member's name.
        new AlertDialog.Builder(this, R.style.Theme_Zensato_Dialog)
                .setTitle(R.string.remove_member)
                .setMessage("هل تريد إزالة " + member.name + " من المجموعة؟")
                .setPositiveButton(R.string.remove_member, (d, w) -> removeMember(member))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void removeMember(Member member) {
        Map<String, String> params = new HashMap<>();
        params.put("conversation_id", conversationId);
        params.put("user_id", member.id);
        ApiClient.post(Endpoints.GROUP_REMOVE_MEMBER, params, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Reloads on success so the removed member disappears and can show up again among
                // the friends to add.
                if (response.optBoolean("success", false)) load();
                else Toast.makeText(GroupSettingsActivity.this,
                        response.optString("error", "خطأ"), Toast.LENGTH_SHORT).show();
            }
            @Override public void onError(String message) {
                Toast.makeText(GroupSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showEditNameDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_group_name, null);
        EditText input = dialogView.findViewById(R.id.newGroupNameInput);
        // Prefills the current name so the admin can edit it instead of retyping it.
        input.setText(groupNameText.getText().toString());

        new AlertDialog.Builder(this, R.style.Theme_Zensato_Dialog)
                .setTitle(R.string.change_group_name)
                .setView(dialogView)
                .setPositiveButton(R.string.save, (d, w) -> {
                    String newName = input.getText().toString().trim();
                    // A name that is blank after trimming is dropped silently with no request.
                    if (!newName.isEmpty()) updateGroupName(newName);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void updateGroupName(String name) {
        Map<String, String> params = new HashMap<>();
        params.put("conversation_id", conversationId);
        params.put("action", "name");
        params.put("name", name);
        ApiClient.post(Endpoints.GROUP_UPDATE, params, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optBoolean("success", false)) {
                    // Prefers the name the server echoes back, which may differ from what was
                    // typed; without one, the local text is kept.
                    groupNameText.setText(response.optString("name", name));
                } else {
                    Toast.makeText(GroupSettingsActivity.this,
                            response.optString("error", "خطأ"), Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onError(String message) {
                Toast.makeText(GroupSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showPhotoActions() {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.bottomsheet_group_photo_actions, null);
        sheet.setContentView(view);

        // Everyone can view the photo; the change and delete rows are visible only to admins.
        view.findViewById(R.id.actionChangePhoto).setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.actionDeletePhoto).setVisibility(isAdmin ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.actionViewPhoto).setOnClickListener(v -> {
            sheet.dismiss();
            showFullPhotoDialog();
        });
        view.findViewById(R.id.actionChangePhoto).setOnClickListener(v -> {
            sheet.dismiss();
            pickImageLauncher.launch("image/*");
        });
        view.findViewById(R.id.actionDeletePhoto).setOnClickListener(v -> {
            sheet.dismiss();
            deleteGroupPhoto();
        });

        sheet.show();
    }

    private void showFullPhotoDialog() {
        ImageView preview = new ImageView(this);
        preview.setAdjustViewBounds(true);
        // Padding is in pixels, not dp, so on screen it shrinks on denser displays.
        preview.setPadding(20, 20, 20, 20);
        ImageUtil.loadFull(preview, currentGroupPhoto);

        new AlertDialog.Builder(this, R.style.Theme_Zensato_Dialog)
                .setView(preview)
                .setPositiveButton(R.string.close, null)
                .show();
    }

    /**
     * A photo change takes two requests: the picked image is copied to a cache file and uploaded,
     * then the returned "url" is saved on the group by updateGroupPhoto.
     */
    private void onImagePicked(Uri uri) {
        if (uri == null) return;
        File file = copyUriToCache(uri);
        if (file == null) {
            Toast.makeText(this, "تعذر قراءة الصورة", Toast.LENGTH_SHORT).show();
            return;
        }
        // The "group" argument is passed with the file to the upload endpoint alongside it.
        ApiClient.uploadFile(Endpoints.UPLOAD_PHOTO, file, "group", new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optBoolean("success", false)) {
                    // A missing "url" is passed on as an empty string.
                    updateGroupPhoto(response.optString("url"));
                } else {
                    Toast.makeText(GroupSettingsActivity.this,
                            response.optString("error", "تعذر رفع الصورة"), Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onError(String message) {
                Toast.makeText(GroupSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateGroupPhoto(String photoPath) {
        Map<String, String> params = new HashMap<>();
        params.put("conversation_id", conversationId);
        params.put("action", "photo");
        params.put("photo", photoPath);
        ApiClient.post(Endpoints.GROUP_UPDATE, params, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optBoolean("success", false)) {
                    // Keeps the server's "photo" value when it sends one, else the uploaded path,
                    // so the preview dialog shows the same image as the avatar.
                    currentGroupPhoto = response.optString("photo", photoPath);
                    ImageUtil.loadAvatar(groupAvatar, currentGroupPhoto);
                } else {
                    Toast.makeText(GroupSettingsActivity.this,
                            response.optString("error", "خطأ"), Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onError(String message) {
                Toast.makeText(GroupSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void deleteGroupPhoto() {
        Map<String, String> params = new HashMap<>();
        params.put("conversation_id", conversationId);
        params.put("action", "delete_photo");
        ApiClient.post(Endpoints.GROUP_UPDATE, params, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optBoolean("success", false)) {
                    currentGroupPhoto = "";
                    // The avatar gets null rather than the empty field, so ImageUtil picks what to
                    // show when there is no photo.
                    ImageUtil.loadAvatar(groupAvatar, null);
                } else {
                    Toast.makeText(GroupSettingsActivity.this,
                            response.optString("error", "خطأ"), Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onError(String message) {
                Toast.makeText(GroupSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The content Uri is copied into a local file because the upload takes a File. The name
     * carries the current time in milliseconds and a ".jpg" suffix whatever the real format is.
     * Any exception returns null, which the caller reports as an unreadable image.
     */
    private File copyUriToCache(Uri uri) {
        try {
            InputStream input = getContentResolver().openInputStream(uri);
            // openInputStream can return null; that counts as a failure, like an exception.
            if (input == null) return null;
            File file = new File(getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int read;
            // Copies 4096 bytes at a time until read returns -1 at end of stream; only the bytes
            // actually read are written.
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
            output.close();
            input.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    private void confirmLeaveGroup() {
        new AlertDialog.Builder(this, R.style.Theme_Zensato_Dialog)
                .setTitle(R.string.leave_group)
                .setMessage("هل تريد مغادرة هذه المجموعة؟")
                .setPositiveButton(R.string.leave_group, (d, w) -> leaveGroup())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void leaveGroup() {
        Map<String, String> params = new HashMap<>();
        params.put("conversation_id", conversationId);
        ApiClient.post(Endpoints.GROUP_LEAVE, params, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optBoolean("success", false)) {
                    Intent intent = new Intent(GroupSettingsActivity.this, HomeActivity.class);
                    // NEW_TASK with CLEAR_TASK clears the back stack, so after leaving, Back
                    // cannot return to this group's chat or settings.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // The clear-task flag already removes this activity; finish() also ends it
                    // directly.
                    finish();
                } else {
                    Toast.makeText(GroupSettingsActivity.this,
                            response.optString("error", "خطأ"), Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onError(String message) {
                Toast.makeText(GroupSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
