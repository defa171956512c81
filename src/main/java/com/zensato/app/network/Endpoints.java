/*
 * Holds the server URLs as constants, each built by appending a fixed API path to BASE_URL.
 * BASE_URL comes from the zensato.base_url system property or a built-in default. Every constant
 * is computed when the class loads, so the property must be set before Endpoints is first used.
 * fullUrl turns stored image paths into loadable URLs.
 */
package com.zensato.app.network;

/**
 * ثوابت عناوين الـ API الخاص بمشروع وصل.
 * عدّل BASE_URL إذا تغير عنوان السيرفر.
 */
public class Endpoints {

    // عدّل هذا بسهولة عند نقل السيرفر، أو اضبطه بخاصية النظام zensato.base_url
    public static final String BASE_URL = System.getProperty("zensato.base_url", "http://203.0.113.10/");

    // التوثيق
    public static final String LOGIN   = BASE_URL + "api/login.php";
    public static final String LOGOUT  = BASE_URL + "api/logout.php";
    public static final String ME      = BASE_URL + "api/me.php";

    // الصفحات (JSON)
    public static final String HOME_DATA           = BASE_URL + "api/home_data.php";
    public static final String USER_PROFILE_DATA   = BASE_URL + "api/user_profile_data.php";
    public static final String NOTIFICATIONS_DATA  = BASE_URL + "api/notifications_data.php";
    public static final String GROUP_SETTINGS_DATA = BASE_URL + "api/group_settings_data.php";

    // الأصدقاء والطلبات
    public static final String FRIEND_REQUEST  = BASE_URL + "api/friend_request.php";
    public static final String FRIEND_RESPONSE = BASE_URL + "api/friend_response.php";
    public static final String UNFRIEND        = BASE_URL + "api/unfriend.php";
    public static final String SEARCH_USER     = BASE_URL + "api/search_user.php";

    // الرسائل والمحادثات
    public static final String CONVERSATION_DATA = BASE_URL + "api/conversation_data.php";
    public static final String FETCH_MESSAGES    = BASE_URL + "api/fetch_messages.php";
    public static final String SEND_MESSAGE      = BASE_URL + "api/send_message.php";
    public static final String CREATE_GROUP      = BASE_URL + "api/create_group.php";

    // المجموعات
    public static final String GROUP_UPDATE        = BASE_URL + "api/group_update.php";
    public static final String GROUP_ADD_MEMBER    = BASE_URL + "api/group_add_member.php";
    public static final String GROUP_REMOVE_MEMBER = BASE_URL + "api/group_remove_member.php";
    public static final String GROUP_SET_ADMIN     = BASE_URL + "api/group_set_admin.php";
    public static final String GROUP_LEAVE         = BASE_URL + "api/group_leave.php";

    // الملف الشخصي والرفع والحذف
    public static final String SET_USERNAME   = BASE_URL + "api/set_username.php";
    public static final String UPLOAD_PHOTO   = BASE_URL + "api/upload_photo.php";
    public static final String DELETE_MESSAGE = BASE_URL + "api/delete_message.php";

    /** يحوّل مسار صورة نسبي إلى رابط كامل، أو يرجع الصورة الافتراضية إذا كان فارغاً. */
    public static String fullUrl(String path) {
        // Null or empty paths fall back to the default avatar under BASE_URL. For example,
        // fullUrl(null) gives BASE_URL + "assets/img/default-avatar.png".
        if (path == null || path.isEmpty()) return BASE_URL + "assets/img/default-avatar.png";
        // Absolute http or https URLs are returned unchanged.
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        // Relative paths are appended as they are, so "uploads/a.png" becomes BASE_URL +
        // "uploads/a.png". The default BASE_URL already ends in a slash, so a path with a leading
        // slash would produce a double slash.
        return BASE_URL + path;
    }
}
