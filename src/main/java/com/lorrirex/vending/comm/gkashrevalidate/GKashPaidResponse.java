package com.lorrirex.vending.comm.gkashrevalidate;

/**
 * The status endpoint's JSON reply: {"resp": {"status": ..., "cartid": ..., "POID": ...}}.
 */
public class GKashPaidResponse {
    public Resp resp;

    public static class Resp {
        public String status;
        public String cartid;
        public String POID;

        /**
         * Status "88" is a paid cart, as for an e-wallet charge.
         */
        public boolean isPaid() {
            return "88".equals(status);
        }
    }
}
