/*
 * Turns data into SimpleAdapters that bind each row's "key" and "value" entries to the two text
 * views of one row layout. Array input is first split by arraytoList into one map per element.
 * List-of-map input is used as given, so its maps must already use those two keys.
 */
package com.util;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.telrenex.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//静态工具类
//数据转适配器
public class UtilsListToAdapter {
	/**
	 * 数组转成为适配器
	 * str == (key:value)
	 */
	public static SimpleAdapter listToAdapter (Context context, String[] str){
	
		SimpleAdapter adapter = new SimpleAdapter(context, arraytoList(str),		
			R.layout.paylist_sp, new String[] { "key", "value" },		
			new int[] { R.id.paylist_key, R.id.paylist_value });
			
		return adapter;
	}
	
	/**
	 * Map转成为适配器
	 * listmap == (key-value)
	 */
	public static SimpleAdapter listmapToAdapter (Context context, List<Map<String,String>> listmap){
		
		SimpleAdapter adapter = new SimpleAdapter(context, listmap,		
			R.layout.paylist_sp, new String[] { "key", "value" },		
			new int[] { R.id.paylist_key, R.id.paylist_value });
			
		return adapter;
	}
	 
	/**
	 * 将数组转化成为HashMap键值对形式
	 * str == (key:value)
	 */
	public static List<HashMap<String, String>> arraytoList(String[] str) {
		
		
		// The result keeps the array's order, so row n shows element n.
		List<HashMap<String, String>> listHM=new ArrayList<HashMap<String, String>>();
		
		for(String values:str){
			HashMap<String, String> map = new HashMap<String, String>();
			// Splits at the first colon, so "a:b:c" gives key "a" and value "b:c". Each element
			// needs a colon: without one, indexOf gives -1 and substring throws.
			String subkey = values.substring(0,values.indexOf(":"));
			String subvalue = values.substring(values.indexOf(":")+1,values.length());
			
			map.put("key", subkey);
			map.put("value", subvalue);
			
			listHM.add(map);
			
		}
				
		return listHM;
	}

}
