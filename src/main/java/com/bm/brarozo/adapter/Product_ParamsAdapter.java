/*
 * List adapter for filter options: each row shows items[position] with a check box whose state is
 * read from checked[position] every time the row is drawn.
 */
package com.bm.brarozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brarozo.activity.R;

/**
 * 筛选条件选择列表：每行一个选项和对勾，对勾取自checked[position]
 */
public class Product_ParamsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] items;
	/**
	 * Kept as the caller's own array, not a copy, so flipping an entry there shows up the next
	 * time the row is drawn; it must be at least as long as items.
	 */
	private boolean[] checked;

	public Product_ParamsAdapter(Context context, String[] items, boolean[] checked) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.checked = checked;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; text and check state are set again on every call,
		// so no stale values carry over.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_product_parameter_filtrate_item, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.activity_product_parameter_filtrate_item_textView);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.activity_product_parameter_filtrate_item_checkBox);
		textView.setText(items[position]);
		checkBox.setChecked(checked[position]);
		return convertView;
	}
}
