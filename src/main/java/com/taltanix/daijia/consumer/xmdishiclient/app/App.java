/*
 * Casts the application singleton to App and reads its private preferences file named "app".
 */
package com.taltanix.daijia.consumer.xmdishiclient.app;

import android.content.SharedPreferences;

public class App extends Application {

    public static App me() {
        return (App) getContext();
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences("app", MODE_PRIVATE);
    }
}
