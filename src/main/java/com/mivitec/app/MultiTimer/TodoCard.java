/*
 * A card view that keeps a list of to-do item views in a draggable layout, with a colored banner
 * showing whether every item is checked. Items are added and removed through mTodoItems and
 * mTodoListView together, and each add or remove refreshes the banner. The card switches between
 * read and edit mode by toggling mEditView, and each item follows the card's mode. getData
 * flattens the title, id, timestamp, pin flag and items into one comma-separated string, and
 * restoreData reads that string back into the card.
 */
package com.mivitec.app.MultiTimer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jmedeisis.draglinearlayout.DragLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TodoCard extends LooperCard {

    /**
     * Holds the item views added to mTodoListView; a removal takes the item out of both in the
     * same callback.
     */
    private ArrayList<TodoItem> mTodoItems;
    private ArrayAdapter<TodoItem> mTodoItemsListAdapter;
    private Button mAddItemButton;
    private TextView mCheckAllItems;
    private TextView mClearCheckedItems;
    private TextView mPinCard;
    private RelativeLayout mTodoItemsLayout;
    private boolean mIsEditMode;
    private DragLinearLayout mTodoListView;
    private View mRootView;
    private LinearLayout mStatusBarBanner;
    private LinearLayout mPinMark;
    private RelativeLayout mTodoWrapperLayout;
    private Map<View, Integer> mColors;
    /**
     * Saved as the fourth field of getData and restored by restoreData through setPinned.
     */
    private boolean mIsPinned = false;

    public TodoCard(Context context) {
        super(context, null, R.attr.todoCardStyle);
        init(context);
    }

    public TodoCard(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.todoCardStyle);
        init(context);
    }

    public TodoCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context){
		// Inflate the layout from XML
        mRootView = inflate(context, R.layout.todo_card, this);

        initLooperCard(context);

        mIsEditMode = false;
        mTodoItems = new ArrayList<>();
        mStatusBarBanner = findViewById(R.id.status_bar);

        initiateCardMenu();

        initializeTodoItemsList();

        mAddItemButton = findViewById(R.id.add_todo_item);
        mAddItemButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddItemClicked();
            }
        });


        mPinMark = findViewById(R.id.pin_mark);

        initiateColorPicker();



    }
    private void initiateCardMenu(){
        mCheckAllItems = mCardMenu.addMenuItem("Check all items");
        mCheckAllItems.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckAllClicked();
            }
        });

        mClearCheckedItems = mCardMenu.addMenuItem("Clear checked items");
        mClearCheckedItems.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCheckedItems();
            }
        });

        mPinCard = mCardMenu.addMenuItem("Pin card");

    }

    private void initializeTodoItemsList(){
        mTodoListView = findViewById(R.id.todo_items_list);
    }

    @Override
    public void onProgressUpdate(){
        Log.d("TodoCard", "onProgressUpdate called");
        applyItemsStatus();
    }
    private void applyItemsStatus() {
        for (TodoItem item: mTodoItems){
            Log.d("Todo", "Apply status");
            item.applyStatus();
        }
    }

    /**
     * Each new item is appended to both the list and the view, and the banner is refreshed because
     * an unchecked item makes the card undone.
     */
    public TodoItem addNewItem(){
        final TodoItem newItem = new TodoItem(mContext, this);
        newItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                newItem.click();
            }
        });

        mTodoItems.add(newItem);
        mTodoListView.addView(newItem);
        updateStatusBarBanner();
        return newItem;
    }

    /**
     * status is the text that getData writes for isChecked; Boolean.parseBoolean gives true only
     * for "true" (ignoring case), so any other value leaves the item unchecked.
     */
    public void addNewItem(String text, String status) {
        TodoItem newItem = addNewItem();
        Log.d("TodoCard", "status is " + status);
        if (Boolean.parseBoolean(status)){
            newItem.setBackgroundChecked();
        }
        newItem.setTodoText(text);

    }

    /**
     * Copies one item's text and checked state into a fresh item, as used by
     * copyDataFromOtherCard.
     */
    private TodoItem addNewItem(TodoItem item) {
        TodoItem newItem = addNewItem();
        newItem.setTodoText(item.getTodoText());
        if (item.isChecked()) {
            newItem.setChecked();
        }
        return newItem;
    }

    /**
     * Removal takes two animations: this slide-right runs first, and only when it ends does
     * removeItemFromCard start the collapse that finally detaches the item.
     */
    public void deleteItem(final TodoItem todoItem, boolean isSimulate) {
        Animation slide_right = AnimationUtils.loadAnimation(this.mContext,R.anim.slide_right);
        slide_right.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationEnd(Animation arg0) {
                todoItem.setVisibility(View.INVISIBLE);
                removeItemFromCard(todoItem, isSimulate);
            }
        });
        todoItem.startAnimation(slide_right);

    }

    private void animateUp(View v) {
        Animation slide_up = AnimationUtils.loadAnimation(this.mContext,R.anim.slide_bottom_up);
        v.startAnimation(slide_up);
    }

    /**
     * Copies only the title and items; the pin state is left to finishAfterCreate.
     */
    public void copyDataFromOtherCard(TodoCard card) {
        setTitle(card.getTitle());
        ArrayList<TodoItem> items = card.getTodoItems();

        for (TodoItem item: items){
            addNewItem(item);
        }

    }

    public ArrayList<TodoItem> getTodoItems(){
        return mTodoItems;
    }

    /**
     * Calls onEditClicked only when mEditView is not already in edit mode, because onEditClicked
     * toggles the mode rather than setting it.
     */
    @Override
    public void enterEditMode() {
        mIsEditMode = false;
        // A card that an added item already put in edit mode stays there.
        if (!mEditView.isEditMode())
            onEditClicked();
    }

    @Override
    public void enterReadMode() {
        mIsEditMode = true;
        onEditClicked();
    }

    /**
     * Runs a 2000 ms DropDownAnim on the item; the item leaves the layout and mTodoItems only in
     * onAnimationEnd, so both stay unchanged while the animation plays.
     */
    private void removeItemFromCard(final TodoItem item, final boolean isSimulate){


        DropDownAnim anim = new DropDownAnim(item, 0, false);
        anim.setDuration(2000);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                item.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTodoListView.removeView(item);
                mTodoItems.remove(item);
                updateStatusBarBanner();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        item.startAnimation(anim);

    }




    /**
     * changeMode flips the mode and returns true when the card is now in edit mode. Edit mode
     * restores the title's key listener so the title can be typed in. Read mode sets it to null,
     * takes every item out of edit mode and hides the keyboard.
     */
    private void onEditClicked() {
        if (mEditView.changeMode()){
            mTitleView.setKeyListener(mTitleKeyListener);
            for (TodoItem item: mTodoItems){
                item.enterEditMode();
            }
        }
        else{ //Edit->Read
            mTitleView.setKeyListener(null);

            for (TodoItem item: mTodoItems){
                item.exitEditMode();
            }
            hideKeyboard();
        }
    }

    /**
     * The item is added before the mode switch, so onEditClicked's loop also puts the new item
     * into edit mode before it starts typing.
     */
    public void onAddItemClicked(){
        TodoItem newItem = addNewItem();
        if (mEditView.status() == EditView.Status.READ_MODE){
            onEditClicked();

        }
        newItem.enterTypingMode();
    }

    private void onUncheckAllClicked(){
        for (TodoItem item: mTodoItems){
            Log.d("todo item","yes");
            item.uncheck();
        }
        mCheckAllItems.setText(getResources().getString(R.string.check_all));
        mCheckAllItems.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckAllClicked();
            }
        });
    }

    private void onCheckAllClicked(){
        for (TodoItem item: mTodoItems){
            Log.d("todo item","yes");
            item.setChecked();
        }
        mCheckAllItems.setText(getResources().getString(R.string.uncheck_all));
        mCheckAllItems.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onUncheckAllClicked();
            }
        });
    }
    /**
     * deleteItem only starts animations and the items leave mTodoItems in later callbacks, so this
     * loop never changes the list it is iterating.
     */
    public void clearCheckedItems() {
        for (TodoItem item: mTodoItems){
            if (item.isChecked()) {
                deleteItem(item, false);
            }
        }
    }

    public void disableDelete() {
        mDeleteCard.setTextColor(getResources().getColor(R.color.disabled_button));
        mDeleteCard.setOnClickListener(null);
    }

    /**
     * An empty card is forced to undone, because isAllItemsChecked returns true for an empty list.
     */
    public void updateStatusBarBanner() {
        if (mTodoItems.size() == 0) {
            mStatusBarBanner.setBackgroundResource(R.drawable.status_banner_shape_undone);
        } else {
            if (isAllItemsChecked()) {
                mStatusBarBanner.setBackgroundResource(R.drawable.status_banner_shape_done);
            } else {
                mStatusBarBanner.setBackgroundResource(R.drawable.status_banner_shape_undone);
            }

        }
    }
    private boolean isAllItemsChecked(){

        for (TodoItem t: mTodoItems){
            if (!t.isChecked()){
                return false;
            }
        }
        return true;
    }
    @Override
    protected void onEditViewClicked() {
        onEditClicked();
    }


    /**
     * Keys are the swatch views, so onColorPickClicked looks up the color by the clicked view.
     */
    private void initiateColorPicker(){


        // Maps six swatch views to resolved color values; each swatch is then a key for one color.
        mColors = new HashMap<>();
        mColors.put(findViewById(R.id.color_0), getResources().getColor(R.color.white));
        mColors.put(findViewById(R.id.color_1), getResources().getColor(R.color.todo_blue));
        mColors.put(findViewById(R.id.color_2), getResources().getColor(R.color.todo_grey));
        mColors.put(findViewById(R.id.color_3), getResources().getColor(R.color.todo_red));
        mColors.put(findViewById(R.id.color_4), getResources().getColor(R.color.todo_yellow));
        mColors.put(findViewById(R.id.color_5), getResources().getColor(R.color.todo_green));

        mTodoWrapperLayout = findViewById(R.id.todo_wrapper_layout);
        for (View color: mColors.keySet()) {
            color.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onColorPickClicked(v);
                }
            });
        }
    }

    /**
     * Expects the wrapper background to be a StateListDrawable whose first child is a
     * LayerDrawable with a GradientDrawable as its first layer. Any other shape fails with a
     * ClassCastException. The picked color is applied to that gradient.
     */
    private void onColorPickClicked(View v) {


        StateListDrawable wrapperBackground = (StateListDrawable) mTodoWrapperLayout.getBackground();
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) wrapperBackground.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();
        LayerDrawable selectedItem = (LayerDrawable) children[0];

        GradientDrawable selectedDrawable = (GradientDrawable) selectedItem.getDrawable(0);

        selectedDrawable.setColor(mColors.get(v));

        onPickColorButtonClicked();

    }

    private void onPickColorButtonClicked() {

    }

    /**
     * Format: title,cardId,createTimeStamp,isPinned, then text,checked for each item. For example,
     * title "Shop", id 3, timestamp 1000, unpinned, and one checked item "milk" give
     * "Shop,3,1000,false,milk,true". The empty-data check leaves out the separator before the
     * first item.
     */
    @Override
    public String getData(){

        String data = "";

        for (TodoItem item: mTodoItems){
            if (data.equals("")){
                data = data + escapeField(item.getTodoText()) + "," + item.isChecked();
            }else{
                data = data + "," + escapeField(item.getTodoText())  + "," + item.isChecked();
            }
        }
        String title = mTitleView.getText().toString();
        // An empty title is saved as the text "Card title", which restoreData recognises and
        // skips.
        if (title.equals("")){
            title = "Card title";
        }
        // With no items, the string ends in a comma, as in "Shop,3,1000,false,". String.split
        // drops the trailing empty field, so restoreData reads only four fields and adds no items.
        return escapeField(title) + "," +mCardId +"," +mCreateTimeStamp + "," + mIsPinned + "," + data;

    }

    @Override
    public void restoreData(String data){
        // Fields 0 to 3 are fixed header values, and from index 4 on they come in text and status
        // pairs that match getData's layout.
        String[] vals = data.split(",");
        Log.d("Todo","Restored data is: " + data);
        // The placeholder is compared before unescaping, exactly as getData wrote it, and in that
        // case the title is left unset.
        if (!vals[0].equals("Card title")) {
                setTitle(unescapeField(vals[0]));
        }

        setCardId(Integer.parseInt(vals[1]));
        setCreateTimeStamp(Long.parseLong(vals[2]));


        // Only a true flag calls setPinned, so a restored card otherwise keeps its default
        // unpinned state.
        if (Boolean.parseBoolean(vals[3])){
            setPinned(true);
        }

        for (int i = 4; i < vals.length; i+=2){
           addNewItem(unescapeField(vals[i]), vals[i+1]);
        }
    }

    public TextView getPinCardButton() {
        return mPinCard;
    }

    @Override
    public void setPinned(boolean pinned) {
        mIsPinned = pinned;
        if (pinned){
            mPinMark.setVisibility(VISIBLE);

        } else {
            mPinMark.setVisibility(GONE);
        }

    }

    public boolean isPinned(){
        return mIsPinned;
    }

    /**
     * A card made by duplication is shown unpinned, so the original keeps the pin.
     */
    @Override
    public void finishAfterCreate(boolean fromDuplicate) {
        if (fromDuplicate){
            setPinned(false);
        }
    }
}
