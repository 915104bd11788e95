/*
 * Binds the browser's top bar: its search field shows the current page's title or URL, and taps on
 * the field or refresh button go to one NavBarListener. BrowserActivity pushes the shared PageInfo
 * in with setPageInfo and reads it back with getPageInfo. The cancel button starts hidden, and
 * tapping it clears the field and hides the button again.
 */
package com.brinelin.gosticker.web.browser;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.whatsapp.sticker.keyboard.R;

public final class NavBarHolder {
    View navBarView;
    TextView searchEdit;
    View searchCancel;
    PageInfo pageInfo;
    NavBarListener listener;
    private View refreshButton;

    public NavBarHolder(View view) {
        navBarView = view;

        searchEdit = view.findViewById(R.id.search_edit_text);
        searchCancel = view.findViewById(R.id.search_edit_cancel);
        searchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEdit != null) {
                    searchEdit.setText("");
                }
                searchCancel.setVisibility(View.GONE);
            }
        });
        searchCancel.setVisibility(View.GONE);
        // Taps are dropped until setNavBarListener has been called.
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchClick();
                }
            }
        });

        refreshButton = view.findViewById(R.id.nav_browser_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    public final void setVisibility(int visibility) {
        if (navBarView != null) {
            navBarView.setVisibility(visibility);
        }
    }

    final void setPageInfo(PageInfo info) {
        pageInfo = info;
        if (searchEdit != null) {
            if (pageInfo != null) {
                String text = pageInfo.title;
                if (TextUtils.isEmpty(pageInfo.title)) {
                    text = pageInfo.url;
                }
                if (text == null) {
                    text = "";
                }
                // The text is not replaced while the field has focus, so page events do not
                // overwrite what the user is typing.
                if (!searchEdit.hasFocus()) {
                    searchEdit.setText(text);
                }
            }
        }
    }

    final PageInfo getPageInfo() {
        return pageInfo;
    }

    void setNavBarListener(NavBarListener listener) {
        this.listener = listener;
    }

    public interface NavBarListener {
        void onSearchClick();

        void onRefresh();
    }
}
