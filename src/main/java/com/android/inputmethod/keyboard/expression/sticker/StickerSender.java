/*
 * Delivers a sticker image to the app being typed into. If the editor declares that it accepts
 * images, the URI is committed as rich content through the current input connection. Otherwise,
 * for one fixed package, it is shared with an ACTION_SEND intent aimed at that package, and in any
 * other case a not-supported toast appears. editorInfo has to be set before send. While it is
 * null, only the toast path can run.
 */
package com.android.inputmethod.keyboard.expression.sticker;

import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.R;
import com.xl.thunder.commonui.widget.ToastUtils;

public final class StickerSender
{
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    static StickerSender instance = new StickerSender();
    public EditorInfo editorInfo;
    /**
     * The MIME types announced in the description of committed content.
     */
    private String[] mimeTypes = {"image/gif", "image/jpeg", "image/jpg", "image/png"};

    private StickerSender()
    {
    }

    public static StickerSender getInstance()
    {
        return instance;
    }

    public void send(Uri imageUri)
    {
        boolean sent;

        if (hasMimeType("image/*"))
        {
            sendAsCommitContent(imageUri);
            sent = true;
        }

        else if (isWhatsAppTarget())
        {
            sent = shareWhatsAppSticker(imageUri);
        }

        else
        {
            sent = false;
        }
        if (!sent)
        {
            ToastUtils.showToast(LatinIME.getInstance().getApplicationContext(), R.string.sticker_send_not_support);
        }
    }

    private boolean isWhatsAppTarget()
    {
        return editorInfo != null && "com.whatsapp".equals(editorInfo.packageName);
    }

    private void sendAsCommitContent(Uri imageUri)
    {
        InputMethodService inputMethodService = LatinIME.getInstance();
        if (inputMethodService == null)
        {
            return;
        }
        // From API 25 on, read permission on the URI is granted to the editor along with the
        // content. Below that level the flag stays 0.
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
        {
            flag = android.support.v13.view.inputmethod.InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        }
        android.support.v13.view.inputmethod.InputConnectionCompat.commitContent(
                inputMethodService.getCurrentInputConnection(),
                inputMethodService.getCurrentInputEditorInfo(),
                new android.support.v13.view.inputmethod.InputContentInfoCompat(imageUri, new ClipDescription("Images", mimeTypes), null), flag, null);
    }

    private boolean hasMimeType(String mimeType)
    {
        if (editorInfo != null)
        {
            // An editor that declares no content types gives an empty array, so this returns
            // false.
            String[] mimeTypes = android.support.v13.view.inputmethod.EditorInfoCompat.getContentMimeTypes(editorInfo);
            for (String type : mimeTypes)
            {
                if (ClipDescription.compareMimeTypes(type, mimeType))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean shareWhatsAppSticker(Uri mediaUri)
    {
        InputMethodService inputMethodService = LatinIME.getInstance();
        if (inputMethodService == null)
        {
            return false;
        }
        return shareToPackage(inputMethodService.getApplicationContext(), mediaUri, "com.whatsapp");
    }

    private static boolean shareToPackage(Context context, Uri mediaUri, String packageName)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
        String mimeType = context.getContentResolver().getType(mediaUri);
        if (mimeType == null)
        {
            mimeType = "*/*";
        }
        intent.setType(mimeType);
        // An empty package name falls back to a system chooser. The only caller here always passes
        // a fixed package.
        if (TextUtils.isEmpty(packageName))
        {
            intent = Intent.createChooser(intent, null);
        }
        else
        {
            intent.setPackage(packageName);
        }
        intent.putExtra(Intent.EXTRA_TITLE, (String) null);
        // NEW_TASK is required because the activity is started from an application context rather
        // than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Returns false without starting anything when no activity in the target package handles
        // the intent.
        if (intent.resolveActivity(context.getPackageManager()) != null)
        {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

}
