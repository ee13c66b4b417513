package com.facebook;

import android.content.Context;

/**
 * Stand-in for the analytics service's app event logger: no analytics server is reached here.
 * It only logs each activation and deactivation of the app.
 */
public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
        // Only logs here, whereas the real logger reports the activation.
        android.util.Log.d("AppEventsLogger", "activateApp " + applicationId);
    }

    public static void deactivateApp(Context context, String applicationId) {
        android.util.Log.d("AppEventsLogger", "deactivateApp " + applicationId);
    }
}
