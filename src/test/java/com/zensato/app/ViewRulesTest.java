/*
 * Covers ImageUtil.loadAvatar with Glide, PersistentCookieJar, and the text of SearchResultAdapter
 * rows. The avatar test logs in to get a real ImageView inside an activity. The other two build
 * their objects directly on the Robolectric application.
 */
package com.zensato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zensato.app.model.SimpleUser;
import com.zensato.app.network.PersistentCookieJar;
import com.zensato.app.ui.HomeActivity;
import com.zensato.app.ui.adapters.SearchResultAdapter;
import com.zensato.app.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Avatars, the cookie jar that keeps the session, and the search rows' badges. */
public class ViewRulesTest extends AppTestBase {

    @Test
    public void avatarShowsPlaceholderThenServerImageOrPlaceholderOnFailure() throws Exception {
        HomeActivity home = login(AHMAD);
        ImageView avatar = (ImageView) view(home, R.id.myAvatar);
        // A missing upload shows the placeholder while loading and again once the load fails.
        // Waiting for the drawable to change tells the test when the load has ended.
        ImageUtil.loadAvatar(avatar, "uploads/missing.png");
        Drawable loading = avatar.getDrawable();
        assertTrue(isDefaultAvatar(loading));
        waitFor(() -> avatar.getDrawable() != loading);
        assertTrue(isDefaultAvatar(avatar.getDrawable()));

        // Glide's memory cache is cleared so the second load cannot reuse the first result. The
        // empty path first shows the placeholder and must end with a bitmap that was not made from
        // that resource.
        Glide.get(home).clearMemory();
        ImageUtil.loadAvatar(avatar, "");
        Drawable placeholder = avatar.getDrawable();
        assertTrue(isDefaultAvatar(placeholder));
        waitFor(() -> avatar.getDrawable() != placeholder);
        assertFalse(isDefaultAvatar(avatar.getDrawable()));
    }

    /**
     * True when Robolectric's shadow records that the bitmap was created from
     * R.drawable.ic_default_avatar. A drawable that is not a BitmapDrawable makes the cast throw.
     */
    private static boolean isDefaultAvatar(Drawable d) {
        return shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId() == R.drawable.ic_default_avatar;
    }

    @Test
    public void cookieJarKeepsCookiesPerHostUntilCleared() {
        // A second jar built on the same application reads the cookie saved by the first, so
        // cookies outlive the instance. Another host gets none, a cookie with the same name
        // replaces the old value, and clear() removes them all.
        HttpUrl server = HttpUrl.get("http://chat.example/api/login.php");
        PersistentCookieJar jar = new PersistentCookieJar(RuntimeEnvironment.getApplication());
        jar.saveFromResponse(server, List.of(Cookie.parse(server, "PHPSESSID=abc; Path=/")));
        List<Cookie> back = new PersistentCookieJar(RuntimeEnvironment.getApplication())
                .loadForRequest(HttpUrl.get("http://chat.example/api/me.php"));
        assertEquals("abc", back.get(0).value());
        assertTrue(jar.loadForRequest(HttpUrl.get("http://other.example/")).isEmpty());
        jar.saveFromResponse(server, List.of(Cookie.parse(server, "lang=ar; Path=/")));
        jar.saveFromResponse(server, List.of(Cookie.parse(server, "PHPSESSID=def; Path=/")));
        assertEquals(Set.of("PHPSESSID=def", "lang=ar"), jar.loadForRequest(server).stream()
                .map(c -> c.name() + "=" + c.value()).collect(Collectors.toSet()));
        jar.clear();
        assertTrue(jar.loadForRequest(server).isEmpty());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void searchRowsShowRelationBadgeAndUsernameOrId() throws Exception {
        // Each case holds a relation, a username, the expected badge and the expected second line.
        // With an empty or missing username, the row shows ID: followed by the id instead.
        String[][] cases = {{"friend", "sara", "صديق", "@sara"}, {"pending_sent", "", "قيد الانتظار", "ID: 7"},
                {"pending_received", null, "أرسل لك طلباً", "ID: 7"}, {"blocked", null, "غير مضاف", "ID: 7"}};
        List<SimpleUser> users = new ArrayList<>();
        for (String[] c : cases) {
            users.add(SimpleUser.fromJson(new JSONObject().put("id", "7").put("relation", c[0]).put("username", c[1])));
        }
        // The adapter is built with a null argument and bound by hand, without a RecyclerView,
        // using a fresh holder for each position.
        SearchResultAdapter adapter = new SearchResultAdapter(null);
        adapter.setItems(users);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < cases.length; i++) {
            RecyclerView.ViewHolder h = adapter.onCreateViewHolder(parent, 0);
            ((RecyclerView.Adapter) adapter).onBindViewHolder(h, i);
            assertEquals(cases[i][2], text(h.itemView, R.id.userRelationBadge));
            assertEquals(cases[i][3], text(h.itemView, R.id.userUsername));
        }
    }
}
