/*
 * Boots the app as the launcher would, with StandInServer and MessagingAppStandIn in place and the
 * keyboard setting taken from -Dkeyboard. It then prints the texts of the screen it reaches, saves
 * a PNG of that screen, and reports any dialog on top. The native graphics mode lets draw produce
 * real pixels. The only assertion is that the screen shows some text.
 */
package com.brinelin.gosticker;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brinelin.gosticker.app.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.MessagingAppStandIn;
import standin.StandInServer;

/**
 * The start: boots the app from its launcher intent with the stand-ins running and the system's
 * keyboard set as -Dkeyboard says (off, enabled or selected; selected by default), prints the texts
 * on the screen it reaches and writes its picture to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.withBundledData().start();
        try {
            MessagingAppStandIn.register();
            // setKeyboard treats any value other than "off" and "selected" as "enabled".
            Host.setKeyboard(System.getProperty("keyboard", "selected"));
            Activity activity = Host.launch();
            // The app's requests to the stand-in answer on other threads; their results land on
            // the main looper.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            // 720 by 1280 pixels is 360 by 640 dp at xhdpi's factor of 2, matching the @Config
            // qualifiers.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            List<String> texts = Host.texts(root);
            System.out.println("Screen: " + activity.getClass().getName());
            for (String text : texts) {
                System.out.println("  " + text);
            }
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
            // The latest dialog may be null or already dismissed, hence both checks.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog over it: " + Host.texts(dialog.getWindow().getDecorView()));
            }
            assertFalse(texts.isEmpty());
        } finally {
            server.stop();
        }
    }
}
