package com.ralrirel.igihe.messaging;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.ralrirel.igihe.util.IgihePreferences;

/**
 * Handles a GCM token refresh by clearing the stored token and starting registration again.
 */
public class IgiheInstanceIDListenerService extends InstanceIDListenerService {
    public IgiheInstanceIDListenerService() {
        //not implemented
    }

    @Override
    public void onTokenRefresh() {
        // reset app stored gcm registration token so that new token can be issued
        IgihePreferences.storeGcmRegistrationToken(this, null);
        // With the token cleared, RegistrationIntentService fetches a new token instead of reusing
        // the old one.
        startService(new Intent(this, RegistrationIntentService.class));
    }
}
