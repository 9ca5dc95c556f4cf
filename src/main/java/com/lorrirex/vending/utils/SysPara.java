package com.lorrirex.vending.utils;

/**
 * Device paths of the board's serial ports, set by VendingEvents.setBoardVersions.
 */
public class SysPara {
    public static String DEV_TTY_DBCR_TERMINAL;
    public static String DEV_TTY_QR_SCANNER;
    public static String DEV_TTY_DISPENSER;
}
