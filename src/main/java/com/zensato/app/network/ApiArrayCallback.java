/*
 * Receives either the parsed JSON array or an error message from ApiClient.getArray.
 */
package com.zensato.app.network;

import org.json.JSONArray;

public interface ApiArrayCallback {
    void onSuccess(JSONArray array);
    void onError(String message);
}
