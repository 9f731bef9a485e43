/*
 * Holds an order's integer type, which only setType writes.
 */
package com.taltanix.daijia.consumer.xmdishiclient.data;

public class ShenBuOrder {

    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
