/*
 * Home screen opened after a successful login. It reads name, versionUrl, notice and auditFlag
 * from the MyApplication shared map that LoginActivity fills, so it depends on that login having
 * run first. auditFlag decides whether the grid shows only the audit entry or the full twelve-item
 * menu, and positions in that menu map to screens in the click listener. A RechargeTask posts the
 * user name and its crypt16 value, parses the reply with Gson into a Recharge list and hands it to
 * pconst. Back must be pressed twice within a second to leave.
 */
package com.telrenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.entity.Recharge;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrenex.ksb.R;
import com.ui.CashList;
import com.ui.CashUI;
import com.ui.HelpUI;
import com.ui.PayForMeUI;
import com.ui.RecordsList;
import com.ui.UpassUI;
import com.ui.UserCenter;
import com.util.IdCreater;
import com.util.MyApplication;
import com.util.pconst;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {
	private GridView gridView;
	private LoadProgressDialog mProgressDlg;

	private String name;
	private String versionUrl;

	/**
	 * Assigned on the background thread and also handed to pconst; keeps its previous value when a
	 * request fails.
	 */
	List<Recharge> recharges = null;
	/**
	 * Zero means no back press has been recorded yet.
	 */
	private long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		init();

		showNotice();

		// toString throws if the shared map has no auditFlag entry.
		String auditFlag = MyApplication.getMyApp().gethMap().get("auditFlag")
				.toString();

		setGiveView(auditFlag); // 建立九宫格界面切换显示

		new RechargeTask().execute();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 该方法传递了4个参数 [第一个参数]parent：这是一个AdapterView参数,如果AdapterView是ListView,那么这个参数就是ListView对象<br/>
			 * [第二个参数]view:这是用户实际点击的对象
			 * [第三个参数]position:你点击对象在AdapterView组件中所处的位置,位置从0开始计算 [第四个参数]id:你所点击的数据行的行号
			 */
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int imageIndex, long arg3) {
				// A single child means the audit-only layout, so any click opens AuditActivity. In
				// the full menu position p shows textStrings[p + 1], because the list is built
				// from index 1; for example, position 7 is "话费充值" and only shows the toast.
				if (gridView.getChildCount() == 1) {
					startActivity(new Intent(MainActivity.this,
							AuditActivity.class));
				} else {

					switch (imageIndex) {

					case 0:
						startActivity(new Intent(MainActivity.this,
								PayForMeUI.class));

						break;
					case 1:
						startActivity(new Intent(MainActivity.this,
								RecordsList.class));

						break;
					case 2:
						startActivity(new Intent(MainActivity.this,
								CashUI.class));

						break;
					case 3:
						startActivity(new Intent(MainActivity.this,
								CashList.class));

						break;
					case 4:
						startActivity(new Intent(MainActivity.this,
								UpassUI.class));

						break;

					case 5:
						startActivity(new Intent(MainActivity.this,
								HelpUI.class));

						break;
					case 6:
						startActivity(new Intent(MainActivity.this,
								UserCenter.class));

						break;
					case 7:
						Toast.makeText(MainActivity.this, "开发中，敬请期待！",
								Toast.LENGTH_SHORT).show();
						break;
					case 8:
						startActivity(new Intent(MainActivity.this,
								FlightActivity.class));

						break;
					case 9:
						startActivity(new Intent(MainActivity.this,
								HotelActivity.class));

						break;
					case 10:
						Toast.makeText(MainActivity.this, "开发中，敬请期待！",
								Toast.LENGTH_SHORT).show();

						break;
					case 11:
						Toast.makeText(MainActivity.this, "开发中，敬请期待！",
								Toast.LENGTH_SHORT).show();

						break;
					default:
						Toast.makeText(MainActivity.this, "开发中，敬请期待！",
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		});

	}

	/**
	 * 页面控件初始化
	 */
	private void init() {
		gridView = (GridView) findViewById(R.id.activity_main_gridView);
		mProgressDlg = new LoadProgressDialog(this);
		name = (String) MyApplication.getMyApp().gethMap().get("name");
		versionUrl = (String) MyApplication.getMyApp().gethMap()
				.get("versionUrl");

	}

	/**
	 * 简单适配器，初始图和字符窜
	 * 
	 */
	public void setGiveView(String auditFlag) {
		// Parallel arrays: index 0 is the audit entry, 1 to 12 the full menu. Adding an item means
		// changing both arrays and the switch in onItemClick.
		int imgId[] = { R.drawable.auditbg, R.drawable.home1, R.drawable.home2,
				R.drawable.home3, R.drawable.home4, R.drawable.home5,
				R.drawable.home6, R.drawable.home7, R.drawable.home8,
				R.drawable.home9, R.drawable.home10, R.drawable.home11,
				R.drawable.home12 };
		String textStrings[] = { "个人信息验证", "移动收款", "充值列表", "我要提现", "提现列表",
				"修改密码", "使用帮助", "用户中心", "话费充值", "机票预订", "酒店预订","水电气缴费", "信用卡还款" };

		ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
		// Any value other than exactly "1", including an empty one, shows only the audit entry.
		if (!auditFlag.equals("1")) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", imgId[0]);
			map.put("ItemText", textStrings[0]);
			meumList.add(map);
		} else {
			for (int i = 1; i < textStrings.length; i++) {

				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("ItemImage", imgId[i]);
				map.put("ItemText", textStrings[i]);
				meumList.add(map);
			}
		}

		// Keys and view ids are matched by position: ItemImage to the image view, ItemText to the
		// text view.
		SimpleAdapter saMenuItem = new SimpleAdapter(this, meumList,
				R.layout.meunitem, new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.ItemImage, R.id.ItemText });
		gridView.setAdapter(saMenuItem);

	}

	/**
	 * 显示系统通知
	 */
	private void showNotice() {

		String notice = (String) MyApplication.getMyApp().gethMap()
				.get("notice");

		// Skips a null, empty or exactly "&nbsp" notice; otherwise every "&nbsp" is turned into a
		// space before showing.
		if ((notice != null) && !notice.equals("") && !notice.equals("&nbsp")) {
			notice = notice.replace("&nbsp", " ");
			new AlertDialog.Builder(this).setTitle("系统通知").setMessage(notice)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {

						}

					}).create().show();
		}

	}

	/**
	 * 异步任务加载充值列表数据
	 * 
	 */
	class RechargeTask extends AsyncTask<Void, Void, List<Recharge>> {

		public RechargeTask() {

		}

		@Override
		protected void onPreExecute() {
			mProgressDlg.show();

		}

		@Override
		protected List<Recharge> doInBackground(Void... ps) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("name", name);
			// Here the crypt16 value is taken over the name alone, unlike the login request, which
			// uses name followed by pass.
			params.put("md5", IdCreater.crypt16(name));

			try {
				String str = HttpSubmitHelper.post(
						"https://m.payservice.example/app/recharge.asp", params, "utf-8");

				// The anonymous TypeToken subclass keeps the generic List<Recharge> type, which
				// Gson needs to build Recharge elements.
				Type listType = new TypeToken<List<Recharge>>() {
				}.getType();
				Gson gson = new Gson();
				// If the post or parsing throws, pconst is not updated and the returned list is
				// whatever recharges held before, null on the first run.
				recharges = gson.fromJson(str, listType);
				pconst.setRecharges(recharges);

			} catch (Exception e) {
				e.printStackTrace();
				mProgressDlg.dismiss();
			}

			return recharges;

		}

		@Override
		protected void onPostExecute(List<Recharge> result) {
			// The result is not used here; only the dialog is dismissed.
			super.onPostExecute(result);

			mProgressDlg.dismiss();

		}
	}

	/**
	 * 监听返回键，双击退出系统
	 */
	@Override
	public void onBackPressed() {
		// Example: a press at 5000 ms records the time; a second at 5800 ms (800 < 1000) finishes,
		// while one at 6200 ms shows the toast again and restarts the window from 6200.
		if (lastClickTime <= 0) {
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			lastClickTime = System.currentTimeMillis();
		} else {
			long currentClickTime = System.currentTimeMillis();
			if (currentClickTime - lastClickTime < 1000) {
				finish();
			} else {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				lastClickTime = currentClickTime;
			}

		}
	}

}
