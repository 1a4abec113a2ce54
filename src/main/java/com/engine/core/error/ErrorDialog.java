/*
 * Logs an error and then shows a modal dialog whose only button exits the app through the
 * activity.
 */
package com.engine.core.error;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.engine.core.util.GlHelper;
import com.quabevex.xengine.XEngineActivity;

public final class ErrorDialog extends GlHelper {
	
	public static void showError(final XEngineActivity p_activity, String p_message) {
		/*
		 * Log error.
		 */
		ErrorLog.logError(p_message);

		final AlertDialog.Builder b = new AlertDialog.Builder(p_activity);

		// Not cancelable, so back or an outside touch cannot dismiss it; the Exit button is the
		// only way out.
		b.setCancelable(false);
		b.setTitle("Error!");
		b.setInverseBackgroundForced(true);
		b.setMessage(p_message);
		b.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				p_activity.exitApp();
			}
		});

		// The builder is filled on the caller's thread, but the dialog is created and shown on the
		// UI thread, so this can be called from any thread.
		p_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				b.create().show();
			}
		});
	}

}
