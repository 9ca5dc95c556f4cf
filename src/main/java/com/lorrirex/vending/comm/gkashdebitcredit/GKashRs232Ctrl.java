/*
 * Passes the card terminal's serial replies, as hex, into one frame collector and hands each
 * completed response to whatever processor rx.gKashDbCr holds at that moment.
 */
package com.lorrirex.vending.comm.gkashdebitcredit;

import android.util.Log;

import com.lorrirex.vending.comm.ComAssistant.SerialHelper2;
import com.lorrirex.vending.comm.Event;
import com.lorrirex.vending.utils.SysPara;
import com.lorrirex.vending.utils.Utils;

/**
 * The card terminal on SysPara.DEV_TTY_DBCR_TERMINAL: replies are collected until a whole frame
 * has arrived, then handed to the processor in rx.gKashDbCr.
 */
public class GKashRs232Ctrl extends SerialHelper2 {

    private Event rx;
    private GKashSerialData serialData = new GKashSerialData();

    public GKashRs232Ctrl(Event rx) {
        super(SysPara.DEV_TTY_DBCR_TERMINAL, 9600);
        this.rx = rx;

        serialData.setOnComplete(new GKashResponse.OnComplete() {
            @Override
            public void run(GKashResponse response) {
                // Clearing first lets the next frame start from an empty collector.
                serialData.clear();
                GKashRs232Ctrl.this.rx.gKashDbCr.get().onResponse(response);
            }
        });
    }

    public void send(String hex) {
        Log.i("RS232", "Terminal Send = " + hex);
        sendHex(hex);
    }

    @Override
    protected void onDataReceived(byte[] data) {
        if (data == null) {
            return;
        }

        Log.i("RS232", "Terminal receive = " + data.length);
        try {
            // Runs on the serial read thread; catching here stops a bad chunk from ending
            // SerialHelper2's read loop, which returns on any exception.
            serialData.collect(Utils.bytesToHex(data));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
