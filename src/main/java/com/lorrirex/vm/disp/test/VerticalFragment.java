/*
 * A test screen for the vending dispenser. Each slot-button click builds a fixed test order with
 * one dispense-stock entry and sends it to the processor that AppActivity installed on the shared
 * event hub. When the response arrives, the screen shows its hex and parsed form and the
 * processor's current command, but only while the view still exists.
 */
package com.lorrirex.vm.disp.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorrirex.vending.comm.State;
import com.lorrirex.vending.comm.VendingEvents;
import com.lorrirex.vending.comm.vmdispense.VmDispenseProcessor;
import com.lorrirex.vending.data.Order;
import com.lorrirex.vending.data.OrderMetaData;
import com.lorrirex.vending.utils.Const;
import com.lorrirex.vm.disp.test.databinding.FragmentVerticalBinding;

import java.text.SimpleDateFormat;

/**
 * A simple {@link Fragment} subclass as the default destination in the navigation.
 */
public class VerticalFragment extends Fragment {
    private FragmentVerticalBinding binding;
    private VendingEvents ev;

    String message = "00 - The motor is working normally and a dropout/door lock response is detected\n" +
            "01 - No motor, motor path OPEN (no work), 2020-07-09 15:58:23\n" +
            "02 - No motor, motor path OPEN (last work), 2020-07-09 15:58:36\n" +
            "03 - The position line is disconnected or the motor is stuck and does not rotate, in the notch position\n" +
            "04 - The position line is normally closed, more than 1 turn in 7s, or the motor is stuck and does not rotate, not in the gap position\n" +
            "05 - Turn less than 2s, turn less than 1 turn. In the gap\n" +
            "06 - Turn more than 5s, turn more than 1 turn. In the gap\n" +
            "07 - Turn 7s and turn more than 2 laps. Not in the gap\n" +
            "08 - No feedback press detected on tracked cargo lane (may be out of stock)\n"
            ;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The event hub comes from App, so AppActivity must already have set the dispenser
        // processor.
        ev = ((App)getActivity().getApplication()).getEv();
        // Sets the static layout type globally, for all code that reads it.
        Const.BUILT_DISPENSE_FOR_LAYOUT = Const.TYPE_B;
        binding = FragmentVerticalBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    public void onClick(View v) {
        // Placeholders stay in both fields until a response arrives.
        binding.tvResponse.setText(" . . . ");
        binding.etCommand.setText(" . . .");
        Order order = new Order();
        order.order_id  = "000000000";
        order.keycode = "TEST-DISP-VERT";
        OrderMetaData.DispenseStock ds = new OrderMetaData.DispenseStock();
        ds.code = "TEST-TEST-1234";
        // The slot is the clicked button's label, so v must be a Button or the cast throws
        // ClassCastException.
        ds.slot = ((Button) v).getText().toString();
        ds.product_id = 0L;
        ds.product_name  = "";
        ds.sequence = 1;
        // Formatting a long in SimpleDateFormat treats it as epoch milliseconds.
        ds.date_created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
        // Dispenses one unit of the test order. The ON_DISPENSING_RESPONSE listener is attached
        // after the call, for the next response only.
        ev.vmDispenser.get().dispense(order,ds,1);
        ev.vmDispenser.once(State.ON_DISPENSING_RESPONSE,t -> onResponse(t));
    }

    private void onDispensing(VmDispenseProcessor p) {
        getActivity().runOnUiThread(() -> {
             // Reads the command from the processor currently set on ev rather than from the
             // processor in the response.
             binding.etCommand.setText(ev.vmDispenser.get().currentCommand);
        });
    }

    private void onResponse(VmDispenseProcessor p) {
        // A response after the fragment left its activity, or after its view was destroyed, is
        // not shown.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // runOnUiThread posts the work when called off the UI thread, and runs it at once when
        // already on it.
        activity.runOnUiThread(() -> {
            if (binding == null) {
                return;
            }
            // The raw response hex goes on the first line and the parsed response below it.
            binding.tvResponse.setText(
                    p.currentRespHex + "\n" + p.currentResponse.toString());
            // Already on the UI thread here, so onDispensing's runOnUiThread runs immediately.
            onDispensing(p);
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view binding; onResponse checks for null before writing to it.
        binding = null;
    }
}
