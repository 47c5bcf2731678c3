/*
 * Collects four personal fields, signs them together with the logged-in name and posts them to the
 * save service off the main thread. onClick checks the fields in order and builds the form and its
 * 16-character signature. The AsyncTask then shows a progress dialog, posts, reports the server's
 * msg and closes the screen when flag is True.
 */
package com.telrenex;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telrenex.ksb.R;
import com.util.Constant;
import com.util.IdCreater;
import com.util.MToast;
import com.util.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人信息验证：提交真实姓名、身份证号、银行卡号、手机号
 */
public class AuditActivity extends Activity implements View.OnClickListener {

	private EditText[] fields;
	/**
	 * KEYS and HINTS line up by index with fields, so the third box is sent as bankCard and, when
	 * it is empty, gets the hint at index 2.
	 */
	private static final String[] KEYS = { "fname", "no", "bankCard", "mobile" };
	private static final String[] HINTS = { "请输入真实姓名", "请输入身份证号", "请输入银行卡号", "请输入手机号" };
	private LoadProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audit);
		((TextView) findViewById(R.id.tv_title)).setText("个人信息验证");
		fields = new EditText[] { (EditText) findViewById(R.id.edit1_audit),
				(EditText) findViewById(R.id.edit2_audit),
				(EditText) findViewById(R.id.edit3_audit),
				(EditText) findViewById(R.id.edit4_audit) };
		findViewById(R.id.submit_audit).setOnClickListener(this);
		mDialog = new LoadProgressDialog(this);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// The name stored at login heads both the form and the signature string.
		String name = (String) MyApplication.getMyApp().gethMap().get("name");
		final Map<String, String> params = new HashMap<String, String>();
		StringBuilder sign = new StringBuilder(name);
		params.put("name", name);
		// Stops at the first empty box, marks it and gives it focus, so nothing is sent until all
		// four boxes are filled.
		for (int i = 0; i < fields.length; i++) {
			String value = fields[i].getText().toString().trim();
			if (TextUtils.isEmpty(value)) {
				fields[i].setError(HINTS[i]);
				fields[i].requestFocus();
				return;
			}
			params.put(KEYS[i], value);
			sign.append(value);
		}
		// The signature covers the name followed by the four values in field order, so reordering
		// fields changes its value.
		params.put("md5", IdCreater.crypt16(sign.toString()));

		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				mDialog.show();
			}

			@Override
			protected String doInBackground(Void... none) {
				try {
					// Any exception, a non-200 reply included, becomes a null result.
					return HttpSubmitHelper.post(Constant.SERVICE_PINFOSAVE, params, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				mDialog.dismiss();
				// A null result, or a reply without msg or flag, throws inside this try and ends
				// in the generic failure toast.
				try {
					JSONObject json = new JSONObject(result);
					MToast.showToast(AuditActivity.this, json.getString("msg"));
					// The comparison is exact, so only the text True closes the screen; any other
					// flag leaves the form open for another try.
					if ("True".equals(json.getString("flag"))) {
						finish();
					}
				} catch (Exception e) {
					MToast.showToast(AuditActivity.this, "提交失败，请稍后重试！");
				}
			}
		}.execute();
	}
}
