/*
 * Shows download or creation progress as a frameless dialog fed by the shared download manager.
 * Once its view exists it installs itself as the manager's single progress listener, turning byte
 * counts into a percentage label and dismissing itself when the work finishes. onDestroy clears
 * that listener so the manager stops calling into a gone fragment. Progress reported before the
 * view is created is not shown.
 */
package com.brinelin.gosticker.sticker.download;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.util.ActivityUtils;

/**
 * 贴纸包处理进度对话框
 */
public final class ProgressDialogFragment extends DialogFragment {

    private ProgressBar progressBar;
    TextView textView;

    public ProgressDialogFragment() {
        setStyle(STYLE_NO_FRAME, R.style.DialogFragmentStyle);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears whichever listener is set, so a newer dialog must register after this one is
        // destroyed or its listener is lost too.
        StickerPackDownloadManager.getInstance().progressListener = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View vView = inflater.inflate(R.layout.layout_h5_share_interaction, parent);
        progressBar = vView.findViewById(R.id.pbr_progress);
        progressBar.setMax(100);
        textView = vView.findViewById(R.id.tv_text);
        return vView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final StickerPackDownloadManager mgr = StickerPackDownloadManager.getInstance();
        mgr.progressListener = new StickerPackDownloadManager.ProgressListener() {
            @Override
            public void onProgress(long downloadedSize, long totalSize) {
                if (textView != null) {
                    // Unknown totals or nothing received yet show the loading text; e.g. 300 of
                    // 1200 bytes gives 300 * 100 / 1200 = 25, shown as "25%".
                    if (downloadedSize > 0 && totalSize > 0) {
                        long progress = downloadedSize * 100 / totalSize;
                        String innerText = progress + "%";
                        textView.setText(innerText);
                    } else {
                        textView.setText(R.string.commonui_loading_tips);
                    }
                }
            }

            @Override
            public void onFinished(boolean success) {
                // Skips dismissal once ActivityUtils reports the host activity invalid.
                if (ActivityUtils.isInvalid(getActivity())) {
                    return;
                }
                try {
                    // Any Throwable from dismiss is swallowed, so finishing the work never throws
                    // back into the manager.
                    ProgressDialogFragment.this.dismiss();
                } catch (Throwable t) {
                    // dismissal failures are ignored
                }
            }
        };
    }
}
