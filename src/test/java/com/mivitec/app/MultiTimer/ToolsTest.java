/*
 * Checks the tool dialogs and switches reached from the main screen by their visible labels
 * (calculator, dates, units converter, screen-on toggle) and the first-start introduction. Buttons
 * without ids are found by the text they show through TestApp.tap, and shown asserts that a dialog
 * is up before its views are searched.
 */
package com.mivitec.app.MultiTimer;

import static com.mivitec.app.MultiTimer.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CalendarView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private static View shown(Dialog dialog) {
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /**
     * Taps each label in order, settling after every tap as a user keying in a sum.
     */
    private static void keys(View calculator, String... labels) {
        for (String label : labels) {
            tap(calculator, label);
        }
    }

    @Test
    public void calculatorComputes() {
        MainActivity activity = start();
        tap(activity.getWindow().getDecorView(), "Calc");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View calculator = shown(dialog);
        // The display shows the operand being typed, so 12 + 30 reads 30 until = gives 42.
        keys(calculator, "1", "2", "+", "3", "0");
        assertEquals("30", text(calculator, R.id.calculator_display));
        keys(calculator, "=");
        assertEquals("42", text(calculator, R.id.calculator_display));
        keys(calculator, "C");
        assertEquals("0", text(calculator, R.id.calculator_display));
        keys(calculator, "7", "÷", "2", "=");
        assertEquals("3.5", text(calculator, R.id.calculator_display));
        // Operators apply left to right: 9 − 4 gives 5, then × 3 gives 15 rather than 9 − 12.
        keys(calculator, "C", "9", "−", "4", "×", "3", "=");
        assertEquals("15", text(calculator, R.id.calculator_display));
        click(calculator, R.id.close);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void calendarAndUnitsConverterOpenAndClose() {
        MainActivity activity = start();
        tap(activity.getWindow().getDecorView(), "Dates");
        Dialog calendar = ShadowDialog.getLatestDialog();
        CalendarView view = (CalendarView) shown(calendar).findViewById(R.id.calendar_view);
        // The app reads the clock that the main looper advances.
        assertEquals(ShadowSystem.currentTimeMillis() + 1000000000, view.getMaxDate(), 60000);
        click(shown(calendar), R.id.close);
        assertFalse(calendar.isShowing());

        tap(activity.getWindow().getDecorView(), "Units");
        Dialog converter = ShadowDialog.getLatestDialog();
        // Each tool opens its own dialog, so the converter must not be the calendar dialog.
        assertTrue(converter != calendar);
        click(shown(converter), R.id.close);
        assertFalse(converter.isShowing());
    }

    @Test
    public void screenOnToggles() {
        MainActivity activity = start();
        View screen = activity.getWindow().getDecorView();
        ToggleButton mode = (ToggleButton) activity.findViewById(R.id.screen_toggle_mode);
        // Screen sets the keep-screen-on window flag, the clicked icon and the toggle, with a
        // toast; a second tap reverses all three.
        tap(screen, "Screen");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(R.drawable.screen_icon_looper_clicked, background(screen, R.id.screen_on));
        assertTrue(mode.isChecked());
        assertEquals("screen timeout off", ShadowToast.getTextOfLatestToast());
        tap(screen, "Screen");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(R.drawable.screen_icon_looper, background(screen, R.id.screen_on));
        assertFalse(mode.isChecked());
        assertEquals("screen timeout on", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls up to 100 times with 20 ms sleeps, about two seconds of real time, since the started
     * activity appears only after that read; returns null if none did.
     */
    private static Intent startedOnFirstRun(MainActivity activity) throws InterruptedException {
        // The first-start flag is read off the main thread.
        for (int wait = 0; wait < 100; wait++) {
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void introShowsOnTheFirstStartOnly() throws InterruptedException {
        // Without TestApp.start the first-start flag is never cleared beforehand, so the first
        // launch opens IntroActivity and the second does not.
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        Intent intro = startedOnFirstRun(first);
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertNull(startedOnFirstRun(Robolectric.setupActivity(MainActivity.class)));

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        // The intro's close button finishes the activity.
        click(activity.getWindow().getDecorView(), R.id.close);
        assertTrue(activity.isFinishing());
    }
}
