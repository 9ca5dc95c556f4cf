/*
 * An Application that builds one VendingEvents at startup and hands out four serial-port
 * controllers through VendingEvents.Interface. Each getter creates its controller on first use
 * with the current ev and opens it if it is closed. Each stop method closes the controller but
 * keeps the instance for the next getter to reopen. resetEvent swaps in a new ev, but controllers
 * that already exist keep the one they were built with.
 */
package com.lorrirex.vm.disp.test;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.lorrirex.vending.comm.State;
import com.lorrirex.vending.comm.VendingEvents;
import com.lorrirex.vending.comm.gkashdebitcredit.GKashRs232Ctrl;
import com.lorrirex.vending.comm.gkashewallet.GKashQrCodeRs232Ctrl;
import com.lorrirex.vending.comm.pantryqrcode.PantryQrCodeRs232Ctrl;
import com.lorrirex.vending.comm.vmdispense.VmDispenseRs232Ctrl;

import java.util.Locale;

public class App extends Application implements VendingEvents.Interface {
	public static final String LOG_RS232 = "RS232";
	private static final String LOG_TAG = App.class.getSimpleName();

	private Context context;

	//Controller object
	private GKashRs232Ctrl gKashTerminalCtrl;
	private GKashQrCodeRs232Ctrl gKashQrCodeCtrl;
	private PantryQrCodeRs232Ctrl pantryQrCodeCtrl;
	private VmDispenseRs232Ctrl vmDispenseCtrl;

	//Vm Event
	private VendingEvents ev;


	@Override
	public void onCreate() {
		super.onCreate();
		// The application context outlives any activity.
		context = getApplicationContext();

		if(Build.DEVICE.toLowerCase(Locale.ROOT).contains("rk3399")) {
		}

		if(Build.DEVICE.toLowerCase(Locale.ROOT).contains("rk3288")) {
		}

		// Must run in onCreate so that getEv returns non-null before any activity reads it.
		setupEvents();
	}

	public void onDispense() {

	}

	public void onBackToActivityListOrder() {

	}


	public void toBackActivityValidate(String firstTag, boolean  isTerminalKeyExist, String paymentType, String openParty) {

	}

	@Override
	public GKashRs232Ctrl getGKashRs232Ctrl(){
		// Created once, lazily, and opened on every call that finds it closed. If open() fails,
		// the error appears as a toast and the controller is returned unopened.
		if (gKashTerminalCtrl == null) {
			gKashTerminalCtrl = new GKashRs232Ctrl(ev);
		}

		if (!gKashTerminalCtrl.isOpen()) {
			try {
				gKashTerminalCtrl.open();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
		return gKashTerminalCtrl;
	}

	@Override
	public void stopGKashRs232Ctrl(){
		// Only an open controller is closed. The instance is kept, and the getter reopens it.
		if (gKashTerminalCtrl != null && gKashTerminalCtrl.isOpen()) {
			gKashTerminalCtrl.close();
		}
	}

	@Override
	public GKashQrCodeRs232Ctrl getGKashQrCodeCtrl(){
		// Built with the ev current at the first call, and not rebuilt by resetEvent.
		if (gKashQrCodeCtrl == null) {
			gKashQrCodeCtrl = new GKashQrCodeRs232Ctrl(ev);
		}

		if (!gKashQrCodeCtrl.isOpen()) {
			try {
				gKashQrCodeCtrl.open();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
		return gKashQrCodeCtrl;
	}

	@Override
	public void stopGKashQrCodeRs232Ctrl(){
		// Only an open controller is closed; the instance stays for reuse.
		if (gKashQrCodeCtrl != null && gKashQrCodeCtrl.isOpen()) {
			gKashQrCodeCtrl.close();
		}
	}

	@Override
	public PantryQrCodeRs232Ctrl getPantryQrCodeRs232Ctrl(){
		if (pantryQrCodeCtrl == null) {
			// Same pattern as the QR code controller: created on first use with the current ev.
			pantryQrCodeCtrl = new PantryQrCodeRs232Ctrl(ev);
		}

		if (!pantryQrCodeCtrl.isOpen()) {
			try {
				pantryQrCodeCtrl.open();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
		return pantryQrCodeCtrl;
	}

	@Override
	public void stopDgbPantryQrCodeCtrl(){
		if (pantryQrCodeCtrl != null && pantryQrCodeCtrl.isOpen()) {
			pantryQrCodeCtrl.close();
		}
	}

	@Override
	public VmDispenseRs232Ctrl getVmDispenseRs232Ctrl(){
		if (vmDispenseCtrl == null) {
			// Built with the ev current at first use and kept across resetEvent.
			vmDispenseCtrl = new VmDispenseRs232Ctrl(ev);
		}

		if (!vmDispenseCtrl.isOpen()) {
			try {
				vmDispenseCtrl.open();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
		return vmDispenseCtrl;
	}

	@Override
	public void stopDgbVmDispenseCtrl() {
		if (vmDispenseCtrl != null && vmDispenseCtrl.isOpen()) {
			vmDispenseCtrl.close();
		}
	}

	@Override
	public VendingEvents getEv() {
		return ev;
	}

	private void setupEvents() {
		// The app passes itself as the interface, so the event hub can reach the controller
		// getters.
		ev = new VendingEvents(this);

		/**
		 * Dispensing event finished
		 */
		ev.vm.once(State.DISPENSE_DONE, (x) -> {
			onDispense();
		});

	}

	public void resetEvent() {
		// Objects already holding the old ev, such as existing controllers, keep using it.
		ev = null;
		setupEvents();
	}

}
