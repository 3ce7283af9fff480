/*
 * A fragment for the to-do tab that loads six cards first, saves card data on pause, and makes
 * each new card's pin button pin it. After cards are restored, it re-pins the first card saved as
 * pinned and replays a quick-add request that arrived too early. Only one card is pinned at a time
 * through mPinnedCard. addQuickTodoItem makes sure a pinned card exists, creating one if needed,
 * and then adds an item to it.
 */
package com.mivitec.app.MultiTimer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TodoFragment extends LooperFragment {

    private final static int NUMBER_OF_TODO_CARDS_TO_LOAD_FIRST_TIME = 6;

    /**
     * Set when addQuickTodoItem runs before restoring finishes; onPostRestoreCards consumes it and
     * clears it.
     */
    private boolean mPendingQuickTodoItem;

	public static TodoFragment newInstance(Context context) {
        return new TodoFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        View v = super.onCreateView(inflater,container,savedInstanceState);

        setCardsToLoadFirstTime(NUMBER_OF_TODO_CARDS_TO_LOAD_FIRST_TIME);

        return v;
    }
    @Override
    public void  onPause(){
        super.onPause();
        saveCardsData();
    }

    @Override
    protected void publishCardAfterCreation(LooperCard card){
        // Makes each newly published card reapply its items' status.
        card.onProgressUpdate();
    }

    @Override
    public String getTabName(){
        return "Todo";
    }
    @Override
    public String getSharedPreferencesName(){
        return getResources().getString(R.string.preference_todo_file);
    }

    @Override
    public void onPostRestoreCards(){
        setPinnedCard();

        if (mPendingQuickTodoItem){
            addQuickTodoItem();
            mPendingQuickTodoItem = false;
        }
    }

    /**
     * Pins only the first card found with the flag set; the loop stops there.
     */
    private void setPinnedCard (){
        for (LooperCard card: mCards){
            TodoCard todoCard = (TodoCard) card;
            if (todoCard.isPinned()){
                onPinCardClicked(todoCard);
                break;
            }
        }
    }
    @Override
    public TodoCard createNewEmptyCard(){
         final TodoCard newTodo = createEmptyTodoCard();
                    newTodo.getPinCardButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinCardClicked(newTodo);
            }
        });

        return newTodo;
    }

    /**
     * Unpins the previous card before pinning this one, so at most one card shows the pin mark.
     */
    private void onPinCardClicked(TodoCard card) {
        if (mPinnedCard != null){
            mPinnedCard.setPinned(false);
        }
        mPinnedCard = card;
        card.setPinned(true);
    }

    public TodoCard createEmptyTodoCard() {
        return new TodoCard(getContext());
    }

    /**
     * If cards are still loading, the request is deferred. Otherwise an empty tab gets a new
     * pinned card, and with cards but no pin the first card is pinned. Then a typing item is added
     * to the pinned card.
     */
    public void addQuickTodoItem(){

        if (!isRestoreCardsFinished()){ // we didn't finished to load up all the content yet.
            mPendingQuickTodoItem = true;
        }else{
            if (mCards.size() ==0){
                TodoCard card = (TodoCard)createNewCard();
                onPinCardClicked(card);
            }
            if (mPinnedCard == null){ // we need to pin a card
                onPinCardClicked((TodoCard) mCards.getFirst());
            }
            ((TodoCard) mPinnedCard).onAddItemClicked();
        }
    }

}
