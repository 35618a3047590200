/*
 * Adds nothing to ConfirmDialog: the constructor passes both arguments straight up, so the layout,
 * style and buttons are the same.
 */
package com.lorvario.icalldate.view.dialog;

import android.content.Context;

/** The IM screens' confirmation before deleting: the same dialog as ConfirmDialog. */
public class DeleteConfirmDialog extends ConfirmDialog {
	public DeleteConfirmDialog(Context context, String message) {
		super(context, message);
	}
}
