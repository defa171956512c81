package com.zensato.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's PHP server (api/*.php), which is not here. It answers every call that the
 * app makes, on 127.0.0.1, from state kept in memory: the users (id, name, token, username) come
 * from stubs/users.tsv; sessions, friendships, friend requests, conversations, messages, read
 * marks, notifications and uploaded images are made by the calls themselves.
 */
public class StubServer {

    static class User { String id, name, token, username, photo = ""; }
    static class Conv {
        String id, type, name = "", photo = "";
        long touched;
        final Map<String, String> roles = new LinkedHashMap<>();     // user id → "admin" / "member"
        final Map<String, Integer> readUpTo = new HashMap<>();      // user id → last message id seen
    }
    static class Msg { int id; String convId, senderId, content, createdAt; Integer replyTo; boolean deleted; }
    static class Req { String id, from, to, note, createdAt; boolean seen; }
    static class Notif { String to, content, createdAt; boolean seen; }

    private final HttpServer http;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> friendships = new HashSet<>();
    private final List<Req> requests = new ArrayList<>();
    private final Map<String, Conv> convs = new LinkedHashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final List<Notif> notifs = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private long clock = 0;
    private int reqSeq = 0;

    public StubServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/users.tsv"))) {
            String[] f = line.split("\t");
            User u = new User();
            u.id = f[0]; u.name = f[1]; u.token = f[2];
            u.username = f.length > 3 ? f[3] : null;
            users.put(u.id, u);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() { http.stop(0); }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (!path.startsWith("api/")) {
                byte[] file = path.equals("assets/img/default-avatar.png")
                        ? Files.readAllBytes(Paths.get("stubs/default-avatar.png")) : uploads.get(path);
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
                return;
            }
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) p.putAll(multipart(body, type));
            else p.putAll(form(new String(body, StandardCharsets.UTF_8)));

            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            String sid = cookie == null ? null : cookie.replaceAll(".*PHPSESSID=([^;]*).*", "$1");
            User me = users.get(sessions.get(sid));
            Object answer;
            if (path.equals("api/login.php")) answer = login(p.getOrDefault("token", "").trim(), ex);
            else if (me == null) answer = fail("انتهت الجلسة، سجّل الدخول من جديد");
            else if (path.equals("api/logout.php")) { sessions.remove(sid); answer = ok(); }
            else answer = call(path, me, p);
            send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object login(String token, HttpExchange ex) throws Exception {
        if (token.isEmpty()) return fail("أدخل رمز الدخول");
        for (User u : users.values()) {
            if (u.token.equals(token)) {
                String sid = UUID.randomUUID().toString();
                sessions.put(sid, u.id);
                ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; Path=/");
                return ok().put("user", new JSONObject().put("id", u.id).put("name", u.name).put("photo", u.photo));
            }
        }
        return fail("رمز الدخول غير صحيح");
    }

    private Object call(String path, User me, Map<String, String> p) throws Exception {
        // The other user and the conversation, under the names that each call gives them.
        boolean profile = path.equals("api/user_profile_data.php");
        User other = users.get(profile ? p.get("id") : p.getOrDefault("user_id", p.getOrDefault("to_user", p.get("from_user"))));
        Conv c = convs.get(profile ? null : p.getOrDefault("conversation_id", p.get("id")));
        if (c != null && !c.roles.containsKey(me.id)) return fail("لست عضواً في هذه المحادثة");
        switch (path) {
            case "api/me.php":
                return ok().put("user", new JSONObject().put("id", me.id).put("name", me.name).put("photo", me.photo));
            case "api/home_data.php": return homeData(me);
            case "api/search_user.php": {
                String q = p.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
                JSONArray arr = new JSONArray();
                for (User u : users.values()) {
                    if (u != me && (u.name.toLowerCase(Locale.ROOT).contains(q) || u.id.equals(q)
                            || (u.username != null && u.username.toLowerCase(Locale.ROOT).contains(q)))) {
                        arr.put(userJson(u).put("relation", relation(me, u)));
                    }
                }
                return arr;
            }
            case "api/user_profile_data.php": {
                if (other == null) return fail("المستخدم غير موجود");
                Conv pc = privateConv(me.id, other.id);
                return ok().put("user", userJson(other)).put("relation", relation(me, other))
                        .put("conversation_id", pc == null ? JSONObject.NULL : pc.id);
            }
            case "api/friend_request.php": {
                if (other == null) return fail("المستخدم غير موجود");
                if (other == me) return fail("لا يمكنك إرسال طلب صداقة لنفسك");
                if (friendships.contains(pair(me.id, other.id))) return fail("أنتما صديقان بالفعل");
                if (request(me, other) != null || request(other, me) != null) return fail("يوجد طلب صداقة معلّق بالفعل");
                Req r = new Req();
                r.id = String.valueOf(++reqSeq); r.from = me.id; r.to = other.id;
                r.note = p.getOrDefault("note", ""); r.createdAt = now();
                requests.add(r);
                return ok();
            }
            case "api/friend_response.php": {
                Req r = other == null ? null : request(other, me);
                if (r == null) return fail("لا يوجد طلب صداقة من هذا المستخدم");
                requests.remove(r);
                if ("accept".equals(p.get("action"))) {
                    friendships.add(pair(me.id, other.id));
                    if (privateConv(me.id, other.id) == null) newConv("private", me, "member").roles.put(other.id, "member");
                    notifyUser(other.id, me.name + " قبل طلب صداقتك");
                }
                return ok();
            }
            case "api/unfriend.php": {
                Req r = other == null ? null : request(me, other);
                if (other != null && friendships.remove(pair(me.id, other.id))) return ok();
                if (r == null) return fail("لا توجد صداقة أو طلب لإلغائه");
                requests.remove(r);
                return ok();
            }
            case "api/notifications_data.php": {
                JSONArray pending = new JSONArray(), list = new JSONArray();
                for (Req r : requests) {
                    if (!r.to.equals(me.id)) continue;
                    User from = users.get(r.from);
                    pending.put(new JSONObject().put("req_id", r.id).put("user_id", from.id).put("name", from.name)
                            .put("photo", from.photo).put("note", r.note).put("created_at", r.createdAt));
                    r.seen = true;
                }
                for (int i = notifs.size() - 1; i >= 0; i--) {
                    Notif n = notifs.get(i);
                    if (!n.to.equals(me.id)) continue;
                    list.put(new JSONObject().put("content", n.content).put("created_at", n.createdAt));
                    n.seen = true;
                }
                return ok().put("pending", pending).put("notifications", list);
            }
            case "api/conversation_data.php":
            case "api/fetch_messages.php": {
                if (c == null) return fail("المحادثة غير موجودة");
                int after = Integer.parseInt(p.getOrDefault("after_id", "0"));
                JSONArray arr = new JSONArray();
                for (Msg m : messages) {
                    if (m.convId.equals(c.id) && m.id > after) arr.put(messageJson(m));
                    if (m.convId.equals(c.id)) c.readUpTo.put(me.id, m.id);
                }
                if (path.contains("fetch")) return ok().put("messages", arr);
                String otherId = "private".equals(c.type) ? otherMember(c, me.id) : null;
                return ok().put("type", c.type).put("title", title(c, me.id)).put("photo", photo(c, me.id))
                        .put("other_id", otherId == null ? JSONObject.NULL : otherId).put("messages", arr);
            }
            case "api/send_message.php": {
                if (c == null) return fail("المحادثة غير موجودة");
                String content = p.getOrDefault("content", "").trim();
                if (content.isEmpty()) return fail("الرسالة فارغة");
                Msg m = new Msg();
                m.id = messages.size() + 1; m.convId = c.id; m.senderId = me.id; m.content = content; m.createdAt = now();
                Msg quoted = message(p.get("reply_to"));
                m.replyTo = quoted != null && quoted.convId.equals(c.id) ? quoted.id : null;
                messages.add(m);
                c.touched = ++clock;
                c.readUpTo.put(me.id, m.id);
                return ok().put("message", messageJson(m));
            }
            case "api/delete_message.php": {
                Msg m = message(p.get("message_id"));
                if (m == null || !m.senderId.equals(me.id)) return fail("لا يمكنك حذف هذه الرسالة");
                m.deleted = true;
                return ok();
            }
            case "api/create_group.php": {
                String name = p.getOrDefault("name", "").trim();
                if (name.isEmpty()) return fail("اسم المجموعة مطلوب");
                Conv g = newConv("group", me, "admin");
                g.name = name;
                for (String id : p.getOrDefault("members", "").split(",")) {
                    if (friendships.contains(pair(me.id, id))) addMember(g, me, id);
                }
                return ok().put("conversation_id", g.id);
            }
            case "api/set_username.php": {
                String username = p.getOrDefault("username", "").trim();
                if (username.isEmpty()) return fail("اسم المستخدم مطلوب");
                if (!username.matches("[A-Za-z0-9_]+")) return fail("اسم المستخدم يقبل الحروف الإنجليزية والأرقام و _ فقط");
                for (User u : users.values()) {
                    if (u != me && username.equalsIgnoreCase(u.username)) return fail("اسم المستخدم مستخدم من قبل");
                }
                me.username = username;
                return ok();
            }
            case "api/upload_photo.php": {
                String file = p.get("file");
                if (file == null || file.isEmpty()) return fail("لم تصل أي صورة");
                String url = "uploads/" + p.getOrDefault("type", "photo") + "_" + (uploads.size() + 1) + ".img";
                uploads.put(url, file.getBytes(StandardCharsets.ISO_8859_1));
                return ok().put("url", url);
            }
            default:
                return group(path, me, c, other, p);
        }
    }

    /** The group settings calls: only members of a group conversation, and some only its admins. */
    private Object group(String path, User me, Conv c, User other, Map<String, String> p) throws Exception {
        if (c == null || !"group".equals(c.type)) return fail("المجموعة غير موجودة");
        boolean admin = "admin".equals(c.roles.get(me.id));
        switch (path) {
            case "api/group_settings_data.php": {
                JSONArray members = new JSONArray(), friends = new JSONArray();
                for (Map.Entry<String, String> e : c.roles.entrySet()) {
                    User u = users.get(e.getKey());
                    members.put(userJson(u).put("role", e.getValue()).put("relation", relation(me, u)));
                }
                for (User u : users.values()) {
                    if (friendships.contains(pair(me.id, u.id)) && !c.roles.containsKey(u.id)) friends.put(userJson(u));
                }
                return ok().put("is_admin", admin).put("group_name", c.name).put("group_photo", c.photo)
                        .put("members", members).put("friends", friends);
            }
            case "api/group_add_member.php":
                if (other == null) return fail("المستخدم غير موجود");
                if (c.roles.containsKey(other.id)) return fail("العضو موجود بالفعل في المجموعة");
                addMember(c, me, other.id);
                return ok();
            case "api/group_leave.php":
                c.roles.remove(me.id);
                return ok();
            default:
                break;
        }
        if (!admin) return fail("هذا الإجراء للمشرفين فقط");
        switch (path) {
            case "api/group_remove_member.php":
            case "api/group_set_admin.php":
                if (other == null || !c.roles.containsKey(other.id)) return fail("المستخدم ليس عضواً في المجموعة");
                if (path.contains("remove")) c.roles.remove(other.id);
                else c.roles.put(other.id, "promote".equals(p.get("action")) ? "admin" : "member");
                return ok();
            case "api/group_update.php":
                switch (p.getOrDefault("action", "")) {
                    case "name":
                        String name = p.getOrDefault("name", "").trim();
                        if (name.isEmpty()) return fail("اسم المجموعة مطلوب");
                        c.name = name;
                        return ok().put("name", name);
                    case "photo":
                        c.photo = p.getOrDefault("photo", "");
                        return ok().put("photo", c.photo);
                    case "delete_photo":
                        c.photo = "";
                        return ok();
                    default:
                        return fail("إجراء غير معروف");
                }
            default:
                return fail("طلب غير معروف");
        }
    }

    private JSONObject homeData(User me) throws Exception {
        List<Conv> mine = new ArrayList<>();
        for (Conv c : convs.values()) if (c.roles.containsKey(me.id)) mine.add(c);
        mine.sort((a, b) -> Long.compare(b.touched, a.touched));
        JSONArray list = new JSONArray(), friends = new JSONArray();
        for (Conv c : mine) {
            Msg last = null;
            for (Msg m : messages) if (m.convId.equals(c.id)) last = m;
            JSONObject o = new JSONObject().put("conversation_id", c.id).put("type", c.type)
                    .put("display_name", title(c, me.id)).put("display_photo", photo(c, me.id))
                    .put("is_unread", last != null && !last.senderId.equals(me.id)
                            && last.id > c.readUpTo.getOrDefault(me.id, 0))
                    .put("time_label", last == null ? "" : last.createdAt);
            if (last != null) {
                o.put("last_message_id", String.valueOf(last.id)).put("last_deleted", last.deleted ? "1" : "0")
                        .put("last_sender_id", last.senderId).put("last_sender_name", users.get(last.senderId).name)
                        .put("last_content", last.content);
            }
            list.put(o);
        }
        for (User u : users.values()) if (friendships.contains(pair(me.id, u.id))) friends.put(userJson(u));
        int unread = 0;
        for (Notif n : notifs) if (n.to.equals(me.id) && !n.seen) unread++;
        for (Req r : requests) if (r.to.equals(me.id) && !r.seen) unread++;
        return ok().put("conversations", list).put("friends", friends).put("unread_notifications", unread);
    }

    private Conv newConv(String type, User creator, String role) {
        Conv c = new Conv();
        c.id = String.valueOf(convs.size() + 1);
        c.type = type;
        c.touched = ++clock;
        c.roles.put(creator.id, role);
        convs.put(c.id, c);
        return c;
    }

    private void addMember(Conv g, User by, String id) {
        g.roles.put(id, "member");
        notifyUser(id, by.name + " أضافك إلى مجموعة " + g.name);
    }

    private void notifyUser(String to, String content) {
        Notif n = new Notif();
        n.to = to; n.content = content; n.createdAt = now();
        notifs.add(n);
    }

    private Conv privateConv(String a, String b) {
        for (Conv c : convs.values()) {
            if ("private".equals(c.type) && c.roles.containsKey(a) && c.roles.containsKey(b)) return c;
        }
        return null;
    }

    private String otherMember(Conv c, String me) {
        for (String id : c.roles.keySet()) if (!id.equals(me)) return id;
        return null;
    }

    private String title(Conv c, String me) {
        String other = otherMember(c, me);
        return "group".equals(c.type) || other == null ? c.name : users.get(other).name;
    }

    private String photo(Conv c, String me) {
        String other = otherMember(c, me);
        return "group".equals(c.type) || other == null ? c.photo : users.get(other).photo;
    }

    private String relation(User me, User u) {
        if (friendships.contains(pair(me.id, u.id))) return "friend";
        if (request(me, u) != null) return "pending_sent";
        return request(u, me) != null ? "pending_received" : "none";
    }

    private Req request(User from, User to) {
        for (Req r : requests) if (r.from.equals(from.id) && r.to.equals(to.id)) return r;
        return null;
    }

    private Msg message(String id) {
        int i = id == null || !id.matches("\\d+") ? 0 : Integer.parseInt(id);
        return i >= 1 && i <= messages.size() ? messages.get(i - 1) : null;
    }

    private JSONObject messageJson(Msg m) throws Exception {
        User s = users.get(m.senderId);
        JSONObject o = new JSONObject().put("id", String.valueOf(m.id)).put("content", m.deleted ? "" : m.content)
                .put("created_at", m.createdAt).put("sender_id", s.id).put("sender_name", s.name)
                .put("sender_photo", s.photo).put("reply_to", m.replyTo == null ? "" : String.valueOf(m.replyTo))
                .put("is_deleted", m.deleted ? "1" : "0");
        Msg q = m.replyTo == null ? null : messages.get(m.replyTo - 1);
        if (q != null && !q.deleted) {
            o.put("reply_content", q.content).put("reply_sender_name", users.get(q.senderId).name);
        }
        return o;
    }

    private static JSONObject userJson(User u) throws Exception {
        // A user without a username has no "username" key at all.
        return new JSONObject().put("id", u.id).put("name", u.name).put("photo", u.photo).put("username", u.username);
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static JSONObject ok() throws Exception { return new JSONObject().put("success", true); }

    private static JSONObject fail(String error) throws Exception {
        return new JSONObject().put("success", false).put("error", error);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> p = new HashMap<>();
        if (s == null || s.isEmpty()) return p;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** multipart/form-data parts by name; each value keeps its bytes one to one in ISO-8859-1. */
    private static Map<String, String> multipart(byte[] body, String type) {
        Map<String, String> p = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            p.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(head + 4, part.length() - 2));
        }
        return p;
    }

    private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
