/*
 * Runs one network request per instance on its own thread. The constructor stores the command, URL
 * and payload and starts the thread at once. run sends through the native HTTPS call, or HTTP only
 * when SER_IP is true, then posts the raw reply to the given Handler with the command as the
 * message's what, so the receiver can tell replies apart.
 */
package com.belnofen.nine.pay.plug.serv;

import android.os.Handler;
import android.os.Message;

import com.belnofen.nine.pay.plug.constant.CmdConst;
import com.belnofen.nine.pay.plug.constant.Data;
import com.belnofen.nine.pay.plug.natives.NativeServ;

public class NetThread extends Thread {
	
	private Handler handler;
	private int cmd;
	private String strUrl;
	private String dataForDes;
	protected static final String TAG = NetThread.class.getName();
	
	/** 
	 * true: 使用 http 发送
	 * false: 使用 https 发送
	 */
	public static final boolean SER_IP = false;
	
	private final static boolean LOCALE_IP = true;
	private final static boolean PHONE_IP = false;
	
	
	public NetThread(int requestCmd, String url, Handler hand) {
		strUrl = url;
		handler = hand;
		cmd = requestCmd;
		dataForDes = "";
		// start is the last statement, so every field is assigned before run can read it.
		start();
	}

	public NetThread(int requestCmd, String url,String desData, Handler hand) {
		strUrl = url;
		handler = hand;
		cmd = requestCmd;
		dataForDes = desData;
		start();
	}

	@Override
	public void run() {
		super.run();

		String packageName = "";
		// Only these three commands send the package name from Data; all others pass an empty
		// string.
		if (cmd == CmdConst.CMD_SEND_MOBILEINFO || cmd == CmdConst.CMD_GAIN_POSTION||cmd==CmdConst.CMD_SUBMIT_ORDER) {
			packageName = Data.packageName;
		}

			String strRet="";
			if(SER_IP) {
				strRet=NativeServ.sendHttp(cmd,strUrl,dataForDes,packageName);
			} else {
				strRet=NativeServ.sendHttps(cmd,strUrl,dataForDes,packageName);
			}
			notifyMainThread(cmd,strRet);
			return;


	}
	
	private void notifyMainThread(int cmd,String obj) {
		Message msg =new Message();
		msg.what = cmd;
		// A null reply becomes "0", so the Handler always receives a non-null String.
		msg.obj = obj==null?"0":obj;
		handler.sendMessage(msg);
	}


}
