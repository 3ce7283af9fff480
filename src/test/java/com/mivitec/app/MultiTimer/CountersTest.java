/*
 * Tests a counter card on the counters page under Robolectric: tap and hold on the plus and minus
 * buttons, the target dialog and status banner, and saving cards across a restart. Each test
 * starts the app, opens the counters tab and adds a fresh card, which press and setTarget then act
 * on.
 */
package com.mivitec.app.MultiTimer;

import static com.mivitec.app.MultiTimer.TestApp.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CountersTest {

    private MainActivity mActivity;
    private LooperCard mCard;

    @Before
    public void setUp() {
        mActivity = start();
        click(mActivity.getWindow().getDecorView(), R.id.counters_tab);
        mCard = addCard(mActivity, COUNTERS);
    }

    /** Presses the button, holds it for the given time and lets go. */
    private void press(int button, long holdMillis) {
        long now = SystemClock.uptimeMillis();
        mCard.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The hold is the simulated time idle lets pass between the down and the up event, both
        // stamped with the current uptime.
        idle(holdMillis);
        now = SystemClock.uptimeMillis();
        mCard.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void setTarget(int target) {
        click(mCard, R.id.set_target_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.target_picker);
        // The picker must allow targets up to 999.
        assertEquals(999, picker.getMaxValue());
        picker.setValue(target);
        click(dialog, R.id.ok);
    }

    @Test
    public void plusAndMinusStepOncePerTapAndRepeatWhileHeld() {
        press(R.id.increase_button, 100);
        press(R.id.increase_button, 100);
        assertEquals("02", text(mCard, R.id.current_value));
        press(R.id.decrease_button, 100);
        assertEquals("01", text(mCard, R.id.current_value));
        // 500 ms before repeating, then a step every 100 ms, and one more on release.
        press(R.id.increase_button, 1000);
        // From 01, six repeats during the hold and one on release give 08.
        assertEquals("08", text(mCard, R.id.current_value));
        idle(1000);
        // Nothing repeats once the button is released.
        assertEquals("08", text(mCard, R.id.current_value));
        press(R.id.decrease_button, 1000);
        // The same hold on minus takes the seven steps back.
        assertEquals("01", text(mCard, R.id.current_value));
    }

    @Test
    public void bannerShowsDoneOnceTheTargetIsReached() {
        assertEquals(R.drawable.status_banner_shape_undone, background(mCard, R.id.status_bar));
        press(R.id.increase_button, 10);
        // A count of 1 with no target set still shows undone.
        assertEquals(R.drawable.status_banner_shape_undone, background(mCard, R.id.status_bar));
        setTarget(2);
        assertEquals("02", text(mCard, R.id.target_text));
        assertEquals(R.drawable.status_banner_shape_undone, background(mCard, R.id.status_bar));
        press(R.id.increase_button, 10);
        // Reaching the target, 2 of 2, switches the banner to done.
        assertEquals(R.drawable.status_banner_shape_done, background(mCard, R.id.status_bar));

        menu(mCard, "Reset counter");
        assertEquals("00", text(mCard, R.id.current_value));
        assertEquals(R.drawable.status_banner_shape_undone, background(mCard, R.id.status_bar));
    }

    @Test
    public void countersComeBackAfterARestart() {
        // The comma exercises the escaping of saved comma separated records.
        mCard.setTitle("Push-ups, 3 sets");
        setTarget(7);
        press(R.id.increase_button, 10);
        addCard(mActivity, COUNTERS);

        mActivity = restart(Duration.ofMinutes(1));
        click(mActivity.getWindow().getDecorView(), R.id.counters_tab);
        // After the restart the card added last is first, so the edited card is at index 1.
        LooperCard restored = cards(mActivity, COUNTERS).get(1);
        assertEquals("Push-ups, 3 sets", restored.getTitle());
        assertEquals("01", text(restored, R.id.current_value));
        assertEquals("7", text(restored, R.id.target_text));
        // The untouched card comes back with an empty title and target 0.
        assertEquals("", cards(mActivity, COUNTERS).get(0).getTitle());
        assertEquals("0", text(cards(mActivity, COUNTERS).get(0), R.id.target_text));
    }
}
