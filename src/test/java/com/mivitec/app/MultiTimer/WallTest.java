/*
 * Robolectric tests that drive MainActivity's card walls through their views, using the TestApp
 * helpers to start the activity, click, read text, list cards and let posted work run. setUp gives
 * each test a freshly started activity and its decor view, and the private helpers add titled
 * cards, join titles, long-press and check select mode. The tests cover selection by long press
 * and taps, select-all, deletion with snackbar undo, the per-card menu, the empty-wall message,
 * paged restore of saved counters, the double-back exit, and card order and ids after a restart.
 * Tests that first write saved counters call start() again so the new activity loads them.
 */
package com.mivitec.app.MultiTimer;

import static com.mivitec.app.MultiTimer.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallTest {

    private MainActivity mActivity;
    private View mScreen;

    @Before
    public void setUp() {
        mActivity = start();
        mScreen = mActivity.getWindow().getDecorView();
    }

    /**
     * Titles are set after each card is added, and the list is read once all are in. The list
     * comes out newest first, so adding "a", "b" returns [b, a].
     */
    private List<LooperCard> addCards(int page, String... titles) {
        for (String title : titles) {
            addCard(mActivity, page).setTitle(title);
        }
        return cards(mActivity, page);
    }

    private String titles(int page) {
        StringBuilder titles = new StringBuilder();
        for (LooperCard card : cards(mActivity, page)) {
            titles.append(card.getTitle()).append(' ');
        }
        // trim drops the trailing space, so an empty wall gives an empty string.
        return titles.toString().trim();
    }

    private static void longPress(LooperCard card) {
        card.performLongClick();
        // The tap that ends the long press.
        card.performClick();
        // Lets posted work run before the caller asserts on the selection.
        settle();
    }

    /**
     * Both conditions must hold: in select mode the edit toolbar replaces the tab bar.
     */
    private boolean isSelectMode() {
        return mActivity.findViewById(R.id.edit_toolbar_layout).getVisibility() == View.VISIBLE
                && mActivity.findViewById(R.id.tab_bar_layout).getVisibility() == View.GONE;
    }

    /**
     * Checking the message first means a wrong count or card type fails before undo is pressed.
     */
    private void undo(String message) {
        assertEquals(message, text(mScreen, R.id.snackbar_text));
        click(mScreen, R.id.snackbar_action);
    }

    @Test
    public void longPressSelectsAndTapsToggle() {
        for (int page : new int[] {TIMERS, COUNTERS}) {
            // Switching tab first makes the taps land on that page's wall.
            click(mScreen, page == TIMERS ? R.id.stoppers_tab : R.id.counters_tab);
            List<LooperCard> cards = addCards(page, "a", "b");
            longPress(cards.get(0));
            assertTrue(isSelectMode());
            assertTrue(cards.get(0).isCardSelected());
            assertEquals("1", text(mScreen, R.id.cards_selected_edit_toolbar));
            // In select mode a tap toggles the card's selection, and the toolbar count follows it.
            cards.get(1).performClick();
            assertEquals("2", text(mScreen, R.id.cards_selected_edit_toolbar));
            cards.get(0).performClick();
            assertFalse(cards.get(0).isCardSelected());
            assertEquals("1", text(mScreen, R.id.cards_selected_edit_toolbar));
            click(mScreen, R.id.cancel_edit_wall_layout);
            assertFalse(isSelectMode());
            // Cancelling also clears the selection of cards still selected.
            assertFalse(cards.get(1).isCardSelected());
        }
    }

    @Test
    public void selectAllToggles() {
        List<LooperCard> cards = addCards(TIMERS, "a", "b");
        longPress(cards.get(1));
        // A second click clears every card, and the label switches back.
        click(mScreen, R.id.select_all_layout);
        assertTrue(cards.get(0).isCardSelected() && cards.get(1).isCardSelected());
        assertEquals("Unselect all", text(mScreen, R.id.select_all_text));
        click(mScreen, R.id.select_all_layout);
        assertFalse(cards.get(0).isCardSelected() || cards.get(1).isCardSelected());
        assertEquals("Select all", text(mScreen, R.id.select_all_text));
    }

    @Test
    public void deletedCardsComeBackWithUndo() {
        // The list is [a, b, c, d]. Index 1 ("b") is selected by the long press and index 3 ("d")
        // by a tap, leaving "a c" after the delete.
        List<LooperCard> cards = addCards(TIMERS, "d", "c", "b", "a");
        longPress(cards.get(1));
        cards.get(3).performClick();
        click(mScreen, R.id.delete_selected_layout);
        assertFalse(isSelectMode());
        assertEquals("a c", titles(TIMERS));
        // Undo restores the cards to their old places and makes them visible again.
        undo("2 Timer cards deleted!!");
        assertEquals("a b c d", titles(TIMERS));
        assertEquals(View.VISIBLE, cards.get(1).getVisibility());

        click(mScreen, R.id.counters_tab);
        addCards(COUNTERS, "x");
        longPress(cards(mActivity, COUNTERS).get(0));
        click(mScreen, R.id.delete_selected_layout);
        // The message uses the singular and the page's own card type.
        undo("1 Counter card deleted!!");
        assertEquals("x", titles(COUNTERS));
    }

    @Test
    public void cancelBackOrAnotherTabLeaveSelectMode() {
        List<LooperCard> cards = addCards(TIMERS, "a");
        longPress(cards.get(0));
        // Back in select mode leaves select mode rather than finishing the activity.
        mActivity.onBackPressed();
        assertFalse(isSelectMode());
        assertFalse(mActivity.isFinishing());
        longPress(cards.get(0));
        // Changing tab ends select mode without deleting the selected card.
        click(mScreen, R.id.stopwatch_tab);
        assertFalse(isSelectMode());
        assertFalse(cards.get(0).isCardSelected());
        assertEquals(1, cards(mActivity, TIMERS).size());
    }

    @Test
    public void cardMenuDeletesAndDuplicates() {
        click(mScreen, R.id.stopwatch_tab);
        // The list is [a, b], so this is card "b".
        LooperCard card = addCards(STOPWATCH, "b", "a").get(1);
        click(card, R.id.settings_menu_button);
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_settings_menu).getVisibility());
        click(card, R.id.settings_menu_button);
        assertEquals(View.GONE, card.findViewById(R.id.card_settings_menu).getVisibility());

        // The copy goes to the top with a new id, giving "b a b", and the original stays at index
        // 2.
        menu(card, "Duplicate");
        assertEquals("b a b", titles(STOPWATCH));
        assertTrue(cards(mActivity, STOPWATCH).get(0).getCardId() != card.getCardId());
        menu(card, "Delete");
        assertEquals("b a", titles(STOPWATCH));
        undo("1 Stopwatch card deleted!!");
        assertEquals("b a b", titles(STOPWATCH));
    }

    @Test
    public void emptyWallShowsItsMessage() {
        // The message and logo show only while the wall has no cards.
        View wall = page(mActivity, TIMERS).getView();
        assertEquals("No Timer cards yet. Tap + to add one.", text(wall, R.id.empty_wall_message));
        assertEquals(View.VISIBLE, wall.findViewById(R.id.empty_wall_message).getVisibility());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.empty_wall_logo).getVisibility());
        LooperCard card = addCard(mActivity, TIMERS);
        assertEquals(View.GONE, wall.findViewById(R.id.empty_wall_message).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.empty_wall_logo).getVisibility());
        menu(card, "Delete");
        assertEquals(View.VISIBLE, wall.findViewById(R.id.empty_wall_message).getVisibility());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.empty_wall_logo).getVisibility());
    }

    /**
     * Writes the counters preference as a count plus one comma-separated string per card, whose
     * first field is the title, e.g. "k0" for prefix "k". commit writes synchronously, so the
     * values are stored before the next start().
     */
    private static void saveCounters(String prefix, int count) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor saved = context.getSharedPreferences(
                context.getString(R.string.preference_counters_file), Context.MODE_PRIVATE).edit();
        saved.putInt("number_of_cards", count);
        for (int i = 0; i < count; i++) {
            saved.putString("card_" + i, prefix + i + "," + i + ",0,0," + i);
        }
        saved.commit();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void savedCardsAllShowWhenTheFirstDoNotFillATallWall() {
        saveCounters("k", 6);
        mActivity = start();
        click(mActivity.getWindow().getDecorView(), R.id.counters_tab);
        assertEquals("k0 k1 k2 k3 k4 k5", titles(COUNTERS));
    }

    @Test
    public void longWallsPublishMoreCardsAtTheBottom() {
        saveCounters("c", 10);
        mActivity = start();
        // The restore runs late, as on a slow device, after the user has filled the wall.
        List<Runnable> restore = new ArrayList<>();
        // Background tasks are queued in the list instead of run, so the restore waits until the
        // cards below have been added.
        ShadowPausedAsyncTask.overrideExecutor(restore::add);
        click(mActivity.getWindow().getDecorView(), R.id.counters_tab);
        addCards(COUNTERS, "n0", "n1", "n2");
        restore.get(0).run();
        settle();
        View wall = page(mActivity, COUNTERS).getView();
        // The three new cards (newest first) sit above the first restored batch of four. The
        // loading view stays visible because six saved cards remain.
        assertEquals("n2 n1 n0 c0 c1 c2 c3", titles(COUNTERS));
        assertEquals(View.VISIBLE, wall.findViewById(R.id.loading_view).getVisibility());
        ScrollView scroll = (ScrollView) wall.findViewById(R.id.scroll_view);
        // Scrolling past the end clamps to the bottom, and each time the next batch is published:
        // 7 + 4 = 11, then the last 2 make 13.
        for (int shown : new int[] {11, 13}) {
            scroll.scrollTo(0, 100000);
            settle();
            assertEquals(shown, cards(mActivity, COUNTERS).size());
        }
        assertEquals("n2 n1 n0 c0 c1 c2 c3 c4 c5 c6 c7 c8 c9", titles(COUNTERS));
        // Once every saved card is shown, the loading view is hidden.
        assertEquals(View.INVISIBLE, wall.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        mActivity.onBackPressed();
        // The first back only shows the toast.
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        // After 2.5 s the window has passed, so the next back starts a new window instead of
        // exiting.
        idle(2500);
        mActivity.onBackPressed();
        assertFalse(mActivity.isFinishing());
        idle(1000);
        // This press comes 1 s after the previous one, inside the window, so the activity
        // finishes.
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void orderAndIdsSurviveARestart() {
        addCards(TIMERS, "c", "b", "a");
        // Index 0 is "a", the newest card, so this is the highest id so far.
        int lastId = cards(mActivity, TIMERS).get(0).getCardId();
        mActivity = restart(Duration.ofMinutes(1));
        assertEquals("a b c", titles(TIMERS));
        LooperCard added = addCard(mActivity, TIMERS);
        // subList(1, 4) holds the three restored cards below the new one at index 0.
        for (LooperCard card : cards(mActivity, TIMERS).subList(1, 4)) {
            assertTrue(card.getCardId() != added.getCardId());
        }
        assertTrue(added.getCardId() > lastId);
    }
}
