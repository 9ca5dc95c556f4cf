/*
 * Integer codes used as keys when registering and firing handlers on a Stateable. A code only
 * matters within the one Stateable it is fired on, so equal numbers on different slots never meet.
 */
package com.lorrirex.vending.comm;

public class State {

    /**
     * Fired by every Stateable.set call, so handlers on it see each newly stored value.
     */
    public static final int UPDATED = 1;

    public static final int ORDER_UPDATED = 2;
    public static final int ORDER_DETAIL_UPDATED = 3;

    public static final int PAYMENT_UPDATED = 4;
    public static final int ON_PAYMENT_SUCCESS = 5;
    public static final int ON_PAYMENT_FAILED = 6;

    public static final int ON_DISPENSE = 7;
    public static final int LOG = 8;

    public static final int GK_RESULT_READY_OK = 10;
    public static final int GK_RESULT_READY_FAIL = 11;
    public static final int GK_RESULT_SALE_SUCCESS= 13;
    public static final int GK_RESULT_SALE_FAIL= 14;
    public static final int GK_RESULT_SALE_CANCEL= 15;

    public static final int GK_WAVE_NOW = 17;
    public static final int GK_WAVE_END = 18;

    public static final int GK_ONLINE_PAYMENT_STATUS = 19;
    public static final int GK_EWALLET_SUCCESS = 20;
    public static final int GK_EWALLET_FAIL = 21;

    public static final int ON_PAYMENT_PROCESSING = 22;

    /**
     * VendingEvents fires DISPENSE on the vm slot once a payment update is paid, and fires
     * DISPENSE_DONE after the order has been marked dispensed.
     */
    public static final int DISPENSE = 90;
    public static final int DISPENSE_DONE = 91;

    public static final int ON_DISPENSING_ITEM = 70;
    public static final int ON_DISPENSING_FINISHED = 71;
    public static final int ON_DISPENSING_ERROR = 72; // error during dispense
    public static final int ON_DISPENSING_RESPONSE = 73;
    public static final int ON_DISPENSE_COMMAND_SENT = 74; // successfully sent dispense command
}
