/*
 * Splits a dispense reply, given as a hex string, into fixed-width fields and decodes its data
 * block. parse must run before parseData, because parseData reads the order_id field that parse
 * fills. VmDispenseProcessor calls them in that order and then reads data_slot, data_seq and
 * shipping_result. The two static hex helpers work independently of any instance.
 */
package com.lorrirex.vending.comm.vmdispense;

import com.lorrirex.vending.utils.Utils;

public class VmDispenseResponse {

    /*****************  ********************** Position in response string *****************  *****************/
    private static final int[] startSignPos = {0, 2};                                       // size: 2,     offset: 0
    private static final int[] versionPos = {startSignPos[1], startSignPos[1] + 2};         // size: 2,     offset: 2
    private static final int[] deviceAddressPos = {versionPos[1], versionPos[1] + 8};       // size: 8,     offset: 4
    private static final int[] instructionPos = {deviceAddressPos[1], deviceAddressPos[1] + 2};           // size: 2,     offset: 12
    private static final int[] dataLengthPos = {instructionPos[1], instructionPos[1] + 4};         // size: 4,     offset: 14
    /**
     * Each range starts where the previous one ends, and positions count hex characters. The
     * 16-character data field therefore holds the 8-character block made by makeData, and a full
     * reply needs 40 characters.
     */
    private static final int[] orderSerialNoPos = {dataLengthPos[1], dataLengthPos[1] + 16};      // size: 16,    offset: 18
    private static final int[] shippingResultPos = {orderSerialNoPos[1], orderSerialNoPos[1] + 2}; // size: 2,    offset: 34
    private static final int[] checkPos = {shippingResultPos[1], shippingResultPos[1] + 4};    // size: 4,     offset: 36
    /*****************  ********************** Position in response string *****************  *****************/

    /*****************  ******** Filled by parse ******************************************* *****************/
    public String start_sign;
    public String version;
    public String device_address;
    public String instruction;
    public String data_length;
    public String order_id;
    public String shipping_result;
    public String check;
    /*****************  ******** Filled by parse ******************************************* *****************/

    /*****************  ******** Filled by parseData *************************************** *****************/
    public String data_order_id;
    public String data_slot;
    public String data_seq;
    /*****************  ******** Filled by parseData *************************************** *****************/


    public static VmDispenseResponse parse(String data) {
        System.out.println("VmDispenseResponse data raw = " + data);
        // Input shorter than 40 characters makes a substring throw
        // StringIndexOutOfBoundsException. Characters beyond position 40 are ignored.
        VmDispenseResponse response = new VmDispenseResponse();
        response.start_sign = data.substring(startSignPos[0], startSignPos[1]);
        response.version = data.substring(versionPos[0], versionPos[1]);
        response.device_address = data.substring(deviceAddressPos[0], deviceAddressPos[1]);
        response.instruction = data.substring(instructionPos[0], instructionPos[1]);
        response.data_length = data.substring(dataLengthPos[0], dataLengthPos[1]);
        response.order_id = data.substring(orderSerialNoPos[0], orderSerialNoPos[1]);
        response.shipping_result = data.substring(shippingResultPos[0], shippingResultPos[1]);
        response.check = data.substring(checkPos[0], checkPos[1]);
        return response;
    }

    /**
     * Decodes the data field back to text and splits it the way makeData built it. For example,
     * 345_A103 gives order tail 345, slot A1 once the padding underscores are removed, and
     * sequence 3, because parsing 03 as an integer drops the leading zero. These forms match the
     * keys VmDispenseProcessor stored when sending, and a non-digit sequence throws
     * NumberFormatException.
     */
    public void parseData() {
        String decodedData = Utils.unHex(order_id);
        data_order_id = decodedData.substring(0, 3);
        data_slot = decodedData.substring(3, 6).replace("_", "");
        data_seq = String.valueOf(Integer.parseInt(decodedData.substring(6, 8)));
    }

    /**
     * Reads two hex digits per byte, so an odd-length string throws on the last index. A non-hex
     * character yields -1 from Character.digit and a wrong byte rather than an exception.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Turns each pair of hex digits into one character and trims leading and trailing whitespace
     * from the result, so any encoded spaces at the ends are lost.
     */
    public static String hexToString(String txtInHex)
    {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < txtInHex.length(); j+=2)
        {
            String val = txtInHex.substring(j, j+2);
            sb.append((char)Integer.parseInt(val, 16));
        }
        return sb.toString().trim();
    }

    @Override
    public String toString() {
        return "Response{" +
                "start_sign='" + start_sign + '\'' +
                ", version='" + version + '\'' +
                ", device_address='" + device_address + '\'' +
                ", instruction='" + instruction + '\'' +
                ", data_length='" + data_length + '\'' +
                ", order_id='" + order_id + '\'' +
                ", shipping_result='" + shipping_result + '\'' +
                ", check='" + check + '\'' +
                ", data_order_id='" + data_order_id + '\'' +
                ", data_slot='" + data_slot + '\'' +
                ", data_seq='" + data_seq + '\'' +
                '}';
    }
}
