/*
 * Tests the order dispense loop and the dispenser frame format against a DispenserBoard on a
 * serial path. proceed() walks the order's dispense data item by item, sending one frame per stock
 * and firing state 70 for each item it handles. A run ends with 71 when no slot faulted, or with
 * 72 when one did. After a fault, later items for that same slot are skipped while other slots
 * still dispense. Replies are matched to sent commands through the data field the board echoes,
 * and checkDispenseResponseReceived() afterwards marks a command with no reply as XR.
 * Slot-to-motor-code tables differ by machine type.
 */
package com.lorrirex.vending.comm.vmdispense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrirex.stubs.DispenserBoard;
import com.lorrirex.vending.comm.Event;
import com.lorrirex.vending.comm.VendingEventsTest;
import com.lorrirex.vending.data.Order;
import com.lorrirex.vending.data.OrderMetaData;
import com.lorrirex.vending.utils.Const;
import com.lorrirex.vending.utils.SysPara;
import com.lorrirex.vending.utils.Utils;
import com.lorrirex.vm.disp.test.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VmDispenseProcessorTest {

    /**
     * Every stock shares product 7 and gets a code built from its slot, so a logged sale shows
     * which slot it came from.
     */
    private static OrderMetaData.DispenseStock stock(String slot) {
        OrderMetaData.DispenseStock s = new OrderMetaData.DispenseStock();
        s.slot = slot;
        s.code = "STOCK-" + slot;
        s.product_id = 7L;
        return s;
    }

    /**
     * Each argument is a comma list of slots that forms one dispense_data entry, keyed by that
     * same string. For example, "A1,A1" gives one entry with two A1 stocks, and ",A2" gives an
     * empty slot then A2.
     */
    private static Order order(String id, String... slotsPerKey) {
        Order order = new Order();
        order.order_id = id;
        order.keycode = "KEY";
        order.orderMetaData = new OrderMetaData();
        for (String slots : slotsPerKey) {
            OrderMetaData.DispenseData data = new OrderMetaData.DispenseData();
            data.stocks = new ArrayList<>();
            for (String slot : slots.split(",")) data.stocks.add(stock(slot));
            order.orderMetaData.dispense_data.put(slots, data);
        }
        return order;
    }

    /** Runs proceed() on the App's events against the board; returns the events fired, in order. */
    private static List<Integer> proceed(DispenserBoard board, Order order) throws InterruptedException {
        // The board's path is set before the processor is built, and a fresh processor replaces
        // any earlier one on the App's Event.
        SysPara.DEV_TTY_DISPENSER = board.path();
        App app = (App) RuntimeEnvironment.getApplication();
        Event ev = app.getEv();
        ev.vmDispenser.set(new VmDispenseProcessor(ev, app, Const.TYPE_B));
        ev.order.set(order);
        List<Integer> events = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // Listeners are added before proceed() so no event is missed. Only 71 and 72 release the
        // latch, since 70 repeats per item.
        for (int state : new int[]{70, 71, 72}) {
            ev.vmDispenser.on(state, p -> {
                events.add(state);
                if (state != 70) done.countDown();
            });
        }
        ev.vmDispenser.get().proceed();
        // Sixty seconds bounds a run that never reaches 71 or 72.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return events;
    }

    @Test
    public void orderIsDispensedItemByItemAndAFaultySlotsLaterItemsAreSkipped() throws Exception {
        DispenserBoard board = new DispenserBoard();
        board.fault("A1", 0x08);

        List<Integer> events = proceed(board, order("20001", "A1,A1", "A2"));

        // The second A1 is skipped without a 70 or a frame, while A2 in the next entry still fires
        // 70 and is sent. The run ends with 72 rather than 71.
        assertEquals(List.of(70, 70, 72), events);
        assertEquals(2, board.commands.size());
        // Characters 22 to 38 of a frame hold its data field, after 4 start, 8 address, 2 command,
        // 4 length and 4 motor-code characters.
        assertEquals("3030315F41313031", board.commands.get(0).substring(22, 38)); // "001_A101"
        // A2 carries sequence 03 because the skipped A1 still used number 2.
        assertEquals("3030315F41323033", board.commands.get(1).substring(22, 38)); // "001_A203"
        assertTrue(VendingEventsTest.logged("LogToI3d", "mark_slot_error [A1, 08, 20001]"));
        assertTrue(VendingEventsTest.logged("LogToI3d", "mark_stock_sold [null, 20001, STOCK-A2"));

        ((App) RuntimeEnvironment.getApplication()).getEv().vmDispenser.get().checkDispenseResponseReceived();
        assertFalse(VendingEventsTest.logged("LogToI3d", "XR"));
    }

    @Test
    public void orderWithoutFaultEndsInDispensingFinished() throws Exception {
        assertEquals(List.of(70, 71), proceed(new DispenserBoard(), order("20002", "A5")));
    }

    @Test
    public void itemThatCantBeSentIsPassedAndTheNextItemIsDispensed() throws Exception {
        DispenserBoard board = new DispenserBoard();

        List<Integer> events = proceed(board, order("20003", ",A2")); // the empty slot throws in dispense

        // The empty slot fires 70 and uses sequence 1 but sends no frame; A2 follows as sequence
        // 02 with order suffix 003.
        assertEquals(List.of(70, 70, 71), events);
        assertEquals(1, board.commands.size());
        assertEquals("3030335F41323032", board.commands.get(0).substring(22, 38)); // "003_A202"
    }

    @Test
    public void commandWithoutReplyIsReportedAsXR() {
        App app = (App) RuntimeEnvironment.getApplication(); // dispenser port /dev/ttyS3: nothing answers
        VmDispenseProcessor processor = new VmDispenseProcessor(app.getEv(), app, Const.TYPE_B);

        // Sends sequence 2 with nothing answering, so the check that follows finds no reply for
        // it.
        processor.dispense(order("30003"), stock("A4"), 2);
        processor.checkDispenseResponseReceived();

        assertTrue(VendingEventsTest.logged("LogToI3d", "mark_slot_error [A4, XR, 30003]"));
        assertTrue(VendingEventsTest.logged("LogToApp", "Response / A4 / 2 | 30003 | KEY | NO MOTOR RESP !"));
    }

    @Test
    public void replyForASlotNeverSentIsDropped() {
        App app = (App) RuntimeEnvironment.getApplication();
        app.getEv().vmDispenser.set(new VmDispenseProcessor(app.getEv(), app, Const.TYPE_B));
        // A well-formed reply built by hand for order 40004 slot A9, a command this processor
        // never sent.
        String reply = "FF0100000000280009" + Utils.ascii2hex(VmDispenseCommand.makeData("40004", "A9", 1)) + "08" + "7CD4";

        app.getVmDispenseRs232Ctrl().onDataReceived(Utils.hexStringToByteArray(reply));

        // The raw reply is kept as lowercase hex even when it matches no command, but no slot
        // error is marked for it.
        assertEquals(reply.toLowerCase(), app.getEv().vmDispenser.get().currentRespHex);
        assertFalse(VendingEventsTest.logged("LogToI3d", "mark_slot_error"));
    }

    @Test
    public void slotTablesDependOnTheMachineType() {
        HashMap<String, String> typeB = VmDispenseCommand.getSlotCommands(Const.TYPE_B);
        HashMap<String, String> other = VmDispenseCommand.getSlotCommands("TYPE_A");

        // TYPE_B has 37 slots, including A1 and A59 but no C row. Another type uses a different
        // table, where C4 exists, A25 does not, and A1 and C4 share a code.
        assertEquals(37, typeB.size());
        assertEquals("0008", typeB.get("A1"));
        assertEquals("008C", typeB.get("A59"));
        assertNull(typeB.get("C1"));
        assertEquals("0006", other.get("A1"));
        assertEquals("0006", other.get("C4"));
        assertNull(other.get("A25"));
    }

    @Test
    public void frameCarriesTheDataThatTheReplyIsParsedBack() {
        VmDispenseCommand cmd = VmDispenseCommand.init("008C", "10345", "A59", 3);
        String frame = cmd.generate();

        assertEquals("EE01" + "00000003" + "28" + "000A" + "008C" + "3334354135393033" + "EEEE", frame);
        // makeData joins the order id's last three characters, an underscore, the slot and a
        // two-digit sequence: "10345", "A1" and 3 give "345_A103".
        assertEquals("345_A103", VmDispenseCommand.makeData("10345", "A1", 3));
        assertEquals("11111111", VmDispenseCommand.getMachineAddress("B7"));

        // The reply is built with cmd.order_id as its data field, so parseData() recovers the
        // order suffix, slot and sequence that went into the frame.
        VmDispenseResponse reply = VmDispenseResponse.parse("ff0100000000280009" + cmd.order_id + "00" + "7cd4");
        reply.parseData();
        assertEquals("345", reply.data_order_id);
        assertEquals("A59", reply.data_slot);
        assertEquals("3", reply.data_seq);
        assertEquals("00", reply.shipping_result);
    }
}
