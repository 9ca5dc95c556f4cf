/*
 * Wraps the dispenser serial port: send writes a hex command and remembers it, and every received
 * chunk goes straight to the processor held by rx.vmDispenser.
 */
package com.lorrirex.vending.comm.vmdispense;

import android.util.Log;

import com.lorrirex.vending.comm.ComAssistant.SerialHelper2;
import com.lorrirex.vending.comm.Event;
import com.lorrirex.vending.utils.SysPara;

public class VmDispenseRs232Ctrl extends SerialHelper2 {

    private Event rx;
    private String lastCommand;

    public VmDispenseRs232Ctrl(Event rx) {
        // Configures the parent serial helper with the dispenser device path from SysPara at 9600
        // baud.
        super(SysPara.DEV_TTY_DISPENSER, 9600);
        this.rx = rx;
    }

    public void setVmRs232Available(boolean state) {
    }

    public void send(String hex) {
        lastCommand = hex;
        Log.i("RS232", "Dispense Send = " + hex);
        try {
            // Write failures are only printed, so the caller gets no signal that a send failed.
            super.sendHex(hex);//hex String to byte
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getLastCommand() {
        return lastCommand;
    }

    /**
     * Each chunk is treated as a whole reply. A chunk too short for the reply layout makes parsing
     * throw, and the exception is only printed.
     */
    @Override
    protected void onDataReceived(byte[] data) {

        if (data == null) {
            return;
        }

        try {
            // means got response
            Log.i("RS232", "VM response received : " + data.length);
            rx.vmDispenser.get().setResponseReceived(data);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
