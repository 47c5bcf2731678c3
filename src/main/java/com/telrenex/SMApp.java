package com.telrenex;

import android.app.Application;

public class SMApp extends Application{

	private static SMApp smApp;
	
	@Override
	public void onCreate() {
		super.onCreate();
		smApp = this;
	}
	
	/**
	 * Application单例化方法
	 */
	public static SMApp getInstance(){
		return smApp;
	}
}
