package com.telrenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrenex.ksb.R;
import com.util.IdCreater;
import com.util.MToast;
import com.util.MyApplication;
import com.util.NetworkCheck;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录主界面
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private Button btn_login;
	private Button btn_reg;
	private EditText text_name;
	private EditText text_password;
	private LoadProgressDialog mProgressDlg;
	private TextView text_copyright;

	/**
	 * Filled only in onClick from the current field contents, so they hold the values of the last
	 * login attempt.
	 */
	public String name;
	public String pass;
	public String md5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		init();

		/* 点击空白处退出软键盘 */
		findViewById(R.id.login_layout).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						// Returns false when nothing has focus so the touch is not consumed;
						// otherwise returns whether the keyboard was actually hidden.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						View focus = LoginActivity.this.getCurrentFocus();
						if (focus == null) {
							return false;
						}
						return imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);

					}
				});

		// 获取版权信息、检查版本
		getCopyRight();
	}

	/**
	 * 获取当前版本号（不包含内部版本号）
	 * 
	 */
	private String getVersionName() {

		// Stays empty if the package lookup throws, so getCopyRight then sees any non-empty server
		// version as different and shows the upgrade prompt.
		String localVersion = "";

		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			localVersion = packInfo.versionName;
			System.out.println("当前系统版本号：" + localVersion);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return localVersion;

	}

	/**
	 * 页面控件初始化
	 * 
	 */
	public void init() {
		text_name = (EditText) findViewById(R.id.text_name);
		text_password = (EditText) findViewById(R.id.text_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_login.setOnClickListener(this);
		btn_reg.setOnClickListener(this);

		text_copyright = (TextView) findViewById(R.id.copyright);

		// Shared by both async tasks, so init must run before getCopyRight or loginCheck is
		// called.
		mProgressDlg = new LoadProgressDialog(this);
	}

	/**
	 * 获取程序版权信息，检查版本信息
	 * 
	 */
	public void getCopyRight() {
		/*
		 * 异步任务获取版权信息，并检测网络
		 */
		new AsyncTask<String, Void, String>() {
			/**
			 * 最新修订的版本路径
			 */
			private String versionUrl;

			/**
			 * 启动准备工作，检测网络环境
			 */
			@Override
			protected void onPreExecute() {
				// The result of the check is not used; the request below runs regardless.
				new NetworkCheck(LoginActivity.this).CheckNetworkState();

				mProgressDlg.show();
			}

			@Override
			protected String doInBackground(String... params) {
				// 在后台线程完成，返回版权结果信息
				String copyrightJson = null;
				try {
					copyrightJson = HttpSubmitHelper.post(
							"https://m.payservice.example/app/login_init.asp", null,
							"UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
					mProgressDlg.dismiss();
				}
				return copyrightJson;
			}

			@Override
			protected void onPostExecute(String result) {
				mProgressDlg.dismiss();

				// A null reply and an empty reply both take the failure branch.
				if ((result != null) && !result.equals("")) {
					try {

						JSONObject jsonObj = new JSONObject(result);

						String copyright = jsonObj.getString("copyright");

						// The server sends the HTML entity; the TextView would show it literally,
						// so it is swapped for the symbol.
						copyright = copyright.replace("&copy;", "©");

						text_copyright.setText(copyright);

						versionUrl = jsonObj.getString("VersionUrl");
						String snumberNo = jsonObj.getString("snumberNo");
						String banklist = jsonObj.getString("banklist");
						String versionApk = jsonObj.getString("VersionApk");

						// Plain string inequality, not an ordering: an older or a newer server
						// value both trigger the prompt, and "1.2" versus "1.10" counts as
						// different.
						if (!versionApk.equals(getVersionName())) {

							new AlertDialog.Builder(LoginActivity.this)
									.setTitle("版本升级").setMessage("检测到最新版本，请及时更新！")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface arg0,
												int arg1) {
											Intent i = new Intent();
											i.setAction("android.intent.action.VIEW");
											// Hands the URL to whichever app handles ACTION_VIEW
											// for it; the download itself is outside this
											// activity.
											Uri uri = Uri.parse(versionUrl);
											i.setData(uri);
											startActivity(i);
										}

									})
									.setNegativeButton("下次再说",
											new DialogInterface.OnClickListener() {
												// The dismiss button does nothing beyond closing the
												// dialog.
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).create().show();
						}

						// Written whether or not the upgrade prompt was shown.
						HashMap<String, Object> hMap = MyApplication.getMyApp()
								.gethMap();
						hMap.put("versionUrl", versionUrl);
						hMap.put("snumberNo", snumberNo);
						hMap.put("banklist", banklist);

						hMap.put("versionApk", versionApk);

					} catch (Exception e) {
						e.printStackTrace();
						MToast.showToast(LoginActivity.this, "版权信息转换异常！");
					}
				} else {
					MToast.showToast(LoginActivity.this, "版权信息获取失败！");
				}
			}

		}.execute();

	}

	/**
	 * 启用异步任务处理进行登录验证并获取相关信息
	 */
	public void loginCheck(String url, Map<String, String> parms) {

		// params[0] is the URL and params[1] the parameter map, matching the order passed to
		// execute.
		new AsyncTask<Object, Void, String>() {

			@SuppressWarnings("unchecked")
			@Override
			protected String doInBackground(Object... params) {
				String jStr = null;
				try {
					jStr = HttpSubmitHelper.post(params[0].toString(),
							(Map<String, String>) params[1], "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
					mProgressDlg.dismiss();
				}

				return jStr;
			}

			@Override
			protected void onPreExecute() {
				mProgressDlg.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				mProgressDlg.dismiss();

				if (result != null) {
					try {
						// 检测Json转换，是否有异常
						JSONObject jObject = new JSONObject(result);

						// Case-sensitive comparison with "True"; any other value shows the
						// server's msg text instead.
						if (jObject.getString("flag").equals("True")) {
							Log.i("登陆成功信息：", result);

							JSONObject lgObject = jObject;

							// Pairs arrive as "code,label" separated by "|". Example: "1,A|2,B"
							// becomes "-1,不限|1,A|2,B", then "-1:不限|1:A|2:B", then "-1:不限,1:A,2:B",
							// and splits to three "code:label" entries. The prepended entry adds a
							// "-1" choice at the front.
							String paylist = "-1,不限|" + lgObject.getString("paylist");
							paylist = paylist.replace(",", ":");
							paylist = paylist.replace("|", ",");
							String[] payArray = paylist.split(",");

							// Same conversion as paylist, with no default entry prepended.
							String rflaglist = lgObject.getString("rflagList");
							rflaglist = rflaglist.replace(",", ":");
							rflaglist = rflaglist.replace("|", ",");
							String[] rflagArr = rflaglist.split(",");

							String wflaylist = lgObject.getString("wflagList");
							wflaylist = wflaylist.replace(",", ":");
							wflaylist = wflaylist.replace("|", ",");
							String[] wtimeArr = wflaylist.split(",");

							String lflaglist = lgObject.getString("lflagList");
							lflaglist = lflaglist.replace(",", ":");
							lflaglist = lflaglist.replace("|", ",");
							String[] lflagArr = lflaglist.split(",");

							HashMap<String, Object> hMap = MyApplication
									.getMyApp().gethMap();
							// The stored name comes from the text field, not from the reply.
							hMap.put("id", lgObject.getString("id"));
							hMap.put("name", String.valueOf(text_name.getText()));
							hMap.put("rname", lgObject.getString("rname"));
							hMap.put("notice", lgObject.getString("notice"));
							hMap.put("rprompt", lgObject.getString("rprompt"));
							hMap.put("auditFlag",
									lgObject.getString("auditFlag"));

							hMap.put("paylist", payArray);
							hMap.put("rflaglist", rflagArr);
							// The key is spelled "wflaylist"; readers of the shared map must use
							// that exact key.
							hMap.put("wflaylist", wtimeArr);
							hMap.put("lflaglist", lflagArr);
							// 跳转到 MainActivity
							Intent intent = new Intent(LoginActivity.this,
									MainActivity.class);
							startActivity(intent);
							// Finishing removes the login screen from the back stack, so pressing
							// back in MainActivity does not return here.
							finish();
							mProgressDlg.dismiss();

						} else {
							mProgressDlg.dismiss();
							Toast.makeText(LoginActivity.this,
									jObject.getString("msg"), Toast.LENGTH_LONG)
									.show();
						}

					} catch (JSONException e) {
						mProgressDlg.dismiss();
						e.printStackTrace();
						Toast.makeText(LoginActivity.this, "登录异常！",
								Toast.LENGTH_LONG).show();
					}

				} else {
					mProgressDlg.dismiss();
					Toast.makeText(LoginActivity.this, "登录异常！",
							Toast.LENGTH_LONG).show();

				}
			}

		}.execute(url, parms);
	}

	/**
	 * 对键盘按钮操作设置处理事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:

			name = String.valueOf(text_name.getText());
			pass = String.valueOf(text_password.getText());

			// Computed over name followed by pass, before the empty check.
			md5 = IdCreater.crypt16(name + pass); // 签名计算

			// Only exactly empty strings are rejected; input of spaces alone is sent.
			if (name.equals("") || pass.equals("")) {
				Toast.makeText(this, "用户名或密码不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				// 设置参数，访问数据服务接口
				Map<String, String> params = new HashMap<String, String>();

				params.put("name", name);
				params.put("pass", pass);
				params.put("md5", md5);
				loginCheck("https://m.payservice.example/app/login4.asp", params);
			}

			break;
		case R.id.btn_reg:
			Intent intent = new Intent(LoginActivity.this, RegActivity.class);
			this.startActivity(intent);

			break;
		default:
			break;
		}
	}

}
