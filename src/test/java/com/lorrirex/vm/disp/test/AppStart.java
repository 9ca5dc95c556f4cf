/*
 * Boots the app the way the tests do and prints its state for a person to read, asserting nothing.
 * It prints the toolbar title, the foreground fragment's class, the latest toast if there is one,
 * and every text view under the navigation host. The board path must be in SysPara before the
 * activity is built, so that the App's serial control uses it. When a slot is given, each button
 * in the slot list whose label equals it is clicked through AppActivityTest.click, which waits for
 * the reply.
 */
package com.lorrirex.vm.disp.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorrirex.stubs.DispenserBoard;
import com.lorrirex.vending.utils.SysPara;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app on its host here, Robolectric: App, then AppActivity with the dispenser board's
 * stand-in on its port, and prints what the screen shows; -Dslot=A1 clicks that slot's button.
 * Run: mvn -q test -Dtest=AppStart [-Dslot=A1]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        DispenserBoard board = new DispenserBoard();
        SysPara.DEV_TTY_DISPENSER = board.path();
        System.out.println("dispenser board stand-in on " + board.path());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs the main-looper work posted during startup before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        String slot = System.getProperty("slot");
        if (slot != null) {
            ViewGroup buttons = activity.findViewById(R.id.bttns);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                TextView button = (TextView) buttons.getChildAt(i);
                if (button.getText().toString().equals(slot)) {
                    System.out.println("click " + slot);
                    AppActivityTest.click(activity, button.getId());
                }
            }
        }

        System.out.println("toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("screen: " + activity.getForegroundFragment().getClass().getSimpleName());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        print(activity.findViewById(R.id.nav_host_fragment_content_main), "  ");
    }

    /**
     * Walks the view tree depth first. A TextView, which includes buttons and edit fields, prints
     * its resource entry name and text. Any other group is searched through its children at the
     * same indent, so the output is a flat list.
     */
    private static void print(View view, String indent) {
        if (view instanceof TextView) {
            String name = view.getResources().getResourceEntryName(view.getId());
            System.out.println(indent + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
