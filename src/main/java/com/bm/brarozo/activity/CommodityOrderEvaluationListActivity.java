package com.bm.brarozo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.adapter.CommodityOrderAdapter;
import com.bm.brarozo.entity.CommodityOrder;
import com.brarozo.activity.R;

/**
 * 评价过的商品订单列表（订单状态9：已完成）
 */
public class CommodityOrderEvaluationListActivity extends AbActivity {

	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private CommodityOrderAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_evaluate_list);

		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("买皮评价");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		adapter = new CommodityOrderAdapter(this,
				(AbPullToRefreshView) findViewById(R.id.commodity_evaluate_list_pull_refresh),
				(ListView) findViewById(R.id.commodity_evaluate_list_listview_commodityOrder_list),
				(TextView) findViewById(R.id.commodity_evaluate_list_textView_hint), getIntent().getStringExtra("user_id"), "9") {

			@Override
			protected void bindView(View convertView, CommodityOrder commodityOrder) {
				// 已评价
				convertView.findViewById(R.id.commodity_order_all_item_linearLayout_evaluate_order).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.commodity_order_all_item_evaluate_textView_finish_evaluate).setVisibility(View.VISIBLE);
			}
		};
		adapter.reload();
	}

	// 结束Activity
	public void onfinishActivity(View view) {
		finish();
	}
}
