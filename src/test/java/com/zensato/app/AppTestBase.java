package com.zensato.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.Glide;
import com.zensato.app.network.ApiClient;
import com.zensato.app.network.Endpoints;
import com.zensato.app.ui.HomeActivity;
import com.zensato.app.ui.SplashActivity;
import com.zensato.stub.StubServer;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared by the job tests: a fresh server stand-in on 127.0.0.1 per test, log-in, looper waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String AHMAD = "tok-ahmad", SARA = "tok-sara", OMAR = "tok-omar", LAYLA = "tok-layla";
    private static final int PORT = freePort();
    static {
        System.setProperty("zensato.base_url", "http://127.0.0.1:" + PORT + "/");
    }
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(PORT);
        // Each test is a new process for the app: its HTTP client and cookie jar start anew.
        Field client = ApiClient.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
        ApiClient.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        Glide.tearDown();
        server.stop();
    }

    private static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected interface Check { boolean holds() throws Exception; }

    /** Runs the main looper until the condition holds, as the app's answers arrive on it. */
    protected static void waitFor(Check condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        Class<T> cls = (Class<T>) Class.forName(next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** From the launcher through the Login screen to Home, with the given token. */
    protected static HomeActivity login(String token) throws Exception {
        Activity login = follow(launch(SplashActivity.class));
        type(login, R.id.tokenInput, token);
        login.findViewById(R.id.loginBtn).performClick();
        return follow(login);
    }

    protected static void type(Object root, int id, String text) {
        ((TextView) view(root, id)).setText(text);
    }

    protected static String text(Object root, int id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    /** Lets the main looper's clock run on, for the app's delayed work (debounce, polling). */
    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void click(Object root, int id) {
        view(root, id).performClick();
    }

    protected static View view(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Coming back to a screen. */
    protected static void resume(Activity a) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    /** The row at a position of a list, once the list has laid it out. */
    protected static View row(Object root, int listId, int position) throws Exception {
        RecyclerView list = (RecyclerView) view(root, listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Another user's own call to the server, as a second device would make it. */
    protected static JSONObject api(String token, String path, String... params) throws Exception {
        OkHttpClient http = new OkHttpClient();
        String cookie = http.newCall(new Request.Builder().url(Endpoints.LOGIN)
                .post(new FormBody.Builder().add("token", token).build()).build()).execute().header("Set-Cookie");
        Request.Builder request = new Request.Builder().url(Endpoints.BASE_URL + path).header("Cookie", cookie);
        if (params.length > 0) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < params.length; i += 2) form.add(params[i], params[i + 1]);
            request.post(form.build());
        }
        return new JSONObject(http.newCall(request.build()).execute().body().string());
    }

    /** The user id of a token, as stubs/users.tsv numbers them. */
    protected static String id(String token) {
        return String.valueOf(List.of(AHMAD, SARA, OMAR, LAYLA).indexOf(token) + 1);
    }

    protected static void befriend(String from, String to) throws Exception {
        api(from, "api/friend_request.php", "to_user", id(to), "note", "");
        assertTrue(api(to, "api/friend_response.php", "from_user", id(from), "action", "accept").getBoolean("success"));
    }
}
