/*
 * Three-stage callback for an HTTP request: it started, it succeeded with a JSONObject, or it
 * failed.
 */
package com.ralrirel.igihe.callback;

import org.json.JSONObject;

public interface HttpUrlConnectionCallback {

    void onHttpUrlConnectionStarted();

    void onHttpUrlConnectionSucceeded(JSONObject result);

    void onHttpUrlConnectionFailed();

}
