/*
 * Keeps one shared registry of the plugin's activities, so exit can close them together and record
 * the result error code and description in Data.
 */
package com.belnofen.nine.pay.plug.serv;

import android.app.Activity;

import com.belnofen.nine.pay.plug.PayService;
import com.belnofen.nine.pay.plug.constant.Data;

import java.util.LinkedList;
import java.util.List;

public class PluginApplication {
	private static PluginApplication pluginApp;
    /**
     * 用来存放Activity的list集合，
     * 以便在调用exit方法时结束所有
     * 已添加的Activity。
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	private PluginApplication() {}

	public static PluginApplication getInstance() {
		// The instance is created on the first call and returned on every later call.
		if (pluginApp==null) {
			pluginApp = new PluginApplication();
		}
		return pluginApp;
	}

	/**
	 * 将Activity添加到list集合中去
	 *
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 记录返回的错误码和错误描述，
	 * 然后将list中除PayService外的所有Activity都finish掉。
	 */
	public void exit(Activity curr_activity,String errcode,String errDesc) {
		Data.strRetErrcode = errcode;
		Data.strRetErrDesc = errDesc;
		Data.BANKBINDSERIALNUM = "";

		for (Activity activity : activityList) {
			// PayService instances are skipped and left running, and null entries are ignored.
			if (activity != null && !PayService.class.isInstance(activity))
			{
				activity.finish();
			}
		}
		// The list is emptied even of activities that were left running, so they must be added
		// again before a later exit can close them.
		activityList.clear();

	}



}
