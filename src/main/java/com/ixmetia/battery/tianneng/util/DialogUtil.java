/*
 * Keeps at most one progress dialog app-wide in a static field. Showing a new one first dismisses
 * the old one. Both dismissal paths clear the field and the isShowing flag.
 */
package com.ixmetia.battery.tianneng.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局共用的一个进度框，以及提示框的 Builder
 */
public class DialogUtil {
	// 进度框是否显示中
	public static boolean isShowing = false;
	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context) {
		showProgress(context, true);
	}

	// 不可取消的进度框
	public static void showProgressNoCanceledDialog(Context context) {
		showProgress(context, false);
	}

	private static void showProgress(Context context, boolean cancelable) {
		dismissProgressDialog();
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("请稍候...");
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// 用户按返回键取消时也要复位
				if (progressDialog == dialog) {
					// This runs only when the dismissed dialog is still the current one, so a
					// replaced dialog's late dismissal cannot clear its successor.
					progressDialog = null;
					isShowing = false;
				}
			}
		});
		progressDialog = dialog;
		isShowing = true;
		dialog.show();
	}

	// 可在任意线程调用，没有进度框时什么也不做
	public static void dismissProgressDialog() {
		final ProgressDialog dialog = progressDialog;
		// The fields are cleared at once, before the dialog actually closes, so a show that
		// follows right away is not undone by this dismissal.
		progressDialog = null;
		isShowing = false;
		if (dialog == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dismiss(dialog);
		} else {
			// Dialogs must be touched on the main thread, so calls from other threads post the
			// dismissal there.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dismiss(dialog);
				}
			});
		}
	}

	private static void dismiss(ProgressDialog dialog) {
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			// 所属界面已关闭
		}
	}

	public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}
}
