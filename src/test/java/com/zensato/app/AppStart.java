/*
 * Starts the app from SplashActivity in Robolectric against the local StubServer. For each screen
 * it reaches, it prints the visible texts and saves a 720x1280 PNG under target. When a token
 * system property is given, it logs in on the Login screen and shows whichever screen follows.
 * Screens are reached through AppTestBase's launch, follow, type and waitFor.
 */
package com.zensato.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensato.app.ui.LoginActivity;
import com.zensato.app.ui.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app from its launcher in Robolectric, against the server stand-in.
 * Prints each screen that shows with its texts and saves it as target/NAME.png; with -Dtoken=...
 * it logs in on the Login screen and goes on to Home.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = launch(SplashActivity.class);
        show(screen);
        screen = follow(screen);
        show(screen);
        // Without the token property, or when Splash did not lead to Login, the test ends after
        // the second screen.
        String token = System.getProperty("token");
        if (token != null && screen instanceof LoginActivity) {
            type(screen, R.id.tokenInput, token);
            screen.findViewById(R.id.loginBtn).performClick();
            Activity login = screen;
            // Ends the wait either when the login started another activity or when the error text
            // shows, so a good token and a bad one both finish.
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                    || login.findViewById(R.id.errorText).isShown());
            // Shows the started screen on success, or the Login screen with its error.
            show(shadowOf(login).peekNextStartedActivity() != null ? follow(login) : login);
        }
    }

    private static void show(Activity screen) throws Exception {
        // Each always-true waitFor idles the main looper once. The 50 passes let queued replies be
        // handled before drawing.
        for (int i = 0; i < 50; i++) waitFor(() -> true);   // lets the screen's first answers arrive
        View root = screen.getWindow().getDecorView();
        // EXACTLY specs force the window to 720x1280, matching the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + texts);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, since FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/" + screen.getClass().getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View v, StringBuilder texts) {
        // A hidden view and everything under it are skipped, so only visible text is printed.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty TextView contributes its hint instead, so empty input fields show their
            // placeholders.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) texts.append("\n  ").append(s);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
