/*
 * Tests the App's shared Event and Stateable. Payments published on the Event must mark and
 * dispense the order once and write the expected LogToI3d records. A Stateable must run its
 * persistent, once and activity-bound handlers in a fixed order and drop them. The static fixtures
 * order, payment and logged are reused by the card and e-wallet tests.
 */
package com.lorrirex.vending.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrirex.vending.data.Order;
import com.lorrirex.vending.data.OrderMetaData;
import com.lorrirex.vending.data.Payment;
import com.lorrirex.vm.disp.test.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VendingEventsTest {

    /**
     * The total 12.50 becomes 1250 cents in card sales, and temp_order_json {} shows up as the
     * order JSON in payment_full records.
     */
    public static Order order(String id) {
        Order order = new Order();
        order.order_id = id;
        order.keycode = "KEY-" + id;
        order.total = "12.50";
        order.payment_terminal_id = "T1";
        order.orderMetaData = new OrderMetaData();
        order.orderMetaData.temp_order_json = "{}";
        order.orderMetaData.order_data = "[]";
        return order;
    }

    /** Whether a record under the tag contains the text. */
    public static boolean logged(String tag, String text) {
        // Matches a substring of any record ShadowLog captured under the tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    public static Payment payment(String orderId, boolean isPaid) {
        Payment payment = new Payment();
        payment.orderId = orderId;
        payment.method = "DEV-PAY";
        payment.isPaid = isPaid;
        return payment;
    }

    @Test
    public void paidPaymentIsLoggedMarksTheOrderPaidAndDispensesItOnce() {
        Event ev = ((App) RuntimeEnvironment.getApplication()).getEv();
        Order order = order("50005");
        ev.order.set(order);
        List<Integer> fired = new ArrayList<>();
        ev.payment.on(State.ON_PAYMENT_FAILED, p -> fired.add(State.ON_PAYMENT_FAILED));
        ev.vm.on(State.DISPENSE_DONE, vm -> fired.add(State.DISPENSE_DONE));

        // The unpaid payment must fire ON_PAYMENT_FAILED and leave the order unpaid.
        ev.payment.set(payment("50005", false));
        assertFalse(order.isPaid);
        ev.payment.set(payment("50005", true));
        // The repeated paid payment must not dispense again, so DISPENSE_DONE is expected only
        // once.
        ev.payment.set(payment("50005", true));

        assertEquals(List.of(State.ON_PAYMENT_FAILED, State.DISPENSE_DONE), fired);
        assertTrue(order.isPaid);
        assertTrue(order.isDispensed);
        // The fields are, in order: order id, keycode, payment type, cart id null, then command,
        // request, response and parsed response all empty, gateway DEV-PAY from payment.method,
        // empty status, attempt and extras, order JSON {}, isPaid true and poRemId null.
        assertTrue(ShadowLog.getLogsForTag("LogToI3d").stream().anyMatch(l -> l.msg.equals(
                "payment_full [50005, KEY-50005, GKASH_TERMINAL, null, , , , , DEV-PAY, , , , , {}, true, null]")));
        assertTrue(ShadowLog.getLogsForTag("LogToI3d").stream().anyMatch(l -> l.msg.equals(
                "progress [50005, 25, 2, Payment success DEV-PAY]")));
    }

    private static class Screen implements Stateable.StateAbleActivity {
        boolean paused;

        @Override
        public boolean isPaused() {
            return paused;
        }
    }

    @Test
    public void stateableRunsPersistentThenOnceThenActivityHandlersAndDropsOnceHandlers() {
        Stateable<String> s = new Stateable<>(new Event());
        List<String> runs = new ArrayList<>();
        Screen screen = new Screen();
        // The handlers are registered as activity, once, then persistent, yet they run persistent,
        // once, activity: on x, once x, run x.
        s.once(7, handler(s, screen, runs));
        s.once(7, t -> runs.add("once " + t));
        s.on(7, t -> runs.add("on " + t));

        s.set("x");
        s.trigger(7);
        s.trigger(7);

        assertEquals(List.of("on x", "once x", "run x", "on x"), runs);

        // reset drops every handler, the persistent one included, so the next trigger adds
        // nothing, but the value x is kept.
        s.reset();
        s.trigger(7);
        assertEquals(4, runs.size());
        assertEquals("x", s.get());
    }

    private static Stateable<String>.Runnable2<String> handler(Stateable<String> s, Screen screen, List<String> runs) {
        return s.new Runnable2<String>(screen) {
            @Override
            void run(Event ev, String t) {
                runs.add("run " + t);
            }

            @Override
            void onTimeOut(Event ev) {
                runs.add("timeout");
            }
        };
    }

    @Test
    public void activityHandlersAreSkippedWhilePausedAndTimeOutOnce() {
        Stateable<String> s = new Stateable<>(new Event());
        List<String> runs = new ArrayList<>();
        Screen screen = new Screen();
        screen.paused = true;
        s.once(3, handler(s, screen, runs));
        // A trigger while paused skips the activity handler and also removes it, so the trigger
        // after resuming runs nothing.
        s.trigger(3);
        screen.paused = false;
        s.trigger(3);
        assertEquals(List.of(), runs);

        s.once(3, handler(s, screen, runs));
        // onTimeOut runs once; the second timeout and the trigger find the handler gone.
        s.triggerTimeOut(3);
        s.triggerTimeOut(3);
        s.trigger(3);
        assertEquals(List.of("timeout"), runs);
    }
}
