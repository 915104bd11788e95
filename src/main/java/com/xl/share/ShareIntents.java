/*
 * Builds and launches Android share intents for files and text. For one hard-coded target package,
 * file paths are turned into media-store content uris inside an AsyncExecutor task, and the intent
 * is sent from a callback. In that case the public method returns true before anything is
 * launched. Other targets get file uris and are sent at once. Each send checks that some activity
 * can handle the intent, starts it for result when the context is an Activity, and returns whether
 * it launched. Text sharing to one hard-coded package falls back to a web sharer url when that app
 * is absent.
 */
package com.xl.share;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.xl.thunder.common.thread.AsyncExecutor;
import com.xl.thunder.common.util.CollectionUtils;
import com.xl.thunder.common.util.FileTypeUtils;
import com.xl.thunder.common.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShareIntents {

    public static boolean shareFiles(final Context context, final String shareTarget, final String title, final List<String> files) {
        // An empty list returns false without launching anything.
        if (CollectionUtils.isEmpty(files)) {
            return false;
        }

        if (files.size() == 1) {
            return shareFile(context, shareTarget, title, files.get(0));
        }

        // For this target the uris come from the media store in a queued task, so true here only
        // means the work was queued. Unlike shareFile, an empty result list is still passed to
        // sendMultipleUris.
        if ("com.lenovo.anyshare.gps".equals(shareTarget)) {
            resolveMediaUris(context, files, title, new ShareResultCallback<ArrayList<Uri>>() {
                @Override
                public void onResult(ArrayList<Uri> uris) {
                    sendMultipleUris(context, shareTarget, uris, title);
                }
            });
            return true;
        }

        ArrayList<Uri> uris = new ArrayList<>();
        for (String file : files) {
            if (TextUtils.isEmpty(file)) {
                continue;
            }
            Uri uri = Uri.fromFile(new File(file));
            if (uri != null) {
                uris.add(uri);
            }
        }
        return sendMultipleUris(context, shareTarget, uris, title);
    }

    /**
     * Returns false for a null or empty path. Otherwise it returns whether the intent launched, or
     * true once the media-store lookup is queued.
     */
    public static boolean shareFile(final Context context, final String shareTarget, final String title, String file) {
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        if ("com.lenovo.anyshare.gps".equals(shareTarget)) {
            resolveMediaUris(context, Collections.singletonList(file), title, new ShareResultCallback<ArrayList<Uri>>() {
                @Override
                public void onResult(ArrayList<Uri> uris) {
                    // A file the media store did not take gives no uri, and nothing is sent.
                    if (!uris.isEmpty()) {
                        sendSingleUri(context, uris.get(0), shareTarget, title);
                    }

                }
            });
            return true;
        }
        return sendSingleUri(context, Uri.fromFile(new File(file)), shareTarget, title);
    }

    /**
     * resolveMediaUris calls it once with the finished list, from inside its executor task.
     */
    @SuppressWarnings("WeakerAccess")
    public interface ShareResultCallback<T> {
        void onResult(T t);
    }

    static boolean sendMultipleUris(final Context context, String shareTarget, ArrayList<Uri> uris, String title) {
        boolean success;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType("*/*");
        if (!TextUtils.isEmpty(shareTarget)) {
            intent.setPackage(shareTarget);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Resolution is checked on the inner intent before it is wrapped. When no app can take it,
        // the method returns false and nothing is launched.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            Intent intent1 = Intent.createChooser(intent, title);
            // An Activity gets the result back in onActivityResult with request code 0x100. Other
            // contexts just start the chooser.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent1, 0x100);
            } else {
                context.startActivity(intent1);
            }
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    private static void resolveMediaUris(final Context context, final List<String> files, final String title, final ShareResultCallback<ArrayList<Uri>> listener) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Uri> list = new ArrayList<>();
                for (String file : files) {
                    if (TextUtils.isEmpty(file)) {
                        continue;
                    }
                    int type = FileTypeUtils.getFileType(file);
                    if (type == FileTypeUtils.FileType.IMAGE
                            || type == FileTypeUtils.FileType.VIDEO) {
                        Uri uri = null;

                        // The selection matches _data exactly, so the path string must equal the
                        // stored absolute path.
                        Uri EXTERNAL_CONTENT_URI = MediaStore.Files.getContentUri("external");
                        Cursor cursor = context.getContentResolver().query(EXTERNAL_CONTENT_URI,
                                null, "_data=?", new String[]{file}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex("_id"));
                            uri = Uri.withAppendedPath(EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            // The Video column constants are the shared media columns title, _data
                            // and mime_type, so they fit images too. MEDIA_TYPE 0 is MediaStore's
                            // "none" type.
                            ContentValues cv = new ContentValues();
                            cv.put(MediaStore.Video.Media.TITLE, title);
                            cv.put(MediaStore.Video.Media.DATA, file);
                            cv.put(MediaStore.Video.Media.MIME_TYPE, "*/*");
                            cv.put(MediaStore.Files.FileColumns.MEDIA_TYPE, 0);
                            uri = context.getContentResolver().insert(EXTERNAL_CONTENT_URI, cv);
                        }
                        // The cursor is closed on both the hit and the miss branch.
                        if (cursor != null) {
                            cursor.close();
                        }
                        // A null insert result drops the path, so the list can be shorter than the
                        // input.
                        if (uri != null) {
                            list.add(uri);
                        }

                    } else {
                        list.add(Uri.fromFile(new File(file)));
                    }
                }
                // The listener is called even with an empty list.
                if (listener != null) {
                    listener.onResult(list);
                }
            }
        });


    }

    static boolean sendSingleUri(final Context context, Uri uri, String shareTarget, String title) {
        boolean success;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        String mineType = context.getContentResolver().getType(uri);
        intent.setType(mineType == null ? "*/*" : mineType);
        Intent intent1;
        if (TextUtils.isEmpty(shareTarget)) {
            intent1 = Intent.createChooser(intent, title);
        } else {
            intent.setPackage(shareTarget);
            intent1 = intent;
        }
        // Extras go on the launched intent, which is the chooser when there is no target.
        // EXTRA_TEXT is left off only for the Bluetooth package.
        intent1.putExtra(Intent.EXTRA_TITLE, title);
        if (!"com.android.bluetooth".equals(shareTarget)) {
            intent1.putExtra(Intent.EXTRA_TEXT, title);
        }
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Returns false, and launches nothing, when no activity resolves the launched intent.
        if (intent1.resolveActivity(context.getPackageManager()) != null) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent1, 0x100);
            } else {
                context.startActivity(intent1);
            }
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    /**
     * For one package that is not installed, this opens the web sharer url with the encoded text
     * as its parameter. It returns true whether or not any app handled that url. Otherwise a
     * non-empty url goes first on its own line, so url "u" and text "t" give "u\nt".
     */
    public static boolean shareTextToPackage(Context context, String pkgName, String shareText, String url) {
        if ("com.facebook.katana".equals(pkgName)) {
            final boolean fbInstalled = AppUtils.isAppInstalled(context, pkgName);
            if (!fbInstalled) {
                Uri uri = Uri.parse(SHARE_FB_WEB_URL + Uri.encode(shareText));
                Intent fbIntent = new Intent(Intent.ACTION_VIEW, uri);
                fbIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (fbIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(fbIntent);
                }
                return true;
            }

        }

        // Returns false only when the combined text is empty or nothing resolves the intent.
        boolean success = true;
        boolean isEx = !TextUtils.isEmpty(url);
        if (isEx) {
            shareText = url + "\n" + shareText;
        }
        if (!TextUtils.isEmpty(shareText)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.setType("text/plain");
            Intent intent1;
            if (!TextUtils.isEmpty(pkgName)) {
                intent.setPackage(pkgName);
                intent1 = intent;
            } else {
                // An empty package name gets a chooser with an empty title.
                intent1 = Intent.createChooser(intent, "");
            }
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent1.resolveActivity(context.getPackageManager()) != null) {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent1, 0x100);
                } else {
                    context.startActivity(intent1);
                }
            } else {
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * The empty package name sends the text through the chooser branch.
     */
    public static boolean shareText(Context context, String shareText, String url) {
        return shareTextToPackage(context, "", shareText, url);
    }

    private static final String SHARE_FB_WEB_URL = "https://www.facebook.com/sharer/sharer.php?u=";

    /**
     * Returns null for an empty name or a package that is not installed. The lookup error is only
     * printed.
     */
    public static Drawable getAppIcon(final Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        Drawable icon = null;
        PackageManager pm = context.getPackageManager();
        try {
            icon = pm.getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }
}
