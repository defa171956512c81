/*
 * Keeps the signed-in user's id, name and photo in one private SharedPreferences file behind
 * static methods that share the prefs field. init must run before any other call, because prefs
 * stays null until then.
 */
package com.zensato.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * جلسة المستخدم: خزّن بياناته واقرأها في أي مكان.
 */
public class SessionManager {
    private static final String PREFS = "zensato_session";
    private static SharedPreferences prefs;

    public static void init(Context c) {
        prefs = c.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * apply writes to disk in the background, but the getters see the new values at once.
     */
    public static void saveUser(String id, String name, String photo) {
        prefs.edit()
                .putString("user_id", id)
                .putString("user_name", name)
                .putString("user_photo", photo)
                .apply();
    }

    public static String getUserId()    { return prefs.getString("user_id", ""); }
    public static String getUserName()  { return prefs.getString("user_name", ""); }
    public static String getUserPhoto() { return prefs.getString("user_photo", ""); }
    /**
     * A missing id reads as "", so the user counts as logged out.
     */
    public static boolean isLoggedIn()  { return !getUserId().isEmpty(); }

    /**
     * Removes every key in this file, which ends the session.
     */
    public static void clear() { prefs.edit().clear().apply(); }
}
