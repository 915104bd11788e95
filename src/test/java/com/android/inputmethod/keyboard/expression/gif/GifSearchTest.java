/*
 * Calls GifSearchApi directly against StandInServer and records what its callback receives: tags
 * go into tags, results into gifs, and an error adds "error" to tags so a failure still ends the
 * first wait. The test follows the order of use: fetch the tags, make a first search with reset,
 * then ask for the page after it.
 */
package com.android.inputmethod.keyboard.expression.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.brinelin.gosticker.app.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GifSearchTest {
    private final List<String> tags = new ArrayList<>();
    private final List<GifItem> gifs = new ArrayList<>();
    /**
     * Cached results are ignored so only answers from the server are counted.
     */
    private final GifSearchApi.Callback callback = new GifSearchApi.Callback() {
        @Override
        public void onCachedGifsLoaded(List<GifItem> list) {
        }

        @Override
        public void onError() {
            tags.add("error");
        }

        @Override
        public void onGifsLoaded(List<GifItem> list, boolean reset) {
            gifs.addAll(list);
        }

        @Override
        public void onTagsLoaded(List<String> list) {
            tags.addAll(list);
        }
    };


    @Test
    public void tagsAndPagedSearchesComeFromTheGifService() throws Exception {
        StandInServer server = StandInServer.withBundledData().start();
        try {
            GifSearchApi api = new GifSearchApi();
            api.fetchTags(callback);
            Host.waitFor(() -> !tags.isEmpty());
            // The TreeSet sorts and drops repeats, so the service's order does not matter to this
            // check.
            assertEquals("[funny, happy, hello, love, party]", new java.util.TreeSet<>(tags).toString());

            // true starts from the first page; the bundled data has two "happy" GIFs.
            api.searchGifs(true, callback, "happy");
            Host.waitFor(() -> gifs.size() == 2);
            assertEquals(2, gifs.size());
            assertTrue(gifs.get(0).url.startsWith("http://gif-service.example/sticker/gif/"));
            assertEquals("GIPHY", gifs.get(0).source);
            assertTrue(gifs.get(0).width > 0 && gifs.get(0).height > 0);

            // waitFor can't wait for nothing to change, so this runs the looper about half a
            // second and then checks that the count is still 2, with nothing added past the first
            // page.
            api.searchGifs(false, callback, "happy");
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertEquals("the next page starts after the first", 2, gifs.size());
        } finally {
            server.stop();
        }
    }
}
