/*
 * Fragment that lists keyboard themes in a vertical recycler list under a pull-to-refresh layout.
 * Creating the view, pulling down and the list's own refresh callback all call loadThemes. That
 * method reads every theme through ThemeLoader, hands the list to the adapter and then stops both
 * refresh indicators. A toast warns when no network is available at view creation.
 */
package com.brinelin.gosticker.main.theme;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.customtheme.ThemeData;
import com.android.inputmethod.customtheme.assets.ThemeLoader;
import com.brinelin.gosticker.main.home.base.PageHostFragment;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.util.NetworkUtils;
import com.xl.thunder.commonui.view.recyclerview.RefreshExRecyclerView;
import com.xl.thunder.commonui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题fragment
 */
public class ThemeTabFragment extends PageHostFragment {
    private static final String TAG = "ThemeTabFragment";

    public static ThemeTabFragment newInstance() {
        ThemeTabFragment fragment = new ThemeTabFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * loaded themes
     */
    private List<ThemeData> themes;

    protected RefreshExRecyclerView recyclerView;

    protected SwipeRefreshLayout swipeRefresh;

    /**
     * themes adapter
     */
    private ThemeAdapter adapter;


    private View rootView;


    public ThemeTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_theme_tab, container, false);

        final View view = rootView;
        adapter = new ThemeAdapter(getContext());
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Both this refresh callback and the swipe-refresh callback below reload the full theme
        // list the same way.
        recyclerView.setOnRefreshListener(() -> onRecyclerRefresh());
        recyclerView.setLoadMoreRefreshEnabled(true);

        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(() -> onSwipeRefresh());

        //load themes
        loadThemes();

        // Checked once when the view is created; the themes are still loaded first.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showNoNetworkToast(getContext());
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onRecyclerRefresh() {
        loadThemes();
    }

    private void onSwipeRefresh() {
        loadThemes();
    }

    /**
     * Runs on the calling thread and replaces the whole list each time rather than appending
     * pages.
     */
    private void loadThemes() {
        themes = ThemeLoader.loadAllThemes(getContext());
        // The raw cast requires the loader to return an ArrayList; any other List type throws
        // ClassCastException.
        adapter.setThemes((ArrayList) themes);

        // Both indicators are cleared whichever control started the refresh, since either one can
        // trigger this load.
        recyclerView.setLoadMoreRefreshing(false);
        swipeRefresh.setRefreshing(false);
    }
}
