/*
 * Shows a single non-cancelable loading dialog whose text is the given message, and closes it
 * later through the one static reference that both methods share.
 */
package cn.ixnotor.shane.xjw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.ixnotor.shane.xjw.R;

/**
 * 请求时的加载框
 */
public class DialogUtil {
	private static Dialog dialog;

	public static void showRequestDialog(Context context, String msg) {
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_layout);
		// Back presses and outside taps can't dismiss it, so it stays up until closeRequestDialog
		// is called.
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.tvLoad)).setText(msg);
		dialog.show();
	}

	public static void closeRequestDialog() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field turns a second close with nothing showing into a no-op.
			dialog = null;
		}
	}
}
