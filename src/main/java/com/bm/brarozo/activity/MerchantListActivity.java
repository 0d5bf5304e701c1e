/*
 * Shows a paged list of merchants from a server, with three sort tabs and pull-to-refresh and
 * pull-to-load-more gestures. onCreate, both pull gestures and the tab clicks all call
 * getMerchantList, which turns the current sort flags into sortName and sortType request
 * parameters and posts them along with pageNo and pageSize. The response callback appends parsed
 * Merchant rows to list_merchant, and MerchantAdapter reads that list directly. Callers that
 * restart at page 1 clear the list before requesting, while load-more keeps it. The isRefresh and
 * isLoadMore flags record which gesture started a request, so finishPull can close that gesture
 * whether the request succeeds or fails.
 */
package com.bm.brarozo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.entity.Merchant;
import com.brarozo.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantListActivity extends AbActivity implements
		AbPullToRefreshView.OnFooterLoadListener,AbPullToRefreshView.OnHeaderRefreshListener,View.OnClickListener {
	//左上角返回按钮
	private ImageView iv_left_return = null;
	//公用标题
	private TextView tv_title = null;
	//布局控件
	private LinearLayout llayout_zonghe = null;
	private LinearLayout llayout_jiaoyi = null;
	private LinearLayout llayout_xinyu = null;
	
	/**
	 * Title text and arrow icon of each sort tab. Only the selected tab's arrow is visible, and
	 * its background shows the current direction.
	 */
	private TextView tv_title_synthesize;
	private ImageView iv_synthesize;
	private TextView tv_title_volume_of_business;
	private ImageView iv_volume_of_business;
	private TextView tv_title_reputation;
	private ImageView iv_reputation;
	
	/**
	 * Underline bar under the selected tab. onClick slides it across and resizes it.
	 */
	private ImageView iv_below;
	//获取当前位置
	private int currentCheckedRadioLeft=0;
	//商家列表
	private ListView lv_list = null;
	//商家对象集合
	private List<Merchant> list_merchant = null;
	//商家适配器
	private MerchantAdapter merchantAdapter = null;
	
	private AbPullToRefreshView mAbPullToRefreshView = null;
	
	/**
	 * Page sent with the next request. It starts at 1, load-more adds one, and a failed load-more
	 * takes that one back.
	 */
	int pageNo = 1;
	int pageSize = 10;
	/**
	 * Stays true until the first status "1" response creates the adapter.
	 */
	private boolean isFirst = true;
	/**
	 * Set by the pull gestures so that the matching finish call is made once the request ends.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private TextView tv_hint = null;
	
	/**
	 * After any tab click exactly one of these three is true. At start the combined sort is
	 * selected.
	 */
	boolean is_synthesize_sort = true;
	boolean is_volume_of_business_sort = false;
	boolean is_reputation_sort = false;
	
	/**
	 * Clicking a tab clears the other two flags and toggles its own. So the first click on a newly
	 * chosen tab gives DESC and a second click gives ASC. Combined starts as true, so its first
	 * click gives ASC.
	 */
	private boolean is_synthesize_desc = true;
	private boolean is_volume_of_business_desc = false;
	private boolean is_reputation_desc = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_list);

		// Widgets and list_merchant must exist before the first request, because the response
		// callback uses them.
		initWidgetData();//初始化控件
		getMerchantList(pageNo, pageSize);
	}
	
	/**
	 * 初始化窗体数据
	 */
	private void initWidgetData() {
		//左上角返回按钮
		iv_left_return = (ImageView)findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		//设置标题
		tv_title = (TextView)findViewById(R.id.public_tv_title);
		tv_title.setText("商家列表");
		//布局控件
		llayout_zonghe = (LinearLayout)findViewById(R.id.merchant_filtrate_linearLayout_synthesize);
		llayout_zonghe.setOnClickListener(this);
		tv_title_synthesize = (TextView)findViewById(R.id.merchant_filtrate_textView_synthesize);
		iv_synthesize = (ImageView)findViewById(R.id.merchant_filtrate_imageView_synthesize);
		
		llayout_jiaoyi = (LinearLayout)findViewById(R.id.merchant_filtrate_linearLayout_volume_of_business);
		llayout_jiaoyi.setOnClickListener(this);
		tv_title_volume_of_business = (TextView)findViewById(R.id.merchant_filtrate_textView_volume_of_business);
		iv_volume_of_business = (ImageView)findViewById(R.id.merchant_filtrate_imageView_volume_of_business);
		
		llayout_xinyu = (LinearLayout)findViewById(R.id.merchant_filtrate_linearLayout_reputation);
		llayout_xinyu.setOnClickListener(this);
		tv_title_reputation = (TextView)findViewById(R.id.merchant_filtrate_textView_reputation);
		iv_reputation = (ImageView)findViewById(R.id.merchant_filtrate_imageView_reputation);
		
		iv_synthesize.setVisibility(View.VISIBLE);
		// The descending arrow matches the initial is_synthesize_desc = true.
		iv_synthesize.setBackgroundResource(R.drawable.ic_commodity_public_filtrate_desc);
		
		
		iv_below = (ImageView)findViewById(R.id.merchant_filtrate_below_iv);
		// The selected tab's title is black and the other two are grey 0xFF666666. onClick repeats
		// this pattern for whichever tab is chosen.
		tv_title_synthesize.setTextColor(Color.BLACK);
		tv_title_volume_of_business.setTextColor(0xFF666666);
		tv_title_reputation.setTextColor(0xFF666666);
		// Sizes the underline for the initially selected combined tab, before any layout pass.
		setImageViewWidth(llayout_zonghe);//设置下方线条宽度
		
		mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.merchant_list_pull_refresh);
		//设置可以刷新
		mAbPullToRefreshView.setPullRefreshEnable(true);
		//设置可以加载更多
		mAbPullToRefreshView.setLoadMoreEnable(true);
		//设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));  
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular)); 
		
		tv_hint = (TextView)findViewById(R.id.merchant_list_textView_hint);
		//初始化集合
		list_merchant = new ArrayList<Merchant>();
		//获取商家列表
		lv_list = (ListView)findViewById(R.id.merchant_list_Listview_list);
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		// Set before the request so finishPull closes the header once the response or failure
		// arrives.
		isRefresh = true;
		// Empties the rows and notifies the adapter so the list is blank while page 1 loads again.
		list_merchant.clear();
		if (merchantAdapter != null) {
			merchantAdapter.notifyDataSetChanged();
		}
		pageNo = 1;
		getMerchantList(pageNo, pageSize);
	}
	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		isLoadMore = true;
		// If this request fails, onFailure takes the increment back, so pageNo never skips a page
		// that was not loaded.
		pageNo++;
		getMerchantList(pageNo,pageSize);
	}
	/**
	 * 设置下方线条宽度
	 * @param layout
	 */
	private void setImageViewWidth(LinearLayout layout) {
		//获取屏幕信息
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
		int screenWidth = dm.widthPixels;
		// The layout has not been measured yet in onCreate, so an UNSPECIFIED measure is done here
		// to get its natural width.
		int w = View.MeasureSpec.makeMeasureSpec(0,   
	              View.MeasureSpec.UNSPECIFIED);  
	    int h = View.MeasureSpec.makeMeasureSpec(0,   
	             View.MeasureSpec.UNSPECIFIED);  
	    layout.measure(w, h);
		int width = layout.getMeasuredWidth();
		
		// Pads the tab width out to a third of the screen. Example: screen 1080 px and tab 200 px
		// gives padding (360-200)/2 = 80, so the bar is 200+160 = 360 px wide and 4 px high. With
		// an odd difference, integer division leaves the bar 1 px short.
		int padding = (screenWidth/3 - width)/2;
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(width+padding*2, 4);
		iv_below.setLayoutParams(lParams);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Each case selects one tab: it sets the sort flags, shows only that tab's arrow, toggles
		// that tab's direction and resets the other two directions.
		case R.id.merchant_filtrate_linearLayout_synthesize://综合排序
			is_synthesize_sort = true;//各种类型布尔值
			is_volume_of_business_sort = false;
			is_reputation_sort = false;
			iv_synthesize.setVisibility(View.VISIBLE);
			iv_volume_of_business.setVisibility(View.GONE);
			iv_reputation.setVisibility(View.GONE);
			is_volume_of_business_desc = false;
			is_reputation_desc = false;
			// The arrow shows the direction that will be sent. Leaving desc true shows ASC next,
			// because the flag flips to false.
			if(is_synthesize_desc) {
				iv_synthesize.setBackgroundResource(R.drawable.ic_commodity_public_filtrate_asc);
				is_synthesize_desc = false;//正序
			}else {
				iv_synthesize.setBackgroundResource(R.drawable.ic_commodity_public_filtrate_desc);
				is_synthesize_desc = true;
			}
			tv_title_synthesize.setTextColor(Color.BLACK);
			tv_title_volume_of_business.setTextColor(0xFF666666);
			tv_title_reputation.setTextColor(0xFF666666);
			break;
		case R.id.merchant_filtrate_linearLayout_volume_of_business://交易量
			is_synthesize_sort = false;
			is_volume_of_business_sort = true;
			is_reputation_sort = false;
			iv_synthesize.setVisibility(View.GONE);
			iv_volume_of_business.setVisibility(View.VISIBLE);
			iv_reputation.setVisibility(View.GONE);
			is_synthesize_desc = false;
			is_reputation_desc = false;
			if(is_volume_of_business_desc) {
				iv_volume_of_business.setBackgroundResource(R.drawable.ic_commodity_public_filtrate_asc);
				is_volume_of_business_desc = false;
			}else {
				iv_volume_of_business.setBackgroundResource(R.drawable.ic_commodity_public_filtrate_desc);
				is_volume_of_business_desc = true;
			}
			tv_title_synthesize.setTextColor(0xFF666666);
			tv_title_volume_of_business.setTextColor(Color.BLACK);
			tv_title_reputation.setTextColor(0xFF666666);
			break;
		case R.id.merchant_filtrate_linearLayout_reputation://信誉
			is_synthesize_sort = false;
			is_volume_of_business_sort = false;
			is_reputation_sort = true;
			iv_synthesize.setVisibility(View.GONE);
			iv_volume_of_business.setVisibility(View.GONE);
			iv_reputation.setVisibility(View.VISIBLE);
			is_synthesize_desc = false;
			is_volume_of_business_desc = false;
			if(is_reputation_desc) {
				iv_reputation.setBackgroundResource(R.drawable.ic_commodity_public_filtrate_asc);
				is_reputation_desc = false;
			}else {
				iv_reputation.setBackgroundResource(R.drawable.ic_commodity_public_filtrate_desc);
				is_reputation_desc = true;
			}
			tv_title_synthesize.setTextColor(0xFF666666);
			tv_title_volume_of_business.setTextColor(0xFF666666);
			tv_title_reputation.setTextColor(Color.BLACK);
			break;
		default:
			break;
		}
		//TranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta)
		//fromXDelta:动画开始的点离当前View X坐标上的差值；
		//toXDelta:动画结束的点离当前View X坐标上的差值；
		//fromYDelta:动画开始的点离当前View Y坐标上的差值；
		//toYDelta:动画结束的点离当前View Y坐标上的差值；
		LinearLayout llayout = (LinearLayout)findViewById(v.getId());
		// Slides from the previously recorded left edge to this tab's left edge. Both values are
		// positions within the parent. setFillAfter keeps the bar at the end position after the
		// animation.
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(currentCheckedRadioLeft,llayout.getLeft(),0f,0f);
		mTranslateAnimation.setFillAfter(true);
		mTranslateAnimation.setDuration(300);//设置动画时间
		// Saved so the next click animates from this tab instead of from 0.
		currentCheckedRadioLeft = llayout.getLeft();//记录当前位置
		iv_below.setAnimation(mTranslateAnimation);
		// The bar now takes this tab's own width instead of the one-third width set in
		// setImageViewWidth.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(llayout.getRight()-llayout.getLeft(), 4);
		iv_below.setLayoutParams(lParams);
		
		//清除list集合，重新写入新数据
		list_merchant.clear();
		if (merchantAdapter != null) {
			merchantAdapter.notifyDataSetChanged();
		}
		
		// list_merchant was emptied just above and the page goes back to 1, so rows in the new
		// order replace the old ones and are not appended to them.
		pageNo = 1;
		getMerchantList(pageNo, pageSize);
	}
	
	/**
	 * 获取商家列表
	 * @param pageNo 页码
	 * @param pageSize 页大小
	 */
	private void getMerchantList(int pageNo,int pageSize) {
		String url = "http://www.shop.example/mobi/seller/sellerList.mobi";
		FinalHttp finalHttp = new FinalHttp();
		// Requests time out after 15000 ms, and the timeout ends in onFailure.
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		// Page values are sent as strings.
		params.put("pageNo", pageNo+"");
		params.put("pageSize", pageSize+"");
		
		//综合排序
		if(is_synthesize_sort) {
			if(is_synthesize_desc){//逆序
				params.put("sortName", "buyNum and sa.score");
				params.put("sortType", "DESC");
			}else {//正序
				params.put("sortName", "buyNum and sa.score");
				params.put("sortType", "ASC");
			}
		}
		//交易量
		if(is_volume_of_business_sort) {
			if(is_volume_of_business_desc) {
				params.put("sortName", "buyNum");
				params.put("sortType", "DESC");
			}else {
				params.put("sortName", "buyNum");
				params.put("sortType", "ASC");
			}
		}
		//信誉
		if(is_reputation_sort) {
			if(is_reputation_desc) {
				params.put("sortName", "sa.score");
				params.put("sortType", "DESC");
			}else {
				params.put("sortName", "sa.score");
				params.put("sortType", "ASC");
			}
		}
		
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			
			// Created in onStart and dismissed in onSuccess and in onFailure, so the loading
			// dialog covers the whole request.
			private Dialog dialog;
			
			@Override
			public void onSuccess(Object t) {
				// 请求成功
				super.onSuccess(t);
				System.out.println("======商家列表==="+t.toString());
				try {
					// The response body is parsed as a JSON object with a "status" field.
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "0" shows the server's error text and "1" carries rows under
					// "sellerDate". Any other status only dismisses the dialog and ends the pull.
					if(status.equals("0")) {//没有获取到
						Toast.makeText(MerchantListActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if(status.equals("1")) {//获取到了
						JSONArray rArray = job.getJSONArray("sellerDate");
						// Rows are appended and never replace the old ones. Refresh and tab clicks
						// clear list_merchant before they request.
						if(rArray != null && rArray.length()>0) {
							for(int i=0;i<rArray.length();i++) {
								JSONObject merchantObject = rArray.optJSONObject(i);
								//商家对象
								Merchant merchant = new Merchant();
								merchant.setMid(merchantObject.getString("sellerid"));
								merchant.setName(merchantObject.getString("sellername"));
								merchant.setUrl(merchantObject.getString("logo"));
								merchant.setZonghe(merchantObject.getString("score"));
								merchant.setJiaoyi(merchantObject.getString("buyNum"));
								list_merchant.add(merchant);
							}
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
						}else {
							// This pageNo is the method parameter, the page that was requested. An
							// empty first page hides the list and shows the hint, and an empty
							// later page leaves the loaded rows on screen.
							if (pageNo == 1) {
								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}
						}
						// A short page is treated as the last one. Example: 7 rows with pageSize
						// 10 turns load-more off, and a full 10 turns it back on.
						if (rArray.length() < pageSize) {
							mAbPullToRefreshView.setLoadMoreEnable(false);
						} else {
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}
						//判断适配器是否需要更新
						if(isFirst) {
							// The first response creates and attaches the adapter. Later responses
							// notify that same adapter.
							merchantAdapter = new MerchantAdapter();
							lv_list.setAdapter(merchantAdapter);
							isFirst = false;
						}else {
							merchantAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					// After a parse error, the rows already added stay in list_merchant, and
					// control still goes on to finishPull and the dialog dismissal.
					e.printStackTrace();
				}
				// Closes the pull gesture before removing the loading dialog, on every success
				// path.
				finishPull();
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				// 开始加载
				super.onStart();
				// The dialog is shown before its content view is set. It is held in the callback's
				// field for the later dismissal.
				dialog = new Dialog(MerchantListActivity.this,
						R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(MerchantListActivity.this);
				dialog.setContentView(inflater.inflate(
						R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				// 加载失败
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(MerchantListActivity.this,
						"网络请求超时！！请稍后再试...",
						Toast.LENGTH_SHORT).show();
				if (isLoadMore) {// 这一页没有拿到，下次还加载这一页
					// Written as MerchantListActivity.this.pageNo because the getMerchantList
					// parameter of the same name hides the field here.
					MerchantListActivity.this.pageNo -= 1;
				}
				finishPull();
				dialog.dismiss();
			}

		});
	}
	
	/**
	 * 结束下拉刷新或上拉加载（不论请求成功与否）
	 */
	private void finishPull() {
		//刷新的判断
		if (isRefresh) {
			// Each flag is reset after its finish call, so the next request closes only the
			// gesture that started it.
			mAbPullToRefreshView.onHeaderRefreshFinish();
			isRefresh = false;
		}
		//加载更多的判断
		if (isLoadMore) {
			mAbPullToRefreshView.onFooterLoadFinish();
			isLoadMore = false;
		}
	}
	
	/**
	 * Row count and items come from list_merchant itself. Every change to that list must be
	 * followed by notifyDataSetChanged.
	 */
	private class MerchantAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return list_merchant.size();
		}

		@Override
		public Object getItem(int position) {
			return list_merchant.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder vh;
			// A new row view is inflated only when there is none to reuse. Reused rows get their
			// ViewHolder back from the tag.
			if(convertView == null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(MerchantListActivity.this).inflate(R.layout.activity_merchant_list_item, null);
				vh.llayout_main = (LinearLayout)convertView.findViewById(R.id.merchant_list_item_main);
				vh.iv_pic = (ImageView)convertView.findViewById(R.id.merchant_list_item_pic);
				vh.tv_name = (TextView)convertView.findViewById(R.id.merchant_list_item_name);
				vh.tv_zonghe = (TextView)convertView.findViewById(R.id.merchant_list_item_zonghe);
				vh.tv_jiaoyi = (TextView)convertView.findViewById(R.id.merchant_list_item_jiaoyi);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			
			final Merchant merchant = list_merchant.get(position);
			//显示图片
			FinalBitmap finalBitmapl = FinalBitmap.create(MerchantListActivity.this);
			// Resets the image first so a reused row does not keep the previous merchant's logo
			// while the new one loads.
			vh.iv_pic.setImageResource(
					R.drawable.ic_http_pic_error);
			finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
			finalBitmapl.display(vh.iv_pic, merchant.getUrl());
			// The listener is set again on every bind so a reused row opens the merchant now at
			// this position. It captures the final local merchant.
			vh.llayout_main.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MerchantListActivity.this,MerchantDetailFrameActivity.class);
					// The whole Merchant object goes to the detail screen as the "merchant" extra.
					intent.putExtra("merchant", merchant);
					startActivity(intent);
				}
			});
			vh.tv_name.setText(merchant.getName());
			// org.json getString returns the text "null" for a JSON null, and the row shows that
			// as "0".
			if(merchant.getZonghe().equals("null")) {
				vh.tv_zonghe.setText("0");
			}else {
				vh.tv_zonghe.setText(merchant.getZonghe());
			}
			if(merchant.getJiaoyi().equals("null")) {
				vh.tv_jiaoyi.setText("0");
			}else {
				vh.tv_jiaoyi.setText(merchant.getJiaoyi());
			}
			return convertView;
		}
		/*
		 * 商家视图缓存类
		 */
		public class ViewHolder {
			/**
			 * Child views found once at inflate time and reused on every later bind.
			 */
			public LinearLayout llayout_main = null;//主布局
			public ImageView iv_pic = null;//图片
			public TextView tv_name = null;//名字
			public TextView tv_zonghe = null;//综合
			public TextView tv_jiaoyi = null;//交易量
		}
	}
	
	/**
	 * 响应点击按钮事件
	 * @param v
	 */
	public void onfinishActivity(View v) {
		//结束此activity
		this.finish();
	}
	
}
