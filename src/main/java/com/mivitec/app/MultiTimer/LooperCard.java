package com.mivitec.app.MultiTimer;

import android.content.Context;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of every card on a wall. Subclasses inflate their layout into the card and then call
 * initLooperCard, which finds the title, the Edit/Done toggle and the card menu that all of them
 * share.
 */
public abstract class LooperCard extends LinearLayout {

    protected Context mContext;
    protected EditText mTitleView;
    protected KeyListener mTitleKeyListener;
    protected int mCardId;
    protected long mCreateTimeStamp;
    protected EditView mEditView;
    protected CardMenu mCardMenu;
    protected TextView mDeleteCard;
    private TextView mDuplicateCard;

    private boolean mIsPublished = false;
    private boolean mIsSelected = false;
    private boolean mIsLongClicked = false;
    /**
     * The select toolbar's counter, set only while the wall is in select mode. Its tag holds how
     * many cards are selected.
     */
    private TextView mSelectedCardsView;

    public LooperCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The padding shows as a frame in the selected colour while the card is selected.
        int padding = MainActivity.dpToPx(3);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Must run after the card's layout is inflated. The title starts read-only.
     */
    protected void initLooperCard(Context context) {
        mContext = context;
        mTitleView = findViewById(R.id.card_title);
        mTitleKeyListener = mTitleView.getKeyListener();
        disableEdit();

        mEditView = findViewById(R.id.edit_view);
        mEditView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditViewClicked();
            }
        });

        mCardMenu = findViewById(R.id.card_menu);
        mDeleteCard = mCardMenu.addMenuItem("Delete");
        mDuplicateCard = mCardMenu.addMenuItem("Duplicate");
    }

    public TextView getDeleteCardButton() {
        return mDeleteCard;
    }

    public TextView getDuplicateCardButton() {
        return mDuplicateCard;
    }

    public int getCardId() {
        return mCardId;
    }

    public void setCardId(int cardId) {
        mCardId = cardId;
    }

    public void setCreateTimeStamp(long createTimeStamp) {
        mCreateTimeStamp = createTimeStamp;
    }

    public String getTitle() {
        return mTitleView.getText().toString();
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void enableEdit() {
        mTitleView.setKeyListener(mTitleKeyListener);
    }

    public void disableEdit() {
        mTitleView.setKeyListener(null);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public boolean isPublished() {
        return mIsPublished;
    }

    public void setPublished() {
        mIsPublished = true;
    }

    /**
     * From now on a tap on the card toggles its selection, and selectedCardsView shows the count.
     */
    public void enterSelectMode(TextView selectedCardsView) {
        mSelectedCardsView = selectedCardsView;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap that ends the long press which selected the card is not a toggle.
                if (mIsLongClicked) {
                    mIsLongClicked = false;
                } else if (mIsSelected) {
                    unselectCard();
                } else {
                    selectCard();
                }
            }
        });
    }

    public void exitSelectMode() {
        unselectCard();
        setOnClickListener(null);
        mSelectedCardsView = null;
        mIsLongClicked = false;
    }

    public void selectCard() {
        if (!mIsSelected) {
            mIsSelected = true;
            setBackgroundResource(R.color.looper_blue);
            updateSelectedCardsView(1);
        }
    }

    public void unselectCard() {
        if (mIsSelected) {
            mIsSelected = false;
            setBackgroundResource(0);
            updateSelectedCardsView(-1);
        }
    }

    private void updateSelectedCardsView(int change) {
        if (mSelectedCardsView != null) {
            Integer selected = (Integer) mSelectedCardsView.getTag();
            selected = (selected == null ? 0 : selected) + change;
            mSelectedCardsView.setTag(selected);
            mSelectedCardsView.setText(String.valueOf(selected));
        }
    }

    public boolean isCardSelected() {
        return mIsSelected;
    }

    public void markAsLongClicked() {
        mIsLongClicked = true;
    }

    /**
     * Gives the card back its full height, so a card put back by undo shows whole.
     */
    public void setOriginalHeight() {
        if (getLayoutParams() != null) {
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Called once the card's data is restored; fromDuplicate is true for a copy put at the top.
     */
    public void finishAfterCreate(boolean fromDuplicate) {
    }

    public void setPinned(boolean pinned) {
    }

    /**
     * A card that returns true is published while restoring even when the wall could scroll.
     */
    public boolean isNeedEarlyPublish() {
        return false;
    }

    /**
     * Saved records are comma separated, so a title or to-do text keeps its commas as "%2C" and its
     * percent signs as "%25". unescapeField reads them back.
     */
    protected static String escapeField(String text) {
        return text.replace("%", "%25").replace(",", "%2C");
    }

    protected static String unescapeField(String field) {
        return field.replace("%2C", ",").replace("%25", "%");
    }

    public abstract String getData();

    public abstract void restoreData(String data);

    public abstract void enterEditMode();

    public abstract void enterReadMode();

    public abstract void onProgressUpdate();

    protected abstract void onEditViewClicked();
}
