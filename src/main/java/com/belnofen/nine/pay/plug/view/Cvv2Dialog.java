/*
 * Shows the plug3_cvv2 layout in a title-less panel dialog. Any key press or touch closes it and
 * restores the background with Data.F_LIGHT.
 */
package com.belnofen.nine.pay.plug.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.LinearLayout;

import com.belnofen.nine.pay.plug.constant.Data;
import com.belnofen.nine.pay.plug.utils.Utils;

public class Cvv2Dialog extends Dialog {

	public Cvv2Dialog(Context context, int w,
			int h) {
		super(context,android.R.style.Theme_Light_Panel);
		// requestWindowFeature must run before setContentView, or Android rejects the call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout ll = (LinearLayout) li.inflate(
				Utils.getLayout(context, "plug3_cvv2"), null);
		setContentView(ll);
	}

	/**
	 * Any key closes the dialog, and the event still reaches Dialog's own handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		dismiss();
		Utils.setDialogBack(null, Data.F_LIGHT);
		return super.onKeyDown(keyCode, event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		dismiss();
		Utils.setDialogBack(null, Data.F_LIGHT);
		return super.onTouchEvent(event);
	}

}
