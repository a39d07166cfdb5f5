/*
 * Loader listener that is told of start and finish, with JSONObject progress updates in between.
 */
package com.ralrirel.igihe.callback;

import org.json.JSONObject;

public interface JsonLoaderListener {

    void onJsonLoaderStarted();

    void onJsonLoaderFinished();

    void onJsonLoaderProgress(JSONObject progress);
}
