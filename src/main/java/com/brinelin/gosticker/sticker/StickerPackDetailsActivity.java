/*
 * Shows one sticker pack taken from the Parcelable in the launch intent: a header with the name,
 * publisher, formatted total size and tray image, then a four-column grid of the stickers. The add
 * button hands the pack to StickerResultHandler.openPack, and the answer comes back through
 * onActivityResult together with the recorded source. Each onResume asks PackChecker, off the main
 * thread, whether the pack is already added. It then swaps the button for the already-added text
 * on the main thread, so the screen shows the new state after the user returns from the other app.
 */
package com.brinelin.gosticker.sticker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelin.gosticker.main.detail.ImageLoader;
import com.evlalor.provider.PackChecker;
import com.evlalor.provider.StickerPack;
import com.evlalor.provider.StickerUriHelper;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.thread.AsyncExecutor;
import com.xl.thunder.common.util.SizeFormatter;
import com.xl.thunder.commonui.widget.NavigationTitleBar;

/**
 * One pack of this device: its stickers, and the button that adds it to the messaging app until it
 * has taken it.
 */
public class StickerPackDetailsActivity extends StickerBaseActivity {
    private StickerPack pack;
    private View addButton;
    private View alreadyAddedText;

    /**
     * Launches the screen for a pack. show_up_button is always false here, so this path always
     * gets the single-pack title, and from becomes source for the failure report.
     */
    public static void start(Context context, StickerPack pack, String from) {
        Intent intent = new Intent(context, StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", false);
        intent.putExtra("sticker_pack", pack);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_details);
        source = getIntent().getStringExtra("from");
        // The pack extra must be present, because every line below reads its fields; a launch
        // without it stops with a NullPointerException at the name.
        pack = getIntent().getParcelableExtra("sticker_pack");

        NavigationTitleBar titleBar = findViewById(R.id.nav_bar);
        titleBar.findViewById(R.id.action_info).setVisibility(View.GONE);
        titleBar.setTitle(getIntent().getBooleanExtra("show_up_button", false)
                ? R.string.title_activity_sticker_pack_details_multiple_pack
                : R.string.title_activity_sticker_pack_details_single_pack);
        ((TextView) findViewById(R.id.pack_name)).setText(pack.name);
        ((TextView) findViewById(R.id.author)).setText(pack.publisher);
        ((TextView) findViewById(R.id.pack_size)).setText(SizeFormatter.format(pack.fileTotalSize, SizeFormatter.DEFAULT_FORMAT));
        ImageLoader.loadUri((ImageView) findViewById(R.id.tray_image),
                StickerUriHelper.getStickerUri(pack.identifier, pack.trayImageFile));

        RecyclerView stickerList = findViewById(R.id.sticker_list);
        // Four stickers per row; the adapter takes its image size and padding in pixels from
        // dimension resources.
        stickerList.setLayoutManager(new GridLayoutManager(this, 4));
        stickerList.setAdapter(new StickerAdapter(getLayoutInflater(),
                getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size),
                getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding), pack));

        addButton = findViewById(R.id.add_to_whatsapp_button);
        alreadyAddedText = findViewById(R.id.already_added_text);
        // The add flow is started from this activity, so its result returns to onActivityResult
        // below.
        addButton.setOnClickListener(v -> StickerResultHandler.openPack(this, pack.identifier, pack.name));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The worker gets the application context, so the background check does not hold on to
        // this activity.
        final Context context = getApplicationContext();
        // Runs on every resume, so a pack added in the other app shows as added when the user
        // comes back. Only the two visibility changes go back to the main thread.
        AsyncExecutor.execute(() -> {
            final boolean added = PackChecker.isPackAdded(context, pack.identifier);
            AsyncExecutor.runOnMainThread(() -> {
                addButton.setVisibility(added ? View.GONE : View.VISIBLE);
                alreadyAddedText.setVisibility(added ? View.VISIBLE : View.GONE);
            });
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StickerResultHandler.onActivityResult(this, requestCode, resultCode, data, source);
    }
}
