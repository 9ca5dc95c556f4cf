package com.lorrirex.vending.comm.gkashdebitcredit;

/**
 * The card terminal's reply to a sale: the frame's data is ASCII text whose first two characters
 * are the response code, "00" for an approved sale.
 */
public class GKashResponse {
    public String original;
    public String respCode;

    public static GKashResponse parse(GKashSerialData serialData) {
        GKashResponse response = new GKashResponse();
        response.original = serialData.message.toString();
        response.respCode = GKashSerialData.hexStrToAscii(serialData.getData()).substring(0, 2);
        return response;
    }

    @Override
    public String toString() {
        return "GKashResponse{" +
                "respCode='" + respCode + '\'' +
                ", original='" + original + '\'' +
                '}';
    }

    public static abstract class OnComplete {
        public abstract void run(GKashResponse response);
    }
}
