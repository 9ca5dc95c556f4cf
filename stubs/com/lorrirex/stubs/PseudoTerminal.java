package com.lorrirex.stubs;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in plumbing, not a device: a pseudo-terminal pair through libc (JNA). A device stand-in
 * reads and writes the master side; the app opens path(), the slave side, as its serial port.
 */
public class PseudoTerminal {
    private interface LibC extends Library {
        LibC C = Native.load("c", LibC.class);

        int posix_openpt(int flags);

        int grantpt(int fd);

        int unlockpt(int fd);

        String ptsname(int fd);

        long read(int fd, byte[] buffer, long count);

        long write(int fd, byte[] buffer, long count);
    }

    private static final int O_RDWR = 2;
    private static final int O_NOCTTY = 0400;

    private final int master;
    private final String path;
    private final FileInputStream heldOpen;

    public PseudoTerminal() throws IOException {
        master = LibC.C.posix_openpt(O_RDWR | O_NOCTTY);
        if (master < 0 || LibC.C.grantpt(master) != 0 || LibC.C.unlockpt(master) != 0) {
            throw new IOException("no pseudo-terminal");
        }
        path = LibC.C.ptsname(master);
        // Kept open so that the line keeps its settings between the app's opens and closes.
        heldOpen = new FileInputStream(path);
    }

    public String path() {
        return path;
    }

    /** What the app has written since the last read: blocks until there is something. */
    public byte[] read() {
        byte[] buffer = new byte[1024];
        long n = LibC.C.read(master, buffer, buffer.length);
        return n > 0 ? Arrays.copyOf(buffer, (int) n) : new byte[0];
    }

    public void write(byte[] bytes) {
        LibC.C.write(master, bytes, bytes.length);
    }
}
