/*
 * Builds ThemeData objects from theme folders in the app's assets. loadThemesFrom scans the
 * top-level asset names, and for each matching folder loadTheme reads theme_content.json through
 * readStream and maps each optional JSON section onto a model object, with images and icons
 * resolved inside that folder. Results are sorted by index, largest first. Errors are printed and
 * swallowed: a folder whose JSON fails to parse is skipped, while an IOException ends the scan and
 * returns the themes loaded so far.
 */
package com.android.inputmethod.customtheme.assets;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.customtheme.ThemeData;
import com.android.inputmethod.customtheme.ThemePreferences;
import com.android.inputmethod.customtheme.model.ColorParser;
import com.android.inputmethod.customtheme.model.ExpressionTheme;
import com.android.inputmethod.customtheme.model.IconFilterColorSet;
import com.android.inputmethod.customtheme.model.IconLoader;
import com.android.inputmethod.customtheme.model.MainKeyboardTheme;
import com.android.inputmethod.customtheme.model.PreviewKeyTheme;
import com.android.inputmethod.customtheme.model.SuggestKeyTextColors;
import com.android.inputmethod.customtheme.model.SuggestKeyboardTheme;
import com.android.inputmethod.customtheme.model.ThemeImageLoader;
import com.xl.thunder.common.util.CollectionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeLoader {

    private static final String logTag = "ThemeLoader";

    /**
     * Folder used when the selected theme yields nothing; ThemePreferences also hands it back when
     * no selection is stored.
     */
    public static String defaultTheme = "theme_assets_default";

    /**
     * A null folder makes loadThemesFrom take every top-level asset folder whose name starts with
     * theme_assets.
     */
    public static List<ThemeData> loadAllThemes(Context context) {

        return loadThemesFrom(context, null);
    }

    public static List<ThemeData> loadSelectedThemes(Context context) {

        // The stored selection is compared for exact equality with asset folder names, so it must
        // be a folder name such as theme_assets_default.
        List<ThemeData> themes = loadThemesFrom(context,
                ThemePreferences.getSelectedThemeId(context));
        // An empty result, from a folder that does not exist or fails to load, falls back to the
        // default folder; if that also fails, the returned list is empty.
        if (!CollectionUtils.isEmpty(themes)) {
            return themes;
        }

        // 选中的主题不存在时，用默认的theme
        return loadThemesFrom(context, defaultTheme);
    }

    /**
     * 从assets 目录里面读取主题，themeFolder为空时读取所有的主题
     */
    private static List<ThemeData> loadThemesFrom(Context context, String themeFolder) {

        List<ThemeData> data = new ArrayList<ThemeData>();

        try {
            // list("") names the entries at the root of the assets.
            String[] sourcePath = context.getAssets().list("");
            if (sourcePath != null) {
                for (int i = 0; i < sourcePath.length; i++) {
                    // A non-empty themeFolder matches one folder by exact name; null or empty
                    // matches every name with the theme_assets prefix. Example: with entries
                    // theme_assets_default and images, a null folder keeps only
                    // theme_assets_default.
                    final boolean matches = !TextUtils.isEmpty(themeFolder) ? themeFolder
                            .equals(sourcePath[i]) : (sourcePath[i] != null && sourcePath[i]
                            .startsWith("theme_assets"));
                    if (matches) {
                        ThemeData tData = loadTheme(context, sourcePath[i]);
                        if (tData != null) {
                            // folder is set here, from the asset name that matched, rather than
                            // inside loadTheme.
                            tData.folder = sourcePath[i];
                            data.add(tData);
                        }
                    }
                }
            }

        } catch (IOException e) {
            // An IOException from listing or from loadTheme stops the loop; themes already added
            // are still sorted and returned.
            e.printStackTrace();
        }
        // Collections.sort is stable, so themes with equal index keep their asset listing order.
        Collections.sort(data, (lhs, rhs) ->
                ThemeLoader.compareByIndex(lhs, rhs));
        return data;
    }

    /**
     * 排序
     */
    private static int compareByIndex(ThemeData lhs, ThemeData rhs) {
        // Orders larger index first: lhs 3 against rhs 1 returns -1, placing lhs earlier.
        // Comparing instead of subtracting avoids int overflow at extreme values.
        if (lhs.index > rhs.index) {
            return -1;
        } else if (lhs.index < rhs.index) {
            return 1;
        }
        return 0;
    }

    /**
     * 读取主题数据的json数据描述
     */
    private static ThemeData loadTheme(Context context, String tFolder)
            throws IOException {
        // Lists the folder's files and reads only theme_content.json; a folder without it returns
        // null, which the caller skips.
        String[] sourcePath = context.getAssets().list(tFolder);
        if (sourcePath != null) {
            for (String source : sourcePath) {
                if ("theme_content.json".equals(source)) {
                    // An IOException from open propagates out of loadTheme and ends the caller's
                    // scan.
                    InputStream ins = context.getAssets().open(
                            tFolder + "/" + source);
                    // readStream closes the stream and returns null on a read error, which the
                    // isEmpty check treats like an empty file.
                    String json = readStream(ins);
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            ThemeData tData = new ThemeData();
                            // optString gives an empty string for a missing key and optInt falls
                            // back to 0, so these lookups never throw; parse errors from the
                            // JSONObject constructor reach the catch below.
                            tData.name = jsonObject.optString("name");
                            tData.themeId = jsonObject.optString("theme_id");
                            tData.index = jsonObject.optInt("index", 0);
                            final String cover = jsonObject.optString("cover");
                            // A cover name becomes an asset path inside this folder, e.g.
                            // cover.png in theme_assets_default gives
                            // theme_assets_default/cover.png; no cover gives an empty path.
                            tData.coverPath = TextUtils.isEmpty(cover) ? ""
                                    : tFolder + "/" + cover;
                            JSONObject mainKeyboardTheme = jsonObject
                                    .optJSONObject("main_keyboard_theme");
                            // Stays null when the JSON has no main_keyboard_theme; each section
                            // below follows the same pattern.
                            MainKeyboardTheme mainKeyboardThemeWrap = null;
                            if (mainKeyboardTheme != null) {
                                mainKeyboardThemeWrap = new MainKeyboardTheme();
                                // ThemeImageLoader.load takes the JSON object, the theme type and
                                // the folder, in that order; the object is null when its key is
                                // missing.
                                mainKeyboardThemeWrap.keyBackground = ThemeImageLoader
                                        .load(mainKeyboardTheme
                                                        .optJSONObject("key_background"),
                                                "theme_type_assets",
                                                tFolder);
                                mainKeyboardThemeWrap.keyFunctionBackground = ThemeImageLoader
                                        .load(mainKeyboardTheme
                                                        .optJSONObject("key_function_background"),
                                                "theme_type_assets",
                                                tFolder);
                                mainKeyboardThemeWrap.keySpaceBackground = ThemeImageLoader
                                        .load(mainKeyboardTheme
                                                        .optJSONObject("key_space_background"),
                                                "theme_type_assets",
                                                tFolder);
                                mainKeyboardThemeWrap.keyboardBackground = ThemeImageLoader
                                        .load(mainKeyboardTheme
                                                        .optJSONObject("keyboard_background"),
                                                "theme_type_assets",
                                                tFolder);
                                // Colors reach ColorParser as strings; a missing key passes an
                                // empty string.
                                mainKeyboardThemeWrap.keyTextColor = ColorParser
                                        .parse(mainKeyboardTheme
                                                .optString("key_text_color"));
                                mainKeyboardThemeWrap.keyHintTextColor = ColorParser
                                        .parse(mainKeyboardTheme
                                                .optString("key_hint_text_color"));
                                mainKeyboardThemeWrap.functionKeyTextColor = ColorParser
                                        .parse(mainKeyboardTheme
                                                .optString("function_key_text_color"));
                                // The four icon fields are assigned only when key_function_icon
                                // exists; otherwise they are left unassigned here.
                                JSONObject function_icon = mainKeyboardTheme
                                        .optJSONObject("key_function_icon");
                                if (function_icon != null) {
                                    // Icons load through the caller's application context, so a
                                    // theme with key_function_icon loads with or without the
                                    // keyboard running.
                                    Context applicationContext = context.getApplicationContext();
                                    // IconLoader.load takes the folder before the type, the
                                    // reverse of ThemeImageLoader.load's argument order.
                                    mainKeyboardThemeWrap.shiftKeyIcon = IconLoader.load(
                                            applicationContext,
                                            function_icon.optString("shift_key_icon"), tFolder, "theme_type_assets");
                                    mainKeyboardThemeWrap.shiftKeyShiftedIcon = IconLoader.load(
                                            applicationContext,
                                            function_icon
                                                    .optString("shift_key_shifted_icon"), tFolder, "theme_type_assets");
                                    mainKeyboardThemeWrap.deleteKeyIcon = IconLoader.load(
                                            applicationContext,
                                            function_icon.optString("delete_key_icon"), tFolder, "theme_type_assets");
                                    mainKeyboardThemeWrap.enterKeyIcon = IconLoader.load(
                                            applicationContext,
                                            function_icon.optString("enter_key_icon"), tFolder, "theme_type_assets");
                                }
                            }
                            // Assigned even when null, so a theme without the section carries a
                            // null field, which ThemeManager's getters pass on.
                            tData.mainKeyboardTheme = mainKeyboardThemeWrap;
                            JSONObject suggest_keyboard_theme = jsonObject
                                    .optJSONObject("suggest_keyboard_theme");
                            SuggestKeyboardTheme suggestKeyboardThemeWrap = null;
                            if (suggest_keyboard_theme != null) {
                                suggestKeyboardThemeWrap = new SuggestKeyboardTheme();
                                suggestKeyboardThemeWrap.keyboardBackground = ThemeImageLoader.load(
                                        suggest_keyboard_theme.optJSONObject("keyboard_background"),
                                        "theme_type_assets", tFolder);
                                suggestKeyboardThemeWrap.moreSuggestKeyboardBackground = ThemeImageLoader
                                        .load(suggest_keyboard_theme
                                                        .optJSONObject("more_suggest_keyboard_background"),
                                                "theme_type_assets",
                                                tFolder);
                                suggestKeyboardThemeWrap.suggestWordsPanelBackground = ThemeImageLoader
                                        .load(suggest_keyboard_theme
                                                        .optJSONObject("suggest_words_panel_background"),
                                                "theme_type_assets",
                                                tFolder);

                                // Text colors sit in their own nested object; without it
                                // suggestKeyTextColors stays null while the other suggestion
                                // fields are still read.
                                JSONObject suggest_key_text_color = suggest_keyboard_theme
                                        .optJSONObject("suggest_key_text_color");
                                SuggestKeyTextColors suggestKeyTextColorsWrap = null;
                                if (suggest_key_text_color != null) {
                                    suggestKeyTextColorsWrap = new SuggestKeyTextColors();
                                    suggestKeyTextColorsWrap.suggestTextColor = ColorParser
                                            .parse(suggest_key_text_color
                                                    .optString("suggest_text_color"));
                                    suggestKeyTextColorsWrap.validTypedTextColor = ColorParser
                                            .parse(suggest_key_text_color
                                                    .optString("valid_typed_text_color"));
                                    suggestKeyTextColorsWrap.typedTextColor = ColorParser
                                            .parse(suggest_key_text_color
                                                    .optString("typed_text_color"));
                                    suggestKeyTextColorsWrap.autoCorrectTextColor = ColorParser
                                            .parse(suggest_key_text_color
                                                    .optString("auto_correct_text_color"));
                                }
                                suggestKeyboardThemeWrap.suggestKeyTextColors = suggestKeyTextColorsWrap;
                                suggestKeyboardThemeWrap.moreSuggestKeyTextColor = ColorParser
                                        .parse(suggest_keyboard_theme
                                                .optString("more_suggest_key_text_color"));
                                suggestKeyboardThemeWrap.suggestDividerColor = ColorParser
                                        .parse(suggest_keyboard_theme
                                                .optString("suggest_divider_color"));

                            }
                            tData.suggestKeyboardTheme = suggestKeyboardThemeWrap;

                            JSONObject expression_theme = jsonObject
                                    .optJSONObject("expression_theme");
                            ExpressionTheme expressionThemeWrap = null;
                            if (expression_theme != null) {
                                expressionThemeWrap = new ExpressionTheme();
                                expressionThemeWrap.emojiIndicatorColor = ColorParser
                                        .parse(expression_theme
                                                .optString("emoji_indicator_color"));
                                expressionThemeWrap.emojiIndicatorBackground = ColorParser
                                        .parse(expression_theme
                                                .optString("emoji_indicator_background"));
                                expressionThemeWrap.background = ThemeImageLoader.load(
                                        expression_theme.optJSONObject("background"),
                                        "theme_type_assets", tFolder);

                                expressionThemeWrap.dividerColor = ColorParser
                                        .parse(expression_theme
                                                .optString("divider_color"));
                                expressionThemeWrap.menuShelterColor = ColorParser
                                        .parse(expression_theme
                                                .optString("menu_shelter_color"));

                                // The gif sub-object supplies the network-error and menu colors;
                                // without it those five fields are left unassigned.
                                JSONObject gifObj = expression_theme
                                        .optJSONObject("gif");
                                if (gifObj != null) {
                                    expressionThemeWrap.netErrorTipTextColor = ColorParser
                                            .parse(gifObj.optString("net_error_tip_text_color"));
                                    expressionThemeWrap.netErrorRefreshTextColor = ColorParser
                                            .parse(gifObj.optString("net_error_refresh_text_color"));
                                    expressionThemeWrap.netErrorRefreshBgColor = ColorParser
                                            .parse(gifObj.optString("net_error_refresh_bg_color"));
                                    expressionThemeWrap.menuColor = ColorParser
                                            .parse(gifObj.optString("menu_color"));
                                    expressionThemeWrap.menuSelectedColor = ColorParser
                                            .parse(gifObj.optString("menu_selected_color"));
                                }

                            }

                            tData.expressionTheme = expressionThemeWrap;
                            JSONObject preview_key_theme = jsonObject
                                    .optJSONObject("preview_key_theme");
                            PreviewKeyTheme previewKeyThemeWrap = null;
                            if (preview_key_theme != null) {
                                previewKeyThemeWrap = new PreviewKeyTheme();
                                previewKeyThemeWrap.morePreviewKeyboardBackground = ThemeImageLoader.load(
                                        preview_key_theme
                                                .optJSONObject("more_preview_keyboard_background"),
                                        "theme_type_assets", tFolder);
                                previewKeyThemeWrap.previewKeyBackground = ThemeImageLoader.load(
                                        preview_key_theme
                                                .optJSONObject("preview_key_background"),
                                        "theme_type_assets", tFolder);
                                previewKeyThemeWrap.morePreviewKeyTextColor = ColorParser
                                        .parse(preview_key_theme
                                                .optString("more_preview_key_text_color"));
                                previewKeyThemeWrap.previewKeyTextColor = ColorParser
                                        .parse(preview_key_theme
                                                .optString("preview_key_text_color"));
                                previewKeyThemeWrap.morePreviewKeyPressedBackgroundColor = ColorParser
                                        .parse(preview_key_theme
                                                .optString("more_preview_key_pressed_background_color"));
                            }
                            tData.previewKeyTheme = previewKeyThemeWrap;
                            JSONObject icon_filter_color_set = jsonObject
                                    .optJSONObject("icon_filter_color_set");
                            IconFilterColorSet iconFilterColorSetWrap = null;
                            if (icon_filter_color_set != null) {
                                iconFilterColorSetWrap = new IconFilterColorSet();
                                iconFilterColorSetWrap.iconFilterColor = ColorParser
                                        .parse(icon_filter_color_set.optString("icon_filter_color"));
                                iconFilterColorSetWrap.iconSelectedFilterColor = ColorParser
                                        .parse(icon_filter_color_set.optString("icon_selected_filter_color"));
                                iconFilterColorSetWrap.iconKeyFilterColor = ColorParser
                                        .parse(icon_filter_color_set.optString("icon_key_filter_color"));
                            }
                            tData.iconFilterColorSet = iconFilterColorSetWrap;
                            // Marks the theme as loaded from assets, the same type string passed
                            // to the image and icon loaders.
                            tData.type = "theme_type_assets";
                            return tData;
                        } catch (JSONException e) {
                            // A JSON error is printed and the loop moves on; since one folder
                            // listing holds this name only once, the method then returns null.
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the whole stream as text with the platform default charset and closes it; returns null
     * for a null stream or on a read error.
     */
    private static String readStream(InputStream inStream) {
        if (inStream == null) {
            return null;
        }
        InputStreamReader in = null;
        StringBuilder resultSb = new StringBuilder();
        String result = null;
        try {
            in = new InputStreamReader(inStream);
            char[] buffer = new char[1024];
            int readLength = 0;
            // read returns -1 at end of stream, ending the loop; each chunk of up to 1024 chars is
            // appended as it arrives.
            while ((readLength = in.read(buffer, 0, buffer.length)) > 0) {
                resultSb.append(buffer, 0, readLength);
            }
            result = resultSb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed first, then the stream itself; each close error is printed
            // separately so one failure does not skip the other close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
