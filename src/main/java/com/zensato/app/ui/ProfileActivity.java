/*
 * Shows the signed-in user's own profile from values held in SessionManager, and lets the user
 * copy their id, save a username and log out. Name, id and avatar are read once when the screen is
 * created and are not refreshed later. Saving posts the trimmed input and shows the server's
 * answer in usernameMsg. Logout runs in order: confirmation dialog, server logout call, then local
 * clearing and a new login task.
 */
package com.zensato.app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zensato.app.R;
import com.zensato.app.network.ApiCallback;
import com.zensato.app.network.ApiClient;
import com.zensato.app.network.Endpoints;
import com.zensato.app.util.ImageUtil;
import com.zensato.app.util.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Kept as a field because the asynchronous save callbacks write to it after onCreate has
     * returned; it becomes visible only once a reply or error arrives.
     */
    private TextView usernameMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        ImageView avatar = findViewById(R.id.profileAvatar);
        TextView  name   = findViewById(R.id.profileName);
        TextView  idText = findViewById(R.id.profileIdText);
        EditText  usernameInput = findViewById(R.id.usernameInput);
        usernameMsg = findViewById(R.id.usernameMsg);

        // تعبئة البيانات
        name.setText(SessionManager.getUserName());
        idText.setText(SessionManager.getUserId());
        ImageUtil.loadAvatar(avatar, SessionManager.getUserPhoto());

        // زر الرجوع
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());

        // نسخ المعرف
        findViewById(R.id.copyIdBtn).setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // "user_id" is only the clip's label; the copied content is the id text itself.
            cm.setPrimaryClip(ClipData.newPlainText("user_id", SessionManager.getUserId()));
            Toast.makeText(this, "تم نسخ الرقم", Toast.LENGTH_SHORT).show();
        });

        // حفظ اسم المستخدم
        findViewById(R.id.saveUsernameBtn).setOnClickListener(v -> {
            // Surrounding whitespace is removed, and an empty result is still sent; the server's
            // reply decides which message appears.
            String username = usernameInput.getText().toString().trim();
            saveUsername(username);
        });

        // تسجيل خروج
        findViewById(R.id.logoutBtn).setOnClickListener(v -> confirmLogout());
    }

    private void saveUsername(String username) {
        Map<String, String> body = new HashMap<>();
        body.put("username", username);

        ApiClient.post(Endpoints.SET_USERNAME, body, new ApiCallback() {
            @Override public void onSuccess(JSONObject res) {
                // A save counts as done only when the reply has "success": true, and a missing
                // flag is read as false; without an "error" field the fallback text is shown.
                if (res.optBoolean("success", false)) {
                    usernameMsg.setText("✔ تم حفظ اسم المستخدم بنجاح");
                    usernameMsg.setTextColor(getResources().getColor(R.color.success));
                } else {
                    usernameMsg.setText("⚠ " + res.optString("error", "تعذر الحفظ"));
                    usernameMsg.setTextColor(getResources().getColor(R.color.danger));
                }
                usernameMsg.setVisibility(View.VISIBLE);
            }
            @Override public void onError(String msg) {
                usernameMsg.setText("⚠ " + msg);
                usernameMsg.setTextColor(getResources().getColor(R.color.danger));
                usernameMsg.setVisibility(View.VISIBLE);
            }
        });
    }

    private void confirmLogout() {
        new AlertDialog.Builder(this, R.style.Theme_Zensato_Dialog)
            .setTitle(R.string.logout)
            .setMessage("هل تريد تسجيل الخروج من حسابك؟")
            .setPositiveButton(R.string.logout, (d, w) -> doLogout())
            .setNegativeButton(R.string.cancel, null)
            .show();
    }

    private void doLogout() {
        // Both outcomes call finishLogout, so the device is logged out locally even when the
        // server call fails, for example with no network.
        ApiClient.get(Endpoints.LOGOUT, new ApiCallback() {
            @Override public void onSuccess(JSONObject result) {
                finishLogout();
            }
            @Override public void onError(String msg) {
                finishLogout();
            }
        });
    }

    private void finishLogout() {
        // The cached user and the client's stored session are both cleared before the login screen
        // starts, so that screen cannot pick up the old session.
        SessionManager.clear();
        ApiClient.clearSession(this);
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK discards the existing back stack, so Back from the login screen
        // cannot return to this profile.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
