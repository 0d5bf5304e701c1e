/*
 * Shows a paged grid of auction items fetched from the server, choosing the endpoint, extra
 * request parameters and title from one of three boolean intent extras (home page, special yard,
 * filter). onCreate binds the views and requests page 1. A header pull clears the list and
 * restarts at page 1, a footer pull advances pageNo, and any resume after the first successful
 * load reloads from page 1. Every request goes through getProductListData, whose callback appends
 * parsed Auction rows to list_auction, builds the adapter on the first status-1 reply and
 * afterwards only notifies it. It then calls finishPull to end whichever pull gesture started the
 * request.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.entity.Auction;
import com.bm.brarozo.entity.FiltrateParams;
import com.bm.brarozo.util.CheckInternet;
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

/**
 * 商品列表页面（首页、专场、筛选后跳转过来的）
 *
 */
public class ProductListActivity extends AbActivity implements AbPullToRefreshView.OnFooterLoadListener,AbPullToRefreshView.OnHeaderRefreshListener{
	/**
	 * Holds the most recently created instance; it is assigned in onCreate and never cleared in
	 * this class.
	 */
	public static Activity instance = null;	
	
	private TextView 			tv_public_title        =null;//公共标题
	private ImageView 			iv_left_return         =null;//返回键
	private ImageView 			iv_right_filtrate      =null;//筛选按钮
	private GridView            gridview_list          =null;
	private List<Auction>       list_auction           =null;	
	private ProductListAdapter  adapter                =null;
	private AbPullToRefreshView mAbPullToRefreshView   =null;
	/**
	 * 1-based page for the next request: onFooterLoad increments it before requesting, a failed
	 * load-more decrements it back, and refresh and resume reset it to 1.
	 */
	int     pageNo                =1;
	/**
	 * Rows asked for per page; a reply with fewer rows than this turns load-more off.
	 */
	int     pageSize              =10;
	/**
	 * Stays true until the first status-1 reply creates the adapter, so while it is true adapter
	 * may be null and onResume does not reload.
	 */
	private boolean isFirst       =true;
	/**
	 * Set by a header pull so finishPull knows to end the refresh animation.
	 */
	private boolean isRefresh     =false;
	/**
	 * Set by a footer pull; finishPull reads it to end the footer, and onFailure reads it to roll
	 * pageNo back.
	 */
	private boolean isLoadMore    =false;
	private TextView tv_hint      =null;//加载没有数据时提醒	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);	
		instance =ProductListActivity.this;            
		initWidgetData();
	}
	
	/**
	 * 初始化控件
	 */
	private void initWidgetData() {
		//设置标题
		tv_public_title =(TextView) findViewById(R.id.public_tv_title);
		// The three checks run in order, so if more than one extra is true the last matching one
		// sets the title.
		if (getIntent().getBooleanExtra("isHomePage", false)) {tv_public_title.setText("水貂皮");}
		if (getIntent().getBooleanExtra("isSpecialType", false)) {tv_public_title.setText(getIntent().getStringExtra("yardName"));}
		if (getIntent().getBooleanExtra("isFiltrate", false)) {tv_public_title.setText("筛选内容");}
		
		iv_left_return =(ImageView) findViewById(R.id.public_iv_return);//返回键
		iv_left_return.setVisibility(View.VISIBLE);
		
		iv_right_filtrate=(ImageView) findViewById(R.id.public_iv_right_filtrate);//筛选
		iv_right_filtrate.setVisibility(View.VISIBLE);
		
		tv_hint=(TextView) findViewById(R.id.product_list_textView_hint);//加载数据为0时显示
		

		//设置加载刷新
		mAbPullToRefreshView=(AbPullToRefreshView) findViewById(R.id.product_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);//可刷新
		mAbPullToRefreshView.setLoadMoreEnable(true);//可加载更多
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
				
		gridview_list =(GridView) findViewById(R.id.product_list_gridview);
		list_auction  =new ArrayList<Auction>();
		widgetListener();
		
		// First request; it runs before onResume, which skips loading because isFirst is still
		// true.
		getProductListData(pageNo, pageSize);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the resume right after onCreate, since that request is already running; later
		// resumes, such as returning from the filter or detail screen, drop all rows and reload
		// page 1.
		if (!isFirst) {
			list_auction.clear();
			adapter.notifyDataSetChanged();
			pageNo=1;
			getProductListData(pageNo, pageSize);
		}
	}
	
	
	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		isRefresh        =true;
		list_auction.clear();
		// A refresh can arrive before the first reply has created the adapter, hence the null
		// check.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		this.pageNo      =1;
		getProductListData(pageNo, pageSize);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		isLoadMore        =true;
		// The page is advanced before the request; onFailure undoes this so the same page is asked
		// for again.
		this.pageNo++;
		getProductListData(pageNo, pageSize);
	}
	
	@SuppressWarnings("deprecation")
	private void widgetListener(){
		//弹出筛选界面
		iv_right_filtrate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent  =new Intent(ProductListActivity.this, Product_Params_FiltrateActivity.class);
				startActivity(intent);
			}
		});	
	}
	
	/**
	 * 获取数据
	 */
	@SuppressWarnings("deprecation")
	private void getProductListData(int pageNo,int pageSize){
		// Base path; each true extra appends its own endpoint, so exactly one extra is expected to
		// be set.
		String url      ="http://www.shop.example/mobi/";
		FinalHttp        finalHttp =new FinalHttp();
		// Timeout in milliseconds, so 15 seconds.
		finalHttp.configTimeout(15000);
		AjaxParams       params   =new AjaxParams();		
		params.put("pageNo",pageNo+"");
		params.put("pageSize",pageSize+"");
		if (getIntent().getBooleanExtra("isHomePage", false)) {
		url              +="auction/getAuctionList.mobi";
		}
		if (getIntent().getBooleanExtra("isSpecialType", false)) {
		url              +="auction/initSubjectDetail.mobi";
		params.put("yardId", getIntent().getStringExtra("yardId"));
		}
		if (getIntent().getBooleanExtra("isFiltrate", false)) {
		url              +="auction/searchScreeningAuction.mobi";
		FiltrateParams fparams =(FiltrateParams) getIntent().getSerializableExtra("params");
		// Only non-null, non-empty filter fields are sent, so the server receives just the
		// criteria the user chose; note that some keys differ from the getter names (source goes
		// as lSource, breed as leatherType).
		if (fparams.getLeatherName()!=null && !fparams.getLeatherName().equals("")) {
			params.put("leatherName", fparams.getLeatherName());//皮草名称
		}
		if (fparams.getSource()!=null && !fparams.getSource().equals("")) {
			params.put("lSource", fparams.getSource());//来源
		}
		if (fparams.getSex()!=null && !fparams.getSex().equals("")) {
			System.out.println("===========传过来的性别：=="+fparams.getSex());
			params.put("sex", fparams.getSex());//性别
		}
		if (fparams.getBreed()!=null && !fparams.getBreed().equals("")) {
			params.put("leatherType", fparams.getBreed());//品种
		}
		if (fparams.getLevel()!=null && !fparams.getLevel().equals("")) {
			params.put("level", fparams.getLevel());//等级
		}
		if (fparams.getSize()!=null && !fparams.getSize().equals("")) {
			params.put("size", fparams.getSize());//尺寸
		}
		if (fparams.getColor()!=null && !fparams.getColor().equals("")) {
			params.put("color", fparams.getColor());//颜色
		}
		if (fparams.getLeatherLength()!=null && !fparams.getLeatherLength().equals("")) {
			params.put("leatherLength", fparams.getLeatherLength());//皮板长度
		}
		if (fparams.getDefinition()!=null && !fparams.getDefinition().equals("")) {
			params.put("definition", fparams.getDefinition());//清晰度
		}
		if (fparams.getPrice()!=null && !fparams.getPrice().equals("")) {
		    System.out.println("===========传过来的价格："+"=="+fparams.getPrice());
			params.put("price", fparams.getPrice());//价格
		}
		}
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			// Created in onStart and dismissed at the end of onSuccess and onFailure.
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("======商品列表==="+t.toString());
				try {
					JSONObject job =new JSONObject(t.toString());
					String     status=job.getString("status");
					// Status "0" shows the server's own error text. Any status other than "0" or
					// "1" only ends the pull and closes the dialog.
					if (status.equals("0")) {
						Toast.makeText(ProductListActivity.this,job.getString("error"),Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {
						JSONArray rArray =job.getJSONArray("data");
						//开始遍历Auction拍卖品
						if (rArray!=null && rArray.length()>0) {
							for (int i = 0; i < rArray.length(); i++) {
		                         // A missing key makes getString or getInt throw JSONException,
		                         // which jumps to the catch; rows added before that stay in the
		                         // list but the visibility, load-more and adapter steps are
		                         // skipped.
		                         JSONObject    auctionObject   =rArray.optJSONObject(i);
		                         Auction      auction        =new Auction();
		                         auction.setAuctionId(auctionObject.getString("auctionId"));//拍卖品ID
		                         auction.setUrl(auctionObject.getString("url"));//拍卖品封面
		                         auction.setBidTime(auctionObject.getInt("bidTime"));//出价次数
		                         auction.setTypeName(auctionObject.getString("auctName"));//拍卖品名称
		                         auction.setCurrentPrice(auctionObject.getInt("currentPrice"));//拍卖品价格
		                         auction.setProceedState(auctionObject.getString("proceedState"));//进行状态
		                         list_auction.add(auction);
		                          
							}
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
						}else{
							// pageNo and pageSize here are the method parameters captured by the
							// callback, meaning the page this reply answers, not the field.
							if (pageNo==1) {//第一页无数据
								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}
						}
						//加载数据不足请求条数时去掉底部分页加载手势
						if (rArray.length()<pageSize) {
							mAbPullToRefreshView.setLoadMoreEnable(false);//去掉底部分页加载手势
						}else{
							mAbPullToRefreshView.setLoadMoreEnable(true);//重新开放底部分页加载手势
						}
						//第一次进入加载数据
						if (isFirst) {								
					     // The adapter holds the same list_auction object, so later appends and
					     // clears show up after a notify.
					     adapter =new ProductListAdapter(ProductListActivity.this,list_auction);
					     gridview_list.setAdapter(adapter);
					     isFirst=false;
						}else{
						 adapter.notifyDataSetChanged();
						}								
					}				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a JSONException, so the pull gesture always ends.
				finishPull();
				//关闭对话框
				dialog.dismiss();
			}
			@Override
			public void onStart() {
				super.onStart();
				//显示加载对话框
				dialog=new Dialog(ProductListActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater=LayoutInflater.from(ProductListActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}
			/**
			 * 请求失败
			 */
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(ProductListActivity.this, "网络请求超时！！请稍后再试...",Toast.LENGTH_SHORT).show();
				// Example: a footer pull raised pageNo from 2 to 3; if the request fails it drops
				// back to 2, so the next pull asks for page 3 again.
				if (isLoadMore) {// 这一页没有拿到，下次还加载这一页
					ProductListActivity.this.pageNo -= 1;
				}
				finishPull();
				//关闭对话框
				dialog.dismiss();
			}			
		});
	}

	/**
	 * 结束下拉刷新或上拉加载（不论请求成功与否）
	 */
	private void finishPull() {
		// Each flag is cleared after use so a later request does not end a gesture that is not
		// running.
		if (isRefresh) {
			mAbPullToRefreshView.onHeaderRefreshFinish();
			isRefresh=false;
		}
		if (isLoadMore) {
			mAbPullToRefreshView.onFooterLoadFinish();
			isLoadMore=false;
		}
	}

	public class ProductListAdapter extends BaseAdapter{
		private Context mContext;
		private List<Auction> list;
		private LayoutInflater inflater;
		private FinalBitmap finalBitmapl;
		
		public ProductListAdapter(Context context,List<Auction> list){
			mContext       = context;
			this.list      = list;
			inflater       = LayoutInflater.from(mContext);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh=null;
			if (convertView==null) {
				vh=new ViewHolder();
				convertView=inflater.inflate(R.layout.activity_product_list_item,null);
				vh.llayout_main  =(LinearLayout) convertView.findViewById(R.id.product_list_item_LinearLayout_main);//主布局
				vh.iv_pic        =(ImageView)    convertView.findViewById(R.id.product_list_item_imageview_pic);//图片
				vh.tv_name       =(TextView)     convertView.findViewById(R.id.product_list_item_textview_name);//名称
				vh.tv_price      =(TextView)     convertView.findViewById(R.id.product_list_item_textview_price);//价格
				vh.tv_offer_number=(TextView)    convertView.findViewById(R.id.product_list_item_textview_offer_number);//出价次数
				vh.but_state     =(Button)       convertView.findViewById(R.id.product_list_item_button_state);//状态：即将开始、正在进行、已结束
				convertView.setTag(vh);
			}else{
				vh =(ViewHolder) convertView.getTag();
			}
			
			final Auction auction  =list.get(position);
			// A new FinalBitmap is created on every bind and configured before display.
			finalBitmapl           =FinalBitmap.create(mContext);
			// Resets the picture first so a recycled cell does not keep showing the previous
			// item's image while the new one loads.
			vh.iv_pic.setImageResource(R.drawable.ic_http_pic_error);
			finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);		
			finalBitmapl.display(vh.iv_pic, auction.getUrl());
			
			// The listener is set again on each bind so it captures this position's auction rather
			// than one from a recycled view.
			vh.llayout_main.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Intent intent  =new Intent(ProductListActivity.this, ProductDetailActivity.class);
					// When the network check fails the click does nothing.
					if (CheckInternet.getNetwrokState(ProductListActivity.this)) {
						intent.putExtra("auctionId", auction.getAuctionId());//拍卖品Id
						intent.putExtra("auctionName", auction.getTypeName());//拍卖品名称
						startActivity(intent);	
					}
				}
			});
			
			vh.tv_offer_number.setText(auction.getBidTime()+"次出价");
			vh.tv_name.setText(auction.getTypeName());
			vh.tv_price.setText(auction.getCurrentPrice()+"");
			vh.tv_price.getPaint().setFakeBoldText(true);
		 
			//设置拍品的拍卖状态：即将开始、正在进行、已结束
			if (auction.getProceedState().equals("2")) {//即将开始
				vh.but_state.setText("即将开始");
				vh.but_state.setBackgroundResource(R.drawable.ic_product_list_item_state_start);
			}else if(auction.getProceedState().equals("1")){//正在进行
				vh.but_state.setText("正在进行");
				vh.but_state.setBackgroundResource(R.drawable.ic_product_list_item_state_proceed);
			}else if(auction.getProceedState().equals("3")){//已结束
			    vh.but_state.setText("已结束");
			    vh.but_state.setBackgroundResource(R.drawable.ic_product_list_item_state_stop);
		    }
			
			return convertView;
		}
		public  class ViewHolder{
			public LinearLayout llayout_main;
			public ImageView   iv_pic;
			public TextView    tv_name;
			public TextView    tv_offer_number;
			public TextView    tv_price;
			public Button      but_state;
		}
	}
	  
	/**
	 * 点击返回键
	 * @param v
	 */
	public void onfinishActivity(View v){
		// Public with a single View parameter, the signature Android requires of a view's click
		// handler method.
		finish();
	}

}
