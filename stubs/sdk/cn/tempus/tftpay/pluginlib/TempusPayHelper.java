/*
 * Stand-in for Tempus's payment SDK (cn.tempus.tftpay.pluginlib.TempusPayHelper). It is not the real
 * SDK and takes no payment: applyPay answers "not paid" (code -1) through the callback.
 */
package cn.tempus.tftpay.pluginlib;

import android.app.Activity;

public class TempusPayHelper {
	public TempusPayHelper(Activity activity) {
	}

	public void applyPay(String merId, String orderId, String param, String extra, ITempusCallInfo callInfo) {
		callInfo.callInfo(-1, "订单" + orderId + "未支付", param);
	}
}
