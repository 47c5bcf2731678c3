/*
 * Shows a dialog with no window title bar, whose title line and message come from the constructor
 * and are applied when the dialog is first created. Tapping the close image button cancels it.
 */
package com.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telrenex.ksb.R;

public class DlgNotice extends Dialog implements View.OnClickListener {
	String title, text;
	public DlgNotice(Context context, int theme) {
		super(context, theme);
	}
	public DlgNotice(Context context) {
		super(context);
	}
	public DlgNotice(Context context, String text) {
		super(context);
		this.text = text;
	}
	public DlgNotice(Context context,String title,String text) {
		super(context);
		this.title = title;
		this.text = text;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView or the platform throws; it hides the
		// window's own title so only the layout's title view shows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_notice);
		
		ImageButton img_close = (ImageButton)this.findViewById(R.id.imgbtn_dlg);
		img_close.setOnClickListener(this);
		
			
		TextView dlg_title = (TextView) this.findViewById(R.id.tv_dlg_title);
		TextView dlg_text = (TextView) this.findViewById(R.id.tv_dlg_text);
		
		// A null or empty string leaves the layout's default text in place.
		if(title != null && !title.equals("")){
			dlg_title.setText(title);
		}
		if (text != null && !text.equals("")) {
			// Each literal "&nbsp" becomes a space, so "a&nbspb" shows as "a b".
			dlg_text.setText(text.replace("&nbsp", " "));
		}
	}

	@Override
	public void onClick(View v) {
		cancel();
	}
}
