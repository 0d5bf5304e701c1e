/*
 * Shows a paged list of paid orders awaiting shipment for the user id stored in the "user"
 * preferences. Three triggers call getProductListData: the fragment becoming visible, a pull-down
 * refresh and a pull-up load. That method posts userCode, payState "1", pageNo and pageSize, and
 * its success callback appends the parsed rows to list_auction, which MyAdapter reads directly.
 * isRefresh and isLoadMore record which gesture started the request so finishPull can end the
 * matching animation, and a failed load-more rolls pageNo back so the same page is requested next
 * time. Tapping a row opens ProductDetailActivity only when CheckInternet reports a network.
 */
package com.bm.brarozo.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.activity.ProductDetailActivity;
import com.bm.brarozo.entity.Auction;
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

/** =========================已付款的Fragment （待发货的页面）===========================
 * fragment_order_finish_payment.xml  
 */
public class Order_FinishPaymentFragment extends Fragment implements AbPullToRefreshView.OnFooterLoadListener,AbPullToRefreshView.OnHeaderRefreshListener {

	//==================全局变量==================
	private View view=null;																		//总的view			
	private AbPullToRefreshView mAbPullToRefreshView=null;										//刷新加载
	/**
	 * One-based page index: set to 1 by refresh and by becoming visible, and incremented by
	 * onFooterLoad.
	 */
	int pageNo=1;
	int pageSize=10;
	/**
	 * Set by the two gesture handlers and cleared in finishPull once the request ends.
	 */
	private boolean isRefresh=false,isLoadMore=false;											//是否刷新或者是加载更多
	private ListView lv_auction=null;															//盛放已出售的商品列表
	private List<Auction> list_auction=null;	
	private  MyAdapter adapter=null;
	/**
	 * The first successful response creates and attaches the adapter, and later responses only
	 * notify it.
	 */
	private boolean isFirst=true;
	private TextView tv_hint=null;																//提示
																	
	private SharedPreferences preferences=null;													//SharedPreferences
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_order_finish_payment,null,false);
		initWidgetData();
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		System.out.println("=========待发货的界面显示========="+isVisibleToUser);
		if(isVisibleToUser){
			if(list_auction!=null){
				list_auction.clear();
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
			pageNo=1;
			getProductListData(pageNo,pageSize);//发送请求
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initWidgetData() {
		// Must run before any request, because the callbacks use mAbPullToRefreshView,
		// list_auction and tv_hint.
		mAbPullToRefreshView=(AbPullToRefreshView)view.findViewById(R.id.finish_payment_list_pull_refresh);
		//设置可以刷新和加载
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		
        //设置监听器
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        //设置进度条的样式
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
        
        //盛放商品的列表
        lv_auction=(ListView)view.findViewById(R.id.finish_payment_listview_product_list);
        // The adapter reads this same list by reference, so changes show after
        // notifyDataSetChanged.
        list_auction=new ArrayList<Auction>();
       
        tv_hint=(TextView)view.findViewById(R.id.finish_payment_textView_hint);
        widgetListener();//监听器
	}
	
	//监听器
	private void widgetListener() {
		//跳转到商品详情页面
		lv_auction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
				// Returns the list_auction entry through MyAdapter.getItem.
				Auction auction=(Auction) parent.getItemAtPosition(position);
				Intent intent=new Intent(getActivity(),ProductDetailActivity.class);
				// With no network the intent is built but not started.
				if(CheckInternet.getNetwrokState(getActivity())){//网络
					intent.putExtra("auctionId", auction.getAuctionId());
					intent.putExtra("auctionName", auction.getTypeName());
					startActivity(intent);
				}
			}
		});
	}
	
	//刷新
	@Override
	public void onHeaderRefresh(AbPullToRefreshView refreshView) {
		isRefresh=true;
		// Clearing before the request makes the page 1 results replace the old rows instead of
		// being appended to them.
		list_auction.clear();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		pageNo=1;
		getProductListData(pageNo,pageSize);
	}
	//加载
	@Override
	public void onFooterLoad(AbPullToRefreshView refreshView) {
		isLoadMore=true;
		// For example, after page 1 a pull-up asks for page 2; if it fails, onFailure sets pageNo
		// back to 1.
		pageNo++;//加载更多
		getProductListData(pageNo,pageSize);
	}
	
	//获取已付款的商品列表
	private void getProductListData(int pageNo, int pageSize) {
		//获取SharedPreferences
		preferences=getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE);
		// A missing user_id yields null, which is sent as the userCode value.
		String user_id=preferences.getString("user_id", null);
		
		String url="http://www.shop.example/mobi/sale/getSaleOrderList.mobi";
		FinalHttp finalHttp=new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params=new AjaxParams();
		params.put("userCode", user_id);
		params.put("payState", "1");
		// The pageNo and pageSize parameters shadow the fields, so the callback below sees the
		// values captured at this call.
		params.put("pageNo", pageNo+"");
		params.put("pageSize", pageSize+"");
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The response can arrive after the activity has gone, and toasts and views need
				// it.
				if(getActivity()==null){//界面已经关闭
					return;
				}
				System.out.println("======="+"待发货列表"+"======="+t.toString());
				try {
					JSONObject job=new JSONObject(t.toString());
					String status=job.getString("status");
					// Status "0" shows the error text the server returns, and only status "1"
					// carries rows; any other status just ends the pull.
					if(status.equals("0")){
						Toast.makeText(getActivity(), job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if(status.equals("1")){
						JSONArray rArray=job.getJSONArray("rows");
						// An empty page hides the list and shows tv_hint only for page 1; an empty
						// later page leaves the rows already shown.
						if(rArray!=null&&rArray.length()>0){
							for(int i=0;i<rArray.length();i++){
								JSONObject auctionObject=rArray.optJSONObject(i);
								Auction auction=new Auction();//初始化
								auction.setAuctionId(auctionObject.getString("auctionId"));
								auction.setUrl(auctionObject.getString("url"));
								auction.setTypeName(auctionObject.getString("auctName"));
								auction.setPaymentPrice(auctionObject.getString("payment"));//已付款的金额
								list_auction.add(auction);
							}
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
						}else{
							if(pageNo==1){
								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}
						}
						
						//设置是否可以加载
						if(rArray.length()<pageSize){
							// A short page means there is no more data. With pageSize 10, 7 rows
							// disable load-more; exactly 10 keep it on, and the next pull may then
							// come back empty.
							mAbPullToRefreshView.setLoadMoreEnable(false);
						}else{
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}
						
						//List<Auction>中有数据 -->适配器
						if(isFirst){
							// Only a status "1" response reaches here, so the adapter is attached
							// once real data has been requested.
							adapter=new MyAdapter();
							lv_auction.setAdapter(adapter);
							isFirst=false;
						}else{
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a parse and after a JSONException alike, so the pull animation never
				// stays open on bad JSON.
				finishPull();
				dialog.dismiss();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// onStart runs before the request is sent; this dialog is dismissed in onSuccess
				// or onFailure.
				dialog=new Dialog(getActivity(),R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				dialog.setContentView(inflater.inflate(R.layout.loading_item,null));
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(getActivity()==null){//界面已经关闭
					return;
				}
				Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				if(isLoadMore){//这一页没有拿到，下次还加载这一页
					// Qualified to reach the field, which the parameter shadows; only load-more is
					// rolled back because refresh already requests page 1.
					Order_FinishPaymentFragment.this.pageNo-=1;
				}
				finishPull();
				dialog.dismiss();
			}
		});
	}
	/** 结束下拉刷新或上拉加载（不论请求成功与否） */
	private void finishPull() {
		// Both flags are checked on their own, and each is reset after its animation is finished.
		if(isRefresh){
			mAbPullToRefreshView.onHeaderRefreshFinish();
			isRefresh=false;
		}
		if(isLoadMore){
			mAbPullToRefreshView.onFooterLoadFinish();
			isLoadMore=false;
		}
	}
	
//=================商品列表的适配器=======================//
	private class MyAdapter extends BaseAdapter{
		 /**
		  * Holds the row's child views on the convertView tag, so recycled rows skip findViewById.
		  */
		 public class ViewHolder{
			 public LinearLayout lLayout_main;
			 public ImageView iv_pic;
			 public TextView tv_name;
			 public TextView tv_price;
			 public LinearLayout layout;
		 }
		@Override
		public int getCount() {
			return list_auction.size();
		}
		@Override
		public Object getItem(int position) {
			return list_auction.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row position serves as the id, since the entries carry no numeric key.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView==null){
				vh=new ViewHolder();
				// The row layout is shared with another order list, so the price and extra layout
				// views are forced visible below.
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_no_payment_receipt_item, null);//重用共用的布局
				vh.lLayout_main=(LinearLayout)convertView.findViewById(R.id.order_no_payment_receipt_item_LinearLayout_main);
				vh.iv_pic=(ImageView)convertView.findViewById(R.id.order_item_no_payment_receipt_imageview_pic);
				vh.tv_name=(TextView)convertView.findViewById(R.id.order_item_no_payment_receipt_textview_name);
				vh.tv_price=(TextView)convertView.findViewById(R.id.order_item_no_payment_receipt_textview_price);
				vh.layout=(LinearLayout)convertView.findViewById(R.id.order_item_finish_payment_layout);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder)convertView.getTag();
			}
			// Final so the click listener captures this row's entry; the listener is set again on
			// every bind, so a recycled view opens its current row.
			final Auction auction=list_auction.get(position);
			vh.lLayout_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),ProductDetailActivity.class);
					if(CheckInternet.getNetwrokState(getActivity())){//网络
						intent.putExtra("auctionId", auction.getAuctionId());
						intent.putExtra("auctionName", auction.getTypeName());
						startActivity(intent);
					}
				}
			});
			
			FinalBitmap finalBitmapl=FinalBitmap.create(getActivity());//初始化bitmap
			// Setting the error image first clears the previous row's picture from a recycled view
			// before the new load.
			vh.iv_pic.setImageResource(R.drawable.ic_http_pic_error);
			finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
			finalBitmapl.display(vh.iv_pic, auction.getUrl());
			vh.tv_name.setText(auction.getTypeName());
			//价格
			vh.tv_price.setText("¥"+auction.getPaymentPrice());//已经付款的价格
			vh.tv_price.setVisibility(View.VISIBLE);
			vh.tv_price.getPaint().setFakeBoldText(true);//设置为粗体
			vh.layout.setVisibility(View.VISIBLE);
			return convertView;
		}
	}
}
