/*
 * Sends the typed access token to the login endpoint. On success it stores the returned user in
 * SessionManager and replaces the task with HomeActivity. A show/hide button switches the token
 * field between masked and plain text. setLoading brackets the request, so the button stays
 * disabled until an answer or an error arrives.
 */
package com.zensato.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zensato.app.R;
import com.zensato.app.network.ApiCallback;
import com.zensato.app.network.ApiClient;
import com.zensato.app.network.Endpoints;
import com.zensato.app.util.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** تسجيل الدخول برمز الدخول: login.php يتحقق منه ويضع كوكي الجلسة. */
public class LoginActivity extends AppCompatActivity {

    private EditText tokenInput;
    private View loginBtn, loginProgress;
    private TextView errorText;
    /**
     * Starts false, matching the masked field, and each press of the toggle flips it.
     */
    private boolean tokenVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        tokenInput = findViewById(R.id.tokenInput);
        loginBtn = findViewById(R.id.loginBtn);
        loginProgress = findViewById(R.id.loginProgress);
        errorText = findViewById(R.id.errorText);

        // إظهار/إخفاء الرمز
        Button toggle = findViewById(R.id.toggleVisibilityBtn);
        toggle.setOnClickListener(v -> {
            tokenVisible = !tokenVisible;
            // A null transformation shows the text as typed, while the password transformation
            // masks it.
            tokenInput.setTransformationMethod(tokenVisible ? null : PasswordTransformationMethod.getInstance());
            toggle.setText(tokenVisible ? "إخفاء" : "إظهار");
        });

        loginBtn.setOnClickListener(v -> login());
    }

    private void login() {
        // Surrounding whitespace is trimmed, so a token of only spaces is rejected below without a
        // request.
        String token = tokenInput.getText().toString().trim();
        if (token.isEmpty()) {
            showError("أدخل رمز الدخول");
            return;
        }
        // Clears the error from an earlier attempt before the new one starts.
        errorText.setVisibility(View.GONE);
        setLoading(true);

        Map<String, String> body = new HashMap<>();
        body.put("token", token);
        ApiClient.post(Endpoints.LOGIN, body, new ApiCallback() {
            @Override public void onSuccess(JSONObject res) {
                setLoading(false);
                JSONObject user = res.optJSONObject("user");
                // Login needs both success true and a user object. Otherwise the server's error,
                // or a default message, is shown.
                if (!res.optBoolean("success", false) || user == null) {
                    showError(res.optString("error", "تعذر تسجيل الدخول"));
                    return;
                }
                // The id, name and photo are saved before Home starts, because Home reads the name
                // and photo in its onCreate.
                SessionManager.saveUser(user.optString("id"), user.optString("name"), user.optString("photo"));
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                // NEW_TASK with CLEAR_TASK removes this screen and everything beneath it, so
                // pressing back on Home leaves the app instead of returning to login.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
            @Override public void onError(String msg) {
                // Loading ends on the error path as well, so the button is enabled again.
                setLoading(false);
                showError(msg);
            }
        });
    }

    private void setLoading(boolean loading) {
        loginProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        loginBtn.setEnabled(!loading);
    }

    private void showError(String msg) {
        errorText.setText(msg);
        errorText.setVisibility(View.VISIBLE);
    }
}
