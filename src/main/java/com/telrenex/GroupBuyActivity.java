/*
 * Lists four group-buying sites in a grid and opens the selected one in WebActivity with title and
 * webpath extras. setGiveView builds SimpleAdapter rows from the parallel imgId and textStrings
 * arrays. The click handler turns a grid position back into the matching label and a hard-coded
 * URL. gridView is assigned only in init, so init has to precede setGiveView and the listener
 * registration in onCreate.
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

public class GroupBuyActivity extends Activity {
	private GridView gridView;
	/**
	 * Paired with textStrings by index; it needs at least one entry per label or setGiveView
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private int[] imgId = { R.drawable.web1, R.drawable.web2, R.drawable.web6,R.drawable.web7
			 };
	private String[] textStrings = { "糯米团购", "拉手团购", "美团团购","窝窝团购"};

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
				Intent intent = new Intent(GroupBuyActivity.this, WebActivity.class);
				// imageIndex is the adapter position, equal to the textStrings index used when the
				// rows were built. Any position beyond the listed cases starts nothing.
				switch (imageIndex) {
					case 0:
						intent.putExtra("title", textStrings[0]);
						intent.putExtra("webpath", "http://www.nuomi.com");
						startActivity(intent);
						break;
					case 1:
						intent.putExtra("title", textStrings[1]);
						intent.putExtra("webpath", "http://www.lashou.com");
						startActivity(intent);
						break;
					case 2:
						intent.putExtra("title", textStrings[2]);
						intent.putExtra("webpath", "http://i.meituan.com");
						startActivity(intent);
						break;
					case 3:
						intent.putExtra("title", textStrings[3]);
						intent.putExtra("webpath", "http://m.55tuan.com");
						startActivity(intent);
						break;
				}
			}

		});
	}

	public void init(){
		TextView tv=(TextView)findViewById(R.id.tv_title);
		tv.setText("团购中心");
		gridView = (GridView) findViewById(R.id.gridview_life);
	}

	/**
	 * Has the one-View-argument public form Android requires for an onClick handler named in a
	 * layout.
	 */
	public void back(View view){
		finish();
	}
	public void setGiveView(){
		ArrayList<HashMap<String, Object>> meumList = new ArrayList<>();
		for (int i = 0; i < textStrings.length; i++) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("ItemImage", imgId[i]);
			map.put("ItemText", textStrings[i]);
			meumList.add(map);
		}
		// from and to arrays pair up by position: ItemImage fills R.id.ItemImage and ItemText
		// fills R.id.ItemText in every meunitem row.
		SimpleAdapter saMenuItem = new SimpleAdapter(this, meumList,R.layout.meunitem,
				new String[] { "ItemImage", "ItemText" }, new int[] {
				R.id.ItemImage, R.id.ItemText });
		gridView.setAdapter(saMenuItem);
	}
}
