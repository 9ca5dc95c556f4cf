/*
 * Checks the e-wallet status poll against a local PaymentServer. Each check() fires one
 * GK_ONLINE_PAYMENT_STATUS event on the App's shared Event. Only a check made after the server
 * reports the cart paid replaces the Payment and lets the order be paid and dispensed. The Order
 * and the unpaid Payment are put on the Event before polling so the poll has something to settle.
 * A check with no cart id set reports at once.
 */
package com.lorrirex.vending.comm.gkashrevalidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorrirex.stubs.PaymentServer;
import com.lorrirex.vending.comm.Event;
import com.lorrirex.vending.comm.State;
import com.lorrirex.vending.comm.VendingEventsTest;
import com.lorrirex.vending.data.Order;
import com.lorrirex.vending.data.Payment;
import com.lorrirex.vm.disp.test.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class GKashPaidStatusTest {

    @Test
    public void checkPaysTheOrderOnlyOnceTheCartIsPaid() throws Exception {
        PaymentServer server = new PaymentServer("CID", "KEY");
        Event ev = ((App) RuntimeEnvironment.getApplication()).getEv();
        Order order = VendingEventsTest.order("80008");
        ev.order.set(order);
        Payment unpaid = VendingEventsTest.payment("80008", false);
        ev.payment.set(unpaid);
        AtomicInteger checked = new AtomicInteger();
        ev.gKashPaymentStatus.on(State.GK_ONLINE_PAYMENT_STATUS, s -> checked.incrementAndGet());
        GKashPaidStatus status = ev.gKashPaymentStatus.get();
        status.url_status = server.url("/gkash/status");
        server.recordCart("800081234");
        status.setCartId("800081234"); // as the e-wallet charge does

        status.check("12.50");
        // Waits up to five seconds for the first status event, then 200 ms more so that a late
        // Payment update would still be caught by the assertSame below.
        for (int i = 0; i < 500 && checked.get() < 1; i++) Thread.sleep(10);
        Thread.sleep(200);
        assertSame(unpaid, ev.payment.get());

        server.markPaid("800081234");
        status.check("12.50");
        for (int i = 0; i < 500 && !order.isDispensed; i++) Thread.sleep(10);

        // One event per check() call: the unpaid poll and then the paid poll.
        assertEquals(2, checked.get());
        assertEquals("800081234", ev.payment.get().cartId);
        assertEquals("PO1", ev.payment.get().poRemId);
        assertEquals("88", ev.payment.get().gKashPaidResponse.status);
        assertTrue(order.isPaid && order.isDispensed);
        server.stop();
    }

    @Test
    public void checkWithoutACartFiresTheStatusEventAtOnce() {
        Event ev = ((App) RuntimeEnvironment.getApplication()).getEv();
        AtomicInteger checked = new AtomicInteger();
        ev.gKashPaymentStatus.on(State.GK_ONLINE_PAYMENT_STATUS, s -> checked.incrementAndGet());

        ev.gKashPaymentStatus.get().check("1.00");

        // Read right after check() with no waiting, so without a cart id the event has fired
        // before check() returns.
        assertEquals(1, checked.get());
        assertFalse(ev.gKashPaymentStatus.get().isPaid());
    }
}
