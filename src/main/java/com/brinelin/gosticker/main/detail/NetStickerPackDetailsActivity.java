/*
 * Shows the details of one online sticker pack passed in through the intent: name, author, cover,
 * size and a grid of sticker previews. The grid's column count is recomputed from the list width
 * on each global layout. A scroll listener shows a divider once the list leaves its top. On each
 * resume a background task checks whether the pack is already added and switches between the add
 * button and an already-added label. Tapping add downloads the pack through the shared download
 * manager and, on success, hands the local file to StickerResultHandler; download is cancelled on
 * destroy.
 */
package com.brinelin.gosticker.main.detail;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelin.gosticker.model.sticker.NetStickerPackageInfo;
import com.brinelin.gosticker.sticker.StickerBaseActivity;
import com.brinelin.gosticker.sticker.StickerResultHandler;
import com.brinelin.gosticker.sticker.download.StickerPackDownloadManager;
import com.brinelin.gosticker.sticker.report.StickerDetailReporter;
import com.evlalor.provider.PackChecker;
import com.evlalor.provider.StickerPack;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.util.SizeFormatter;
import com.xl.thunder.commonui.widget.NavigationTitleBar;
import com.xl.thunder.commonui.widget.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 *  贴纸包详情页
 */
public class NetStickerPackDetailsActivity extends StickerBaseActivity {
    private NavigationTitleBar titleBar;
    private NetStickerPackageInfo pack;
    private RecyclerView stickerList;
    private GridLayoutManager layoutManager;
    /**
     * Starts at 0, which never equals a computed count of at least 1, so the first layout always
     * sets the span count.
     */
    private int lastColumnCount;
    private StickerPreviewAdapter stickerAdapter;
    private View addButton;
    private TextView alreadyAddedText;
    private PackCheckTask loadTask;
    private String from;
    private View divider;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public final void onGlobalLayout() {
            // Integer division of list width by thumb size. For example, 1080 px with 270 px
            // thumbs gives 4 columns, and 1000 px gives 3. A list narrower than one thumb still gets one
            // column.
            final int computeGetColumn = Math.max(1, stickerList.getWidth() / stickerList.getContext()
                    .getResources()
                    .getDimensionPixelSize(R.dimen.sticker_pack_details_image_size));
            // Span count and adapter refresh happen only when the column count actually changes,
            // not on every layout pass.
            if (lastColumnCount != computeGetColumn) {
                layoutManager.setSpanCount(computeGetColumn);
                lastColumnCount = computeGetColumn;
                if (stickerAdapter != null) {
                    stickerAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            updateDividerVisibility(recyclerView);
        }

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateDividerVisibility(recyclerView);
        }

        // The divider shows once the list is scrolled down at all (offset above 0) and hides when
        // back at the top; INVISIBLE keeps its space in the layout.
        private void updateDividerVisibility(RecyclerView recyclerView) {
            final int currentOffset = recyclerView.computeVerticalScrollOffset();
            final boolean inverse = currentOffset > 0;
            if (divider != null) {
                divider.setVisibility(inverse ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };

    /**
     * These extra keys must match the ones read back in onCreate; launching through this method
     * always sets show_up_button to false, so the single-pack title is used.
     */
    public static void start(Context context, NetStickerPackageInfo pack, String from) {
        Intent intent = new Intent(context, NetStickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", false);
        intent.putExtra("net_sticker_pack", pack);
        intent.putExtra("from", from);

        context.startActivity(intent);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_details);
        from = getIntent().getStringExtra("from");
        // Mirrors the launch origin into the inherited source field as well as the local from
        // field.
        source = from;

        titleBar = findViewById(R.id.nav_bar);
        titleBar.findViewById(R.id.action_info).setVisibility(View.GONE);

        boolean showUpButton = getIntent().getBooleanExtra("show_up_button", false);
        pack = getIntent().getParcelableExtra("net_sticker_pack");

        final TextView packNameTextView = findViewById(R.id.pack_name);
        final TextView packAuthorTextView = findViewById(R.id.author);
        final ImageView packTrayIcon = findViewById(R.id.tray_image);
        final TextView packSizeTextView = findViewById(R.id.pack_size);
        addButton = findViewById(R.id.add_to_whatsapp_button);
        alreadyAddedText = findViewById(R.id.already_added_text);
        // Starts with one column; the global layout listener replaces it once the list has a
        // width.
        layoutManager = new GridLayoutManager(this, 1);
        stickerList = findViewById(R.id.sticker_list);
        stickerList.setLayoutManager(layoutManager);
        stickerList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        stickerList.addOnScrollListener(scrollListener);
        divider = findViewById(R.id.divider);
        if (stickerAdapter == null) {
            stickerAdapter = new StickerPreviewAdapter(getLayoutInflater(),
                    getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size),
                    getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding), pack);
            stickerList.setAdapter(stickerAdapter);
        }


        packNameTextView.setText(pack.name);
        packAuthorTextView.setText(pack.publisher);
        if (pack != null) {
            ImageLoader.load(packTrayIcon, pack.coverUrl);
        }
        // Size label is the pack's total file size formatted with SizeFormatter's default format.
        packSizeTextView.setText(SizeFormatter.format(pack.fileTotalSize, SizeFormatter.DEFAULT_FORMAT));

        addButton.setOnClickListener(v -> onAddClick(v));

        final int titleResId;
        if (showUpButton) {
            titleResId = R.string.title_activity_sticker_pack_details_multiple_pack;
        } else {
            titleResId = R.string.title_activity_sticker_pack_details_single_pack;
        }
        titleBar.setTitle(titleResId);

        // Reports the page view with the pack's id, name, size as a string and featured flag,
        // tagged as an online pack.
        StickerDetailReporter.reportShow(from, pack.packageId, pack.name, String.valueOf(pack.fileTotalSize), "online", pack.isFeatured);
    }

    private void onAddClick(final View view) {
        // The callback receives the pack info back as Object and casts it, so the download manager
        // must return a NetStickerPackageInfo here.
        StickerPackDownloadManager.getInstance().download(this, pack, new StickerPackDownloadManager.DownloadCallback() {
            @Override public void onSuccess(Object packInfo, File localFile) {
                NetStickerPackageInfo stickerPackageInfo = (NetStickerPackageInfo) packInfo;
                StickerResultHandler.openPack(NetStickerPackDetailsActivity.this, localFile.getName(), stickerPackageInfo.name);
            }

            @Override public void onFailure() {
                ToastUtils.showNoNetworkToast(NetStickerPackDetailsActivity.this);
            }
        });

        // Reported at tap time, before the download result is known.
        StickerDetailReporter.reportClick(from, pack.packageId, pack.name, String.valueOf(pack.fileTotalSize), "online", false, "bottom_add");
    }

    @Override public void onDestroy() {
        // Cancel is called on the shared manager singleton, not on a request owned by this
        // activity.
        StickerPackDownloadManager.getInstance().cancel();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh check runs on every resume, so the button state updates after returning from
        // another screen; AsyncTask instances cannot be executed twice.
        loadTask = new PackCheckTask(this);
        loadTask.execute(pack);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling means onPostExecute will not run for a check that finishes after the pause.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    /**
     * Holds the activity weakly so a pending check does not keep a destroyed activity in memory.
     */
    static final class PackCheckTask extends AsyncTask<StickerPack, Void, Boolean> {
        private final WeakReference<NetStickerPackDetailsActivity> activityRef;

        PackCheckTask(final NetStickerPackDetailsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected final Boolean doInBackground(final StickerPack... params) {
            // The activity passes its NetStickerPackageInfo, used here as a StickerPack; only the
            // first parameter is read.
            final StickerPack stickerPack = params[0];
            final NetStickerPackDetailsActivity activity = activityRef.get();
            // If the activity is already gone the result counts as not added.
            if (activity == null) {
                return false;
            }
            return PackChecker.isPackAdded(activity, stickerPack.identifier);
        }

        @Override
        protected final void onPostExecute(final Boolean isPackAdded) {
            final NetStickerPackDetailsActivity activity = activityRef.get();
            if (activity != null) {
                if (isPackAdded) {
                    activity.addButton.setVisibility(View.GONE);
                    activity.alreadyAddedText.setVisibility(View.VISIBLE);
                } else {
                    activity.addButton.setVisibility(View.VISIBLE);
                    activity.alreadyAddedText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the shared handler with the page label stickerdetail.
        StickerResultHandler.onActivityResult(this, requestCode, resultCode, data, "stickerdetail");
    }
}
