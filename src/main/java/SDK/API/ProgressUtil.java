/*
 * Static helpers for modal Android dialogs: an exit confirmation, plus non-cancelable progress
 * dialogs that can be shown, retitled and dismissed. The show variants return the dialog, or null
 * if building it throws, and the setText and dismiss helpers accept that null without failing. A
 * caller keeps the returned dialog and passes it back to setText or dismiss.
 */
package SDK.API;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

public class ProgressUtil {
	/**
	 * Confirming ends the process with System.exit(0), and the negative button only closes the
	 * dialog.
	 */
	public static void ExitGame(Context context, String title) {
		new AlertDialog.Builder(context).setTitle(title).setMessage("确认退出游戏？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * The caller chooses the confirm action here, so the process is not ended unless that listener
	 * does it.
	 */
	public static void ExitGame(Context context, String title, DialogInterface.OnClickListener positiveButton) {
		new AlertDialog.Builder(context).setTitle(title).setMessage("确认退出游戏？").setPositiveButton("确定", positiveButton).setNegativeButton("取消", null)
				.show();
	}

	/**
	 * setCancelable(false) keeps the back key and outside touches from closing the dialog, so it
	 * stays until dismiss is called.
	 */
	public static ProgressDialog show(Context context, String title, String message) {
		try {
			context.getMainLooper();

			ProgressDialog proDialog = new ProgressDialog(context);
			proDialog.setTitle(title);
			proDialog.setMessage(message);
			proDialog.setCancelable(false);
			proDialog.show();
			return proDialog;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same as the String version, but the title and message come from resource ids; a bad id
	 * throws inside the try and yields null.
	 */
	public static ProgressDialog show(Context context, int titleRes, int messageRes) {
		try {
			ProgressDialog proDialog = new ProgressDialog(context);
			proDialog.setTitle(titleRes);
			proDialog.setMessage(context.getText(messageRes));
			proDialog.setCancelable(false);
			proDialog.show();
			return proDialog;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null title or message leaves the current text unchanged, so only the changed part needs to
	 * be passed.
	 */
	public static void setText(ProgressDialog pd, String title, String msg) {
		if (pd == null)
			return;
		if (title != null) {
			pd.setTitle(title);
		}
		if (msg != null) {
			pd.setMessage(msg);
		}
	}

	public static void dismiss(ProgressDialog pd) {
		if (pd == null)
			return;
		// Dismiss is attempted only while the dialog is showing and has a window, and any
		// exception from it is printed rather than thrown.
		if (pd.isShowing() && pd.getWindow() != null) {
			try {
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The dialog is not cancelable, so the back key does not fire the listener; it runs only if
	 * cancel() is called on the dialog.
	 */
	public static ProgressDialog show(Context context, String title, String message, OnCancelListener listener) {
		try {
			context.getMainLooper();

			ProgressDialog proDialog = new ProgressDialog(context);
			proDialog.setTitle(title);
			proDialog.setMessage(message);
			proDialog.setCancelable(false);
			proDialog.setOnCancelListener(listener);
			proDialog.show();
			return proDialog;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void setText(ProgressDialog pd, String title, String msg, OnCancelListener listener) {
		if (pd == null)
			return;
		if (listener != null) {
			pd.setOnCancelListener(listener);
		}
		if (title != null)
			pd.setTitle(title);
		if (msg != null)
			pd.setMessage(msg);
	}
}
