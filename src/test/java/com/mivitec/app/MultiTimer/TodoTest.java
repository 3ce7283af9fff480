/*
 * Exercises the to-do cards on the fourth page: adding and editing items, ticking them, the card
 * menu, colour swatches, pinning, the quick to-do action and persistence across a restart. Each
 * test starts the app in setUp, and most switch to the To-do tab before adding a card through
 * TestApp. The small helpers below reach into a card's item list by index, where index 0 is the
 * first item row.
 */
package com.mivitec.app.MultiTimer;

import static com.mivitec.app.MultiTimer.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TodoTest {

    private MainActivity mActivity;

    @Before
    public void setUp() {
        mActivity = start();
    }

    /**
     * Switches tabs first because addCard taps the + button on whichever page is shown.
     */
    private LooperCard addTodoCard() {
        click(mActivity.getWindow().getDecorView(), R.id.todo_tab);
        return addCard(mActivity, TODO);
    }

    /**
     * The layout holding one row per item, in display order.
     */
    private static ViewGroup items(LooperCard card) {
        return (ViewGroup) card.findViewById(R.id.todo_items_list);
    }

    private static View item(LooperCard card, int index) {
        return items(card).getChildAt(index);
    }

    private static EditText itemText(LooperCard card, int index) {
        return (EditText) item(card, index).findViewById(R.id.todo_text);
    }

    /**
     * Clicks the row's checkbox, which toggles it, then settles.
     */
    private static void tick(LooperCard card, int index) {
        click(item(card, index), R.id.checkbox);
    }

    private static boolean isTicked(LooperCard card, int index) {
        return ((CheckBox) item(card, index).findViewById(R.id.checkbox)).isChecked();
    }

    private static boolean isPinned(LooperCard card) {
        return card.findViewById(R.id.pin_mark).getVisibility() == View.VISIBLE;
    }

    @Test
    public void itemsAreAddedAndEditableInEditModeOnly() {
        LooperCard card = addTodoCard();
        assertEquals("Done", text(card, R.id.edit_text));
        assertNotNull(((EditText) card.findViewById(R.id.card_title)).getKeyListener());
        // A new card is in edit mode; adding an item focuses its text and makes it editable.
        click(card, R.id.add_todo_item);
        assertEquals(1, items(card).getChildCount());
        assertTrue(itemText(card, 0).hasFocus());
        assertNotNull(itemText(card, 0).getKeyListener());

        // Pressing Done on an item's keyboard adds a further item.
        itemText(card, 0).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(2, items(card).getChildCount());

        // Leaving edit mode removes the key listener from the title and from every item.
        click(card, R.id.edit_view);
        assertEquals("Edit", text(card, R.id.edit_text));
        assertNull(((EditText) card.findViewById(R.id.card_title)).getKeyListener());
        assertNull(itemText(card, 0).getKeyListener());
        assertNull(itemText(card, 1).getKeyListener());
    }

    @Test
    public void tickingStrikesThroughAndAllTickedIsDone() {
        LooperCard card = addTodoCard();
        click(card, R.id.add_todo_item);
        click(card, R.id.add_todo_item);
        // With one of two ticked, the item is struck through and the banner reads undone; ticking
        // both gives the done banner, and unticking the first clears its strike-through and brings
        // undone back.
        tick(card, 0);
        assertTrue((itemText(card, 0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(R.drawable.status_banner_shape_undone, background(card, R.id.status_bar));
        tick(card, 1);
        assertEquals(R.drawable.status_banner_shape_done, background(card, R.id.status_bar));
        tick(card, 0);
        assertEquals(0, itemText(card, 0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(R.drawable.status_banner_shape_undone, background(card, R.id.status_bar));
    }

    @Test
    public void menuChecksClearsAndPins() {
        LooperCard card = addTodoCard();
        click(card, R.id.add_todo_item);
        click(card, R.id.add_todo_item);
        click(card, R.id.add_todo_item);
        menu(card, "Check all items");
        assertTrue(isTicked(card, 0) && isTicked(card, 1) && isTicked(card, 2));
        menu(card, "Uncheck all");
        assertFalse(isTicked(card, 0) || isTicked(card, 1) || isTicked(card, 2));
        menu(card, "Check all items");
        assertTrue(isTicked(card, 2));

        // After check all, unticking item 1 and giving it text leaves two ticked; clearing checked
        // items keeps only that row, now at index 0.
        tick(card, 1);
        itemText(card, 1).setText("keep");
        menu(card, "Clear checked items");
        assertEquals(1, items(card).getChildCount());
        assertEquals("keep", itemText(card, 0).getText().toString());

        // The row's delete control removes that single item.
        click(item(card, 0), R.id.delete_item_layout);
        assertEquals(0, items(card).getChildCount());

        // Pinning a second card unpins the first, so only one of the two holds the pin.
        menu(card, "Pin card");
        assertTrue(isPinned(card));
        LooperCard other = addCard(mActivity, TODO);
        menu(other, "Pin card");
        assertTrue(isPinned(other));
        assertFalse(isPinned(card));
    }

    @Test
    public void swatchesRecolourTheCard() {
        LooperCard card = addTodoCard();
        click(card, R.id.color_3);
        StateListDrawable background = (StateListDrawable) card.findViewById(R.id.todo_wrapper_layout).getBackground();
        LayerDrawable layers = (LayerDrawable) ((StateListDrawable.DrawableContainerState) background.getConstantState()).getChildren()[0];
        assertEquals(mActivity.getResources().getColor(R.color.todo_red),
                ((GradientDrawable) layers.getDrawable(0)).getColor().getDefaultColor());
    }

    @Test
    public void quickTodoAddsToThePinnedCard() {
        // Started from another tab, the quick action switches the pager to the to-do page, and the
        // top to-do card is then pinned, in edit mode, with one editable item.
        click(mActivity.getWindow().getDecorView(), R.id.stopwatch_tab);
        mActivity.onQuickTodoClicked(null);
        settle();
        assertEquals(TODO, ((ViewPager) mActivity.findViewById(R.id.container)).getCurrentItem());
        LooperCard first = cards(mActivity, TODO).get(0);
        assertTrue(isPinned(first));
        assertEquals(1, items(first).getChildCount());
        assertEquals("Done", text(first, R.id.edit_text));
        assertNotNull(itemText(first, 0).getKeyListener());

        // A newer card on top does not receive the quick item: it goes to the pinned card, which
        // now has two.
        LooperCard second = addCard(mActivity, TODO);
        mActivity.onQuickTodoClicked(null);
        settle();
        assertEquals(2, items(first).getChildCount());
        assertEquals(0, items(second).getChildCount());
    }

    @Test
    public void quickTodoPinsTheFirstCardAndWaitsForLoading() {
        Context context = RuntimeEnvironment.getApplication();
        // Two saved cards are written straight into the to-do preference file before start, so the
        // quick action is invoked right after start against restored cards; it must pin the first,
        // Shop, whose first item stays ticked.
        context.getSharedPreferences(context.getString(R.string.preference_todo_file), Context.MODE_PRIVATE).edit()
                .putInt("number_of_cards", 2).putString("card_0", "Shop,0,0,false,milk,true")
                .putString("card_1", "Home,1,0,false,").commit();
        mActivity = start();
        mActivity.onQuickTodoClicked(null);
        settle();
        LooperCard shop = cards(mActivity, TODO).get(0);
        assertEquals("Shop", shop.getTitle());
        assertTrue(isPinned(shop));
        assertEquals(2, items(shop).getChildCount());
        assertTrue(isTicked(shop, 0));
    }

    @Test
    public void todoCardsComeBackAfterARestart() {
        LooperCard card = addTodoCard();
        card.setTitle("Shop, Saturday");
        click(card, R.id.add_todo_item);
        itemText(card, 0).setText("milk, 2%");
        click(card, R.id.add_todo_item);
        itemText(card, 1).setText("eggs");
        tick(card, 1);
        menu(card, "Pin card");
        menu(card, "Duplicate");
        addCard(mActivity, TODO);

        // Restarting after a minute restores three cards: the blank one added last on top, then
        // the duplicate, then the original.
        mActivity = restart(Duration.ofMinutes(1));
        click(mActivity.getWindow().getDecorView(), R.id.todo_tab);
        assertEquals(3, cards(mActivity, TODO).size());
        assertEquals("", cards(mActivity, TODO).get(0).getTitle());
        LooperCard copy = cards(mActivity, TODO).get(1);
        LooperCard shop = cards(mActivity, TODO).get(2);
        // Commas in the title and item text, item order and ticks survive on both copies, while
        // the pin stays only on the original.
        for (LooperCard restored : new LooperCard[] {copy, shop}) {
            assertEquals("Shop, Saturday", restored.getTitle());
            assertEquals("milk, 2%", itemText(restored, 0).getText().toString());
            assertEquals("eggs", itemText(restored, 1).getText().toString());
            assertFalse(isTicked(restored, 0));
            assertTrue(isTicked(restored, 1));
        }
        assertTrue(isPinned(shop));
        assertFalse(isPinned(copy));
    }
}
