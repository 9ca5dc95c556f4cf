/*
 * Runs a card sale end to end through the App's GKashRs232Ctrl and a CardTerminal on a device
 * path. It checks the sale request and frame, the resulting Payment, the order's flags and the
 * payment_full record. A separate test checks that GKashSerialData joins a frame split over
 * several reads.
 */
package com.lorrirex.vending.comm.gkashdebitcredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrirex.stubs.CardTerminal;
import com.lorrirex.vending.comm.Event;
import com.lorrirex.vending.comm.State;
import com.lorrirex.vending.comm.VendingEventsTest;
import com.lorrirex.vending.data.Order;
import com.lorrirex.vending.utils.SysPara;
import com.lorrirex.vm.disp.test.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GKashDbCrProcessorTest {
    /**
     * Result handlers run on the serial read thread, so the test thread polls a concurrent list.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();

    /** A sale on the App's terminal controller against the stand-in, as a vending app makes it. */
    private GKashDbCrProcessor sale(CardTerminal terminal, Order order) throws InterruptedException {
        // GKashRs232Ctrl's constructor reads its port from this field, so the field is set before
        // the App hands out the controller.
        SysPara.DEV_TTY_DBCR_TERMINAL = terminal.path();
        App app = (App) RuntimeEnvironment.getApplication();
        Event ev = app.getEv();
        ev.order.set(order);
        ev.payment.set(VendingEventsTest.payment(order.order_id, false));
        GKashDbCrProcessor processor = new GKashDbCrProcessor(ev, app.getGKashRs232Ctrl());
        // The controller's completion callback looks the processor up in gKashDbCr, so it must be
        // set before the reply arrives.
        ev.gKashDbCr.set(processor);
        for (int state : new int[]{State.GK_RESULT_SALE_SUCCESS, State.GK_RESULT_SALE_FAIL}) {
            ev.gKashDbCr.on(state, p -> events.add(state));
        }
        processor.sale();
        // Waits up to 500 × 10 ms, about five seconds, for either result state.
        for (int i = 0; i < 500 && events.isEmpty(); i++) Thread.sleep(10);
        return processor;
    }

    @Test
    public void approvedSaleOnTheTerminalPaysTheOrder() throws Exception {
        CardTerminal terminal = new CardTerminal();
        terminal.approve();
        terminal.replyInChunks(3);
        Order order = VendingEventsTest.order("90009");

        GKashDbCrProcessor processor = sale(terminal, order);

        assertEquals(List.of(State.GK_RESULT_SALE_SUCCESS), events);
        assertEquals(List.of("SALE000000001250"), terminal.requests);
        assertEquals("SALE000000001250", processor.getSaleReq());
        // The frame is 02, then length 0016 for the 16-character request, the request's bytes as
        // hex, ETX 03, and LRC 08, the XOR of every byte from 00 16 through 03.
        assertEquals("02" + "0016" + "53414C45303030303030303031323530" + "03" + "08", processor.getSaleCmd());
        Event ev = ((App) RuntimeEnvironment.getApplication()).getEv();
        assertTrue(ev.payment.get().isPaid);
        assertEquals("GKASH_TERMINAL", ev.payment.get().method);
        assertEquals("00", ev.payment.get().gKashTerminalResp.respCode);
        assertEquals("0200103030415050524f5645440318", ev.payment.get().gKashTerminalResp.original);
        assertTrue(order.isPaid && order.isDispensed);
        // payment_full carries the sale frame as its command, the plain request, then the reply
        // frame, which begins 0200.
        assertTrue(ShadowLog.getLogsForTag("LogToI3d").stream().anyMatch(l -> l.msg.startsWith(
                "payment_full [90009, KEY-90009, GKASH_TERMINAL, null, " + processor.getSaleCmd() + ", SALE000000001250, 0200")));
    }

    @Test
    public void declinedSaleGivesAnUnpaidPayment() throws Exception {
        Order order = VendingEventsTest.order("90010");

        // A terminal not set to approve answers 51, so the payment is unpaid and FAIL fires.
        sale(new CardTerminal(), order);

        assertEquals(List.of(State.GK_RESULT_SALE_FAIL), events);
        Event ev = ((App) RuntimeEnvironment.getApplication()).getEv();
        assertFalse(ev.payment.get().isPaid);
        assertEquals("51", ev.payment.get().gKashTerminalResp.respCode);
        assertFalse(order.isPaid);
    }

    @Test
    public void serialDataCompletesAFrameSplitOverChunks() {
        GKashSerialData data = new GKashSerialData();
        List<GKashResponse> completed = new ArrayList<>();
        data.setOnComplete(new GKashResponse.OnComplete() {
            @Override
            public void run(GKashResponse response) {
                completed.add(response);
            }
        });

        data.collect("0200");
        data.collect("04");
        data.collect("3030");
        assertEquals(0, completed.size());
        data.collect("4F4B03");
        // ETX has arrived but no frame completes; the frame ends with the byte after ETX.
        assertEquals(0, completed.size());
        // This 03 is the LRC: 00 ^ 04 ^ 30 ^ 30 ^ 4F ^ 4B ^ 03 = 03.
        data.collect("03");

        assertEquals(1, completed.size());
        // This listener, unlike the controller's, does not clear the collector, so the frame's
        // data can still be read.
        assertEquals("30304F4B", data.getData());
        assertEquals("00", completed.get(0).respCode);
        assertEquals("02000430304F4B0303", completed.get(0).original);
        assertEquals("00OK", GKashSerialData.hexStrToAscii(data.getData()));
    }
}
