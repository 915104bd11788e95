/*
 * Frameless dialog that shows progress for the current MediaDownloader held by DownloadManager and
 * hands the finished file to ShareManager. onViewCreated registers a listener on that downloader.
 * Its callbacks set the percentage text and close the dialog on finish, failure or completion, and
 * onComplete shares the file to the chosen platform first. onDestroy removes the listener and
 * clears every pending message on the manager's main handler. setListener does nothing while the
 * manager has no downloader, so one must be assigned before the view is created.
 */
package com.brinelin.gosticker.web.custom.download;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.whatsapp.sticker.keyboard.R;
import com.xl.share.ShareManager;
import com.xl.share.info.ShareFileInfo;
import com.xl.thunder.common.util.ActivityUtils;

/**
 * 下载 Dialog
 */

public final class DownloadDialogFragment extends DialogFragment {

    private ProgressBar progressBar;
    TextView textView;

    public DownloadDialogFragment() {
        this.setStyle(STYLE_NO_FRAME, R.style.DialogFragmentStyle);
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

        // Clearing the whole shared main handler also drops delayed runnables queued by
        // MediaDownloader and FileDownloader, so none of them reach a listener after the dialog is
        // gone.
        DownloadManager downloadManager = DownloadManager.Holder.instance;
        downloadManager.setListener(null);
        downloadManager.mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.layout_h5_share_interaction, container);
        progressBar = rootView.findViewById(R.id.pbr_progress);
        progressBar.setMax(100);
        textView = rootView.findViewById(R.id.tv_text);

        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DownloadManager.Holder.instance.setListener(new MediaDownloader.MediaDownloadListener() {
            @Override
            public void onFinished(boolean success) {
                // Callbacks arrive later on the main thread, so the host may already be invalid;
                // in that case the dialog does no UI work and does not dismiss.
                if (ActivityUtils.isInvalid(getActivity())) {
                    return;
                }
                if (success) {
                    onDownloadSuccess();
                }
                try {
                    // DialogFragment.dismiss throws IllegalStateException once the host's state is
                    // saved; swallowing it keeps a late callback from crashing.
                    dismiss();
                } catch (Throwable t) {
                }
            }

            @Override
            public void onProgress(long current, long total) {
                if (textView != null) {
                    // A total of 0 means Content-Length was missing or could not be read, so the
                    // loading text is shown instead of a percentage.
                    if (current > 0 && total > 0) {
                        // Integer percentage: 3,000 of 12,000 bytes gives 3000 * 100 / 12000 = 25,
                        // shown as "25%".
                        String progressText = current * 100 / total + "%";
                        textView.setText(progressText);
                    } else {
                        textView.setText(R.string.commonui_loading_tips);
                    }
                }
            }

            @Override
            public void onFailure() {
                if (ActivityUtils.isInvalid(getActivity())) {
                    return;
                }
                try {
                    dismiss();
                } catch (Throwable t) {
                }
            }

            @Override
            public void onComplete(ShareFileInfo shareFileInfo, H5ShareInfo info) {
                FragmentActivity activity = getActivity();
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }

                if (textView != null) {
                    textView.setText("100%");
                }

                try {
                    // info.sharePlatform selects the target. Any exception from sharing is only
                    // logged, and the dialog still closes below.
                    ShareManager.getInstance().shareToPackage(activity, info.sharePlatform, shareFileInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    dismiss();
                } catch (Throwable t) {
                }
            }
        });
    }

    // no extra handling after a successful download
    private static void onDownloadSuccess() {
    }
}
