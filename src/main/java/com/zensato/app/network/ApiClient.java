/*
 * Wraps one shared OkHttpClient that keeps session cookies in PersistentCookieJar and offers
 * asynchronous GET, form POST and multipart upload calls. Each request runs on OkHttp's background
 * threads. The body is read as text and parsed as a JSON object or array, then the result or an
 * error string is posted to the main-thread handler. init must run before any request, and
 * clearSession wipes the stored cookies.
 */
package com.zensato.app.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * عميل شبكة Singleton يغلف OkHttp مع إدارة جلسة عبر الكوكيز.
 *
 * ملاحظة: OkHttp يدير الكوكيز تلقائياً عندما يكون هناك CookieJar مهيأ.
 */
public class ApiClient {

    /**
     * Null until init runs. get, getArray, post and uploadFile use it directly, so calling them
     * first throws NullPointerException.
     */
    private static OkHttpClient client;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** يجب استدعاؤها مرة واحدة عند تشغيل التطبيق (مع سياق آمن). */
    public static void init(Context context) {
        // A second init call is ignored, so the first client and its timeouts stay in effect.
        if (client != null) return;
        client = new OkHttpClient.Builder()
                .cookieJar(new PersistentCookieJar(context))   // ← يحفظ الكوكيز دائم
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    /** لحذف الجلسة عند تسجيل الخروج. */
    public static void clearSession(Context context) {
        // A fresh jar over the same preferences file works because loadForRequest reads
        // SharedPreferences on every request, so the shared client stops sending the cleared
        // cookies.
        new PersistentCookieJar(context).clear();
    }

    /** طلب GET يُرجع JSONObject. */
    public static void get(String url, ApiCallback callback) {
        Request request = new Request.Builder().url(url).get().build();
        enqueueObject(request, callback);
    }

    /** طلب GET يُرجع JSONArray. */
    public static void getArray(String url, ApiArrayCallback callback) {
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                postError(callback, "تعذر الاتصال بالسيرفر: " + e.getMessage());
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                // A response without a body is treated as "[]" and reaches onSuccess as an empty
                // array. The HTTP status code is not consulted, so any body that parses counts as
                // success.
                String body = response.body() != null ? response.body().string() : "[]";
                try {
                    JSONArray arr = new JSONArray(body);
                    postArraySuccess(callback, arr);
                } catch (Exception e) {
                    // Any parse failure, such as an HTML page, is reported with this fixed message
                    // instead of the raw body.
                    postError(callback, "رد غير صالح من السيرفر");
                }
            }
        });
    }

    /** طلب POST مع معاملات نصية (application/x-www-form-urlencoded). */
    public static void post(String url, Map<String, String> params, ApiCallback callback) {
        FormBody.Builder fb = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Entries with null values are skipped, so the field is left out rather than sent
                // empty. A null map sends an empty form.
                if (e.getValue() != null) fb.add(e.getKey(), e.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(fb.build()).build();
        enqueueObject(request, callback);
    }

    /** رفع ملف صورة (multipart) مثل الصورة الشخصية. */
    public static void uploadFile(String url, File file, String type, ApiCallback callback) {
        RequestBody fileBody = RequestBody.create(file, MediaType.parse("image/*"));
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .addFormDataPart("type", type)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        enqueueObject(request, callback);
    }

    // ================= داخلي =================

    private static void enqueueObject(Request request, ApiCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                postError(callback, "تعذر الاتصال بالسيرفر: " + e.getMessage());
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                // Same handling as getArray, but a missing body becomes "{}", so onSuccess
                // receives an empty object.
                String body = response.body() != null ? response.body().string() : "{}";
                try {
                    JSONObject obj = new JSONObject(body);
                    postSuccess(callback, obj);
                } catch (Exception e) {
                    postError(callback, "رد غير صالح من السيرفر");
                }
            }
        });
    }

    private static void postSuccess(ApiCallback cb, JSONObject obj) {
        // With a null callback the result is dropped.
        if (cb == null) return;
        MAIN.post(() -> cb.onSuccess(obj));
    }

    private static void postError(ApiCallback cb, String msg) {
        if (cb == null) return;
        MAIN.post(() -> cb.onError(msg));
    }

    private static void postArraySuccess(ApiArrayCallback cb, JSONArray arr) {
        if (cb == null) return;
        MAIN.post(() -> cb.onSuccess(arr));
    }

    /**
     * Overload for array callbacks. Java picks between the two postError methods by the callback's
     * declared type.
     */
    private static void postError(ApiArrayCallback cb, String msg) {
        if (cb == null) return;
        MAIN.post(() -> cb.onError(msg));
    }
}
