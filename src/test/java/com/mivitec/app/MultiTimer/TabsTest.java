package com.mivitec.app.MultiTimer;

import static com.mivitec.app.MultiTimer.TestApp.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private static final int[] TABS = {R.id.stoppers_tab, R.id.stopwatch_tab, R.id.counters_tab, R.id.todo_tab};
    private static final int[] ICONS = {R.id.timer_tab_icon, R.id.stopwatch_tab_icon, R.id.counter_tab_icon, R.id.todo_tab_icon};
    private static final int[][] ICON_ART = {
            {R.drawable.timer_icon, R.drawable.timer_icon_focused},
            {R.drawable.stopwatch_icon, R.drawable.stopwatch_icon_focused},
            {R.drawable.counter_icon, R.drawable.counter_icon_focused},
            {R.drawable.todo_icon, R.drawable.todo_icon_focused}};

    /**
     * Focus means the pager shows the page, its icon has the focused drawable and every other icon
     * has the plain one.
     */
    private static void assertFocused(MainActivity activity, int page) {
        assertEquals(page, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        for (int tab = 0; tab < TABS.length; tab++) {
            assertEquals(ICON_ART[tab][tab == page ? 1 : 0], background(activity.getWindow().getDecorView(), ICONS[tab]));
        }
    }

    @Test
    public void startsWithTabBarAndTimersPage() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_bar_layout).getVisibility());
        assertFocused(activity, TIMERS);
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.container)).getAdapter().getCount());
        // The timers page's fragment view is the pager's first child.
        assertEquals(page(activity, TIMERS).getView(), ((ViewPager) activity.findViewById(R.id.container)).getChildAt(0));
    }

    @Test
    public void eachTabShowsItsPage() {
        MainActivity activity = start();
        int blue = activity.getResources().getColor(R.color.looper_blue);
        int grey = activity.getResources().getColor(R.color.text_grey);
        // TIMERS comes last so focus is also checked moving back to the first page.
        for (int page : new int[] {STOPWATCH, COUNTERS, TODO, TIMERS}) {
            click(activity.getWindow().getDecorView(), TABS[page]);
            assertFocused(activity, page);
        }
        assertEquals(blue, ((TextView) activity.findViewById(R.id.timer_text)).getCurrentTextColor());
        // The selected tab's label is blue and the others grey.
        assertEquals(grey, ((TextView) activity.findViewById(R.id.stopwatch_text)).getCurrentTextColor());

        // A swipe selects the page without a tap on the tab.
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(STOPWATCH);
        // settle runs the page change's pending work before the checks.
        settle();
        assertFocused(activity, STOPWATCH);
        assertEquals(blue, ((TextView) activity.findViewById(R.id.stopwatch_text)).getCurrentTextColor());
        assertEquals(grey, ((TextView) activity.findViewById(R.id.timer_text)).getCurrentTextColor());
    }

    @Test
    public void savedCardsLoadTheFirstTimeTheirPageShows() {
        Context context = RuntimeEnvironment.getApplication();
        // The record is seeded before start, so only loading from preferences can put it on the
        // page.
        context.getSharedPreferences(context.getString(R.string.preference_counters_file), Context.MODE_PRIVATE).edit()
                .putInt("number_of_cards", 1).putString("card_0", "Laps,4,0,10,3").commit();
        MainActivity activity = start();
        // Before the counters tab opens, no counter card exists.
        assertEquals(0, cards(activity, COUNTERS).size());
        click(activity.getWindow().getDecorView(), R.id.counters_tab);
        assertEquals("Laps", cards(activity, COUNTERS).get(0).getTitle());
        // The loaded value is padded to two digits.
        assertEquals("03", text(cards(activity, COUNTERS).get(0), R.id.current_value));
    }
}
