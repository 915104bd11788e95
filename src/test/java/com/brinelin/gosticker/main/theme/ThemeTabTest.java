/*
 * Checks the theme tab's list and the ThemeLoader behind it. openThemeTab opens the main screen on
 * the theme tab and lays out the list; layout has to run again after any change so that the rows'
 * texts are current. The last test feeds ThemeLoader a theme zip through a context whose assets
 * come from that file alone.
 */
package com.brinelin.gosticker.main.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.inputmethod.customtheme.ThemeData;
import com.android.inputmethod.customtheme.assets.ThemeLoader;
import com.brinelin.gosticker.app.Host;
import com.brinelin.gosticker.main.MainActivity;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.util.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeTabTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private RecyclerView list;

    @Before
    public void openThemeTab() {
        PrefsHelper.getDefault(RuntimeEnvironment.getApplication()).putInt("show_privacy_flag", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("key_nav_tag", "theme")).setup().get();
        list = main.findViewById(R.id.recycler_view);
        // 480 by 1600 px leaves room for every shipped theme row.
        layout();
    }

    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    @Test
    public void theTabListsTheShippedThemesByIndexWithTheChosenOneMarked() {
        // Each row shows its theme's name, and the chosen theme's row also shows In use; here that
        // is Light.
        assertEquals(Arrays.asList("Light", "In use", "Dark"), Host.texts(list));
    }

    @Test
    public void aTapChoosesTheThemeTheKeyboardLoads() {
        // Child 1 is the second row, Dark.
        list.getChildAt(1).performClick();
        layout();
        assertEquals(Arrays.asList("Light", "Dark", "In use"), Host.texts(list));
        // The choice is stored where ThemeLoader reads it, with the chosen theme first in the
        // list.
        List<ThemeData> selected = ThemeLoader.loadSelectedThemes(RuntimeEnvironment.getApplication());
        assertEquals("dark", selected.get(0).themeId);
        assertTrue("its keyboard icons load without the keyboard running",
                selected.get(0).mainKeyboardTheme.deleteKeyIcon != null);
    }

    @Test
    public void aThemeWithABadColourStillLoads() throws Exception {
        File apk = tmp.newFile("themes.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            // A theme is a folder under assets whose theme_content.json gives its name, index and
            // keyboard colours.
            out.putNextEntry(new ZipEntry("assets/theme_assets_odd/theme_content.json"));
            out.write(("{\"name\": \"Odd\", \"index\": 1, \"main_keyboard_theme\": "
                    + "{\"key_text_color\": \"not a colour\", \"key_hint_text_color\": \"#FF0000\"}}").getBytes("UTF-8"));
        }
        // The constructor and addAssetPath are reached by reflection because they are not public
        // API; the manager holds only the zip's assets.
        AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        List<ThemeData> themes = ThemeLoader.loadAllThemes(context);
        assertEquals("Odd", themes.get(0).name);
        // An unparseable colour becomes 0 and does not stop the load; a six-digit colour reads as
        // opaque, so #FF0000 gives 0xFFFF0000.
        assertEquals(0, themes.get(0).mainKeyboardTheme.keyTextColor);
        assertEquals(0xFFFF0000, themes.get(0).mainKeyboardTheme.keyHintTextColor);
    }
}
