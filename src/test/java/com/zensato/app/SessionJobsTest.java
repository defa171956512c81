/*
 * Checks that the splash screen routes by session: to the login screen without one, and to home
 * once login() has run. On the login screen, an empty token shows an error, and an unknown token
 * disables the button while the check runs and re-enables it with an error. A valid token with
 * spaces around it logs in and stores the user's name.
 */
package com.zensato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.zensato.app.ui.HomeActivity;
import com.zensato.app.ui.LoginActivity;
import com.zensato.app.ui.SplashActivity;
import com.zensato.app.util.SessionManager;

import org.junit.Test;

/** The session check at start, and log-in with a token. */
public class SessionJobsTest extends AppTestBase {

    @Test
    public void startOpensLoginWithoutSessionAndHomeWithOne() throws Exception {
        assertTrue(follow(launch(SplashActivity.class)) instanceof LoginActivity);
        login(AHMAD);
        assertTrue(follow(launch(SplashActivity.class)) instanceof HomeActivity);
    }

    @Test
    public void loginChecksTheToken() throws Exception {
        Activity login = follow(launch(SplashActivity.class));
        click(login, R.id.loginBtn);
        assertEquals("أدخل رمز الدخول", text(login, R.id.errorText));

        // Toggling visibility clears the transformation method, so the token shows as plain text.
        click(login, R.id.toggleVisibilityBtn);
        assertNull(((EditText) view(login, R.id.tokenInput)).getTransformationMethod());

        type(login, R.id.tokenInput, "tok-nobody");
        click(login, R.id.loginBtn);
        assertFalse(view(login, R.id.loginBtn).isEnabled());
        waitFor(() -> text(login, R.id.errorText).equals("رمز الدخول غير صحيح"));
        assertTrue(view(login, R.id.loginBtn).isEnabled());

        type(login, R.id.tokenInput, " " + SARA + " ");
        click(login, R.id.loginBtn);
        assertTrue(follow(login) instanceof HomeActivity);
        assertEquals("سارة", SessionManager.getUserName());
    }
}
