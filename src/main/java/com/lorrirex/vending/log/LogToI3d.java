/*
 * Logs each machine record at info level under one tag, as the record's name followed by its
 * arguments in call order. Because of this, the argument order of each method is the field order
 * of its record, and tests match on it.
 */
package com.lorrirex.vending.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Writes the machine's records (payments, order progress, dispense requests and responses, slot
 * and stock marks) to the Android log, one entry a call with all its arguments.
 */
public class LogToI3d {
    private static final String TAG = "LogToI3d";

    private static void write(String record, Object... values) {
        // Arrays.toString puts the values in brackets, joins them with ", " and prints null as
        // null; e.g. write("progress", "1", null) logs "progress [1, null]".
        Log.i(TAG, record + " " + Arrays.toString(values));
    }

    public static void payment_full(String orderId, String keycode, String paymentType, String cartId,
                                    String command, String request, String response, String parsedResponse,
                                    String gateway, String status, String attempt, String extra1, String extra2,
                                    String orderJson, boolean isPaid, String poRemId) {
        // isPaid is boxed into the varargs array and prints as true or false.
        write("payment_full", orderId, keycode, paymentType, cartId, command, request, response, parsedResponse,
                gateway, status, attempt, extra1, extra2, orderJson, isPaid, poRemId);
    }

    public static void progress(String orderId, String step, String status, String message) {
        write("progress", orderId, step, status, message);
    }

    public static void onDispenseRequest(String orderId, String keycode, String slot, String sequence,
                                         String productId, String command, String parsedCommand, String time,
                                         String code, String dateCreated) {
        write("onDispenseRequest", orderId, keycode, slot, sequence, productId, command, parsedCommand, time,
                code, dateCreated);
    }

    public static void onDispenseResponse(String orderId, String keycode, String slot, String sequence,
                                          String productId, String response, String parsedResponse, String status,
                                          String result, String time) {
        write("onDispenseResponse", orderId, keycode, slot, sequence, productId, response, parsedResponse, status,
                result, time);
    }

    public static void mark_slot_error(String slot, String status, String orderId) {
        write("mark_slot_error", slot, status, orderId);
    }

    public static void mark_stock_sold(String stockId, String orderId, String code, String dateCreated) {
        write("mark_stock_sold", stockId, orderId, code, dateCreated);
    }

    public static String getTimeWithMilis() {
        // Each call makes a new SimpleDateFormat, so concurrent callers never share one; the time
        // is in the default zone, to the millisecond.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }
}
