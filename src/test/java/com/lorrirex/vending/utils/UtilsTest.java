/*
 * Checks the static helpers in Utils. The several hex and byte converters must agree on one
 * sample. The scanner frame's LRC is checked and its payload parsed. A line-based TCP channel
 * registers, sends, reconnects and stops. A shared JSON mapper reads and writes Order. The socket
 * test runs a one-connection loopback server and reads the client's lines, so the order of
 * register, sendMessage, close and stop matters there.
 */
package com.lorrirex.vending.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrirex.vending.comm.VendingEventsTest;
import com.lorrirex.vending.data.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void hexAndByteConversionsAgree() {
        byte[] bytes = {0x0A, (byte) 0xBC, 0x7F, (byte) 0xFF};
        assertArrayEquals(bytes, Utils.hexStringToByteArray("0abc7fFF"));
        assertArrayEquals(bytes, Utils.hexStringToBytes("0abc7fff"));
        assertArrayEquals(bytes, Utils.getBytesFromString("0ABC7FFF"));
        // The spaces between byte pairs are skipped.
        assertArrayEquals(bytes, Utils.hexStr2Bytesnoenter("0A BC 7F FF"));
        // An odd-length string is read as if it had a leading zero: "ABC7FFF" gives the same four
        // bytes as "0ABC7FFF".
        assertArrayEquals(bytes, Utils.HexToByteArr("ABC7FFF"));
        assertEquals("0abc7fff", Utils.bytesToHex(bytes));
        // Empty input gives null, not an empty array.
        assertNull(Utils.hexStringToBytes(""));

        // HexToByte returns a signed byte, so "FF" is -1, while HexToInt gives the unsigned 255.
        assertEquals(-1, Utils.HexToByte("FF"));
        assertEquals("FF", Utils.Byte2Hex((byte) -1));
        assertEquals(255, Utils.HexToInt("ff"));
        assertEquals(31, Utils.hex2dec("1f"));
        assertEquals("FF", Utils.toHex(255));
        // Zero yields no digits at all.
        assertEquals("", Utils.toHex(0));

        assertEquals("41423A", Utils.ascii2hex("AB:"));
        assertEquals("AB:", Utils.unHex("41423a"));
        assertEquals("AB:", Utils.StrtoHex("41423A"));
        // The arguments are an offset and a length: offset 1 and length 2 over "ABCD" give "BC",
        // while offset 3 and length 2 run past the end and give null.
        assertEquals("BC", Utils.bytesToAscii("ABCD".getBytes(), 1, 2));
        assertNull(Utils.bytesToAscii("ABCD".getBytes(), 3, 2));
        // Count counts separators, not fields: the two commas in "a,b,c".
        assertEquals(2, Utils.Count("a,b,c", ","));
    }

    @Test
    public void scannerFrameWithItsLrcChecksAndParses() {
        byte[] frame = {0x55, (byte) 0xAA, 0x30, 0x01, 0x03, 0x00, 'Q', 'R', '1', 0};
        // The last byte is the LRC of the first nine.
        frame[9] = Utils.checkGenerateLRC(Arrays.copyOf(frame, 9));

        assertTrue(Utils.checkWordScanner(frame));
        assertEquals("QR1", Utils.parseScanner(frame));
        // Changing a payload byte breaks the LRC check, but parseScanner still returns the
        // payload, so parsing alone does not verify a frame.
        frame[6] = 'X';
        assertFalse(Utils.checkWordScanner(frame));
        assertEquals("XR1", Utils.parseScanner(frame));
        // An empty frame fails the check, and its LRC is 0.
        assertFalse(Utils.checkWordScanner(new byte[0]));
        assertEquals(0, Utils.checkGenerateLRC(new byte[0]));
    }

    @Test
    public void registerSendsTheNameAndMessagesAndReconnectsUntilStopped() throws Exception {
        // Port 0 lets the system choose a free port; the backlog of 1 is enough for the single
        // client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Each accept waits at most five seconds, so a missing connection fails the test
            // instead of hanging.
            server.setSoTimeout(5000);
            Utils.register("127.0.0.1", server.getLocalPort(), "VM-01");
            Socket client = server.accept();
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            // register() connects and sends "reg:" plus the name as its first line.
            assertEquals("reg:VM-01", in.readLine());

            Utils.sendMessage("status:ok");
            assertEquals("status:ok", in.readLine());
            new PrintWriter(client.getOutputStream(), true).println("welcome");
            // The server's line is read and logged under the UTILS tag on another thread, so the
            // test polls for up to two seconds.
            for (int i = 0; i < 200 && ShadowLog.getLogsForTag("UTILS").isEmpty(); i++) Thread.sleep(10);
            assertEquals("Response >> welcome", ShadowLog.getLogsForTag("UTILS").get(0).msg);

            client.close(); // the server ends the connection: it registers again
            client = server.accept();
            in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            assertEquals("reg:VM-01", in.readLine());

            // stop() is called on a new instance and still ends the connection, so that connection
            // is shared rather than held per object.
            new Utils().stop();
            // The client closed its side, so readLine sees end of stream.
            assertNull(in.readLine());
            // One second with no new connection shows that stop() also ended the reconnecting.
            server.setSoTimeout(1000);
            try {
                server.accept();
                throw new AssertionError("reconnected after stop");
            } catch (SocketTimeoutException expected) {
            }
        }
    }

    @Test
    public void ordersGoToJsonAndBackIgnoringUnknownFields() throws Exception {
        Order order = VendingEventsTest.order("11011");
        order.isPaid = true;

        String json = Utils.toJson(order);
        assertTrue(json.contains("\"order_id\":\"11011\""));

        // An unknown field is inserted ahead of order_id to show that the mapper skips it instead
        // of failing.
        Order back = Utils.getJsonMapper().readValue(json.replace("{\"order_id\"", "{\"unknown\":1,\"order_id\""), Order.class);
        assertEquals("11011", back.order_id);
        assertTrue(back.isPaid);
        assertEquals("{}", back.orderMetaData.temp_order_json);
        // An empty string in place of the orderMetaData object reads as null.
        assertNull(Utils.getJsonMapper().readValue("{\"orderMetaData\":\"\"}", Order.class).orderMetaData);
    }
}
