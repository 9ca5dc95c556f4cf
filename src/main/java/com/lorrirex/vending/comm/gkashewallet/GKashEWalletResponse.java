package com.lorrirex.vending.comm.gkashewallet;

/**
 * The gateway's JSON reply to an e-wallet charge.
 */
public class GKashEWalletResponse {
    public String status;
    public String description;
    public String POID;
    public String cartid;

    /**
     * Status "88" is a paid charge.
     */
    public boolean isPaymentSuccess() {
        return "88".equals(status);
    }
}
