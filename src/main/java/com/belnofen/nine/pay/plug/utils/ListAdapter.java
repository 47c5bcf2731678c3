/*
 * Shows a list of strings as rows, each with a text label and a radio image, and marks the row at
 * curr_item as selected. The owner passes the new and previous selected positions to updateIndex.
 * getView then rebinds a recycled row only when needed, using the view's tag to remember which
 * position that row last showed.
 */
package com.belnofen.nine.pay.plug.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
	ArrayList<String> values = new ArrayList<String>();
	private int last_item=0;
	private int curr_item=0;
	private Context context;
	LayoutInflater li;
	public ListAdapter(Context context, ArrayList<String> values) {
		this.context = context;
		this.values = values;
		li = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater)context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(Utils.getDrawable(context,"pluglist_item"),parent,false);
		}else{
			// a view still showing this row needs refreshing only if it was or is the selected row
			if(position!=last_item&&position!=curr_item&&Integer.valueOf(position).equals(convertView.getTag())){
				return convertView;
			}
		}
		// The tag records the position this view now shows, which the shortcut above reads back on
		// later calls.
		convertView.setTag(position);

		TextView tv = (TextView) convertView.findViewById(Utils.getId(context, "list_tv"));
		tv.setText(values.get(position));

		ImageView img = (ImageView) convertView.findViewById(Utils.getId(context, "list_img"));
		// Only curr_item gets the selected image; every other row, including last_item, is reset
		// to unselected.
		if(position==curr_item){
			img.setBackgroundDrawable(context.getResources().getDrawable(Utils.getDrawable(context,"radio_sel")));
		}else{
			img.setBackgroundDrawable(context.getResources().getDrawable(Utils.getDrawable(context, "radio_unsel")));
		}
		return convertView;
	}

	public void updateIndex(int curr_item,int last_item){
		this.curr_item = curr_item;
		this.last_item = last_item;
	}
}
