/*
 * Tests a stopwatch card under Robolectric: running, laps, pause, reset, delete with undo, and
 * restoring running and paused stopwatches after a restart. The clock reading is split over two
 * views, whole time with a trailing dot in stopwatch_clock and hundredths in seconds_view.
 */
package com.mivitec.app.MultiTimer;

import static com.mivitec.app.MultiTimer.TestApp.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StopwatchTest {

    private MainActivity mActivity;
    private LooperCard mCard;

    @Before
    public void setUp() {
        mActivity = start();
        click(mActivity.getWindow().getDecorView(), R.id.stopwatch_tab);
        mCard = addCard(mActivity, STOPWATCH);
    }

    /**
     * Lap rows are newest first, so row 0 holds the latest lap.
     */
    private static void assertLap(LooperCard card, int row, String index, String time, String difference) {
        View lap = ((ViewGroup) card.findViewById(R.id.laps_layout)).getChildAt(row);
        assertEquals(index, text(lap, R.id.lap_index));
        assertEquals(time, text(lap, R.id.lap_time));
        assertEquals(difference, text(lap, R.id.lap_difference));
    }

    /** Taps the button without the settling pause, so the clock reads as the test sets it. */
    private void tap(int id) {
        mCard.findViewById(id).performClick();
    }

    @Test
    public void playLapPauseAndReset() {
        tap(R.id.play_pause);
        idle(1500);
        assertEquals("00:00:01.", text(mCard, R.id.stopwatch_clock));
        // 1.5 s shows as 00:00:01. plus 50 hundredths.
        assertEquals("50", text(mCard, R.id.seconds_view));
        tap(R.id.reset_lap);
        idle(2000);
        tap(R.id.reset_lap);
        // Laps taken at 1.5 s and 3.5 s show whole seconds, 01 and 03; the later one's difference
        // is +2 s, and the first lap's difference equals its own time.
        assertEquals(2, ((ViewGroup) mCard.findViewById(R.id.laps_layout)).getChildCount());
        assertLap(mCard, 0, "02", "00:00:03", "+00:00:02");
        assertLap(mCard, 1, "01", "00:00:01", "+00:00:01");

        tap(R.id.play_pause);
        assertEquals("Play", text(mCard, R.id.play_pause));
        // While paused the lap button reads Reset.
        assertEquals("Reset", text(mCard, R.id.reset_lap));
        idle(5000);
        // A paused clock keeps 00:00:03. through 5 s of idling.
        assertEquals("00:00:03.", text(mCard, R.id.stopwatch_clock));

        // click, unlike tap, includes the settling pause; reset clears laps, hides the reset
        // button and collapses the lap list's height to 0.
        click(mCard, R.id.reset_lap);
        assertEquals("00:00:00.", text(mCard, R.id.stopwatch_clock));
        assertEquals(0, ((ViewGroup) mCard.findViewById(R.id.laps_layout)).getChildCount());
        assertEquals(View.GONE, mCard.findViewById(R.id.reset_lap).getVisibility());
        assertEquals(0, mCard.findViewById(R.id.nested_scollview).getLayoutParams().height);

        // A deleted running stopwatch stops ticking; undo puts it back running.
        tap(R.id.play_pause);
        menu(mCard, "Delete");
        String deleted = text(mCard, R.id.stopwatch_clock);
        idle(2000);
        // While deleted the clock text does not change as time passes.
        assertEquals(deleted, text(mCard, R.id.stopwatch_clock));
        click(mActivity.getWindow().getDecorView(), R.id.snackbar_action);
        assertEquals("00:00:11.", text(mCard, R.id.stopwatch_clock));
    }

    @Test
    public void stopwatchesComeBackAfterARestart() {
        // A comma in the title exercises the escaping of saved records.
        mCard.setTitle("Run, 5 km");
        tap(R.id.play_pause);
        idle(1000);
        tap(R.id.reset_lap);
        idle(1000);
        tap(R.id.reset_lap);
        // The second card runs 2 s and is paused, so it returns paused at 00:00:02.
        LooperCard paused = addCard(mActivity, STOPWATCH);
        paused.findViewById(R.id.play_pause).performClick();
        idle(2000);
        paused.findViewById(R.id.play_pause).performClick();

        mActivity = restart(Duration.ofMinutes(1));
        click(mActivity.getWindow().getDecorView(), R.id.stopwatch_tab);
        LooperCard running = cards(mActivity, STOPWATCH).get(1);
        assertEquals("Run, 5 km", running.getTitle());
        // 7 s before leaving, a minute away, and two settling pauses of 3 s after the restart.
        assertEquals("00:01:13.", text(running, R.id.stopwatch_clock));
        // It is still running after the restart, so the button offers Pause.
        assertEquals("Pause", text(running, R.id.play_pause));
        assertLap(running, 0, "02", "00:00:02", "+00:00:01");
        assertLap(running, 1, "01", "00:00:01", "+00:00:01");
        assertEquals("", cards(mActivity, STOPWATCH).get(0).getTitle());
        assertEquals("00:00:02.", text(cards(mActivity, STOPWATCH).get(0), R.id.stopwatch_clock));
    }
}
