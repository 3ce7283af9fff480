/*
 * Keeps a scrollable wall of timer cards that the user can add, duplicate, reorder, select, delete
 * and undo-delete, and persists their data strings in per-tab SharedPreferences. The background
 * RestoreDataTask builds cards from stored data into both mCards and its own mLoadedCards list,
 * then publishes them onto the layout in batches: the first few at once, the rest as the user
 * scrolls to the bottom or whenever the wall cannot scroll. Cards created later by the user are
 * inserted at the top of both lists and counted as published immediately. Methods that touch the
 * shared lists and the id counter lock on the fragment, and the restore thread takes the same
 * lock.
 */
package com.mivitec.app.MultiTimer;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public abstract class LooperFragment extends Fragment implements ScrollViewListener {

    /**
     * Batch size for each lazy publish: after a deletion, when the snackbar appears, and whenever
     * the scroll view reaches its bottom; also the default number of cards published straight away
     * during restore.
     */
    private static final int NUMBER_OF_CARD_TO_LOAD = 4;
    /**
     * Every card on the wall in display order, published or not; saveCardsData writes them in this
     * order and restore reads them back in the same order.
     */
    protected LinkedList<LooperCard> mCards;
    protected Context mContext;
    protected DragLinearLayout mMainLayout;
    protected ObservableScrollView mScrollView;
    protected LooperCard mPinnedCard;
    private AVLoadingIndicatorView mLoadingCardsView;
    private TextView mEmptyWallMessageView;
    private ImageView mEmptyWallLogoView;

    /**
     * Next free card id; restore raises it past the highest stored id so new and duplicated cards
     * never reuse one.
     */
    protected int mIdIndex = 0;
    /**
     * Created once per fragment instance, so it can be executed only once, as AsyncTask rejects a
     * second execute.
     */
    protected RestoreDataTask mRestoreTask = new RestoreDataTask();

    private static final int SNACKBAR_TIMEOUT = 10000;

    // Used to pop up snackbar
    private Handler mSnackHandler = new Handler();
    /**
     * Posted after a deletion: the snackbar shows only then, and if removing cards left the wall
     * too short to scroll, a further batch is published so the bottom-of-scroll listener can fire
     * again.
     */
    private Runnable mSnackBarRunnable = new Runnable() {
        @Override
        public void run() {
            mSnackbar.show();

            if (!mScrollView.canScroll()) {
                publishCards(NUMBER_OF_CARD_TO_LOAD);
            }
        }
    };
    private Snackbar mSnackbar;

    private boolean mIsSelectMode = false;
    /**
     * False until the restore task finishes or setIsAlreadyLoaded is called; saveCardsData writes
     * nothing before then.
     */
    protected boolean mIsLoaded = false; // used to distinguish first creation from others

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.looper_fragment, container, false);

        mContext = getContext();
        // Each new view starts with an empty card list; cards come back only through the restore
        // task.
        mCards = new LinkedList<>();

        mScrollView = v.findViewById(R.id.scroll_view);

        Log.d("onCreateView", getTabName());

        mMainLayout = v.findViewById(R.id.main_cards_layout);
        mScrollView.setScrollViewListener(this);

        // The snackbar is built once and reused, with its text and Undo action replaced on every
        // deletion.
        mSnackbar = Snackbar.make(getActivity().findViewById(R.id.main_content), "",
                7000);

        mLoadingCardsView = v.findViewById(R.id.loading_view);
        mEmptyWallMessageView = v.findViewById(R.id.empty_wall_message);
        mEmptyWallLogoView = v.findViewById(R.id.empty_wall_logo);

        return v;
    }

    /**
     * Builds a card from a stored data string without giving it an id or publishing it;
     * restoreData is expected to bring back the stored id, which callers then read or override.
     */
    public LooperCard createNewCard(String data, boolean addFirst){
        final LooperCard card = createNewEmptyCard();

        // Assume every card is un-published at first.
        if (addFirst){
            mCards.addFirst(card);
        }
        else{
            mCards.addLast(card);
        }

        initializeCardMenu(card);
        initializeDragNDrop(card);

        // Data is restored only after the menu and long-click listeners are attached, and
        // finishAfterCreate is told whether the card went to the top.
        card.restoreData(data);
        card.finishAfterCreate(addFirst);

        return card;
    }

    /**
     * Adds a blank card for the user: top of the wall, fresh id, counted as published in the
     * restore task, then slid in and opened in edit mode.
     */
    public synchronized LooperCard createNewCard() {

        final LooperCard card = createNewEmptyCard();

        // The empty-wall message must go before the first card appears.
        if (mCards.size() == 0){
            hideEmptyWallViews();
        }

        Log.d("ScrollView", "is scrolling: " + mScrollView.canScroll());
        mScrollView.fullScroll(ScrollView.FOCUS_UP);

        mCards.addFirst(card);

        card.setCardId(mIdIndex);
        mIdIndex++;

        // Inserting at index 0 of mLoadedCards keeps the published prefix of that list in step
        // with the layout, whose position 0 also receives the card.
        mRestoreTask.addCard(card, 0);

        initializeCardMenu(card);
        initializeDragNDrop(card);

        // A fresh transition animates this insertion; deletions set it to null to turn animation
        // off.
        mMainLayout.setLayoutTransition(new LayoutTransition());

        publishCard(card, 0, true);

        Log.d("Adding", "edit");

        return card;
    }

    /**
     * Reinserts a previously deleted card at a given position (used by undo); it is published
     * without edit mode, and the caller must register it with the restore task afterwards.
     */
    public LooperCard createNewCard(LooperCard card, int index) {

        if (mCards.size() == 0){
            hideEmptyWallViews();
        }
        mCards.add(index, card);

        card.setVisibility(View.VISIBLE);

        initializeCardMenu(card);
        initializeDragNDrop(card);

        mMainLayout.setLayoutTransition(new LayoutTransition());

        publishCard(card, index, false);

        return card;
    }

    //
    // Card menu manager layout and configs
    //
    protected void initializeCardMenu(final LooperCard card) {

        card.getDeleteCardButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteCardClicked(card);
            }
        });

        card.getDuplicateCardButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDuplicateCardClicked(card);
            }
        });
    }

    /**
     * Deletes one card through its menu button, recording its position first so Undo can put it
     * back in the same place.
     */
    private synchronized void onDeleteCardClicked(LooperCard card) {

        mMainLayout.setLayoutTransition(null);
        final LinkedList<Pair<LooperCard, Integer>> selectedCards = new LinkedList<>();
        // The index must be read before deleteCard removes the card from mCards, or it would be
        // -1.
        selectedCards.addFirst(Pair.create(card, mCards.indexOf(card)));
        deleteCard(card);

        // If the deletion left too few cards to scroll, the next batch is published so the
        // bottom-of-scroll trigger stays reachable.
        if (!mScrollView.canScroll()) {
            publishCards(NUMBER_OF_CARD_TO_LOAD);
        }
        showDeleteSelectedSnackBar(selectedCards);
    }

    /**
     * The message is assembled from two string resources around the tab name.
     */
    private void showEmptyWallViews() {

        final String msg = getString(R.string.empty_wall_message_prefix) + " " +
                getTabName() + " " + getString(R.string.empty_wall_message_suffix);

        mEmptyWallMessageView.setText(msg);
        mEmptyWallMessageView.setVisibility(View.VISIBLE);
        mEmptyWallLogoView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyWallViews() {
        mEmptyWallMessageView.setVisibility(View.GONE);
        mEmptyWallLogoView.setVisibility(View.GONE);
    }

    /**
     * The duplicate starts as a copy of the original's data, including its id, at the top of the
     * wall.
     */
    private synchronized void onDuplicateCardClicked(LooperCard card) {

        LooperCard duplicatedCard = createNewCard(card.getData(), true);
        // The copy gets an id of its own, as a timer's alarm is keyed by it.
        duplicatedCard.setCardId(mIdIndex);
        mIdIndex++;
        // Registered with the restore task and published at position 0, then opened in edit mode
        // while the view scrolls up to show it.
        mRestoreTask.addCard(duplicatedCard, 0);
        publishCard(duplicatedCard, 0, true);
        mScrollView.fullScroll(ScrollView.FOCUS_UP);
    }


    /**
     * A long press opens select mode with this card selected, but only once background restore has
     * finished, so selection never mixes with cards still being loaded.
     */
    private void initializeDragNDrop(final LooperCard card) {

        card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (mRestoreTask.isBackgroundThreadFinished()) {
                    enterWallSelectMode();
                    card.selectCard();
                    card.markAsLongClicked();
                }

                // Returning false leaves the long-click event unconsumed.
                return false;
            }
        });
    }

    //
    // Select mode toolbar
    //
    public void selectAllCards(){

        for (LooperCard card : mCards) {
            card.selectCard();
        }
    }

    public void unselectAllCards(){

        for (LooperCard card : mCards) {
            card.unselectCard();
        }
    }

    /**
     * Swaps the tab bar for the edit toolbar and hands each card the toolbar's selected-count
     * view; the flag makes repeated calls harmless.
     */
    public void enterWallSelectMode() {

        if (!mIsSelectMode) {
            getActivity().findViewById(R.id.edit_toolbar_layout).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.tab_bar_layout).setVisibility(View.GONE);
            mIsSelectMode = true;

            for (LooperCard card : mCards) {
                card.enterSelectMode((TextView) getActivity().findViewById(R.id.cards_selected_edit_toolbar));
            }
        }
    }

    /**
     * Reverses enterWallSelectMode, again guarded so it runs only once per select session.
     */
    public void exitWallSelectMode() {

        if (mIsSelectMode) {
            getActivity().findViewById(R.id.tab_bar_layout).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.edit_toolbar_layout).setVisibility(View.GONE);
            mIsSelectMode = false;

            for (LooperCard card : mCards) {
                card.exitSelectMode();
            }
        }
    }

    public void deleteSelectedCards() {

        // No animation for deleting selected cards
        mMainLayout.setLayoutTransition(null);
        // Each pair holds a card and its index in mCards before any removal, collected in
        // ascending order.
        final LinkedList<Pair<LooperCard, Integer>> selectedCards = new LinkedList<>();

        for (LooperCard card : mCards) {
            if (card.isCardSelected()) {
                selectedCards.addLast(Pair.create(card, mCards.indexOf(card)));
            }
        }

        // Select mode is left before deleting so the remaining cards return to normal display.
        exitWallSelectMode();

        for (Pair<LooperCard, Integer> tuple : selectedCards) {
            final LooperCard card = tuple.first;
            deleteCard(card);
        }

        if (!mScrollView.canScroll()) {
            publishCards(NUMBER_OF_CARD_TO_LOAD);
        }
        showDeleteSelectedSnackBar(selectedCards);
    }

    /**
     * Text uses singular or plural wording by count; the snackbar itself appears only after the
     * delayed runnable fires.
     */
    private void showDeleteSelectedSnackBar(final LinkedList<Pair<LooperCard, Integer>> selectedCards) {
        final int nDeletedCards = selectedCards.size();
        String msg;

        if (nDeletedCards == 1) {
            msg = nDeletedCards + " " + getTabName() + " card deleted!!";
        } else {
            msg = nDeletedCards + " " + getTabName() + " cards deleted!!";
        }

        mSnackbar.setAction("Undo", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undoDeleteSelected(selectedCards);
            }
        });
        mSnackbar.setActionTextColor(getResources().getColor(R.color.undo_color));

        View snackbarView = mSnackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setText(msg);

        // Delay is 100 ms per deleted card, with a floor of 1000 ms: 3 cards wait 1000 ms, 25
        // cards wait 2500 ms.
        mSnackHandler.postDelayed(mSnackBarRunnable, nDeletedCards * 100 > 1000 ? nDeletedCards * 100 : 1000);
    }

    /**
     * Restores deleted cards at their recorded positions. Sorting ascending makes each index valid
     * when it is reached: from A B C D with B(1) and D(3) deleted, inserting B at 1 gives A B C
     * and then D at 3 gives A B C D.
     */
    private synchronized void undoDeleteSelected(final LinkedList<Pair<LooperCard, Integer>> selectedCards) {

        // The Undo action is cleared first, so the same list cannot be restored twice from one
        // snackbar.
        mSnackbar.setAction("Undo", null);

        Collections.sort(selectedCards, new Comparator<Pair<LooperCard, Integer>>() {
            @Override
            public int compare(Pair<LooperCard, Integer> lhs,
                               Pair<LooperCard, Integer> rhs) {
                return lhs.second - rhs.second;
            }
        });

        for (Pair<LooperCard, Integer> tuple : selectedCards) {
            final LooperCard card = tuple.first;
            final int index = tuple.second;

            // The layout and mCards get the card first; the restore task then counts it as
            // published at the same index.
            createNewCard(card, index);
            mRestoreTask.addCard(card, index);
        }
    }

    /**
     * Removes a card from the restore task, the card list and the layout; the restore task goes
     * first so it can still see whether the card was published and correct its count.
     */
    public void deleteCard(LooperCard card) {

        mRestoreTask.removeCard(card);
        mCards.remove(card);

        card.setOriginalHeight();
        card.unselectCard();

        // Published cards are removed with an animation
        if (card.isPublished()) {
            // Utility carries out the animated removal of the published card from mMainLayout.
            Utility.getInstance().onDeleteCardClicked(mContext, card, mMainLayout);
        } else {
            mMainLayout.removeView(card);
        }

        // Emptying the wall brings back the empty-wall message and logo.
        if (mCards.isEmpty()) {
            showEmptyWallViews();
        }

        // A reference to a deleted card must not survive as the pinned card.
        if (mPinnedCard == card) {
            mPinnedCard = null;
        }
    }

    /**
     * Create a new empty card, defined in subclasses.
     *
     * @return the new card
     */
    protected LooperCard createNewEmptyCard(){return null;}


    /**
     * Rewrites the whole store: number_of_cards, then card_0, card_1, … in wall order, so 3 cards
     * give keys card_0 to card_2.
     */
    public void saveCardsData() {

        // Skipped until restore has finished, so a partly restored wall cannot overwrite the full
        // stored set.
        if (mIsLoaded) {
            SharedPreferences sharedPref = mContext.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            // Clearing first drops card_N keys left over from an earlier, longer wall.
            editor.clear();

            editor.putInt("number_of_cards", mCards.size());

            Log.d("number of cards in " + getTabName() + " is: ", "" + mCards.size());

            int index = 0;
            String key = "card_" + Integer.toString(index);
            for (LooperCard card : mCards) {
                Log.d("Adding for key: ", key + " And data: " + card.getData());
                editor.putString(key, card.getData());
                index++;
                key = "card_" + Integer.toString(index);
            }
            editor.apply();
        }
    }

    /**
     * Hook for subclasses, called as the last step of every publish.
     */
    protected void publishCardAfterCreation(LooperCard card){}

    /**
     * Puts a card into the layout at the given position and marks it published; with enterEditMode
     * the card slides in and enters edit mode only when the animation ends.
     */
    private void publishCard(final LooperCard card, int index, boolean enterEditMode){

        mMainLayout.addView(card, index);
        card.setPublished();

        // A card published while select mode is on joins it with the same counter view as the
        // others.
        if (mIsSelectMode) {
            card.enterSelectMode((TextView) getActivity().findViewById(R.id.cards_selected_edit_toolbar));
        }

        if (enterEditMode){

            Animation slide = AnimationUtils.loadAnimation(mContext, R.anim.enter_right);
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    card.enterEditMode();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            card.startAnimation(slide);
        }

        publishCardAfterCreation(card);
    }

    /**
     * Subclasses react here once every stored card has been restored.
     */
    abstract public void onPostRestoreCards();

    public String getTabName(){return "LooperFragment";}
    public SharedPreferences getFragmentSharedPreferences() {
        return getActivity().getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
    }

    public String getSharedPreferencesName() {
        return "LooperFragment";
    }
    public boolean isSelectMode(){return mIsSelectMode;}
    /**
     * True until the restore task has completed or the fragment was marked as already loaded.
     */
    public boolean isLoadedFirstTime(){return !mIsLoaded;}
    public void setIsAlreadyLoaded(){mIsLoaded = true;}
    public void loadCardsInBackground(){mRestoreTask.execute();}
    public void setCardsToLoadFirstTime(int nFirstTime){mRestoreTask.setCardsToLoadFirstTime(nFirstTime);}
    public boolean isRestoreCardsFinished(){return mRestoreTask.isBackgroundThreadFinished();}
    public synchronized void publishCards(int nCards){ mRestoreTask.publishCards(nCards);}

    /**
     * Publishes another batch each time the scroll reaches the exact bottom of the last child.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                                int oldx, int oldy) {

        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // Example: child bottom 2000, view height 800 and scrollY 1200 give diff 0, which counts
        // as the bottom.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                .getScrollY()));

        // if diff is zero, then the bottom has been reached
        if (diff == 0) {
            Log.d("ScrollListener", "MyScrollView: Bottom has been reached");
            publishCards(NUMBER_OF_CARD_TO_LOAD);
        }
    }

    //
    // Restore data task
    //
    private class RestoreDataTask extends AsyncTask<Void, LooperCard, Boolean> {

        /**
         * Cards in the same order as the wall, whose first mNumberOfPublishedCards entries are
         * already in the layout at the same positions.
         */
        LinkedList<LooperCard> mLoadedCards = new LinkedList<LooperCard>();
        int mNumberOfPublishedCards = 0;
        /**
         * Cards with a stored index below this are published as soon as they are restored;
         * setCardsToLoadFirstTime can change it before execute.
         */
        int mFirstTimeCards = NUMBER_OF_CARD_TO_LOAD;
        private boolean mIsBackgroundTaskFinished = false;

        @Override
        protected Boolean doInBackground(Void... params) {

            restoreCardsData();

            return true;
        }

        /**
         * Runs on the UI thread and publishes everything up to and including the given card. With
         * card at index 2 and 0 published, 3 cards are added; if it is already published, or it
         * was deleted and indexOf returns -1, the count is zero or negative and nothing is added.
         */
        @Override
        protected void onProgressUpdate(LooperCard... card) {

            synchronized (LooperFragment.this) {
                publishCards(1 + mLoadedCards.indexOf(card[0]) - mNumberOfPublishedCards);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // A zero-count publish adds no cards but updates the loading indicator and the
            // empty-wall views for the final state.
            publishCards(0);
            mIsBackgroundTaskFinished = true;
            mIsLoaded = true;

            onPostRestoreCards();
        }

        public void setCardsToLoadFirstTime(int nFirstTime) {
            mFirstTimeCards = nFirstTime;
        }

        /**
         * Reads number_of_cards, defaulting to -1 when nothing was ever saved, and rebuilds each
         * card_N in order; a missing key yields an empty data string.
         */
        private void restoreCardsData(){

            SharedPreferences sharedPref = getFragmentSharedPreferences();

            // number of stored pairs
            int numberOfCards = sharedPref.getInt("number_of_cards", -1);
            Log.d("numer restore: ", "" + numberOfCards);
            if (numberOfCards != -1) {
                for (int index = 0; index < numberOfCards; index++) {
                    final String key = "card_" + Integer.toString(index);
                    final String val = sharedPref.getString(key, "");
                    Log.d("card: ", key);
                    // The user may add, duplicate or delete cards meanwhile on the UI thread; the
                    // lock keeps mCards, mLoadedCards and mIdIndex whole between the two threads.
                    synchronized (LooperFragment.this) {
                        final LooperCard card = createNewCard(val, false);

                        // Keeps mIdIndex one above the highest id seen: restored ids 0, 5, 2 leave
                        // it at 6.
                        if (card.getCardId() >= mIdIndex) {
                            mIdIndex = card.getCardId() + 1;
                        }

                        mLoadedCards.addLast(card);
                        // Publishes while restoring the first cards, every card while the wall
                        // cannot scroll yet, and a card that asks for it; the rest wait for the
                        // bottom-of-scroll listener.
                        if (index < mFirstTimeCards || !mScrollView.canScroll() || card.isNeedEarlyPublish()) {
                            publishProgress(card);
                        }
                    }
                }
            }
        }

        // Publish up to nCardsToLoad of the loaded cards to the layout
        public void publishCards(int nCardsToLoad){
            // Adds up to nCardsToLoad unpublished cards, each at the position equal to the
            // published count, and stops early once all loaded cards are in the layout.
            Log.d("Looper", "Publishing cards with nCardsToLoad " + nCardsToLoad);
            Log.d("Looper", "Publishing cards with mNumberOfPublishedCards " + mNumberOfPublishedCards);
            Log.d("Looper", "Publishing cards with mLoadedCards.size() " + mLoadedCards.size());

            mLoadingCardsView.setVisibility(View.VISIBLE);
            // A zero or negative nCardsToLoad skips the loop.
            for (int i = 0; i < nCardsToLoad && mNumberOfPublishedCards < mLoadedCards.size(); i++) {
                final LooperCard card = mLoadedCards.get(mNumberOfPublishedCards);

                Log.d("Looper", "Adding card " + card.getData());
                publishCard(card, mNumberOfPublishedCards, false);
                mNumberOfPublishedCards++;
            }
            // The loading indicator is shown on every call and hidden once nothing loaded is left
            // unpublished; later restored cards can make it visible again.
            if (mNumberOfPublishedCards >= mLoadedCards.size()) {
                Log.d("Looper", "Publishing cards.. going to invisible loading " + mCards.isEmpty());
                mLoadingCardsView.setVisibility(View.INVISIBLE);
            }
            // Empty-wall views follow mLoadedCards, not mCards, so they reflect what the restore
            // task holds.
            if(mLoadedCards.isEmpty()){
                Log.d("Looper", "Publishing cards with  mCards.isEmty " + mCards.isEmpty());
                showEmptyWallViews();
            }
            else{
                hideEmptyWallViews();
            }

        }

        /**
         * Only published cards were counted, so only they lower the published count.
         */
        public void removeCard(LooperCard card){
            mLoadedCards.remove(card);
            if (card.isPublished()){
                mNumberOfPublishedCards -= 1;
            }
        }

        /**
         * Used for cards the UI publishes itself, so the card is marked and counted as published
         * here, as publishCards would otherwise place it again.
         */
        public void addCard(LooperCard card, int index){
            mLoadedCards.add(index, card);
            card.setPublished();
            mNumberOfPublishedCards += 1;
        }

        public boolean isBackgroundThreadFinished(){return  mIsBackgroundTaskFinished;}


    }

}
