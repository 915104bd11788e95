/*
 * Looks up each standard part of the common dialog layout once from a root view and keeps it in a
 * public field for the dialog classes. An id missing from the layout leaves its field null, since
 * findViewById returns null, so code using an optional part checks it before touching it.
 */
package com.xl.thunder.commonui.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.whatsapp.sticker.keyboard.R;

public final class DialogViews {
	public View root;
	public TextView title;
	public TextView content;
	public TextView cancelButton;
	public TextView neutralButton;
	public TextView confirmButton;
	public FrameLayout customContainer;
	public CheckBox choiceCheckBox;
    public View contentLayout;
    
	public DialogViews(View root) {
		this.root = root;
		this.title = (TextView) this.root.findViewById(R.id.dlg_title);
		this.content = (TextView) this.root.findViewById(R.id.dlg_content);
		this.cancelButton = (TextView) this.root.findViewById(R.id.dlg_cancel_btn);
		this.neutralButton = (TextView) this.root.findViewById(R.id.dlg_neutral_btn);
		this.confirmButton = (TextView) this.root.findViewById(R.id.dlg_confirm_btn);
		this.customContainer = (FrameLayout) this.root.findViewById(R.id.dlg_custom);
		this.choiceCheckBox = (CheckBox) this.root.findViewById(R.id.dlg_content_choice_checkbox);
        this.contentLayout = this.root.findViewById(R.id.content_rel);
	}
}
