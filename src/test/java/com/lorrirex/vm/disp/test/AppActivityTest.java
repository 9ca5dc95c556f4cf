/*
 * Runs AppActivity under Robolectric with a DispenserBoard on the dispenser port. The vertical
 * slot screen builds one button per TYPE_B slot. A click sends that slot's frame through the App's
 * serial control and shows the sent frame and the parsed reply, and the serial thread then writes
 * sale or slot-error records. Main-looper work runs only when the test idles the looper, so each
 * wait alternates real sleeps with idle(). Replies are still recorded after the slot screen or the
 * activity is gone, the port can be stopped and opened again, and both the button and the toolbar
 * up arrow return to the vertical screen.
 */
package com.lorrirex.vm.disp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.lorrirex.stubs.DispenserBoard;
import com.lorrirex.vending.comm.VendingEventsTest;
import com.lorrirex.vending.utils.Const;
import com.lorrirex.vending.utils.SysPara;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    public void startShowsTheVerticalSlotScreenAndToastsAPortThatCantOpen() {
        // With no board path set, the default /dev/ttyS3 fails to open, and a toast names it.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertEquals("/dev/ttyS3", SysPara.DEV_TTY_DISPENSER);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("/dev/ttyS3"));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertTrue(activity.getForegroundFragment() instanceof VerticalFragment);
        LinearLayout buttons = activity.findViewById(R.id.bttns);
        // 37 buttons, one per entry of the TYPE_B slot table.
        assertEquals(37, buttons.getChildCount());
        Button last = activity.findViewById(R.id.btnA59);
        assertEquals("A59", last.getText().toString());
        ((ScrollView) buttons.getParent()).fullScroll(View.FOCUS_DOWN);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        last.getLocationInWindow(at);
        assertTrue(at[1] + last.getHeight() <= activity.getWindow().getDecorView().getHeight());
        assertEquals(Const.TYPE_B, Const.BUILT_DISPENSE_FOR_LAYOUT);
        assertNotNull(((App) activity.getApplication()).getEv().vmDispenser.get());
    }

    /**
     * Clicks a slot button, then polls for up to five seconds, idling the main looper each round
     * so posted UI updates land, until the reply text starts with "ff01". A leftover reply would
     * end the wait at once, so callers clear the text before another click.
     */
    static void click(AppActivity activity, int button) throws InterruptedException {
        TextView response = activity.findViewById(R.id.tvResponse);
        activity.findViewById(button).performClick();
        for (int i = 0; i < 250 && !response.getText().toString().startsWith("ff01"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void slotButtonDispensesOnTheBoardAndShowsTheReply() throws Exception {
        DispenserBoard board = new DispenserBoard();
        board.fault("A3", 0x08);
        SysPara.DEV_TTY_DISPENSER = board.path();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        TextView response = activity.findViewById(R.id.tvResponse);
        EditText command = activity.findViewById(R.id.etCommand);

        click(activity, R.id.btnA1);

        // TYPE_B motor code of A1, then "000_A101": the order id's last 3, the slot, the sequence
        String sent = "EE01000000032800" + "0A0008" + "3030305F41313031" + "EEEE";
        assertEquals(sent, board.commands.get(0));
        assertEquals(sent, command.getText().toString());
        // The reply echoes the sent data field and ends with a newline before the parsed fields.
        assertTrue(response.getText().toString().startsWith("ff0100000000280009" + "3030305f41313031" + "00" + "7cd4\n"));
        assertTrue(response.getText().toString().contains("data_slot='A1', data_seq='1'"));
        awaitReply("A1"); // the records are written on the serial thread after the reply shows
        // Button clicks use the fixed test order 000000000, so the records carry that id.
        assertTrue(VendingEventsTest.logged("LogToI3d", "mark_stock_sold [null, 000000000, TEST-TEST-1234"));

        // Cleared so that click() waits for the A3 reply instead of stopping on A1's.
        response.setText("");
        click(activity, R.id.btnA3);

        // Characters 18 to 22 hold the motor code, and A3's is 0004 in TYPE_B.
        assertEquals("0004", board.commands.get(1).substring(18, 22));
        // The fault set as 0x08 on the board comes back as shipping result 08.
        assertTrue(response.getText().toString().contains("shipping_result='08'"));
        awaitReply("A3");
        assertTrue(VendingEventsTest.logged("LogToI3d", "mark_slot_error [A3, 08, 000000000]"));
    }

    /**
     * Polls the I3d log for up to five seconds for one slot's response record, which the serial
     * thread writes.
     */
    private static void awaitReply(String slot) throws InterruptedException {
        String reply = "onDispenseResponse [000000000, TEST-DISP-VERT, " + slot + ", 1, 0,";
        for (int i = 0; i < 250 && !VendingEventsTest.logged("LogToI3d", reply); i++) Thread.sleep(20);
        assertTrue(VendingEventsTest.logged("LogToI3d", reply));
    }

    @Test
    public void replyAfterTheSlotScreenIsGoneIsStillRecorded() throws Exception {
        DispenserBoard board = new DispenserBoard();
        SysPara.DEV_TTY_DISPENSER = board.path();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment_content_main);

        activity.findViewById(R.id.btnA1).performClick();
        nav.navigate(R.id.SecondFragment); // the slot screen's view is gone before the reply
        shadowOf(Looper.getMainLooper()).idle();
        awaitReply("A1");
        // Idles again so anything the reply posted for the removed view runs; the test fails if
        // that throws.
        shadowOf(Looper.getMainLooper()).idle();

        // Back on the slot screen, a second click is sent and the activity is destroyed before its
        // reply.
        nav.navigateUp();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnA2).performClick();
        controller.destroy(); // the activity is gone before the reply
        awaitReply("A2");
    }

    @Test
    public void portStoppedAndTakenAgainStillDispenses() throws Exception {
        DispenserBoard board = new DispenserBoard();
        SysPara.DEV_TTY_DISPENSER = board.path();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        App app = (App) activity.getApplication();

        // Stopping the serial control and then getting it again reopens it on the same board path.
        app.stopDgbVmDispenseCtrl();
        app.getVmDispenseRs232Ctrl();
        click(activity, R.id.btnA2);

        // Exactly one frame reached the board, so the reopened control does not send twice.
        assertEquals(1, board.commands.size());
        assertTrue(((TextView) activity.findViewById(R.id.tvResponse)).getText().toString().contains("data_slot='A2'"));
    }

    @Test
    public void horizontalButtonAndToolbarUpReturnToTheVerticalScreen() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment_content_main);

        nav.navigate(R.id.SecondFragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getForegroundFragment() instanceof HorizontalFragment);
        // The horizontal screen's button leads back to the vertical one.
        activity.findViewById(R.id.button_second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getForegroundFragment() instanceof VerticalFragment);

        nav.navigate(R.id.SecondFragment);
        shadowOf(Looper.getMainLooper()).idle();
        // Up returns true because there is a screen to go back to, and it lands on FirstFragment.
        assertTrue(activity.onSupportNavigateUp());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getForegroundFragment() instanceof VerticalFragment);
        assertEquals(R.id.FirstFragment, nav.getCurrentDestination().getId());
    }
}
