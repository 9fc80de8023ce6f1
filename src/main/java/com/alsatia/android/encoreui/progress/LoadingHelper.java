/*
 * Shows one shared loading dialog held in a static field, created on the first show with that
 * activity and cancelable flag and dismissed and cleared by hideLoading. While the field is set,
 * later show calls reuse the existing dialog, ignoring their activity and flag.
 */
package com.alsatia.android.encoreui.progress;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.alsatia.android.encoreui.R;

public class LoadingHelper {
	
	private final static String TAG = LoadingHelper.class.getSimpleName();
	
	private static Dialog sDialog;
	
	public static void showLoading(final Activity context){
		showLoading(context, false);
	}
		
	public static void showLoading(final Activity context, final boolean cancelable) {
		try {			
			if(sDialog == null) {
				sDialog = new Dialog(context, R.style.EncoreDialogStyle);
				sDialog.setCancelable(cancelable);
				sDialog.setCanceledOnTouchOutside(cancelable);
				sDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				sDialog.setContentView(R.layout.dialog_loading);
			}
				
			sDialog.show();			
		}
		catch (IllegalStateException | WindowManager.BadTokenException e) {
			// A dialog that cannot be shown, for example because the window token is gone, is
			// discarded so the next call builds a new one.
			hideLoading();
		}
	}

	public static void hideLoading() {
		if(sDialog == null) {
			return;
		}
					
		try {
			sDialog.dismiss();
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "Failed to hide loading: view or holding context has died in the mean time..just cleaning up");
		}
		finally {
			// Cleared in finally so the next show creates a fresh dialog even when dismiss failed.
			sDialog = null;
		}
	}

}
