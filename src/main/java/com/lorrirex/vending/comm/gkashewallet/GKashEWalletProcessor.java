/*
 * Charges an e-wallet payment by posting a scanned QR code to the GKash payment API and reports
 * the outcome through the shared Event hub. processQrCode is the entry point: it skips
 * already-paid orders, signals processing and calls hostToHost. hostToHost builds a signed form
 * request from the order given to setOrder, so setOrder must run first. The HTTP call runs
 * asynchronously, and its callback parses the JSON reply, stores a Payment in rx.payment, triggers
 * a success, decline or error state and sends a log record through LogToApp. A static timestamp
 * shared by all instances holds off repeat charges for ten seconds.
 */
package com.lorrirex.vending.comm.gkashewallet;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrirex.vending.comm.Event;
import com.lorrirex.vending.comm.State;
import com.lorrirex.vending.data.Order;
import com.lorrirex.vending.data.Payment;
import com.lorrirex.vending.log.LogToApp;
import com.lorrirex.vending.utils.Sha512;
import com.lorrirex.vending.utils.Utils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class GKashEWalletProcessor {
    private static final String LOG = "GKashEWalletProcessor";
    /**
     * Shared by all instances. A value of 0 means no charge has started since the last
     * resetLastRun.
     */
    private static long LAST_RUN = 0;

    public static final MediaType JSON
            = MediaType.get("application/json; charset=utf-8");
    private final Event rx;
    private final GKashQrCodeRs232Ctrl rsTerm;

    /**
     * Set by the latest hostToHost call and its HTTP callback. error holds either the exception
     * message or the gateway's description on failure.
     */
    public String response;
    public GKashEWalletResponse gKashResp;
    public Request request;
    public String error;
    private Order order;

    String url_host_to_host = "https://api.gkash.my/api/payment/submit";

    public GKashEWalletProcessor(Event rx, GKashQrCodeRs232Ctrl rsTerm) {
        this.rx = rx;
        this.rsTerm = rsTerm;
    }

    /**
     * For example, with LAST_RUN at 1,000,000 ms and now at 1,009,000 ms, the 9,000 ms gap is
     * under 10,000, so this returns true. A LAST_RUN of zero always gives false.
     */
    public boolean isLastRunLessThanSeconds(int seconds) {
        return LAST_RUN > 0
                && System.currentTimeMillis() - LAST_RUN < (seconds * 1000L);
    }

    public void resetLastRun() {
        LAST_RUN = 0;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public static class Request {
        public String CID;
        public String signature;
        public String version;
        public String v_amount;
        public String v_cartid;
        public String v_currency;
        public String wechatauthcode;
        public String terminalID;

        @Override
        public String toString() {
            return "Request{" +
                    "version='" + version + '\'' +
                    ", CID='" + CID + '\'' +
                    ", v_currency='" + v_currency + '\'' +
                    ", v_amount='" + v_amount + '\'' +
                    ", v_cartid='" + v_cartid + '\'' +
                    ", signature='" + signature + '\'' +
                    ", wechatauthcode='" + wechatauthcode + '\'' +
                    ", terminalID='" + terminalID + '\'' +
                    '}';
        }
    }

    public void hostToHost(String qrCode) {
        if (isLastRunLessThanSeconds(10)) {
            Log.d(LOG, "isLastRunLessThanSeconds(10) = true, defer eWallet charging");
            return;
        } else {
            // LAST_RUN is stamped only when it is unset, so the window counts from the first
            // charge after resetLastRun. Once ten seconds have passed, later calls go through
            // without stamping it again.
            if (LAST_RUN < 1) {
                LAST_RUN = System.currentTimeMillis();
            }
        }

        if (order.isDevMode) {
            // charge a nominal amount in dev mode
            order.total = "0.10";
        }

        request = new Request();
        request.version = "1.5.0";
        request.CID = "YOUR_GKASH_CID";
        request.terminalID = order.payment_terminal_id;
        request.v_currency = "MYR";
        request.v_amount = order.total;
        // The signature uses the amount without its decimal point, so "12.50" becomes "1250". The
        // form still sends "12.50".
        String tempTotal = request.v_amount.replace(".", "");

        // mm is minute-of-hour and ss is seconds, so order "A1" charged at 14:05:09 gets cart ID
        // "A10509".
        DateFormat sdf = new SimpleDateFormat("mmss");

        Date resultdate = new Date();
        Log.d(LOG, "mmss = " + sdf.format(resultdate));

        request.v_cartid = order.order_id+ sdf.format(resultdate);
        Log.d(LOG, "v_cartID == " + request.v_cartid);

        // The argument order here sets the order of fields in the signed string that
        // signatureSHA512 joins.
        request.signature = signatureSHA512("YOUR_GKASH_SIGNATURE_KEY",
                "YOUR_GKASH_CID", request.v_cartid, tempTotal, request.v_currency);

        Log.d(LOG, "signatureSHA512 = " + request.signature +
                ", Length = " + request.signature.length());

        // The scanned code is capped at 64 chars. Longer scanner input is cut, not rejected.
        if (qrCode.length() > 64) {
            qrCode = qrCode.substring(0, 64);
        }

        request.wechatauthcode = qrCode;
        Log.d(LOG, "Final QR-Code ==> " + request.wechatauthcode);

        i3SOSLog("{'code':'Proceed Payment','orderid':'" + order.order_id
                + "','v_cartID':'" + request.v_cartid
                + "','v_amount':'" + request.v_amount
                + "','signature':'" + request.signature
                + "','qrcode':'" + request.wechatauthcode
                + "','terminalID':'" + request.terminalID + "'}");
        Log.d(LOG, "Config Terminal ID - " + request.terminalID);

        FormBody formBody = new FormBody.Builder()
                .add("version", request.version)
                .add("CID", request.CID)
                .add("v_currency", request.v_currency)
                .add("v_amount", request.v_amount)
                .add("v_cartid", request.v_cartid)
                .add("signature", request.signature)
                .add("wechatauthcode", request.wechatauthcode)
                .add("terminalID", request.terminalID)
                .build();

        // A new client is built for each charge, with 300-second timeouts. A stalled gateway can
        // therefore hold off the callback for up to five minutes on each of connect, write and
        // read.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300,TimeUnit.SECONDS)
                .writeTimeout(300,TimeUnit.SECONDS)
                .build();

        okhttp3.Request okRequest = new okhttp3.Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded")
                .url(url_host_to_host)
                .post(formBody)
                .build();

        // The cart ID is registered before the request is sent, so the payment-status query can
        // look up this charge.
        rx.gKashPaymentStatus.get().setCartId(request.v_cartid); // For payment status query

        Log.i(LOG, okRequest.url().toString());

        // enqueue returns at once. The callbacks below run later on an OkHttp worker thread.
        client.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(LOG, e.getMessage());
                Log.e(LOG, e.getStackTrace().toString());

                error = e.getMessage();
                // A network failure leaves rx.payment untouched and signals GK_EWALLET_FAIL, which
                // is a different state from a gateway decline.
                rx.gKashEWallet.trigger(State.GK_EWALLET_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    GKashEWalletProcessor.this.response = response.body().string();
                    Log.i(LOG, GKashEWalletProcessor.this.response);

                    ObjectMapper objectMapper = Utils.getJsonMapper();

                    // A null body, an unreadable body or JSON that does not map to
                    // GKashEWalletResponse throws, and the catch below handles it.
                    gKashResp = objectMapper.readValue(GKashEWalletProcessor.this.response, GKashEWalletResponse.class);

                    Payment payment = new Payment();
                    payment.orderId = order.order_id;
                    payment.cartId = gKashResp.cartid;
                    payment.gKashEWalletResponse = gKashResp;
                    payment.method = "GKASH_QRCODE";

                    if (gKashResp.isPaymentSuccess()) {
                        Log.i(LOG, "GKash Result = E-Wallet SALE SUCCESS");

                        payment.poRemId = gKashResp.POID;
                        payment.isPaid = true;
                        // rx.payment is set before the state is triggered, so listeners that react
                        // to ON_PAYMENT_SUCCESS find the paid Payment.
                        rx.payment.set(payment);
                        rx.gKashEWallet.trigger(State.ON_PAYMENT_SUCCESS);

                        String data = ("{'code':'Payment Success','orderid':'" + payment.orderId
                                + "','payment_type':'GKASH_QRCODE'"
                                + ",'v_cartID':'" + request.v_cartid
                                + "','total_price':'" + request.v_amount
                                + "','signature':'" + request.signature
                                + "','qrcode':'" + request.wechatauthcode
                                + "','response':" + GKashEWalletProcessor.this.response
                                + "}");
                        // Single quotes are swapped for double quotes to form JSON. The raw
                        // gateway response is spliced in unquoted, so any single quotes inside it
                        // are swapped too.
                        data = data.replace("'", "\"");
                        i3SOSLog(data);
                    } else {
                        Log.i(LOG, "GKash Result = E-Wallet SALE FAILED");
                        error = gKashResp.description;

                        // A declined charge still stores a Payment, with isPaid false and the
                        // gateway's cart ID, before ON_PAYMENT_FAILED fires.
                        payment.isPaid = false;
                        rx.payment.set(payment);
                        rx.gKashEWallet.trigger(State.ON_PAYMENT_FAILED);

                        String data = ("{'code':'Payment Failed','orderid':'" + payment.orderId
                                + "','payment_type':'" + payment.method
                                + "','v_cartID':'" + request.v_cartid
                                + "','total_price':'" + request.v_amount
                                + "','signature':'" + request.signature
                                + "','qrcode':'" + request.wechatauthcode
                                + "','response':" + GKashEWalletProcessor.this.response + "}");
                        data = data.replace("'", "\"");
                        i3SOSLog(data);
                    }
                } catch (Exception e) {

                    // Reached for any exception in parsing or in the handling above. rx.payment
                    // has been updated only if the exception came after it was set.
                    Log.i(LOG, "GKash Result = E-Wallet SALE FAILED");
                    error = e.getMessage();
                    rx.gKashEWallet.trigger(State.GK_EWALLET_FAIL);

                    String data = ("{'code':'Payment Failed','orderid':'" + order.order_id
                            + "','payment_type':'GKASH_QRCODE','v_cartID':'"
                            + request.v_cartid
                            + "','total_price':'" + request.v_amount
                            + "','signature':'" + request.signature
                            + "','qrcode':'" + request.wechatauthcode
                            + "','response':" + GKashEWalletProcessor.this.response + "}");
                    data = data.replace("'", "\"");
                    i3SOSLog(data);
                }
            }
        });
    }

    public static String signatureSHA512(String secretKey,
                                         String merchantID,
                                         String incomingCartID,
                                         String outgoingAmount,
                                         String currency) {
        // For example, key K, CID C, cart A10509, amount 1250 and currency MYR join to
        // "K;C;A10509;1250;MYR". That string is uppercased before hashing.
        String param = secretKey + ";" +
                merchantID + ";" +
                incomingCartID + ";" +
                outgoingAmount + ";" +
                currency;

        // the secret key is left out of the log
        Log.d(LOG, "Param = " + (merchantID + ";" + incomingCartID + ";"
                + outgoingAmount + ";" + currency).toUpperCase());
        String finalSign = Sha512.generate(param.toUpperCase());

        // Pads on the left to exactly 128 chars. The loop checks the length on each pass, so a
        // 126-char hash gains two zeros and a 128-char hash is unchanged.
        if (finalSign.length() < 128) {
            for (int index = 0; index < 128; ++index) {
                if (finalSign.length() < 128) {
                    // left-pad with zeros to 128 hex chars
                    finalSign = "0" + finalSign;
                }
            }
        }
        return finalSign;
    }

    public void i3SOSLog(String data) {
        // Reads the current order, so setOrder must have been called before any log record is
        // sent.
        LogToApp.send("i3DVMGKash", "Payment",
                order.order_id, order.keycode,
                data, order.orderMetaData.temp_order_json,
                "GKASH_QRCODE");
    }

    public void processQrCode(String qrCode) {
        // early return
        if (rx.payment.get().isPaid) {
            return;
        }

        // Processing is signalled even when hostToHost then returns early inside the ten-second
        // window.
        rx.gKashEWallet.trigger(State.ON_PAYMENT_PROCESSING);
        hostToHost(qrCode);
    }
}
