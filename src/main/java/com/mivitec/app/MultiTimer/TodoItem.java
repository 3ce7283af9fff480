package com.mivitec.app.MultiTimer;

import android.content.Context;
import android.graphics.Paint;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TodoItem extends RelativeLayout {
    private static String TAG = "TodoItem";
    private Context mContext;
    private EditText mTodoText;
    /**
     * Paint flags captured before any strikethrough, so unchecking restores them exactly.
     */
    private int mPaintsFlag;
    private CheckBox mCheckBox;
    /**
     * Kept so typing can be switched off by nulling the listener and switched back on in edit
     * mode.
     */
    private KeyListener mKeyListener;
    private Button mDeleteButton;
    private LinearLayout mDeleteLayout;
    private OnClickListener mListener;
    private View mRootView;
    /**
     * Pending checked state, acted on only when applyStatus runs.
     */
    private boolean mStatus = false;
    /**
     * Receives add, delete and banner callbacks; null when built through either XML constructor.
     */
    private final TodoCard mContextCard;

    public TodoItem(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.todoCardStyle);
        mContextCard = null;
        init(context);
    }

    public TodoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContextCard = null;
        init(context);
    }

    public TodoItem(Context context, TodoCard card) {
        super(context, null, R.attr.todoCardStyle);
        mContextCard = card;
        init(context);
    }


    @Override
    public void setOnClickListener(OnClickListener l) {
        mCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checkbox toggles itself before calling onClick, so changeState sees the new
                // checked value.
                changeState();
            }
        });
        mDeleteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteItemClicked();
            }
        });
    }

    private void init(Context context) {
        mRootView = inflate(context, R.layout.todo_item, this);
        mContext = context;
        mTodoText = findViewById(R.id.todo_text);
        // Saving paint for further use.
        mPaintsFlag = mTodoText.getPaintFlags();
        mCheckBox = findViewById(R.id.checkbox);
        mDeleteButton = findViewById(R.id.delete_item);
        mDeleteLayout = findViewById(R.id.delete_item_layout);
        mKeyListener = mTodoText.getKeyListener();
        // With no key listener the field ignores typing until enterEditMode.
        mTodoText.setKeyListener(null);
        mTodoText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter arrives with a KeyEvent, while the soft keyboard's Done arrives
                // only as actionId; either one asks the card to add an item. Returning true
                // consumes every action.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.i(TAG, "Enter pressed");
                    mContextCard.onAddItemClicked();
                }
                return true;
            }
        });
    }


    private void onDeleteItemClicked() {
        mContextCard.deleteItem(this, true);
    }

    public void changeState() {
        if (mContextCard != null) {
            // The card is told on every change, whether the item is now checked or unchecked.
            mContextCard.updateStatusBarBanner();
        }
        if (mCheckBox.isChecked()) {
            // OR adds only the strikethrough bit and keeps the other flags.
            mTodoText.setPaintFlags(mTodoText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Restores the saved flags rather than clearing one bit.
            mTodoText.setPaintFlags(mPaintsFlag);
        }
    }


    public void click() {
        changeState();
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public void enterEditMode() {
        mTodoText.setKeyListener(mKeyListener);
        Animation slide_down = AnimationUtils.loadAnimation(mContext,
                R.anim.slide_down);
        mDeleteLayout.startAnimation(slide_down);
        mDeleteLayout.setVisibility(View.VISIBLE);
    }

    public void exitEditMode() {
        mTodoText.setKeyListener(null);
        mTodoText.clearFocus();
        Animation slide_up = AnimationUtils.loadAnimation(mContext,
                R.anim.slide_up);
        mDeleteLayout.startAnimation(slide_up);
        // INVISIBLE keeps the delete area's space, so the row keeps its size.
        mDeleteLayout.setVisibility(View.INVISIBLE);
    }

    public String getTodoText() {
        return mTodoText.getText().toString();
    }

    public void setTodoText(String text) {
        mTodoText.setText(text);
    }

    public void setChecked() {
        // setChecked does not fire the click listener, so changeState is called directly.
        mCheckBox.setChecked(true);
        changeState();
    }

    public void setBackgroundChecked() {
        // Records the state only; the checkbox changes later in applyStatus.
        mStatus = true;
    }

    public void uncheck() {
        mCheckBox.setChecked(false);
        changeState();
    }

    public void enterTypingMode() {
        // Edit mode restores the key listener first, so the focused field accepts input once the
        // keyboard opens.
        enterEditMode();
        mTodoText.requestFocus();
        showKeyboard();
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
        imm.showSoftInput(mTodoText, InputMethodManager.SHOW_FORCED);
    }
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTodoText.getWindowToken(), 0);
    }
    
    public void applyStatus() {
        // Can only check the item, never uncheck it.
        if (mStatus) {
            Log.d("TodoItem", "Apply status true");
            setChecked();
        }
    }



}
