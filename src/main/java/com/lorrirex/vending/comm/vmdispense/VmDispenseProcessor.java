/*
 * Drives an order's dispensing over the serial link and tracks the replies. proceed flattens every
 * stock of the order's dispense data into one list and starts a worker thread. That thread sends
 * one request per item through dispense and pauses 14 seconds after each. Replies arrive
 * separately through VmDispenseRs232Ctrl into setResponseReceived and onResponseReceived, which
 * tick the request off in sentCommands and, on a non-00 status, record the slot in slotErrors. The
 * worker reads slotErrors to skip later items of that slot and to choose the final state.
 * checkDispenseResponseReceived can then report every request that never got a reply.
 */
package com.lorrirex.vending.comm.vmdispense;

import android.util.Log;

import com.lorrirex.vending.comm.Event;
import com.lorrirex.vending.comm.State;
import com.lorrirex.vending.comm.VendingEvents;
import com.lorrirex.vending.data.Order;
import com.lorrirex.vending.data.OrderMetaData;
import com.lorrirex.vending.log.LogToApp;
import com.lorrirex.vending.log.LogToI3d;
import com.lorrirex.vending.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class VmDispenseProcessor {

    private final Event rx;
    private final VmDispenseRs232Ctrl rsTerm;

    public String currentCommand;
    private Order order;
    /**
     * Keyed by slot, then by sequence as text. The value is false when the request is sent and
     * true once a reply for that slot and sequence arrives.
     */
    private HashMap<String, HashMap<String, Boolean>> sentCommands = new HashMap<>();
    private String lastSlotExecuted;
    /**
     * Filled by proceed and indexed by sequence minus one, so item n in the list is sent with
     * sequence n.
     */
    private List<OrderMetaData.DispenseStock> toDispenseList = new ArrayList<>();
    private Timer timer = new Timer();
    public int finalItem;
    public OrderMetaData.DispenseStock currentToDispense;
    private int currDispSequence = 1;

    /**
     * Status per sequence for riggedResponse, indexed by sequence minus one. The second entry is
     * not 00, so sequence 2 reports an error, and sequences past 6 index out of range.
     */
    private String[] riggedResponse = {"00", "08", "00", "00", "00", "00"};
    public String currentRespHex;
    public VmDispenseResponse currentResponse;

    /**
     * Non-empty means at least one reply had a non-00 status. The worker then sends nothing more
     * to that slot and ends with ON_DISPENSING_ERROR.
     */
    private HashMap<String, List<SlotError>> slotErrors = new HashMap<>();

    public OrderMetaData.DispenseStock toDispense;

    private int lastSequence;

    private final HashMap<String, String> slotCommands;

    public VmDispenseProcessor(Event rx, VendingEvents.Interface events, String machineType) {
        this.rx = rx;
        this.rsTerm = events.getVmDispenseRs232Ctrl();
        // The slot code table is fixed for the lifetime of the processor by the machine type given
        // here.
        this.slotCommands = VmDispenseCommand.getSlotCommands(machineType);
    }

    public void proceed() {
        order = rx.order.get();

        Iterator<String> it = order.orderMetaData.dispense_data.keySet().iterator();

        while(it.hasNext()) {
            String entry = it.next();
            List<OrderMetaData.DispenseStock> items = order.orderMetaData.dispense_data.get(entry).stocks;
            for(OrderMetaData.DispenseStock item : items) {
                toDispenseList.add(item);
            }
        }

        // finalItem is taken before the thread starts and bounds the worker loop below.
        finalItem = toDispenseList.size();

        // we set the sequence from terminal
        currDispSequence = 1;

        // The sequence moves on even when an item throws, so a failing item is not sent again.
        // With an empty list, the first get throws, the loop ends and ON_DISPENSING_FINISHED still
        // fires.
        new Thread(() -> {
            do {
                try {
                    // we set the sequence from terminal
                    toDispense = toDispenseList.get(currDispSequence - 1);
                    toDispense.sequence = currDispSequence;

                    // check if fail before, if yes skip
                    if (slotErrors.get(toDispense.slot) == null) {
                        rx.vmDispenser.trigger(State.ON_DISPENSING_ITEM);
                        dispense(order, toDispense, currDispSequence);
                        Log.d("RS232", "dispense for seq: dispense - " + currDispSequence + "/" + finalItem);
                        // The loop never waits for the reply itself, so this sleep is the only gap
                        // between requests. A skipped item goes straight to the next sequence with
                        // no pause.
                        Thread.sleep(14000);
                    } else {
                        Log.d("RS232", "dispense for seq: skipped - " + currDispSequence + "/" + finalItem);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    currDispSequence++;
                }
            } while(currDispSequence <= finalItem);

            // FINAL POLLING!!!!!!
            if(slotErrors.size() < 1) {
                // Any recorded slot error turns the end state into ON_DISPENSING_ERROR. The choice
                // only reflects replies received by the time the last sleep ends.
                rx.vmDispenser.trigger(State.ON_DISPENSING_FINISHED);
            } else {
                rx.vmDispenser.trigger(State.ON_DISPENSING_ERROR);
            }
        }).start();
    }

    /**
     * Simulates a reply. Ten seconds later it builds a hex frame from a fixed prefix, the encoded
     * makeData block for the item, the status from the riggedResponse array and a fixed suffix. It
     * then feeds the frame to setResponseReceived as if it came from the port. The prefix is 18
     * hex characters, so the data and status land at the offsets VmDispenseResponse reads. A
     * sequence beyond the array's six entries throws, is caught, and posts nothing.
     */
    private void riggedResponse(OrderMetaData.DispenseStock item) {
        try{
            String currStatus = this.riggedResponse[item.sequence-1];

            // imitate a dispense award
            rx.handler.postDelayed(() ->
                    {
                        String responseGot = "FF0100000000280009" + Utils.ascii2hex(VmDispenseCommand.makeData(order.order_id, item.slot, item.sequence)) + currStatus + "7CD4";
                        byte[] byteResponse = Utils.hexStringToByteArray(responseGot);
                        setResponseReceived(byteResponse);
                    }, 10000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the slot's operation code, builds and logs the frame, and stores the item and frame
     * in the shared fields that onResponseReceived later reads. It then sends the frame and marks
     * the slot and sequence as awaiting a reply in sentCommands. The key uses
     * String.valueOf(sequence), which matches the unpadded sequence that parseData produces, so a
     * reply for sequence 3 finds key 3.
     */
    public void dispense(Order order, OrderMetaData.DispenseStock toDispense, int sequence) {
        String slot = toDispense.slot;
        String command = slotCommands.get(slot);

        VmDispenseCommand disp = VmDispenseCommand.init(command, order.order_id, slot, sequence);
        String data = disp.generate();
        toDispense.sequence = sequence;

        Log.d("RS232", "disp-req:" + Utils.toJson(toDispense));
        Log.d("RS232", "disp-cmd:" + data);

        this.currentToDispense = toDispense;
        this.order = order;
        this.currentCommand = data;

        // make actual command
        rx.vmDispenser.trigger(State.ON_DISPENSE_COMMAND_SENT);
        rsTerm.send(data);

        LogToApp.send("DISPENSE",
                "Request / " + slot + " / " + sequence,
                order.order_id,
                order.keycode,
                data,
                toDispense.toString(),
                ""
        );

        LogToI3d.onDispenseRequest(
                order.order_id,
                order.keycode,
                slot,
                toDispense.sequence.toString(),
                toDispense.product_id.toString(),
                data,
                disp.toString(),
                LogToI3d.getTimeWithMilis(),
                toDispense.code,
                toDispense.date_created
        );

        // log for checking later
        if (sentCommands.get(slot) == null) {
            sentCommands.put(slot, new HashMap<>());
        }

        sentCommands.get(slot).put(String.valueOf(toDispense.sequence), false);
        lastSlotExecuted = slot;
        lastSequence = sequence;
    }

    /**
     * Converts the raw bytes to hex, cuts them into fields with parse, and decodes the slot and
     * sequence with parseData before handing both forms on. parseData must run first because
     * onResponseReceived keys on data_slot and data_seq.
     */
    public void setResponseReceived(byte[] data) {
        String hexResult = Utils.bytesToHex(data);
        VmDispenseResponse response = VmDispenseResponse.parse(hexResult);
        response.parseData();
        Log.d("RS232", "disp-resp:" + hexResult);
        Log.d("RS232", "disp-resp:" + response);
        onResponseReceived(hexResult, response);
    }

    public void onResponseReceived(String data, VmDispenseResponse parsedData) {

        this.currentRespHex = data;
        this.currentResponse = parsedData;

        rx.vmDispenser.trigger(State.ON_DISPENSING_RESPONSE);

        // 00 - ok

        String slot = parsedData.data_slot;
        String sequence = parsedData.data_seq;

        String status = parsedData.shipping_result;

        String responseStatus;

        // Keys come from the reply's decoded data, which parseData has already cut to the same
        // slot and sequence text that dispense used.
        sentCommands.get(slot).put(sequence, true);

        // Only status 00 counts as success. Any other value is logged, marks the slot as failed,
        // and skips the stock-sold report.
        if (!status.equals("00")) {

            LogToI3d.mark_slot_error(slot, status, order.order_id);
            responseStatus = "ERROR";

            // failed, remember the slot so its remaining items are skipped
            setSlotErrorOccurred(slot, sequence);
            i3SOSLog("Dispense Error! status:" + status + "\n" + parsedData + "\n\n" + data + "\n\n", "Response / " + lastSlotExecuted + " / " + lastSequence + " / Error");

        } else {
            responseStatus = "OK";

            String requestInfo = parsedData + "\n\n" + data + "\n\n";
            String title = "Response / " + lastSlotExecuted +  " / " + lastSequence;
            i3SOSLog(requestInfo, title);

            // The sold stock comes from currentToDispense, the item of the most recent dispense
            // call; it is not looked up from the reply's slot and sequence.
            LogToI3d.mark_stock_sold(currentToDispense.stock_id, order.order_id, currentToDispense.code, currentToDispense.date_created);
        }

        LogToI3d.onDispenseResponse(
                order.order_id,
                order.keycode,
                parsedData.data_slot,
                parsedData.data_seq,
                currentToDispense.product_id.toString(),
                currentRespHex,
                parsedData.toString(),
                status,
                responseStatus,
                LogToI3d.getTimeWithMilis()
        );
    }

    /**
     * Walks every slot and sequence sent and reports each one still marked false to both logs with
     * status XR. It reads order, so proceed or dispense must have run first.
     */
    public void checkDispenseResponseReceived() {
        Iterator<String> it = sentCommands.keySet().iterator();
        while(it.hasNext()) {
            String slot = it.next();
            HashMap<String, Boolean> sequences = sentCommands.get(slot);
            Iterator<String> it2 = sequences.keySet().iterator();

            while(it2.hasNext()) {
                String sequence = it2.next();
                boolean success = sequences.get(sequence);

                if (!success) {
                    String title = "Response / " + slot + " / " + sequence;
                    LogToI3d.mark_slot_error(slot, "XR", order.order_id);
                    LogToApp.send("DISPENSE", title, order.order_id, order.keycode, "NO MOTOR RESP !", "", "");
                    Log.e("RS232", title + " NO MOTOR RESP !");
                }
            }
        }

    }

    /**
     * Keeps one SlotError per failed reply, so a slot that fails twice holds two entries.
     * Elsewhere only the presence of the slot key is checked.
     */
    private void setSlotErrorOccurred(String slot, String sequence) {
        if (slotErrors.get(slot) == null) {
            slotErrors.put(slot, new ArrayList<>());
        }
        slotErrors.get(slot).add(new SlotError(slot, sequence));
    }

    /**
     * Exceptions are caught, so a missing payment or order detail only drops the log entry. The
     * order's temp JSON and payment method travel with every entry.
     */
    public void i3SOSLog(String payload, String reason) {
        try {
            LogToApp.send(
                "DISPENSE",
                reason,
                order.order_id,
                order.keycode,
                payload,
                order.orderMetaData.temp_order_json,
                rx.payment.get().method
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the slot and sequence of one failed reply.
     */
    public static class SlotError {
        private final String slot;
        private final String sequence;

        public SlotError(String slot, String sequence) {
            this.slot = slot;
            this.sequence = sequence;
        }
    }

}
