/*
 * Records itself in a static in onCreate; getContext returns that instance, or null before
 * onCreate has run.
 */
package com.taltanix.daijia.consumer.xmdishiclient.app;

import android.content.Context;

public class Application extends android.app.Application {

    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
