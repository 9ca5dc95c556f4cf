package com.lorrirex.vending.log;

import android.util.Log;

/**
 * Writes the app's records (payments, dispensing) to the Android log.
 */
public class LogToApp {
    private static final String TAG = "LogToApp";

    public static void send(String type, String title, String orderId, String keycode, String content,
                            String detail, String paymentMethod) {
        Log.i(TAG, type + " | " + title + " | " + orderId + " | " + keycode + " | " + content
                + " | " + detail + " | " + paymentMethod);
    }
}
