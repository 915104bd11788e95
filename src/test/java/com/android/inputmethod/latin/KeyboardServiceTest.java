/*
 * Runs the keyboard service with a real EditText behind its input connection and checks sticker
 * commits, panel heights, dead-key accents and the panels' delete key. BoundLatinIME supplies the
 * connection and editor info that the system would, so text typed by the service lands in field
 * and committed content lands in committedContent. Sticker tests first write a pack to the
 * stickers directory and load it, then open the sticker panel and take the first grid item. setUp
 * builds a fresh service per test, and bind must run before any typing, since the connection is
 * null until then.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;
import android.widget.EditText;

import com.android.inputmethod.keyboard.expression.emojipanel.DeleteKeyTouchListener;
import com.brinelin.gosticker.app.Host;
import com.evlalor.crop.ThumbnailUtil;
import com.evlalor.provider.StickerPackManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeyboardServiceTest {
    /** The host's part: a text field bound to the keyboard, as the system binds one. */
    public static final class BoundLatinIME extends LatinIME {
        /**
         * The text the connection writes to; tests read results from it.
         */
        public EditText field;
        InputConnection connection;
        EditorInfo editorInfo = new EditorInfo();
        /**
         * The URI of each commitContent call, in call order.
         */
        public final List<Uri> committedContent = new ArrayList<>();

        /**
         * With no MIME types the field takes no content, which drives the "not supported" path.
         * The wrapper lets all calls through to the field's own connection and changes only
         * commitContent, which records the URI and reports success. onStartInput comes last so the
         * service reads the MIME types already set.
         */
        public void bind(String... mimeTypes) {
            field = new EditText(this);
            EditorInfoCompat.setContentMimeTypes(editorInfo, mimeTypes);
            connection = new InputConnectionWrapper(field.onCreateInputConnection(new EditorInfo()), true) {
                @Override
                public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
                    committedContent.add(info.getContentUri());
                    return true;
                }
            };
            onStartInput(editorInfo, false);
        }

        @Override
        public InputConnection getCurrentInputConnection() {
            return connection;
        }

        @Override
        public EditorInfo getCurrentInputEditorInfo() {
            return editorInfo;
        }
    }

    private BoundLatinIME ime;

    @Before
    public void setUp() {
        ime = Robolectric.setupService(BoundLatinIME.class);
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** A pack made for the keyboard (show flag 4), as the app writes it. */
    private static void keyboardPack() throws Exception {
        // The directory name is also the pack identifier in contents.json and appears in the
        // committed URI.
        File dir = new File(ThumbnailUtil.getStickersDir(), "zip_sticker_package_k1");
        dir.mkdirs();
        JSONArray stickers = new JSONArray();
        // Each file just holds its own name as bytes; tray.webp is written but left out of the
        // sticker list, as it is the tray image.
        for (String name : new String[] {"a.webp", "b.webp", "c.webp", "tray.webp"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(name.getBytes("UTF-8"));
            }
            if (!name.equals("tray.webp")) {
                stickers.put(new JSONObject().put("image_file", name).put("emojis", new JSONArray()));
            }
        }
        JSONObject pack = new JSONObject().put("identifier", "zip_sticker_package_k1").put("name", "K")
                .put("publisher", "P").put("tray_image_file", "tray.webp").put("show_flag", 6)
                .put("package_from", "from_network_download").put("stickers", stickers);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "contents.json"))) {
            out.write(new JSONObject().put("sticker_packs", new JSONArray().put(pack)).toString().getBytes("UTF-8"));
        }
        // Loads the pack from this directory into the manager, so the panel lists it with no
        // download.
        StickerPackManager.getInstance().loadFromDirectory(dir);
    }

    /**
     * Returns the view at grid position 0, the first sticker, a.webp.
     */
    private View openStickerPanel() throws Exception {
        keyboardPack();
        ViewGroup input = (ViewGroup) ime.onCreateInputView();
        Host.showInputView(input);
        // Laid out before the click and again after settle, because the panel appears only after
        // the click and needs a layout of its own before grid items exist.
        input.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        input.layout(0, 0, 480, 600);
        for (View v : Host.touchables(input)) {
            if (v instanceof android.widget.Button && "Stickers".contentEquals(((android.widget.Button) v).getText())) {
                v.performClick();
            }
        }
        settle();
        input.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        input.layout(0, 0, 480, 600);
        // Holds the last StickerPanelView found; if none is found, the lookup below throws a
        // NullPointerException.
        View panel = null;
        for (View v : Host.touchables(input)) {
            if (v instanceof com.android.inputmethod.keyboard.expression.sticker.StickerPanelView) {
                panel = v;
            }
        }
        RecyclerView grid = panel.findViewById(R.id.recycler_view);
        return grid.getLayoutManager().findViewByPosition(0);
    }

    @Test
    public void aStickerTapCommitsItsImageIntoAFieldThatTakesImages() throws Exception {
        ime.bind("image/*");
        openStickerPanel().findViewById(R.id.image_view).performClick();
        assertEquals(1, ime.committedContent.size());
        // The URI path ends with the pack identifier and the file name.
        assertEquals("content://com.whatsapp.sticker.keyboard.StickerContentProvider/stickers_asset/zip_sticker_package_k1/a.webp",
                ime.committedContent.get(0).toString());
    }

    @Test
    public void aStickerTapInAFieldWithoutImagesSaysItIsNotSupported() throws Exception {
        ime.bind();
        openStickerPanel().findViewById(R.id.image_view).performClick();
        assertTrue(ime.committedContent.isEmpty());
        // The toast's text is read from its view through Host.texts.
        assertEquals("This app can't take stickers", Host.texts(ShadowToast.getLatestToast().getView()).get(0));
    }

    @Test
    public void eachOpenPanelKeepsTheKeyboardsHeight() throws Exception {
        ime.bind();
        ViewGroup input = (ViewGroup) ime.onCreateInputView();
        Host.showInputView(input);
        android.util.DisplayMetrics screen = ime.getResources().getDisplayMetrics();
        List<View> buttons = new ArrayList<>();
        for (View v : Host.touchables(input)) {
            if (v instanceof android.widget.Button) {
                buttons.add(v);
            }
        }
        // Three panel buttons: the emoji, GIF and sticker buttons clicked in the other tests.
        assertEquals(3, buttons.size());
        for (View button : buttons) {
            button.performClick();
            settle();
            // As the input-method window measures its view: the screen's width, at most its height.
            input.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.AT_MOST));
            // For each panel, the input view is exactly as tall as its first child and below the
            // screen height, so opening a panel does not stretch the keyboard.
            assertEquals(input.getChildAt(0).getMeasuredHeight(), input.getMeasuredHeight());
            assertTrue(input.getMeasuredHeight() < screen.heightPixels);
        }
    }

    /**
     * A key that reports the COMBINING_ACCENT flag ORed with U+0301, the combining acute accent,
     * which KeyCharacterMap treats as a dead key.
     */
    private static KeyEvent deadAcute() {
        return new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_APOSTROPHE) {
            @Override
            public int getUnicodeChar(int metaState) {
                return KeyCharacterMap.COMBINING_ACCENT | 0x301;
            }
        };
    }

    /**
     * Sends only the key-down; no key-up follows.
     */
    private void press(KeyEvent event) {
        ime.onKeyDown(event.getKeyCode(), event);
    }

    @Test
    public void aDeadAccentCombinesWithTheNextLetterAndADeleteDropsOnlyTheAccent() {
        ime.bind();
        press(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
        press(deadAcute());
        press(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_E));
        // "c", then the dead acute, then "e" gives "cé".
        assertEquals("cé", ime.field.getText().toString());

        press(deadAcute());
        // With an accent pending, delete cancels only the accent and leaves the text as it was.
        press(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("the text before the accent stays", "cé", ime.field.getText().toString());
        press(deadAcute());
        // An accent followed by a space commits the spacing acute, U+00B4, on its own.
        press(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        assertEquals("cé\u00b4", ime.field.getText().toString());

        // That accent is now a plain char, so delete removes it.
        press(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("cé", ime.field.getText().toString());
    }

    @Test
    public void theDeleteKeyOfAPanelDeletesAWholeEmoji() {
        ime.bind();
        // "a" plus one surrogate pair is three chars.
        ime.getCurrentInputConnection().commitText("a\uD83D\uDE00", 1);
        // The listener is made directly and its keyboard field is set by hand rather than through
        // a panel.
        DeleteKeyTouchListener delete = new DeleteKeyTouchListener();
        delete.keyboard = ime;
        View key = new View(ime);
        delete.onTouch(key, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        delete.onTouch(key, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        // One down and up removes both chars of the pair, leaving "a".
        assertEquals("a", ime.field.getText().toString());
    }
}
