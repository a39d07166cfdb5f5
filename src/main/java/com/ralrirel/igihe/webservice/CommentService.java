/*
 * Posts form-encoded parameters to a given URL on a background thread and hands the raw response
 * text to a CommentConnectionCallback. onPreExecute reports the start on the UI thread, and
 * doInBackground does the request and returns the body or null. onPostExecute then turns that into
 * a success call with the text or a failure call. A non-200 status and any exception both count as
 * failure.
 */
package com.ralrirel.igihe.webservice;

import android.os.AsyncTask;
import android.util.Log;

import com.ralrirel.igihe.callback.CommentConnectionCallback;
import com.ralrirel.igihe.util.IgiheUtil;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommentService extends AsyncTask<Void, Void, String> {

    /**
     * Connect timeout of 30 seconds and read timeout of 20 seconds, in milliseconds as
     * HttpURLConnection expects.
     */
    protected final int HTTP_URL_CONNECTION_TIMEOUT = 30000;
    protected final int HTTP_URL_CONNECTION_READ_TIMEOUT = 20000;
    protected CommentConnectionCallback commentConnectionCallback;
    private String url;
    private HttpUrlParameter parameters;

    public CommentService(CommentConnectionCallback commentConnectionCallback, String url, HttpUrlParameter parameters) {

        this.commentConnectionCallback = commentConnectionCallback;
        this.url = url;
        this.parameters = parameters;
    }

    @Override
    protected void onPreExecute() {

        commentConnectionCallback.onCommentConnectionStarted();
    }

    @Override
    protected String doInBackground(Void... nothings) {

        String mData = null;

        try {

            URL mUrl = new URL(getUrl());
            HttpURLConnection mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();

            mHttpURLConnection.setRequestProperty("Charset", "UTF-8");
            mHttpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            mHttpURLConnection.setDoInput(true);
            mHttpURLConnection.setConnectTimeout(HTTP_URL_CONNECTION_TIMEOUT);
            mHttpURLConnection.setReadTimeout(HTTP_URL_CONNECTION_READ_TIMEOUT);

            // Encoded to bytes before the streaming mode is set, because the fixed length must be
            // the byte count, not the character count: a body "é=1" is 3 characters but 4 UTF-8
            // bytes.
            byte[] mParametersByte = getParameters().toString().getBytes("UTF-8");

            mHttpURLConnection.setRequestMethod("POST");
            mHttpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            mHttpURLConnection.setDoOutput(true);
            // Fixed-length mode sends the body without buffering all of it and must be set before
            // connect. Writing a different number of bytes than declared makes the request fail.
            mHttpURLConnection.setFixedLengthStreamingMode(mParametersByte.length);

            mHttpURLConnection.connect();

            OutputStream mOutputStream = mHttpURLConnection.getOutputStream();
            BufferedOutputStream mBufferedOutputStream = new BufferedOutputStream(mOutputStream);

            mBufferedOutputStream.write(mParametersByte);
            mBufferedOutputStream.flush();
            mBufferedOutputStream.close();

            int mServerResponseCode = mHttpURLConnection.getResponseCode();

            if (mServerResponseCode != HttpURLConnection.HTTP_OK) {

                Log.e(this.getClass().getSimpleName(), "Server Error: " + mHttpURLConnection.getResponseMessage());

                // mData stays null, so onPostExecute reports failure.
                mHttpURLConnection.disconnect();
            }
            else {

                InputStream mInputStream = mHttpURLConnection.getInputStream();

                mData = IgiheUtil.readStreamToString(mInputStream);

                mInputStream.close();
                mHttpURLConnection.disconnect();
            }
        }
        catch (Exception error) {

            Log.e(this.getClass().getSimpleName(), "Error while fetching url : " + getUrl(), error);

            mData = null;
        }

        return mData;
    }

    @Override
    protected void onPostExecute(String data) {

        // Runs on the UI thread with the value doInBackground returned, so callbacks can touch
        // views.
        if (data != null) {

            commentConnectionCallback.onCommentConnectionSucceeded(data);
        }
        else {

            commentConnectionCallback.onCommentConnectionFailed();
        }
    }

    protected HttpUrlParameter getParameters() {

        return parameters;
    }

    protected String getUrl() {

        return url;
    }

}
