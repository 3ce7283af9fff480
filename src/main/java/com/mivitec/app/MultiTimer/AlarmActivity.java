/*
 * Shows the alarm for a finished timer loop. onCreate reads the card name and loop counts from the
 * launching intent, then fills and shows a borderless dialog. It then starts the system default
 * alarm sound and vibrates once. The dialog offers two buttons, and cancelling it counts as
 * dismiss; each way out stops the sound, closes the dialog and finishes the activity, and the
 * view-cards button also opens MainActivity. The MediaPlayer lives from onCreate until onDestroy
 * releases it.
 */
package com.mivitec.app.MultiTimer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class AlarmActivity extends Activity
{
    private static String TAG = "AlarmActivity";

    private MediaPlayer mAlertPlayer;
    private Dialog mDismissSoundAlertDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The dialog must exist before updateDialogMsg, which looks up its text views, and before
        // show().
        createDismissAlarmDialog();

        Intent intent = getIntent();
        String cardTitle = intent.getStringExtra("card_name");
        // Missing extras fall back to -1, so the message then reads "Loop -1/-1".
        int finishedLoop = intent.getIntExtra("card_finished_loop", -1);
        int totalLoops = intent.getIntExtra("card_total_loops", -1);

        updateDialogMsg(finishedLoop, totalLoops, cardTitle);
        Log.d(TAG, "Creating alarm activity");
        mDismissSoundAlertDialog.show();

        // start playing alert:
        mAlertPlayer = MediaPlayer.create(this,Settings.System.DEFAULT_ALARM_ALERT_URI);
        mAlertPlayer.start();

        //start vibration
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(TimerManager.VIBRATION_LENGTH);

    }

    private void createDismissAlarmDialog()
    {
        mDismissSoundAlertDialog = new Dialog(this);
        // requestFeature has to come before setContentView, or the window throws; it removes the
        // dialog's title bar.
        mDismissSoundAlertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDismissSoundAlertDialog.setContentView(R.layout.alarm_standalone_layout);
        mDismissSoundAlertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                       ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        mDismissSoundAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Cancelling, for example by the back key, goes through the same path as the dismiss
        // button, so the sound still stops.
        mDismissSoundAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                onDismissClicked();
            }
        });



        Button okButton = mDismissSoundAlertDialog.findViewById(R.id.dismiss);

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onDismissClicked();
            }
        });
        Button viewCard = mDismissSoundAlertDialog.findViewById(R.id.view_cards);
        viewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewCardsClicked();
            }
        });
    }
    /**
     * Closes the dialog, stops the sound only if it is still playing, and ends the activity; the
     * player itself is released later in onDestroy.
     */
    private void onDismissClicked()
    {
        mDismissSoundAlertDialog.dismiss();
        if (mAlertPlayer.isPlaying())
        {
            mAlertPlayer.stop();
        }
        finish();
    }
    /**
     * NEW_TASK starts MainActivity as a new task; the sound is stopped and this activity finished
     * right after launching it.
     */
    private void onViewCardsClicked()
    {
        Intent looperActivity = new Intent(this, MainActivity.class);
        looperActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mDismissSoundAlertDialog.dismiss();
        mAlertPlayer.stop();
        startActivity(looperActivity);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mAlertPlayer.release();
    }
    /**
     * Builds the message from the loop counts, e.g. 2 and 5 give "Loop 2/5 Finished, sound alert
     * on.", and puts the card name in the title view.
     */
    private void updateDialogMsg(int currentLoop, int totalLoops, String title)
    {
        String msg = "Loop " + Integer.toString(currentLoop) + "/" + totalLoops + " Finished, sound alert on.\nPress dismiss below..";
        TextView dismissMsg = mDismissSoundAlertDialog.findViewById(R.id.dismiss_msg);
        TextView cardTitle = mDismissSoundAlertDialog.findViewById(R.id.card_title);
        cardTitle.setText(title);
        dismissMsg.setText(msg);
    }
}
