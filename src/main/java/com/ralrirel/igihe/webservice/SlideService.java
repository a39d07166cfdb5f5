/*
 * Loads the slide feed, a JSON object from the address in the string resources, and reports it to
 * a HttpSlideUrlConnectionCallback, with a cache keyed by that fixed URL. onPreExecute delivers a
 * cached copy first, doInBackground fetches the live feed, and onPostExecute stores and delivers
 * it or falls back to the cache. It never asks the callback for permissions: when
 * IgiheUtil.requirePermission returns true, the cache step is simply skipped.
 */
package com.ralrirel.igihe.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.callback.HttpSlideUrlConnectionCallback;
import com.ralrirel.igihe.util.IgiheUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SlideService extends AsyncTask<Void, Void, JSONObject> {
    private Context context;

    private String url;
    protected HttpSlideUrlConnectionCallback httpSlideUrlConnectionCallback;
    protected final int HTTP_URL_CONNECTION_TIMEOUT = 30000;
    protected final int HTTP_URL_CONNECTION_READ_TIMEOUT = 20000;

    public SlideService(Context context, HttpSlideUrlConnectionCallback httpSlideUrlConnectionCallback) {
        this.context = context;
        this.httpSlideUrlConnectionCallback = httpSlideUrlConnectionCallback;
        this.url = context.getString(R.string.web_service_rubrique_slide);

    }

    /**
     * Delivers any cached feed before the network request starts, so the callback may receive
     * success twice, once from the cache and once from the network. An entry that fails to parse
     * is only logged.
     */
    @Override
    protected void onPreExecute() {
        if (!IgiheUtil.requirePermission(getContext(), MainService.READ_EXTERNAL_STORAGE_PERMISSION)) {
            String cacheData = CacheManager.findCacheEntry(getContext(), getUrl());
            if (cacheData != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(cacheData);
                    httpSlideUrlConnectionCallback.onHttpUrlConnectionSucceeded(mJsonObject);
                } catch (Exception e) {
                    Log.d(getClass().getName(), "Error while parsing JSON object", e);

                }
            }

        }


    }

    /**
     * Performs the same GET as MainService: it returns null on a non-200 status, a network error
     * or a body that is not a JSON object, and onPostExecute treats that null as failure.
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
     * On success the cache is written first, when no write permission is required, and the
     * callback is told afterwards. On failure a cached entry is delivered as success, and failure
     * is reported when none exists or it does not parse. If read permission would be required, a
     * failed fetch reports nothing to the callback.
     */
    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (!IgiheUtil.requirePermission(getContext(), MainService.WRITE_EXTERNAL_STORAGE_PERMISSION)) {
                CacheManager.putCacheEntry(getContext(), getUrl(), jsonObject.toString());
            }
            httpSlideUrlConnectionCallback.onHttpUrlConnectionSucceeded(jsonObject);

        } else {
            if (!IgiheUtil.requirePermission(getContext(), MainService.READ_EXTERNAL_STORAGE_PERMISSION)) {

                String cacheData = CacheManager.findCacheEntry(getContext(), getUrl());
                if (cacheData != null) {
                    try {
                        JSONObject mJsonObject = new JSONObject(cacheData);
                        httpSlideUrlConnectionCallback.onHttpUrlConnectionSucceeded(mJsonObject);
                    } catch (Exception e) {
                        httpSlideUrlConnectionCallback.onHttpUrlConnectionFailed();
                        Log.d(getClass().getName(), "Error while parsing JSON object", e);

                    }
                } else {
                    httpSlideUrlConnectionCallback.onHttpUrlConnectionFailed();
                }
            }
        }
    }

    protected Context getContext() {
        return context;
    }

    /**
     * No parameters are appended, so the request URL and the cache key are both the resource URL
     * itself.
     */
    protected String getUrl() {
        return url;
    }
}
