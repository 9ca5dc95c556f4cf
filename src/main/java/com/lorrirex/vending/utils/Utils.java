/*
 * Static helpers that turn hex text into bytes, bytes into hex or ISO-8859-1 text, and ints into
 * hex digits. Two XOR routines build and check the one-byte checksum that ends a scanner frame,
 * and parseScanner slices such a frame by fixed byte offsets. register runs a background TCP
 * client that shares the static _run and _bufferOut with sendMessage and stop. toJson serializes
 * through the Jackson mapper that getJsonMapper configures.
 */
package com.lorrirex.vending.utils;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.text.SimpleDateFormat;

public class Utils {
    /**
     * Parses base 16 with no prefix, e.g. "1F" gives 31; non-hex text throws
     * NumberFormatException.
     */
    public static int HexToInt(String item) {
        return Integer.parseInt(item, 16);
    }

    public static byte HexToByte(String item) {
        // Parses as an int and keeps the low eight bits, so "FF" gives 255 and casts to -1.
        return (byte) Integer.parseInt(item, 16);
    }

    public static String Byte2Hex(Byte inByte) {
        // Formatting a boxed Byte prints its unsigned two digits, so -1 gives "ff" and then "FF".
        return String.format("%02x", inByte).toUpperCase();
    }

    /**
     * 将命令字符串转换成BYTE的数组
     */
    public static byte[] hexStr2Bytesnoenter(String data) {
        // Tokens are split on single spaces, so "0A 1B" gives {0x0A, 0x1B}; a doubled space makes
        // an empty token and Integer.decode("0x") throws.
        String[] datas = data.split(" ");
        byte[] result = new byte[datas.length];
        for (int i = 0; i < datas.length; i++) {
            result[i] = Integer.decode("0x" + datas[i]).byteValue();
        }
        return result;
    }

    /**
     * Compares one character at a time, so a target longer than one character never matches and
     * the count is 0; the result is also printed to stdout.
     */
    public static int Count(String str, String target) {
        String targetSub;
        int count = 0;
        int index = 0;
        while (index < str.length()) {
            targetSub = str.substring(index, index + 1);
            if (targetSub.equals(target)) {
                count++;
            }
            index++;
        }
        System.out.println(target + "出现了:" + count + "次");
        return count;
    }

    public static Integer getIntFromHex(String hex) {
        return Integer.parseInt(hex, 16);
    }

    public static byte[] getBytesFromString(String str) {
        // Consumes two characters per step, e.g. "0AFF" gives {0x0A, (byte) 0xFF}; an odd length
        // throws StringIndexOutOfBoundsException on the final single character.
        byte[] result = new byte[(str.length() / 2)];
        int k = 0;
        while (str.length() > 0) {
            result[k] = getIntFromHex(str.substring(0, 2)).byteValue();
            str = str.substring(2);
            k++;
        }
        return result;
    }

    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[(len / 2)];
        for (int i = 0; i < len; i += 2) {
            // Character.digit accepts either case, e.g. "7f" gives (7 << 4) + 15 = 127; a non-hex
            // character contributes -1.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static byte[] hexStringToBytes(String hexString) {
        // Null or empty input returns null rather than an empty array.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Upper-casing lets charToByte find letters in its upper-case table.
        hexString = hexString.toUpperCase();
        // Integer division drops the last character of an odd-length string.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            // For "a5": 'A' is 10 and '5' is 5, so (10 << 4) | 5 = 0xA5.
            d[i] = (byte) ((charToByte(hexChars[i * 2]) << 4) | charToByte(hexChars[(i * 2) + 1]));
        }
        return d;
    }

    /**
     * Convert char to byte
     *
     * @param c char
     * @return byte
     */
    public static byte charToByte(char c) {
        // The index in the table is the digit value; a lower-case letter or non-hex character
        // gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte is boxed to Byte, so negative values still print as two lower-case digits,
            // e.g. -1 gives "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static int hex2dec(String hex) {
        String str = "0123456789ABCDEF";
        String upperHex = hex.toUpperCase();
        int i = 0;
        int result = 0;
        while (i < upperHex.length()) {
            // For "1A": 0 * 16 + 1 = 1, then 1 * 16 + 10 = 26; an unknown character adds -1, and
            // long input overflows int without error.
            result = (result * 16) + str.indexOf(upperHex.charAt(i));
            i++;
        }
        return result;
    }

    public static String unHex(String arg) {
        String str = "";
        for (int i = 0; i < arg.length(); i += 2) {
            // Each pair of hex digits becomes one char, e.g. "4142" gives "AB"; an odd length
            // throws on the last pair.
            str = str + ((char) Integer.parseInt(arg.substring(i, i + 2), 16));
        }
        return str;
    }

    public static boolean checkWordScanner(byte[] requestBody) {
        if (requestBody.length == 0) {
            return false;
        }
        // The last byte holds the expected checksum; the XOR covers byte 0 through the
        // second-to-last byte.
        byte cdata2 = requestBody[requestBody.length - 1];
        byte cdata = requestBody[0];
        for (int i = 1; i < requestBody.length - 1; i++) {
            cdata = (byte) (requestBody[i] ^ cdata);
        }
        // For {0x02, 0x03, 0x01}: 0x02 ^ 0x03 = 0x01 matches the last byte. A one-byte array
        // compares the byte with itself and is always valid.
        if (cdata == cdata2) {
            return true;
        }
        return false;
    }

    /**
     * XOR of every byte. Appending this value to a frame makes checkWordScanner accept it; an
     * empty array gives 0.
     */
    public static byte checkGenerateLRC(byte[] requestBody) {
        if (requestBody.length == 0) {
            return 0;
        }
        byte cdata = 0;
        for (int i = 0; i < requestBody.length; i++) {
            cdata = (byte) (requestBody[i] ^ cdata);
        }
        return cdata;
    }

    public static String parseScanner(byte[] requestBody) {
        // The checksum result is only printed; the text is returned whether or not it is valid.
        boolean valid = checkWordScanner(requestBody);

        // Offsets below are in hex characters, two per byte: bytes 0-1 header, 2 command, 3 ident,
        // 4 length, and the last byte is the checksum.
        String hex = bytesToHex(requestBody);
        String header = hex.substring(0, 4);
        String command = hex.substring(4, 6);
        String ident = hex.substring(6, 8);
        Integer lengthLow = hex2dec(hex.substring(8, 10));
        String check = hex.substring(hex.length() - 2);

        // Data starts at byte 6, so byte 5 is not read; with lengthLow 3 the data is hex 12 to 18.
        // A frame shorter than 6 + lengthLow bytes throws StringIndexOutOfBoundsException.
        String data = hex.substring(12, 12 + (2 * lengthLow));
        System.out.println("valid=" + valid);
        System.out.println("header=" + header);
        System.out.println("command=" + command);
        System.out.println("ident=" + ident);
        System.out.println("lengthLow=" + lengthLow);
        System.out.println("data=" + data);

        String text = unHex(data);
        System.out.println("text=" + text);
        System.out.println("check=" + check);
        return text;
    }

    public static String bytesToAscii(byte[] bytes, int offset, int dataLen) {
        // Null comes back for an empty source, a negative offset or a non-positive length.
        if (bytes == null || bytes.length == 0 || offset < 0 || dataLen <= 0) {
            return null;
        }
        // The range must fit, e.g. offset 2 of a 5-byte array allows dataLen up to 3; dataLen 4
        // returns null.
        if (offset >= bytes.length || bytes.length - offset < dataLen) {
            return null;
        }
        String asciiStr = null;
        byte[] data = new byte[dataLen];
        System.arraycopy(bytes, offset, data, 0, dataLen);
        try {
            // ISO-8859-1 maps each byte to the char of the same value 0-255, one to one.
            asciiStr = new String(data, "ISO8859-1");
        } catch (UnsupportedEncodingException e) {
        }
        return asciiStr;
    }

    public static byte[] HexToByteArr(String inHex) {
        byte[] result;
        int hexlen = inHex.length();
        int j = 0;
        // An odd length gets a leading "0", e.g. "ABC" becomes "0ABC" and gives {0x0A, 0xBC}. The
        // loop still stops at the original length 3, which is enough to reach both pairs.
        if (isOdd(hexlen) == 1) {
            result = new byte[((hexlen + 1) / 2)];
            inHex = "0" + inHex;
        } else {
            result = new byte[(hexlen / 2)];
        }
        int i = 0;
        while (i < hexlen) {
            result[j] = HexToByte(inHex.substring(i, i + 2));
            i += 2;
            j++;
        }
        return result;
    }

    public static int isOdd(int num) {
        // Masks the low bit: 1 for odd values, including negatives such as -3, and 0 for even
        // ones.
        return num & 1;
    }

    /**
     * Digits are prepended from the least significant, e.g. 255 gives 'F' and then 'F', so "FF";
     * zero and negative input give "".
     */
    public static String toHex(int i) {
        char[] s = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        String str = "";
        while (i > 0) {
            str = s[i % 16] + str;
            i /= 16;
        }
        return str;
    }

    /**
     * Shared by the reader thread and stop; volatile so the loop sees stop's write.
     */
    private static volatile boolean _run = false;
    /**
     * Written by the reader thread on each connect and read by sendMessage from any thread.
     */
    private static volatile PrintWriter _bufferOut;
    private static BufferedReader _bufferIn;

    /**
     * Works on its own thread and keeps reconnecting while _run is true. A connect or read
     * exception, or the server closing the connection, drops the socket and starts over, and every
     * new connection first sends "reg:" followed by n.
     */
    public static void register(String ip, int port, String n) {
        _run = true;
        // Each call starts another thread, and all of them share the same static buffers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (_run) {
                    try {
                        Socket socket = new Socket(ip, port);
                        try {
                            //Create buffers to send and receive data
                            OutputStreamWriter owriter = new OutputStreamWriter(socket.getOutputStream());
                            InputStreamReader ireader = new InputStreamReader(socket.getInputStream());
                            // Autoflush is true, so println flushes on its own.
                            _bufferOut = new PrintWriter(new BufferedWriter(owriter), true);
                            _bufferIn = new BufferedReader(ireader);

                            // Registration is sent before any reply is read, on every reconnect.
                            sendMessage("reg:" + n);
                            while (_run) {
                                // readLine blocks, so the loop only checks _run again after a line
                                // arrives or the socket fails.
                                String line = _bufferIn.readLine();
                                if (line == null) {
                                    throw new EOFException("closed by the server");
                                }
                                Log.d("UTILS", "Response >> " + line);
                            }
                        } catch (Exception ee) {
                            socket.close();
                            // Reconnects at once, with no pause between attempts.
                            continue;
                        }
                        socket.close();
                    } catch (Exception e) {// Cant connect, reconnect
                        continue;
                    }
                    // Reached only when the inner loop ends because _run became false.
                    break;
                }
            }
        }).start();
    }

    public static void sendMessage(String msg) {
        // A local copy keeps a concurrent stop from nulling the field between the check and the
        // write.
        PrintWriter out = _bufferOut;
        // checkError flushes and reports any earlier write failure; with no live connection the
        // message is silently dropped.
        if (out != null && !out.checkError()) {
            out.println(msg);
            out.flush();
        }
    }

    public static String StrtoHex(String str) {
        StringBuilder output = new StringBuilder();
        // Decodes pairs of hex digits to characters, e.g. "4869" gives "Hi"; same result as unHex.
        for (int x = 0; x < str.length(); x += 2) {
            output.append((char) Integer.parseInt(str.substring(x, x + 2), 16));
        }
        return String.valueOf(output);
    }

    /**
     * An instance method, although all the state it clears is static.
     */
    public void stop() {
        _run = false;
        if (_bufferOut != null) {
            _bufferOut.flush();
            // Closing the writer closes the socket's output stream and with it the socket, so the
            // blocked readLine fails and the thread exits its loop.
            _bufferOut.close();
        }
        _bufferIn = null;
        _bufferOut = null;
    }

    /**
     * A new mapper is built on each call; on failure the stack trace is printed and "" is
     * returned.
     */
    public static String toJson(Object object) {
        String json = "";
        try {
            json = getJsonMapper().writeValueAsString(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String ascii2hex(String data) {
        //最终转换结果需要大写
        char[] charArray = data.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (char c :
                charArray) {
            // toHexString does not pad, so chars below 0x10 give one digit, e.g. "A\n" gives "41"
            // + "a", then "41A".
            builder.append(Integer.toHexString(c));
        }

        return builder.toString().toUpperCase();
    }

    public static ObjectMapper getJsonMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Dates are written and read in this fixed pattern.
        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        // Unknown JSON fields are ignored, empty strings become null objects, and raw control
        // characters are allowed inside strings.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
        mapper.writerWithDefaultPrettyPrinter();
        return mapper;
    }

}
