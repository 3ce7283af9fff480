package com.mivitec.app.MultiTimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts MainActivity as the launcher does and reads its pages as a user sees them.
 */
final class TestApp {

    static final int TIMERS = 0, STOPWATCH = 1, COUNTERS = 2, TODO = 3;

    private static ActivityController<MainActivity> sController;

    /**
     * Starts the app past its first-start introduction. Saved cards are restored on the main
     * thread, so every step of a test sees them in place.
     */
    static MainActivity start() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstStart", false).commit();
        sController = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return sController.get();
    }

    /**
     * Leaves the app, which saves its cards, and starts it again after the given time.
     */
    static MainActivity restart(Duration away) {
        sController.pause().stop().destroy();
        idle(away.toMillis());
        return start();
    }

    /**
     * Gives the device an alarm sound and returns the players made for it, newest last.
     */
    static List<MediaPlayer> alarmSound() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Settings.System.DEFAULT_ALARM_ALERT_URI), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /**
     * Lets animations and posted work finish.
     */
    static void settle() {
        idle(3000);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static LooperFragment page(MainActivity activity, int page) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        return (LooperFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
    }

    /**
     * The cards on the page's wall, top first.
     */
    static List<LooperCard> cards(MainActivity activity, int page) {
        ViewGroup wall = (ViewGroup) page(activity, page).getView().findViewById(R.id.main_cards_layout);
        List<LooperCard> cards = new ArrayList<>();
        for (int i = 0; i < wall.getChildCount(); i++) {
            cards.add((LooperCard) wall.getChildAt(i));
        }
        return cards;
    }

    /**
     * Taps the + button on the page shown and returns the card it put at the top.
     */
    static LooperCard addCard(MainActivity activity, int page) {
        click(activity.findViewById(R.id.main_content), R.id.fab);
        return cards(activity, page).get(0);
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        settle();
    }

    static void click(Dialog dialog, int id) {
        click(dialog.getWindow().getDecorView(), id);
    }

    /**
     * The view under root that shows this label, as controls with no id are found.
     */
    static View find(View root, String label) {
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(label)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void tap(View root, String label) {
        find(root, label).performClick();
        settle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Opens the card's menu, unless it is open, and taps the item with that label.
     */
    static void menu(LooperCard card, String label) {
        View items = card.findViewById(R.id.card_settings_menu);
        if (items.getVisibility() != View.VISIBLE) {
            click(card, R.id.settings_menu_button);
        }
        tap(items, label);
    }

    static int background(View parent, int id) {
        return shadowOf(parent.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
