/*
 * Publishes the running Application in a static field set in onCreate. getInstance returns null
 * until the system has called that, which happens before any activity starts.
 */
package com.mivorio.dev674155.app779335;

import android.app.Application;

/**
 * The app's Application; classes without a Context of their own reach the running one here.
 */
public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
