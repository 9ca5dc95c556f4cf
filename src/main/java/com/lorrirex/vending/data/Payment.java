package com.lorrirex.vending.data;

import com.lorrirex.vending.comm.gkashdebitcredit.GKashResponse;
import com.lorrirex.vending.comm.gkashewallet.GKashEWalletResponse;
import com.lorrirex.vending.comm.gkashrevalidate.GKashPaidResponse;

/**
 * One payment attempt for an order, published on Event.payment by a payment processor.
 */
public class Payment {
    public String orderId;
    public String cartId;
    public String method;
    public String poRemId;
    public boolean isPaid;
    public GKashResponse gKashTerminalResp;
    public GKashEWalletResponse gKashEWalletResponse;
    public GKashPaidResponse.Resp gKashPaidResponse;
}
