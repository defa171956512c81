package com.zensato.app.model;

import org.json.JSONObject;

/**
 * عضو في قائمة أعضاء مجموعة (يحمل الدور + حالة الصداقة).
 */
public class Member {
    public String id;
    public String name;
    public String photo;
    public String username; // قد يكون null
    public String role;
    public String relation; // الافتراضي "none"

    public static Member fromJson(JSONObject o) {
        Member m = new Member();
        m.id = o.optString("id");
        m.name = o.optString("name");
        m.photo = o.optString("photo");
        m.username = o.optString("username", null);
        m.role = o.optString("role");
        m.relation = o.optString("relation", "none");
        return m;
    }
}
