/*
 * A toggle for a card's edit state: a label and an icon that switch between an edit prompt and a
 * done prompt. changeMode flips the mode, updates the label, swaps the icon with an animated
 * change and returns the new mode. Callers use that return value to decide whether to enable or
 * disable editing. The mode is held twice, as a boolean and as a Status value, and changeMode
 * keeps both in step.
 */
package com.mivitec.app.MultiTimer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EditView extends LinearLayout
{
    private boolean mIsEditMode = false;

    //determines if is in edit mode or not
    public enum Status
    {
        EDIT_MODE,
        READ_MODE

    }

    private View mRootView;
    private Context mContext;
    private TextView mTextView;
    private ImageView mImageView;
    Status mStatus;
    private final TodoCard mContextCard;

    public EditView(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.attr.todoCardStyle);
        mContextCard = null;
        init(context);
    }

    public EditView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContextCard = null;
        init(context);
    }

    public EditView(Context context, TodoCard card)
    {
        super(context,null, R.attr.todoCardStyle);
        mContextCard = card;
        init(context);
    }

    /**
     * Resets only the boolean; mStatus, the label and the icon stay as they were, so status() can
     * still report EDIT_MODE afterward.
     */
    public void changeModeSilently()
    {
        mIsEditMode = false;
    }

    public Status status()
    {
        return mStatus;
    }


    private void init(Context context)
    {
        mRootView = inflate(context, R.layout.edit_layout, this);
        mContext = context;
        // Starts in read mode, matching mIsEditMode's initial false.
        mStatus = Status.READ_MODE;
        mTextView = findViewById(R.id.edit_text);
        mImageView = findViewById(R.id.edit);





    }

    public boolean changeMode()
    {
        // Status is derived from the flipped boolean, so both fields agree after this call.
        mIsEditMode = !mIsEditMode;
        if (mIsEditMode)
        {
            mStatus = Status.EDIT_MODE;
        } else
        {
            mStatus = Status.READ_MODE;
        }

        Bitmap icon;
        // Change view:
        if (mStatus == Status.EDIT_MODE)
        {
            mTextView.setText(mContext.getResources().getString(R.string.done_editting));
            icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.done_blue);
        }
        else
        {
            mTextView.setText(mContext.getResources().getString(R.string.edit));
            icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.edit);
        }
        // Change ImageView icon:
        MainActivity.imageViewAnimatedChange(mContext, mImageView, icon);

        return mIsEditMode;
    }

    public boolean isEditMode()
    {
        return mIsEditMode;
    }
}
