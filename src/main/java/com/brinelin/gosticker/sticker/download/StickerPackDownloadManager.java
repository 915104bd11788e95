/*
 * Single shared coordinator for pack downloads and local pack creation. download shows a progress
 * dialog when given an Activity, then starts a StickerPackDownloadTask. Each task reports back
 * through notifyPackDownloaded or notifyPackCreated, which first tell the current progress
 * listener the work finished and then let the task deliver its own callback. The progressListener
 * field is shared: the dialog sets and clears it, and tasks read it.
 */
package com.brinelin.gosticker.sticker.download;

import android.app.Activity;
import android.content.Context;

import com.brinelin.gosticker.model.sticker.NetStickerPackageInfo;
import com.xl.thunder.common.AppContext;
import com.xl.thunder.common.util.FileUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.下载贴纸文件
 * 2.解压贴纸文件
 * 3.生成贴纸包配置文件
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class StickerPackDownloadManager {

    public static final String TAG = "StickerPackDownloadManager";

    /**
     * Holds at most one listener; setting it replaces the previous one.
     */
    ProgressListener progressListener;

    /* temporary sticker package task */
    private StickerPackDownloadTask currentTask;
    /**
     * Public so a create task can be attached; cancel cancels it and drops the reference.
     */
    public StickerPackCreateTask packTask;

    public static File getDownloadDir() {
        return new File(AppContext.Holder.instance.app.getObbDir(), "Download");
    }

    /**
     * @param file 贴纸包目录
     * @param jsonObject 贴纸包内容
     */
    public static void writeStickerPacksJson(File file, JSONObject jsonObject) {
        try {
            // Wraps one pack object in a sticker_packs array beside empty store-link fields and
            // writes the whole document to the file; a JSON error is only printed.
            String content = "{\n" +
                    "  \"android_play_store_link\": \"\",\n" +
                    "  \"ios_app_store_link\": \"\", " +
                    "\"sticker_packs\" : []}";
            JSONObject jsonFile = new JSONObject(content);
            JSONArray jsonArray = jsonFile.optJSONArray("sticker_packs");
            jsonArray.put(jsonObject);
            FileUtils.writeFile(file.getAbsolutePath(), jsonFile.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private StickerPackDownloadManager() {
    }

    public static StickerPackDownloadManager getInstance() {
        // The holder class is initialized on first use, so the instance is created lazily and
        // exactly once under the JVM's class initialization rules.
        return InstanceHolder.instance;
    }

    /**
     * 下载
     */
    public final void download(Context context, NetStickerPackageInfo packageInfo,
                               DownloadCallback<NetStickerPackageInfo> callback) {
        if (context instanceof Activity) {
            new ProgressDialogFragment()
                    .show(((Activity) context).getFragmentManager(), "TAG_StickerInteraction");
        }
        // Only the newest download task is kept, so cancel reaches just that one.
        currentTask = new StickerPackDownloadTask(packageInfo);
        currentTask.callback = callback;
        currentTask.start();
    }

    /** 取消当前任务 */
    public final void cancel() {
        // The download task reference is kept after cancelling, while the create task reference is
        // cleared.
        if (currentTask != null && !currentTask.isDone()) {
            currentTask.cancel();
        }
        if (packTask != null && !packTask.isDone()) {
            packTask.cancel();
            packTask = null;
        }
    }

    final void notifyPackDownloaded(StickerPackDownloadTask task, boolean success) {
        // The listener is told first so the dialog closes before the task's callback runs.
        if (progressListener != null) {
            progressListener.onFinished(success);
        }
        task.notifyCallback();
    }

    final void notifyPackCreated(StickerPackCreateTask task, boolean success) {
        if (progressListener != null) {
            progressListener.onFinished(success);
        }
        task.notifyCallback();
    }

    public interface ProgressListener {
        void onProgress(long downloadedSize, long totalSize);
        void onFinished(boolean success);
    }

    public interface DownloadCallback<PACK> {
        void onSuccess(PACK packageInfo, File file);
        void onFailure();
    }

    static final class InstanceHolder {
        static StickerPackDownloadManager instance = new StickerPackDownloadManager();
    }
}
