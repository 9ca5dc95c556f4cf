/*
 * Collects hex-text chunks from a serial link into one frame. collect appends each chunk, init
 * reads the header once the buffer starts with "02" and holds at least 6 chars, and the registered
 * callbacks fire once the buffer reaches the expected length. The header is STX in chars 0–1 and a
 * 4-digit length in chars 2–5, and getData slices the payload hex after them. clear must run
 * before the next frame, because doneInit otherwise stays set and the old header is reused.
 */
package com.lorrirex.vending.comm.gkashdebitcredit;

public class GKashSerialData {
    public String len = "";
    public int dataLength = 0;
    public StringBuilder message;

    private boolean doneInit = false;
    private String stx = "";
    private OnComplete onComplete;
    private int expMsgLen = 0;
    private GKashResponse.OnComplete onCompleteData;

    /**
     * Turns each pair of hex digits into one char, so "4142" gives "AB". The input needs an even
     * length, or h[i+1] runs past the array.
     */
    public static String hexStrToAscii(String hex){
        char[] h = hex.toCharArray();
        String message = "";
        for (int i=0; i<h.length; i+=2) {
            message += (char) Integer.parseInt( "" + h[i] + h[i+1] ,16);
        }
        return message;
    }

    public int getLength() {
        // Parses len as a decimal number, so "0012" gives 12, not 18.
        return Integer.valueOf(this.len);
    }

    public synchronized void init() {
        if (this.doneInit) return;


        // Until six chars starting with "02" have arrived, nothing is set, and init is tried again
        // on the next collect.
        if (this.message.length() >= 6 && this.message.toString().startsWith("02")) {
            this.stx = this.message.substring(0, 2);
            this.len = this.message.substring(2,6);
            this.dataLength = this.getLength();
            // 2 chars STX, 4 chars length, data as hex, 4 trailing chars
            this.expMsgLen = (2 + 4 + (this.dataLength * 2) + 4);
            this.doneInit = true;
        }
    }

    public void collect(String message) {
        if (this.message == null) {
            this.message = new StringBuilder(message);
        } else {
            this.message.append(message);
        }

        if (!this.doneInit) {
            this.init();
        }

        // For example, a length field of 0012 needs 2+4+24+4 = 34 chars. Chars past that stay in
        // the buffer and do not block completion.
        if (this.doneInit && this.message.length() >= this.expMsgLen) {
            this.onComplete();
        }

        System.out.println("SerialD expected length:" + this.expMsgLen);
        System.out.println("SerialD message length:" + this.message.length());
        System.out.println("SerialD message:" + this.message.toString());
    }

    public String getData() {
        return this.message.substring(6,6 + (2 * this.dataLength));
    }

    public void clear() {
        this.doneInit = false;
        this.stx = "";
        this.len = "";
        this.message = new StringBuilder();
        this.dataLength = 0;
        this.expMsgLen = 0;
    }

    public void setOnComplete(GKashResponse.OnComplete onCompleteData) {
        this.onCompleteData = onCompleteData;
    }

    public void setOnComplete(OnComplete callback) {
        this.onComplete = callback;
    }

    private void onComplete() {
        System.out.println("SerialD completed");

        if (this.onComplete != null) {
            this.onComplete.run(this);
        }

        // Both callbacks may be set. The raw-frame callback runs before the parsed one.
        if (this.onCompleteData != null) {
            this.onCompleteData.run(GKashResponse.parse(this));
        }
    }

    public static abstract class OnComplete {
        public abstract void run(GKashSerialData event);
    }
}
