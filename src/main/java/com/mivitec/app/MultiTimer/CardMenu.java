/*
 * A card's drop-down settings menu: a button that toggles a list of text items, shown with a
 * slide-down animation and hidden with a slide-up one. Callers build the list with addMenuItem,
 * which returns each new TextView so the caller can attach its own click handling. Callers close
 * an open menu with hideItems. The flag mIsItemsVisible is the only record of whether the list is
 * open, and toggleItems is the only method that changes it.
 */
package com.mivitec.app.MultiTimer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CardMenu extends LinearLayout
{
    private static String TAG = "CardMenu";
    private ImageView mMenuButton;
    private LinearLayout mMenuItemsLayout;
    private View mRootView;
    private Animation mSlideUpAnim;
    private Context mContext;
    private boolean mIsFirstItem;
    /**
     * Starts false, so the first toggle shows the list.
     */
    boolean mIsItemsVisible = false;
    /**
     * Kept from the card constructor; null when the view is built through the XML constructors.
     */
    private final LooperCard mContextCard;

    public CardMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.attr.cardMenuStyle);
        mIsFirstItem = true;
        mContextCard = null;
        init(context);
    }

    public CardMenu(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mIsFirstItem = true;
        mContextCard = null;
        init(context);
    }

    public CardMenu(Context context, LooperCard card)
    {
        super(context, null, R.attr.cardMenuStyle);
        mIsFirstItem = true;
        mContextCard = card;
        init(context);
    }

    private void init(Context context)
    {
        Log.d(TAG, "init");
        // Inflates card_menu into this view, so the findViewById lookups below search that
        // inflated layout.
        mRootView = inflate(context, R.layout.card_menu, this);
        Log.d(TAG, "init 1");
        mContext = context;
        Log.d(TAG, "init 2");
        mMenuItemsLayout = findViewById(R.id.card_settings_menu);



        setClickable(true);
        setFocusable(true);
        mRootView.setFocusable(true);
        mRootView.setClickable(true);



        //create the slide-up animation that hides the menu items
        mSlideUpAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
        // The slide-up only animates; the list becomes GONE when it ends, so its space collapses
        // only after the animation has played.
        mSlideUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mMenuItemsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(
                    Animation animation) {
            }
        });

        mMenuButton = findViewById(R.id.settings_menu_button);
        mMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                toggleItems();
            }
        });
    }

    public void toggleItems()
    {
        // The flag flips first and then picks the direction.
        mIsItemsVisible = !mIsItemsVisible;
        // Hiding sets INVISIBLE first, keeping the space during the slide-up, and the listener
        // then makes it GONE; showing sets VISIBLE and loads a fresh slide-down each time.
        if (!mIsItemsVisible)
        {
            mMenuItemsLayout.setVisibility(View.INVISIBLE);
            mMenuItemsLayout.startAnimation(mSlideUpAnim);
        } else
        {
            Log.d("in showItem", "yes");
            mMenuItemsLayout.setVisibility(View.VISIBLE);
            Animation slide_down = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
            mMenuItemsLayout.startAnimation(slide_down);

        }
    }
    public void hideItems()
    {
       // Only acts when the list is open, so calling it on a closed menu does nothing instead of
       // opening it.
       if (mIsItemsVisible) toggleItems();
    }
    public TextView addMenuItem(String name)
    {

        //create textview item
        TextView newItem = (TextView) inflate(mContext,
                                              R.layout.menu_tem_helper_view,
                                              null);
        newItem.setText(name);

        //create divide layout:
        LinearLayout layout = new LinearLayout(mContext);
        // A 1dp-high, full-width white strip is the divider between items.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, MainActivity.dpToPx(1));
        layout.setLayoutParams(lp);
        layout.setBackgroundColor(getResources().getColor(R.color.white));


        //the first item gets no divider, but its text is padded with spaces
        if (mIsFirstItem == false)
        {
            mMenuItemsLayout.addView(layout);
        }
        else
        {
            mIsFirstItem = false;
            String newStr = name + "        ";
            newItem.setText(newStr);
        }
        mMenuItemsLayout.addView(newItem);

        return newItem;

    }
    public View getMenuButton()
    {
        return mMenuButton;
    }

}
