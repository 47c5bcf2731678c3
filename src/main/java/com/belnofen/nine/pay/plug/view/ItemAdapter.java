/*
 * Lists the strings given to setData, one inflated row each, and looks up the row layout and its
 * view ids by name through Utils. getView shows the coating again on every bind, which undoes the
 * hide SlideCutListView applies to a slid row.
 */
package com.belnofen.nine.pay.plug.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnofen.nine.pay.plug.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已绑定卡列表的适配器：每行为 plug3_list_item，卡名显示在 list_tv，tv_coating 盖住可滑出的行。
 */
public class ItemAdapter extends BaseAdapter {
	private Context context;
	private List<String> data = new ArrayList<String>();

	public ItemAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's own list, not a copy, and redraws; a null list makes getCount throw.
	 */
	public void setData(List<String> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView may have its tv_coating hidden by an earlier swipe, so it is set back
	 * to VISIBLE each time.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(Utils.getLayout(context, "plug3_list_item"), parent, false);
		}
		((TextView) convertView.findViewById(Utils.getId(context, "list_tv"))).setText(data.get(position));
		convertView.findViewById(Utils.getId(context, "tv_coating")).setVisibility(View.VISIBLE);
		return convertView;
	}
}
