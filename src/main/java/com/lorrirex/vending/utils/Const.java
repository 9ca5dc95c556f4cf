package com.lorrirex.vending.utils;

public class Const {
    public static final String TYPE_B = "TYPE_B";

    /**
     * The machine type whose slot layout is on screen.
     */
    public static String BUILT_DISPENSE_FOR_LAYOUT;
}
