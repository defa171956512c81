package com.zensato.app.network;

import org.json.JSONObject;

/**
 * واجهة استدعاء موحدة: الاستجابة تُرجع دائماً كـ JSONObject.
 * كل الدوال هنا تُنفذ الـ callback على الـ Main Thread تلقائياً.
 */
public interface ApiCallback {
    void onSuccess(JSONObject response);
    void onError(String message);
}
