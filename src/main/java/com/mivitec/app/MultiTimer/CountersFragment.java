/*
 * The counters tab. It gives the base fragment its tab name, its shared-preferences file and empty
 * CounterCards, and it saves all cards when paused. Each new card gets its reset menu item wired
 * when it is created, and its Handlers and target dialog once the base fragment publishes it.
 */
package com.mivitec.app.MultiTimer;

import android.content.Context;
import android.view.View;

public class CountersFragment extends LooperFragment
{
    private static final long SLEEP_INTERVAL_IN_RESTORING_CARDS = 300;

    @Override
    public void onPause()
    {
        super.onPause();
        saveCardsData();
    }

    /**
     * The context argument is not used.
     */
    public static CountersFragment newInstance(Context c)
    {
        return new CountersFragment();
    }

    @Override
    public CounterCard createNewEmptyCard()
    {
        return createEmptyCounter();
    }

    @Override
    public String getTabName()
    {
        return "Counter";
    }

    @Override
    public String getSharedPreferencesName()
    {
        return getResources().getString(R.string.preference_counters_file);
    }

    @Override
    public void onPostRestoreCards()
    {

    }

    @Override
    protected void publishCardAfterCreation(LooperCard card)
    {

        CounterCard counterCard = (CounterCard) card;
        // Both must exist before the card's plus, minus or target controls are used.
        counterCard.createHandlers();
        counterCard.createSetTargetDialog();
    }
    private CounterCard createEmptyCounter()
    {
        CounterCard newCounter = new CounterCard(getContext(), this);
        createCounterCardViews(newCounter);
        return newCounter;
    }
    private void createCounterCardViews(final CounterCard card)
    {
        // The card parameter is final so the listener can call its reset.
        card.getResetCounterButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                card.onResetClicked();
            }
        });
    }

}
