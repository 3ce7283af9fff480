package com.mivitec.app.MultiTimer;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity {

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    //Timers Fragment
    private TimerFragment mTimersFragment;
    /**
     * Target of the floating button, the select-mode buttons and the back key; set to the timers
     * fragment in initializeViews and afterwards reassigned only by updateTabs.
     */
    private LooperFragment mFocusedFragment;

    //Stopwatch Fragment
    private StopWatchFragment mStopwatchFragment;

    //Counters View
    private CountersFragment mCountersFragment;

    //Todo Fragment
    private TodoFragment mTodoFragment;

    //Looper text views
    private TextView mStopwatchTextView;
    private TextView mTimerTextView;

    //Tab Layouts
    private RelativeLayout mTodoTabLayout;
    private RelativeLayout mCountersTabLayout;
    private RelativeLayout mStopwatchTabLayout;
    private RelativeLayout mStoppersTabLayout;

    //Tab icons
    private ImageView mTodoTabIcon;
    private ImageView mCounterTabIcon;
    private ImageView mTimerTabIcon;
    private ImageView mStopwatchTabIcon;

    private boolean mIsFirstTimeCounterTab = true;
    private boolean mIsFirstTimeStoppersTab = true;

    //Select Mode Buttons
    private LinearLayout mSelectAll;
    private LinearLayout mDeleteSelected;
    private LinearLayout mCancelSelectMode;
    private TextView mEmptyMessageBanner;


    /**
     * Also used as the pager's offscreen page limit, so every page stays alive.
     */
    private static final int NUMBER_OF_TABS = 4;

    /**
     * Mirrors the page whose fragment is held in mFocusedFragment; createNewCard only logs it.
     */
    private FocusedPage mCurrentFocusedPage;

    /**
     * Set by a first back press and cleared by a handler 2000 ms later; a second press while it is
     * true exits.
     */
    private boolean mDoubleBackToExitPressedOnce = false;

    private PowerManager powerManager;
    private KeyguardManager.KeyguardLock lock;
    private PowerManager.WakeLock wake;
    /**
     * Flipped by onScreenOnClicked; records whether FLAG_KEEP_SCREEN_ON is currently added to the
     * window.
     */
    private boolean mIsKeepScreenOn = false;

    private AdView mAdView;

    public void onQuickTodoClicked(View v){
        mViewPager.setCurrentItem(3);
        mTodoFragment.addQuickTodoItem();
    }

    /**
     * Flips the keep-screen-on state, adds or clears the window flag, clicks the
     * screen_toggle_mode view from code and swaps the screen_on icon to match. The toast naming
     * the new state is shown only when v is non-null, so calling this with null toggles silently.
     */
    public void onScreenOnClicked(View v){
        mIsKeepScreenOn = !mIsKeepScreenOn;
        String msg;
        if(mIsKeepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            findViewById(R.id.screen_toggle_mode).performClick();
            findViewById(R.id.screen_on).setBackgroundResource(R.drawable.screen_icon_looper_clicked);
            msg = "screen timeout off";
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            findViewById(R.id.screen_toggle_mode).performClick();
            findViewById(R.id.screen_on).setBackgroundResource(R.drawable.screen_icon_looper);
            msg = "screen timeout on";
        }
        if(v!=null) {
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    private LooperCalculator mCalculator;

    /** Called when the activity is first created. */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);


        // The pager must exist before initializeViews, which attaches tab click handlers that use
        // it and calls setCurrentItem(0) on it.
        initializePager();
        initializeViews();

        // When launched by an alarm, wake the screen and show over the lock screen
        boolean isAlarmCall = getIntent().getBooleanExtra("ALARM_CALL",false);
        // The extra defaults to false, so a normal launch skips this. setFlags passes the same
        // four bits as value and mask, so only those flags change and the window's other flags are
        // kept.
        if(isAlarmCall){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The calculator, calendar and converter dialogs are built once here and reused; the
        // on...Clicked handlers only show them, so they must not run before onCreate.
        mCalculator = new LooperCalculator(this);
        initiateCalendar();
        initiateUnitsConverter();

        initializeAds();

        initializeTutorial();
    }

    /**
     * Runs the first-start check on a new thread: reads the "firstStart" preference (default
     * true), and if it is set launches IntroActivity and writes false with apply, so the intro
     * appears only until that flag has been stored.
     */
    private void initializeTutorial(){
        Thread t = new Thread(new Runnable(){
            @Override
            public void run(){
                SharedPreferences getPrefs = PreferenceManager
                        .getDefaultSharedPreferences(getBaseContext());

                //  Read the first-start flag, defaulting to true
                boolean isFirstStart = getPrefs.getBoolean("firstStart", true);

                //  Check either activity or app is open very first time or not and do action
                if (isFirstStart) {

                    //  Launch application introduction screen
                    Intent i = new Intent(MainActivity.this, IntroActivity.class);
                    startActivity(i);
                    SharedPreferences.Editor e = getPrefs.edit();

                    //  Edit preference to make it false because we don't want this to run again
                    e.putBoolean("firstStart", false);

                    //  Apply changes
                    e.apply();
                }

            }
        });

        // Start thread.
        t.start();

    }

    private void initializeAds() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    /**
     * Back first leaves select mode on the focused fragment; otherwise exiting takes two presses
     * within 2000 ms. Example: a press at 0 ms sets the flag and shows a toast; a press at 1500 ms
     * finds the flag true and calls super; a press at 2500 ms finds it cleared and starts over.
     */
    @Override
    public void onBackPressed() {
        if (mFocusedFragment.isSelectMode()) {
            mFocusedFragment.exitWallSelectMode();
        } else {
            if (mDoubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.mDoubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();

            // Posted to the main thread's looper; clearing the flag after 2000 ms is what bounds
            // the window for the second press.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mDoubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Creates the four fragment instances that the pager adapter hands out, binds the tab,
     * floating-button and select-mode views, then focuses the timers page. It must run after
     * initializePager because the click handlers and the final setCurrentItem use mViewPager.
     */
    private void initializeViews() {

        mTimersFragment = TimerFragment.newInstance(this);
        mCountersFragment = CountersFragment.newInstance(this);
        mStopwatchFragment = StopWatchFragment.newInstance(this);
        mTodoFragment = TodoFragment.newInstance(this);
        mCurrentFocusedPage = FocusedPage.TIMERS_PAGE_FOCUSED;

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewCard();
            }
        });

        mCountersTabLayout = (RelativeLayout) findViewById(R.id.counters_tab);
        mCounterTabIcon = (ImageView) findViewById(R.id.counter_tab_icon);

        mStoppersTabLayout = (RelativeLayout) findViewById(R.id.stoppers_tab);
        mTimerTabIcon = (ImageView) findViewById(R.id.timer_tab_icon);

        mStopwatchTabLayout = (RelativeLayout) findViewById(R.id.stopwatch_tab);
        mStopwatchTabIcon = (ImageView) findViewById(R.id.stopwatch_tab_icon);

        mTodoTabLayout = (RelativeLayout) findViewById(R.id.todo_tab);
        mTodoTabIcon = (ImageView) findViewById(R.id.todo_tab_icon);

        mTimerTextView = (TextView) findViewById(R.id.timer_text);
        mStopwatchTextView = (TextView) findViewById(R.id.stopwatch_text);

        mEmptyMessageBanner = (TextView) findViewById(R.id.empty_wall_message_banner);

        mTodoTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(3);
            }
        });

        mCountersTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(2);
            }
        });

        mStopwatchTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });

        mStoppersTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });

        // Select Mode Buttons
        mSelectAll = (LinearLayout) findViewById(R.id.select_all_layout);
        mSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAllClicked();
            }
        });

        mDeleteSelected = (LinearLayout) findViewById(R.id.delete_selected_layout);
        mDeleteSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteSelectedClicked();
            }
        });

        mCancelSelectMode = (LinearLayout) findViewById(R.id.cancel_edit_wall_layout);
        mCancelSelectMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelSelectModeClicked();
            }
        });

        // mFocusedFragment must be non-null before updateTabs, which first calls
        // exitWallSelectMode on it; the timers branch there does not trigger
        // loadCardsInBackground.
        mFocusedFragment = mTimersFragment;
        updateTabs(FocusedPage.TIMERS_PAGE_FOCUSED);
        mViewPager.setCurrentItem(0);
    }

    private void initiateUnitsConverter() {
        createUnitsConverter();
    }

    /**
     * Cancel and delete forward straight to whichever fragment is focused at the time of the
     * click.
     */
    private void onCancelSelectModeClicked() {
        mFocusedFragment.exitWallSelectMode();
    }

    private void onDeleteSelectedClicked() {
        mFocusedFragment.deleteSelectedCards();
    }

    /**
     * Selects every card in the focused fragment, relabels the button with the unselect_all string
     * and replaces its listener with onUnSelectAllClicked, so one button alternates between the
     * two actions; onUnSelectAllClicked swaps label and listener back.
     */
    private void onSelectAllClicked() {
        mFocusedFragment.selectAllCards();
        ((TextView)mSelectAll.findViewById(R.id.select_all_text)).setText(getString(R.string.unselect_all));
        mSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUnSelectAllClicked();
            }
        });
    }

    private void onUnSelectAllClicked() {
        mFocusedFragment.unselectAllCards();
        ((TextView)mSelectAll.findViewById(R.id.select_all_text)).setText(getString(R.string.select_all));
        mSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAllClicked();
            }
        });
    }

    /**
     * Forwards the floating-button press to the focused fragment, so the kind of card created
     * depends on the current tab.
     */
    private void createNewCard() {
        Log.d("Focused page is: ", mCurrentFocusedPage.toString());
        mFocusedFragment.createNewCard();
    }

    private void initiateCalendar() {
        createCalendar();
    }

    /**
     * Builds the adapter and pager, then turns each selected position into a FocusedPage for
     * updateTabs; positions outside 0 to 3 match no case and change nothing.
     */
    private void initializePager() {
        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setOffscreenPageLimit(NUMBER_OF_TABS);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        updateTabs(FocusedPage.TIMERS_PAGE_FOCUSED);
                        break;
                    case 1:
                        updateTabs(FocusedPage.STOPWATCH_PAGE_FOCUSED);
                        break;
                    case 2:
                        updateTabs(FocusedPage.COUNTERS_PAGE_FOCUSED);
                        break;
                    case 3:
                        updateTabs(FocusedPage.TODO_PAGE_FOCUSED);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The settings item is consumed with no further action; every other item goes to the
        // default handling.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves the focus to the given page: first leaves select mode on the previously focused
     * fragment, then highlights only the chosen tab icon, records the page and points
     * mFocusedFragment at its fragment. Only the timers and stopwatch branches recolor the two
     * looper text labels.
     */
    private void updateTabs(FocusedPage focusedPage) {

        if (mFocusedFragment != null)
            mFocusedFragment.exitWallSelectMode();

        Log.d("debug", "called with value: " + focusedPage);
        if (focusedPage == FocusedPage.TIMERS_PAGE_FOCUSED) {
            mTodoTabIcon.setBackgroundResource(R.drawable.todo_icon);
            mCounterTabIcon.setBackgroundResource(R.drawable.counter_icon);
            mTimerTabIcon.setBackgroundResource(R.drawable.timer_icon_focused);
            mStopwatchTabIcon.setBackgroundResource(R.drawable.stopwatch_icon);
            mCurrentFocusedPage = FocusedPage.TIMERS_PAGE_FOCUSED;
            mStopwatchTextView.setTextColor(getResources().getColor(R.color.text_grey));
            mTimerTextView.setTextColor(getResources().getColor(R.color.looper_blue));
            mFocusedFragment = mTimersFragment;
        } else {
            if (focusedPage == FocusedPage.STOPWATCH_PAGE_FOCUSED) {
                mTodoTabIcon.setBackgroundResource(R.drawable.todo_icon);
                mCounterTabIcon.setBackgroundResource(R.drawable.counter_icon);
                mTimerTabIcon.setBackgroundResource(R.drawable.timer_icon);
                mStopwatchTabIcon.setBackgroundResource(R.drawable.stopwatch_icon_focused);
                mCurrentFocusedPage = FocusedPage.STOPWATCH_PAGE_FOCUSED;
                mTimerTextView.setTextColor(getResources().getColor(R.color.text_grey));
                mStopwatchTextView.setTextColor(getResources().getColor(R.color.looper_blue));
                mFocusedFragment = mStopwatchFragment;
            }
            if (focusedPage == FocusedPage.COUNTERS_PAGE_FOCUSED) {
                mTodoTabIcon.setBackgroundResource(R.drawable.todo_icon);
                mCounterTabIcon.setBackgroundResource(R.drawable.counter_icon_focused);
                mTimerTabIcon.setBackgroundResource(R.drawable.timer_icon);
                mStopwatchTabIcon.setBackgroundResource(R.drawable.stopwatch_icon);
                mCurrentFocusedPage = FocusedPage.COUNTERS_PAGE_FOCUSED;
                mFocusedFragment = mCountersFragment;
            }
            if (focusedPage == FocusedPage.TODO_PAGE_FOCUSED) {
                mTodoTabIcon.setBackgroundResource(R.drawable.todo_icon_focused);
                mCounterTabIcon.setBackgroundResource(R.drawable.counter_icon);
                mTimerTabIcon.setBackgroundResource(R.drawable.timer_icon);
                mStopwatchTabIcon.setBackgroundResource(R.drawable.stopwatch_icon);
                mCurrentFocusedPage = FocusedPage.TODO_PAGE_FOCUSED;
                mFocusedFragment = mTodoFragment;
            }
            if (mFocusedFragment.isLoadedFirstTime()) {
                Log.d("debug", "Loading fragment " + focusedPage);
                mFocusedFragment.loadCardsInBackground();
            }
        }
    }

    /**
     * Builds the calendar dialog once, with no title and a transparent window background; the
     * close button only dismisses it, so onCalendarClicked can show the same dialog again.
     */
    public void createCalendar() {
        mCalendarDialog = new Dialog(this);
        mCalendarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCalendarDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCalendarDialog.setContentView(R.layout.calendar);


        Button closeBtn = (Button) mCalendarDialog.findViewById(R.id.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarDialog.dismiss();
            }
        });

        CalendarView calendar = (CalendarView) mCalendarDialog.findViewById(R.id.calendar_view);
        // Caps the selectable date at now plus 1,000,000,000 ms, which is about 11.6 days ahead.
        calendar.setMaxDate(System.currentTimeMillis() + 1000000000);
    }

    /**
     * Same setup as createCalendar but with the units converter layout; show and dismiss reuse
     * this one Dialog.
     */
    public void createUnitsConverter() {
        mUnitsConverterDialog = new Dialog(this);
        mUnitsConverterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mUnitsConverterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mUnitsConverterDialog.setContentView(R.layout.units_converter_layout);

        Button closeBtn = (Button) mUnitsConverterDialog.findViewById(R.id.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUnitsConverterDialog.dismiss();
            }
        });
    }

    /**
     * Both are assigned only through initiateUnitsConverter and initiateCalendar in onCreate.
     */
    private Dialog mUnitsConverterDialog;
    private Dialog mCalendarDialog;


    /**
     * Converts dp to pixels with the system display density and truncates toward zero: 16 dp at
     * density 2.0 gives 32, while 3 dp at density 1.5 gives 4.5, cast to 4. It reads
     * Resources.getSystem, so it needs no Context.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * (displayMetrics.density));
    }

    public void onCalculatorClicked(View v) {
        mCalculator.show();
    }

    public void onCalendarClicked(View v) {
        mCalendarDialog.show();
    }

    public void onUnitsConverterClicked(View v) {
        mUnitsConverterDialog.show();
    }


    /**
     * Swaps an ImageView's bitmap with a cross-fade: the fade-out runs first, and only when it
     * ends is the new bitmap set and the fade-in started, so the old image is never replaced while
     * fully visible.
     */
    public static void imageViewAnimatedChange(Context c, final ImageView v, final Bitmap new_image) {
        final Animation anim_out = AnimationUtils.loadAnimation(c, android.R.anim.fade_out);
        final Animation anim_in = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
        anim_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setImageBitmap(new_image);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                v.startAnimation(anim_in);
            }
        });
        v.startAnimation(anim_out);
    }

    /**
     * Hands out the fragment instances built in initializeViews instead of creating new ones, so
     * getItem relies on initializeViews having run before the pager first asks for a page.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            LooperFragment frag;
            switch (position) {
                case 0:
                    frag = mTimersFragment;
                    break;
                case 1:
                    frag = mStopwatchFragment;
                    break;
                case 2:
                    frag = mCountersFragment;
                    break;
                case 3:
                    frag = mTodoFragment;
                    break;
                default:
                    // Any position outside 0 to 3 falls back to the timers fragment.
                    frag = mTimersFragment;
                    break;
            }
            return frag;
        }


        @Override
        public int getCount() {
            return NUMBER_OF_TABS;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Timer Page";
                case 1:
                    return "Stopwatch Page";
                case 2:
                    return "Counters Page";
                case 3:
                    return "Todo PAGE";
            }
            // Positions other than 0 to 3 have no title.
            return null;
        }
    }

    /**
     * Focus states passed to updateTabs, listed in the same order as the pager positions 0 to 3.
     */
    public enum FocusedPage {
        TIMERS_PAGE_FOCUSED, STOPWATCH_PAGE_FOCUSED, COUNTERS_PAGE_FOCUSED, TODO_PAGE_FOCUSED,
    }
}
