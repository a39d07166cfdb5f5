/*
 * Fetches a JSON object over HTTP GET on a background thread and reports it to a
 * HttpUrlConnectionCallback, with an optional cache keyed by the full request URL. When caching is
 * on, onPreExecute first hands any cached entry to the callback. doInBackground then fetches the
 * live response, and onPostExecute either delivers and stores it or falls back to the cached
 * entry, so the callback can get onHttpUrlConnectionSucceeded twice. Each cache step first checks
 * a storage permission; when IgiheUtil.requirePermission returns true, the callback is asked for
 * that permission and the step is skipped.
 */
package com.ralrirel.igihe.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralrirel.igihe.callback.HttpGetUrlConnectionCallback;
import com.ralrirel.igihe.callback.HttpUrlConnectionCallback;
import com.ralrirel.igihe.util.IgiheUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MainService extends AsyncTask<Void, Void, JSONObject> {

    /**
     * Permission names checked with IgiheUtil.requirePermission before reading or writing the
     * cache, here and in SlideService.
     */
    public static final String WRITE_EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String READ_EXTERNAL_STORAGE_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE";

    private Context context;
    private boolean shouldReadFromCache;

    private String url;
    private HttpUrlParameter parameters;
    /**
     * Connect and read timeouts in milliseconds (30000 and 20000), applied to the connection in
     * doInBackground.
     */
    protected final int HTTP_URL_CONNECTION_TIMEOUT = 30000;
    protected final int HTTP_URL_CONNECTION_READ_TIMEOUT = 20000;

    protected HttpUrlConnectionCallback igiheHttpUrlConnectionCallback;

    /**
     * With shouldReadFromCache true, the callback must also be a HttpGetUrlConnectionCallback,
     * because the permission branches cast it to that type.
     */
    public MainService(Context context, HttpUrlConnectionCallback igiheHttpUrlConnectionCallback, String url, HttpUrlParameter parameters, boolean shouldReadFromCache) {
        this.context = context;
        this.igiheHttpUrlConnectionCallback = igiheHttpUrlConnectionCallback;
        this.url = url;
        this.parameters = parameters;
        this.shouldReadFromCache = shouldReadFromCache;
    }

    private boolean isShouldReadFromCache() {
        return shouldReadFromCache;
    }

    /**
     * Runs on the UI thread before the fetch. It signals the start, then, if caching is on and no
     * read permission is required, delivers a cached copy before the network request runs. A cache
     * entry that fails to parse is only logged, and the network result still follows.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        igiheHttpUrlConnectionCallback.onHttpUrlConnectionStarted();
        if (isShouldReadFromCache()) {
            if (IgiheUtil.requirePermission(getContext(), READ_EXTERNAL_STORAGE_PERMISSION)) {
                ((HttpGetUrlConnectionCallback) igiheHttpUrlConnectionCallback).onPermissionRequired(READ_EXTERNAL_STORAGE_PERMISSION, getUrl());
            } else {
                String cacheData = CacheManager.findCacheEntry(getContext(), getUrl());
                if (cacheData != null) {
                    try {
                        JSONObject mJsonObject = new JSONObject(cacheData);
                        igiheHttpUrlConnectionCallback.onHttpUrlConnectionSucceeded(mJsonObject);
                    } catch (Exception e) {
                        Log.d(getClass().getName(), "Error while parsing JSON object", e);

                    }
                }

            }

        }


    }

    /**
     * Builds the request URL, which is also the cache key, so each parameter set has its own
     * entry. Example: base "a/list" with parameters rendering "p=1" has no "?", so "?" is added;
     * the text then ends with "?", so no "&" is added, giving "a/list?p=1". Base "a/list?b=2"
     * gives "a/list?b=2&p=1". Null parameters leave the base unchanged.
     */
    protected String getUrl() {
        StringBuilder urlStringBuilder = new StringBuilder();

        //base url
        urlStringBuilder.append(url);

        //parameter
        if (getParameters() != null) {
            urlStringBuilder
                    .append(urlStringBuilder.toString().contains("?") ? "" : "?")
                    .append(urlStringBuilder.toString().endsWith("?") ? "" : "&")
                    .append(getParameters().toString());
        }
        return urlStringBuilder.toString();
    }

    /**
     * Returns null on a non-200 status, a network error or a body that is not a JSON object,
     * logging the cause; onPostExecute treats null as failure and turns to the cache.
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
     * On success the callback is told first, and the object is then written to the cache in its
     * string form when caching is on. On failure with caching on, a cached entry is delivered as
     * success, and failure is reported only when there is no entry or it does not parse. Without
     * caching, a null result is reported straight away as failure. When a permission is required,
     * only the permission request is sent.
     */
    @Override
    protected void onPostExecute(JSONObject jsonObject) {

        if (jsonObject != null) {
            igiheHttpUrlConnectionCallback.onHttpUrlConnectionSucceeded(jsonObject);
            if (isShouldReadFromCache()) {
                if (IgiheUtil.requirePermission(getContext(), WRITE_EXTERNAL_STORAGE_PERMISSION)) {
                    ((HttpGetUrlConnectionCallback) igiheHttpUrlConnectionCallback).onPermissionRequired(WRITE_EXTERNAL_STORAGE_PERMISSION, getUrl());
                } else {
                    CacheManager.putCacheEntry(getContext(), getUrl(), jsonObject.toString());
                }
            }
        } else {
            if (isShouldReadFromCache()) {
                if (IgiheUtil.requirePermission(getContext(), READ_EXTERNAL_STORAGE_PERMISSION)) {
                    ((HttpGetUrlConnectionCallback) igiheHttpUrlConnectionCallback).onPermissionRequired(READ_EXTERNAL_STORAGE_PERMISSION, getUrl());
                } else {
                    String cacheData = CacheManager.findCacheEntry(getContext(), getUrl());
                    if (cacheData != null) {
                        try {
                            JSONObject mJsonObject = new JSONObject(cacheData);
                            igiheHttpUrlConnectionCallback.onHttpUrlConnectionSucceeded(mJsonObject);
                        } catch (Exception e) {
                            igiheHttpUrlConnectionCallback.onHttpUrlConnectionFailed();
                            Log.d(getClass().getName(), "Error while parsing JSON object", e);

                        }
                    } else {
                        igiheHttpUrlConnectionCallback.onHttpUrlConnectionFailed();
                    }
                }
            } else {
                igiheHttpUrlConnectionCallback.onHttpUrlConnectionFailed();
            }
        }
    }


    protected Context getContext() {
        return context;
    }

    protected HttpUrlParameter getParameters() {
        return parameters;
    }
}
