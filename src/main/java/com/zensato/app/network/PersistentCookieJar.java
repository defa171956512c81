package com.zensato.app.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * مخزن كوكيز يحفظ الكوكيز في SharedPreferences بصيغتها الصحيحة
 * (name=value) حتى تعود OkHttp تقرأها بدقة بعد إغلاق التطبيق.
 */
public class PersistentCookieJar implements CookieJar {

    private static final String PREFS = "zensato_cookies";
    private final SharedPreferences prefs;

    public PersistentCookieJar(Context context) {
        this.prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        Set<String> set = new HashSet<>();
        Set<String> names = new HashSet<>();
        for (Cookie c : cookies) {
            set.add(c.toString()); // صيغة صحيحة مثل "name=value; path=/"
            names.add(c.name());
        }
        // Stored cookies that this response doesn't set again, such as the session, stay.
        for (Cookie old : loadForRequest(url)) {
            if (!names.contains(old.name())) set.add(old.toString());
        }
        if (!set.isEmpty()) {
            prefs.edit().putStringSet(host(url), set).apply();
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        Set<String> stored = prefs.getStringSet(host(url), null);
        List<Cookie> result = new ArrayList<>();
        if (stored != null) {
            for (String s : stored) {
                Cookie cookie = Cookie.parse(url, s);
                if (cookie != null) result.add(cookie);
            }
        }
        return result;
    }

    /** يُستدعى عند تسجيل الخروج لمسح الجلسة. */
    public synchronized void clear() {
        prefs.edit().clear().apply();
    }

    private String host(HttpUrl url) {
        return url.host();
    }
}
