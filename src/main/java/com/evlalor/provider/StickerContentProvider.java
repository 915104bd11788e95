/*
 * Serves sticker packs to other apps through content URIs. query returns either pack metadata rows
 * or the file list of one pack, and openAssetFile returns the bytes of a tray icon or sticker
 * image. Pack data is loaded from StickerPackManager on each request. The metadata and stickers
 * routes are registered in onCreate, while asset routes are added per pack and per file by a
 * listener that onCreate installs, so an asset URI only matches after the manager reports a
 * change. Images come from the app's assets, or from a local path for type 2 packs.
 */
package com.evlalor.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Only read paths are implemented; insert, update and delete always throw
 * UnsupportedOperationException.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * Content provider authority as it appears in the manifest.
     * MUST start with your package name.
     */
    static final String AUTHORITY = "com.whatsapp.sticker.keyboard.StickerContentProvider";

    /**
     * Content provider base URI.
     */
    public static Uri CONTENT_URI = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY)
            .appendPath("metadata")
            .build();

    /**
     * Code for querying all sticker packs.
     */
    private static final int METADATA = 1;

    /**
     * Code for querying one specific sticker pack.
     */
    private static final int METADATA_FOR_ONE_STICKER_PACK = 2;

    /**
     * Code for listing the stickers of one pack.
     */
    private static final int STICKERS_FILE = 3;

    /**
     * Code for selecting asset(image) of one sticker.
     */
    private static final int STICKERS_ASSET_SINGLE_FILE = 4;

    /**
     * Code for selecting asset(image) of tray icon of one pack.
     */
    private static final int STICKER_PACK_TRAY_ICON = 5;

    /**
     * Uri matcher that recognize agreed URIs and extracts information
     * from the provided URIs.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Sticker manager that supply the pack information and sticker files.
     */
    private StickerPackManager manager = StickerPackManager.getInstance();

    /**
     * Fails at creation when the authority does not start with the hosting package name;
     * requireNonNull throws if no Context is attached yet.
     */
    @Override
    public boolean onCreate() {
        final String authority = AUTHORITY;
        if (!authority.startsWith(Objects.requireNonNull(getContext()).getPackageName())) {
            throw new IllegalStateException(
                    "your authority (" + authority + ") for the content provider should start with your package name: " + getContext().getPackageName());
        }
        // The '*' in the next route matches exactly one segment. So metadata alone maps to
        // METADATA, metadata/p1 maps to one pack, and deeper paths match neither.
        URI_MATCHER.addURI(authority, "metadata", METADATA);

        URI_MATCHER.addURI(authority, "metadata/*", METADATA_FOR_ONE_STICKER_PACK);

        URI_MATCHER.addURI(authority, "stickers/*", STICKERS_FILE);

        // Registers the asset URIs of every pack whenever the packs change.
        manager.listener = new StickerPackManager.PacksChangedListener() {
            @Override
            public void onPacksChanged() {
                // UriMatcher offers no removal, so each change only adds routes. A route left over
                // from a removed pack still matches, and openAssetFile then finds no pack and
                // returns null.
                for (StickerPack pack : getStickerPacks()) {
                    URI_MATCHER.addURI(authority,
                            "stickers_asset/" + pack.identifier
                                    + "/" + pack.trayImageFile,
                            STICKER_PACK_TRAY_ICON);

                    for (Sticker sticker : pack.stickers) {
                        URI_MATCHER.addURI(authority,
                                "stickers_asset/" + pack.identifier
                                        + "/" + sticker.imageFile,
                                STICKERS_ASSET_SINGLE_FILE);
                    }
                }
            }
        };

        // Returning true only reports that setup finished; packs are loaded on demand by each
        // request.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection, selectionArgs and sortOrder are ignored, so every column is
        // always returned in its fixed order.
        final int code = URI_MATCHER.match(uri);
        if (code == METADATA) {
            // All available sticker packs
            return buildPackCursor(uri, getStickerPacks());
        } else if (code == METADATA_FOR_ONE_STICKER_PACK) {
            // For example, metadata/p1 yields identifier p1. An empty or unknown identifier falls
            // through to an empty cursor instead of an error.
            final String identifier = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(identifier)) {
                List<StickerPack> packs = getStickerPacks();
                for (StickerPack pack : packs) {
                    if (identifier.equals(pack.identifier)) {
                        return buildPackCursor(uri, Collections.singletonList(pack));
                    }
                }
            }
            return buildPackCursor(uri, new ArrayList<StickerPack>());

        } else if (code == STICKERS_FILE) {
            return buildFileCursor(uri);
        }

        // stickers_asset URIs also end here, because query handles only the three cursor routes.
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
        // Unmatched and non-asset URIs return null instead of throwing. The mode argument is
        // ignored.
        int matchCode = URI_MATCHER.match(uri);
        if (matchCode != STICKERS_ASSET_SINGLE_FILE && matchCode != STICKER_PACK_TRAY_ICON) {
            return null;
        }
        AssetManager am = Objects.requireNonNull(getContext()).getAssets();
        List<String> paths = uri.getPathSegments();
        // A valid asset URI has exactly three segments: stickers_asset, the pack identifier and
        // the file name, for example stickers_asset/p1/tray.png.
        if (paths.size() != 3) {
            throw new IllegalArgumentException("path segments should be 3, uri is: " + uri);
        }
        String fileName = paths.get(paths.size() - 1);
        String identifier = paths.get(paths.size() - 2);
        if (TextUtils.isEmpty(identifier)) {
            throw new IllegalArgumentException("identifier is empty, uri: " + uri);
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("file name is empty, uri: " + uri);
        }

        // The file name must be the tray image or one of the sticker images of the named pack, so
        // only files listed by that pack are opened, not other names in the same folder.
        List<StickerPack> packs = getStickerPacks();
        for (StickerPack pack : packs) {
            if (identifier.equals(pack.identifier)) {
                // Check if this is an tray icon.
                if (fileName.equals(pack.trayImageFile)) {
                    return openStickerAsset(uri, am, fileName, identifier, pack);
                }
                // Check if it's sticker's image
                for (Sticker sticker : pack.stickers) {
                    if (fileName.equals(sticker.imageFile)) {
                        return openStickerAsset(uri, am, fileName, identifier, pack);
                    }
                }
            }
        }

        // Reached when no pack has the identifier or the file is not one of that pack's images.
        return null;

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Asset types are fixed per route, not read from the file: every sticker image reports
     * image/webp and every tray icon image/png.
     */
    @Override
    public String getType(Uri uri) {
        final int code = URI_MATCHER.match(uri);
        switch (code) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd.com.whatsapp.sticker.keyboard.StickerContentProvider.metadata";
            case METADATA_FOR_ONE_STICKER_PACK:
                return "vnd.android.cursor.item/vnd.com.whatsapp.sticker.keyboard.StickerContentProvider.metadata";
            case STICKERS_FILE:
                return "vnd.android.cursor.dir/vnd.com.whatsapp.sticker.keyboard.StickerContentProvider.stickers";
            case STICKERS_ASSET_SINGLE_FILE:
                return "image/webp";
            case STICKER_PACK_TRAY_ICON:
                return "image/png";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Delegates on every call, so each request and each listener callback sees whatever loadPacks
     * returns at that moment.
     */
    private List<StickerPack> getStickerPacks() {
        return manager.loadPacks(getContext());
    }

    /**
     * Values are added in the same order as the column names, so any new column needs an add at
     * the matching position in the loop. An empty list gives a cursor with columns but no rows.
     */
    private Cursor buildPackCursor(Uri uri, List<StickerPack> packs) {
        MatrixCursor packCursor = new MatrixCursor(new String[]{
                "sticker_pack_identifier",
                "sticker_pack_name",
                "sticker_pack_publisher",
                "sticker_pack_icon",
                "android_play_store_link",
                "ios_app_download_link",
                "sticker_pack_publisher_email",
                "sticker_pack_publisher_website",
                "sticker_pack_privacy_policy_website",
                "sticker_pack_license_agreement_website",

                "data_package_id",
                "data_file_total_size",

                "data_pack_source_type",
                "data_pack_local_path",

                "data_show_flag",
                "data_package_from",
        });

        for (StickerPack pack : packs) {
            MatrixCursor.RowBuilder builder = packCursor.newRow();
            builder.add(pack.identifier);
            builder.add(pack.name);
            builder.add(pack.publisher);
            builder.add(pack.trayImageFile);
            builder.add(pack.getStoreUrl());
            builder.add(pack.packageLink);
            builder.add(pack.publisherEmail);
            builder.add(pack.publisherWebsite);
            builder.add(pack.privacyPolicyWebsite);
            builder.add(pack.licenseAgreementWebsite);

            builder.add(pack.packageId);
            builder.add(pack.fileTotalSize);

            builder.add(pack.type);
            builder.add(pack.extractPath);

            builder.add(pack.showFlag);
            builder.add(pack.packageFrom);
        }
        // Ties the cursor to the request URI so its observers can be told about changes to that
        // URI.
        packCursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
        return packCursor;
    }

    /**
     * Each row holds one sticker's file name and its emojis joined with commas, for example two
     * emojis give "a,b". The break stops at the first pack whose identifier matches.
     */
    private Cursor buildFileCursor(Uri uri) {
        String identifier = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[]{
                "sticker_file_name",
                "sticker_emoji"
        });
        if (!TextUtils.isEmpty(identifier)) {
            for (StickerPack pack : getStickerPacks()) {
                if (identifier.equals(pack.identifier)) {
                    for (Sticker sticker : pack.stickers) {
                        cursor.addRow(new Object[]{sticker.imageFile, TextUtils.join(",", sticker.emojis)});
                    }
                    break;
                }
            }
        }
        cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
        return cursor;
    }

    /**
     * Packs not of type 2 are read from the app's assets at identifier/fileName, for example
     * p1/tray.png. An IOException, such as a missing asset, gives null.
     */
    private AssetFileDescriptor openStickerAsset(
            Uri uri, AssetManager am,
            String fileName, String identifier, final StickerPack pack) {
        // Packs of source type 2 are served from their local path instead of the assets.
        if (pack.type == 2) {
            return openPackFile(pack.extractPath, fileName);
        } else {
            try {
                return am.openFd(identifier + "/" + fileName);
            } catch (IOException e) {
                return null;
            }
        }
    }

    /**
     * An empty path or a missing file gives null. With UNKNOWN_LENGTH
     * the whole file is exposed from offset 0.
     */
    private static AssetFileDescriptor openPackFile(String packPath, final String fileName) {
        if (!TextUtils.isEmpty(packPath)) {
            File file = new File(packPath, fileName);
            try {
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                // The returned descriptor owns the ParcelFileDescriptor, so closing it also closes
                // the file.
                return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
            } catch (FileNotFoundException e) {
                // The exception is printed and swallowed; openAssetFile then passes the null back
                // to the client.
                e.printStackTrace();
            }
        }

        return null;
    }
}
