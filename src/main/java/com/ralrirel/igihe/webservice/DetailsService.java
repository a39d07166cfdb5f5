/*
 * Fetches comment data for each article node in the background and sends it out as broadcasts.
 * Each broadcast's action is the comment URL and its "nodes" extra holds the response text. For
 * every node, doInBackground builds the URL from the article id and publishes it once, so
 * onProgressUpdate can broadcast any cached copy right away. It then issues a GET and publishes
 * again with the new result. When IgiheUtil.requirePermission returns false for storage, the new
 * text is written through CacheManager and read back from it; otherwise it travels inside the
 * Bundle. There is no completion callback, so listeners learn results only from the broadcasts.
 */
package com.ralrirel.igihe.webservice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.util.IgiheUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class DetailsService extends AsyncTask<List<JSONObject>, Bundle, Void> {

    protected final int HTTP_URL_CONNECTION_TIMEOUT = 30000;
    protected final int HTTP_URL_CONNECTION_READ_TIMEOUT = 20000;
    private Context context;

    public DetailsService(Context context) {

        this.context = context;
    }

    @Override
    protected Void doInBackground(List<JSONObject>... nodes) {

        // Only the first list passed to execute is processed. A node missing the article id field
        // throws JSONException, which is logged and skips just that node.
        List<JSONObject> mNodes = nodes[0];

        for (JSONObject mNode : mNodes) {

            try {

                String mUrl = IgiheUtil.buildCommentUrl(getContext(), mNode.getString(getContext().getString(R.string.field_article_id)));

                Bundle mData = new Bundle();

                mData.putString("url", mUrl);

                // This first update carries only the URL, so onProgressUpdate looks in the cache
                // and broadcasts whatever copy is already stored for it.
                publishProgress(mData);

                URL mObjectUrl = new URL(mUrl);
                HttpURLConnection mHttpURLConnection = (HttpURLConnection) mObjectUrl.openConnection();

                mHttpURLConnection.setRequestProperty("Charset", "UTF-8");
                mHttpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                mHttpURLConnection.setDoInput(true);
                mHttpURLConnection.setConnectTimeout(HTTP_URL_CONNECTION_TIMEOUT);
                mHttpURLConnection.setReadTimeout(HTTP_URL_CONNECTION_READ_TIMEOUT);

                mHttpURLConnection.setRequestMethod("GET");
                mHttpURLConnection.setRequestProperty("Content-Type", "text/plain");

                mHttpURLConnection.connect();

                if (mHttpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    InputStream mInputStream = mHttpURLConnection.getInputStream();
                    String mBuffer = IgiheUtil.readStreamToString(mInputStream);

                    mInputStream.close();
                    mHttpURLConnection.disconnect();

                    if (!IgiheUtil.requirePermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // Stores the body under the URL key. The same Bundle, still without
                        // "data", is then published again, so onProgressUpdate reads this entry
                        // back and broadcasts it.
                        CacheManager.putCacheEntry(getContext(), mUrl, mBuffer);

                        publishProgress(mData);
                    }
                    else {

                        // A new Bundle: the main thread may still be reading the one published
                        // first.
                        mData = new Bundle(mData);
                        mData.putString("data", mBuffer);

                        publishProgress(mData);
                    }
                }
                else {

                    Log.e(this.getClass().getSimpleName(), "Server Error: " + mHttpURLConnection.getResponseMessage());

                    mHttpURLConnection.disconnect();

                    // A server error stops processing of the remaining nodes
                    return null;
                }
            }
            catch (Exception error) {

                // Network and parse errors skip only the current node; the loop moves on to the
                // next.
                Log.e(this.getClass().getSimpleName(), "Error while fetching url : ", error);
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Bundle... progress) {

        super.onProgressUpdate(progress);

        Bundle mProgress = progress[0];

        // A "data" key means the body came with the update; it is broadcast as is, without
        // touching storage.
        if (mProgress.containsKey("data")) {

            Intent mIntent = new Intent();

            mIntent.setAction(mProgress.getString("url"));
            mIntent.putExtra("nodes", mProgress.getString("data"));

            getContext().sendBroadcast(mIntent);
        }
        else {

            if (!IgiheUtil.requirePermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {

                String mUrl = mProgress.getString("url");
                String mData = CacheManager.findCacheEntry(getContext(), mUrl);

                // Nothing is broadcast when no entry is cached for the URL.
                if (mData != null) {

                    Intent mIntent = new Intent();

                    mIntent.setAction(mUrl);
                    mIntent.putExtra("nodes", mData);

                    getContext().sendBroadcast(mIntent);
                }
            }
        }
    }

    protected Context getContext() {

        return context;
    }
}
