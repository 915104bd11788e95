/*
 * Tests the GIF panel of a bound keyboard against StandInServer. It checks that the tag list and
 * the first tag's results load, that a tap commits a content URI whose bytes match the bundled
 * file, that scrolling to the end fetches a second page, and that a refused connection shows the
 * error view. Each test stores its server in the field so the @After hook stops it even when an
 * assertion fails. Results arrive on other threads, so all waits go through Host.waitFor.
 */
package com.android.inputmethod.keyboard.expression.gif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.inputmethod.latin.KeyboardServiceTest.BoundLatinIME;
import com.android.inputmethod.latin.R;
import com.brinelin.gosticker.app.Host;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.google.common.io.ByteStreams;
import com.xl.thunder.commonui.view.recyclerview.RefreshExRecyclerView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GifPanelTest {
    private StandInServer server;

    /**
     * The error-view test starts no server, so the field can still be null here.
     */
    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }


    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 600);
    }

    /**
     * The view is shown before the button is clicked so it is attached to a visible window when
     * the panel loads.
     */
    private static ViewGroup openGifPanel(BoundLatinIME ime) {
        ViewGroup input = (ViewGroup) ime.onCreateInputView();
        Host.showInputView(input);
        for (View v : Host.touchables(input)) {
            if (v instanceof Button && "GIF".contentEquals(((Button) v).getText())) {
                v.performClick();
            }
        }
        return input;
    }

    @Test
    public void thePanelListsTheTagsAndTheFirstTagsGifsAndATapSendsOne() throws Exception {
        server = StandInServer.withBundledData().start();
        BoundLatinIME ime = Robolectric.setupService(BoundLatinIME.class);
        ime.bind("image/*");
        ViewGroup input = openGifPanel(ime);
        RecyclerView tags = input.findViewById(R.id.bottom_recycler_view);
        // The bundled data has five tags; waiting for the exact count makes sure the whole list is
        // in before its first entry is read.
        Host.waitFor(() -> tags.getAdapter().getItemCount() == 5);
        RefreshExRecyclerView gifs = input.findViewById(R.id.recycler_view);
        Host.waitFor(() -> gifs.getAdapter().getItemCount() >= 1);
        layout(input);
        // The list keeps the service's order; sorted, "love" would not come first.
        assertEquals("the service's first tag is searched first", "love", Host.texts(tags).get(0));

        // The panel's own fetch of the shown GIF, written to Fresco's disk cache.
        Host.waitFor(() -> ImagePipelineFactory.getInstance().getMainFileCache()
                .hasKey(new SimpleCacheKey("http://gif-service.example/sticker/gif/heart.gif")));
        // Position 0 is the first GIF of the first tag, the one whose cache key was awaited above.
        gifs.getLayoutManager().findViewByPosition(0).performClick();
        Host.waitFor(() -> !ime.committedContent.isEmpty());
        Uri sent = ime.committedContent.get(0);
        // The URI names the keyboard's own provider, so the GIF is sent through it and not by the
        // service's address.
        assertTrue(sent.toString().startsWith("content://com.android.inputmethod.latin.ExpressionGifProvider/"));
        // Reading through the resolver checks that the provider serves exactly the bytes of the
        // bundled file.
        try (InputStream in = ime.getContentResolver().openInputStream(sent)) {
            assertArrayEquals(Files.readAllBytes(new File("stubs/data/gifs/heart.gif").toPath()), ByteStreams.toByteArray(in));
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Builds its own data directory holding 12 copies of one GIF, g10.gif to g21.gif, all
        // tagged "many", plus an empty packs directory, so there are more results than one page
        // holds.
        java.io.File data = java.nio.file.Files.createTempDirectory("gifs").toFile();
        java.io.File gifsDir = new java.io.File(data, "gifs");
        gifsDir.mkdirs();
        new java.io.File(data, "packs").mkdirs();
        byte[] gif = java.nio.file.Files.readAllBytes(new java.io.File("stubs/data/gifs/heart.gif").toPath());
        StringBuilder props = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            java.nio.file.Files.write(new java.io.File(gifsDir, "g" + (10 + i) + ".gif").toPath(), gif);
            // One line per file, such as "g10.tags=many", in gifs.properties.
            props.append("g").append(10 + i).append(".tags=many\n");
        }
        java.nio.file.Files.write(new java.io.File(gifsDir, "gifs.properties").toPath(), props.toString().getBytes("UTF-8"));
        server = new StandInServer(data).start();
        BoundLatinIME ime = Robolectric.setupService(BoundLatinIME.class);
        ime.bind();
        ViewGroup input = openGifPanel(ime);
        RefreshExRecyclerView gifs = input.findViewById(R.id.recycler_view);
        Host.waitFor(() -> gifs.getAdapter().getItemCount() >= 9);
        // The first page holds 9 results; the bound of 10 leaves room for one more adapter item.
        assertTrue("9 a page", gifs.getAdapter().getItemCount() <= 10);
        layout(input);
        // No real scroll happens here, so the test jumps to the last item, lays out again and
        // reports the idle state itself; the panel asks for more when a scroll stops at the end.
        gifs.scrollToPosition(gifs.getAdapter().getItemCount() - 1);
        layout(input);
        gifs.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // 12 in all means the second page brought the remaining 3.
        Host.waitFor(() -> gifs.getAdapter().getItemCount() >= 12);
    }

    @Test
    public void withNoAnswerTheErrorViewShows() throws Exception {
        // Binds a free port and closes it at once, so connections to that port are refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        // Routes HTTP through the closed port, so every request of the panel fails.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        BoundLatinIME ime = Robolectric.setupService(BoundLatinIME.class);
        ime.bind();
        ViewGroup input = openGifPanel(ime);
        // Waits, since the failure is reported from another thread.
        Host.waitFor(() -> input.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
    }
}
