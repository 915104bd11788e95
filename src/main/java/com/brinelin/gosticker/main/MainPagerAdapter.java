/*
 * Pager adapter serving one fragment per TabItem in pageItems, a list that callers fill in.
 * getItem looks up a cache by the item's key and asks the item's FragmentProvider for a new
 * fragment only on a miss. The three nested providers build the feature, create and mine pages.
 * The mine provider attaches the static listener stored by setSharedState, so that listener must
 * be set before the mine page is first created.
 */
package com.brinelin.gosticker.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brinelin.gosticker.main.home.FeatureHomeFragment;
import com.brinelin.gosticker.main.home.base.FragmentProvider;
import com.brinelin.gosticker.main.home.base.PageFragment;
import com.brinelin.gosticker.main.home.base.TabItem;
import com.brinelin.gosticker.main.home.create.CreateFragment;
import com.brinelin.gosticker.main.home.mine.MineFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

    static final class FeatureFragmentFactory implements FragmentProvider {
        @Override
        public final Fragment getFragment(int position) {
            return FeatureHomeFragment.create(FeatureHomeFragment.class, position, "feature");
        }
    }

    static final class CreateFragmentFactory implements FragmentProvider {
        @Override
        public final Fragment getFragment(int position) {
            return CreateFragment.create(CreateFragment.class, position, "create");
        }
    }

    static final class PageCounter {
        static int count = 0;
    }

    static final class MineFragmentFactory implements FragmentProvider {
        @Override
        public final Fragment getFragment(int position) {
            PageFragment fragment = MineFragment.create(MineFragment.class, position, "mine");
            // The listener is attached only when one has been set and the result is a
            // MineFragment; otherwise clickListener is left unchanged.
            if (fragment instanceof MineFragment && sharedState != null) {
                ((MineFragment) fragment).clickListener = sharedState;
            }
            return fragment;
        }
    }

    /**
     * Keyed by TabItem.key with initial capacity 3. Once a key has a fragment, that fragment is
     * returned for the key even if the item moves to another position.
     */
    private HashMap<String, Fragment> fragmentCache = new HashMap<String, Fragment>(3);
    List<TabItem> pageItems = new ArrayList<>();
    private static final String TAG = "MainPagerAdapter";


    /**
     * Static, so one listener is shared by all adapter instances and by every mine page created
     * afterwards.
     */
    private static MineFragment.MineClickListener sharedState;

    public static void setSharedState(MineFragment.MineClickListener sharedState) {
        MainPagerAdapter.sharedState = sharedState;
    }


    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
        TabItem tabItem = pageItems.get(position);
        // pageItems.get throws for an out-of-range position; a null entry yields a null fragment.
        if (tabItem == null) {
            return null;
        }

        Fragment fragment = fragmentCache.get(tabItem.key);
        if (fragment != null) {
            return fragment;
        }

        fragment = tabItem.source.getFragment(position);
        fragmentCache.put(tabItem.key, fragment);

        return fragment;
    }

    @Override
    public final int getCount() {
        return pageItems.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        String name;
        // Maps the title "feature" to "Feature" and "create" to "Create"; every other title,
        // including unknown ones, becomes "Mine".
        if (pageItems.get(position).title.equals("feature")) {
            name = "Feature";
        } else if (pageItems.get(position).title.equals("create")) {
            name = "Create";
        } else {
            name = "Mine";
        }
        return name;
    }
}
