/*
 * onRefresh recreates the activity, so after a cancel push a fresh MyOrderActivity is in front.
 */
package com.taltanix.daijia.consumer.xmdishiclient.view;

public class MyOrderActivity extends BaseActivity {

    public void onRefresh() {
        recreate();
    }
}
