/*
 * A screen adding nothing to BaseActivity; notices open it once agreed but not logged in.
 */
package com.taltanix.daijia.consumer.xmdishiclient.view;

public class LoginActivity extends BaseActivity {
}
