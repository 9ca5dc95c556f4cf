/*
 * Wires the payment-to-dispense flow onto the inherited slots and picks serial device paths for
 * the board. Setting the payment slot fires UPDATED, whose handler logs the payment and then fires
 * success or failure. On success the vm slot gets DISPENSE, which marks the order dispensed. The
 * success and dispense handlers are single-use, so only the first paid update after setup runs
 * them. The order slot must already hold an order before a payment is set, because logging and
 * dispensing both read it.
 */
package com.lorrirex.vending.comm;

import android.os.Build;
import android.util.Log;

import com.lorrirex.vending.comm.gkashdebitcredit.GKashResponse;
import com.lorrirex.vending.comm.gkashdebitcredit.GKashRs232Ctrl;
import com.lorrirex.vending.comm.gkashewallet.GKashQrCodeRs232Ctrl;
import com.lorrirex.vending.comm.gkashrevalidate.GKashPaidStatus;
import com.lorrirex.vending.comm.pantryqrcode.PantryQrCodeRs232Ctrl;
import com.lorrirex.vending.comm.vmdispense.VmDispenseRs232Ctrl;
import com.lorrirex.vending.data.Order;
import com.lorrirex.vending.data.Payment;
import com.lorrirex.vending.log.LogToI3d;
import com.lorrirex.vending.utils.SysPara;

import java.util.Locale;

public class VendingEvents extends Event {

    /**
     * Host that supplies and stops the serial controllers for the payment terminal, the QR readers
     * and the dispenser.
     */
    private final Interface app;

    public void setup() {
        this.order.on(State.ORDER_UPDATED, order -> {

        });

        this.payment.on(State.LOG, payment -> logPayment(payment));

        // Logging is triggered first, so the payment is recorded before success handling changes
        // the order.
        this.payment.on(State.UPDATED, (payment) -> {
            this.payment.trigger(State.LOG); // log every update

            Log.d("GKash", "isPaid status");
            // For a paid update, success is fired before DISPENSE, so onPaymentSuccess marks the
            // order paid before the dispense handler marks it dispensed.
            if (payment.isPaid) {
                this.payment.trigger(State.ON_PAYMENT_SUCCESS);

                this.vm.trigger(State.DISPENSE);
            } else {
                this.payment.trigger(State.ON_PAYMENT_FAILED);
            }
        });

        this.vm.once(State.DISPENSE, vm -> {
            Order order = this.order.get();
            // Guards against a second dispense: an order already flagged returns without firing
            // DISPENSE_DONE, and this single-use handler is still cleared afterwards.
            if (order.isDispensed) {
                Log.d("Event", "prevent double dispense");
                return;
            } else {
                // The flag is set before order.set, so any order UPDATED handler that fires from
                // that call already sees isDispensed as true.
                order.isDispensed = true;
                this.order.set(order);
            }
            this.vm.trigger(State.DISPENSE_DONE);
        });

        this.payment.once(State.ON_PAYMENT_SUCCESS, payment -> {
            onPaymentSuccess(payment);
        });
    }

    /**
     * Chooses a log record by payment.method. The terminal and QR e-wallet branches log the
     * processor's request and response when a response is present, and empty fields otherwise.
     * DEV-PAY logs under the payment's own orderId. A method matching none of these is logged only
     * when a paid-status response exists; otherwise nothing is written.
     */
    private void logPayment(Payment payment) {
        Order order = this.order.get();

        if (null != payment.method && payment.method.equals("GKASH_TERMINAL")) {
            if (null != payment.gKashTerminalResp) {
                GKashResponse gKashResp = payment.gKashTerminalResp;

                LogToI3d.payment_full(order.order_id,order.keycode, "GKASH_TERMINAL",
                        payment.cartId,
                        this.gKashDbCr.get().getSaleCmd(), this.gKashDbCr.get().getSaleReq(), gKashResp.original, gKashResp.toString(),
                        "GKASH", (gKashResp.respCode), "1", "", "",  (order.orderMetaData).temp_order_json, payment.isPaid,payment.poRemId);

            } else {
                LogToI3d.payment_full(order.order_id, order.keycode, "GKASH_TERMINAL",
                        payment.cartId,
                        this.gKashDbCr.get().getSaleCmd(), this.gKashDbCr.get().getSaleReq(),"", "",
                        "GKASH", "", "", "", "", order.orderMetaData.temp_order_json, payment.isPaid,payment.poRemId);
            }
        } else if (null != payment.method && payment.method.equals("GKASH_QRCODE")) {
            // Paid and unpaid are sent as the strings "88" and "0"; the pantry branch below passes
            // "77" and "0" in the same way.
            if (null != payment.gKashEWalletResponse) {
                LogToI3d.payment_full(order.order_id,order.keycode, "GKASH_QRCODE",
                        payment.cartId,
                        "", gKashEWallet.get().request.toString(), "",
                        gKashEWallet.get().response,"GKASH", payment.isPaid ? "88" : "0", "1",
                        "", "",  order.orderMetaData.temp_order_json, payment.isPaid,payment.poRemId);

            } else {
                LogToI3d.payment_full(order.order_id,order.keycode, "GKASH_QRCODE",
                        payment.cartId,
                        "", gKashEWallet.get().request.toString(), "",
                        "", "GKASH", "", "",
                        "", "",  order.orderMetaData.temp_order_json, payment.isPaid,payment.poRemId);
            }
        } else if (null != payment.method && payment.method.equals("PANTRY_QRCODE")) {
                LogToI3d.payment_full(order.order_id,order.keycode, "PANTRY_QRCODE",
                        payment.cartId,
                        "", "", "",
                        this.pantryQrCode.get().response,"PANTRY", payment.isPaid ? "77" : "0", "",
                        "", "",  order.orderMetaData.temp_order_json, payment.isPaid,payment.poRemId);

        } else if (null != payment.method && payment.method.equals("DEV-PAY")) {
            // dev mode
            LogToI3d.payment_full(payment.orderId, order.keycode, "GKASH_TERMINAL",
                    payment.cartId,
                    "", "", "",
                    "", "DEV-PAY", "", "",
                    "", "",  order.orderMetaData.temp_order_json, payment.isPaid,payment.poRemId);

        } else if (null != payment.gKashPaidResponse) {
            LogToI3d.payment_full(payment.orderId, order.keycode, "GKASH_TERMINAL",
                    payment.cartId,
                    "", "", "",
                    gKashPaymentStatus.get().response, "GKASH", "", "",
                    "", "",  order.orderMetaData.temp_order_json, payment.isPaid,payment.poRemId);
        }
    }

    /**
     * setBoardVersions runs first, so the serial paths are in place before anything else.
     * gKashPaymentStatus is set before setup, so its UPDATED fires with no handlers attached.
     */
    public VendingEvents(Interface app) {
        setBoardVersions();
        this.app = app;
        this.gKashPaymentStatus.set(new GKashPaidStatus(this));
        this.setup();
    }

    /**
     * Reads the order, sets isPaid on it and stores it again, so the order slot fires UPDATED with
     * isPaid true.
     */
    public void onPaymentSuccess(Payment payment) {
        Order o = this.order.get();
        o.isPaid = true;
        this.order.set(o);

        LogToI3d.progress(payment.orderId, "25", "2", "Payment success " + payment.method);
    }
    public void setBoardVersions() {
        // Locale.ROOT keeps the lower-casing independent of the device language. A device name
        // such as "RK3399_box" matches and gets the USB serial paths; any other board gets the
        // ttyS set.
        if (Build.DEVICE.toLowerCase(Locale.ROOT).contains("rk3399")) {
            SysPara.DEV_TTY_DBCR_TERMINAL = "/dev/ttyXRUSB2";
            SysPara.DEV_TTY_QR_SCANNER = "/dev/ttyXRUSB0";
            SysPara.DEV_TTY_DISPENSER = "/dev/ttyS4";
        } else {
            SysPara.DEV_TTY_DBCR_TERMINAL= "/dev/ttyS4";
            SysPara.DEV_TTY_QR_SCANNER = "/dev/ttyS1";
            SysPara.DEV_TTY_DISPENSER = "/dev/ttyS3";
        }
    }

    public interface Interface {
        Event getEv();
        GKashRs232Ctrl getGKashRs232Ctrl();
        void stopGKashRs232Ctrl();

        GKashQrCodeRs232Ctrl getGKashQrCodeCtrl();
        void stopGKashQrCodeRs232Ctrl();

        PantryQrCodeRs232Ctrl getPantryQrCodeRs232Ctrl();
        void stopDgbPantryQrCodeCtrl();

        VmDispenseRs232Ctrl getVmDispenseRs232Ctrl();
        void stopDgbVmDispenseCtrl();
    }

    /**
     * Clears only the handlers on the debit/credit processor slot; the handlers that setup
     * registered on order, payment and vm remain.
     */
    public void reset(){
        this.gKashDbCr.reset();
    }

}
