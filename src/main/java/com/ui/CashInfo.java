/*
 * Shows the details of one withdrawal record as a two-column label/value list. onCreate reads the
 * record id from the "sid" extra and the user name from the application map, then builds a GET URL
 * signed with IdCreater.crypt16 of name followed by id. getRecordInfoData fetches the JSON on a
 * background thread, copies its fields into the instance strings, pairs them with the fixed labels
 * in infokey and binds the pairs to the list view.
 */
package com.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telrenex.LoadProgressDialog;
import com.telrenex.ksb.R;
import com.util.IdCreater;
import com.util.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CashInfo extends Activity {
	private HttpClient client;
	private LoadProgressDialog mProgressDlg;
	private ListView listView;
	private String id;
	private String sid;
	/**
	 * name and rname come from the application map, not from the server reply, and fill label
	 * slots 3 and 4.
	 */
	private String name,rname;// 用户名
	private String flag,income,rtype,bank,fee,over,adate;
	
	/**
	 * Labels for the left column; their order must match infovalue index for index, because both
	 * arrays are read with the same loop index.
	 */
	private String[] infokey={"订单ID","结算状态","用户名","真实姓名","提现金额","提现方式","下发银行","手续费","实发金额","充值时间"};
	String[] infovalue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.records_info);
		init();
		// init must run first so that name and id are set; the md5 parameter covers their plain
		// concatenation, so name "bob" and id "12" hash "bob12".
		String url = "https://m.cashapp.example/app/withdrawShow.asp" + "?name=" + name + "&id=" + id
				+ "&md5=" + IdCreater.crypt16(name+id);
		getRecordInfoData(url);
	}


	public void init() {
		TextView title_tv = (TextView) findViewById(R.id.tv_title);
		title_tv.setText("提现列表详情");
		listView = (ListView) findViewById(R.id.records_info_listView);
		Intent intent = getIntent();
		// The extra key is "sid", the same key CashList puts when a row is tapped.
		id = intent.getStringExtra("sid");
		name = (String) MyApplication.getMyApp().gethMap().get("name");
		rname = (String) MyApplication.getMyApp().gethMap().get("rname");
		client = new DefaultHttpClient();
		mProgressDlg = new LoadProgressDialog(this);
	}

	/** 连接服务器并返回数据 */
	public void getRecordInfoData(String strUrl) {
		AsyncTask<String, Void, JSONObject> task = new AsyncTask<String, Void, JSONObject>() {

			@Override
			protected void onPreExecute() {
				mProgressDlg.show();
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				
				JSONObject json = null;
				
				System.out.println("url>>>>" + params[0]);
				HttpGet get = new HttpGet(params[0]);
				HttpResponse res;
				try {
					res = client.execute(get);
					String str = EntityUtils.toString(res.getEntity());
					// If the network call or the JSON parse fails, json stays null, which
					// onPostExecute takes as nothing to show.
					json = null;
					try {
						json = new JSONObject(str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mProgressDlg.dismiss();
				} 

				return json;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// The dialog is dismissed before the result is checked, so it does not stay up
				// when the request failed.
				mProgressDlg.dismiss();
					if (result == null) {
						return;
					}
					try {
						// getString throws if any key is missing; the method then returns and the
						// list keeps whatever adapter it already had, which is none on the first
						// load.
						sid = result.getString("sid");
						flag=result.getString("flag");
						income=result.getString("income");
						rtype=result.getString("rtype");
						bank=result.getString("bank");
						fee=result.getString("fee");
						over=result.getString("over");
						adate=result.getString("adate");
						
						// Ten values in the same order as infokey; sid comes from the reply, while
						// name and rname come from init.
						infovalue=new String[]{sid,flag,name,rname,income,rtype,bank,fee,over,adate};
						
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					List<HashMap<String,String>> listmap=new ArrayList<HashMap<String,String>>();
					
					HashMap<String,String>map;
					// Each row is a map with "key" and "value", bound to the info_key and
					// info_value views below.
					for (int i = 0; i < infokey.length; i++) {
				    	map=new HashMap<String,String>();
				    	map.put("key", infokey[i]);
				    	map.put("value", infovalue[i]);
				    	listmap.add(map);
				    }
					SimpleAdapter adapter = new SimpleAdapter(CashInfo.this,listmap,
							R.layout.record_info_list, new String[] {  "key","value" }, new int[] { 
								R.id.info_key,R.id.info_value });
						listView.setAdapter(adapter);
					
				
			}

		};

		task.execute(new String[] { strUrl });
	}
	
	public void back(View v) {
		finish();
	}

}
