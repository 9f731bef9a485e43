/*
 * A screen adding nothing to BaseActivity; notice and promotion pushes open it after login.
 */
package com.taltanix.daijia.consumer.xmdishiclient.view;

public class MessageNotifiActionActivity extends BaseActivity {
}
