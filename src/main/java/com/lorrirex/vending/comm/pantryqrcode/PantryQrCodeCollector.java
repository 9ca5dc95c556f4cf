/*
 * Joins serial chunks of one QR scan and, once 200 ms pass with no new chunk, hands the trimmed
 * text to the pantry QR processor on ev.handler.
 */
package com.lorrirex.vending.comm.pantryqrcode;

import android.util.Log;

import com.lorrirex.vending.comm.Event;

public class PantryQrCodeCollector {

    private StringBuilder qrData = new StringBuilder();
    private long wait = 200;
    private Event ev;

    public PantryQrCodeCollector(Event ev) {
        this.ev = ev;
    }

    private Runnable submit = () -> {
        Log.d("RS232", "Content QR-Code ==> " + qrData.toString());
        ev.pantryQrCode.get().processQrCode(qrData.toString().trim());
    };

    /**
     * Each chunk cancels and re-posts the submit, so a scan that arrives in several reads submits
     * only once.
     */
    public void append(String s) {
        ev.handler.removeCallbacks(submit);
        qrData.append(s);
        ev.handler.postDelayed(submit, wait);
    }

    public void clear() {
        qrData = new StringBuilder();
        ev.handler.removeCallbacks(submit);
    }
}
