/*
 * Stand-in for Tempus's payment SDK (cn.tempus.tftpay.pluginlib.TempusPayHelper). It is not the real
 * SDK and takes no payment: applyPay answers "not paid" (code -1) through the callback. Only a test's
 * own call to setPaid(true) makes it answer paid (code 0).
 */
package cn.tempus.tftpay.pluginlib;

import android.app.Activity;

public class TempusPayHelper {
	private static boolean paid = false;

	/** For tests only: whether the next payments count as paid. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public TempusPayHelper(Activity activity) {
	}

	public void applyPay(String merId, String orderId, String param, String extra, ITempusCallInfo callInfo) {
		if (paid) {
			callInfo.callInfo(0, "订单" + orderId + "已支付", param);
		} else {
			callInfo.callInfo(-1, "订单" + orderId + "未支付", param);
		}
	}
}
