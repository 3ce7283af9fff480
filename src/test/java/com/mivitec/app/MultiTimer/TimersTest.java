/*
 * Drives one timer card on the Timers page through taps and simulated time, checking its text,
 * icons, toasts, alarms, alert dialog and saved state. Each test begins from setUp, which
 * registers the alarm sound, starts the app and adds one fresh card; the tests then press that
 * card's buttons through TestApp helpers and advance the main looper with idle, so countdowns,
 * alerts and auto-loop transitions happen without real waiting. The asserted numbers follow from
 * the card's defaults seen here: three loops of five minutes, sound and vibrate on, auto-loop off.
 */
package com.mivitec.app.MultiTimer;

import static com.mivitec.app.MultiTimer.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {

    /**
     * Every MediaPlayer created during the test, in creation order, so the last entry is the
     * player of the latest alert; filled by the listener that alarmSound registers.
     */
    private List<MediaPlayer> mPlayers;
    private MainActivity mActivity;
    /**
     * The card setUp adds; being new, it sits at the top of the Timers page in edit mode.
     */
    private LooperCard mCard;

    @Before
    public void setUp() {
        // Called before start so that the alarm sound source and the create listener exist before
        // the app can make any player, and every player is recorded.
        mPlayers = alarmSound();
        mActivity = start();
        mCard = addCard(mActivity, TIMERS);
    }

    /**
     * Exposes the alarms scheduled so far through the shadow of the activity's AlarmManager.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Presses a card button that opens a picker dialog and sets one picker in it, then returns the
     * dialog unconfirmed so the caller can set other pickers and choose OK or Cancel. It relies on
     * that button's dialog being the latest one shown.
     */
    private Dialog pick(int button, int picker, int value) {
        click(mCard, button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(picker)).setValue(value);
        return dialog;
    }

    @Test
    public void newCardOpensInEditModeAtTheTop() {
        // Edit mode shows as a 160 dp edit area, a title with a key listener and a Done label; the
        // same three checks giving 0, null and Edit show that pressing edit_view closes it.
        assertEquals(MainActivity.dpToPx(160), mCard.findViewById(R.id.full_stopper_layout).getLayoutParams().height);
        assertNotNull(((EditText) mCard.findViewById(R.id.card_title)).getKeyListener());
        assertEquals("Done", text(mCard, R.id.edit_text));
        // A second new card goes on top and pushes the first card to index 1.
        LooperCard second = addCard(mActivity, TIMERS);
        assertEquals(mCard, cards(mActivity, TIMERS).get(1));

        click(second, R.id.edit_view);
        assertEquals(0, second.findViewById(R.id.full_stopper_layout).getLayoutParams().height);
        assertNull(((EditText) second.findViewById(R.id.card_title)).getKeyListener());
        assertEquals("Edit", text(second, R.id.edit_text));
    }

    @Test
    public void loopsAreSetByQuickButtonsAndDialog() {
        // A quick loop button sets the total and gives only the pressed button the clicked shape.
        click(mCard, R.id.section_2);
        assertEquals("2", text(mCard, R.id.mini_total_loops));
        assertEquals(R.drawable.section_selection_clicked_shape, background(mCard, R.id.section_2));
        assertEquals(R.drawable.section_selection_shape, background(mCard, R.id.section_3));

        // Confirming 7 in the loops dialog writes it on the full-section button and removes the
        // quick button's highlight.
        click(pick(R.id.section_full, R.id.loops_picker, 7), R.id.ok);
        assertEquals("7", text(mCard, R.id.mini_total_loops));
        assertEquals("7  | ...", text(mCard, R.id.section_full));
        assertEquals(R.drawable.section_selection_shape, background(mCard, R.id.section_2));

        // Cancel keeps the earlier total of 7; the dialog's picker still reports 120 as its
        // maximum.
        click(pick(R.id.section_full, R.id.loops_picker, 9), R.id.cancel);
        assertEquals("7", text(mCard, R.id.mini_total_loops));
        assertEquals(120, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.loops_picker)).getMaxValue());
    }

    @Test
    public void loopLengthIsSetByQuickButtonsAndDialog() {
        // The mini display splits a length into hours:minutes and seconds, so ten minutes reads
        // 00:10 and .00.
        click(mCard, R.id.time_10);
        assertEquals("00:10", text(mCard, R.id.mini_current_minutes));
        assertEquals(".00", text(mCard, R.id.mini_current_seconds));

        // One hour, two minutes and three seconds go in on three pickers; after OK the value shows
        // in full on time_more_value, as 01:02 and .03 in the mini display, and the quick 10
        // button loses its highlight.
        Dialog dialog = pick(R.id.time_more, R.id.hours_picker, 1);
        ((NumberPicker) dialog.findViewById(R.id.minutes_picker)).setValue(2);
        ((NumberPicker) dialog.findViewById(R.id.seconds_picker)).setValue(3);
        click(dialog, R.id.ok);
        assertEquals("01:02:03", text(mCard, R.id.time_more_value));
        assertEquals("01:02", text(mCard, R.id.mini_current_minutes));
        assertEquals(".03", text(mCard, R.id.mini_current_seconds));
        assertEquals(R.drawable.section_selection_shape, background(mCard, R.id.time_10));
    }

    @Test
    public void settingsChangeOnlyWhileStopped() {
        // While running, every loop and length control is refused with the same toast.
        click(mCard, R.id.mini_play_button);
        for (int button : new int[] {R.id.section_1, R.id.time_20, R.id.section_full, R.id.time_more}) {
            ShadowToast.reset();
            click(mCard, button);
            assertEquals("Stop the Looper first", ShadowToast.getTextOfLatestToast());
        }
        // A second Play press pauses rather than stops, and a paused card still refuses changes,
        // so the default total of 3 stays.
        click(mCard, R.id.mini_play_button);
        click(mCard, R.id.section_1);
        assertEquals("Stop the Looper first", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(mCard, R.id.mini_total_loops));
    }

    @Test
    public void playPauseStopAndSkip() {
        // With the default five-minute loop, 61 seconds of running leave 3:59, which the
        // hours:minutes field shows as 00:03.
        click(mCard, R.id.mini_play_button);
        idle(61000);
        assertEquals("00:03", text(mCard, R.id.mini_current_minutes));
        assertEquals(R.drawable.pause_icon, background(mCard, R.id.mini_play_button));
        assertTrue(text(mCard, R.id.finish_time).matches("\\d\\d:\\d\\d [AP]M"));
        assertTrue(text(mCard, R.id.total_finish_time).startsWith("Today, "));
        // Running schedules an RTC_WAKEUP alarm whose PendingIntent targets AlarmReceiver and
        // carries the card id as its request code.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(mCard.getCardId(), shadowOf(alarm.operation).getRequestCode());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Pausing cancels the alarm, and the seconds display stays frozen through 5 seconds of
        // looper time.
        click(mCard, R.id.mini_play_button);
        assertNull(alarms().getNextScheduledAlarm());
        String paused = text(mCard, R.id.mini_current_seconds);
        idle(5000);
        assertEquals(paused, text(mCard, R.id.mini_current_seconds));
        assertEquals(R.drawable.play_button_3, background(mCard, R.id.mini_play_button));

        // Skipping a paused loop moves to loop 2 with a full five minutes.
        click(mCard, R.id.skip_loop);
        assertEquals("2", text(mCard, R.id.mini_current_loop));
        assertEquals("00:05", text(mCard, R.id.mini_current_minutes));
        click(mCard, R.id.mini_play_button);
        idle(10000);
        // Stop after 10 seconds of running resets to loop 1 and the full 5:00.
        click(mCard, R.id.stop);
        assertEquals("1", text(mCard, R.id.mini_current_loop));
        assertEquals("00:05", text(mCard, R.id.mini_current_minutes));
        assertEquals(".00", text(mCard, R.id.mini_current_seconds));

        // Skipping past the last of three loops wraps to loop 1 and leaves the timer stopped.
        click(mCard, R.id.skip_loop);
        click(mCard, R.id.skip_loop);
        assertEquals("3", text(mCard, R.id.mini_current_loop));
        click(mCard, R.id.skip_loop);
        assertEquals("1", text(mCard, R.id.mini_current_loop));
        assertEquals(TimerManager.TimerStatus.STOPPED, ((TimerCard) mCard).getStatus());
    }

    @Test
    public void skippingARunningLoopLeavesOnlyTheNextLoopsAlarm() {
        // Without auto-loop, a skip during a run removes the alarm and waits paused on the next
        // loop.
        click(mCard, R.id.mini_play_button);
        idle(10000);
        click(mCard, R.id.skip_loop);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("2", text(mCard, R.id.mini_current_loop));
        assertEquals(TimerManager.TimerStatus.PAUSED, ((TimerCard) mCard).getStatus());

        // With auto-loop on, the skip keeps the card running on loop 3 with exactly one alarm, due
        // a full loop of 5 × 60000 ms from now.
        click(mCard, R.id.auto_loop);
        click(mCard, R.id.mini_play_button);
        idle(10000);
        // Clicked directly rather than through click, so no settle time passes before the alarm's
        // trigger time is compared with the current clock.
        mCard.findViewById(R.id.skip_loop).performClick();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(ShadowSystem.currentTimeMillis() + 5 * 60000, scheduled.get(0).getTriggerAtMs());
        assertEquals("3", text(mCard, R.id.mini_current_loop));
        assertEquals(TimerManager.TimerStatus.RUNNING, ((TimerCard) mCard).getStatus());
    }

    @Test
    public void loopEndAlertsUntilDismissed() {
        // This title is expected again in the alert dialog.
        EditText title = (EditText) mCard.findViewById(R.id.card_title);
        title.setText("Tea");
        click(mCard, R.id.section_2);
        // Pressed directly, so the idle that follows alone carries the card 100 ms past the end of
        // its first five-minute loop.
        mCard.findViewById(R.id.mini_play_button).performClick();
        idle(5 * 60000 + 100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Tea", text(dialog.getWindow().getDecorView(), R.id.card_title));
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.dismiss_msg).startsWith("Loop 1/2 Finished"));
        // The newest player belongs to this alert: it must be playing, the vibrator running and
        // the card's clock icon carrying a rotate animation.
        MediaPlayer player = mPlayers.get(mPlayers.size() - 1);
        assertTrue(player.isPlaying());
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        View clock = mCard.findViewById(R.id.shaking_clock);
        assertTrue(shadowOf(clock).getAnimations().get(0) instanceof RotateAnimation);
        // Without auto-loop the next loop waits for Play.
        assertEquals("2", text(mCard, R.id.mini_current_loop));
        assertEquals(TimerManager.TimerStatus.PAUSED, ((TimerCard) mCard).getStatus());

        // Dismiss closes the dialog and stops both sound and vibration.
        click(dialog, R.id.dismiss);
        assertFalse(dialog.isShowing());
        assertFalse(player.isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());

        // Playing again runs loop 2 to its end; the same dialog object shows the second alert, now
        // reading Loop 2/2.
        click(mCard, R.id.mini_play_button);
        idle(5 * 60000);
        // The first loop's player is released when the next loop's alert starts.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        player = mPlayers.get(mPlayers.size() - 1);
        assertTrue(player.isPlaying());
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.dismiss_msg).startsWith("Loop 2/2 Finished"));
        // A volume-up key press on the dialog also silences the alert.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(player.isPlaying());
        // Past the last loop the timer is stopped and back at loop 1.
        assertEquals(TimerManager.TimerStatus.STOPPED, ((TimerCard) mCard).getStatus());
        assertEquals("1", text(mCard, R.id.mini_current_loop));
    }

    @Test
    public void autoLoopRunsTheNextLoopAndQuietCardsDoNotAlert() {
        // Sound and vibrate start on, so one press each turns them off; auto-loop starts off, so
        // one press turns it on.
        click(mCard, R.id.sound_on);
        click(mCard, R.id.vibrate_on);
        click(mCard, R.id.auto_loop);
        click(mCard, R.id.section_2);
        click(mCard, R.id.mini_play_button);
        // Counting players before the loop ends shows that a silent alert creates no new player.
        int players = mPlayers.size();
        idle(5 * 60000);
        assertEquals(TimerManager.TimerStatus.RUNNING, ((TimerCard) mCard).getStatus());
        assertEquals("2", text(mCard, R.id.mini_current_loop));
        assertEquals(players, mPlayers.size());
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
        // The second and last loop ends and the card stops without any press.
        idle(5 * 60000);
        assertEquals(TimerManager.TimerStatus.STOPPED, ((TimerCard) mCard).getStatus());
    }

    @Test
    public void alertButtonsToggle() {
        // Each row holds a button id and the backgrounds expected after its first and second
        // press; two presses bring every button back to its starting state.
        int[][] buttons = {
                {R.id.sound_on, R.drawable.sound_off, R.drawable.sound_on},
                {R.id.vibrate_on, R.drawable.vibrate_icon, R.drawable.vibrate_icon_clicked},
                {R.id.auto_loop, R.drawable.autoloop_on, R.drawable.autoloop_off}};
        String[][] toasts = {{"sound off", "sound on"}, {"vibrate off", "vibrate on"}, {"AutoLoop on", "AutoLoop off"}};
        for (int i = 0; i < buttons.length; i++) {
            for (int press = 0; press < 2; press++) {
                click(mCard, buttons[i][0]);
                assertEquals(buttons[i][1 + press], background(mCard, buttons[i][0]));
                assertEquals(toasts[i][press], ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void alarmBringsMainActivityOverTheLockScreen() {
        ((EditText) mCard.findViewById(R.id.card_title)).setText("Tea");
        // The intent saved in the scheduled alarm is handed straight to AlarmReceiver.onReceive,
        // as when the alarm fires.
        click(mCard, R.id.mini_play_button);
        Intent alarm = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        new AlarmReceiver().onReceive(mActivity, alarm);
        // The receiver toasts the card title and loop 1 of the default 3, and starts MainActivity.
        assertEquals("Card Tea finished loop 1/3", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(mActivity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // MainActivity built from that started intent must set the window flags that show it over
        // the lock screen, turn the screen on and dismiss the keyguard.
        MainActivity woken = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        int flags = woken.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
    }

    @Test
    public void cardsComeBackAfterARestart() {
        ((EditText) mCard.findViewById(R.id.card_title)).setText("Tea, green");
        click(mCard, R.id.section_4);
        click(mCard, R.id.time_10);
        click(mCard, R.id.vibrate_on);
        // These presses give the card 4 loops of 10 minutes, vibrate off and loop 2 after a skip;
        // it is then running with auto-loop on.
        click(mCard, R.id.skip_loop);
        click(mCard, R.id.mini_play_button);
        click(mCard, R.id.auto_loop);
        LooperCard untitled = addCard(mActivity, TIMERS);
        click(untitled, R.id.time_20);

        // Three minutes pass while the app is gone, and the restored running card must account for
        // them.
        mActivity = restart(Duration.ofMinutes(3));
        List<LooperCard> cards = cards(mActivity, TIMERS);
        assertEquals(2, cards.size());
        // The untitled card added last is restored on top, keeping its 20-minute length.
        assertEquals("", cards.get(0).getTitle());
        assertEquals("00:20", text(cards.get(0), R.id.mini_current_minutes));
        LooperCard tea = cards.get(1);
        assertEquals("Tea, green", tea.getTitle());
        assertEquals("2", text(tea, R.id.mini_current_loop));
        assertEquals("4", text(tea, R.id.mini_total_loops));
        assertEquals(TimerManager.TimerStatus.RUNNING, ((TimerCard) tea).getStatus());
        // 10 minutes less the 3 away and the few seconds of the test's taps.
        assertEquals("00:06", text(tea, R.id.mini_current_minutes));
        assertEquals(R.drawable.sound_on, background(tea, R.id.sound_on));
        assertEquals(R.drawable.vibrate_icon, background(tea, R.id.vibrate_on));
        assertEquals(R.drawable.autoloop_on, background(tea, R.id.auto_loop));
        idle(2000);
        assertEquals("00:06", text(tea, R.id.mini_current_minutes));
    }
}
