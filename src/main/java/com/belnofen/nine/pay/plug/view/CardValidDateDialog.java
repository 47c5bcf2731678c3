/*
 * Shows the plug3_card_validdate layout at w by h in a title-less panel dialog. Any key press or
 * touch closes it and restores the background with Data.F_LIGHT.
 */
package com.belnofen.nine.pay.plug.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnofen.nine.pay.plug.constant.Data;
import com.belnofen.nine.pay.plug.utils.Utils;

public class CardValidDateDialog extends Dialog {
	private Context context;
	public CardValidDateDialog(Context context, int w,
			int h) {
		super(context,android.R.style.Theme_Light_Panel);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout ll = (LinearLayout) li.inflate(
				Utils.getLayout(context, "plug3_card_validdate"), null);
		// The width and height become the root view's layout params before setContentView;
		// RelativeLayout supplies only the params class.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		ll.setLayoutParams(lp);
		setContentView(ll);
	}

	/**
	 * Any key closes the dialog, not just back, and the event is still passed on to Dialog
	 * afterwards.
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
