/*
 * A screen adding nothing to BaseActivity; accept and arrive pushes open it for the order.
 */
package com.taltanix.daijia.consumer.xmdishiclient.view;

public class OrderDetailRunning extends BaseActivity {
}
