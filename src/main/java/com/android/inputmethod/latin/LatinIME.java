/*
 * Input method service that builds an input view of three switchable expression panels over the
 * theme's keyboard background, and turns hardware key presses into composer events.
 * onCreateInputView loads the first selected theme into ThemeManager before any panel is built.
 * onStartInputView rebuilds the view when the stored theme id no longer matches ThemeManager's
 * currentFolder. onStartInput clears the composer and its event log, and onKeyDown feeds each key
 * through the composer, then commits or keeps composing text. Key -5, whether from a hardware
 * delete or a panel's releaseKey, ends in deleteBefore.
 */
package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.inputmethod.composing.InputEvent;
import com.android.inputmethod.composing.TextComposer;
import com.android.inputmethod.customtheme.KeyboardBackgroundImageView;
import com.android.inputmethod.customtheme.ThemeData;
import com.android.inputmethod.customtheme.ThemeManager;
import com.android.inputmethod.customtheme.ThemePreferences;
import com.android.inputmethod.customtheme.assets.ThemeLoader;
import com.android.inputmethod.keyboard.KeyboardView;
import com.android.inputmethod.keyboard.expression.emojipanel.EmojiPanelView;
import com.android.inputmethod.keyboard.expression.gif.GifPanelView;
import com.android.inputmethod.keyboard.expression.sticker.StickerPanelView;
import com.android.inputmethod.keyboard.expression.sticker.StickerSender;
import com.android.inputmethod.latin.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard service: its input view holds the expression panels over the chosen theme's
 * background, one button per panel; the keys of a hardware keyboard go through the composer, so
 * dead-key accents combine with the next letter.
 */
public class LatinIME extends InputMethodService implements KeyboardView {
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside the service's
     * lifetime.
     */
    private static LatinIME instance;
    /**
     * Holds the text being composed between keys; it is reset at each new input and after every
     * commit.
     */
    private final TextComposer composer = new TextComposer("");
    /**
     * Events handled since the current input started. Each key's event is appended only after the
     * composer has seen it, so handleEvent gets just the earlier ones.
     */
    private final ArrayList<InputEvent> eventLog = new ArrayList<>();

    public static LatinIME getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        // The panels read the theme when they are built, so it is loaded first.
        List<ThemeData> themes = ThemeLoader.loadSelectedThemes(this);
        // Only the first selected theme is used; with none, both the theme and currentFolder
        // become null.
        ThemeData theme = themes.isEmpty() ? null : themes.get(0);
        ThemeManager.getInstance().theme = theme;
        // currentFolder records which theme this view was built for, and onStartInputView compares
        // it with the stored selection.
        ThemeManager.getInstance().currentFolder = theme == null ? null : theme.folder;

        FrameLayout root = new FrameLayout(this);
        KeyboardBackgroundImageView background = new KeyboardBackgroundImageView(this);
        background.setScaleType(KeyboardBackgroundImageView.ScaleType.FIT_XY);
        if (ThemeManager.getInstance().getMainKeyboardTheme() != null) {
            background.setImageDrawable(ThemeManager.getInstance().getMainKeyboardTheme().keyboardBackground);
        }
        // Added first with FrameLayout's default full-size params, so it fills the root and draws
        // beneath the panels and buttons.
        root.addView(background);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        FrameLayout panels = new FrameLayout(this);
        LinearLayout buttons = new LinearLayout(this);
        // Zero height with weight 1 gives the panels whatever height the button row leaves.
        content.addView(panels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The panels take the keyboard's height, as the background measures it.
        int height = getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height)
                + ResourceUtils.getKeyboardHeight(getResources());
        // The content is fixed to strip height plus keyboard height, and the panels share that
        // with the button row.
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Adding order sets the buttons' left-to-right order. All panels start hidden, so nothing
        // shows until a button is tapped.
        addPanel(panels, buttons, new EmojiPanelView(this), R.string.keyboard_panel_emoji);
        addPanel(panels, buttons, new GifPanelView(this), R.string.keyboard_panel_gif);
        addPanel(panels, buttons, new StickerPanelView(this), R.string.keyboard_panel_stickers);
        return root;
    }

    /** The panel starts hidden; its button shows it and hides the others, which loads it. */
    private void addPanel(final FrameLayout panels, LinearLayout buttons, final View panel, int label) {
        panel.setVisibility(View.GONE);
        panels.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> {
            // Compares views by identity, so exactly the tapped panel becomes visible and every
            // other child of panels is gone.
            for (int i = 0; i < panels.getChildCount(); i++) {
                panels.getChildAt(i).setVisibility(panels.getChildAt(i) == panel ? View.VISIBLE : View.GONE);
            }
        });
        // Zero width with weight 1 splits the row evenly, a third each for the three panels.
        buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /** A theme chosen in the app since the input view was built takes effect on the next input. */
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // TextUtils.equals treats two nulls as equal, so with no selection and no theme loaded
        // nothing is rebuilt. Any other mismatch rebuilds the whole view, which reloads the theme.
        if (!TextUtils.equals(ThemePreferences.getSelectedThemeId(this), ThemeManager.getInstance().currentFolder)) {
            setInputView(onCreateInputView());
        }
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // Stores this field's EditorInfo on StickerSender's shared instance each time input
        // starts.
        StickerSender.getInstance().editorInfo = attribute;
        // Clearing here keeps a half-composed accent or old events from carrying into a new field.
        composer.reset();
        eventLog.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        InputConnection ic = getCurrentInputConnection();
        // Applying the event's own meta state gives the shifted or accented character; 0 means the
        // key has no character.
        int unicode = event.getUnicodeChar(event.getMetaState());
        InputEvent input;
        // The COMBINING_ACCENT bit marks a dead key, and the mask strips it to leave the accent
        // code point.
        if ((unicode & KeyCharacterMap.COMBINING_ACCENT) != 0) {
            input = InputEvent.createDeadKey(unicode & KeyCharacterMap.COMBINING_ACCENT_MASK, keyCode);
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // A hardware delete becomes the same -5 key code that the panels use.
            input = InputEvent.create(-1, -5, -1, -1, false);
        } else if (unicode != 0) {
            input = InputEvent.create(unicode, keyCode, -1, -1, false);
        } else {
            // Keys with no character, such as arrows, go to the default handling.
            return super.onKeyDown(keyCode, event);
        }
        if (ic == null) {
            // With no field connected, the key is left to the framework.
            return super.onKeyDown(keyCode, event);
        }
        // Taken before handleEvent, so it tells whether a delete lands on composing text or on the
        // field.
        boolean composing = composer.getComposingText().length() > 0;
        InputEvent result = composer.handleEvent(eventLog, input);
        eventLog.add(input);
        if (result.keyCode == -5 && !result.isSuppressed() && !composing) {
            // Nothing was being composed: the delete is the field's.
            deleteBefore(ic);
            return true;
        }
        // The result may be a chain linked by next, and each link is applied in order.
        for (InputEvent e = result; e != null; e = e.next) {
            composer.applyEvent(e);
        }
        CharSequence text = composer.getComposingText();
        // A suppressed result leaves the text as composing text, so a following key can still
        // change it. Any other result commits the text and empties the composer for the next key.
        if (result.isSuppressed()) {
            ic.setComposingText(text, 1);
        } else {
            ic.commitText(text, 1);
            composer.reset();
        }
        return true;
    }

    /**
     * Removes the selection if there is one, else one character before the cursor.
     */
    private static void deleteBefore(InputConnection ic) {
        if (!TextUtils.isEmpty(ic.getSelectedText(0))) {
            // Committing an empty string replaces the selected text.
            ic.commitText("", 1);
        } else if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the delete counts code points, so an emoji made of a surrogate pair goes
            // at once. Older releases delete one UTF-16 unit.
            ic.deleteSurroundingTextInCodePoints(1, 0);
        } else {
            ic.deleteSurroundingText(1, 0);
        }
    }

    @Override
    public void pressKey(int code, int repeatCount, boolean isSinglePointer) {
    }

    /** Key -5 deletes one code point before the cursor, or the selection. */
    @Override
    public void releaseKey(int code, int x, int y, boolean isRepeat) {
        InputConnection ic = getCurrentInputConnection();
        // Any other code is ignored, as is a release with no field connected.
        if (code == -5 && ic != null) {
            deleteBefore(ic);
        }
    }

    @Override
    public void setKeyHighlighted(int code, boolean highlighted) {
    }
}
