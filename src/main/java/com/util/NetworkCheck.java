/*
 * Asks ConnectivityManager for the active network, and when there is none, or it is not connected,
 * shows a toast and returns false, so callers only need to test the result.
 */
package com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//网络检测
public class NetworkCheck {
	private Context context;

	public NetworkCheck(Context context) {
		this.context = context;
	}

	/**
	 * 检测网络是否可用，不可用时提示用户
	 */
	public boolean CheckNetworkState() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			MToast.showToast(context, "网络不可用，请检查网络设置！");
			return false;
		}
		return true;
	}
}
