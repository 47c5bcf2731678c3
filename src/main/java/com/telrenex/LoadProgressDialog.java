/*
 * A Dialog themed with Theme_Dialog_Custom that shows the ag_load layout once created. Touches
 * outside it never dismiss it.
 */
package com.telrenex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.telrenex.ksb.R;

public class LoadProgressDialog extends Dialog{
	public LoadProgressDialog(Context context) {
		super(context, R.style.Theme_Dialog_Custom);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ag_load);
		this.setCanceledOnTouchOutside(false);
	}
	
}
