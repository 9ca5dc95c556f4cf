package com.lorrirex.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the GKash card terminal on a pseudo-terminal (a device, not rebuilt). It reads a
 * frame (02, the data's length as 4 BCD digits, the data, 03, the XOR of length to 03) and answers
 * in the same framing with "00APPROVED" when approve() was called for this sale, else "51DECLINED".
 */
public class CardTerminal {
    private final PseudoTerminal pty = new PseudoTerminal();
    /** The text of each request whose frame checked out. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile boolean approveNext = false;
    private volatile int replyChunks = 1;

    public CardTerminal() throws IOException {
        Thread thread = new Thread(this::serve, "card terminal");
        thread.setDaemon(true);
        thread.start();
    }

    public String path() {
        return pty.path();
    }

    /** The next sale is approved. */
    public void approve() {
        approveNext = true;
    }

    /** Replies are written in this many pieces, 50 ms apart. */
    public void replyInChunks(int chunks) {
        replyChunks = chunks;
    }

    private void serve() {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        while (true) {
            pending.writeBytes(pty.read());
            byte[] bytes = pending.toByteArray();
            if (bytes.length < 3 || bytes[0] != 0x02) {
                if (bytes.length > 0 && bytes[0] != 0x02) pending.reset();
                continue;
            }
            int length = Integer.parseInt(String.format("%02X%02X", bytes[1], bytes[2]));
            int frameLength = 3 + length + 2;
            if (bytes.length < frameLength) continue;
            pending.reset();
            byte[] body = Arrays.copyOfRange(bytes, 1, frameLength - 1);
            if (bytes[frameLength - 2] != 0x03 || lrc(body) != bytes[frameLength - 1]) continue;

            requests.add(new String(bytes, 3, length, StandardCharsets.US_ASCII));
            String answer = approveNext ? "00APPROVED" : "51DECLINED";
            approveNext = false;
            reply(frame(answer));
        }
    }

    private void reply(byte[] frame) {
        int chunks = replyChunks;
        int size = (frame.length + chunks - 1) / chunks;
        for (int from = 0; from < frame.length; from += size) {
            pty.write(Arrays.copyOfRange(frame, from, Math.min(frame.length, from + size)));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static byte[] frame(String text) {
        byte[] data = text.getBytes(StandardCharsets.US_ASCII);
        String digits = String.format("%04d", data.length);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(Integer.parseInt(digits.substring(0, 2), 16));
        body.write(Integer.parseInt(digits.substring(2), 16));
        body.writeBytes(data);
        body.write(0x03);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x02);
        frame.writeBytes(body.toByteArray());
        frame.write(lrc(body.toByteArray()));
        return frame.toByteArray();
    }

    private static byte lrc(byte[] bytes) {
        byte x = 0;
        for (byte b : bytes) x ^= b;
        return x;
    }
}
