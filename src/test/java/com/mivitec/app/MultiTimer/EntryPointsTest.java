/*
 * Tests the app's entry points outside the main screen under Robolectric: the alarm activity and
 * its dialog, the timer service with a fragment registered as client, and the GIF web view. setUp
 * keeps the player list from alarmSound, and each alarm activity built adds one player, so the
 * test indexes players in build order.
 */
package com.mivitec.app.MultiTimer;

import static com.mivitec.app.MultiTimer.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    private List<MediaPlayer> mPlayers;

    @Before
    public void setUp() {
        mPlayers = alarmSound();
    }

    private AlarmActivity alarm(boolean withExtras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class);
        // Without these extras the message shows -1 for both loop numbers, as the third case
        // checks.
        if (withExtras) {
            intent.putExtra("card_name", "Tea").putExtra("card_finished_loop", 2).putExtra("card_total_loops", 5);
        }
        return Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
    }

    @Test
    public void alarmActivityAlertsUntilDismissed() {
        AlarmActivity activity = alarm(true);
        // The alarm content lives in a dialog, so views are found in the latest dialog's decor
        // view rather than the activity's.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Tea", text(dialog, R.id.card_title));
        assertEquals("Loop 2/5 Finished, sound alert on.\nPress dismiss below..", text(dialog, R.id.dismiss_msg));
        assertTrue(mPlayers.get(0).isPlaying());
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The vibration runs for 2000 ms.
        assertEquals(2000, shadowOf(vibrator).getMilliseconds());
        click(dialog, R.id.dismiss);
        assertFalse(mPlayers.get(0).isPlaying());
        assertTrue(activity.isFinishing());

        activity = alarm(true);
        // Cancelling the dialog, as Back would, also stops the sound and finishes the activity
        // once settle runs the pending work.
        ShadowDialog.getLatestDialog().cancel();
        settle();
        assertFalse(mPlayers.get(1).isPlaying());
        assertTrue(activity.isFinishing());

        activity = alarm(false);
        assertEquals("Loop -1/-1 Finished, sound alert on.\nPress dismiss below..",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dismiss_msg));
        // The view-cards button stops the sound, starts MainActivity and finishes the alarm.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.view_cards);
        assertFalse(mPlayers.get(2).isPlaying());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Turning the screen builds the activity anew: only the new player sounds.
        Robolectric.buildActivity(AlarmActivity.class).setup().recreate();
        // The first instance's player is released to END while the second instance's player
        // sounds.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mPlayers.get(3)).getState());
        assertTrue(mPlayers.get(4).isPlaying());
    }

    /** The client a looper screen registers with the service. */
    public static class Client extends Fragment implements TimerService.Callbacks {
        /**
         * Times passed to each tick, in arrival order.
         */
        final List<Double> mTicks = new ArrayList<>();
        final List<Long> mFinished = new ArrayList<>();

        @Override
        public void updateClientOnFinish(long timerId) {
            mFinished.add(timerId);
        }

        @Override
        public void updateClientOnTick(double time, long timerId) {
            mTicks.add(time);
        }
    }

    @Test
    public void timerServiceTicksAndFinishes() {
        // startCommand passes flags 0 and start id 1; the started service shows a foreground
        // notification.
        ServiceController<TimerService> controller = Robolectric.buildService(TimerService.class).create().startCommand(0, 1);
        TimerService created = controller.get();
        assertNotNull(shadowOf(created).getLastForegroundNotification());
        // The local binder hands back the service itself, so the test calls it directly.
        TimerService service = ((TimerService.LocalBinder) created.onBind(new Intent())).getServiceInstance();
        Client client = new Client();
        service.registerClient(client);

        service.createNewTimerElement(7, 3000);
        service.startTimer(7);
        assertEquals("Counter started", ShadowToast.getTextOfLatestToast());
        idle(1500);
        assertEquals(2, client.mTicks.size());
        // The second tick reports 2000, within 1, after 1.5 s of a timer made with 3000.
        assertEquals(2000, client.mTicks.get(1), 1);
        service.pauseTimer(7);
        idle(3000);
        // A paused timer sends no ticks and is not finished.
        assertEquals(2, client.mTicks.size());
        assertFalse(service.isTimerFinished(7));

        service.startTimer(7);
        idle(4000);
        assertTrue(service.isTimerFinished(7));
        int ticks = client.mTicks.size();
        idle(3000);
        assertEquals(ticks, client.mTicks.size());
        // Once finished it stops ticking, and the test expects no finish callback here.
        assertTrue(client.mFinished.isEmpty());

        service.setTimerFinished(7, false);
        // setTimerFinished with false clears the finished flag.
        assertFalse(service.isTimerFinished(7));
        service.createNewTimerElement(8, 60000);
        service.startTimer(8);
        idle(1000);
        service.stopTimer(8);
        ticks = client.mTicks.size();
        idle(3000);
        // A stopped timer sends no more ticks.
        assertEquals(ticks, client.mTicks.size());
        assertFalse(service.isTimerFinished(99));
        // An unknown id reads as not finished, and setting it returns false.
        assertFalse(service.setTimerFinished(99, true));

        // A destroyed service stops ticking the timers that still run.
        service.startTimer(8);
        controller.destroy();
        ticks = client.mTicks.size();
        idle(3000);
        assertEquals(ticks, client.mTicks.size());
    }

    @Test
    public void gifWebViewLoadsTheBundledGif() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GifWebView view = new GifWebView(context);
        // The view loads the GIF from the app's assets through the android_asset file URL, and the
        // asset must be present and not empty.
        assertEquals("file:///android_asset/loading.gif", shadowOf(view).getLastLoadedUrl());
        assertTrue(context.getAssets().open("loading.gif").read() != -1);
    }
}
