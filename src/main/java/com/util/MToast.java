/*
 * Shows a brief toast message from any context in one call.
 */
package com.util;

import android.content.Context;
import android.widget.Toast;

public class MToast {
	/** 显示短时Toast */
	public static void showToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
}
