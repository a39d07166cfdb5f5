/*
 * Makes sure a GCM registration token exists and then hands off to DeviceRegistrationService. A
 * stored token is reused; otherwise one is fetched from InstanceID with the sender id and stored
 * before the handoff, because the registration service reads it from preferences. Any failure
 * clears the stored token so the next run fetches a fresh one. onHandleIntent runs on the
 * IntentService worker thread, which allows the blocking token request.
 */
package com.ralrirel.igihe.messaging;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.ralrirel.igihe.R;
import com.ralrirel.igihe.util.IgihePreferences;

public class RegistrationIntentService extends IntentService {
    public RegistrationIntentService() {
        super(RegistrationIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if ( IgihePreferences.getGcmRegistrationToken(this)!=null ) {
                sendRegistrationToServer();
                Log.i(getClass().getSimpleName(), "GCM Registration Token already available");
            }
            else {
                InstanceID instanceID = InstanceID.getInstance(this);
                // Blocks on a network call, which is allowed on this worker thread.
                String token = instanceID.getToken(getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                // Stored before the handoff because DeviceRegistrationService skips the request
                // when no token is stored.
                IgihePreferences.storeGcmRegistrationToken(this, token);
                sendRegistrationToServer();
                Log.i(getClass().getSimpleName(), "New GCM Registration");
            }
        } catch (Exception e) {
            Log.d(getClass().getSimpleName(), "Failed to complete token refresh", e);
            // Clearing the token makes the next start of this service request a new one instead of
            // reusing a possibly bad value.
            IgihePreferences.storeGcmRegistrationToken(this, null);
        }
    }

    private void sendRegistrationToServer() {
        startService(new Intent(this, DeviceRegistrationService.class));
    }
}
