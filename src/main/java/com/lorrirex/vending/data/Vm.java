package com.lorrirex.vending.data;

/**
 * The vending machine, the value of Event.vm; its handlers use only the events.
 */
public class Vm {
}
