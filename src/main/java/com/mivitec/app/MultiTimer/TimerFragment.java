/*
 * Fragment tab that hosts timer cards on top of the looper-fragment logic it extends. Creating the
 * view starts a background load of saved cards, pausing saves the card data, and destroying the
 * fragment disables each card's timer. After a card is built, its height and alarm dialogs are
 * prepared, and a card whose status is RUNNING is started again.
 */
package com.mivitec.app.MultiTimer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TimerFragment extends LooperFragment {
    public static final String CARD_ID_KEY = "card_id";
    public static final String CARD_TOTAL_LOOPS = "card_total_loops";
    public static final String CARD_FINISHED_LOOP = "card_finished_loop";
    public static final String CARD_NAME_KEY = "card_name";

    /**
     * The context argument is not used; a plain new instance is returned.
     */
    public static TimerFragment newInstance(Context context) {
        return new TimerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        loadCardsInBackground();
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        saveCardsData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disableCardsTimers();
    }

    private void disableCardsTimers() {
        // Casts each entry of mCards to TimerCard, so every card in the list is expected to be a
        // TimerCard.
        for (LooperCard card : mCards) {
            ((TimerCard)card).disableTimer();
        }
    }

    @Override
    public void onPostRestoreCards() {

    }

    @Override
    public TimerCard createNewEmptyCard() {
        return new TimerCard(getActivity());
    }

    @Override
    protected void publishCardAfterCreation(LooperCard looperCard) {
        TimerCard card = (TimerCard)looperCard;
        card.initiateFullTimerHeight();
        card.createDismissAlarmDialog();
        card.createMoreTimeDialog();
        card.createMoreLoopsDialog();
        if (card.getStatus() == TimerManager.TimerStatus.RUNNING)
            card.onPlayClicked(false);
    }

    @Override
    public String getTabName() {
        return "Timer";
    }

    @Override
    public String getSharedPreferencesName() {
        // The shared-preferences file name comes from a string resource rather than a constant.
        return getResources().getString(R.string.preference_timers_file);
    }


}
