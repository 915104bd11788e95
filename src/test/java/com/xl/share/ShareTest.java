/*
 * Tests sharing from the settings screen. Setup opens MainActivity on the settings tab with
 * show_privacy_flag at 1, and the tests go through the share sheet, ShareManager.shareToPackage
 * and ShareIntents.shareFile. The resulting intents are read from the activity's queue of started
 * activities. Host.installSharingApp makes a package visible as an app that can take shares, which
 * switches the tested paths between sending and the store-page fallback.
 */
package com.xl.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.brinelin.gosticker.app.Host;
import com.brinelin.gosticker.download.DownloadTaskFactory;
import com.brinelin.gosticker.main.MainActivity;
import com.whatsapp.sticker.keyboard.R;
import com.xl.share.info.ApkShareInfo;
import com.xl.share.ui.ShareItem;
import com.xl.thunder.common.util.PrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private MainActivity main;

    @Before
    public void openSettings() {
        PrefsHelper.getDefault(RuntimeEnvironment.getApplication()).putInt("show_privacy_flag", 1);
        // The key_nav_tag extra "settings" opens the main activity on the tab that holds the share
        // button.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("key_nav_tag", "settings")).setup().get();
    }

    @Test
    public void theSheetListsInstalledAppsAndMoreAndSharesTheLinkToTheTappedOne() throws Exception {
        Host.installSharingApp("com.whatsapp");
        main.findViewById(R.id.siv_share).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv);
        ListAdapter items = grid.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            names.add(((ShareItem) items.getItem(i)).packageName);
        }
        // With one sharing app installed, the sheet lists that app first and ends with a "more"
        // entry, for two items in total.
        assertEquals("com.whatsapp", names.get(0));
        assertEquals("more", names.get(names.size() - 1));
        assertEquals(2, names.size());

        // Tapping position 0 sends an ACTION_SEND addressed to that package. The text is a line
        // naming the app followed by its store link.
        grid.performItemClick(grid, 0, 0);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("Try Sticker Keyboard\nhttps://play.google.com/store/apps/details?id=com.whatsapp.sticker.keyboard",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharingToAnAppThatIsNotInstalledOpensItsStorePage() {
        // The package is not installed in this test, so the share falls back to opening the
        // market: URI for that package instead of sending.
        ShareManager.getInstance().shareToPackage(main, "com.whatsapp",
                DownloadTaskFactory.createDownloadTask("https://example.org/page", "A page", "web"));
        assertEquals("market://details?id=com.whatsapp", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFileForAMissingAppIsAFailureAndForAPresentOneASend() throws Exception {
        File file = new File(main.getCacheDir(), "sticker.webp");
        file.createNewFile();
        // shareFile returns false while the target is missing and true once it is installed. The
        // sent stream URI keeps the file's path.
        assertFalse(ShareIntents.shareFile(main, "com.whatsapp", "A sticker", file.getPath()));
        Host.installSharingApp("com.whatsapp");
        assertTrue(ShareIntents.shareFile(main, "com.whatsapp", "A sticker", file.getPath()));
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(file.getPath(), ((android.net.Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // The default APK info shares the app's own installed package file, found at
        // ApplicationInfo.sourceDir.
        ShareManager.getInstance().shareToPackage(main, "com.whatsapp", ApkShareInfo.defaultInfo());
        sent = shadowOf(main).getNextStartedActivity();
        assertEquals("the app's own APK", main.getApplicationInfo().sourceDir,
                ((android.net.Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }
}
