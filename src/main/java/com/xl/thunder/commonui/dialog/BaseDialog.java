/*
 * Wraps Dialog so that show() and dismiss() skip the call when the owning Activity is finishing.
 * Any exception they raise is printed rather than thrown. When the dialog is built with an
 * Activity context, that Activity also becomes its owner.
 */
package com.xl.thunder.commonui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public abstract class BaseDialog extends Dialog {

	protected Context context;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
	}

	@Override
	public void dismiss() {
		try {
			if (context instanceof Activity) {
				if (!((Activity) context).isFinishing()) {
					super.dismiss();
				}
			} else {
				if (isShowing()) {
					super.dismiss();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void show() {
		try {
			// The context, when it is an Activity, takes precedence over the owner; with neither,
			// the dialog shows with no check.
			Activity activity = getOwnerActivity();
			if (context instanceof Activity) {
				activity = (Activity) context;
			}
			if (activity != null) {
				if (!activity.isFinishing() && activity.getWindow() != null) {
					super.show();
				}
			} else {
				super.show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
