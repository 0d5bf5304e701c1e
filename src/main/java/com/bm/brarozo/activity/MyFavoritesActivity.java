/*
 * Shows three favorites entries (auction, mall, merchant) and routes every tap through a single
 * onClick. That method maps the tapped row's id to a target screen and starts it with the incoming
 * user_id extra. The activity itself is the listener for all three rows, so the row ids looked up
 * in initWidgetData must match the switch cases.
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

public class MyFavoritesActivity extends Activity implements View.OnClickListener {
	private TextView tv_public_title = null;//顶部标题
	private ImageView iv_left_return = null;//返回按钮
	private LinearLayout llayout_auction = null;//跳转到、我的收藏--拍卖
	private LinearLayout llayout_buyfur = null;//跳转到、我的收藏--商城
	private LinearLayout llayout_merchant = null;//跳转到、我的收藏--商家


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorites);
		initWidgetData();
	}

	//初始化所有的控件数据
	private void initWidgetData(){
		//设置顶部标题
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("我的收藏");
		//返回按钮
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		//跳转到、我的收藏--拍卖
		llayout_auction = (LinearLayout) findViewById(R.id.myfavorites_layout_skip_favorites_auction);
		llayout_auction.setOnClickListener(this);
		//跳转到、我的收藏--商城
		llayout_buyfur = (LinearLayout) findViewById(R.id.myfavorites_layout_skip_favorites_buyfur);
		llayout_buyfur.setOnClickListener(this);
		//跳转到、我的收藏--商家
		llayout_merchant = (LinearLayout) findViewById(R.id.myfavorites_layout_skip_favorites_merchant);
		llayout_merchant.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stays null unless the view id matches one of the three cases; only the three rows
		// registered above use this listener.
		Class myClass=null;
		switch (v.getId()) {
		//点击了我的收藏--拍卖
		case R.id.myfavorites_layout_skip_favorites_auction:
			myClass=FavoritesAuctionActivity.class;
			break;
		//点击了我的收藏--商城
		case R.id.myfavorites_layout_skip_favorites_buyfur:
			myClass=FavoritesCommodityActivity.class;
			break;
		//点击了跳转到、我的收藏--商家
		case R.id.myfavorites_layout_skip_favorites_merchant:
			myClass=FavoritesMerchantActivity.class;
			break;
		}
		Intent intent=new Intent(this,myClass);
		// The user_id this screen received is copied to the opened screen, and is null if it was
		// never supplied.
		intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
		startActivity(intent);
		
	}
	/**
	 * Same signature as a layout onClick handler; closes this screen.
	 */
	public void onfinishActivity(View v){
		this.finish();
	}
}
