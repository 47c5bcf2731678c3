/*
 * Declares the Java entry points into the native library that the static block loads. Every member
 * except the constructor has a native body: sending HTTP and HTTPS requests, reading the entered
 * password strings, building the password input views and their dialog, and several string checks.
 * The constructor keeps the context and caches its package name, so Java signatures here must keep
 * matching the native side.
 */
package com.belnofen.nine.pay.plug.natives;

import android.content.Context;
import android.view.View;

public class NativeServ {

	static String TAG = NativeServ.class.getName();
	private Context context;
	private String packageName;

	static {
		// Runs once, when the class is first used and before any native method can be called; a
		// missing library fails here with an UnsatisfiedLinkError.
		System.loadLibrary("pay");
	}

	public  NativeServ(Context ctx){
		this.context=ctx;
		this.packageName = this.context.getPackageName();
	}

	/*************** 通讯 start ********************/
	public native static String sendHttp(int requestCmd, String serverurl, String encryptStr, String packageName);
	
	public native static String sendHttps(int requestCmd, String serverurl, String encryptStr, String packageName);
	/*************** 通讯  end  ********************/

	/*************** 获取随机密码 start ********************/
	public native void reset();
	public native String getNativePwdStr();
	public native static String getNativeCheckPwdStr();
	/*************** 获取随机密码 end ********************/

	/**************** 构造自定义键盘 start ********************/
	public native static View constructPwdInputView(Context context, String hint, String errorTip);
	public native static View constructCheckPwdInputView(Context context, String hint, String errorTip);
	public native void dismissDialog();
	/**************** 构造自定义键盘  end ********************/

	/**************** 字符校验 start ********************/
	public native static String agreement();
	public native static String pluginIdIsExist();
	public native static String decrypt(String key);
	public native static String HMac(Object object);
	/**************** 字符校验 end ********************/
}
