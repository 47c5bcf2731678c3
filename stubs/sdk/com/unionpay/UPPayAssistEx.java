/*
 * Stand-in for UnionPay's payment plug-in SDK (com.unionpay.UPPayAssistEx). It is not the real SDK:
 * no UnionPay plug-in exists here, so startPay reports it not installed (-1) and no payment is made.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;

public class UPPayAssistEx {
	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		return -1;
	}

	/**
	 * Empty here, unlike UnionPay's, which installs its plug-in.
	 */
	public static void installUPPayPlugin(Activity activity) {
	}
}
