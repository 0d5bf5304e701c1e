/*
 * Menu screen whose three rows each open another activity: auctions in progress, finished
 * auctions, or orders. The user_id extra this screen was started with is passed on to whichever
 * one is opened.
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

public class MyAuctionActivity extends Activity implements View.OnClickListener {
	
	//公用标题
	private TextView tv_public_title=null;
	//公用左按钮
	private ImageView iv_left_return=null;
	
	//拍卖进行中
	private LinearLayout layout_skip_auction_process = null;
	//拍卖完成
	private LinearLayout layout_skip_auction_finish=null;
	
	/**
	 * The orders row. Like the two auction rows, its clicks go to onClick.
	 */
	private LinearLayout layout_skip_order=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_auction);
		
		initWidgetData();
	}
	
	/**
	 * 初始化窗体控件数据
	 */
	private void initWidgetData() {
		tv_public_title=(TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("我的拍卖");
		//显示左按钮
		iv_left_return=(ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		layout_skip_auction_process = (LinearLayout)findViewById(R.id.myauction_layout_skip_auction_process);
		layout_skip_auction_process.setOnClickListener(this);
		
		layout_skip_auction_finish=(LinearLayout) findViewById(R.id.myauction_layout_skip_auction_finish);
		layout_skip_auction_finish.setOnClickListener(this);
		
		layout_skip_order=(LinearLayout) findViewById(R.id.myauction_layout_skip_order);
		layout_skip_order.setOnClickListener(this);
		
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Target activity chosen by the id of the clicked row.
		Class<?> myClass=null;
		switch (v.getId()) {
		case R.id.myauction_layout_skip_auction_process:
			myClass=AuctionProcessActivity.class;
			break;
		case R.id.myauction_layout_skip_auction_finish:
			myClass=AuctionFinishActivity.class;
			break;
		case R.id.myauction_layout_skip_order:
			myClass=OrderMainFrameActivity.class;
			break;
		default:
			break;
		}
		
		// Starts the chosen screen and copies this screen's "user_id" extra onto the new intent.
		Intent intent=new Intent(this, myClass);
		//传递用户id
		intent.putExtra("user_id", this.getIntent().getStringExtra("user_id"));
		
		this.startActivity(intent);
	}
	/**
	 * 回调方法：点击左上角图标关闭此activity
	 */
	public void onfinishActivity(View v) {
		//结束
		this.finish();
	}
	
}
