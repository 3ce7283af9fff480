/*
 * Stopwatch page of the pager, built on LooperFragment's card handling. New cards start in read
 * mode, and each card gets its stopwatch created once it is published. Card data is saved whenever
 * the fragment pauses, into the preference file named by preference_stopwatch_file.
 */
package com.mivitec.app.MultiTimer;

import android.content.Context;

public class StopWatchFragment extends LooperFragment{


    /**
     * The Context argument is ignored; each call returns a fresh instance.
     */
    public static StopWatchFragment newInstance(Context c){
        return new StopWatchFragment();
    }

    @Override
    public void onPause(){
        super.onPause();
        saveCardsData();
    }

    @Override
    public StopwatchCard createNewEmptyCard(){
        StopwatchCard newStopwatch = new StopwatchCard(getContext());
        newStopwatch.enterReadMode();

        return newStopwatch;
    }

    @Override
    public String getTabName() {
        return "Stopwatch";
    }

    @Override
    public String getSharedPreferencesName() {
        return getResources().getString(R.string.preference_stopwatch_file);
    }

    @Override
    public void onPostRestoreCards(){

    }

    @Override
    protected void publishCardAfterCreation(LooperCard card){
        ((StopwatchCard)card).createStopwatch();
    }
}
