/*
 * Drives the staff QR payment path from scanner to paid order. The QrScanner feeds chunks, and the
 * processor joins them into one code. 200 ms of main-looper time after the last chunk it fires
 * state 22 and posts the code to the local verify endpoint, which answers with state 5 for a
 * registered staff code or 6 otherwise. The scanner path must be in SysPara before the processor
 * is built, and the processor needs its URL and order before any scan. An accepted code pays the
 * Order some seconds later; a refused one leaves an unpaid Payment carrying the pantry method.
 */
package com.lorrirex.vending.comm.pantryqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorrirex.stubs.PaymentServer;
import com.lorrirex.stubs.QrScanner;
import com.lorrirex.vending.comm.Event;
import com.lorrirex.vending.comm.VendingEventsTest;
import com.lorrirex.vending.data.Order;
import com.lorrirex.vending.utils.SysPara;
import com.lorrirex.vm.disp.test.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PantryQrCodeProcessorTest {
    private PaymentServer server;
    private QrScanner scanner;
    private Event ev;
    private Order order;
    /**
     * Listeners run on the processor's threads while the test thread reads the list, hence a
     * copy-on-write list.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new PaymentServer("CID", "KEY");
        server.registerStaff("STAFF-7", "Ann Lee");
        scanner = new QrScanner();
        SysPara.DEV_TTY_QR_SCANNER = scanner.path();

        App app = (App) RuntimeEnvironment.getApplication();
        ev = app.getEv();
        order = VendingEventsTest.order("70007");
        ev.order.set(order);
        ev.payment.set(VendingEventsTest.payment("70007", false));
        PantryQrCodeProcessor processor = new PantryQrCodeProcessor(ev, app);
        processor.url_host_to_host = server.url("/pantry/verify_qr_code");
        processor.setOrder(order);
        ev.pantryQrCode.set(processor);
        // Only these three states are recorded, so the expected lists below leave out any other
        // event the processor fires.
        for (int state : new int[]{5, 6, 22}) {
            ev.pantryQrCode.on(state, p -> events.add(state));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Scans the chunks; the collector hands the code on 200 ms after the last one. */
    private void scan(String... chunks) throws InterruptedException {
        scanner.scan(chunks);
        // Real time for the scanner's read thread to deliver every chunk before the looper is
        // advanced.
        Thread.sleep(300);
        // Advancing 199 ms must fire nothing and 1 ms more must fire state 22, which pins the
        // collector delay at exactly 200 ms after the last chunk.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertEquals(List.of(), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of(22), events);
        // Then waits up to five seconds for the event that carries the server's answer.
        for (int i = 0; i < 500 && events.size() < 2; i++) Thread.sleep(10);
    }

    @Test
    public void registeredStaffCodeInChunksPaysTheOrderFiveSecondsLater() throws Exception {
        scan("STAFF", "-", "7\r\n");

        // The chunks "STAFF", "-" and "7\r\n" arrive as the single code "STAFF-7", with the line
        // ending dropped.
        assertEquals(List.of(22, 5), events);
        PantryQrCodeProcessor processor = ev.pantryQrCode.get();
        assertEquals("STAFF-7", processor.request.qr_code_data);
        assertEquals("Ann Lee", processor.pantryQrResponse.staff.fullname);
        // The Payment is still unpaid when state 5 fires; the paid one comes after the delay in
        // the test name.
        assertFalse(ev.payment.get().isPaid);
        processor.clearQrData();
        scanner.scan("STAFF-7\r\n"); // scanned again before the paid Payment is set
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The same code scanned again before the paid Payment is set fires no new 22 or 5, so one
        // accepted scan is not processed twice.
        assertEquals(List.of(22, 5), events);
        // 700 rounds of 10 ms give seven seconds, enough to cover the five-second delay.
        for (int i = 0; i < 700 && !order.isDispensed; i++) Thread.sleep(10);
        assertTrue(ev.payment.get().isPaid);
        assertEquals("PANTRY_QRCODE", ev.payment.get().method);
        assertEquals("PAY1", ev.payment.get().cartId);
        assertEquals("TX1", ev.payment.get().poRemId);
        assertTrue(order.isPaid && order.isDispensed);
    }

    @Test
    public void refusedCodeGivesAnUnpaidPayment() throws Exception {
        scan("GUEST-1\r\n");

        // A refusal gives state 6, and the server's message lands in error.
        assertEquals(List.of(22, 6), events);
        assertEquals("QR code not recognised", ev.pantryQrCode.get().error);
        assertEquals("PANTRY_QRCODE", ev.payment.get().method);
        assertFalse(ev.payment.get().isPaid);
    }
}
