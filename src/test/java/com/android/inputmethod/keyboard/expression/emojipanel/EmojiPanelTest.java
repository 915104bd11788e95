/*
 * Drives the emoji panel of a bound keyboard service under Robolectric. It opens the panel by its
 * button, switches categories through the category list, types two emoji from the shown grid page,
 * deletes one with the panel's delete key, and checks the recents store in memory and after a
 * reload. The helpers follow one pattern: run the main looper, then measure and lay out at a fixed
 * 480 by 600 so that pages and list items exist before they are clicked.
 */
package com.android.inputmethod.keyboard.expression.emojipanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.android.inputmethod.latin.KeyboardServiceTest.BoundLatinIME;
import com.android.inputmethod.latin.R;
import com.brinelin.gosticker.app.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiPanelTest {
    /**
     * Idles the main looper 40 times with 25 ms sleeps, about one second in all, so results posted
     * from other threads get run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Nothing lays these views out on its own, so without this call findViewByPosition and
     * getChildAt find no children to click.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 600);
    }

    /**
     * Clicks every Button whose text matches the label, not only the first one found.
     */
    private static void tapButton(View input, String label) {
        for (View v : Host.touchables(input)) {
            if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
                v.performClick();
            }
        }
    }

    /**
     * The pager keeps several pages as children; the one on screen is the child whose left edge
     * equals the pager's scroll offset.
     */
    private static GridView shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return (GridView) page;
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void emojiTypeInOrderAndComeBackAsRecentsNewestFirst() throws Exception {
        BoundLatinIME ime = Robolectric.setupService(BoundLatinIME.class);
        ime.bind();
        ViewGroup input = (ViewGroup) ime.onCreateInputView();
        Host.showInputView(input);
        tapButton(input, "Emoji");
        settle();
        layout(input);
        ViewPager pager = input.findViewById(R.id.view_pager);
        // The expected item is 1, not 0: with an empty recents list the pager opens past position
        // 0.
        assertEquals("with no recents the first category shows", 1, pager.getCurrentItem());

        RecyclerView categories = input.findViewById(R.id.category_rec);
        // Category list positions match pager items: position 2 moves the pager to item 2, and
        // position 1 brings back the first category for the grid below.
        categories.getLayoutManager().findViewByPosition(2).performClick();
        // Re-laid out after each click so the new page and scroll offset are in place before
        // shownPage compares them.
        layout(input);
        assertEquals(2, pager.getCurrentItem());
        categories.getLayoutManager().findViewByPosition(1).performClick();
        layout(input);

        GridView people = shownPage(pager);
        // Each emoji is a surrogate pair of two chars, so these two taps make four chars of text.
        people.performItemClick(people.getChildAt(0), 0, 0);
        people.performItemClick(people.getChildAt(1), 1, 1);
        assertEquals("\uD83D\uDE00\uD83D\uDE02", ime.field.getText().toString());

        // Action 0 is ACTION_DOWN and action 1 is ACTION_UP, one tap; the assert checks that both
        // chars of the last pair go, not only half of it.
        input.findViewById(R.id.delete_img).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 0, 0, 0));
        input.findViewById(R.id.delete_img).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 1, 0, 0, 0));
        assertEquals("delete takes a whole emoji", "\uD83D\uDE00", ime.field.getText().toString());

        // Newest first: the emoji typed second heads the list, even though it was deleted from the
        // text.
        assertEquals("\uD83D\uDE02", RecentEmojiStore.getInstance().getRecentEmojis().get(0));
        tapButton(input, "Stickers");
        settle();
        // Read back as the next start of the keyboard reads them.
        RecentEmojiStore.getInstance().loadRecents();
        assertEquals(java.util.Arrays.asList("\uD83D\uDE02", "\uD83D\uDE00"),
                RecentEmojiStore.getInstance().getRecentEmojis().subList(0, 2));
    }
}
