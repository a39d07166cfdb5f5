/*
 * Each token is the scope, the entity and a random UUID joined by colons, and no token is ever
 * kept or reused.
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Google's InstanceID, which no package registry serves: each getToken call gives a
 * fresh random token, as a new registration would.
 */
public class InstanceID {

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope, android.os.Bundle options) {
        return scope + ":" + authorizedEntity + ":" + UUID.randomUUID();
    }
}
