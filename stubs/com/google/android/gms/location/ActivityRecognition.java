/*
 * Stand-in for com.google.android.gms.location.ActivityRecognition (Google Play services,
 * play-services-location): the entry point to activity recognition.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * The activity recognition API token and its calls.
 */
public final class ActivityRecognition {

    public static final Api API = new Api("ActivityRecognition.API");

    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();

    private ActivityRecognition() {
    }
}
