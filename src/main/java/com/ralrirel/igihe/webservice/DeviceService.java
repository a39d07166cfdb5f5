/*
 * Posts form-encoded parameters to a caller-given URL in the background, parses the response body
 * as a JSON object and reports it through an HttpUrlConnectionCallback. onPreExecute signals the
 * start, and doInBackground performs the request and returns the parsed object or null.
 * onPostExecute calls the success method with that object, or the failure method for null. A
 * non-200 status, an I/O error and a body that isn't a JSON object all end as failure.
 */
package com.ralrirel.igihe.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralrirel.igihe.callback.HttpUrlConnectionCallback;
import com.ralrirel.igihe.util.IgiheUtil;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class DeviceService extends AsyncTask<Void, Void, JSONObject> {

    /**
     * Timeouts in milliseconds: 30 s to connect, 20 s to wait for data.
     */
    protected final int HTTP_URL_CONNECTION_TIMEOUT = 30000;
    protected final int HTTP_URL_CONNECTION_READ_TIMEOUT = 20000;
    protected HttpUrlConnectionCallback igiheHttpUrlConnectionCallback;
    /**
     * Kept only for getContext; the request itself does not read it.
     */
    private Context context;
    private String url;
    private HttpUrlParameter parameters;

    public DeviceService(Context context, HttpUrlConnectionCallback mCallback, String url, HttpUrlParameter parameters) {

        this.context = context;
        this.igiheHttpUrlConnectionCallback = mCallback;
        this.url = url;
        this.parameters = parameters;
    }

    @Override
    protected void onPreExecute() {

        igiheHttpUrlConnectionCallback.onHttpUrlConnectionStarted();
    }

    @Override
    protected JSONObject doInBackground(Void... nothings) {

        JSONObject mData = null;

        try {

            URL mUrl = new URL(getUrl());
            HttpURLConnection mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();

            mHttpURLConnection.setRequestProperty("Charset", "UTF-8");
            mHttpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            mHttpURLConnection.setDoInput(true);
            mHttpURLConnection.setConnectTimeout(HTTP_URL_CONNECTION_TIMEOUT);
            mHttpURLConnection.setReadTimeout(HTTP_URL_CONNECTION_READ_TIMEOUT);

            // Converted first, so the fixed-length mode below can declare the exact byte count of
            // the UTF-8 body.
            byte[] mParametersByte = getParameters().toString().getBytes("UTF-8");

            mHttpURLConnection.setRequestMethod("POST");
            mHttpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            mHttpURLConnection.setDoOutput(true);
            // Must be set before connect, and the bytes written afterwards have to match this
            // length exactly.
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

                // Leaves mData null, which onPostExecute reports as failure.
                mHttpURLConnection.disconnect();
            }
            else {

                InputStream mInputStream = mHttpURLConnection.getInputStream();
                String mBuffer = IgiheUtil.readStreamToString(mInputStream);

                mInputStream.close();
                mHttpURLConnection.disconnect();

                // Parsed after the connection is closed. A JSONException here is caught below and
                // also yields null.
                mData = new JSONObject(mBuffer);
            }
        }
        catch (Exception error) {

            Log.e(this.getClass().getSimpleName(), "Error while fetching url : " + getUrl(), error);
        }

        return mData;
    }

    @Override
    protected void onPostExecute(JSONObject result) {

        // Runs on the UI thread, so both callback methods may update views.
        if (result != null) {

            igiheHttpUrlConnectionCallback.onHttpUrlConnectionSucceeded(result);
        }
        else {

            igiheHttpUrlConnectionCallback.onHttpUrlConnectionFailed();
        }
    }

    protected Context getContext() {

        return context;
    }

    protected HttpUrlParameter getParameters() {

        return parameters;
    }

    protected String getUrl() {

        return url;
    }
}
