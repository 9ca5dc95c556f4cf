/*
 * Runs QR e-wallet charges through the App's QR scanner controller and a GKashEWalletProcessor
 * that posts to a PaymentServer, and records the states fired on gKashEWallet. The tests cover an
 * approved scan, a declined scan followed by a quick second scan, a signature key mismatch, a scan
 * after payment, and the status and signature helpers.
 */
package com.lorrirex.vending.comm.gkashewallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.lorrirex.stubs.PaymentServer;
import com.lorrirex.stubs.QrScanner;
import com.lorrirex.vending.comm.Event;
import com.lorrirex.vending.comm.VendingEventsTest;
import com.lorrirex.vending.data.Order;
import com.lorrirex.vending.utils.SysPara;
import com.lorrirex.vending.utils.Utils;
import com.lorrirex.vm.disp.test.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GKashEWalletProcessorTest {
    /**
     * The server checks signatures with the key it is given: charges succeed with KEY, and a
     * different key gives Invalid signature.
     */
    private static final String KEY = "YOUR_GKASH_SIGNATURE_KEY";
    private static final String CID = "YOUR_GKASH_CID";

    private PaymentServer server;
    private App app;
    private Event ev;
    private Order order;
    /**
     * States can arrive after a scan or processQrCode returns, since the tests poll for them, so
     * the list is concurrent.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        ev = app.getEv();
        order = VendingEventsTest.order("60006");
        ev.order.set(order);
        ev.payment.set(VendingEventsTest.payment("60006", false));
        for (int state : new int[]{5, 6, 21, 22}) {
            ev.gKashEWallet.on(state, p -> events.add(state));
        }
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** The processor a vending app wires: on the scanner's controller, pointed at the stand-in. */
    private GKashEWalletProcessor processor(String signatureKey, QrScanner scanner) throws Exception {
        server = new PaymentServer(CID, signatureKey);
        // Tests without a scanner call processQrCode themselves, and the scanner port gets a path
        // of its own.
        SysPara.DEV_TTY_QR_SCANNER = scanner == null ? "/dev/null-scanner" : scanner.path();
        GKashEWalletProcessor processor = new GKashEWalletProcessor(ev, app.getGKashQrCodeCtrl());
        processor.resetLastRun();
        processor.url_host_to_host = server.url("/gkash/submit");
        processor.setOrder(order);
        ev.gKashEWallet.set(processor);
        return processor;
    }

    /**
     * Polls for up to about five seconds and returns as soon as count states have arrived.
     */
    private void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < count; i++) Thread.sleep(10);
    }

    @Test
    public void scannedWalletCodeIsChargedAndPaysTheOrder() throws Exception {
        QrScanner scanner = new QrScanner();
        GKashEWalletProcessor processor = processor(KEY, scanner);
        server.approveWallet("WALLET-88");

        // The scanned line ends in CRLF, yet wechatauthcode below is WALLET-88, so the line ending
        // is dropped before charging.
        scanner.scan("WALLET-88\r\n");
        awaitEvents(2);

        assertEquals(List.of(22, 5), events);
        assertTrue(ev.payment.get().isPaid);
        assertEquals("GKASH_QRCODE", ev.payment.get().method);
        assertEquals(server.lastCartId, ev.payment.get().cartId);
        assertEquals("PO1", ev.payment.get().poRemId);
        assertTrue(order.isPaid && order.isDispensed);
        assertEquals("WALLET-88", processor.request.wechatauthcode);
        // The LogToApp record can come after the states, so the test polls for it for up to about
        // two seconds.
        for (int i = 0; i < 200 && !VendingEventsTest.logged("LogToApp", "Payment Success"); i++) Thread.sleep(10);
        String record = ShadowLog.getLogsForTag("LogToApp").stream()
                .filter(l -> l.msg.contains("Payment Success")).findFirst().get().msg.split(" \\| ")[4];
        JsonNode json = Utils.getJsonMapper().readTree(record);
        assertEquals("88", json.get("response").get("status").asText());
    }

    @Test
    public void declinedChargeIsUnpaidAndASecondScanWithinTenSecondsIsDeferred() throws Exception {
        QrScanner scanner = new QrScanner();
        processor(KEY, scanner);

        scanner.scan("WALLET-66\r\n");
        awaitEvents(2);
        scanner.scan("WALLET-67\r\n");
        // The second scan adds only another 22; the extra 300 ms gives a late result time to
        // appear before the list is checked.
        awaitEvents(3);
        Thread.sleep(300);

        assertEquals(List.of(22, 6, 22), events);
        assertFalse(ev.payment.get().isPaid);
        assertFalse(order.isPaid);
        assertTrue(VendingEventsTest.logged("GKashEWalletProcessor", "defer eWallet charging"));
    }

    @Test
    public void chargeWithAWrongSignatureIsRefused() throws Exception {
        GKashEWalletProcessor processor = processor("ANOTHER_KEY", null);
        server.approveWallet("WALLET-88");

        processor.processQrCode("WALLET-88");
        awaitEvents(2);

        assertEquals(List.of(22, 6), events);
        assertEquals("Invalid signature", processor.error);
        assertFalse(ev.payment.get().isPaid);
    }

    @Test
    public void scanIsIgnoredOnceThePaymentIsPaid() throws Exception {
        GKashEWalletProcessor processor = processor(KEY, null);
        // Once the current payment is paid, processQrCode returns before it builds a request or
        // fires any state.
        ev.payment.get().isPaid = true;

        processor.processQrCode("WALLET-88");

        assertEquals(List.of(), events);
        assertEquals(null, processor.request);
    }

    @Test
    public void onlyStatus88IsAPaidChargeAndSignaturesIgnoreCaseAndAre128Long() {
        GKashEWalletResponse response = new GKashEWalletResponse();
        // A fresh response has a null status, which is not paid.
        assertFalse(response.isPaymentSuccess());
        response.status = "66";
        assertFalse(response.isPaymentSuccess());
        response.status = "88";
        assertTrue(response.isPaymentSuccess());

        String signature = GKashEWalletProcessor.signatureSHA512("key", "cid", "a1", "1250", "MYR");
        assertEquals(128, signature.length());
        // Upper- and lowercase inputs give the same 128-character signature.
        assertEquals(signature, GKashEWalletProcessor.signatureSHA512("KEY", "CID", "A1", "1250", "myr"));
    }
}
