/*
 * Shows a modal loading dialog whose message can be changed while it is up, and dims the host
 * activity's window while it is shown. The message constructor keeps the context as an Activity
 * and keeps the text view for later updates. The flag constructor only inflates a login-wait
 * layout. show and dismiss are paired through Utils.setDialogBack, with the dark and light
 * constants from Data.
 */
package com.belnofen.nine.pay.plug.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belnofen.nine.pay.plug.constant.Data;
import com.belnofen.nine.pay.plug.utils.Utils;

/**
 * 
 * @desc 功能:加载数据时旋转动画框 含有setter方法，文本起的作用
 *
 */

public class WaitDialog extends Dialog {
	private TextView tvMsg;
	private Activity activity;

	public WaitDialog(Context context, String str) {
		super(context, android.R.style.Theme_Light_Panel);	
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(Utils.getLayout(context, "plug3_wait_dialog"), null);
		this.setContentView(v);
		tvMsg = (TextView) v.findViewById(Utils.getId(context, "wait_tv_msg1"));
		// The context is cast to Activity, so passing a plain Context throws ClassCastException.
		activity = (Activity) context;
		// If the layout lacks the text view, this logs and carries on instead of throwing.
		if (tvMsg == null) {
			Log.e("", "tv null");
		} else {
			tvMsg.setText(str);
		}
	}
	
	/**
	 * The boolean is never read; it only selects this overload, which leaves tvMsg null, so
	 * setDialogShowContent only logs.
	 */
	public WaitDialog(Context context,String str,boolean b) {
		super(context, android.R.style.Theme_Light_Panel);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(Utils.getLayout(context, "plug3_wait_dlg_login"), null);
		this.setContentView(v);
	}

	@Override
	public void show() {
		super.show();
		Utils.setDialogBack(activity, Data.F_DARD);
		// Once shown, Back and outside touches cannot close the dialog; only dismiss does.
		setCancelable(false);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Undoes the darkening applied in show.
		Utils.setDialogBack(activity, Data.F_LIGHT);
	}

	// 修改提示信息
	public void setDialogShowContent(String str) {
		if (tvMsg == null) {
			Log.e("", "tv null");
		} else {
			tvMsg.setText(str);
		}
	}
}
