/*
 * A counter card. It shows a current value with plus and minus buttons and a target chosen from a
 * dialog, and it colours a status bar as done once the value reaches a non-zero target. A tap
 * changes the value by one, and holding a button repeats the change through a Handler runnable.
 * The card saves itself as a comma-separated string through getData and rebuilds from it in
 * restoreData, and it switches between edit and read mode through the base card's edit view. The
 * Handlers and the target dialog are not built in the constructors, so createHandlers and
 * createSetTargetDialog must run before the buttons or the target area are touched.
 */
package com.mivitec.app.MultiTimer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class CounterCard extends LooperCard
{
    private View mRootView;
    private EditText mTargetText;
    private NumberPicker mTargetNumberPicker;
    private Dialog mSetTargetDialog;

    private ImageView mIncreaseButton;
    private ImageView mDecreaseButton;

    private TextView mCurrentValueView;
    /**
     * Has no bounds in either direction; decreasing from 0 gives -1.
     */
    private int mCurrentValue;
    /**
     * 0 means no target is set, and the status bar then never shows done.
     */
    private int mTarget;

    // repeat fast increase/decrease:
    private Handler mIncreaseHandler;
    private Runnable mIncreaseRunnable;
    private Handler mDecreaseHandler;
    private Runnable mDecreaseRunnable;

    /**
     * Delay in milliseconds before a held button starts repeating.
     */
    private static final long HOLD_UNTIL_START_INC_DEC      = 500;
    /**
     * Interval in milliseconds between repeated steps while a button is held.
     */
    private static final long INCREASE_DECREASE_RATE        = 100;


    // MENU items:
    private TextView mResetCounter;

    private LinearLayout mStatusBarBanner;


    /**
     * Set only by the fragment constructor; null otherwise.
     */
    private CountersFragment mContextFragment = null;

    public CounterCard(Context context)
    {
        super(context, null, R.attr.counterCardStyle);
        init(context);
    }
    public CounterCard(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.attr.counterCardStyle);
        init(context);
    }

    public CounterCard(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }
    public CounterCard(Context context, CountersFragment contextFragment)
    {
        super(context, null, R.attr.counterCardStyle);
        mContextFragment = contextFragment;
        init(context);
    }
    @Override
    public void enterEditMode()
    {
        onEditViewClicked();
    }

    @Override
    public void enterReadMode()
    {
        // From edit mode, onEditViewClicked flips the edit view back to read mode and disables
        // editing; otherwise editing is disabled directly, without toggling the edit view.
        if (mEditView.isEditMode())
        {
            onEditViewClicked();
        }
        else
        {
            onDoneEditingClicked();
        }

    }

    @Override
    public void onProgressUpdate()
    {

    }

    public void setValues(String cardName, int target, int currentValue)
    {
        // The placeholder "Card title", which getData writes for an empty title, is not copied
        // into the title view, which is then left as it is.
        if (cardName.equals("Card title") == false) mTitleView.setText(cardName);
        mCurrentValue = currentValue;
        mTarget = target;
        updateCurrentValueView();
        // The target text is written here without padding, e.g. "7", while the dialog writes "07".
        mTargetText.setText(Integer.toString(target));
        updateStatusBarBanner();

    }

    @Override
    public void restoreData(String data)
    {
        // Fields come in getData order: name, card id, create timestamp, target, current value,
        // e.g. "Run,3,12345,10,4". The name's own commas are escaped, so the indexes hold.
        String[] dataArr = data.split(",");
        String name = unescapeField(dataArr[0]);
        setCardId(Integer.parseInt(dataArr[1]));
        setCreateTimeStamp(Long.parseLong(dataArr[2]));
        int target = Integer.parseInt(dataArr[3]);
        int currentVal = Integer.parseInt(dataArr[4]);


        Log.d("Data","data is " + data);
        setValues(name, target, currentVal);

        // The restored card is left in read mode.
        enterReadMode();

    }

    @Override
    public String getData()
    {
        String title = mTitleView.getText().toString();
        // An empty title is stored as the placeholder that setValues skips, and an empty target as
        // "0" so that restoreData can parse it.
        if (title.equals("")) title = "Card title";
        String target = mTargetText.getText().toString();
        if (target.equals("")) target = "0";
        return escapeField(title) + "," +  mCardId + "," + mCreateTimeStamp + "," + target + "," + mCurrentValue;
    }

    private void init(Context context)
    {
        // The layout is inflated before initLooperCard and the lookups below, so the views they
        // search for exist.
        mRootView = inflate(context, R.layout.counter_card, this);
        initLooperCard(context);
        mTargetText = findViewById(R.id.target_text);
        mCurrentValueView = findViewById(R.id.current_value);
        mCurrentValue = 0;
        mTarget = 0;

        initializeIncDecButtons();
        initiateCardMenu();
        LinearLayout setTarget = findViewById(R.id.set_target_layout);
        setTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the dialog built by createSetTargetDialog, which must already have run.
                mSetTargetDialog.show();
            }
        });

        mStatusBarBanner = findViewById(R.id.status_bar);
    }

    @Override
    protected void onEditViewClicked()
    {
        // changeMode flips the edit view and returns the new mode: true enables editing, false
        // disables it.
        if (mEditView.changeMode())
            onEditClicked();
        else
            onDoneEditingClicked();
    }
    private void initiateCardMenu()
    {
        // The returned TextView is the reset item; CountersFragment attaches the reset click
        // handler to it.
        mResetCounter = mCardMenu.addMenuItem("Reset counter");

    }

    private void initializeIncDecButtons()
    {
        mIncreaseButton = findViewById(R.id.increase_button);
        mDecreaseButton = findViewById(R.id.decrease_button);
        // Re-posts itself every INCREASE_DECREASE_RATE ms, so it keeps firing until
        // removeCallbacks stops it.
        mIncreaseRunnable = new Runnable() {

            @Override
            public void run()
            {
                onIncreaseClicked();
                mIncreaseHandler.postDelayed(this,INCREASE_DECREASE_RATE);
            }
        };

        mIncreaseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Holding for 800 ms runs the runnable at 500, 600, 700 and 800 ms, and ACTION_UP
                // adds one more, for five steps; a tap released before 500 ms gives only the one
                // step from ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // start repeating after the button is held long enough
                    mIncreaseHandler.postDelayed(mIncreaseRunnable,HOLD_UNTIL_START_INC_DEC);
                }
                else if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    // keep the runnable repeating
                }
                else
                {
                    //disable the runnable
                    if (event.getAction() == MotionEvent.ACTION_UP)


                        onIncreaseClicked();
                    // Runs on ACTION_UP and on any other action besides down and move, such as
                    // ACTION_CANCEL, which stops the repeat without the extra step.
                    mIncreaseHandler.removeCallbacks(mIncreaseRunnable);

                }
                // Returning true consumes the gesture, so the button keeps receiving the later
                // move and up events.
                return true;
            }
        });

        // Mirrors the increase runnable, stepping down instead of up.
        mDecreaseRunnable = new Runnable() {

            @Override
            public void run()
            {
                onDecreaseClicked();
                mDecreaseHandler.postDelayed(this,INCREASE_DECREASE_RATE);
            }
        };

        mDecreaseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Same timing as the increase button: a 500 ms hold before repeating, then a step
                // every 100 ms, plus one step on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // start repeating after the button is held long enough
                    mDecreaseHandler.postDelayed(mDecreaseRunnable,HOLD_UNTIL_START_INC_DEC);
                }
                else if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    // keep the runnable repeating
                }
                else
                {
                    //disable the runnable
                    if (event.getAction() == MotionEvent.ACTION_UP)


                        onDecreaseClicked();
                    // An ending other than ACTION_UP, such as a cancel, stops the repeat without
                    // the final step.
                    mDecreaseHandler.removeCallbacks(mDecreaseRunnable);

                }
                return true;
            }
        });
    }
    public void createSetTargetDialog()
    {
        mSetTargetDialog = new Dialog(mContext);
        mSetTargetDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mSetTargetDialog.setContentView(R.layout.set_target_dialog);
        mSetTargetDialog.getWindow().setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mSetTargetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mTargetNumberPicker = mSetTargetDialog.findViewById(R.id.target_picker);
        // The picker allows 1 to 999 and wraps around, so a target of 0 comes only from the
        // initial value or from setValues.
        mTargetNumberPicker.setMinValue(1);
        mTargetNumberPicker.setMaxValue(999);
        mTargetNumberPicker.setWrapSelectorWheel(true);

        Button okButton, cancelButton;
        okButton = mSetTargetDialog.findViewById(R.id.ok);
        cancelButton = mSetTargetDialog.findViewById(R.id.cancel);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onSetTargetOkClicked(view);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSetTargetCancelClicked(view);
            }
        });


    }
    private void onSetTargetCancelClicked(View view)
    {
        mSetTargetDialog.dismiss();
    }
    private void onSetTargetOkClicked(View view)
    {
        // Clearing focus commits a value typed into the picker's field before getValue reads it.
        mTargetNumberPicker.clearFocus();
        mTarget = mTargetNumberPicker.getValue();
        // Shown with two digits, e.g. 7 becomes "07"; getTarget parses this text back.
        mTargetText.setText(String.format(Locale.US, "%02d", mTarget));
        mSetTargetDialog.dismiss();
        updateStatusBarBanner();

    }

    public void onResetClicked()
    {
        mCurrentValue = 0;
        updateCurrentValueView();
        updateStatusBarBanner();

    }
    @Override
    protected void onAnimationEnd()
    {
        super.onAnimationEnd();
    }

    private void onDecreaseClicked()
    {
        mCurrentValue--;
        updateCurrentValueView();
        updateStatusBarBanner();

    }
    private void onIncreaseClicked()
    {
        mCurrentValue ++;
        updateCurrentValueView();
        updateStatusBarBanner();

    }

    /**
     * With a target of 10, a value of 9 shows undone and 10 or 11 shows done; a target of 0 shows
     * undone whatever the value.
     */
    private void updateStatusBarBanner()
    {
        Log.d("current val: ", "" + mCurrentValue);
        Log.d("target val: ", "" + mTarget);
        if (mTarget == 0)
            mStatusBarBanner.setBackgroundResource(R.drawable.status_banner_shape_undone);
        else if (mCurrentValue >= mTarget)
            mStatusBarBanner.setBackgroundResource(R.drawable.status_banner_shape_done);
        else
            mStatusBarBanner.setBackgroundResource(R.drawable.status_banner_shape_undone);
    }
    private void updateCurrentValueView()
    {

        // Zero-padded to two digits: 4 shows "04", 123 shows "123" and -1 shows "-1".
        mCurrentValueView.setText(String.format(Locale.US, "%02d", mCurrentValue));
    }

    private void onEditClicked()
    {
        enableEdit();
    }
    private void onDoneEditingClicked()
    {
        disableEdit();
    }

    @Override
    public String getTitle()
    {
        return mTitleView.getText().toString();
    }
    public int getTarget()
    {
        // Parses the shown text, so a leading zero is fine ("07" gives 7), but empty text makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(mTargetText.getText().toString());
    }
    public int getCurrentVal()
    {
        return mCurrentValue;
    }
    public TextView getResetCounterButton()
    {
        return mResetCounter;
    }
    /**
     * new Handler() binds to the calling thread's Looper, so the repeat runnables run on that
     * thread; CountersFragment calls this when it publishes the card.
     */
    public void createHandlers()
    {
        mIncreaseHandler = new Handler();
        mDecreaseHandler = new Handler();
    }
}
