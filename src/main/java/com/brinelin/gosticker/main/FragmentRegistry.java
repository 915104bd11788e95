/*
 * Holds two tag-keyed maps of PageHostFragment instances; MainActivity passes one registry to
 * every BottomNavLayout.showFragment call.
 */
package com.brinelin.gosticker.main;

import com.brinelin.gosticker.main.home.base.PageHostFragment;

import java.util.HashMap;

public final class FragmentRegistry {

    public HashMap<String, PageHostFragment> primaryFragments = new HashMap<String, PageHostFragment>();
    public HashMap<String, PageHostFragment> secondaryFragments = new HashMap<String, PageHostFragment>();
}
