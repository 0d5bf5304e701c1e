package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.entity.Commodity;
import com.bm.brarozo.entity.CommodityOrder;
import com.brarozo.activity.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品订单的评价详情（对每个商品和商家的评价）
 */
public class CommodityOrderEvaluationDetailActivity extends Activity {

	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private LinearLayout layout_main = null;
	private TextView tv_merchant = null;// 商家
	private TextView tv_adddate = null;// 评价时间
	private ListView lv_list = null;// 商品评价
	private RatingBar ratingBar_merchant = null;// 商家星级
	private TextView tv_merchant_content = null;// 商家评价内容
	private List<Commodity> list_commodity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_evaluate_detail);

		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("评价详情");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		layout_main = (LinearLayout) findViewById(R.id.commodity_evaluate_detail_linearLayout_main);
		tv_merchant = (TextView) findViewById(R.id.commodity_evaluate_detail_textView_merchant);
		tv_adddate = (TextView) findViewById(R.id.commodity_evaluate_detail_textView_adddate);
		lv_list = (ListView) findViewById(R.id.commodity_evaluate_detail_listView_list);
		ratingBar_merchant = (RatingBar) findViewById(R.id.commodity_evaluate_detail_ratingBar_merchant_star);
		tv_merchant_content = (TextView) findViewById(R.id.commodity_evaluate_detail_textView_product_comment_content);

		CommodityOrder commodityOrder = (CommodityOrder) getIntent().getSerializableExtra("commodityOrder");
		tv_merchant.setText("商家：" + commodityOrder.getMerchant());
		list_commodity = commodityOrder.getListCommodity();
		getCommentDetail(commodityOrder.getOid());
	}

	/**
	 * 获取订单的评价
	 */
	private void getCommentDetail(String orderId) {
		String url = "http://www.shop.example/mobi/settlementorder/queryorderCommentDetail.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15 * 1000);
		AjaxParams params = new AjaxParams();
		params.put("settlementId", orderId);
		params.put("userCode", getIntent().getStringExtra("user_id"));
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======订单评价详情=======" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0")) {
						Toast.makeText(CommodityOrderEvaluationDetailActivity.this, job.getString("error"),
								Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {
						JSONArray rArray = job.getJSONArray("data");
						for (int i = 0; i < rArray.length(); i++) {
							JSONObject object = rArray.optJSONObject(i);
							if (object.getString("commontState").equals("2")) {// 对商家的评价
								ratingBar_merchant.setRating(Integer.parseInt(object.getString("score")));
								tv_merchant_content.setText(object.getString("commonttext"));
								tv_adddate.setText(object.getString("adddate"));
							} else {// 对商品的评价
								for (Commodity commodity : list_commodity) {
									if (commodity.getSaleId().equals(object.getString("leatherid"))) {
										commodity.setScore(object.getString("score"));
										commodity.setContent(object.getString("commonttext"));
									}
								}
							}
						}
						lv_list.setAdapter(new MyAdapter());
						layout_main.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(CommodityOrderEvaluationDetailActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(CommodityOrderEvaluationDetailActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(CommodityOrderEvaluationDetailActivity.this, "网络请求超时！！请稍后再试...",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_commodity.size();
		}

		@Override
		public Object getItem(int position) {
			return list_commodity.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(CommodityOrderEvaluationDetailActivity.this).inflate(
						R.layout.activity_commodity_evaluate_detail_item, null);
				vh.iv_pic = (ImageView) convertView.findViewById(R.id.evaluation_detail_item_imageView_pic);
				vh.iv_fur_type = (ImageView) convertView.findViewById(R.id.evaluation_detail_item_imageView_fur_type);
				vh.tv_name = (TextView) convertView.findViewById(R.id.evaluation_detail_item_textView_name);
				vh.tv_price = (TextView) convertView.findViewById(R.id.evaluation_detail_item_textView_price);
				vh.tv_count = (TextView) convertView.findViewById(R.id.evaluation_detail_item_textView_count);
				vh.tv_unit = (TextView) convertView.findViewById(R.id.evaluation_detail_item_textView_unit);
				vh.ratingBar_commodity_star = (RatingBar) convertView
						.findViewById(R.id.evaluation_detail_item_ratingBar_commodity_star);
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.comment_detail_item_textView_product_comment_content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			Commodity commodity = list_commodity.get(position);
			FinalBitmap finalBitmap = FinalBitmap.create(CommodityOrderEvaluationDetailActivity.this);
			finalBitmap.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmap.configLoadfailImage(R.drawable.ic_http_pic_error);
			finalBitmap.display(vh.iv_pic, commodity.getUrl());
			if (commodity.getSaleFenlei().equals("蓝")) {
				vh.iv_fur_type.setBackgroundResource(R.drawable.ic_commodity_list_item_blue_fur);
			}
			if (commodity.getSaleFenlei().equals("红")) {
				vh.iv_fur_type.setBackgroundResource(R.drawable.ic_commodity_list_item_redness_fur);
			}
			vh.tv_name.setText(commodity.getSaleName());
			vh.tv_price.setText("¥ " + commodity.getSaleDwjg());
			vh.tv_count.setText(commodity.getSaleCount());
			vh.tv_unit.setText("出售单位：" + commodity.getSaleCsdw());
			// 没有评价的商品不显示星级
			if (commodity.getScore() != null) {
				vh.ratingBar_commodity_star.setRating(Integer.parseInt(commodity.getScore()));
			}
			vh.tv_content.setText(commodity.getContent());
			return convertView;
		}

		public class ViewHolder {
			public ImageView iv_pic;
			public ImageView iv_fur_type;
			public TextView tv_name;
			public TextView tv_price;
			public TextView tv_count;
			public TextView tv_unit;
			public RatingBar ratingBar_commodity_star;
			public TextView tv_content;
		}
	}

	public void onfinishActivity(View v) {
		finish();
	}
}
