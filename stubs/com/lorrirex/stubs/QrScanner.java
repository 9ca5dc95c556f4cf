package com.lorrirex.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the QR scanner on a pseudo-terminal (a device, not rebuilt): writes the codes it is
 * given, as the scanner does when a code is shown to it.
 */
public class QrScanner {
    private final PseudoTerminal pty = new PseudoTerminal();

    public QrScanner() throws IOException {
    }

    public String path() {
        return pty.path();
    }

    /** Writes the chunks one after the other, 50 ms apart, as one scan split over several reads. */
    public void scan(String... chunks) throws InterruptedException {
        for (int i = 0; i < chunks.length; i++) {
            if (i > 0) Thread.sleep(50);
            pty.write(chunks[i].getBytes(StandardCharsets.UTF_8));
        }
    }
}
