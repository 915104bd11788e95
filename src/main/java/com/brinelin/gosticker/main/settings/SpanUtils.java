/*
 * Turns a character range of a Spannable into a tappable link by adding an underline, the accent
 * colour and a ClickableSpan that passes taps to the given listener. All three spans use the same
 * start, end and flags. The TextView must handle link movement for taps to reach the span.
 */
package com.brinelin.gosticker.main.settings;

import android.content.Context;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.android.inputmethod.latin.R;

public final class SpanUtils {
    
    public static void setClickableSpan(Context context, Spannable spannable, int start, int end, View.OnClickListener onClickListener) {
        spannable.setSpan(new UnderlineSpan(), start, end, 33);
        // The accent colour is read once and given to both the colour span and the link span.
        int color = context.getResources().getColor(R.color.colorAccent);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, 33);
        spannable.setSpan(new LinkSpan(onClickListener, color), start, end, 33);
    }
    
    final static class LinkSpan extends ClickableSpan {
        int color;
        View.OnClickListener listener;
        
        public LinkSpan(View.OnClickListener onClickListener, int i) {
            this.listener = onClickListener;
            this.color = i;
        }
        
        @Override
        public final void updateDrawState(TextPaint textPaint) {
            // ClickableSpan would otherwise apply the default link colour, so the accent colour
            // and underline are set again here.
            textPaint.setColor(this.color);
            textPaint.setUnderlineText(true);
        }
        
        @Override
        public final void onClick(View view) {
            // With a null listener the span is still styled, but taps do nothing.
            if (this.listener != null) {
                this.listener.onClick(view);
            }
        }
    }
}
