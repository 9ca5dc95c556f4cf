/*
 * Checks a scanned pantry QR code for the current order against a remote sale endpoint and turns
 * the reply into a Payment and state events. processQrCode gates the scan, fires
 * ON_PAYMENT_PROCESSING and calls hostToHost. hostToHost posts the code with the order's keycode,
 * id, data and total, and registers the order id as the cart id on the gKashPaymentStatus checker.
 * On the async reply a payment_status of "77" fires ON_PAYMENT_SUCCESS and the paid Payment
 * follows later. Any other status, a parse error or a network failure fires ON_PAYMENT_FAILED with
 * error set. setOrder must run before any scan, because hostToHost and i3SOSLog read order.
 */
package com.lorrirex.vending.comm.pantryqrcode;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lorrirex.vending.comm.Event;
import com.lorrirex.vending.comm.State;
import com.lorrirex.vending.comm.VendingEvents;
import com.lorrirex.vending.data.Order;
import com.lorrirex.vending.data.Payment;
import com.lorrirex.vending.log.LogToApp;
import com.lorrirex.vending.utils.Utils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

public class PantryQrCodeProcessor {
    private static final String LOG = "GKashEWalletProcessor";
    private final Event rx;
    private final PantryQrCodeRs232Ctrl rsTerm;
    /**
     * Order being paid, set by setOrder and also read on OkHttp's callback thread.
     */
    private Order order;
    /**
     * Set when the sale is reported paid, before its paid Payment is published; setOrder clears it.
     */
    private volatile boolean salePaid;
    /**
     * Results of the last call: the parsed reply, the error text and the raw body, all written on
     * the callback thread.
     */
    public PantryQrCodeProcessor.Response pantryQrResponse;
    public String error;
    public String response;

    public void clearQrData() {
        rsTerm.clearQrData();
    }

    public PantryQrCodeProcessor(Event rx, VendingEvents.Interface i) {
        this.rx = rx;
        this.rsTerm = i.getPantryQrCodeRs232Ctrl();
    }

    public void setOrder(Order order) {
        this.order = order;
        this.salePaid = false;
    }


    String url_host_to_host = "https://intl1a.vendor.example/dgb/pantry/api/public/api/sale/verify_qr_code";
    /**
     * Holds the last request's values. hostToHost's local okhttp3.Request shadows this name, so
     * the code below reaches it as this.request.
     */
    Request request;

    public void hostToHost(String qr_code_data) {
        request = new Request();
        request.qr_code_data = qr_code_data;
        request.keycode = order.keycode;
        request.order_id = order.order_id;
        request.order_data = order.orderMetaData.order_data;
        // order.total goes out unchanged as the value field.
        request.value = order.total;


        // OkHttp's FormBody.Builder.add throws on a null value, so every order field read above
        // must be non-null.
        FormBody formBody = new FormBody.Builder()
                .add("qr_code_data", request.qr_code_data)
                .add("keycode", request.keycode)
                .add("order_id", request.order_id)
                .add("order_data", request.order_data)
                .add("value", request.value)
                .build();

        // Each call builds its own client with 300 s connect, read and write timeouts, so a silent
        // server can hold off the failure event for that long.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(300, java.util.concurrent.TimeUnit.SECONDS)
                .readTimeout(300, java.util.concurrent.TimeUnit.SECONDS)
                .writeTimeout(300, java.util.concurrent.TimeUnit.SECONDS)
                .build();

        okhttp3.Request request = new okhttp3.Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded")
                .url(url_host_to_host)
                .post(formBody)
                .build();

        // The order id doubles as the cart id for the paid-status cross-check in GKashPaidStatus.
        rx.gKashPaymentStatus.get().setCartId(this.request.order_id);

        Log.i(LOG, "Pantry QR Req URL: " + request.url());
        // Serialising the request only feeds the logs, and a failure there does not stop the call.
        try {
            Log.i(LOG, "Pantry QR POST:" + Utils.getJsonMapper().writeValueAsString(this.request));
            i3SOSLog("Pantry QR Request", Utils.getJsonMapper().writeValueAsString(this.request));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(LOG, e.getMessage());
                Log.e(LOG, e.getStackTrace().toString());
                // error is set before the failure event, so listeners reading it see this message.
                error = e.getMessage();
                rx.pantryQrCode.trigger(State.ON_PAYMENT_FAILED);
                i3SOSLog("Pantry QR Fail", error);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    PantryQrCodeProcessor.this.response = response.body().string();
                    Log.i(LOG, PantryQrCodeProcessor.this.response);
                    i3SOSLog("Pantry QR Response", PantryQrCodeProcessor.this.response);
                    PantryQrCodeProcessor.this.pantryQrResponse = Utils.getJsonMapper().readValue(PantryQrCodeProcessor.this.response, PantryQrCodeProcessor.Response.class);
                    // The Payment is built before the status test, so both branches carry the
                    // order id, payment_id and method.
                    final Payment payment = new Payment();

                    payment.orderId = order.order_id;
                    payment.cartId = pantryQrResponse.payment_id;
                    payment.method = "PANTRY_QRCODE";

                    // A reply without payment_status makes isPaymentSuccess throw, and the catch
                    // turns that into ON_PAYMENT_FAILED.
                    if (PantryQrCodeProcessor.this.pantryQrResponse.isPaymentSuccess()) {
                        Log.i(LOG, "Pantry QR Result = SALE SUCCESS");
                        payment.poRemId = pantryQrResponse.transaction_id;
                        payment.isPaid = true;
                        PantryQrCodeProcessor.this.salePaid = true;
                        PantryQrCodeProcessor.this.rx.pantryQrCode.trigger(State.ON_PAYMENT_SUCCESS);

                        // The success event fires now and the paid Payment is set 5000 ms later on
                        // a Timer thread. Each success starts its own Timer, which ends after it.
                        Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                PantryQrCodeProcessor.this.rx.payment.set(payment);
                                timer.cancel();
                            }
                        };
                        timer.schedule(task, 5000);

                        i3SOSLog("Pantry Sale Success", PantryQrCodeProcessor.this.response);
                    } else {
                        Log.i(LOG, "GKash Result = E-Wallet SALE FAILED");
                        error = pantryQrResponse.message;
                        payment.isPaid = false;
                        // A failed sale publishes an unpaid Payment at once and then fires the
                        // failure event.
                        PantryQrCodeProcessor.this.rx.payment.set(payment);
                        PantryQrCodeProcessor.this.rx.pantryQrCode.trigger(State.ON_PAYMENT_FAILED);
                        i3SOSLog("Pantry QR Fail", PantryQrCodeProcessor.this.response);
                    }

                } catch (Exception e) {
                    // Covers read and parse errors and exceptions thrown above. No Payment is set
                    // on this path, and salePaid stays false unless the throw came after it was
                    // set.
                    Log.i(LOG, "Pantry Result = E-Wallet SALE FAILED");
                    error = e.getMessage();
                    PantryQrCodeProcessor.this.rx.pantryQrCode.trigger(State.ON_PAYMENT_FAILED);
                    i3SOSLog("Pantry QR Fail", e.getMessage());
                }
            }
        });
    }

    /**
     * Prefixes the key with "Payment / " and tags the entry with the current order, so it works
     * only after setOrder.
     */
    public void i3SOSLog(String key, String content) {

        LogToApp.send("i3DVMGKash", "Payment / " + key, order.order_id, order.keycode, content, order.orderMetaData.temp_order_json, "PANTRY_QRCODE");
    }

    /**
     * Scans are ignored once the current payment is paid, and from the moment this order's sale is
     * reported paid, since its Payment is set only 5 s later.
     */
    public void processQrCode(String content) {
        // ON_PAYMENT_PROCESSING fires before the request is queued, so it comes ahead of this
        // scan's success or failure event; rx.payment must already hold a Payment.
        if (!this.rx.payment.get().isPaid && !salePaid) {
            rx.pantryQrCode.trigger(State.ON_PAYMENT_PROCESSING);
            hostToHost(content);
        }
    }

    /**
     * Values sent as form fields, also serialised to JSON for the logs.
     */
    public static class Request {
        public String qr_code_data;
        public String keycode;
        public String order_data;
        public String order_id;
        public String value;
    }

    /**
     * Reply body as read by the shared JSON mapper; each field takes the reply key of the same
     * name.
     */
    public static class Response {
        public String status;
        public String message;
        public String payment_id;
        public Boolean staff_verified;
        public PantryQrCodeProcessor.Staff staff;
        public PantryQrCodeProcessor.Company company;
        public String payment_status;
        public String transaction_id;
        

        public boolean isPaymentSuccess (){
            // Only the exact string "77" counts as success, and a null payment_status throws
            // NullPointerException.
            if (payment_status.equals("77")){
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "status='" + status + '\'' +
                    ", message='" + message + '\'' +
                    ", payment_id='" + payment_id + '\'' +
                    ", staff_verified=" + staff_verified +
                    ", staff=" + staff +
                    ", company=" + company +
                    ", payment_status='" + payment_status + '\'' +
                    ", transaction_id='" + transaction_id + '\'' +
                    '}';
        }
    }

    /**
     * Staff details nested in the reply, shown only through Response.toString.
     */
    public static class Staff {
        public String fullname;
        public String email;

        @Override
        public String toString() {
            return "Staff{" +
                    "fullname='" + fullname + '\'' +
                    ", email='" + email + '\'' +
                    '}';
        }
    }

    /**
     * Company details nested in the reply, shown only through Response.toString.
     */
    public static class Company {
        public String name;

        @Override
        public String toString() {
            return "Company{" +
                    "name='" + name + '\'' +
                    '}';
        }
    }


}
