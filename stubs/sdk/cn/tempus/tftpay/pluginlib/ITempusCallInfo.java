/*
 * Stand-in for Tempus's payment SDK callback (cn.tempus.tftpay.pluginlib.ITempusCallInfo): the SDK
 * reports a payment's result code, message and the caller's parameter through it.
 */
package cn.tempus.tftpay.pluginlib;

public interface ITempusCallInfo {
	void callInfo(int code, String msg, String param);
}
