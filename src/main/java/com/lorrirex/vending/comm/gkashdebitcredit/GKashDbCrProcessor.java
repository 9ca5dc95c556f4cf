package com.lorrirex.vending.comm.gkashdebitcredit;

import android.util.Log;

import com.lorrirex.vending.comm.Event;
import com.lorrirex.vending.comm.State;
import com.lorrirex.vending.data.Order;
import com.lorrirex.vending.data.Payment;
import com.lorrirex.vending.utils.Utils;

import java.math.BigDecimal;

/**
 * Card payment on the GKash terminal: sends a sale for the current order's total and publishes
 * the terminal's reply as a Payment on rx.payment.
 */
public class GKashDbCrProcessor {
    private static final String LOG = "GKashDbCrProcessor";

    private final Event rx;
    private final GKashRs232Ctrl rsTerm;

    private String saleReq;
    private String saleCmd;

    public GKashDbCrProcessor(Event rx, GKashRs232Ctrl rsTerm) {
        this.rx = rx;
        this.rsTerm = rsTerm;
    }

    /**
     * The request is "SALE" and the amount in cents as 12 digits; the frame is STX "02", the
     * request's length as 4 digits, the request as hex, ETX "03" and the LRC of length to ETX.
     */
    public void sale() {
        Order order = rx.order.get();
        long cents = new BigDecimal(order.total).movePointRight(2).longValueExact();
        saleReq = "SALE" + String.format("%012d", cents);

        String body = String.format("%04d", saleReq.length()) + Utils.ascii2hex(saleReq) + "03";
        saleCmd = "02" + body + Utils.Byte2Hex(Utils.checkGenerateLRC(Utils.hexStringToByteArray(body)));

        Log.i(LOG, "Sale " + saleReq + " = " + saleCmd);
        rsTerm.send(saleCmd);
    }

    public void onResponse(GKashResponse response) {
        Log.i(LOG, response.toString());

        Payment payment = new Payment();
        payment.orderId = rx.order.get().order_id;
        payment.method = "GKASH_TERMINAL";
        payment.gKashTerminalResp = response;
        payment.isPaid = "00".equals(response.respCode);

        rx.payment.set(payment);
        rx.gKashDbCr.trigger(payment.isPaid ? State.GK_RESULT_SALE_SUCCESS : State.GK_RESULT_SALE_FAIL);
    }

    public String getSaleReq() {
        return saleReq;
    }

    public String getSaleCmd() {
        return saleCmd;
    }
}
