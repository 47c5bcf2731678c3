/*
 * Full-screen screen that renders the agreement text from NativeServ.agreement() as HTML under a
 * fixed title. It registers with PluginApplication on creation, then routes both header icons
 * through onclicked. The detail icon simply closes this screen and leaves the payment running. The
 * quit icon asks for confirmation and, on OK, exits the whole plugin with code "1".
 */
package com.belnofen.nine.pay.plug.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnofen.nine.pay.plug.natives.NativeServ;
import com.belnofen.nine.pay.plug.serv.PluginApplication;
import com.belnofen.nine.pay.plug.utils.Utils;
import com.belnofen.nine.pay.plug.view.NoticeMsgDialog;

public class HelpActivity extends Activity {
	private LayoutInflater pLayoutInflater;
	private TextView helptext;
	private TextView title;
	private ImageView iv_detail;
	private ImageView iv_quit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PluginApplication.getInstance().addActivity(this);
		// Both the title-bar removal and the fullscreen flag must be set before setContentView to
		// take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		pLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = pLayoutInflater.inflate(Utils.getLayout(this, "plug3_help"), null);
		setContentView(v);
		helptext = (TextView) v.findViewById(Utils.getId(this, "tv_helptext"));
		// Parsed as HTML, so markup in the agreement shows as styled text rather than literal
		// tags.
		helptext.setText(Html.fromHtml(NativeServ.agreement()));
		int id = Utils.getId(this, "tv_title");
		title = (TextView) v.findViewById(id);
		title.setText("快捷支付用户协议");
		iv_detail = (ImageView) v.findViewById(Utils.getId(this, "iv_detail"));
		iv_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onclicked(v);
			}
		});
		iv_quit = (ImageView) v.findViewById(Utils.getId(this, "iv_quit"));
		iv_quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onclicked(v);
			}
		});
	}

	/**
	 * Tells the two icons apart by view id; the null checks skip a branch whose icon was never
	 * assigned.
	 */
	private void onclicked(View v) {
		if (iv_detail != null && v.getId() == iv_detail.getId()) {
					finish();
		} else if (iv_quit != null && v.getId() == iv_quit.getId()) {
			// Same confirmation the bank list shows on the back key; only OK ends the payment, and
			// dismissing the dialog leaves this screen open.
			final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",
					"您要终止本次交易么？");
			msgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
				@Override
				public void onOK() {
					msgDialog.dismiss();
					PluginApplication.getInstance().exit(HelpActivity.this, "1",
							"支付被强制中断（如用户按下返回键）");
				}
			});
			msgDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
