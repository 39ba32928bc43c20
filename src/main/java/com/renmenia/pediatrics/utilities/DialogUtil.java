package com.renmenia.pediatrics.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

/**
 * Alert dialogs with a title, a message and one or two buttons; the caller shows them. A dialog
 * whose buttons carry listeners cannot be cancelled with back or an outside touch, so the caller's
 * next step always follows a button. A button without a listener only closes the dialog.
 */
public class DialogUtil {

	/** One button that only closes the dialog. */
	public static AlertDialog getAlertDialog(Context context, int titleId, int messageId, int buttonId) {
		return new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId)
				.setPositiveButton(buttonId, null).create();
	}

	/** One button. */
	public static AlertDialog getAlertDialog(Context context, int titleId, int messageId, int buttonId,
			OnClickListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId)
				.setPositiveButton(buttonId, listener).create();
		dialog.setCancelable(false);
		return dialog;
	}

	/** Two buttons; the negative one only closes the dialog. */
	public static AlertDialog getAlertDialog(Context context, int titleId, int messageId, int positiveId,
			int negativeId, OnClickListener positiveListener) {
		return getAlertDialog(context, titleId, messageId, positiveId, negativeId, positiveListener, null);
	}

	/** Two buttons. */
	public static AlertDialog getAlertDialog(Context context, int titleId, int messageId, int positiveId,
			int negativeId, OnClickListener positiveListener, OnClickListener negativeListener) {
		return getAlertDialog(context, context.getString(titleId), context.getString(messageId),
				context.getString(positiveId), context.getString(negativeId), positiveListener,
				negativeListener);
	}

	/** Two buttons, texts given. */
	public static AlertDialog getAlertDialog(Context context, String title, String message, String positive,
			String negative, OnClickListener positiveListener, OnClickListener negativeListener) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positive, positiveListener).setNegativeButton(negative, negativeListener)
				.create();
		dialog.setCancelable(false);
		return dialog;
	}
}
