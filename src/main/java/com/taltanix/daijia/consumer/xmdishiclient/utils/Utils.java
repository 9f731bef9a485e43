package com.taltanix.daijia.consumer.xmdishiclient.utils;

import android.app.Activity;
import android.content.Context;

import com.taltanix.daijia.consumer.xmdishiclient.adapter.AppManager;

public class Utils {

    /** The full class name of the screen in front, or "" when there is none. */
    public static String getCurrentActivityName(Context context) {
        Activity activity = AppManager.getAppManager().currentActivity();
        return activity == null ? "" : activity.getClass().getName();
    }
}
