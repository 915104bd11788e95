/*
 * Builds a confirm-style alert from one inflated layout, whose views are held in a DialogViews.
 * Each of the three buttons forwards its click to onClick(DialogInterface, int) with the matching
 * BUTTON_ constant. That method calls the stored listener for the button or, when none is set,
 * dismisses the dialog. Instances come only from create(), which hides the cancel button; the
 * constructor already hides the neutral one. Title, message and confirm text are set afterwards
 * through setters that skip any view the layout lacks.
 */
package com.xl.thunder.commonui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;

import com.whatsapp.sticker.keyboard.R;

public final class BasicAlertDialog extends BaseDialog implements
		OnClickListener {
	protected final DialogViews views;
	private OnClickListener negativeListener;
	/**
	 * Public so callers can assign the confirm handler directly; while it is null, confirm just
	 * dismisses.
	 */
	public OnClickListener positiveListener;
	private OnClickListener neutralListener;

	private BasicAlertDialog(Context context) {
		this(context, R.style.ThemeCommonUI_Dialog);
	}

	private BasicAlertDialog(Context context, int themeResId) {
		super(context, themeResId);
		View root = LayoutInflater.from(context).inflate(
				R.layout.commonui_basic_alert_dialog_view, null);
		this.views = new DialogViews(root);
		setContentView(root);
		views.cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BasicAlertDialog.this.onClick(BasicAlertDialog.this,
						DialogInterface.BUTTON_NEGATIVE);
			}
		});
		views.confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BasicAlertDialog.this.onClick(BasicAlertDialog.this,
						DialogInterface.BUTTON_POSITIVE);
			}
		});
		views.neutralButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BasicAlertDialog.this.onClick(BasicAlertDialog.this,
						DialogInterface.BUTTON_NEUTRAL);
			}
		});

		views.neutralButton.setVisibility(View.GONE);
	}

	public static BasicAlertDialog create(Context context) {
		BasicAlertDialog dialog = new BasicAlertDialog(context);
		if (dialog.views.cancelButton != null) {
			dialog.views.cancelButton.setVisibility(View.GONE);
		}
		return dialog;
	}

	/**
	 * Reached from the button listeners; a which value other than the three BUTTON_ constants does
	 * nothing.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			if (negativeListener != null) {
				negativeListener.onClick(this, which);
			} else {
				dismiss();
			}
			return;
		case DialogInterface.BUTTON_POSITIVE:
			if (positiveListener != null) {
				positiveListener.onClick(this, which);
			} else {
				dismiss();
			}
			return;

		case DialogInterface.BUTTON_NEUTRAL:
			if (neutralListener != null) {
				neutralListener.onClick(this, which);
			} else {
				dismiss();
			}
			return;
		}
	}

	/**
	 * A null title shows the default tips string instead of leaving the title empty; the int
	 * overload does the same for resource id 0.
	 */
	public final void setTitle(CharSequence title) {
		if (views.title != null) {
			if (title != null) {
				views.title.setText(title);
			} else {
				views.title.setText(R.string.commonui_dialog_title_tips);
			}
		}
	}

	public final void setTitle(int resId) {
		if (views.title != null) {
			if (resId != 0) {
				views.title.setText(resId);
			} else {
				views.title.setText(R.string.commonui_dialog_title_tips);
			}
		}
	}

	public final BasicAlertDialog setMessage(CharSequence message) {
		if (views.content != null) {
			views.content.setText(message);
			// LinkMovementMethod lets link spans inside the message be tapped.
			views.content.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return this;
	}

	 /**
	  * Returns this, like setMessage, so calls can be chained after create().
	  */
	 public final BasicAlertDialog setConfirmButtonDefault() {
		 if (views.confirmButton != null) {
		 views.confirmButton.setText(R.string.privacy_button_ok);
		 }
		 return this;
		 }
}
