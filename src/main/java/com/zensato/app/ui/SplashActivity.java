/*
 * Picks the first real screen at launch from the server's answer to the current-user request, and
 * caches the returned user in SessionManager on the way. Only its layout is shown while waiting,
 * and it finishes itself once a destination starts.
 */
package com.zensato.app.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zensato.app.R;
import com.zensato.app.network.ApiCallback;
import com.zensato.app.network.ApiClient;
import com.zensato.app.network.Endpoints;
import com.zensato.app.util.SessionManager;

import org.json.JSONObject;

/**
 * نقطة البداية:
 * - يتحقق من الجلسة عبر /api/me.php
 * - إذا الجلسة صحيحة → HomeActivity
 * - إذا لا → LoginActivity
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ApiClient.get(Endpoints.ME, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // A missing "success" counts as false. A success without a "user" object still
                // opens the home screen but leaves the cache unchanged, and missing id, name or
                // photo fields are saved as empty strings.
                if (result.optBoolean("success", false)) {
                    JSONObject user = result.optJSONObject("user");
                    if (user != null) {
                        SessionManager.saveUser(
                            user.optString("id"),
                            user.optString("name"),
                            user.optString("photo")
                        );
                    }
                    goTo(HomeActivity.class);
                } else {
                    goTo(LoginActivity.class);
                }
            }
            @Override
            public void onError(String error) {
                goTo(LoginActivity.class);
            }
        });
    }

    private void goTo(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // Clearing the task removes this screen from the back stack, so Back from the next screen
        // leaves the app instead of returning here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
