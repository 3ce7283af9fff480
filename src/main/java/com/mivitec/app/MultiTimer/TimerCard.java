/*
 * Drives one timer card: quick buttons and two picker dialogs choose a loop count and a loop
 * length, and every choice is pushed into a TimerManager (mStopper), which holds the running
 * state. The mini play, stop, skip, sound, vibrate and auto-loop buttons all delegate to that
 * manager, and its status() blocks edits unless it reports STOPPED. Starting the timer schedules
 * an AlarmManager broadcast keyed by the card id, and pausing or skipping cancels it. getData and
 * restoreData write and read a comma-separated record of title, id, creation time and the
 * manager's own data. createMoreLoopsDialog and createMoreTimeDialog must run before the matching
 * "more" buttons are clicked, because those handlers only show an existing dialog.
 */
package com.mivitec.app.MultiTimer;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class TimerCard extends LooperCard {


    private static final String TAG = "LooperCalculator";
    int defaultSection;
    boolean mDoubleBackToExitPressedOnce = false;
    private ImageView mShakingClock;
    private boolean mIsKeepScreenOn;
    private TextView minutesView;
    private TextView secondsView;
    private RelativeLayout mFullStopperLayout;
    private View mRootView;
    private RelativeLayout.LayoutParams mFullTimerLayoutParams;
    /**
     * Height of the expandable panel in pixels, set from 160dp in initiateFullTimerHeight and
     * used by DropDownAnim.
     */
    private int mOriginalFullTimerHeight;
    private int mNumberOfSteps = 25;
    /**
     * Timer engine behind the card; every control reads or changes its state, and its status()
     * decides whether loop count and loop length may be edited.
     */
    private TimerManager mStopper;
    private NumberPicker mLoopsNumberPicker;
    private Dialog mMoreLoopsDialog;
    private Button mMoreLoopsButton;
    /**
     * Loop count currently chosen: 1 to 5 from the quick buttons or 1 to 120 from the loops
     * dialog; it is passed to every mStopper.update call.
     */
    private int mSelectedLoops;
    private Button mAutoLoopButton;
    private Button mVibrateButton;
    private Button mSoundButton;
    private Button mMiniPlayButton;
    private NumberPicker mSecondsPicker;
    private NumberPicker mMinutesPicker;
    private NumberPicker mHoursPicker;
    private Dialog mMoreTimeDialog;
    private Button mMoreTimeButton;
    /**
     * The selected seconds, minutes and hours are stored separately and combined by getLoopLength
     * into milliseconds.
     */
    private int mSelectedSeconds;
    private int mSelectedMinutes;
    private int mSelectedHours;
    private LinearLayout mMoreTimeValueView;
    private Button mMoreTimeValueButton;
    /**
     * Quick loop buttons, where index i selects i+1 loops in onLoopsNumberClicked;
     * toggleLoopButton instead matches them by their text.
     */
    private Button[] sectionButtons;
    /**
     * Quick time buttons, where index i selects (i+1)*5 minutes in onTimeButtonClicked;
     * toggleTimeButton instead parses their text as minutes.
     */
    private Button[] timeButtons;
    /**
     * Tracks whether the panel was last expanded, so expandOrCollapseStopperView can pick the
     * opposite animation.
     */
    private boolean mIsExpanded=false;
    private Button mSkipLoop;
    static final int LOOPS_QUICK_BUTTONS_NUMBER = 5;


    public TimerCard(Context context) {
        super(context, null,R.attr.cardStyle);
        init(context);
    }

    public TimerCard(Context context, AttributeSet attrs) {
        super(context, attrs,R.attr.cardStyle);
        init(context);
    }

    public TimerCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The views and mStopper must exist first. The sound and vibrate handlers then run once, so
     * the manager's flags are inverted and the buttons are drawn to match; their toasts appear
     * only if the card is already published.
     */
    private void init(Context context){
        initHelper(context);
        initiateFullTimerHeight();
        onSoundOnClicked();
        onVibrateOnClicked();
    }

    public void initHelper(Context context) {
        // Inflates the layout into this view. Every findViewById call in initiateLooperViews
        // depends on this step.
        mRootView = inflate(context,R.layout.timer_card, this);
        initLooperCard(context);
        initiateLooperViews();
    }

    public void initiateFullTimerHeight() {
        mOriginalFullTimerHeight = MainActivity.dpToPx(160);
    }

    private void initiateLooperViews() {
        mFullStopperLayout = findViewById(R.id.full_stopper_layout);
        mMiniPlayButton = findViewById(R.id.mini_play_button);
        mSoundButton = findViewById(R.id.sound_on);
        mVibrateButton = findViewById(R.id.vibrate_on);
        mAutoLoopButton = findViewById(R.id.auto_loop);
        mShakingClock = findViewById(R.id.shaking_clock);
        sectionButtons = new Button[LOOPS_QUICK_BUTTONS_NUMBER];
        timeButtons = new Button[4];
        mMoreTimeValueView = findViewById(R.id.more_time_value_view);
        mMoreTimeValueButton = findViewById(R.id.time_more_value);
        mMoreTimeButton = findViewById(R.id.time_more);
        mIsKeepScreenOn = false;
        // The manager is given this card as well as the context.
        mStopper = new TimerManager(9, 20L, mContext,this);
        View.OnClickListener clk_loops = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoopsNumberClicked(v);
            }
        };
        View.OnClickListener clk_time = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimeButtonClicked(v,false);
            }
        };
        timeButtons[0] = findViewById(R.id.time_5);
        timeButtons[1] = findViewById(R.id.time_10);
        timeButtons[2] = findViewById(R.id.time_15);
        timeButtons[3] = findViewById(R.id.time_20);
        sectionButtons[0] = findViewById(R.id.section_1);
        sectionButtons[1] = findViewById(R.id.section_2);
        sectionButtons[2] = findViewById(R.id.section_3);
        sectionButtons[3] = findViewById(R.id.section_4);
        sectionButtons[4] = findViewById(R.id.section_5);
        for(Button elem: sectionButtons){
            elem.setOnClickListener(clk_loops);
        }
        for(Button elem: timeButtons){
            elem.setOnClickListener(clk_time);
        }
        mMoreLoopsButton = findViewById(R.id.section_full);
        mMoreLoopsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onMoreLoopsClicked(v);
            }
        });
        mMoreTimeButton = findViewById(R.id.time_more);
        mMoreTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreTimeClicked(v);
            }
        });
        // Sets the defaults of 3 loops and 5 minutes. The loop count is set first so that the
        // update call inside onTimeButtonClicked already carries it. Passing true bypasses the
        // status guard for the time buttons.
        onLoopsNumberClicked(sectionButtons[2]);
        onTimeButtonClicked(timeButtons[0],true);
        Button stop = findViewById(R.id.stop);
        // This listener is a starting point only; changePlayPauseButton replaces it each time the
        // status changes.
        mMiniPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClicked(true);
            }
        });
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetClicked(v);
            }
        });
        mSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSoundOnClicked();
            }
        });
        mVibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVibrateOnClicked();
            }
        });
        mAutoLoopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContinuousLooperClicked();
            }
        });
        mSkipLoop = findViewById(R.id.skip_loop);
        mSkipLoop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSkipLoopClicked();
            }
        });
    }

    /**
     * The pending alarm was timed from the current loop's remaining time, so it is cancelled
     * before that loop is skipped.
     */
    private void onSkipLoopClicked() {
        disableCardAlarm();
        mStopper.skipCurrentLoop();
    }

    /**
     * Builds the untitled loops dialog with a wrapping picker from 1 to 120. OK commits the value
     * and Cancel only dismisses the dialog.
     */
    public void createMoreLoopsDialog(){
        mMoreLoopsDialog = new Dialog(mContext);
        mMoreLoopsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mMoreLoopsDialog.setContentView(R.layout.loops_dialog);
        mMoreLoopsDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mMoreLoopsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLoopsNumberPicker = mMoreLoopsDialog.findViewById(R.id.loops_picker);
        mLoopsNumberPicker.setMinValue(1);
        mLoopsNumberPicker.setMaxValue(120);
        mLoopsNumberPicker.setWrapSelectorWheel(true);
        Button okButton = mMoreLoopsDialog.findViewById(R.id.ok);
        Button cancelButton = mMoreLoopsDialog.findViewById(R.id.cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    onMoreLoopsOkClicked(view);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    onMoreLoopsCancelClicked(view);
            }
        });
    }

    public void createDismissAlarmDialog (){
        mStopper.createDismissAlarmDialog();

    }



    @Override
    public String getData() {
        String title = (mTitleView.getText().toString());
        if(title.equals(""))
            title = "Card title";
        return escapeField(title) + "," + mCardId + "," + mCreateTimeStamp + "," + mStopper.getData();
    }

    @Override
    public void restoreData(String restore_data) {
        // Fields 0 to 2 belong to the card. Field 4 is read as the loop count, and the whole
        // string, card fields included, is also handed to mStopper.restoreData.
        String[] data = restore_data.split(",");
        Log.d("Restore",restore_data);
        if(!data[0].equals("Card title"))
            mTitleView.setText(unescapeField(data[0]));

        setCardId(Integer.parseInt(data[1]));
        setCreateTimeStamp(Long.parseLong(data[2]));
        mSelectedLoops = Integer.parseInt(data[4]);
        // This may call onLoopsNumberClicked, which calls mStopper.update. The later
        // mStopper.restoreData call runs afterwards, so its values are the ones that remain.
        toggleLoopButton(mSelectedLoops);
        mStopper.restoreData(restore_data);
        // The time fields are split back out of the restored loop length. For example, 5,430,000
        // ms gives hours 5430000/3600000 = 1, seconds 5430 % 60 = 30 and minutes 90 % 60 = 30.
        mSelectedHours = (int) (mStopper.getLoopLength()/3600000L);
        mSelectedSeconds = (int) (mStopper.getLoopLength()/1000L) % 60;
        mSelectedMinutes = (int)(((mStopper.getLoopLength()/60000L)%60L));
        toggleTimeButton(mStopper.getLoopLength());
    }



    /**
     * The first button whose text, read as minutes, equals the value is selected in restore mode.
     * For example, the text "10" gives 600,000 ms. If no button matches, all are cleared and the
     * custom HH:MM:SS readout is shown instead. Button text must parse as an integer, or parseInt
     * throws.
     */
    private void toggleTimeButton(long value) {
        for (Button btn: timeButtons){
            Log.d(TAG, "button value is " + convertMinutesToMillis(Integer.parseInt((String)btn.getText())));
            Log.d(TAG, "restore value is " + value);
            if(convertMinutesToMillis(Integer.parseInt((String)btn.getText()))== value){
                onTimeButtonClicked(btn,true);
                return;
            }
        }
        resetAllTimeButtons();
        setMoreTimeMessage();
    }


    /**
     * Uses int arithmetic, which is enough for the small minute values on the quick buttons.
     */
    private int convertMinutesToMillis(int mins){
        return mins*60*1000;
    }

    /**
     * A quick button whose text equals the count is clicked, which is still subject to the STOPPED
     * guard. Otherwise the count is shown on the "more" loops button.
     */
    private void toggleLoopButton(int value) {
        for (Button btn: sectionButtons){
            if(btn.getText().equals(value+""))
                {
                    onLoopsNumberClicked(btn);
                    return;
                }
        }
        resetLoopsClickedButtons();
        setMoreLoopsMessage(value);
    }

    public int getCurrentLoop() {
       return mStopper.getCurrentLoop();
    }

    public int getTotalLoops() {
        return mStopper.getTotalLoops();
    }

    public long getRemainingTime() {
        return mStopper.getRemainingTime();
    }

    public TimerManager.TimerStatus getStatus() {
        return mStopper.status();
    }

    private void onEditClicked() {
        Log.d("On edit", "on edit");
        enableEdit();
        expandStopperView();
    }




    /**
     * changeMode() returning true means the edit view has just entered edit mode.
     */
    @Override
    protected void onEditViewClicked() {
        if (mEditView.changeMode())
            onEditClicked();
        else
            onDoneEditingClicked();

    }

    private void onDoneEditingClicked() {
        Log.d("On done", "on done");
        disableEdit();
        collapseStopperView();

    }

    /**
     * The panel is made visible before the animation starts, so it can be drawn while DropDownAnim
     * grows it to mOriginalFullTimerHeight.
     */
    private void expandStopperView(){
        Log.d("Gone Visibility is: ",Integer.toString(mFullStopperLayout.getVisibility()));
        mIsExpanded = true;
        mFullStopperLayout.setVisibility(View.VISIBLE);
        DropDownAnim anim = new DropDownAnim(mFullStopperLayout, mOriginalFullTimerHeight, true);
        mFullStopperLayout.startAnimation(anim);
    }


    private void collapseStopperView() {
        // The flag is set before animating, so expandOrCollapseStopperView sees the new state
        // right away.
        mIsExpanded = false;
        DropDownAnim anim = new DropDownAnim(mFullStopperLayout, mOriginalFullTimerHeight, false);
        mFullStopperLayout.startAnimation(anim);
    }

    private void expandOrCollapseStopperView() {
        if(!mIsExpanded)
            expandStopperView();

        else
            collapseStopperView();
    }






    /**
     * The custom loops dialog opens only while the timer is STOPPED; otherwise a toast asks the
     * user to stop it first.
     */
    public void onMoreLoopsClicked (View view){
        if (mStopper.status() != TimerManager.TimerStatus.STOPPED)
            stopLooperToast();
        else
            mMoreLoopsDialog.show();
    }

    public void onMoreTimeClicked (View v){
        if (mStopper.status() != TimerManager.TimerStatus.STOPPED)
            stopLooperToast();
        else
            mMoreTimeDialog.show();
    }

    /**
     * Restore mode skips the STOPPED guard. Each time button is reset to the unselected shape, and
     * the position of the clicked one sets the length. For example, index 2 gives 15 minutes,
     * which getLoopLength turns into 900,000 ms. If v is not one of the four buttons, the index
     * stays 0 and the length is 5 minutes.
     */
    public void onTimeButtonClicked(View v,boolean is_restore_mode){
        if ((mStopper.status() != TimerManager.TimerStatus.STOPPED)&& !is_restore_mode){
            stopLooperToast();
        }else{
            Button btn = (Button)v;
            int clicked_index = 0;
            for(int i =0; i<=3;i++){
                Button b = timeButtons[i];
                b.setBackgroundResource(R.drawable.section_selection_shape);
                if(btn == b)
                    clicked_index = i;
            }

            mSelectedMinutes = (clicked_index+1)*5;
            mSelectedSeconds = 0;
            mSelectedHours = 0;
            // The new length is sent to the manager with the current loop count, and the custom
            // time readout is hidden because a quick value now applies.
            mStopper.update(mSelectedLoops,getLoopLength());
            resetMoreTimeViews();
            btn.setBackgroundResource(R.drawable.section_selection_clicked_shape);
        }
    }

    /**
     * Pausing cancels the scheduled alarm, because the remaining time will change before the next
     * start.
     */
    public void onPauseClicked(View view){
        mStopper.pause();
        disableCardAlarm();
        changePlayPauseButton();
    }


    /**
     * Passing false starts the timer without scheduling a wake-up alarm. Otherwise the alarm is
     * set after start(), using the manager's remaining time.
     */
    public void onPlayClicked(boolean is_enable){
        mStopper.start();
        if(is_enable)
            setCardAlarm();
        changePlayPauseButton();
    }

    public void onStopperFinished(){
        changePlayPauseButton();
    }

    /**
     * Pauses first, which cancels the alarm and restores the play icon. It then stops the timer
     * and reapplies the selected loop count with the manager's current loop length.
     */
    public void onResetClicked(View view){
        onPauseClicked(findViewById(R.id.mini_play_button));
        mStopper.stop();
        mStopper.update(mSelectedLoops, mStopper.getLoopLength());
    }


    /**
     * Schedules one RTC_WAKEUP broadcast to AlarmReceiver at wall-clock now plus the remaining
     * time; for example, 90,000 ms remaining fires 90 s from now. The extras carry the card id,
     * title and loop progress. FLAG_UPDATE_CURRENT replaces the extras of an existing
     * PendingIntent for this card.
     */
    private void setCardAlarm() {
        Intent intent = new Intent(getContext(), AlarmReceiver.class);
        intent.putExtra("card_id",getCardId());
        intent.putExtra("card_name",getTitle());
        intent.putExtra("card_finished_loop",getCurrentLoop());
        intent.putExtra("card_total_loops",getTotalLoops());
        AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

        // The card id is the request code, so each card keeps its own alarm
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), mCardId, intent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
        Log.d("ID is", "in enable " + mCardId);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + getRemainingTime(), pendingIntent);
    }

    /**
     * Rebuilds a PendingIntent with the same target and request code as setCardAlarm.
     * PendingIntent matching ignores extras, so this finds and cancels the card's alarm.
     */
    public void disableCardAlarm(){
        Intent intent = new Intent(getContext(), AlarmReceiver.class);
        Log.d("ID is","in disable "+ mCardId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), mCardId, intent,PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
        AlarmManager alarmManager = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * One button acts as both play and pause. Its icon and click listener are swapped to match the
     * status, and any status other than RUNNING shows play.
     */
    private void changePlayPauseButton(){
        if(mStopper.status() == TimerManager.TimerStatus.RUNNING) {
            mMiniPlayButton.setBackgroundResource(R.drawable.pause_icon);
            mMiniPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPauseClicked(v);
                }
            });
        }else{
            mMiniPlayButton.setBackgroundResource(R.drawable.play_button_3);
            mMiniPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPlayClicked(true);
                }
            });
        }
    }

    /**
     * When the manager reports that the next loop should start, playback restarts and a fresh
     * alarm is scheduled for the new loop.
     */
    public void onLoopFinished(boolean is_alert) {
        if(is_alert)
            animateOnAlarm();
        changePlayPauseButton();
        if(mStopper.isStartNextLoop())
            onPlayClicked(true);
    }

    public void onAlarmDismissed() {
        animateOnAlarm();
    }

    /**
     * Shakes the clock icon, blinks the whole card and requests focus for it.
     */
    private void animateOnAlarm() {
        Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
        mShakingClock.startAnimation(shake);
        Utility.animateBlinkView(this);
        requestFocus();
    }

    /**
     * Each call flips the manager's auto-loop flag and redraws the button from the returned value.
     * The toast appears only once the card is published.
     */
    public void onContinuousLooperClicked() {
        boolean is_autoloop_on = mStopper.invertContinuousLooperStatus();
        changeAutoLoopButton(is_autoloop_on);
        String msg;
        if(is_autoloop_on)
            msg = "AutoLoop on";
        else
            msg = "AutoLoop off";
        if(isPublished())
            Toast.makeText(mContext ,msg,Toast.LENGTH_SHORT).show();
    }

    public void onVibrateOnClicked() {
        boolean is_vibrate_on = mStopper.invertVibrationStatus();
        changeVibrateButton(is_vibrate_on);
        String msg;
        if(is_vibrate_on)
            msg = "vibrate on";
        else
            msg = "vibrate off";
        if(isPublished())
            Toast.makeText(mContext ,msg,Toast.LENGTH_SHORT).show();
    }

    public void onSoundOnClicked() {
        boolean is_sound_on = mStopper.invertSoundStatus();
        changeSoundButton(is_sound_on);
        String msg;
        if(is_sound_on)
            msg = "sound on";
        else
            msg = "sound off";
        if(isPublished())
            Toast.makeText(mContext ,msg,Toast.LENGTH_SHORT).show();

    }

    private void changeVibrateButton(boolean is_vibrate){
        if(is_vibrate)
                mVibrateButton.setBackgroundResource(R.drawable.vibrate_icon_clicked);
            else
                mVibrateButton.setBackgroundResource(R.drawable.vibrate_icon);
    }

    private void changeAutoLoopButton(boolean is_autoloop){
        if(is_autoloop)
            mAutoLoopButton.setBackgroundResource(R.drawable.autoloop_on);
        else
            mAutoLoopButton.setBackgroundResource(R.drawable.autoloop_off);
    }

    private void changeSoundButton(Boolean is_on){
        if(is_on)
                mSoundButton.setBackgroundResource(R.drawable.sound_on);
            else
                mSoundButton.setBackgroundResource(R.drawable.sound_off);
    }




    /**
     * Builds the untitled time dialog with wrapping pickers: hours 0 to 999, minutes and seconds 0
     * to 59.
     */
    public void createMoreTimeDialog(){
        mMoreTimeDialog = new Dialog(mContext);
        mMoreTimeDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mMoreTimeDialog.setContentView(R.layout.time_dialog);
        mMoreTimeDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mMoreTimeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mHoursPicker = mMoreTimeDialog.findViewById(R.id.hours_picker);
        mMinutesPicker = mMoreTimeDialog.findViewById(R.id.minutes_picker);
        mSecondsPicker = mMoreTimeDialog.findViewById(R.id.seconds_picker);
        mHoursPicker.setMinValue(0);
        mHoursPicker.setMaxValue(999);
        mHoursPicker.setWrapSelectorWheel(true);
        mMinutesPicker.setMinValue(0);
        mMinutesPicker.setMaxValue(59);
        mMinutesPicker.setWrapSelectorWheel(true);
        mSecondsPicker.setMinValue(0);
        mSecondsPicker.setMaxValue(59);
        mSecondsPicker.setWrapSelectorWheel(true);

        Button okButton = mMoreTimeDialog.findViewById(R.id.ok);
        Button cancelButton = mMoreTimeDialog.findViewById(R.id.cancel);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onMoreTimeOkClicked(view);
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onMoreTimeCancelClicked(view);
            }
        });
    }


    private void onMoreLoopsCancelClicked(View view) {
        mMoreLoopsDialog.dismiss();
    }

    private void onMoreLoopsOkClicked(View view){
        // Clearing focus makes the NumberPicker commit any typed text before getValue reads it.
        mLoopsNumberPicker.clearFocus();
        mSelectedLoops = mLoopsNumberPicker.getValue();
        mMoreLoopsDialog.dismiss();
        // Only the loop count changes, so the manager keeps its current loop length.
        mStopper.update(mSelectedLoops,mStopper.getLoopLength());
        resetLoopsClickedButtons();
        setMoreLoopsMessage(mSelectedLoops);
    }


    private void resetLoopsClickedButtons(){
        for(int i = 0 ; i<LOOPS_QUICK_BUTTONS_NUMBER;i++)
            sectionButtons[i].setBackgroundResource(R.drawable.section_selection_shape);
    }

    /**
     * The count is formatted with Locale.US so the digits are always ASCII. For example, 12
     * becomes "12  | ...", and the "more" button is marked as selected.
     */
    private void setMoreLoopsMessage(int value){
        String msg = (String.format(Locale.US, "%d", value) + "  | ...");
        mMoreLoopsButton.setBackgroundResource(R.drawable.section_selection_clicked_shape);
        mMoreLoopsButton.setText(msg);
    }

    /**
     * Each field is padded to two digits; for example, 1 h 5 min 9 s shows as "01:05:09". Hours
     * above 99 print with three digits.
     */
    private void setMoreTimeMessage(){
        String time = String.format(Locale.US, "%02d", mSelectedHours)+":" + String.format(Locale.US, "%02d", mSelectedMinutes)+":"+String.format(Locale.US, "%02d", mSelectedSeconds);
        mMoreTimeValueView.setVisibility(View.VISIBLE);
        mMoreTimeValueButton.setText(time);
    }



    public void onMoreTimeCancelClicked(View view) {
        mMoreTimeDialog.dismiss();
    }

    /**
     * Focus is cleared on all three pickers so typed values are committed. The quick time buttons
     * are then cleared, and the manager receives the combined length with the current loop count.
     */
    public void onMoreTimeOkClicked(View view) {
        mHoursPicker.clearFocus();
        mMinutesPicker.clearFocus();
        mSecondsPicker.clearFocus();
        mSelectedHours = mHoursPicker.getValue();
        mSelectedMinutes = mMinutesPicker.getValue();
        mSelectedSeconds = mSecondsPicker.getValue();
        resetAllTimeButtons();
        mMoreTimeDialog.dismiss();
        Log.d("Hours ", Double.toString(mSelectedHours));
        Log.d("Minutes ",Double.toString(mSelectedMinutes));
        Log.d("Seconds",Double.toString(mSelectedSeconds));
        Log.d("DEBUG",Long.toString(getLoopLength()));
        mStopper.update(mSelectedLoops,getLoopLength());
        setMoreTimeMessage();
    }

    /**
     * Works only while STOPPED. Position i in sectionButtons gives i+1 loops, every quick button
     * is redrawn as unselected, and the "more" loops highlight is cleared, though its text stays.
     * If v is not in the array, the index stays 0 and the count is 1.
     */
    public void onLoopsNumberClicked(View v) {

        if (mStopper.status() != TimerManager.TimerStatus.STOPPED)
            stopLooperToast();
        else
        {
            Button btn = (Button) v;
            int clicked_index = 0;
            for(int i =0; i<LOOPS_QUICK_BUTTONS_NUMBER;i++){
                Button b = sectionButtons[i];
                b.setBackgroundResource(R.drawable.section_selection_shape);
                if(btn == b)
                    clicked_index = i;
            }
            mSelectedLoops = clicked_index+1;
            mMoreLoopsButton.setBackgroundResource(R.drawable.section_selection_shape);
            mStopper.update(mSelectedLoops, mStopper.getLoopLength());
            btn.setBackgroundResource(R.drawable.section_selection_clicked_shape);

        }

    }


    private void stopLooperToast(){
        Toast.makeText(mContext, "Stop the Looper first", Toast.LENGTH_SHORT).show();
    }


    /**
     * The long literals keep the product from overflowing an int. For example, 999 hours is
     * 3,596,400,000 ms, which is beyond the int range. As another check, 1 h 30 min 15 s gives
     * 5,415,000 ms.
     */
    public long getLoopLength(){
        return (mSelectedHours*60L*60L*1000L) + (mSelectedMinutes*60L*1000L) + (mSelectedSeconds*1000L);
    }

    private void resetMoreTimeViews() {
        mMoreTimeValueView.setVisibility(View.INVISIBLE);
    }

    private void resetAllTimeButtons() {
        for(int i =0; i<=3;i++){
            timeButtons[i].setBackgroundResource(R.drawable.section_selection_shape);
        }
    }

    @Override
    public void onProgressUpdate() {

    }


    @Override
    public void enterEditMode() {
        onEditViewClicked();
    }

    @Override
    public void enterReadMode(){
        collapseStopperView();
        disableEdit();
    }

    /**
     * Returns true only while the manager is RUNNING.
     */
    @Override
    public boolean isNeedEarlyPublish(){
        return mStopper.status() == TimerManager.TimerStatus.RUNNING;
    }

    /**
     * Delegates to the manager; any alarm scheduled through AlarmManager is left as it is.
     */
    public void disableTimer() {
        mStopper.cancelTimer();
    }

    /**
     * Sets the three flags directly rather than inverting them, so the buttons and the manager
     * agree without any toasts.
     */
    public void setAlarmButtons(Boolean sound, Boolean vibrate,Boolean autoloop){
        changeSoundButton(sound);
        mStopper.setSound(sound);
        changeVibrateButton(vibrate);
        mStopper.setVibrate(vibrate);
        changeAutoLoopButton(autoloop);
        mStopper.setAutoLoop(autoloop);
    }
    
    public void mute(){
        mStopper.mute();
    }
}
