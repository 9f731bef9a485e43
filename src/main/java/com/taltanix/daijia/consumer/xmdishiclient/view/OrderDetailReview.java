/*
 * A screen adding nothing to BaseActivity; finished-order pushes open it with the order's id and
 * type.
 */
package com.taltanix.daijia.consumer.xmdishiclient.view;

public class OrderDetailReview extends BaseActivity {
}
