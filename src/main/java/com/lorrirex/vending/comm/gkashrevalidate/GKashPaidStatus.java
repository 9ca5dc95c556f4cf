/*
 * Asks a remote status endpoint whether the cart set through setCartId has been paid, then
 * publishes the answer to the rest of the machine. check posts the cart id and amount as a form. A
 * reply that parses fills response, gKashPaidResponse and isPaid, then fires the
 * gKashPaymentStatus event. When the reply says paid and the current order is not yet paid, it
 * logs the finding and sets a new Payment on ev.payment. setCartId must run before check, and
 * PantryQrCodeProcessor.hostToHost sets it to the order id.
 */
package com.lorrirex.vending.comm.gkashrevalidate;

import android.util.Log;

import com.lorrirex.vending.comm.Event;
import com.lorrirex.vending.comm.State;
import com.lorrirex.vending.data.Order;
import com.lorrirex.vending.data.Payment;
import com.lorrirex.vending.log.LogToApp;
import com.lorrirex.vending.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GKashPaidStatus {
    private static final String LOG = "GKashPaidStatus";

    /**
     * Written by check, either on the caller's thread or on OkHttp's callback thread, and read
     * through isPaid().
     */
    private boolean isPaid = false;
    private final Event ev;

    public GKashPaidStatus(Event rx) {
        this.ev = rx;
    }

    public GKashPaidResponse gKashPaidResponse;
    public String response;

    /**
     * Null makes check skip the request and report unpaid at once.
     */
    private String lastCartId = null;

    String url_status = "https://intl1a.vendor.example/content/0184/api/vm_gkash_status.php";

    public void setCartId(String cartId) {
        lastCartId = cartId;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public void check(String amount) {

        // No request is made without a cart id, yet listeners still get the status event and read
        // isPaid as false.
        if (lastCartId == null) {
            this.isPaid = false;
            ev.gKashPaymentStatus.trigger(State.GK_ONLINE_PAYMENT_STATUS);
            return;
        }

        // The call is asynchronous, so check returns before any result is known.
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("cartid", lastCartId)
                .add("amount", amount)
                .build();
        Request request = new Request.Builder()
                .url(url_status)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {

            // A network failure only writes logs: no event fires and isPaid keeps its earlier
            // value.
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(LOG, e.getMessage());
                Log.e(LOG, e.getStackTrace().toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read once here, and a read error goes to the catch below.
                    GKashPaidStatus.this.response = response.body().string();
                    Log.i(LOG, "Payment cross check found paid payment.");
                    Log.i(LOG, GKashPaidStatus.this.response);
                    gKashPaidResponse = Utils.getJsonMapper().readValue(GKashPaidStatus.this.response, GKashPaidResponse.class);
                    GKashPaidStatus.this.isPaid = gKashPaidResponse.resp.isPaid();
                    // Fires once the body parses, whether or not it reports paid, with isPaid
                    // already set. A read or parse error jumps to the catch and skips it.
                    ev.gKashPaymentStatus.trigger(State.GK_ONLINE_PAYMENT_STATUS);

                    // Only a paid reply for an order not yet marked paid creates a Payment, so a
                    // repeat check after payment publishes nothing new.
                    if (!ev.order.get().isPaid && gKashPaidResponse.resp.isPaid()) {
                        String log = "{'code':'Payment found.','orderid':'" + ev.order.get().order_id + "','payment_type':'GKASH_TERMINAL','Cart ID':'" + gKashPaidResponse.resp.cartid + "','command':'','response':'" + GKashPaidStatus.this.response + "'}";

                        // The log is built with single quotes and then switched to double quotes,
                        // turning it into JSON text.
                        log = log.replace("'", "\"");
                        i3SOSLog(log);

                        Payment payment = new Payment();
                        payment.orderId = ev.order.get().order_id;
                        // The cart id sent in the request is used, not the cartid echoed in the
                        // reply.
                        payment.cartId = lastCartId;
                        payment.isPaid = gKashPaidResponse.resp.isPaid();
                        payment.poRemId = gKashPaidResponse.resp.POID;
                        payment.gKashPaidResponse = gKashPaidResponse.resp;


                        ev.payment.set(payment);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Tags the entry with the current order's id, keycode and temp order JSON, so ev.order must
     * hold an order with orderMetaData.
     */
    public void i3SOSLog(String content) {

        Order order = ev.order.get();
        LogToApp.send("i3DVMGKash", "Payment", order.order_id, order.keycode, content, order.orderMetaData.temp_order_json, "GKASH_QRCODE");
    }

}
