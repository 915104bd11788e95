/*
 * Builds the GIF panel of the expression keyboard: a three-column staggered grid of GIFs, a
 * horizontal strip of search tags, a recent button, a loading spinner and a retry view for network
 * failures. When the panel becomes visible with no tags, loadRecent reads the stored recent keys
 * into GifRecentStore and asks GifSearchApi for tags. The first tag that arrives becomes the
 * keyword and starts a search. Every search result comes back through the single searchCallback,
 * which moves to the main thread before it updates the adapters and the loading and error views.
 * The keyword field is the state they share: tag taps, retry and load-more all read it or replace
 * it.
 */
package com.android.inputmethod.keyboard.expression.gif;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.customtheme.ThemeManager;
import com.android.inputmethod.customtheme.model.ExpressionTheme;
import com.android.inputmethod.customtheme.model.IconFilterColorSet;
import com.android.inputmethod.keyboard.expression.util.ShelterHelper;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.stat.ExpressionStats;
import com.xl.thunder.common.AppContext;
import com.xl.thunder.common.util.CollectionUtils;
import com.xl.thunder.common.thread.AsyncExecutor;
import com.xl.thunder.common.util.DimenUtils;
import com.xl.thunder.commonui.view.recyclerview.RefreshExRecyclerView;
import com.xl.thunder.commonui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class GifPanelView extends RelativeLayout
{
    private GifAdapter gifAdapter;
    private CategoryAdapter categoryAdapter;
    private RefreshExRecyclerView gifRecyclerView;
    private ProgressBar loadingProgress;
    private View errorView;
    private ImageView recentView;

    private GifSearchApi gifSearcher;
    private GifCache gifDownloader;
    private GifSearchApi.Callback searchCallback;
    private GifCache.CacheListener downloadCallback;
    private String keyword;
    private long lastSendTime = 0;

    public GifPanelView(Context context)
    {
        super(context);
        // Inflates into this view itself, so the findViewById calls below look up children of the
        // inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_expression_gif_panel_view, this);

        errorView = findViewById(R.id.error_view);
        TextView tip = findViewById(R.id.tip_txt);
        TextView refreshTxt = findViewById(R.id.refresh_txt);
        ImageView refreshImg = findViewById(R.id.refresh_img);
        View retryView = findViewById(R.id.retry_view);
        retryView.setOnClickListener(this::onRetryClick);

        ExpressionTheme expressionTheme = ThemeManager.getInstance().getExpressionTheme();
        if (expressionTheme != null)
        {
            // A theme colour of 0 is treated as unset, and each colour is applied only when
            // nonzero, so the layout's own colours stay otherwise.
            if (expressionTheme.netErrorTipTextColor != 0)
            {
                tip.setTextColor(expressionTheme.netErrorTipTextColor);
            }

            if (expressionTheme.netErrorRefreshTextColor != 0)
            {
                refreshTxt.setTextColor(expressionTheme.netErrorRefreshTextColor);
                refreshImg.setColorFilter(expressionTheme.netErrorRefreshTextColor);
            }

            if (expressionTheme.netErrorRefreshBgColor != 0)
            {
                int color = expressionTheme.netErrorRefreshBgColor;
                // The rounded retry background is built in code, with a 27dp radius converted to
                // pixels for the current screen density.
                int radius = DimenUtils.dpToPx(27.0F);
                GradientDrawable shapeDrawable = new GradientDrawable();
                shapeDrawable.setColor(color);
                shapeDrawable.setCornerRadius(radius);
                shapeDrawable.setShape(GradientDrawable.RECTANGLE);
                retryView.setBackground(shapeDrawable);
            }
        }

        // listener is a field initialiser, and those run before the constructor body, so it is
        // already non-null when handed to the adapters here.
        gifAdapter = new GifAdapter(getContext(), listener);
        gifRecyclerView = findViewById(R.id.recycler_view);
        gifRecyclerView.setLoadMoreRefreshEnabled(true);
        gifRecyclerView.setAdapter(gifAdapter);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        gifRecyclerView.setLayoutManager(layoutManager);
        // With gap handling off, invalidateSpanAssignments on every scroll-state change makes the
        // layout manager reassign items to columns as scrolling settles.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        gifRecyclerView.setHasFixedSize(true);
        // refreshGifs searches with reload false, so this listener asks for more results for the
        // current keyword instead of reloading.
        gifRecyclerView.setOnRefreshListener(this::refreshGifs);

        gifRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                layoutManager.invalidateSpanAssignments();
            }
        });

        // Shares the GIF adapter's listener, so tag taps arrive as onKeywordSelected on the same
        // object.
        categoryAdapter = new CategoryAdapter(getContext(), listener);
        RecyclerView categoryRecyclerView = findViewById(R.id.bottom_recycler_view);
        categoryRecyclerView.setAdapter(categoryAdapter);
        LinearLayoutManager categoryManager = new LinearLayoutManager(getContext());
        categoryManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecyclerView.setLayoutManager(categoryManager);
        recentView = findViewById(R.id.recent_view);
        recentView.setOnClickListener(this::onRecentClick);
        setCustomKeyboardTheme(recentView);

        // 加载进度
        loadingProgress = findViewById(R.id.loading_progress);
        // The spinner's indeterminate drawable is tinted with the same theme icon colour as the
        // recent button.
        setCustomKeyboardTheme(loadingProgress.getIndeterminateDrawable());

        View shelterView = findViewById(R.id.shelter_view);
        ShelterHelper.attach(shelterView);

        this.gifSearcher = new GifSearchApi();
        this.gifDownloader = new GifCache();

        // Search results arrive off the UI thread, so each callback posts its work through
        // AsyncExecutor.runOnMainThread before it touches views.
        this.searchCallback = new GifSearchApi.Callback()
        {
            @Override
            public void onGifsLoaded(List<GifItem> gifs, boolean reloaded)
            {
                AsyncExecutor.runOnMainThread(() -> applyGifs(gifs, reloaded));
            }

            private void applyGifs(List<GifItem> gifs, boolean reloaded)
            {
                if (gifRecyclerView != null)
                {
                    gifRecyclerView.setLoadMoreRefreshing(false);
                }
                loadingProgress.setVisibility(GONE);
                if (gifAdapter != null)
                {
                    gifAdapter.updateItems(gifs, reloaded);
                }

                // 不在加载更多
                if (CollectionUtils.isEmpty(gifs) && gifAdapter.items.size() > 0)
                {
                    gifRecyclerView.setLoadMoreRefreshEnabled(false);
                }
                hideErrorView();
            }

            @Override
            public void onCachedGifsLoaded(List<GifItem> gifs)
            {
                AsyncExecutor.runOnMainThread(() -> applyCachedGifs(gifs));
            }

            private void applyCachedGifs(List<GifItem> gifs)
            {
                // Cached results always replace the grid (reloaded is true). They leave the error
                // view and load-more state as they are.
                loadingProgress.setVisibility(GONE);
                gifAdapter.updateItems(gifs, true);
            }

            @Override
            public void onError()
            {
                AsyncExecutor.runOnMainThread(this::handleError);
            }

            private void handleError()
            {
                ToastUtils.showNoNetworkToast(getContext());
                // The error view appears only when there is nothing to show. With items already on
                // screen, the toast alone reports the failure and the grid stays.
                if (gifAdapter.items.size() == 0)
                {
                    errorView.setVisibility(VISIBLE);
                }
                else
                {
                    errorView.setVisibility(GONE);
                }
                loadingProgress.setVisibility(GONE);
                if (gifRecyclerView != null)
                {
                    gifRecyclerView.setLoadMoreRefreshing(false);
                }
            }

            @Override
            public void onTagsLoaded(List<String> tags)
            {
                AsyncExecutor.runOnMainThread(() -> applyTags(tags));
            }

            private void applyTags(List<String> tags)
            {
                loadingProgress.setVisibility(GONE);

                // An empty tag list keeps the current tags and keyword and starts no search.
                if (categoryAdapter != null && !CollectionUtils.isEmpty(tags))
                {
                    categoryAdapter.items.clear();
                    categoryAdapter.items.addAll(tags);
                    categoryAdapter.notifyDataSetChanged();
                    // The first tag becomes the active keyword, so a fresh tag list immediately
                    // starts a reload search for it.
                    keyword = tags.get(0);
                    loadGifs(true, searchCallback, keyword);
                }
                hideErrorView();
            }
        };

        this.downloadCallback = new GifCache.CacheListener()
        {
        };
    }

    /**
     * A reload turns load-more back on, since an empty page or the recent view may have turned it
     * off. Paging calls with reload false leave it as it is.
     */
    private void loadGifs(boolean reload, GifSearchApi.Callback callback, String keyword)
    {
        if (reload)
        {
            gifRecyclerView.setLoadMoreRefreshEnabled(true);
        }
        gifSearcher.searchGifs(reload, callback, keyword);
    }

    /**
     * Replaces the in-memory recent list with the stored one, then fetches tags. Clearing first
     * keeps a repeated call from duplicating keys.
     */
    private void loadRecent()
    {
        // 先读取本地
        GifRecentStore recentStore = GifRecentStore.getInstance();
        recentStore.recentKeys.clear();
        String info = recentStore.storage.getString("key_gif_recent", "");
        if (!TextUtils.isEmpty(info))
        {
            try
            {
                // A malformed stored string is only logged, and any keys read before the failure
                // stay in the list.
                JSONArray jsonArray = new JSONArray(info);
                for (int i = 0; i < jsonArray.length(); ++i)
                {
                    // addLast keeps the stored order, which is most recent first because addRecent
                    // adds at the head and save writes from the head.
                    recentStore.recentKeys.addLast(jsonArray.getString(i));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if (gifSearcher != null)
        {
            gifSearcher.fetchTags(searchCallback);
            showLoading();
        }
    }

    /**
     * Switches to recent mode: clears the tag highlight, empties the grid and turns load-more off.
     * A null keyword makes refreshGifs do nothing, and any tap on a tag then counts as a new
     * keyword.
     */
    private void onRecentClick(View view)
    {
        gifRecyclerView.setLoadMoreRefreshEnabled(false);
        recentView.setSelected(true);
        categoryAdapter.setSelectedPosition(-1);
        gifAdapter.updateItems(new ArrayList<>(), true);
        showLoading();
        keyword = null;
        GifSearchApi.loadCachedTags(searchCallback);
        ExpressionStats.reportGifCategory("recent");
    }

    private final GifPanelListener listener = new GifPanelListener()
    {
        @Override
        public void onGifClick(GifItem gif)
        {
            // Taps less than 500 ms after the last accepted one are rejected with a toast. For
            // example, with the last accept at 10,000 ms, a tap at 10,300 gives 300 and is
            // rejected, and a tap at 10,500 passes because lastSendTime is unchanged.
            long curTime = System.currentTimeMillis();
            long timeDiff = curTime - lastSendTime;
            if (timeDiff < 500)
            {
                ToastUtils.showToast(AppContext.Holder.instance.app, R.string.expression_gif_send_please_wait);
                return;
            }
            lastSendTime = curTime;

            if (gif != null)
            {
                // The GIF is handed to GifCache together with downloadCallback, and the click is
                // recorded in the stats with the GIF's id.
                gifDownloader.cacheGif(getContext(), gif, downloadCallback);
                ExpressionStats.reportGifClick(gif.giphyId);
            }
        }

        @Override
        public void onKeywordSelected(int position, String keyword)
        {
            // The highlight moves even when the same tag is tapped again. The search runs only for
            // a non-empty keyword that differs from the current one.
            categoryAdapter.setSelectedPosition(position);
            recentView.setSelected(false);

            if (TextUtils.isEmpty(keyword) || keyword.equals(GifPanelView.this.keyword))
            {
                return;
            }
            GifPanelView.this.keyword = keyword;
            showLoading();
            loadGifs(true, searchCallback, GifPanelView.this.keyword);
            gifAdapter.updateItems(new ArrayList<>(), true);
            ExpressionStats.reportGifCategory(GifPanelView.this.keyword);
        }
    };

    private void showLoading()
    {
        hideErrorView();
        loadingProgress.setVisibility(VISIBLE);
    }

    /**
     * Tints an icon view with the theme's icon filter colour, and does nothing when there is no
     * colour set or the colour is 0.
     */
    private void setCustomKeyboardTheme(ImageView iconView)
    {
        IconFilterColorSet filterColorSet = ThemeManager.getInstance().getIconFilterColorSet();

        if (filterColorSet == null)
        {
            return;
        }
        if (filterColorSet.iconFilterColor != 0)
        {
            iconView.setColorFilter(filterColorSet.iconFilterColor);
        }
    }

    /**
     * Same rule as the ImageView overload, but for a bare drawable using SRC_ATOP, so only the
     * drawable's opaque pixels take the colour.
     */
    private void setCustomKeyboardTheme(Drawable drawable)
    {
        IconFilterColorSet filterColorSet = ThemeManager.getInstance().getIconFilterColorSet();

        if (filterColorSet == null)
        {
            return;
        }

        if (filterColorSet.iconFilterColor != 0)
        {
            drawable.setColorFilter(filterColorSet.iconFilterColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * With no tags loaded or no keyword (first load failed, or recent mode), retry starts over
     * from loadRecent. Otherwise it reloads the current keyword.
     */
    private void onRetryClick(View view)
    {
        if (categoryAdapter.items.size() == 0 || TextUtils.isEmpty(keyword))
        {
            loadRecent();
        }
        else
        {
            loadGifs(true, searchCallback, keyword);
        }
    }

    private void refreshGifs()
    {
        if (!TextUtils.isEmpty(keyword))
        {
            loadGifs(false, searchCallback, keyword);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);

        // Only the first time the panel is shown without tags starts a load. Later shows reuse
        // what is already there.
        if (visibility == VISIBLE)
        {
            if (categoryAdapter.items.size() == 0)
            {
                loadRecent();
            }
        }

        // 保存
        if (visibility != VISIBLE)
        {
            // Each hide writes the recent list in the background.
            GifRecentStore.getInstance().saveAsync();
        }
    }

    private void hideErrorView()
    {
        errorView.setVisibility(GONE);
    }

    /**
     * Connects both adapters to the panel: tag taps report their position and keyword, and grid
     * taps report the GIF.
     */
    public interface GifPanelListener
    {
        void onKeywordSelected(int position, String keyword);

        void onGifClick(GifItem gif);
    }
}
