/*
 * Started service that registers the device with the push web service once a GCM token is stored.
 * It sends the Android ID, the token and a register request code through DeviceService with itself
 * as the callback. The server's device id is saved to preferences, and 0 is saved on a missing
 * field, a parse error or a failed request; each of these paths then stops the service. If no
 * token is stored, no request is sent and the service does not stop itself.
 */
package com.ralrirel.igihe.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.callback.HttpUrlConnectionCallback;
import com.ralrirel.igihe.util.IgihePreferences;
import com.ralrirel.igihe.util.IgiheUtil;
import com.ralrirel.igihe.webservice.DeviceService;
import com.ralrirel.igihe.webservice.HttpUrlParameter;

import org.json.JSONObject;

public class DeviceRegistrationService extends Service implements HttpUrlConnectionCallback {
    public DeviceRegistrationService() {
        //not implemented
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only used as a started service, so binding returns no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command sends a new request, so repeated starts register again.
        sendRegisteringRequest();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Synchronized, so two callers in this service cannot build and send requests at the same
     * time.
     */
    private synchronized void sendRegisteringRequest() {
        // RegistrationIntentService stores the token before starting this service; without it
        // there is nothing to register.
        if(IgihePreferences.getGcmRegistrationToken(this)!=null) {
            HttpUrlParameter parameters = new HttpUrlParameter();
            parameters.put(getString(R.string.field_push_device_serial), IgiheUtil.getAndroidId(this));
            parameters.put(getString(R.string.field_push_device_gcm_token), IgihePreferences.getGcmRegistrationToken(this));
            parameters.put(getString(R.string.field_request), getString(R.string.request_gcm_device_register));
            String url = getString(R.string.web_service_push);
            new DeviceService(getApplicationContext(), this, url,parameters).execute();
        }
    }

    @Override
    public void onHttpUrlConnectionStarted() {
        //not implemented
    }

    @Override
    public void onHttpUrlConnectionSucceeded(JSONObject response) {
        try {
            // Expects a response shaped like {data_returned: {device_id: int}}, with both keys
            // taken from string resources.
            if(response.has(getString(R.string.data_returned)) && response.getJSONObject(getString(R.string.data_returned)).has(getString(R.string.field_push_device_id))) {
                IgihePreferences.setDeviceId(this, response.getJSONObject(getString(R.string.data_returned)).getInt(getString(R.string.field_push_device_id)));
                Log.d(getClass().getName(), "Device ID:  " + IgihePreferences.getDeviceId(this));
            }
            else {
                // 0 is the value saved whenever no id could be obtained.
                IgihePreferences.setDeviceId(this,0);
            }
        }catch (Exception e){
            Log.d(getClass().getName()," Error:  ",e);
            IgihePreferences.setDeviceId(this,0);
        }
        // Stops only after a reply is handled, so the service stays alive while the request is
        // pending.
        stopSelf();
    }

    @Override
    public void onHttpUrlConnectionFailed() {
        IgihePreferences.setDeviceId(this,0);
        stopSelf();
    }
}
