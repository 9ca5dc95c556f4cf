/*
 * Groups one observable slot for each piece of vending state: the order, the payment, the machine,
 * and each payment or dispense processor. Every slot is built with this same Event, so callbacks
 * registered on any slot receive it back.
 */
package com.lorrirex.vending.comm;

import android.os.Handler;

import com.lorrirex.vending.comm.gkashdebitcredit.GKashDbCrProcessor;
import com.lorrirex.vending.comm.gkashewallet.GKashEWalletProcessor;
import com.lorrirex.vending.comm.gkashrevalidate.GKashPaidStatus;
import com.lorrirex.vending.comm.pantryqrcode.PantryQrCodeProcessor;
import com.lorrirex.vending.comm.vmdispense.VmDispenseProcessor;
import com.lorrirex.vending.data.Order;
import com.lorrirex.vending.data.Payment;
import com.lorrirex.vending.data.Vm;

public class Event {
    /**
     * new Handler() binds to the Looper of the thread that constructs it, so an Event must be
     * created on a thread that has one, such as the main thread.
     */
    public Handler handler = new Handler();

    public Stateable<Order> order = new Stateable<>(this);
    public Stateable<Payment> payment = new Stateable<>(this);
    public Stateable<Vm> vm = new Stateable<>(this);
    public Stateable<GKashDbCrProcessor> gKashDbCr = new Stateable<>(this);
    public Stateable<GKashEWalletProcessor> gKashEWallet = new Stateable<>(this);
    public Stateable<GKashPaidStatus> gKashPaymentStatus = new Stateable<>(this);
    public Stateable<PantryQrCodeProcessor> pantryQrCode = new Stateable<>(this);
    public Stateable<VmDispenseProcessor> vmDispenser = new Stateable<>(this);

}
