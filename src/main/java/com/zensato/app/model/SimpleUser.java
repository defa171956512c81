/*
 * Maps a user JSON object to plain fields. Username stays null when absent, and relation falls
 * back to "none" when the server omits it.
 */
package com.zensato.app.model;

import org.json.JSONObject;

/**
 * نموذج بسيط لمستخدم.
 */
public class SimpleUser {
    public String id;
    public String name;
    public String photo;
    public String username;
    public String relation; // الافتراضي "none"

    public static SimpleUser fromJson(JSONObject o) {
        SimpleUser u = new SimpleUser();
        u.id = o.optString("id");
        u.name = o.optString("name");
        u.photo = o.optString("photo");
        u.username = o.optString("username", null);
        u.relation = o.optString("relation", "none");
        return u;
    }
}
