/*
 * Loads the user's bank account entries and lists each one as seven text fields. onCreate builds a
 * query URL from the name in the application map and its md5 value, then starts MyTask. MyTask
 * posts to that URL, parses a JSON array into lists of seven strings and hands them to MyAdapter.
 * The adapter is attached only after the task finishes, so until then no adapter is set. Each
 * inner list's positions map one-to-one onto the seven TextViews in the row layout.
 */
package com.ui;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrenex.ksb.R;
import com.util.IdCreater;
import com.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment3 extends ListFragment {
	private MyAdapter adapter;
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new MyAdapter(getActivity());
		String name = (String) MyApplication.getMyApp().gethMap().get("name");
		String md5 = IdCreater.crypt16(name);
		// name is percent-encoded with Uri.encode so spaces and non-ASCII characters survive in
		// the query string; md5 is appended without encoding.
		path = "https://m.payservice.example/app/bankInfo.asp?name=" + Uri.encode(name) + "&md5="
				+ md5;
		new MyTask().execute(new String[] { path });
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.f3, null);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	};

	/**
	 * Caches the seven TextViews of a row so that a recycled view skips the findViewById lookups.
	 */
	public class ViewHolder {
		public TextView text1;
		public TextView text2;
		public TextView text3;
		public TextView text4;
		public TextView text5;
		public TextView text6;
		public TextView text7;
	}

	public class MyTask extends
			AsyncTask<String, Void, List<List<String>>> {
		/**
		 * Filled inside doInBackground; if parsing fails midway, the rows added before the failure
		 * are still returned.
		 */
		List<List<String>> list = new ArrayList<List<String>>();

		@Override
		protected List<List<String>> doInBackground(String... params) {
			// 获得请求的客户端
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(params[0]);

			try {
				// 发送请求，得到的是响应
				HttpResponse response = httpClient.execute(httpRequest);
				// 得到响应的值String
				String strResult = EntityUtils.toString(response.getEntity());

				// Each element must have all seven keys; a missing key throws JSONException, which
				// ends the loop at that element.
				JSONArray jsonArray = new JSONArray(strResult);
				for (int i = 0; i < jsonArray.length(); i++) {
					List<String> item = new ArrayList<String>();
					JSONObject obj = jsonArray.getJSONObject(i);
					String bank = obj.getString("bank");
					String branches = obj.getString("branches");
					String subbranch = obj.getString("subbranch");
					String bankCard = obj.getString("bankCard");
					String aname = obj.getString("aname");
					String province = obj.getString("province");
					String city = obj.getString("city");

					// This order fixes the index used in getView: 0 bank, 1 branches, 2 subbranch,
					// 3 bankCard, 4 aname, 5 province, 6 city.
					item.add(bank);
					item.add(branches);
					item.add(subbranch);
					item.add(bankCard);
					item.add(aname);
					item.add(province);
					item.add(city);

					list.add(item);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after both success and a caught failure, releasing the client's connections
			// before returning.
			httpClient.getConnectionManager().shutdown();
			return list;
		}

		@Override
		protected void onPostExecute(List<List<String>> list) {

			// The list is stored before the adapter is attached, so getCount already sees the
			// parsed rows.
			adapter.getbank(list);
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	};

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private List<List<String>> list;

		public MyAdapter(Context mContext) {
			this.mContext = mContext;
			mInflater = LayoutInflater.from(this.mContext);
		}

		/**
		 * Replaces the backing list by reference; if the adapter is already attached,
		 * notifyDataSetChanged must follow.
		 */
		public void getbank(List<List<String>> list) {
			this.list = list;

		}

		@Override
		public int getCount() {
			// Returns 0 while no list has been supplied, so an adapter attached early shows an
			// empty list.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means a fresh row: inflate it and store a new holder in its tag;
			// otherwise reuse the holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_f3, null);

				holder.text1 = (TextView) convertView
						.findViewById(R.id.text1_f3);
				holder.text2 = (TextView) convertView
						.findViewById(R.id.text2_f3);
				holder.text3 = (TextView) convertView
						.findViewById(R.id.text3_f3);
				holder.text4 = (TextView) convertView
						.findViewById(R.id.text4_f3);
				holder.text5 = (TextView) convertView
						.findViewById(R.id.text5_f3);
				holder.text6 = (TextView) convertView
						.findViewById(R.id.text6_f3);
				holder.text7 = (TextView) convertView
						.findViewById(R.id.text7_f3);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			System.out.println("list.get(position)>>>" + list.get(position));
			System.out.println("list.get(position).get(0)>>>"
					+ list.get(position).get(0));
			holder.text1.setText(list.get(position).get(0));
			holder.text2.setText(list.get(position).get(1));
			holder.text3.setText(list.get(position).get(2));
			holder.text4.setText(list.get(position).get(3));
			holder.text5.setText(list.get(position).get(4));
			holder.text6.setText(list.get(position).get(5));
			holder.text7.setText(list.get(position).get(6));

			return convertView;
		}

	}
}
