/*
 * Lets the user change their password. onClick checks that the old password is filled, that the
 * new one is filled and that it matches the confirmation, then starts UpassTask. The task signs
 * name, old and new password with crypt16, posts them, and shows the server's msg field as a
 * toast. A Handler toggles the progress dialog: message 1 shows it before the task starts and
 * message 0 cancels it when the result arrives.
 */
package com.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telrenex.HttpSubmitHelper;
import com.telrenex.LoadProgressDialog;
import com.telrenex.ksb.R;
import com.util.IdCreater;
import com.util.MToast;
import com.util.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpassUI extends Activity implements View.OnClickListener {
	private EditText uPass,uPass2,uPass3;
	private Handler mHandler;
	private LoadProgressDialog mProgressDlg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upass);
		mProgressDlg = new LoadProgressDialog(this);
		// A message with what 0 cancels the dialog, and any other value shows it.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what==0) {
					mProgressDlg.cancel();
				}else {
					mProgressDlg.show();
				}
			}
		};
		ViewGroup vg = (ViewGroup)findViewById(R.id.upass_content_root);
		// The three fields are taken by child position 0, 1 and 2 of the root layout, so
		// reordering the layout changes which field is which.
		uPass = (EditText)vg.getChildAt(0);//获取原始密码
		uPass2 = (EditText)vg.getChildAt(1);//获取新密码
		uPass3 = (EditText)vg.getChildAt(2);//获取确认密码
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.btn_reset).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title)).setText("修改密码");
	}

	public void onClick(View v) {
		if(R.id.btn_submit ==v.getId()){
			//提交
			String  upass = uPass.getText().toString();
			String upas2 = uPass2.getText().toString();
			String upas3 = uPass3.getText().toString();
			// The checks run in order and stop at the first failure, so only one error is shown at
			// a time.
			if (upass.length() <1) {
				uPass.setError("原始密码不能为空");
			}else if(upas2.length() <1){
				uPass2.setError("新密码不能为空");
			}else if (!upas2.equals(upas3)) {
				uPass3.setError("两次输入的密码不一致!");
			}else{
				mHandler.sendEmptyMessage(1);
				// 提交数据
				new UpassTask().execute();
			}
		}else{//重置
			// Any click other than submit is treated as reset, which clears all three fields.
			uPass3.setText("");
			uPass2.setText("");
			uPass.setText("");
		}

	}

	public void back(View view){
		finish();
	}

	final class UpassTask extends AsyncTask<Void,Void,String>{

		@Override
		protected String doInBackground(Void... arg0) {
			// 获得用户名和密码，用于签名
			String name = (String) MyApplication.getMyApp().gethMap().get("name");
			System.out.println("修改密码时的name:" + name);
			String pass = uPass.getText().toString();
			String newpass = uPass2.getText().toString();
			// 对用户名、原始密码、修改后的密码签名
			String md5 = IdCreater.crypt16(name + pass + newpass);
			Map<String, String> params = new HashMap<String, String>();
			// 传入用户名、原始密码、修改后的密码、md5签名
			params.put("name", name);
			params.put("pass",pass);
			params.put("newpass", newpass);
			params.put("md5", md5);
			//修改密码接口
			String url = "https://m.payapp.example/app/pwd.asp";
			String result;
			try {
				result = HttpSubmitHelper.post(url, params,"utf-8");
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the exception message becomes the result, which onPostExecute then
				// tries to parse as JSON.
				result = e.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mHandler.sendEmptyMessage(0);
			try {
				// A null result is parsed as an empty string, which throws JSONException. So a
				// missing response, a non-JSON one, or a JSON object without msg all show the
				// generic error toast.
				JSONObject object = new JSONObject(result == null ? "" : result);
				MToast.showToast(UpassUI.this, object.getString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
				MToast.showToast(UpassUI.this, "修改密码异常！");
			}
		}
	}
}
