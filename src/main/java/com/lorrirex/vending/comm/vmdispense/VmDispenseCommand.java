/*
 * Builds the hex text of one dispense request frame. getSlotCommands maps a slot name to a
 * four-digit hex operation code for the machine type. init fills a new command with that code, a
 * device address chosen from the slot's first letter, and the hex of an eight-character data block
 * from makeData. generate then joins the fixed header, those values and the fixed trailer in wire
 * order. VmDispenseProcessor also calls makeData directly when it builds a simulated reply.
 */
package com.lorrirex.vending.comm.vmdispense;

import com.lorrirex.vending.utils.Const;
import com.lorrirex.vending.utils.Utils;

import java.util.HashMap;

public class VmDispenseCommand {

    public static final String HORIZONTAL = "horizontal";
    public static final String VERTICAL = "vertical";

    /**
     * Fixed frame fields that generate writes exactly as they stand, so data_length stays 000A
     * whatever the data block holds.
     */
    public String start_sign = "EE";
    public String version = "01";
    /**
     * Set only by init, from getMachineAddress.
     */
    public String device_address;
    public String instruction = "28";
    public String data_length = "000A";

    // operation code in hex, not string
    public String command;
    /**
     * Despite its name, this holds the hex form of the whole makeData block (order tail, slot and
     * sequence), not the order id alone.
     */
    public String order_id;

    public String check = "EEEE";

    /**
     * Returns a new map on every call. A type equal to Const.TYPE_B selects the first table, any
     * other value selects the second, and a null type throws NullPointerException. In the B table
     * each row's codes count down as the slot number rises (A1 0008 to A5 0000). In the other
     * table the C slots reuse the A codes of the same row in reverse order, so C1 gets 0000 like
     * A4 and C4 gets 0006 like A1. A slot absent from the chosen table gives null from get.
     */
    public static HashMap<String, String> getSlotCommands(String type){
        HashMap<String, String> commands = new HashMap<>();
        if(type.equals(Const.TYPE_B)){
            commands.put("A1",  "0008");
            commands.put("A2",  "0006");
            commands.put("A3",  "0004");
            commands.put("A4",  "0002");
            commands.put("A5",  "0000");
            commands.put("A21", "0012");
            commands.put("A22", "0010");
            commands.put("A23", "000E");
            commands.put("A24", "000C");
            commands.put("A25", "000A");
            commands.put("A31", "001C");
            commands.put("A32", "001B");
            commands.put("A33", "001A");
            commands.put("A34", "0019");
            commands.put("A35", "0018");
            commands.put("A36", "0017");
            commands.put("A37", "0016");
            commands.put("A38", "0015");
            commands.put("A39", "0014");
            commands.put("A41", "0026");
            commands.put("A42", "0025");
            commands.put("A43", "0024");
            commands.put("A44", "0023");
            commands.put("A45", "0022");
            commands.put("A46", "0021");
            commands.put("A47", "0020");
            commands.put("A48", "001F");
            commands.put("A49", "001E");
            commands.put("A51", "0094");
            commands.put("A52", "0093");
            commands.put("A53", "0092");
            commands.put("A54", "0091");
            commands.put("A55", "0090");
            commands.put("A56", "008F");
            commands.put("A57", "008E");
            commands.put("A58", "008D");
            commands.put("A59", "008C");
        }
        else {
            commands.put("A1",  "0006");
            commands.put("A2",  "0004");
            commands.put("A3",  "0002");
            commands.put("A4",  "0000");
            commands.put("A21", "0010");
            commands.put("A22", "000E");
            commands.put("A23", "000C");
            commands.put("A24", "000A");
            commands.put("A31", "001A");
            commands.put("A32", "0019");
            commands.put("A33", "0018");
            commands.put("A34", "0017");
            commands.put("A35", "0016");
            commands.put("A36", "0015");
            commands.put("A37", "0014");
            commands.put("A41", "0024");
            commands.put("A42", "0023");
            commands.put("A43", "0022");
            commands.put("A44", "0021");
            commands.put("A45", "0020");
            commands.put("A46", "001F");
            commands.put("A47", "001E");
            commands.put("A51", "0092");
            commands.put("A52", "0091");
            commands.put("A53", "0090");
            commands.put("A54", "008F");
            commands.put("A55", "008E");
            commands.put("A56", "008D");
            commands.put("A57", "008C");
            commands.put("C1",  "0000");
            commands.put("C2",  "0002");
            commands.put("C3",  "0004");
            commands.put("C4",  "0006");
            commands.put("C21", "000A");
            commands.put("C22", "000C");
            commands.put("C23", "000E");
            commands.put("C24", "0010");
            commands.put("C31", "0014");
            commands.put("C32", "0015");
            commands.put("C33", "0016");
            commands.put("C34", "0017");
            commands.put("C35", "0018");
            commands.put("C36", "0019");
            commands.put("C37", "001A");
            commands.put("C41", "001E");
            commands.put("C42", "001F");
            commands.put("C43", "0020");
            commands.put("C44", "0021");
            commands.put("C45", "0022");
            commands.put("C46", "0023");
            commands.put("C47", "0024");
            commands.put("C51", "008C");
            commands.put("C52", "008D");
            commands.put("C53", "008E");
            commands.put("C54", "008F");
            commands.put("C55", "0090");
            commands.put("C56", "0091");
            commands.put("C57", "0092");
        }

        return commands;
    }


    /**
     * The address comes from the slot's first letter, the command is stored as given, and the data
     * block is built and hex-encoded last. For example, order id ORD12345, slot A1 and sequence 3
     * give the block 345_A103 before encoding.
     */
    public static VmDispenseCommand init(String command, String order_id, String slot, int sequence) {
        VmDispenseCommand cmd = new VmDispenseCommand();

        cmd.device_address = getMachineAddress(slot);
        cmd.command = command;

        // order_id (number) + slot (alphanum) + sequence (number)

        String data = makeData(order_id, slot, sequence);
        cmd.order_id = Utils.ascii2hex(data);
        return cmd;
    }

    public String generate() {
        // The concatenation order is the wire order: start sign, version, 8-char address,
        // instruction, data length, 4-char command, encoded data, check. The reply layout read by
        // VmDispenseResponse has the same header fields but no command field before its data.
        return start_sign + version + device_address + instruction + data_length + command + order_id + check;
    }

    /**
     * Slots starting with A or C both map to 00000003, and every other first letter gets 11111111.
     * An empty slot throws StringIndexOutOfBoundsException from charAt.
     */
    public static String getMachineAddress(String slot) {
        String type = String.valueOf(slot.charAt(0));

        if (type.equals("A")) {
            return "00000003";
        } else if (type.equals("C")) {
            return "00000003";
        }

        // Default
        return "11111111";

    }

    /**
     * The result is eight characters only while the order id has at least three characters
     * (otherwise substring throws), the slot has at most three and the sequence is 0 to 99. The
     * %3s format right-aligns the slot and the spaces become underscores, so A1 becomes _A1 and
     * A21 stays A21. VmDispenseResponse.parseData reads the block back at the fixed offsets 0-3,
     * 3-6 and 6-8.
     */
    public static String makeData(String order_id, String slot, Integer sequence) {
        // last 3 chars of order id + slot padded to 3 with '_' + 2-digit sequence
        return order_id.substring(order_id.length()-3) + String.format("%1$3s", slot).replace(' ','_') + String.format("%02d", sequence);
    }


    @Override
    public String toString() {
        return "VmDispenseCommand{" +
                "start_sign='" + start_sign + '\'' +
                ", version='" + version + '\'' +
                ", device_address='" + device_address + '\'' +
                ", instruction='" + instruction + '\'' +
                ", data_length='" + data_length + '\'' +
                ", command='" + command + '\'' +
                ", order_id='" + order_id + '\'' +
                ", check='" + check + '\'' +
                '}';
    }
}
