/*
 * Follows a photo pack from the shared storage to the messaging app: PhotoSelectActivity picks
 * photos, PictureShowActivity previews and crops them, and its add button writes a pack that
 * MessagingAppStandIn answers. Each screen is built from the intent the previous one started.
 * ShadowActivityResult keeps the intent the select screen started for a result, so that result can
 * be handed back later. preview builds a PictureShowActivity directly from three copies of one
 * photo for the crop and key tests.
 */
package com.brinelin.gosticker.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.brinelin.gosticker.app.Host;
import com.brinelin.gosticker.main.MainActivity;
import com.brinelin.gosticker.main.MainTabFragment;
import com.brinelin.gosticker.model.sticker.LocalStickerPackage;
import com.brinelin.gosticker.model.sticker.StickerImage;
import com.brinelin.gosticker.photo.album.PhotoSelectActivity;
import com.brinelin.gosticker.photo.preview.PictureShowActivity;
import com.evlalor.crop.ThumbnailUtil;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.util.FileUtils;
import com.xl.thunder.common.util.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.MessagingAppStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPackTest {
    @Before
    public void setUp() {
        PrefsHelper.getDefault(RuntimeEnvironment.getApplication()).putInt("show_privacy_flag", 1);
        // Both storage permissions are granted before any screen asks, so the album reads the
        // photos written to shared storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MessagingAppStandIn.register();
    }

    /** A photo the user took: a file on the shared storage. */
    private static File photo(File dir, String name, int color) throws Exception {
        dir.mkdirs();
        // A 300 by 200 PNG in one colour; later checks find the stickers made from it 512 wide.
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }


    @Test
    public void photosPickedAndPreviewedBecomeAPackTheMessagingAppTakes() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM");
        for (int i = 0; i < 3; i++) {
            // Blue with i in the red byte: i = 2 gives 0xFF0200FF, so the three files differ.
            photo(camera, "p" + i + ".png", 0xFF0000FF + (i << 16));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MainTabFragment) main.getSupportFragmentManager().findFragmentByTag("sticker")).selectTab(1);
        MainTabFragment tab = (MainTabFragment) main.getSupportFragmentManager().findFragmentByTag("sticker");
        // Page 1 of the sticker tab holds the create-pack button, which starts the photo picker.
        tab.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.create_new_pack).performClick();

        ActivityController<PhotoSelectActivity> select = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView grid = select.get().findViewById(R.id.recycler_view);
        // Photos reach the grid after it opens, so the test waits for at least the three written;
        // the layout then gives the grid child views to tap.
        Host.waitFor(() -> grid.getAdapter().getItemCount() >= 3);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        View next = select.get().findViewById(R.id.nav_item_next);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        assertFalse("fewer than 3 photos can't go on", next.isEnabled());
        grid.getChildAt(2).performClick();
        assertTrue(next.isEnabled());
        next.performClick();

        // Read right after next is tapped, since the preview is the next activity started for a
        // result.
        ShadowActivityResult chain = new ShadowActivityResult(select.get());
        ActivityController<PictureShowActivity> show = Robolectric.buildActivity(PictureShowActivity.class,
                chain.intent).setup();
        View add = show.get().findViewById(R.id.add_to_whatsapp_button);
        assertTrue(add.isEnabled());
        add.performClick();

        File pack = new File(ThumbnailUtil.getStickersDir(),
                ((LocalStickerPackage) chain.intent.getParcelableExtra("extra_photo_package_info")).folderName);
        Host.waitFor(() -> MessagingAppStandIn.answerNextRequest(show.get()) != null);
        JSONObject contents = new JSONObject(FileUtils.readFile(new File(pack, "contents.json")));
        JSONObject packJson = contents.getJSONArray("sticker_packs").getJSONObject(0);
        // The first pack made this way is called My sticker pack 1 and holds one sticker per
        // photo.
        assertEquals("My sticker pack 1", packJson.getString("name"));
        assertEquals(3, packJson.getJSONArray("stickers").length());
        String sticker = packJson.getJSONArray("stickers").getJSONObject(0).getString("image_file");
        assertEquals(512, BitmapFactory.decodeFile(new File(pack, sticker).getPath()).getWidth());

        // Resuming after the messaging app has answered makes the preview finish with result code
        // 2012; passed back to the select screen, that result makes it finish too.
        show.pause().resume();
        Host.waitFor(() -> show.get().isFinishing());
        assertEquals(2012, shadowOf(show.get()).getResultCode());
        shadowOf(select.get()).receiveResult(chain.intent, 2012, null);
        assertTrue(select.get().isFinishing());
    }

    @Test
    public void aCircleCropIsAPngWithClearCorners() throws Exception {
        // The same list goes to preview and is read after the crop, whose output shows up as the
        // first photo's url.
        ArrayList<StickerImage> photos = new ArrayList<>();
        Activity show = preview(photos, "c.png", 0xFFFF0000).get();
        show.findViewById(R.id.nav_item_crop).performClick();
        // Idling runs the crop dialog fragment's commit, so the tag lookup finds it.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment crop = (android.app.DialogFragment) show.getFragmentManager().findFragmentByTag("TAG_StickerInteraction");
        View dialog = crop.getView();
        dialog.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Laying out the dialog gives the clip view a size, after which its image loads.
        dialog.layout(0, 0, 480, 800);
        Host.waitFor(() -> ((android.widget.ImageView) dialog.findViewById(R.id.clip_image_view)).getDrawable() != null);
        dialog.findViewById(R.id.circular_btn).performClick();
        dialog.findViewById(R.id.done_btn).performClick();
        Host.waitFor(() -> photos.get(0).url != null && photos.get(0).url.endsWith(".png"));

        Bitmap cropped = BitmapFactory.decodeFile(photos.get(0).url);
        // Alpha is the top byte, so >>> 24 reads it: 0 at the corner outside the circle, 0xFF at
        // the centre.
        assertEquals(0, cropped.getPixel(0, 0) >>> 24);
        assertEquals(0xFF, cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2) >>> 24);

        assertTrue(show.findViewById(R.id.add_to_whatsapp_button).isEnabled());
        show.findViewById(R.id.nav_item_choose).performClick();
        assertFalse("fewer than 3 photos can't be added", show.findViewById(R.id.add_to_whatsapp_button).isEnabled());
    }

    @Test
    public void thePreviewLeavesOtherKeysAloneAndACropRecreatedWithoutItsPhotoClosesOnDone() throws Exception {
        ActivityController<PictureShowActivity> show = preview(new ArrayList<>(), "k.png", 0xFF00FF00);
        // A volume key must leave the preview open.
        show.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(show.get().isFinishing());

        show.get().findViewById(R.id.nav_item_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating rebuilds the crop dialog fragment from saved state without the photo it was
        // opened for, and Done must still close it.
        show.recreate();
        android.app.DialogFragment crop = (android.app.DialogFragment) show.get().getFragmentManager().findFragmentByTag("TAG_StickerInteraction");
        crop.getView().findViewById(R.id.done_btn).performClick();
        Host.waitFor(() -> !crop.isAdded());
    }

    /** The preview of three copies of one solid photo, which it adds to photos. */
    private static ActivityController<PictureShowActivity> preview(ArrayList<StickerImage> photos, String name, int color)
            throws Exception {
        // The photo goes in the app's cache folder; the preview gets its path through the intent.
        File file = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photos"), name, color);
        for (int i = 0; i < 3; i++) {
            photos.add(new StickerImage(name, file.getPath()));
        }
        return Robolectric.buildActivity(PictureShowActivity.class, new Intent()
                .putParcelableArrayListExtra("extra_photo_info", photos)
                .putExtra("extra_photo_package_info", new LocalStickerPackage())).setup();
    }

    /** The preview that the select screen started for a result. */
    private static final class ShadowActivityResult {
        final Intent intent;

        ShadowActivityResult(Activity activity) {
            // Takes the intent of the next activity started for a result, so it must be built
            // before anything else is started that way.
            intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        }
    }
}
