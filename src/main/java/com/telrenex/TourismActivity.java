/*
 * Shows a four-item grid of travel booking sites, each opening in WebActivity. init fills two
 * parallel arrays of icons and labels, setGiveView turns them into adapter rows, and the click
 * listener maps a grid position to a fixed web address. The label at the same index is passed as
 * the page title, so init must run before setGiveView and before any click.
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

public class TourismActivity extends Activity{

	private GridView gridView;
	
	/**
	 * Parallel to textStrings: setGiveView indexes this array up to textStrings.length, so it must
	 * be at least as long.
	 */
	int[] imgId;//图片id
	
	String[] textStrings;//菜单名
	
	protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.life); 
        init();
        // Must follow init, which creates gridView and the arrays this reads.
        setGiveView();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TourismActivity.this, WebActivity.class);
				// The grid position equals the array index, so position 2 opens the third address
				// with textStrings[2] as its title; positions beyond 3 do nothing.
				switch(position) {
				
				case 0:
					intent.putExtra("webpath", "http://m.tuniu.com/");
					intent.putExtra("title", textStrings[0]);
					startActivity(intent);
					break;
				case 1:
					intent.putExtra("webpath", "http://m.lvmama.com/");
					intent.putExtra("title", textStrings[1]);
					startActivity(intent);
					break;
				case 2:
					intent.putExtra("webpath", "http://touch.dujia.qunar.com/");
					intent.putExtra("title", textStrings[2]);
					startActivity(intent);
					break;
				case 3:
					intent.putExtra("webpath", "http://m.cncn.com/");  
					intent.putExtra("title", textStrings[3]);
					startActivity(intent);
					break;
				}
			}
		});
    } 
	
	/**
	 * 初始化控件
	 */
	public void init() {
		((TextView)findViewById(R.id.tv_title)).setText("旅游度假");
		gridView = (GridView) findViewById(R.id.gridview_life);
		
		imgId = new int[]{
		R.drawable.web8,R.drawable.web9,R.drawable.web10,R.drawable.web11
		};
		
		textStrings = new String[]{
		"途牛旅游","驴妈妈旅游","去哪儿旅游","欣欣旅游"
		};
	}
	
	//返回
	public void back(View view) {
		finish();
	}
	
	/**
	 * 设置菜单内容
	 */
	public void setGiveView() { 
		 // Each row maps the keys "ItemImage" and "ItemText", which must match the from-array
		 // given to the SimpleAdapter below.
		 ArrayList<HashMap<String, Object>> MeumList = new ArrayList<HashMap<String, Object>>(); 
		 
		//装配图片ID
		 for (int i = 0; i < textStrings.length; i++) { 
			 HashMap<String, Object> map = new HashMap<String, Object>(); 
			 map.put("ItemImage", imgId[i]); 
			 map.put("ItemText", textStrings[i]); 
			 MeumList.add(map); 
		 } 
		 // SimpleAdapter binds each key to the view with the same position in the to-array, so the
		 // icon goes to R.id.ItemImage and the label to R.id.ItemText.
		 SimpleAdapter saMenuItem = new SimpleAdapter(this, MeumList, R.layout.meunitem, 
		 	new String[] { "ItemImage", "ItemText" }, new int[] { R.id.ItemImage, 
		 	R.id.ItemText }); 
		 gridView.setAdapter(saMenuItem); 
	} 
}
