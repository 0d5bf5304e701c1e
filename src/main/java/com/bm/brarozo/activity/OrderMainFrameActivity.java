/*
 * Hosts six order fragments in a ViewPager under a horizontally scrolling row of tab labels with a
 * sliding underline. initTitle builds the tab TextViews with ids 0 to 5, and initFragment builds
 * the pages in the same order, so a tab's id equals its page index. Both tab clicks and page
 * swipes go through setSelector, which recolours the tabs, scrolls the tab row, animates the
 * underline and moves the pager. currentLeft carries the underline's last x position from one call
 * to the next.
 */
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

import com.bm.brarozo.fragment.Order_AllFragment;
import com.bm.brarozo.fragment.Order_EvaluateFragment;
import com.bm.brarozo.fragment.Order_FinishPaymentFragment;
import com.bm.brarozo.fragment.Order_NoPaymentFragment;
import com.bm.brarozo.fragment.Order_ReceiptFragment;
import com.bm.brarozo.fragment.Order_RefundFragment;
import com.brarozo.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 此Activity是订单的Activity---其中包含两部分组成：
 * 一部分是上面的：流水item，包含全部、待付款等内容
 * 另一部分是：选择全部、待付款等后面Fragment的显示。
 * 
 * */
public class OrderMainFrameActivity extends FragmentActivity implements View.OnClickListener{
	private TextView tv_public_title=null;//顶部标题
	private ImageView iv_left_return=null;//顶部返回
	private Order_AllFragment allFragment=null;//全部fragment
	private Order_NoPaymentFragment noPaymentFragment=null;//未付款fragment
	private Order_FinishPaymentFragment finishPaymentFragment=null;//已付款fragment
	private Order_ReceiptFragment receiptFragment=null;//待收货fragment
	private Order_EvaluateFragment evaluateFragment=null;//待评论fragment
	private Order_RefundFragment refundFragment=null;//退货fragment
	private ViewPager viewPager=null;//viewPager组件
	private List<Fragment> fragments_List=null;//存放fragment对象
	private ArrayList<TextView> textViews=null;//用于顶部滚动组件显示一些list
	private String[] title={"全部","待付款","待发货","待收货","待评论","退货"}; //六大模块的名字
	private LinearLayout linearLayout=null;
	private HorizontalScrollView horizontalScrollView=null;
	/**
	 * A quarter of the display width, so four tabs fit across the screen and the last two need the
	 * row to scroll.
	 */
	private int item_title_width=0;//用于“滚动条”组件的计算--初始化图片View的长度
	private ImageView iv_below=null;//“滚动条”图片组件
	/**
	 * Start x of the next underline animation; it holds the left edge of the reference view used
	 * in the last selection.
	 */
	private int currentLeft=0;//“滚动条”移动时的定值
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_main_frame);
		initWidgetData();
	}
	//初始化所有组件数据
	private void initWidgetData(){
		//顶部标题
		tv_public_title=(TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("我的拍卖订单");
		//返回按钮
		iv_left_return=(ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		//“流水”的linearLayout
		linearLayout=(LinearLayout) findViewById(R.id.ll_main);
		// 横向滚动的条目
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		// 图片滚动条
		iv_below = (ImageView) findViewById(R.id.order_mainframe_title_below_iv);
		viewPager=(ViewPager) findViewById(R.id.order_mainframe_viewpager);
		initTitle(); // 初始化滚动条
		initFragment();
		// With six pages, a limit of five keeps every fragment alive, so swiping never rebuilds a
		// page.
		viewPager.setOffscreenPageLimit(5);
		// Before layout every view's left and right are 0, so this first call gives the underline
		// zero width. initImageViewWidth runs after it and replaces that with the measured tab
		// width.
		setSelector(0); // 选首选条目
		initImageViewWidth(textViews.get(0));
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));

		WidgetListener();//监听事件
	}

	//初始化所有的fragment
	private void initFragment(){
		fragments_List=new ArrayList<Fragment>();
		//实例化{6}个fragment
		allFragment=new Order_AllFragment();//全部
		noPaymentFragment=new Order_NoPaymentFragment();//未付款
		finishPaymentFragment=new Order_FinishPaymentFragment();//已付款
		receiptFragment=new Order_ReceiptFragment();//待收货
		evaluateFragment=new Order_EvaluateFragment();//待收评论
		refundFragment=new Order_RefundFragment();//退货
		//将6个fragment添加到集合里
		fragments_List.add(allFragment);
		fragments_List.add(noPaymentFragment);
		fragments_List.add(finishPaymentFragment);
		fragments_List.add(receiptFragment);
		fragments_List.add(evaluateFragment);
		fragments_List.add(refundFragment);
	}

	/**
	 * 初始化滚动条
	 */
	private void initTitle() {
		textViews = new ArrayList<TextView>();
		item_title_width=getWindowManager().getDefaultDisplay().getWidth()/4;
		for (int i = 0; i < title.length; i++) {
			TextView textView = new TextView(this);   

			textView.setText(title[i]);
			textView.setTextSize(15);
			textView.setTextColor(Color.BLACK);
			textView.setWidth(item_title_width);
			textView.setGravity(Gravity.CENTER);
			// The id is the tab's index; onClick and setSelector use it as the page index and as
			// the argument to findViewById.
			textView.setId(i);
			textView.setOnClickListener(this);
			textViews.add(textView);
			
			
			//控制textView直接的那条线
			View view=new View(this);
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// A 1-pixel grey divider. None follows the last tab, so the row holds six tabs and
			// five dividers.
			layoutParams.width=1;
			layoutParams.gravity=Gravity.CENTER;
			view.setLayoutParams(layoutParams);
			view.setBackgroundColor(Color.GRAY);
			linearLayout.addView(textView);
			if(i!=title.length-1){
				linearLayout.addView(view);
			}	
		}
	}
	/**
	 * ViewPager 适配器
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter{
		   public MyViewPagerAdapter(FragmentManager fm) {  
		            super(fm);  
		        }  
		   
		      @Override  
		        public Fragment getItem(int position) {  
		             // Returns the prebuilt fragment at that index rather than creating a new one.
		             return  fragments_List.get(position);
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
	/**
	 *means:初始化图片滚动条
	 */
	private void initImageViewWidth(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED specs yields the tab's own width, which setWidth fixed at
		// item_title_width; that becomes the underline width, with a height of 4.
		view.measure(w, h);
		int width = view.getMeasuredWidth();

		iv_below.setLayoutParams(new LinearLayout.LayoutParams(width, 4));
	}

	/**
	 * 设置选中
	 */
	public void setSelector(int id) {
		for (int i = 0; i < title.length; i++) {
			if (id == i) {
				textViews.get(id).setTextColor(Color.BLACK);
				// Tabs 3 to 5 scroll the row to the tab width times the index minus 180 and take
				// the underline bounds from tab id % 3 + 1. For example, tab 4 scrolls to 4w - 180
				// and uses tab 2's left edge and width.
				if (i > 2) {
					horizontalScrollView
							.smoothScrollTo(textViews.get(i).getWidth() * i - 180, 0);
					View v = findViewById(id % 3 + 1);
					Animation animation = new TranslateAnimation(
							currentLeft, v.getLeft(), 0, 0);
					// fillAfter keeps the underline at the animation's end point, and currentLeft
					// then becomes the start of the next move.
					animation.setFillAfter(true);
					animation.setDuration(300);
					currentLeft = v.getLeft();
					iv_below.setAnimation(animation);
					iv_below.setLayoutParams(new LinearLayout.LayoutParams(v.getRight() - v.getLeft(), 4));
				} else {
					// Tabs 0 to 2 reset the row scroll and place the underline under the selected
					// tab itself.
					horizontalScrollView.smoothScrollTo(0, 0);
					View v = findViewById(id);
					Animation animation = new TranslateAnimation(
							currentLeft, v.getLeft(), 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(300);
					currentLeft = v.getLeft();
					iv_below.setAnimation(animation);
					iv_below.setLayoutParams(new LinearLayout.LayoutParams(v.getRight() - v.getLeft(), 4));
				}
				// For a tab click this switches the page; after a swipe the pager is already
				// showing page i.
				viewPager.setCurrentItem(i);
			} else {
				// Every unselected tab is greyed, so only one tab stays black.
				textViews.get(i).setTextColor(0xFF666666);
			}

		}
	}
	/**
	 * 给viewPager添加页面转换监听事件
	 */
	public void WidgetListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				// Swipes feed the new page index back through setSelector, so the tab row and the
				// underline follow the pager.
				setSelector(arg0);
			}
		});
	}
	//顶部的返回按钮点击事件
	public void onfinishActivity(View v){
		this.finish();
	}
}
