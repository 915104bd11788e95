/*
 * Checks the sticker content provider against pack folders written straight into the stickers
 * directory. writePack lays out numbered images, a tray file and a contents.json. Each test then
 * hands the folder to StickerPackManager, restarts the application, or reloads all packs, and
 * reads the results back through ContentResolver queries, input streams and MIME types on URIs
 * built by uri(). The last test checks that PackChecker reports a pack only after
 * MessagingAppStandIn has taken its enable intent. Every test uses its own pack identifiers.
 */
package com.evlalor.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.brinelin.gosticker.app.Host;
import com.evlalor.crop.ThumbnailUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MessagingAppStandIn;

@RunWith(RobolectricTestRunner.class)
public class StickerProviderTest {
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    /** Writes a pack folder as the download and the maker do: images, tray and contents.json. */
    public static File writePack(String identifier, String name, int stickers) throws Exception {
        // Each pack gets its own folder under the stickers directory, named by its identifier.
        File dir = new File(ThumbnailUtil.getStickersDir(), identifier);
        dir.mkdirs();
        StickerPack pack = StickerPack.create(identifier, name, "Sticker Keyboard", "tray.webp");
        pack.packageFrom = "from_network_download";
        pack.showFlag = 6;
        // The package id is the text after the last underscore, so "zip_sticker_package_7" gives
        // "7". With no underscore, lastIndexOf returns -1 and the whole identifier is used.
        pack.packageId = identifier.substring(identifier.lastIndexOf('_') + 1);
        List<Sticker> list = new ArrayList<>();
        for (int i = 0; i < stickers; i++) {
            list.add(new Sticker(i + ".webp", Arrays.asList("😀")));
            // Sticker i is stored in the file i.webp and holds the bytes "image i", which is seven
            // bytes for a single digit. Tests read exactly seven bytes back to check that the
            // right file is served.
            write(new File(dir, i + ".webp"), ("image " + i).getBytes("UTF-8"));
        }
        pack.setStickers(list);
        write(new File(dir, "tray.webp"), "tray".getBytes("UTF-8"));
        // The store links are written empty, yet the metadata query expects a filled Play Store
        // link, so the served link does not come from this file.
        JSONObject root = new JSONObject().put("android_play_store_link", "").put("ios_app_store_link", "")
                .put("sticker_packs", new JSONArray().put(pack.toJson()));
        write(new File(dir, "contents.json"), root.toString().getBytes("UTF-8"));
        return dir;
    }

    private static void write(File file, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private static Uri uri(String... path) {
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(StickerContentProvider.AUTHORITY);
        for (String segment : path) {
            builder.appendPath(segment);
        }
        return builder.build();
    }

    @Test
    public void providerServesAnAddedPackFolder() throws Exception {
        File dir = writePack("zip_sticker_package_7", "Cats", 3);
        // Only a folder given to loadFromDirectory is known to the provider. Without this call the
        // metadata query would come back empty, as it does for zip_nothing.
        StickerPackManager.getInstance().loadFromDirectory(dir);

        try (Cursor pack = resolver.query(uri("metadata", "zip_sticker_package_7"), null, null, null, null)) {
            assertTrue(pack.moveToFirst());
            assertEquals("Cats", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("tray.webp", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_icon")));
            // The source type 2 read here is what a pack whose packageFrom is
            // "from_network_download" is served as.
            assertEquals(2, pack.getInt(pack.getColumnIndexOrThrow("data_pack_source_type")));
            assertEquals(6, pack.getInt(pack.getColumnIndexOrThrow("data_show_flag")));
            assertEquals("7", pack.getString(pack.getColumnIndexOrThrow("data_package_id")));
            assertEquals(dir.getAbsolutePath(), pack.getString(pack.getColumnIndexOrThrow("data_pack_local_path")));
            assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp.sticker.keyboard",
                    pack.getString(pack.getColumnIndexOrThrow("android_play_store_link")));
        }
        try (Cursor stickers = resolver.query(uri("stickers", "zip_sticker_package_7"), null, null, null, null)) {
            assertEquals(3, stickers.getCount());
            // With three stickers, the last row is the third one. Column 0 holds its file name,
            // 2.webp, and column 1 its emoji.
            stickers.moveToLast();
            assertEquals("2.webp", stickers.getString(0));
            assertEquals("😀", stickers.getString(1));
        }
        try (InputStream in = resolver.openInputStream(StickerUriHelper.getStickerUri("zip_sticker_package_7", "1.webp"))) {
            byte[] bytes = new byte[7];
            assertEquals(7, in.read(bytes));
            assertArrayEquals("image 1".getBytes("UTF-8"), bytes);
        }
        // The tray is served as image/png even though its name ends in .webp, while sticker files
        // are served as image/webp.
        assertEquals("image/png", resolver.getType(uri("stickers_asset", "zip_sticker_package_7", "tray.webp")));
        assertEquals("image/webp", resolver.getType(uri("stickers_asset", "zip_sticker_package_7", "0.webp")));
        // contents.json sits in the folder, but the pack does not list it as an image, so no
        // descriptor is returned.
        assertNull("a file the pack doesn't name is not served",
                resolver.openAssetFileDescriptor(uri("stickers_asset", "zip_sticker_package_7", "contents.json"), "r"));
        // An unknown identifier gives an empty cursor rather than null, so getCount can be called.
        try (Cursor none = resolver.query(uri("metadata", "zip_nothing"), null, null, null, null)) {
            assertEquals(0, none.getCount());
        }
    }

    @Test
    public void packsInstalledInAnEarlierRunAreServedAfterTheAppStartsAgain() throws Exception {
        // Left by an earlier run: the pack store of this one never heard of them.
        writePack("zip_sticker_package_41", "Cats", 3);
        writePack("zip_sticker_package_42", "Dogs", 2);
        // Folders on disk alone are not listed. This zero count is the starting point the restart
        // has to change.
        try (Cursor none = resolver.query(StickerContentProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, none.getCount());
        }

        // Calling onCreate again runs the application's startup as a new process would. Afterwards
        // both folders must be listed and their files served.
        app.onCreate();

        List<String> names = new ArrayList<>();
        try (Cursor packs = resolver.query(StickerContentProvider.CONTENT_URI, null, null, null, null)) {
            while (packs.moveToNext()) {
                names.add(packs.getString(packs.getColumnIndexOrThrow("sticker_pack_name")));
            }
        }
        // The names are compared as sets because the listing order is not what this test checks.
        assertEquals(new HashSet<>(Arrays.asList("Cats", "Dogs")), new HashSet<>(names));
        try (InputStream in = resolver.openInputStream(StickerUriHelper.getStickerUri("zip_sticker_package_42", "1.webp"))) {
            byte[] bytes = new byte[7];
            assertEquals(7, in.read(bytes));
            assertArrayEquals("image 1".getBytes("UTF-8"), bytes);
        }
    }

    @Test
    public void reloadLeavesOutAMalformedFolderAndKeepsTheNewestFirst() throws Exception {
        File older = writePack("zip_sticker_package_21", "Older", 3);
        File newer = writePack("zip_sticker_package_22", "Newer", 3);
        // The contents.json timestamps make folder 22 newer than folder 21. The newest-first order
        // checked below therefore follows file times, not identifiers or write order.
        new File(older, "contents.json").setLastModified(1_000_000_000_000L);
        new File(newer, "contents.json").setLastModified(1_100_000_000_000L);
        File broken = new File(ThumbnailUtil.getStickersDir(), "zip_sticker_package_23");
        broken.mkdirs();
        // The JSON is cut off mid-object, so folder 23 cannot be parsed. The reload has to skip it
        // and keep the other packs.
        write(new File(broken, "contents.json"), "{\"sticker_packs\": [{\"name\": ".getBytes("UTF-8"));

        // The second round checks that a reload over packs already loaded keeps the same order.
        for (int round = 0; round < 2; round++) {
            List<String> ids = reloadAndWait("zip_sticker_package_21");
            assertFalse(ids.contains("zip_sticker_package_23"));
            assertTrue("newest first, also on a second reload: " + ids,
                    ids.indexOf("zip_sticker_package_22") < ids.indexOf("zip_sticker_package_21"));
        }
        try (Cursor all = resolver.query(StickerContentProvider.CONTENT_URI, null, null, null, null)) {
            // The check is at least two rather than exactly two, because the listing only has to
            // include both well-formed packs.
            assertTrue(all.getCount() >= 2);
        }
    }

    /**
     * Host.untilPacksChanged runs the reload and returns once the packs have changed. The
     * assertion that the given identifier is present makes an empty result fail here. Otherwise
     * indexOf would return -1 and could let the ordering check pass.
     */
    private List<String> reloadAndWait(String identifier) {
        Host.untilPacksChanged(() -> StickerPackManager.getInstance().reloadPacks(app));
        List<String> ids = new ArrayList<>();
        for (StickerPack pack : StickerUriHelper.getStickerPacks(app)) {
            ids.add(pack.identifier);
        }
        assertTrue(ids.contains(identifier));
        return ids;
    }

    @Test
    public void packCheckerSaysYesOnlyAfterTheMessagingAppTookThePack() throws Exception {
        // Once the app is registered but has not yet received the enable intent, the checker must
        // still answer no.
        MessagingAppStandIn.register();
        File dir = writePack("zip_sticker_package_31", "Dogs", 3);
        StickerPackManager.getInstance().loadFromDirectory(dir);
        assertFalse(PackChecker.isPackAdded(app, "zip_sticker_package_31"));

        Intent intent = new Intent(MessagingAppStandIn.ACTION_ENABLE_STICKER_PACK)
                .putExtra("sticker_pack_id", "zip_sticker_package_31")
                .putExtra("sticker_pack_authority", StickerContentProvider.AUTHORITY)
                .putExtra("sticker_pack_name", "Dogs");
        // take processes the enable intent with the pack's id, authority and name, and yields
        // null. From then on only that identifier counts as added; id 32 was never taken and stays
        // false.
        assertNull(MessagingAppStandIn.take(app, intent));
        assertTrue(PackChecker.isPackAdded(app, "zip_sticker_package_31"));
        assertFalse(PackChecker.isPackAdded(app, "zip_sticker_package_32"));
    }
}
