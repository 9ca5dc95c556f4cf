/*
 * Plain holder for one item to dispense (order id, slot, product id and name), with sequence left
 * null until a caller sets it.
 */
package com.lorrirex.vending.comm.vmdispense;

public class VmToDispense {

    private String orderId;
    public String slot;
    public Integer sequence;
    public Long product_id;
    public String product_name;


    public VmToDispense(String orderId, String slot, Long product_id, String product_name) {
        this.orderId = orderId;
        this.slot = slot;
        this.product_id = product_id;
        this.product_name = product_name;
    }

    @Override
    public String toString() {
        return "VmDispenseCommand{" +
                "orderId='" + orderId + '\'' +
                ", slot='" + slot + '\'' +
                ", sequence=" + sequence +
                ", product_id=" + product_id +
                ", product_name='" + product_name + '\'' +
                '}';
    }
}
