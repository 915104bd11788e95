/*
 * Supplies the fragment to show for a given pager index.
 */
package com.brinelin.gosticker.main.home.base;

import android.support.v4.app.Fragment;

public interface FragmentProvider {

  Fragment getFragment(int pagerIndex);

}
