/*
 * A stopwatch card that counts time to the hundredth of a second, records laps and saves its state
 * as a comma-separated string. The time shown is mElapsedTime, the time banked from finished
 * running spans, plus the wall-clock time since mStartTime while running; getElapsedTime adds the
 * two, and the Handler runnable redraws from that total. Play, pause and reset swap the two
 * buttons' labels and listeners, so each button's action depends on the status. createStopwatch
 * must run before play or pause, because it builds the Handler and runnable they post and remove.
 */
package com.mivitec.app.MultiTimer;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Locale;

public class StopwatchCard extends LooperCard{

    /**
     * Growth limit for the laps scroll view; at or beyond it, new laps no longer enlarge the view
     * and the list scrolls instead.
     */
    private static final int LAPS_LAYOUT_MAX_HEIGHT = MainActivity.dpToPx(140);

    private View mRootView;
    private Button mPlayButton;
    private Button mLapButton;

    private TextView mPrimaryTimeView;
    private TextView mHundredthsView;

    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Zero means not running; otherwise the wall-clock milliseconds when the current running span
     * began.
     */
    private long mStartTime = 0;
    private long mElapsedTime = 0;
    /**
     * Laps recorded since the last reset; it gives the shown lap number and decides whether a
     * difference is computed.
     */
    private int mLapsIndex = 0;

    private LinearLayout mLapsLayout;
    /**
     * Newest lap first, since laps are added with addFirst, so getFirst is always the previous
     * lap.
     */
    private LinkedList<Long> mLapsList = new LinkedList<>();

    private NestedScrollView mNestedScrollview;

    private StopwatchStatus mStatus = StopwatchStatus.STOPPED;

    private enum StopwatchStatus {
        RUNNING,
        PAUSED,
        STOPPED,
    }

    public StopwatchCard(Context context) {
        super(context, null, R.attr.counterCardStyle);
        init(context);
    }

    public StopwatchCard(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.counterCardStyle);
        init(context);
    }

    public StopwatchCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflating attaches the layout to this card, which the findViewById calls below depend
        // on.
        mRootView = inflate(context, R.layout.stopwatch_card, this);
        initLooperCard(context);

        mPlayButton = findViewById(R.id.play_pause);
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClicked();
            }
        });

        mPrimaryTimeView = findViewById(R.id.stopwatch_clock);
        mHundredthsView = findViewById(R.id.seconds_view);

        mLapsLayout = findViewById(R.id.laps_layout);
        mNestedScrollview = findViewById(R.id.nested_scollview);

        mLapButton = findViewById(R.id.reset_lap);
        mLapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetClicked();
            }
        });
    }

    @Override
    protected void onEditViewClicked() {
        // changeMode's result picks the branch; enterEditMode and enterReadMode call this only
        // when the mode must actually flip.
        if (mEditView.changeMode()) {
            onEditClicked();
        } else {
            onDoneEditingClicked();
        }
    }

    private void onEditClicked() {
        enableEdit();
    }

    private void onDoneEditingClicked() {
        disableEdit();
    }

    public void createStopwatch() {
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                updateStopwatchViews();
                // Re-posts itself every 10 ms to match the hundredths shown, until onPauseClicked
                // or onDetachedFromWindow removes it.
                mHandler.postDelayed(this, 10);
            }
        };

        // Reapplies the saved status to the buttons; for a restored RUNNING card, onPlayClicked
        // keeps the restored start time and starts ticking.
        if (mStatus == StopwatchStatus.RUNNING) {
            onPlayClicked();
        } else if (mStatus == StopwatchStatus.PAUSED) {
            onPauseClicked();
        }
    }

    /**
     * A card taken off the wall, or a wall torn down, stops ticking. Publishing the card again
     * runs createStopwatch, which resumes a running stopwatch.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mRunnable);
    }

    private void updateStopwatchViews() {
        // Example: 3 723 456 ms gives 3723 s and (3 723 456 − 3 723 000) / 10 = 45 hundredths,
        // then 62 min, 1 h, 2 min, 3 s, shown as "01:02:03." and "45".
        int seconds = (int) (getElapsedTime() / 1000);
        int hundredths = (int) ((getElapsedTime() - seconds*1000) / 10.0);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        minutes = minutes % 60;
        seconds = seconds % 60;

        mPrimaryTimeView.setText(String.format(Locale.US, "%02d:%02d:%02d.", hours, minutes, seconds));
        mHundredthsView.setText(String.format(Locale.US, "%02d", hundredths));
    }

    private long getElapsedTime() {
        if (mStartTime == 0) {
            return mElapsedTime;
        } else {
            return mElapsedTime + (System.currentTimeMillis() - mStartTime);
        }
    }

    public void onPlayClicked() {
        mLapButton.setVisibility(VISIBLE);
        // Keeping the existing start time when already running stops a restored running card from
        // losing the time counted before it was saved.
        if (mStatus != StopwatchStatus.RUNNING) {
            mStartTime = System.currentTimeMillis();
            mStatus = StopwatchStatus.RUNNING;
        }
        // A zero delay draws the first tick at once; the runnable then schedules the rest itself.
        mHandler.postDelayed(mRunnable, 0);

        mPlayButton.setText("Pause");
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPauseClicked();
            }
        });

        mLapButton.setText("Lap");
        mLapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the total elapsed time at the click; setLapValues works out the gap from
                // the previous lap.
                onLapClicked(getElapsedTime());
            }
        });
    }

    private void onPauseClicked() {
        mLapButton.setVisibility(VISIBLE);
        mStatus = StopwatchStatus.PAUSED;
        mHandler.removeCallbacks(mRunnable);
        // The guard matters when createStopwatch re-pauses a restored paused card, whose start
        // time is 0; otherwise the whole current epoch time would be added.
        if (mStartTime != 0)
            mElapsedTime += System.currentTimeMillis() - mStartTime;
        mStartTime = 0;

        mPlayButton.setText("Play");
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClicked();
            }
        });

        mLapButton.setText("Reset");
        mLapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetClicked();
            }
        });
    }

    private void onResetClicked() {
        mStartTime = 0;
        mElapsedTime = 0;
        mLapsIndex = 0;
        mStatus = StopwatchStatus.STOPPED;

        // Redraws the clock as 00:00:00.00 straight away, since no tick is scheduled after a
        // pause.
        updateStopwatchViews();

        /* Reset laps */
        mLapsLayout.removeAllViews();
        mLapsList.clear();
        DropDownAnim animUp = new DropDownAnim(mNestedScrollview, mNestedScrollview.getLayoutParams().height, false);
        mNestedScrollview.startAnimation(animUp);

        mLapButton.setVisibility(GONE);
    }

    private void onLapClicked(long lapTime) {
        // Inflated without a parent; adding it at index 0 puts the newest lap at the top.
        RelativeLayout newLap = (RelativeLayout) inflate(mContext, R.layout.lap_item, null);
        setLapValues(newLap, lapTime);
        mLapsLayout.addView(newLap,0);

        Log.d("Stopwatch", "lap height is: " + newLap.getLayoutParams().height);
        Log.d("Stopwatch", "LapLayout height is: " + mNestedScrollview.getLayoutParams().height);
        // Each lap grows the scroll view by 30dp while it is under the limit; from a height of 0
        // and a 140dp limit, the first five laps grow it (0, 30, 60, 90, 120), and it stops at
        // 150dp.
        if (mNestedScrollview.getLayoutParams().height < LAPS_LAYOUT_MAX_HEIGHT) {
            mNestedScrollview.setVisibility(VISIBLE);
            int targetHeight = mNestedScrollview.getLayoutParams().height + MainActivity.dpToPx(30);


            Log.d("Stopwatch", "new height is: " + targetHeight);
            IncDropDownAnim anim = new IncDropDownAnim(mNestedScrollview, targetHeight);
            mNestedScrollview.startAnimation(anim);

        }

        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000);
        newLap.startAnimation(fadeIn);
    }

    private void setLapValues(RelativeLayout newLap, long lapTime) {
        // Incremented first, so the first lap is shown as 01.
        mLapsIndex += 1;

        int seconds = (int) (lapTime / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        minutes = minutes % 60;
        seconds = seconds % 60;

        String strLapTime = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        String differenceTime = "+" + strLapTime;

        // The first lap's difference is its own total; later laps subtract the previous total,
        // e.g. laps at 65 000 and 100 000 ms show 00:01:40 with +00:00:35. Whole seconds only;
        // hundredths are dropped.
        if (mLapsIndex != 1) {
            seconds = (int) ((lapTime - mLapsList.getFirst()) / 1000);
            minutes = seconds / 60;
            hours = minutes / 60;
            minutes = minutes % 60;
            seconds = seconds % 60;

            differenceTime = String.format(Locale.US, "+%02d:%02d:%02d", hours, minutes, seconds);
        }

        // Added only after the difference, so getFirst above still returned the previous lap.
        mLapsList.addFirst(lapTime);

        ((TextView) newLap.findViewById(R.id.lap_index)).setText(String.format(Locale.US, "%02d", mLapsIndex));
        ((TextView) newLap.findViewById(R.id.lap_time)).setText(strLapTime);
        ((TextView) newLap.findViewById(R.id.lap_difference)).setText(differenceTime);
    }

    /* Serialized as: title,cardId,createTimeStamp,status,startTime,elapsedTime,laps (oldest first) */
    @Override
    public String getData() {
        String title = mTitleView.getText().toString();
        // restoreData skips this placeholder when reading it back, so the view keeps its default
        // title.
        if (title.equals(""))
            title = "Card title";
        String laps = "";
        String tmpLaps = "";
        // Walking from the end writes the newest-first list oldest first, so replaying it in
        // restoreData rebuilds the same numbering and differences.
        for (int i = mLapsList.size() - 1; i >= 0; --i) {
            tmpLaps += mLapsList.get(i) + ",";
        }
        // Trims the trailing comma; with no laps the string ends with the elapsed-time field.
        if (tmpLaps.equals(""))
            laps = tmpLaps;
        else
            laps = tmpLaps.substring(0, tmpLaps.length() - 1);

        long startTime;
        // A running card saves "now" as its start time and the elapsed time up to now, so time
        // away keeps counting: 5000 ms saved and restored 2000 ms later reads 7000 ms.
        if (mStatus == StopwatchStatus.RUNNING)
            startTime = System.currentTimeMillis();
        else
            startTime = 0;

        return escapeField(title) + "," +
                mCardId + "," +
                mCreateTimeStamp + "," +
                mStatus.toString() + "," +
                startTime + "," +
                getElapsedTime() + "," +
                laps;
    }

    @Override
    public void restoreData(String restoreData) {
        // Fields from index 6 on are laps; split drops trailing empty strings, so a card with no
        // laps yields exactly six fields.
        String[] data = restoreData.split(",");

        Log.d("Restore", restoreData);

        if (!data[0].equals("Card title"))
            mTitleView.setText(unescapeField(data[0]));
        setCardId(Integer.parseInt(data[1]));
        setCreateTimeStamp(Long.parseLong(data[2]));
        // An unknown status name throws IllegalArgumentException here, and malformed numbers throw
        // NumberFormatException.
        mStatus = StopwatchStatus.valueOf(data[3]);
        mStartTime = Long.parseLong(data[4]);
        mElapsedTime = Long.parseLong(data[5]);
        for (int i = 6; i < data.length; ++i) {
            Log.d("Restore", "lap is: " + data[i]);
            // Every lap except the last sets the height directly, up to the limit; the last lap's
            // own onLapClicked grows it by animation.
            if ((mNestedScrollview.getLayoutParams().height < LAPS_LAYOUT_MAX_HEIGHT) && (i < data.length - 1))
                mNestedScrollview.getLayoutParams().height += MainActivity.dpToPx(30);
            // Each replay adds to mLapsIndex and mLapsList, so laps are appended to whatever the
            // card already holds.
            onLapClicked(Long.parseLong(data[i]));
        }
        // Shows the restored time at once; ticking starts only when createStopwatch runs.
        updateStopwatchViews();
    }

    @Override
    public void enterEditMode() {
        if (!mEditView.isEditMode())
            onEditViewClicked();
    }

    @Override
    public void enterReadMode() {
        if (mEditView.isEditMode())
            onEditViewClicked();
    }

    @Override
    public void onProgressUpdate() {

    }
}
