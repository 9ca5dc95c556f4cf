/*
 * Reads QR codes from the scanner serial port and hands each one to the e-wallet processor for
 * charging. The constructor sets the port and the 115200 baud rate. Each received buffer is
 * decoded as UTF-8, trimmed and passed to processQrCode, so one buffer counts as one code.
 */
package com.lorrirex.vending.comm.gkashewallet;

import android.util.Log;

import com.lorrirex.vending.comm.ComAssistant.SerialHelper2;
import com.lorrirex.vending.comm.Event;
import com.lorrirex.vending.utils.SysPara;

public class GKashQrCodeRs232Ctrl extends SerialHelper2 {
    private static final String LOG_TAG = "GKashQrCodeRs232Ctrl";

    private Event rx;
    private String lastCommand;

    private GKashEWalletProcessor gKashEWallet;

    public GKashQrCodeRs232Ctrl(Event rx) {
        super();

        this.rx = rx;

        this.setPort(SysPara.DEV_TTY_QR_SCANNER);
        this.setBaudRate(115200);
    }

    /**
     * Stores the command for getLastCommand before sending it as hex.
     */
    public void send(String command) {
        this.lastCommand = command;
        Log.i("RS232", "QR Send = " + command);
        this.sendHex(command);
    }

    @Override
    protected void onDataReceived(byte[] buffer) {
        if (buffer == null ) return;
        Log.i("RS232", "QR receive = " + buffer.length );

        try {
            String data = new String(buffer,"UTF-8");
            Log.d(LOG_TAG, "Content QR-Code ==> " + data);

            // The processor is fetched from rx when the first data arrives, not in the
            // constructor, and is reused afterwards.
            if (this.gKashEWallet == null) {
                this.gKashEWallet = this.rx.gKashEWallet.get();
            }

            this.gKashEWallet.processQrCode(data.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getLastCommand() {
        return lastCommand;
    }
}
