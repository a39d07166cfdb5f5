/*
 * Fetches a JSON object over HTTP GET from the push-article address in the string resources, on a
 * background thread, and hands it to a NotificationServiceCallback. No cache is involved:
 * doInBackground returns the parsed object or null, and onPostExecute calls
 * onNotificationSucceeded only for a non-null result.
 */
package com.ralrirel.igihe.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.callback.NotificationServiceCallback;
import com.ralrirel.igihe.util.IgiheUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NotificationService extends AsyncTask<Void, Void, JSONObject> {
    private Context context;
    private String url;
    private HttpUrlParameter parameters;
    protected NotificationServiceCallback notificationServiceCallback;
    protected final int HTTP_URL_CONNECTION_TIMEOUT = 30000;
    protected final int HTTP_URL_CONNECTION_READ_TIMEOUT = 20000;

    public NotificationService(Context context, NotificationServiceCallback notificationServiceCallback, HttpUrlParameter parameters) {
        this.context = context;
        this.notificationServiceCallback = notificationServiceCallback;
        // The base URL is read from string resources once, here, and getUrl adds the parameters on
        // every call.
        this.url = context.getString(R.string.web_service_push_article);
        this.parameters = parameters;

    }

    /**
     * Returns null on a non-200 status, any I/O error or a body that is not a JSON object, logging
     * the cause. On success the stream is read fully and closed before the connection is
     * disconnected and the text is parsed.
     */
    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject mJSONObject = null;
        try {
            URL mUrl = new URL(getUrl());
            HttpURLConnection mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();
            mHttpURLConnection.setRequestProperty("Charset", "UTF-8");
            mHttpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            mHttpURLConnection.setDoInput(true);
            mHttpURLConnection.setConnectTimeout(HTTP_URL_CONNECTION_TIMEOUT);
            mHttpURLConnection.setReadTimeout(HTTP_URL_CONNECTION_READ_TIMEOUT);

            mHttpURLConnection.setRequestMethod("GET");
            mHttpURLConnection.setRequestProperty("Content-Type", "text/plain");
            mHttpURLConnection.connect();

            if (mHttpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(getClass().getSimpleName(), "Server Error: " + mHttpURLConnection.getResponseMessage());
                mHttpURLConnection.disconnect();
            } else {
                InputStream mInputStream = mHttpURLConnection.getInputStream();
                String streamAsString = IgiheUtil.readStreamToString(mInputStream);
                mInputStream.close();
                mHttpURLConnection.disconnect();
                mJSONObject = new JSONObject(streamAsString);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error while fetching url : " + getUrl(), e);
        }
        return mJSONObject;

    }

    /**
     * A null result, which stands for any failure in doInBackground, produces no callback at all.
     */
    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        if (jsonObject != null) {
            notificationServiceCallback.onNotificationSucceeded(jsonObject);
        }
    }

    protected Context getContext() {
        return context;
    }

    protected HttpUrlParameter getParameters() {
        return parameters;
    }

    /**
     * Appends the parameter text directly after the base URL with no "?" or "&", so the resource
     * string or the parameters must carry any separator. Parameters must not be null, since
     * toString is called on them. Example: base "a/push?" with parameters rendering "id=5" gives
     * "a/push?id=5".
     */
    protected String getUrl() {
        return url + getParameters().toString();
    }
}
