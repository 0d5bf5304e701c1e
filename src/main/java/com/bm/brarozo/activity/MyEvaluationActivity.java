/*
 * Shows a two-entry menu for the user's evaluations: one row opens the auction evaluation list and
 * the other opens the commodity order evaluation list. The user_id extra this screen was started
 * with is passed on unchanged to whichever screen opens, and the header's return icon is made
 * visible for closing the screen.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarozo.activity.R;

/**
 * 我的评价（选择要评论的类型）
 * 
 * 这个Activity提供了两个Layout的跳转
 * 
 * */
public class MyEvaluationActivity extends Activity {
	private TextView tv_public_title=null;//顶部标题
	private ImageView iv_left_return=null;//返回按钮
	private LinearLayout llayout_skip_auction=null;//跳转到、评论拍卖
	private LinearLayout llayout_skip_commodity=null;//跳转到、评论商品
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_type);
		initWidgetData();
	}
	//初始化控件相关信息
	private void initWidgetData(){
		tv_public_title=(TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("我的评价");
		iv_left_return=(ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		//找到控件
		llayout_skip_auction=(LinearLayout) findViewById(R.id.my_evaluate_layout_skip_auction);
		llayout_skip_commodity=(LinearLayout) findViewById(R.id.my_evaluate_layout_skip_commodity);
		//设置监听事件--跳转到Auction评论
		llayout_skip_auction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyEvaluationActivity.this,EvaluationListActivity.class);
				// getStringExtra yields null when the extra is absent, so a missing user_id is
				// forwarded as null rather than failing here.
				intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
				startActivity(intent);
			}
		});
		//设置监听事件--跳转到commodity评论
		llayout_skip_commodity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyEvaluationActivity.this,CommodityOrderEvaluationListActivity.class);
				intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
				startActivity(intent);
			}
		});
	}
	//顶部的返回按钮点击事件
	public void onfinishActivity(View v){
		this.finish();
	}
}
