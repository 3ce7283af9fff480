package com.mivitec.app.MultiTimer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Foreground service that holds the timers by id, ticks them once a second on a Handler, and
 * reports to at most one registered client.
 */
public class TimerService extends Service {

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();
    private static final String TAG = "Service";
    Callbacks mFragment;

    NotificationCompat.Builder mBuilder;
    NotificationManager notificationManager;



    //contain all of our timer instances

    private Map<Long, TimerElement> mTimers;

    //are we listening on the looper app?
    private boolean mIsLooperActivityRunning;

    //this callback indicates if to show notifications on UI.
    public void setAlertUserInBackground(boolean b) {
        mIsAlertUserInBackground = b;
    }
    //if this callback is true, we should show notifications
    private boolean mIsAlertUserInBackground = false;

    public class LocalBinder extends Binder {
        public TimerService getServiceInstance(){
            return TimerService.this;
        }
    }

    public TimerService() {
        // Insertion order is kept; putting an id that already exists replaces the stored timer.
        mTimers = new LinkedHashMap<>();
    }

    @Override
    public void onCreate(){
        super.onCreate();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification notif = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.clock_blue)
                .setContentTitle("My Awesome App")
                .setContentText("Doing some work...")
                .setContentIntent(pendingIntent).build();

        // Starting in the foreground from onCreate keeps the service running while no client is
        // bound; the notification id must not be zero.
        startForeground(1337, notif);

    }

    /**
     * onStartCommand(Intent, int, int)
     * kicks off the service and starts running in the background indefinitely.
     *
     * @param intent the intent supplied to startService(Intent).
     * @param flags additional data about this start request.
     * @param startId a unique int representing the start request.
     * @return this will be called every time a client starts the service by calling startService(Intent).
     * Therefore, you must use stopSelf() to halt the service once it's complete. If you only
     * want to provide binding, you don't need to implement this method.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a kill the system may recreate the service with a null intent, but mTimers starts
        // empty in the new instance.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (TimerElement timer : mTimers.values()) {
            timer.pauseRun();
        }
        Log.i("Service", "Service Stopped.");
    }

    /**
     * This method is the imlpemantation that connects our activity to the service
     * @param intent this is the intent provided when the service is first bind. (used System-side).
     * @return this method returns the interface that allow us to have more control with our service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }




    /**
     * Both calls run on the looper of the thread that created the TimerElement.
     */
    public interface  Callbacks {
        void updateClientOnFinish(long timerId);
        void updateClientOnTick(double time, long timerId);
    }


    /**
     * This method is to register the client with the service
     * @param fragment this is the fragment that the service will try to update when the countdown updates
     */
    public void registerClient(Fragment fragment){
        // Replaces any earlier client; throws ClassCastException if the fragment does not
        // implement Callbacks.
        this.mFragment = (Callbacks)fragment;
    }

    public void unregisterClient(){
        this.mFragment = null;
    }

    public void setLooperRunning(boolean b){
        mIsLooperActivityRunning = b;
    }


    /**
     * The id must come from createNewTimerElement, otherwise the lookup returns null and this
     * throws. The same applies to the stop and pause methods.
     */
    public void startTimer(long id){
        TimerElement currentTimer = getTimerById(id);
        currentTimer.startRun();
        Toast.makeText(getApplicationContext(), "Counter started", Toast.LENGTH_SHORT).show();

    }

    public void stopTimer(long id) {
        TimerElement currentTimer = getTimerById(id);
        currentTimer.stopRun();

    }


    public void StopTimer(long id) {
        TimerElement currentTimer = getTimerById(id);
        currentTimer.stopRun();
    }

    public void pauseTimer(long id){
        TimerElement currentTimer = getTimerById(id);
        currentTimer.pauseRun();

    }

    private TimerElement getTimerById(long id) {
        return mTimers.get(id);
    }

    /**
     * loopLength is in milliseconds, because the tick adds it to System.currentTimeMillis().
     */
    public void createNewTimerElement(long id, double loopLength){
        Log.d(TAG, "loop length first is: " + loopLength);
        TimerElement newTimer = new TimerElement(id, loopLength);
        Log.d(TAG, "Creating new timer " + id);
        mTimers.put(id, newTimer);
    }

    /**
     * An unknown id reports false rather than throwing.
     */
    public boolean isTimerFinished(long id){
        Log.d(TAG, "timer is finished " + id);
        boolean isFinished = false;
        if (getTimerById(id) == null){
            //TODO - handle null pointer exception.
           isFinished = false;
        } else {
            Log.d(TAG,"Finished "+getTimerById(id).isFinished());
            isFinished =getTimerById(id).isFinished();
        }
        return isFinished;
    }

    /**
     * Returns the value just stored, or false for an unknown id, so a false result can mean either
     * case.
     */
    public boolean setTimerFinished(long id, boolean done){
        boolean isFinished = false;
        if (getTimerById(id) == null){
            //TODO - handle null pointer exception.
            return false;
        } else {
            isFinished = getTimerById(id).setTimerFinished(done);
        }
        return isFinished;
    }


    /**
     * Inner class so the tick can reach mFragment, mIsLooperActivityRunning and stopTimer of the
     * service.
     */
    public class TimerElement {
        private boolean mIsFinished = false;
        /**
         * Bound to the looper of the constructing thread; building a TimerElement on a thread
         * without a looper throws.
         */
        Handler mHandler = new Handler();
        Runnable mTimerRunnable;
        long mTimerId;
        long mStartTime;
        long mCurrentMillis;
        double mLoopLength;

        public boolean isFinished() {
            return mIsFinished;
        }

        TimerElement(long id, double loopLength){
            this.mTimerId = id;
            this.mCurrentMillis = 0;
            this.mLoopLength = loopLength;
            this.mTimerRunnable = new Runnable() {
                @Override
                public void run() {
                    mCurrentMillis=System.currentTimeMillis();
                    // The next tick is posted first, so the one-second cadence holds until stopRun
                    // or pauseRun removes it.
                    mHandler.postDelayed(this, 1000);
                    // Remaining milliseconds, for example start 10000, loop 5000, now 12000 gives
                    // 3000. It becomes negative once more than the loop length has passed.
                    double time = mStartTime + mLoopLength - mCurrentMillis;
                    Log.d(TAG, "time is: "+ time);
                    Log.d(TAG, "loop length is: "+ mLoopLength);
                    // the client may have unregistered while the timer keeps running
                    if (mFragment != null) {
                        mFragment.updateClientOnTick(time, mTimerId);
                    }

                    // Exactly 0 does not count as finished; the next tick decides.
                    if (time < 0){
                        // While the looper screen runs, the timer is not stopped, so
                        // updateClientOnFinish repeats every second with a growing negative time.
                        if(mIsLooperActivityRunning){
                            Log.d(TAG, "Finished");
                            if (mFragment != null) {
                                mFragment.updateClientOnFinish(mTimerId);
                            }
                        } else{
                            Log.d(TAG, "is done");
                            // removeCallbacks also cancels the tick posted above, and the timer is
                            // marked finished.
                            stopTimer(mTimerId);
                            if (mIsAlertUserInBackground){
                            }
                        }
                    }
                }
            };
        }

        public Runnable getRunnable() {
            return mTimerRunnable;
        }

        public double getLoopLength() {
            return mLoopLength;
        }

        public long getCurrentMillis() {
            return mCurrentMillis;
        }

        public long getTimerId() {
            return mTimerId;
        }

        public long getStartTime() {
            return mStartTime;
        }

        public void startRun() {
            // Each start resets the start time, so resuming after pauseRun runs a full loop length
            // again.
            this.mStartTime = System.currentTimeMillis();
            // A zero delay runs the first tick on the next looper pass, not inside this call.
            this.mHandler.postDelayed(mTimerRunnable, 0);
        }

        public void stopRun() {
            // Unlike pauseRun, this also marks the timer finished.
            this.mHandler.removeCallbacks(mTimerRunnable);
            Log.d(TAG,"Loop finished");
            mIsFinished = true;
        }

        public void pauseRun() {
            this.mHandler.removeCallbacks(mTimerRunnable);
        }

        public boolean setTimerFinished(boolean timerFinished) {
            this.mIsFinished = timerFinished;
            return mIsFinished;
        }
    }
    private void launchLooperApp() {
        Intent dialogIntent = new Intent(this, MainActivity.class);
        // NEW_TASK is required when starting an activity from a Service context.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);
    }



}
