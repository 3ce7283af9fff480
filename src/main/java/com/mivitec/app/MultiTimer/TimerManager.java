/*
 * Drives one timer card's countdown: a loop length counted down in one-second ticks and repeated
 * for a number of loops, with pause, resume, stop and skip. A CountDownTimer is built from the
 * remaining milliseconds on each start or resume. Its ticks refresh the card's text views, and its
 * finish calls onLoopFinished, which either queues the next loop in PAUSED state and tells the
 * owning card, or ends the run and resets it. Loop ends can show a dialog, repeat the alarm sound
 * and vibrate. State is written as a comma-separated string and restored, subtracting the time
 * spent away.
 */
package com.mivitec.app.MultiTimer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Timer manager class.
 * Each object spawned from this class is a timer card the user sees.
 * Can manage single loops or different loops.
 */
public class TimerManager {
    public static String TAG = "TimerManager";

    /**
     * STOPPED at construction, after stop() and after the last loop; RUNNING while counting;
     * PAUSED after pause() and between loops.
     */
    public static enum TimerStatus {
        RUNNING,
        PAUSED,
        STOPPED
    }

    /* Parameters used for vibrating */
    public static final long VIBRATION_LENGTH = 2000;

    /* Stopper handlers for internal logic */
    private CountDownTimer mTimer;

    /* Stopper parameters */
    private long mRemainingMillis;
    /**
     * Length of one loop in milliseconds; mRemainingMillis is reset to this value at the start of
     * each loop.
     */
    private long mLoopTime;
    private int mTotalLoops;
    /**
     * 1-based index of the loop in progress, from 1 to mTotalLoops.
     */
    private int mCurrentLoop;
    private boolean mIsVibrate;
    private boolean mIsSound;
    private TimerStatus mStatus;
    private boolean mIsContinuous;

    /* Relations within the application */
    private final TimerCard mRoot;
    private Context mContextActivity;

    /* views that belongs to the stopper */
    private final TextView mMiniSecondsView;
    private final TextView mMiniMinutesView;
    private final TextView mFinishTimeView;
    private final TextView mTotalFinishTimeView;
    private final TextView mMiniCurrentLoop;
    private final TextView mMiniTotalLoopsView;
    private final LinearLayout mCurrentLoopLayout;

    /* Alerts parameters - sounds, vibrations and their dialog */
    private MediaPlayer mAlertPlayer;
    private static final int ALARMS_REPEAT_COUNT = 3;
    /**
     * Repeats left for the alarm sound; it counts down on each completion and is reset to
     * ALARMS_REPEAT_COUNT when it runs out or when a playing alarm is stopped.
     */
    private int mAlarmsRepeatCount = ALARMS_REPEAT_COUNT;
    private Vibrator mVibrator;
    private Dialog mDismissSoundAlertDialog;

    /**
     * Create a stopper instance
     */
    TimerManager(int nLoops, long nLoopTime, Context activity,
                        TimerCard root) {
        mTotalLoops = nLoops;
        mLoopTime = nLoopTime;
        mStatus = TimerStatus.STOPPED;
        mContextActivity = activity;
        mIsVibrate = false;
        mIsSound = false;
        mIsContinuous = false;
        mRoot = root;
        mRemainingMillis = mLoopTime;
        Log.d("RR 2", "" + mRemainingMillis);
        mCurrentLoop = 1;
        // The root card must already contain these views; they are looked up once and kept.
        mMiniSecondsView = mRoot.findViewById(R.id.mini_current_seconds);
        mMiniMinutesView = mRoot.findViewById(R.id.mini_current_minutes);
        mFinishTimeView = mRoot.findViewById(R.id.finish_time);
        mTotalFinishTimeView = mRoot.findViewById(R.id.total_finish_time);
        mMiniCurrentLoop = mRoot.findViewById(R.id.mini_current_loop);
        mCurrentLoopLayout = mRoot.findViewById(R.id.mini_loop_layout);
        mMiniTotalLoopsView = mRoot.findViewById(R.id.mini_total_loops);
        mVibrator = (Vibrator) mContextActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // Shows the full loop length before any run.
        setStopperTimeViews(mLoopTime);

    }

    public void increaseCurrentLoopByOne() {
        // On the last loop, advancing ends the whole run instead of going past mTotalLoops.
        if (mCurrentLoop == mTotalLoops)
            onStopperFinished();
        else {
            mCurrentLoop++;

            // -1 leaves the total loops view unchanged.
            setSectionsViews(mCurrentLoop, -1);
        }
    }

    public int getCurrentLoop() {
        return mCurrentLoop;
    }

    public int getTotalLoops() {
        return mTotalLoops;
    }

    public long getRemainingTime() {
        return mRemainingMillis;
    }

    public boolean setSound(Boolean isSound) {
        // Returns the previous setting, not the new one; setVibrate and setAutoLoop do the same.
        boolean prevStatus = mIsSound;
        mIsSound = isSound;
        return prevStatus;
    }

    public boolean setVibrate(Boolean isVibrate) {
        boolean prevStatus = mIsVibrate;
        mIsVibrate = isVibrate;
        return prevStatus;
    }

    public boolean setAutoLoop(Boolean isContinuous) {
        boolean prevStatus = mIsContinuous;
        mIsContinuous = isContinuous;
        return prevStatus;
    }

    public long getLoopLength() {
        return mLoopTime;
    }

    public void mute() {
        // Stops the alarm only while the loop dialog is visible, so createDismissAlarmDialog must
        // have run first.
        if (mDismissSoundAlertDialog.isShowing()) {
            stopAlarm();
        }
    }

    public boolean isStartNextLoop() {
        return mIsContinuous;
    }

    public void skipCurrentLoop() {
        // onLoopFinished cancels mTimer, so a timer is created here if none exists yet, for
        // example before the first start.
        if (mTimer == null)
            mTimer = createCountDown(mRemainingMillis);
        // false skips the dialog, sound and vibration.
        onLoopFinished(false);
        animateSkipLoop();
    }

    private void animateSkipLoop() {
        Utility.animateBlinkView(mCurrentLoopLayout);
    }

    public void start() {
        mStatus = TimerStatus.RUNNING;
        setSectionsViews(mCurrentLoop, mTotalLoops);
        Log.d(TAG, "Remaining time in start is: " + mRemainingMillis);
        // The countdown starts from mRemainingMillis, so starting after a restore or a pause
        // continues from the saved remainder rather than from a full loop.
        mTimer = createCountDown(mRemainingMillis);

        mTimer.start();
    }

    public void stop() {
        mStatus = TimerStatus.STOPPED;
        if (mTimer != null)
            mTimer.cancel();
        // Stopping resets the time of the current loop but keeps mCurrentLoop.
        mRemainingMillis = mLoopTime;
        Log.d("RR 3", "" + mRemainingMillis);
        setStopperTimeViews(mRemainingMillis);
    }

    public void pause() {
        // A stopped timer stays STOPPED; only RUNNING or PAUSED become PAUSED.
        if (mStatus != TimerStatus.STOPPED) {
            mStatus = TimerStatus.PAUSED;
            cancelTimer();
        }
    }

    public void cancelTimer() {
        if (mTimer != null )
            mTimer.cancel();
    }

    public void resume() {
        // Only PAUSED resumes; the cancelled CountDownTimer is replaced by a new one built from
        // the remaining time.
        if (mStatus != TimerStatus.STOPPED && mStatus != TimerStatus.RUNNING) {
            mStatus = TimerStatus.RUNNING;
            mTimer = createCountDown(mRemainingMillis);
            mTimer.start();
        }
    }

    public void onLoopFinished(boolean isAlert) {
        // Alerts run before the status changes, while it is not STOPPED, so vibrate and playSound
        // still fire on the last loop.
        if (isAlert) {
            showLoopDialog();
            playSound();
            vibrate();
        }
        if (mCurrentLoop == mTotalLoops) {
            Log.d("Stopper", "Finished");
            onStopperFinished();
        }
        else {
            mRemainingMillis = mLoopTime;
            Log.d("RR 4", "" + mRemainingMillis);
            mCurrentLoop++;
            setStopperTimeViews(mLoopTime);
            // Between loops the timer waits in PAUSED with a full loop queued, and the owning card
            // is told afterwards.
            mStatus = TimerStatus.PAUSED;
            setSectionsViews(mCurrentLoop, -1);
            mTimer.cancel();
            mRoot.onLoopFinished(isAlert);
        }
    }

    private void showLoopDialog() {

        // create dialog with sound loop
        updateDismissMessage();
        if (!mDismissSoundAlertDialog.isShowing())
            mDismissSoundAlertDialog.show();

    }

    private void onStopperFinished() {
        mRemainingMillis = mLoopTime;
        Log.d("RR 5", "" + mRemainingMillis);

        mStatus = TimerStatus.STOPPED;
        mTimer.cancel();
        // update only applies when STOPPED, so the status is set first; it then resets
        // mCurrentLoop to 1 and the views for a fresh run with the same settings.
        update(mTotalLoops, getLoopLength());
        mRoot.onStopperFinished();
    }

    public boolean invertContinuousLooperStatus() {
        mIsContinuous = !mIsContinuous;
        return mIsContinuous;
    }

    public boolean invertVibrationStatus() {
        mIsVibrate = !mIsVibrate;
        return mIsVibrate;
    }

    public boolean invertSoundStatus() {
        mIsSound = !mIsSound;
        return mIsSound;
    }

    public TimerStatus status() {
        return mStatus;
    }

    public void update(int loops, long time) {
        // Ignored unless STOPPED, so loop count and length cannot change mid-run.
        if (mStatus == TimerStatus.STOPPED) {
            mLoopTime = time;
            mTotalLoops = loops;
            mCurrentLoop = 1;

            mRemainingMillis = mLoopTime;
            Log.d("RR", "" + mRemainingMillis);

            setSectionsViews(mCurrentLoop, mTotalLoops);
            setStopperTimeViews(mLoopTime);
        }
    }

    public String getData() {
        // Field order: current loop, total loops, loop length, save time in epoch millis,
        // remaining millis, status name, sound, vibrate, auto-loop; restoreData uses the save time
        // to subtract the time spent away.
        return  Integer.toString(mCurrentLoop) + "," +
                Integer.toString(mTotalLoops) + "," +
                Long.toString(mLoopTime) + "," +
                System.currentTimeMillis() + "," +
                Long.toString(mRemainingMillis) + "," +
                mStatus.toString()+ "," +
                mIsSound + "," + mIsVibrate + "," +
                mIsContinuous;
    }

    public TimerStatus restoreData(String data) {
        // Fields are read from index 3 onward, so the string must carry three leading fields
        // before the values written by getData; fewer than twelve fields throw
        // ArrayIndexOutOfBoundsException.
        String dataArr[] = data.split(",");
        mCurrentLoop = Integer.parseInt(dataArr[3]);
        mTotalLoops = Integer.parseInt(dataArr[4]);
        mLoopTime = Long.parseLong(dataArr[5]);
        long exitTime = Long.parseLong(dataArr[6]);
        long remainingTime = Long.parseLong(dataArr[7]);
        TimerStatus status = TimerStatus.valueOf(dataArr[8]);
        mStatus = status;

        mRoot.setAlarmButtons(Boolean.valueOf(dataArr[9]), Boolean.valueOf(dataArr[10]),
                Boolean.valueOf(dataArr[11]));
        Log.d(TAG, "data is: " + data);
        if (status == TimerStatus.RUNNING) {
            // Example: saved RUNNING with 30000 ms left and restored 10000 ms later gives 20000
            // ms; paused or stopped timers keep their saved remainder.
            mRemainingMillis = remainingTime - (System.currentTimeMillis() - exitTime);
        }
        else
            mRemainingMillis = remainingTime;

        Log.d(TAG,"Remainingmillis is: " + mRemainingMillis);
        Log.d("Stopper", "current section is" + mCurrentLoop + "total loops "
                + mTotalLoops);

        setSectionsViews(mCurrentLoop, mTotalLoops);
        setStopperTimeViews(mRemainingMillis);
        return status;
    }

    /**
     * Parameters arrive as hours, seconds, minutes, in that order.
     */
    public void setStopperTimeViews(int hour, int sec, int min) {

        Date d = new Date();
        // Total time left is the loops after this one plus what remains of the current one: with 3
        // loops, on loop 2, 60000 ms each and 15000 ms left, this gives 1×60000+15000 = 75000 ms.
        long timeUntilFinish = (mTotalLoops - mCurrentLoop)*mLoopTime + mRemainingMillis;
        setTotalFinishTime(timeUntilFinish);

        // The finish time shown next covers only the current loop.
        timeUntilFinish = System.currentTimeMillis() + mRemainingMillis;


        d.setTime(timeUntilFinish);

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa",
                Locale.US);
        mFinishTimeView.setText(sdf.format(d));

        mMiniSecondsView.setText(String.format(Locale.US,".%02d", sec));
        // Shows hours:minutes, with seconds in a separate view, for example 01:02 and .05.
        mMiniMinutesView.setText(String.format(Locale.US,"%02d:%02d", hour, min));

    }

    public void setStopperTimeViews(long millis) {
        // Example: 3725000 ms gives 3725 s, 62 min and 1 h, then 2 min and 5 s after the
        // remainders.
        int seconds = (int) (millis / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        minutes = minutes % 60;
        seconds = seconds % 60;

        setStopperTimeViews(hours, seconds, minutes);
    }

    public void setTotalFinishTime(long millis) {
        Date finishDate = new Date();
        finishDate.setTime(System.currentTimeMillis() + millis);
        Date currentDate = new Date();
        long currentTimeMillis = System.currentTimeMillis();
        currentDate.setTime(currentTimeMillis);
        Date tomorrowDate = new Date();
        // Tomorrow is taken as now plus 24 hours, and days are compared as formatted date strings,
        // so the label reads Today, Tomorrow or a month-day date.
        tomorrowDate.setTime(currentTimeMillis + 3600*24*1000);
        String finishString;
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyMMdd", Locale.US);

        if (dayFormat.format(finishDate).equals(dayFormat.format(currentDate))) {
            finishString = "Today, " + new SimpleDateFormat("hh:mm aa", Locale.US).format(finishDate);
        }
        else if (dayFormat.format(finishDate).equals(dayFormat.format(tomorrowDate))) {
            finishString = "Tomorrow, " + new SimpleDateFormat("hh:mm aa", Locale.US).format(finishDate);
        }
        else
            finishString = new SimpleDateFormat("MMM d, hh:mm aa", Locale.US).format(finishDate);
        mTotalFinishTimeView.setText(finishString);
    }

    private void setSectionsViews(int currentSection, int totalSections) {
        // -1 in either argument leaves that view unchanged.
        if (currentSection != -1)
            mMiniCurrentLoop.setText(String.format(Locale.US, "%d", currentSection));
        if (totalSections != -1)
            mMiniTotalLoopsView.setText(String.format(Locale.US, "%d", totalSections));
    }

    private CountDownTimer createCountDown(long time) {

        // Ticks once per second; each tick updates the views and stores the remaining time so that
        // pause and getData can use it.
        return new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setStopperTimeViews(millisUntilFinished);
                mRemainingMillis = millisUntilFinished;
                Log.d("RR finish", "" + mRemainingMillis);

            }

            @Override
            public void onFinish() {
                // A natural finish triggers the loop alert.
                onLoopFinished(true);

            }
        };
    }

    public void createDismissAlarmDialog() {
        mDismissSoundAlertDialog = new Dialog(mContextActivity);
        // requestFeature must come before setContentView, or Android throws.
        mDismissSoundAlertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mDismissSoundAlertDialog.setContentView(R.layout.dismiss_alert_dialog);
        mDismissSoundAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDismissSoundAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView dismissMsg = mDismissSoundAlertDialog.findViewById(R.id.dismiss_msg);

        // This text is replaced with the loop numbers by updateDismissMessage each time the dialog
        // is shown.
        String msg = "Loop " + Integer.toString(mCurrentLoop) + " Finished, sound alert on.\nPress mute below..";
        dismissMsg.setText(msg);

        // The player created here lets stopAlarm and playMediaPlayer query or release a player, so
        // this method must run before any alert or mute.
        mAlertPlayer = MediaPlayer.create(mContextActivity, Settings.System.DEFAULT_ALARM_ALERT_URI);

        Button dismissButton = mDismissSoundAlertDialog.findViewById(R.id.dismiss);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDismissAlarmClicked();
            }
        });

        // Any dismissal, including the button, stops the sound and vibration.
        mDismissSoundAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopAlarm();
            }
        });

        mDismissSoundAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return onKeyPressed(keyCode);
            }
        });
    }

    private boolean onKeyPressed(int keyCode) {

        // Volume keys silence the alarm without closing the dialog; returning true for every key
        // consumes all key events while the dialog is shown.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            stopAlarm();
        }

        return true;
    }

    private void onDismissAlarmClicked() {
        mDismissSoundAlertDialog.dismiss();
    }

    private void stopAlarm() {
        // The repeat counter is reset only when a sound was actually playing; vibration is
        // cancelled and the card notified in either case.
        if (mAlertPlayer.isPlaying()) {
            mAlertPlayer.stop();
            mAlarmsRepeatCount = ALARMS_REPEAT_COUNT;
        }
        mVibrator.cancel();
        mRoot.onAlarmDismissed();
    }

    private boolean vibrate() {
        boolean result;
        // No alerts once STOPPED; otherwise returns whether vibration was requested.
        if (mStatus == TimerStatus.STOPPED) {
            result = false;
        }
        else {
            if (mIsVibrate) {
                long[] pattern = {0, 500, 100, 500, 100, 700, 200, 900, 100, 1000,
                        200, 500, 200, 500, 200, 500};

                mVibrator.vibrate(pattern, -1);
            }
            result = mIsVibrate;
        }
        return result;
    }

    private boolean playSound() {
        boolean result;
        if (mStatus == TimerStatus.STOPPED) {
            result = false;
        }
        else {
            Log.d("Sound is playing", Boolean.toString(mIsSound));
            if (mIsSound) {
                playMediaPlayer();
            }
            result = mIsSound;
        }
        return result;
    }

    private void playMediaPlayer() {
        // The previous player is released and a fresh one created for each alert, so playback
        // always starts from the beginning.
        mAlertPlayer.release();
        mAlertPlayer = MediaPlayer.create(mContextActivity,
                Settings.System.DEFAULT_ALARM_ALERT_URI);
        mAlertPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onMediaPlayerCompleted();
            }
        });
        mAlertPlayer.start();
    }

    private void onMediaPlayerCompleted() {
        Log.d(TAG, "in stop listener");
        // With ALARMS_REPEAT_COUNT at 3, the count goes 3, 2, 1, 0 across completions, giving one
        // play plus three repeats before it resets and stops.
        if (mAlarmsRepeatCount == 0)
            mAlarmsRepeatCount = ALARMS_REPEAT_COUNT;
        else {
            mAlarmsRepeatCount--;
            if (mVibrator.hasVibrator())
                mVibrator.cancel();
            // Vibration restarts with each repeat, but only if it is enabled and the status is not
            // STOPPED.
            vibrate();
            mAlertPlayer.start();
        }
    }


    private void updateDismissMessage() {
        TextView dismissMsg = mDismissSoundAlertDialog.findViewById(R.id.dismiss_msg);
        TextView cardTitle = mDismissSoundAlertDialog.findViewById(R.id.card_title);

        // Shown as loop/total, for example Loop 2/5.
        String msg = "Loop " + Integer.toString(mCurrentLoop) + "/"
                + Integer.toString(mTotalLoops) + " Finished, sound alert on.\nPress dismiss below..";
        dismissMsg.setText(msg);
        cardTitle.setText(mRoot.getTitle());
    }

}
