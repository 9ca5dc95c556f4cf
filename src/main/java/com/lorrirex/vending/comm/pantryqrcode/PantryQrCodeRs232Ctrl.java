/*
 * Listens on the QR scanner's serial port at 115200 baud and passes each received chunk, decoded
 * and trimmed, to a PantryQrCodeCollector that joins the chunks into one scan. send writes hex
 * data back to the port, and clearQrData empties the collector.
 */
package com.lorrirex.vending.comm.pantryqrcode;

import android.util.Log;

import com.lorrirex.vending.comm.ComAssistant.SerialHelper2;
import com.lorrirex.vending.comm.Event;
import com.lorrirex.vending.utils.Utils;
import com.lorrirex.vending.utils.SysPara;

public class PantryQrCodeRs232Ctrl extends SerialHelper2 {

    private static final String LOG_TAG = "PantryQrCodeRs232Ctrl";
    private Event rx;
    private PantryQrCodeCollector qrData;

    public PantryQrCodeRs232Ctrl(Event rx) {
        super(SysPara.DEV_TTY_QR_SCANNER, 115200);
        this.rx = rx;
        
        qrData = new PantryQrCodeCollector(rx);
    }


    public void send(String data) {
        Log.i("RS232", "QR Send = " + data);
        sendHex(data);
    }

    public void clearQrData() {
        qrData.clear();
    }

    @Override
    protected void onDataReceived(final byte[] buffer) {
        if (null == buffer) {
            return;
        }

        Log.i("RS232", "QR receive = " + buffer.length);

        try {
            // Bytes are decoded with the platform default charset. Trimming each chunk strips line
            // endings and other control characters and spaces from its edges before the chunks are
            // joined.
            String data = new String(buffer, 0, buffer.length);
            Log.d(LOG_TAG, "Content Data ==> " + Utils.bytesToHex(buffer));
            qrData.append(data.trim());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
