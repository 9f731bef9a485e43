/*
 * A screen adding nothing to BaseActivity; confirm pushes open it for the order.
 */
package com.taltanix.daijia.consumer.xmdishiclient.view;

public class PostPaid extends BaseActivity {
}
