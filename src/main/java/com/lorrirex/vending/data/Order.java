package com.lorrirex.vending.data;

/**
 * The order being paid for and dispensed, shared through Event.order.
 */
public class Order {
    public String order_id;
    public String keycode;
    public String total;
    public String payment_terminal_id;
    public boolean isPaid;
    public boolean isDispensed;
    public boolean isDevMode;
    public OrderMetaData orderMetaData;
}
