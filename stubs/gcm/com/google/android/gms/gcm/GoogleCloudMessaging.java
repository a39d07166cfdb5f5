package com.google.android.gms.gcm;

/**
 * Stand-in for Google Cloud Messaging, which no package registry serves: only the scope that
 * InstanceID tokens are asked for.
 */
public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
