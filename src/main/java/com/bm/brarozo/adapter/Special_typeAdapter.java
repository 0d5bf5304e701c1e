/*
 * Builds a list adapter for topic categories, where each row shows a picture, a name and a content
 * text from one Special_type. Rows are recycled through a ViewHolder stored in the view tag. Each
 * row's picture is loaded asynchronously from its URL through FinalBitmap.
 */
package com.bm.brarozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.brarozo.entity.Special_type;
import com.brarozo.activity.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 类说明：专题分类
 */
public class Special_typeAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater inflater;

	/**
	 * Stored by reference and never null-checked, so it must not be null, since getCount calls
	 * size on it.
	 */
	private List<Special_type> list;

	/**
	 * 专题分类适配器的构造函数
	 *
	 * @param context
	 * @param list
	 */
	public Special_typeAdapter(Context context,
							   List<Special_type> list) {
		this.mContext = context;
		this.list = list;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder vh = null;

		// Only a new row is inflated and looked up; a recycled row gets its holder back from the
		// tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.activity_special_type_list_item, null);

			vh.iv_introduce = (ImageView) convertView
					.findViewById(R.id.special_type_item_imageView_pic);
			vh.tv_name = (TextView) convertView
					.findViewById(R.id.special_type_item_textView_name);
			vh.tv_content = (TextView) convertView
					.findViewById(R.id.special_type_item_textView_content);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Special_type special = list.get(position);

		// A new FinalBitmap is created on every getView call.
		FinalBitmap finalBitmap = FinalBitmap.create(this.mContext);
		// Resetting the image first keeps a recycled row from showing the previous item's picture
		// while the new one loads.
		vh.iv_introduce.setImageResource(R.drawable.ic_http_pic_error); // 设置加载图片前的默认图片
		finalBitmap.configLoadingImage(R.drawable.ic_http_pic_load); // 设置异冷加载时显示的图像
		// A failed load shows the same error image that was set as the placeholder.
		finalBitmap.configLoadfailImage(R.drawable.ic_http_pic_error); // 加载失败时显示的图像
		finalBitmap.display(vh.iv_introduce, special.getIntroduce_pic_url());

		vh.tv_name.setText(special.getName());

		vh.tv_content.setText(special.getContent());

		return convertView;
	}

	public class ViewHolder {
		public ImageView iv_introduce;
		public TextView tv_name;
		public TextView tv_content;

	}

}
