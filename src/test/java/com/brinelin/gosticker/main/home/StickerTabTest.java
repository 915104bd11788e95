/*
 * Runs the sticker tab against a StandInServer that serves a catalogue built on disk, while
 * MessagingAppStandIn answers the requests to add a pack. Each test builds the catalogue, starts
 * the server and opens MainActivity. It then polls with Host.waitFor until the rows, files or
 * answers it expects appear, since they arrive after the calls that cause them. page picks one of
 * the tab's child pages by position, and rows lays a list out tall enough for Host.texts to see
 * every row.
 */
package com.brinelin.gosticker.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brinelin.gosticker.app.Host;
import com.brinelin.gosticker.main.MainActivity;
import com.brinelin.gosticker.main.MainTabFragment;
import com.brinelin.gosticker.main.detail.NetStickerPackDetailsActivity;
import com.brinelin.gosticker.sticker.StickerPackDetailsActivity;
import com.brinelin.gosticker.sticker.download.StickerPackDownloadManager;
import com.evlalor.crop.ThumbnailUtil;
import com.evlalor.provider.StickerPackManager;
import com.evlalor.provider.StickerUriHelper;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.codec.Md5Utils;
import com.xl.thunder.common.util.PrefsHelper;
import com.xl.thunder.commonui.view.recyclerview.RefreshExRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.MessagingAppStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTabTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Stays null in a test that never starts a server, which tearDown checks before stopping it.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        PrefsHelper.getDefault(RuntimeEnvironment.getApplication()).putInt("show_privacy_flag", 1);
        MessagingAppStandIn.register();
        // The pack store lives as long as the process, which here outlives one test: the app's start
        // reloaded it from this test's empty folder.
        assertTrue(StickerUriHelper.getStickerPacks(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A catalogue of count packs, each of three solid images; the ids start with prefix, since the
     * pack store outlives a test and keeps the ids of packs it has installed.
     */
    private File catalogue(String prefix, int count) throws Exception {
        File data = tmp.newFolder("data");
        new File(data, "gifs").mkdirs();
        new File(data, "gifs/gifs.properties").createNewFile();
        for (int i = 0; i < count; i++) {
            // With prefix "f" and i = 3 this gives the folder packs/f03, titled Pack 3.
            File pack = new File(data, String.format("packs/%s%02d", prefix, i));
            pack.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(pack, "pack.properties"))) {
                out.write(("title=Pack " + i).getBytes("UTF-8"));
            }
            for (int j = 0; j < 3; j++) {
                Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                // Shift binds tighter than OR, so the sum lands in the green byte of an opaque
                // black: i = 1, j = 2 gives 200 << 8, colour 0xFF00C800. A sum past 255 spills
                // into red: i = 22, j = 2 gives 1040 << 8 = 0x41000.
                image.eraseColor(0xFF000000 | (i * 40 + j * 80) << 8);
                try (FileOutputStream out = new FileOutputStream(new File(pack, "s" + j + ".png"))) {
                    image.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        }
        return data;
    }


    private static View page(MainActivity main, int index) {
        MainTabFragment tab = (MainTabFragment) main.getSupportFragmentManager().findFragmentByTag("sticker");
        // Relies on the order of the child fragments: 0 is the feature page, 1 the page with the
        // create-pack button, 2 the page of installed packs.
        Fragment page = tab.getChildFragmentManager().getFragments().get(index);
        return page.getView();
    }

    private static List<String> rows(View page) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // 20000 px of exact height lets the list bind views for all the rows of these small
        // catalogues, so texts below the first screen are found too.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return Host.texts(list);
    }

    @Test
    public void featurePageListsTheCatalogueAndLoadsTheNextPage() throws Exception {
        server = new StandInServer(catalogue("f", 23)).start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View feature = page(main, 0);
        Host.waitFor(() -> rows(feature).contains("Pack 19"));
        // The first page holds 20 packs, Pack 0 through Pack 19.
        assertEquals("20 a page", false, rows(feature).contains("Pack 20"));

        RefreshExRecyclerView list = feature.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The list is laid out at screen height so the scroll has a size to work in, and it needs
        // a second layout to apply the scroll; the idle scroll state then brings the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        Host.waitFor(() -> rows(feature).contains("Pack 22"));
        // Pack 0 is still listed, so the second page was added after the first and did not replace
        // it.
        assertTrue(rows(feature).contains("Pack 0"));
    }

    @Test
    public void aPackDownloadedAndTakenByTheMessagingAppMovesToMine() throws Exception {
        server = new StandInServer(catalogue("d", 2)).start();
        // An earlier attempt left part of the archive; the server answers with the whole of it.
        String url = "http://api.example/sticker/pack/d00.zip";
        // Named as the download manager names the partial archive for this URL, and filled with
        // 5000 zero bytes.
        File partial = new File(StickerPackDownloadManager.getDownloadDir(), Md5Utils.md5(url.getBytes()) + ".vbdl");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), new byte[5000]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View feature = page(main, 0);
        Host.waitFor(() -> rows(feature).contains("Pack 1"));

        RecyclerView list = feature.findViewById(R.id.recyclerView);
        // Taps the add button on the first row, pack d00.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.add_btn).performClick();
        File dir = new File(ThumbnailUtil.getStickersDir(), "zip_sticker_package_d00");
        // The unpacked pack lands under the stickers folder as zip_sticker_package_ plus the pack
        // id, and the test waits until its contents.json is written.
        Host.waitFor(() -> new File(dir, "contents.json").exists());
        // The poll repeats until answerNextRequest gives a non-null answer to a request started
        // from main.
        Host.waitFor(() -> MessagingAppStandIn.answerNextRequest(main) != null);
        File archive = StickerPackDownloadManager.getDownloadDir().listFiles((d, name) -> name.endsWith(".zip"))[0];
        // A zip archive begins with the bytes PK, so a first byte of 'P' shows the zero bytes were
        // not kept at the archive's start.
        assertEquals('P', Files.readAllBytes(archive.toPath())[0]);

        Bitmap sticker = android.graphics.BitmapFactory.decodeFile(new File(dir, "s0.png.webp").getPath());
        // The 40 by 30 images are stored 512 wide, and the tray icon 96 wide.
        assertEquals(512, sticker.getWidth());
        assertEquals(96, android.graphics.BitmapFactory.decodeFile(new File(dir, "tray.webp").getPath()).getWidth());

        ((MainTabFragment) main.getSupportFragmentManager().findFragmentByTag("sticker")).selectTab(2);
        View mine = page(main, 2);
        // The installed pack shows on the installed page, and back on the feature page it drops
        // out of the list.
        Host.waitFor(() -> rows(mine).contains("Pack 0"));
        ((MainTabFragment) main.getSupportFragmentManager().findFragmentByTag("sticker")).selectTab(0);
        Host.waitFor(() -> !rows(feature).contains("Pack 0"));
    }

    @Test
    public void theDetailScreenAddsAPackAndShowsItAddedOnReturn() throws Exception {
        server = new StandInServer(catalogue("n", 1)).start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View feature = page(main, 0);
        Host.waitFor(() -> rows(feature).contains("Pack 0"));
        ((RecyclerView) feature.findViewById(R.id.recyclerView)).getLayoutManager().findViewByPosition(0).performClick();

        // The tap only queues the start, so the detail screen is built from the intent that main
        // started.
        ActivityController<NetStickerPackDetailsActivity> detail = Robolectric.buildActivity(
                NetStickerPackDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        View screen = detail.get().getWindow().getDecorView();
        Host.waitFor(() -> Host.texts(screen).contains("Add to WhatsApp"));
        assertTrue(Host.texts(screen).contains("Pack 0"));

        screen.findViewById(R.id.add_to_whatsapp_button).performClick();
        Host.waitFor(() -> MessagingAppStandIn.answerNextRequest(detail.get()) != null);
        // Pausing and resuming plays the return from the messaging app; the screen then shows the
        // pack as added and hides its add button.
        detail.pause().resume();
        Host.waitFor(() -> screen.findViewById(R.id.already_added_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.add_to_whatsapp_button).getVisibility());
    }

    @Test
    public void aLocalPackComesFirstAndItsDetailScreenAddsIt() throws Exception {
        server = new StandInServer(catalogue("l", 1)).start();
        // The local pack enters the pack store before main starts, and the feature page lists it
        // ahead of the server's packs.
        StickerPackManager.getInstance().loadFromDirectory(
                com.evlalor.provider.StickerProviderTest.writePack("zip_sticker_package_local1", "Local One", 3));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View feature = page(main, 0);
        Host.waitFor(() -> rows(feature).contains("Pack 0") && rows(feature).contains("Local One"));
        assertTrue(rows(feature).indexOf("Local One") < rows(feature).indexOf("Pack 0"));

        ((RecyclerView) feature.findViewById(R.id.recyclerView)).getLayoutManager().findViewByPosition(0).performClick();
        // The first row is the local pack, so tapping it starts the local detail screen, not the
        // online one.
        ActivityController<StickerPackDetailsActivity> detail = Robolectric.buildActivity(
                StickerPackDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        View screen = detail.get().getWindow().getDecorView();
        assertTrue(Host.texts(screen).contains("Local One"));
        screen.findViewById(R.id.add_to_whatsapp_button).performClick();
        Host.waitFor(() -> MessagingAppStandIn.answerNextRequest(detail.get()) != null);
        detail.pause().resume();
        Host.waitFor(() -> screen.findViewById(R.id.already_added_text).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withNoAnswerTheEmptyViewsRetryLoadsAgain() throws Exception {
        File data = catalogue("r", 1);
        // Binding port 0 takes a free port, and closing it leaves a port that refuses connections;
        // pointing the HTTP proxy there makes requests that honour the proxy properties fail, so
        // the empty view's retry button appears.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View feature = page(main, 0);
        View retry = feature.findViewById(R.id.btn_retry);
        Host.waitFor(() -> retry.getVisibility() == View.VISIBLE);

        // The server starts only after the failure has shown, and the retry tap then loads the
        // catalogue.
        server = new StandInServer(data).start();
        retry.performClick();
        Host.waitFor(() -> rows(feature).contains("Pack 0"));
        // Once rows are loaded, the empty view is hidden again.
        assertEquals(View.GONE, feature.findViewById(R.id.search_empty_view).getVisibility());
    }
}
