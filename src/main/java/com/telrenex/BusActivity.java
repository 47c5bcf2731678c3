/*
 * Shows a two-item grid of bus-ticket sites and opens the chosen one in WebActivity. onCreate must
 * call init before setGiveView and before attaching the click listener, because init is what
 * assigns gridView. setGiveView turns parallel image and label arrays into SimpleAdapter rows. The
 * listener maps the clicked position to a title and URL, passed as the title and webpath extras.
 */
package com.telrenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telrenex.ksb.R;
import com.ui.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class BusActivity extends Activity {
	private GridView gridView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life);
		init();
		setGiveView();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int imageIndex,
									long id) {
				Intent intent = new Intent(BusActivity.this, WebActivity.class);
				// Positions follow the label order in setGiveView, and a position without a case
				// opens nothing. The titles here are separate literals that must be kept in step
				// with those labels.
				switch (imageIndex) {
					case 0:
						intent.putExtra("title", "携程汽车票");
						intent.putExtra("webpath",
								"http://m.ctrip.com/webapp/train/index.html#busindex");
						startActivity(intent);
						break;
					case 1:
						intent.putExtra("title", "艺龙汽车票");
						intent.putExtra("webpath", "http://bus.elong.com");
						startActivity(intent);
						break;
				}
			}

		});
	}

	public void init(){
		TextView tv=(TextView)findViewById(R.id.tv_title);
		tv.setText("汽车票预订");
		gridView = (GridView) findViewById(R.id.gridview_life);
	}

	/**
	 * Public with a single View parameter, the shape Android needs for a click handler declared in
	 * a layout.
	 */
	public void back(View view){
		finish();
	}
	public void setGiveView(){
		// imgId[i] is read for every label index, so imgId must be at least as long as
		// textStrings.
		final int[] imgId = { R.drawable.web3,R.drawable.web4};
		final String[] textStrings = { "携程汽车票","艺龙汽车票"};
		ArrayList<HashMap<String, Object>> meumList = new ArrayList<>();
		for (int i = 0; i < textStrings.length; i++) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("ItemImage", imgId[i]);
			map.put("ItemText", textStrings[i]);
			meumList.add(map);
		}
		// Keys ItemImage and ItemText are bound in order to the views R.id.ItemImage and
		// R.id.ItemText in each meunitem row.
		SimpleAdapter saMenuItem = new SimpleAdapter(this, meumList,R.layout.meunitem,
				new String[] { "ItemImage", "ItemText" }, new int[] {
				R.id.ItemImage, R.id.ItemText });
		gridView.setAdapter(saMenuItem);
	}
}
