/*
 * Handles a timer alarm broadcast. It shows a long toast naming the card and the finished loop out
 * of the total, then opens MainActivity with the ALARM_CALL extra set to true.
 */
package com.mivitec.app.MultiTimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver
{
    private MediaPlayer mAlertPlayer;
    /**
     * Extra key sent to MainActivity with the value true.
     */
    public final static String ALARM_CALL = "ALARM_CALL";
    Context mContext;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        long cardId = intent.getLongExtra("card_id", -1);
        String cardTitle = intent.getStringExtra("card_name");
        int finishedLoop = intent.getIntExtra("card_finished_loop", -1);
        int totalLoops = intent.getIntExtra("card_total_loops", -1);


        // Missing extras give -1 counts and a null title, which concatenation prints as "null",
        // e.g. "Card null finished loop -1/-1".
        String msg = "Card " + cardTitle + " finished loop " + finishedLoop + "/" + totalLoops;
        mContext = context;
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

        Intent looperActivity = new Intent(mContext, MainActivity.class);
        // A receiver's context is not an activity, so NEW_TASK is needed to start one; SINGLE_TOP
        // reuses MainActivity if it is already on top instead of stacking a copy.
        looperActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        looperActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        looperActivity.putExtra(ALARM_CALL, true);
        mContext.startActivity(looperActivity);
    }
}
