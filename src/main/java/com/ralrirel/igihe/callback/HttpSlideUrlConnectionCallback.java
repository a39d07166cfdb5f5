/*
 * Success-or-failure callback for a request whose result arrives as a JSONObject.
 */
package com.ralrirel.igihe.callback;

import org.json.JSONObject;

public interface HttpSlideUrlConnectionCallback {

    void onHttpUrlConnectionFailed();

    void onHttpUrlConnectionSucceeded(JSONObject result);
}
