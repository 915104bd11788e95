package standin;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the messaging app that takes sticker packs, which can't be had here. Registered with
 * Robolectric, it answers its whitelist query (is_whitelisted?authority=..&identifier=.., column
 * result) from the packs it has taken. It takes a pack handed to it with the ENABLE_STICKER_PACK
 * intent only after reading the pack back through the app's provider: its metadata, its sticker
 * list and each image file; it answers RESULT_OK, or RESULT_CANCELED with a validation_error extra.
 */
public final class MessagingAppStandIn {
    public static final String ACTION_ENABLE_STICKER_PACK = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";
    private static final String WHITELIST_AUTHORITY = "com.whatsapp.provider.sticker_whitelist_check";
    private static final Set<String> taken = new HashSet<>();

    private MessagingAppStandIn() {}

    /** Registers the whitelist provider, with no pack taken. */
    public static void register() {
        taken.clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = WHITELIST_AUTHORITY;
        Robolectric.buildContentProvider(WhitelistProvider.class).create(info);
    }

    /**
     * Takes the add-pack intent that activity started for a result, if any, and hands the answer
     * back to it. Returns the answer's result code, or null when no such intent was started.
     */
    public static Integer answerNextRequest(Activity activity) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        while (request != null && !ACTION_ENABLE_STICKER_PACK.equals(request.intent.getAction())) {
            request = shadow.getNextStartedActivityForResult();
        }
        if (request == null) {
            return null;
        }
        Intent answer = new Intent();
        String error = take(activity, request.intent);
        if (error != null) {
            answer.putExtra("validation_error", error);
        }
        int code = error == null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        shadow.receiveResult(request.intent, code, answer);
        return code;
    }

    /** Reads the pack that intent names through its provider; null when it was taken, else why not. */
    public static String take(Context context, Intent intent) {
        String id = intent.getStringExtra("sticker_pack_id");
        String authority = intent.getStringExtra("sticker_pack_authority");
        if (id == null || authority == null || intent.getStringExtra("sticker_pack_name") == null) {
            return "the intent lacks sticker_pack_id, sticker_pack_authority or sticker_pack_name";
        }
        ContentResolver resolver = context.getContentResolver();
        Uri base = new Uri.Builder().scheme("content").authority(authority).build();
        List<String> files = new ArrayList<>();
        try (Cursor pack = resolver.query(base.buildUpon().appendPath("metadata").appendPath(id).build(), null, null, null, null)) {
            if (pack == null || !pack.moveToFirst()) {
                return "no metadata for pack " + id;
            }
            files.add(pack.getString(pack.getColumnIndexOrThrow("sticker_pack_icon")));
        }
        try (Cursor stickers = resolver.query(base.buildUpon().appendPath("stickers").appendPath(id).build(), null, null, null, null)) {
            if (stickers == null || stickers.getCount() < 3 || stickers.getCount() > 30) {
                return "pack " + id + " must hold 3 to 30 stickers";
            }
            while (stickers.moveToNext()) {
                files.add(stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
            }
        }
        for (String file : files) {
            Uri uri = base.buildUpon().appendPath("stickers_asset").appendPath(id).appendPath(file).build();
            try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r");
                 InputStream in = fd == null ? null : fd.createInputStream()) {
                if (in == null || in.read() < 0) {
                    return "no image " + file + " in pack " + id;
                }
            } catch (Exception e) {
                return "no image " + file + " in pack " + id + ": " + e;
            }
        }
        taken.add(authority + "/" + id);
        return null;
    }

    /** The whitelist provider: result 1 for a pack that was taken, else 0. */
    public static final class WhitelistProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            String key = uri.getQueryParameter("authority") + "/" + uri.getQueryParameter("identifier");
            cursor.addRow(new Object[]{"is_whitelisted".equals(uri.getLastPathSegment()) && taken.contains(key) ? 1 : 0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
