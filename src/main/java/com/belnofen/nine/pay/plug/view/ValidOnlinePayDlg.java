/*
 * Shows the online-pay notice as a dialog with no title bar, built from the layout named
 * "valid_online_pay" and sized by the caller's width and height. Its quit image, any key press,
 * and any touch the dialog receives all dismiss it.
 */
package com.belnofen.nine.pay.plug.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnofen.nine.pay.plug.utils.Utils;

public class ValidOnlinePayDlg extends Dialog{
	
	private Context context;

	public ValidOnlinePayDlg(Context context,int width,int height) {
		super(context, android.R.style.Theme_Light_Panel);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With no parent passed to inflate, the RelativeLayout params set next decide the size.
		LinearLayout ll = (LinearLayout) inflater.inflate(Utils.getLayout(context,"valid_online_pay"),null);
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(width,height);
		ll.setLayoutParams(l);
		setContentView(ll);
		
		// The layout is expected to contain a view with the id named "iv_quit", because the result
		// is used directly.
		ImageView iv_quit = (ImageView) ll.findViewById(Utils.getId(context,"iv_quit"));
		iv_quit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ValidOnlinePayDlg.this.dismiss();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The dialog closes before the key reaches the default handling.
		this.dismiss();
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.dismiss();
		return super.onTouchEvent(event);
	}

}
