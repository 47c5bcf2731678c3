/*
 * Holds the running Application in a static field set in onCreate, so getInstance and getMyApp
 * both return null before then; hMap is one map shared by every screen that reads or writes it.
 */
package com.util;

import android.app.Application;

import java.util.HashMap;

public class MyApplication extends Application{

	private static MyApplication smApp;
	
	/** 全局数据：登录信息、版权信息、列表代码等 */
	private HashMap<String, Object> hMap = new HashMap<String, Object>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		smApp = this;
	}
	
	/**
	 * Application单例化方法
	 */
	public static MyApplication getInstance(){
		return smApp;
	}

	public static MyApplication getMyApp(){
		return smApp;
	}

	public HashMap<String, Object> gethMap(){
		return hMap;
	}
}
