/*
 * Stand-in for com.google.android.gms.common.api.Api (Google Play services, play-services-base):
 * the token naming one API that a GoogleApiClient is built with (LocationServices.API, ActivityRecognition.API).
 */
package com.google.android.gms.common.api;

/**
 * Names one Google Play services API.
 */
public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return "Api{" + mName + "}";
    }
}
