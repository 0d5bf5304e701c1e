package com.bm.brarozo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.brarozo.fragment.CommodityOrder_AllFragment;
import com.bm.brarozo.fragment.CommodityOrder_EvaluationFragment;
import com.bm.brarozo.fragment.CommodityOrder_FinishPaymentFragment;
import com.bm.brarozo.fragment.CommodityOrder_NoPaymentFragment;
import com.bm.brarozo.fragment.CommodityOrder_ReceiptFragment;
import com.brarozo.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的商品订单：顶部是全部、待付款等条目，下面是对应的Fragment
 */
public class CommodityOrderMainFrameActivity extends FragmentActivity implements View.OnClickListener {
	private TextView tv_public_title = null;// 顶部标题
	private ImageView iv_left_return = null;// 顶部返回
	private ViewPager viewPager = null;
	private List<Fragment> fragments_List = null;// 存放fragment对象
	private ArrayList<TextView> textViews = null;// 顶部条目
	private String[] title = { "全部", "待付款", "待发货", "待收货", "待评价" };
	private LinearLayout linearLayout = null;
	private HorizontalScrollView horizontalScrollView = null;
	private ImageView iv_below = null;// “滚动条”图片组件
	private int currentLeft = 0;// “滚动条”移动时的定值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_main_frame);
		initWidgetData();
	}

	// 初始化所有组件数据
	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("我的买皮订单");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		linearLayout = (LinearLayout) findViewById(R.id.ll_main);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		iv_below = (ImageView) findViewById(R.id.order_mainframe_title_below_iv);
		viewPager = (ViewPager) findViewById(R.id.order_mainframe_viewpager);

		initTitle();
		fragments_List = new ArrayList<Fragment>();
		fragments_List.add(new CommodityOrder_AllFragment());// 全部
		fragments_List.add(new CommodityOrder_NoPaymentFragment());// 待付款
		fragments_List.add(new CommodityOrder_FinishPaymentFragment());// 待发货
		fragments_List.add(new CommodityOrder_ReceiptFragment());// 待收货
		fragments_List.add(new CommodityOrder_EvaluationFragment());// 待评价
		viewPager.setOffscreenPageLimit(4);
		setSelector(0);
		initImageViewWidth(textViews.get(0));
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));

		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				setSelector(arg0);
			}
		});
	}

	/** 初始化顶部条目 */
	private void initTitle() {
		textViews = new ArrayList<TextView>();
		int item_title_width = getWindowManager().getDefaultDisplay().getWidth() / 4;
		for (int i = 0; i < title.length; i++) {
			TextView textView = new TextView(this);
			textView.setText(title[i]);
			textView.setTextSize(15);
			textView.setTextColor(Color.BLACK);
			textView.setWidth(item_title_width);
			textView.setGravity(Gravity.CENTER);
			textView.setId(i);
			textView.setOnClickListener(this);
			textViews.add(textView);
			linearLayout.addView(textView);
			// 条目之间的竖线
			if (i != title.length - 1) {
				View view = new View(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1,
						LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParams.gravity = Gravity.CENTER;
				view.setLayoutParams(layoutParams);
				view.setBackgroundColor(Color.GRAY);
				linearLayout.addView(view);
			}
		}
	}

	/** ViewPager 适配器 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments_List.get(position);
		}

		@Override
		public int getCount() {
			return fragments_List.size();
		}
	}

	@Override
	public void onClick(View v) {
		setSelector(v.getId());
	}

	/** 初始化图片滚动条 */
	private void initImageViewWidth(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		iv_below.setLayoutParams(new LinearLayout.LayoutParams(view.getMeasuredWidth(), 4));
	}

	/** 设置选中 */
	public void setSelector(int id) {
		for (int i = 0; i < title.length; i++) {
			if (id == i) {
				textViews.get(id).setTextColor(Color.BLACK);
				View v = null;
				if (i > 2) {
					horizontalScrollView.smoothScrollTo(textViews.get(i).getWidth() * i - 180, 0);
					v = findViewById(id % 3 + 1);
				} else {
					horizontalScrollView.smoothScrollTo(0, 0);
					v = findViewById(id);
				}
				Animation animation = new TranslateAnimation(currentLeft, v.getLeft(), 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				currentLeft = v.getLeft();
				iv_below.setAnimation(animation);
				iv_below.setLayoutParams(new LinearLayout.LayoutParams(v.getRight() - v.getLeft(), 4));
				viewPager.setCurrentItem(i);
			} else {
				textViews.get(i).setTextColor(0xFF666666);
			}
		}
	}

	// 顶部的返回按钮点击事件
	public void onfinishActivity(View v) {
		finish();
	}
}
