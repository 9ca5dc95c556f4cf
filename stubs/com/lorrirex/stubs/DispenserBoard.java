package com.lorrirex.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vending machine's dispenser board on a pseudo-terminal (a device, not rebuilt).
 * It answers each 21-byte command frame (EE 01, address, 28 000A, motor code, 8 data bytes, EEEE)
 * with the 20-byte reply frame FF 01 00000000 28 0009, the command's 8 data bytes, a status byte,
 * 7C D4, once the motor has turned (200 ms here). The status is 00, or the fault status set for
 * the slot named in the data bytes.
 */
public class DispenserBoard {
    private static final int COMMAND = 21;
    /** The board answers once the motor has turned, as the real one does, not at once. */
    private static final int MOTOR_TURN_MS = 200;

    private final PseudoTerminal pty = new PseudoTerminal();
    private final Map<String, Integer> faults = new ConcurrentHashMap<>();
    /** Each command frame received, as uppercase hex. */
    public final List<String> commands = new CopyOnWriteArrayList<>();

    public DispenserBoard() throws IOException {
        Thread thread = new Thread(this::serve, "dispenser board");
        thread.setDaemon(true);
        thread.start();
    }

    public String path() {
        return pty.path();
    }

    /** From now on the slot's commands are answered with this status (e.g. 0x08, no drop seen). */
    public void fault(String slot, int status) {
        faults.put(slot, status);
    }

    private void serve() {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        while (true) {
            pending.writeBytes(pty.read());
            byte[] bytes = pending.toByteArray();
            int start = 0;
            while (start < bytes.length && bytes[start] != (byte) 0xEE) start++;
            if (bytes.length - start < COMMAND) {
                pending.reset();
                pending.write(bytes, start, bytes.length - start);
                continue;
            }
            byte[] frame = Arrays.copyOfRange(bytes, start, start + COMMAND);
            pending.reset();
            pending.write(bytes, start + COMMAND, bytes.length - start - COMMAND);
            commands.add(hex(frame));

            byte[] data = Arrays.copyOfRange(frame, 11, 19);
            String slot = new String(data, 3, 3, StandardCharsets.US_ASCII).replace("_", "");
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            reply.writeBytes(new byte[]{(byte) 0xFF, 0x01, 0, 0, 0, 0, 0x28, 0x00, 0x09});
            reply.writeBytes(data);
            reply.write(faults.getOrDefault(slot, 0));
            reply.writeBytes(new byte[]{0x7C, (byte) 0xD4});
            try {
                Thread.sleep(MOTOR_TURN_MS);
            } catch (InterruptedException e) {
                return;
            }
            pty.write(reply.toByteArray());
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }
}
