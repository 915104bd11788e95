/*
 * Bottom-anchored dialog that shows share choices in a grid. onCreate inflates the layout, binds a
 * ShareAdapter over items and sets the APK checkbox visibility. A tap hands the chosen item to
 * listener, if set, and then dismisses the dialog. checkBox is public so callers can read it after
 * creation, and listener must be set before a tap to receive the choice.
 */
package com.xl.share.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xl.share.R;
import com.xl.share.ShareIntents;

import java.util.List;

public final class ShareDialog extends AlertDialog {
    /**
     * Shared by ShareAdapter and the click handler; grid positions index this list directly.
     */
    List<ShareItem> items;
    public CheckBox checkBox;
    /**
     * Read only once, in onCreate, so changing it after creation neither shows nor hides the
     * checkbox.
     */
    private boolean checkBoxVisible;
    public ShareDialog(Context context,
                       List<ShareItem> items
    ) {
        super(context, R.style.ShareDialogStyle);
        this.items = items;
        checkBoxVisible = false;
    }

    @Override
    @SuppressWarnings("all")
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inflate layout
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.share_dialog_layout, null);
        setContentView(rootView);

        //container
        View container = rootView.findViewById(R.id.share_container);

        //grid view
        GridView gv = container.findViewById(R.id.gv);
        ShareAdapter adapter = new ShareAdapter();
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches the adapter index, since the adapter reads the same list.
                ShareItem item = items.get(position);
                if (listener != null) {
                    listener.onShareSelected(item);
                }
                // Dismisses even when no listener is set, so every tap closes the dialog.
                dismiss();
            }
        });

        //checkbox
        checkBox = container.findViewById(R.id.share_apk_check_box);
        if (checkBoxVisible){
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        //window gravity
        Window window = getWindow();
        // getWindow can return null, so the window layout is applied only when a window exists.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);

            // Full width and content height keep the panel stretched across the bottom edge.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /**
     * Adapter over the dialog's items, using each item's position as its id.
     */
    final class ShareAdapter extends BaseAdapter {

        @Override
        public final Object getItem(int position) {
            return getShareItem(position);
        }

        @Override
        public final int getCount() {
            // A null list shows an empty grid instead of failing.
            return items == null ? 0 : items.size();
        }

        @SuppressWarnings("all")
        private ShareItem getShareItem(int position) {
            return items.get(position);
        }

        @SuppressWarnings("all")
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ShareItem item = getShareItem(position);
            // A new row view is inflated on every call rather than reusing convertView.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.share_item, null);
            TextView titleTv = convertView.findViewById(R.id.tv_share_item_title);
            titleTv.setText(item.name);

            ImageView iconIv = convertView.findViewById(R.id.iv_share_item_icon);
            // A positive iconRes wins; otherwise the installed app's icon is looked up by package
            // name, and a null result leaves the image view empty.
            if (item.iconRes > 0){
                iconIv.setImageResource(item.iconRes);
            } else {
                // item it's share app icon.
                Drawable drawable = ShareIntents.getAppIcon(getContext(), item.packageName);
                if (drawable != null) {
                    iconIv.setImageDrawable(drawable);
                }
            }

            return convertView;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }
    }

    /**
     * Receives the tapped item just before the dialog dismisses.
     */
    public interface ShareListener {
        void onShareSelected(ShareItem shareItem);
    }

    /**
     * When null, a tap only dismisses the dialog.
     */
    public ShareListener listener;
}
