/*
 * Stand-in for UnionPay's payment plug-in SDK (com.unionpay.UPPayAssistEx). It is not the real SDK:
 * no UnionPay plug-in exists here, so startPay reports it not installed (-1) and no payment is made.
 * Only a test's own call to setInstalled(true) makes startPay answer that the plug-in started (0).
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;

public class UPPayAssistEx {
	private static boolean installed = false;

	/** For tests only: whether the payment plug-in counts as installed. */
	public static void setInstalled(boolean value) {
		installed = value;
	}

	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		return installed ? 0 : -1;
	}

	public static void installUPPayPlugin(Activity activity) {
	}
}
