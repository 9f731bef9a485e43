/*
 * A screen adding nothing to BaseActivity; notices open it while "isAgreed" is unset.
 */
package com.taltanix.daijia.consumer.xmdishiclient.view;

public class AgreementActivity extends BaseActivity {
}
