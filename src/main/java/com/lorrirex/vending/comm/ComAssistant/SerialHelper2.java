package com.lorrirex.vending.comm.ComAssistant;

import android.util.Log;

import com.lorrirex.vending.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * A serial port on a device file: open() sets the line raw at the baud rate and starts a thread
 * that hands every chunk it reads to onDataReceived.
 */
public abstract class SerialHelper2 {
    private String port;
    private int baudRate;

    private FileInputStream in;
    private FileOutputStream out;
    private Thread readThread;
    private volatile boolean open = false;

    public SerialHelper2() {
    }

    public SerialHelper2(String port, int baudRate) {
        this.port = port;
        this.baudRate = baudRate;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    /**
     * Throws when the line can't be set or the device file can't be opened; the message says why.
     */
    public void open() throws IOException, InterruptedException {
        Process stty = new ProcessBuilder("stty", "-F", port, "raw", "-echo", String.valueOf(baudRate))
                .redirectErrorStream(true).start();
        String sttyOutput = new String(stty.getInputStream().readAllBytes()).trim();
        if (stty.waitFor() != 0) {
            throw new IOException(sttyOutput);
        }

        in = new FileInputStream(port);
        out = new FileOutputStream(port);
        open = true;

        readThread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (open) {
                try {
                    // available() lets close() end the loop; a read would block until data came.
                    if (in.available() > 0) {
                        int size = in.read(buffer);
                        if (size > 0) {
                            onDataReceived(Arrays.copyOf(buffer, size));
                        }
                    } else {
                        Thread.sleep(10);
                    }
                } catch (Exception e) {
                    Log.e("RS232", port + ": " + e.getMessage());
                    return;
                }
            }
        }, "serial " + port);
        readThread.start();
    }

    public void close() {
        open = false;
        if (readThread != null) {
            readThread.interrupt();
        }
        try {
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void sendHex(String hex) {
        try {
            out.write(Utils.HexToByteArr(hex));
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected abstract void onDataReceived(byte[] buffer);
}
