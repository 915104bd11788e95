/*
 * Exercises shared UI widgets under Robolectric against a plain Activity built fresh for each
 * test: BasicAlertDialog, IndicatorDialog, RefreshExRecyclerView's load-more footer and header
 * wrapping, NavigationTitleBar, ErrorBlankView, and the repeat limits in ToastUtils. layout()
 * measures and lays out at 480 by 800 and idles the main looper, so adapter changes posted by the
 * list land before positions are read. Rows is a fixed-size adapter whose rows read "row n", which
 * makes position shifts from a header or footer visible.
 */
package com.xl.thunder.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.AppContext;
import com.xl.thunder.commonui.dialog.BasicAlertDialog;
import com.xl.thunder.commonui.dialog.IndicatorDialog;
import com.xl.thunder.commonui.view.recyclerview.RefreshExRecyclerView;
import com.xl.thunder.commonui.widget.ErrorBlankView;
import com.xl.thunder.commonui.widget.NavigationTitleBar;
import com.xl.thunder.commonui.widget.ToastUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonUiTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theApplicationFillsTheAppContext() {
        // No test code sets this field; it is filled by the application when it starts.
        assertNotNull(AppContext.Holder.instance.app);
    }

    @Test
    public void basicAlertDialogShowsTitleLinkMessageAndCallsTheConfirmListener() {
        BasicAlertDialog dialog = BasicAlertDialog.create(activity);
        final int[] clicked = {0};
        dialog.positiveListener = (d, which) -> clicked[0] = which;
        // A null title falls back to the default text "Tips", checked below.
        dialog.setTitle(null);
        SpannableString message = new SpannableString("read the terms");
        final boolean[] linkTapped = {false};
        // The span covers characters 9 to 14 of "read the terms", the word "terms".
        message.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                linkTapped[0] = true;
            }
        }, 9, 14, 0);
        dialog.setMessage(message).setConfirmButtonDefault();
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("Tips", text(dialog.findViewById(R.id.dlg_title)));
        TextView content = dialog.findViewById(R.id.dlg_content);
        // The dialog must install LinkMovementMethod for spans in the message to react to taps.
        // The test then calls the span's onClick directly.
        assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
        ((SpannableString) content.getText()).getSpans(0, 14, ClickableSpan.class)[0].onClick(content);
        assertTrue(linkTapped[0]);
        // setConfirmButtonDefault leaves one button labelled "Agree" and hides the cancel button.
        assertEquals(View.GONE, dialog.findViewById(R.id.dlg_cancel_btn).getVisibility());
        assertEquals("Agree", text(dialog.findViewById(R.id.dlg_confirm_btn)));
        dialog.findViewById(R.id.dlg_confirm_btn).performClick();
        // The listener receives BUTTON_POSITIVE as its which argument, and because a listener is
        // set the dialog stays open.
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
        assertTrue("a set listener replaces the dismiss", dialog.isShowing());
    }

    @Test
    public void aButtonWithoutListenerDismissesAndAFinishingActivityShowsNothing() {
        BasicAlertDialog dialog = BasicAlertDialog.create(activity);
        dialog.show();
        dialog.findViewById(R.id.dlg_confirm_btn).performClick();
        // With no listener set, the confirm button dismisses the dialog.
        assertFalse(dialog.isShowing());

        activity.finish();
        IndicatorDialog late = IndicatorDialog.create(activity);
        // show is called after the owning activity has finished; the dialog must not appear.
        late.show();
        assertFalse(late.isShowing());
    }

    @Test
    public void indicatorDialogShowsASpinner() {
        IndicatorDialog dialog = IndicatorDialog.create(activity);
        dialog.show();
        assertTrue(ShadowDialog.getLatestDialog() == dialog && dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pb_loading).getVisibility());
        // The spinner is shown and the icon is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.iv_icon).getVisibility());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void recyclerAsksForMoreWhenAScrollStopsNearTheEndAndShowsItsFooters() {
        RefreshExRecyclerView list = new RefreshExRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Five rows of 100 px fit in the 800 px height, so the last row is on screen and any idle
        // scroll counts as near the end.
        Rows rows = new Rows(5);
        list.setAdapter(rows);
        list.setLoadMoreRefreshEnabled(true);
        final int[] asked = {0};
        list.setOnRefreshListener(() -> asked[0]++);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        layout(list);

        // Only the idle state triggers the check, so a drag alone asks for nothing.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
        assertEquals("only an idle scroll checks", 0, asked[0]);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, asked[0]);
        layout(list);
        // The first request adds the loading footer as a sixth item. While it shows, a further
        // idle scroll must not ask again.
        assertEquals("the loading footer is a sixth row", 6, list.getAdapter().getItemCount());
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("no second load while one runs", 1, asked[0]);

        list.setLoadErrorShowing(true);
        layout(list);
        // Setting the error state turns the footer at position 5 into a retry row. A tap on it
        // goes to the error-click listener, not to the refresh listener.
        View footer = list.getLayoutManager().findViewByPosition(5);
        assertEquals("Loading failed, tap to retry", text(footer.findViewById(R.id.tv_content)));
        final int[] retried = {0};
        list.setOnLoadMoreErrorClickListener(() -> retried[0]++);
        footer.performClick();
        assertEquals("a tap on the error footer asks again", 1, retried[0]);
        // Ending the load removes the footer, so the count drops back to the five inner rows.
        list.setLoadMoreRefreshing(false);
        assertEquals(5, list.getAdapter().getItemCount());

        list.setHeaderView(new FrameLayout(activity));
        layout(list);
        // The header takes position 0, so inner row 0 moves to position 1 and the wrapped count
        // becomes six.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("row 0 of the inner list comes after the header", "row 0",
                text(list.getLayoutManager().findViewByPosition(1)));
        assertEquals("the header has no id of the inner list", RecyclerView.NO_ID, list.getAdapter().getItemId(0));
        final int[] inserted = {-1};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
            }
        });
        // The inner adapter reports an insert at 2, and the wrapper forwards it as 3, shifted by
        // the header.
        rows.notifyItemInserted(2);
        assertEquals("an inner insert reaches the list below the header", 3, inserted[0]);
    }

    @Test
    public void recyclerWithLoadMoreOffAsksForNothing() {
        RefreshExRecyclerView list = new RefreshExRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Load-more is never enabled in this test, so even an idle scroll at the end of three rows
        // asks for nothing.
        list.setAdapter(new Rows(3));
        final int[] asked = {0};
        list.setOnRefreshListener(() -> asked[0]++);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        layout(list);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(0, asked[0]);
    }

    @Test
    public void navigationTitleBarTakesTheActivityTitleAndBackFinishesIt() {
        activity.setTitle("Stickers");
        // With nav_bar_associate_with_activity set to true, the bar starts with the activity's
        // title, and its back button finishes that activity.
        NavigationTitleBar bar = new NavigationTitleBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.nav_bar_associate_with_activity, "true").build());
        assertEquals("Stickers", bar.getTitleTextView().getText().toString());
        bar.setTitle("Pack");
        assertEquals("Pack", bar.getTitleTextView().getText().toString());
        bar.findViewById(R.id.nav_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorBlankViewShowsNoNetworkAndItsRefreshButton() {
        ErrorBlankView view = new ErrorBlankView(activity);
        // The no-network state hides both the action button and the detail line.
        view.showNoNetworkState();
        assertEquals("No network connection", text(view.findViewById(R.id.tv_title)));
        assertEquals(View.GONE, view.getActionButton().getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tv_detail).getVisibility());

        // Type 1 shows the action button labelled "Refresh", and a click reaches the listener set
        // afterwards.
        view.setBlankViewType(1);
        final boolean[] refreshed = {false};
        view.setActionButtonListener(v -> refreshed[0] = true);
        assertEquals(View.VISIBLE, view.getActionButton().getVisibility());
        assertEquals("Refresh", view.getActionButton().getText().toString());
        view.getActionButton().performClick();
        assertTrue(refreshed[0]);
    }

    @Test
    public void toastsDropARepeatWithinTwoSecondsAndLimitTheNoNetworkToast() throws Exception {
        // The toast state lives as long as the process, which here outlives one test.
        Class<?> holder = Class.forName("com.xl.thunder.commonui.widget.ToastUtils$ToastHolder");
        // The last-message field is cleared so that "saved" counts as new even if an earlier test
        // showed it.
        java.lang.reflect.Field last = holder.getDeclaredField("lastMessage");
        last.setAccessible(true);
        last.set(null, "");
        java.lang.reflect.Field state = ToastUtils.class.getDeclaredField("networkToastState");
        state.setAccessible(true);
        java.lang.reflect.Field shown = state.get(null).getClass().getDeclaredField("shown");
        shown.setAccessible(true);
        // The no-network toast's shown flag is reset so that the first no-network toast below is
        // counted.
        shown.setBoolean(state.get(null), false);
        ToastUtils.showToast(activity, "saved");
        ToastUtils.showToast(activity, "saved");
        // The same text twice in a row shows once, so the count is 1.
        assertEquals(1, ShadowToast.shownToastCount());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("saved", text(toast.getView().findViewById(R.id.xl_toast_txt)));

        ToastUtils.showNoNetworkToast(activity);
        ToastUtils.showToast(activity, "other");
        ToastUtils.showNoNetworkToast(activity);
        // The sequence saved, no-network, other, no-network shows three toasts: the second
        // no-network toast is dropped even with a different toast shown in between.
        assertEquals("the second no-network toast within 10 s is dropped", 3, ShadowToast.shownToastCount());
    }

    private static void layout(View view) {
        // Exact specs at 480 by 800 match the content size the tests set. Idling afterwards runs
        // the adapter updates that the list posts.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Fixed-size adapter: each row is a 100 px TextView reading "row n".
     */
    static final class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int count;

        Rows(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public long getItemId(int position) {
            // Ids are 100 plus the position, so they never equal NO_ID, and the header's NO_ID
            // cannot come from this adapter.
            return 100 + position;
        }
    }
}
