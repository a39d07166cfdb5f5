/*
 * Delivers a JSONObject when a notification succeeds.
 */
package com.ralrirel.igihe.callback;

import org.json.JSONObject;

public interface NotificationServiceCallback {

    void onNotificationSucceeded(JSONObject object);
}
