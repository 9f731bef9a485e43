/*
 * Declares finishActivity, which ScreenTest expects to leave the screen finishing.
 */
package com.taltanix.daijia.consumer.xmdishiclient.viewInterface;

public interface BaseViewInterface {

    void finishActivity();
}
