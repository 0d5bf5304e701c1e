/*
 * Shows the current user's orders awaiting evaluation as a paged, pull-to-refresh list fetched
 * from the server by POST. onCreateView wires up the widgets. Becoming visible, resuming after the
 * first load, a header pull and a footer pull all lead to getProductListData, which parses the
 * JSON rows into Auction objects and appends them to list_auction. The isRefresh and isLoadMore
 * flags record which gesture started a request, so finishPull can close the matching indicator,
 * and pageNo is shared between the gestures and the failure handler. MyAdapter renders
 * list_auction and opens the detail, evaluation or refund screen from each row.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.activity.ApplyforRefundActivity;
import com.bm.brarozo.activity.EvaluationSaveActivity;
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

/**
 * 订单待评价
 *
 */
public class Order_EvaluateFragment extends Fragment implements AbPullToRefreshView.OnFooterLoadListener,AbPullToRefreshView.OnHeaderRefreshListener {

	
	/**
	 * Root view inflated in onCreateView; initWidgetData finds every widget through it, so it must
	 * be set first.
	 */
	private View view;  //当前视图
	private AbPullToRefreshView mAbPullToRefreshView = null;
	
	/**
	 * The page to request next. It is reset to 1 on every full reload, incremented on a footer
	 * load and rolled back if that load fails.
	 */
	int pageNo = 1;// 第1页
	int pageSize = 10;// 每页10条数据

	/**
	 * Set by the pull gestures and cleared in finishPull once the matching indicator is closed;
	 * both stay false for loads started by visibility or resume, so no indicator is finished for
	 * those.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;

	private ListView lv_auction = null;
	private List<Auction> list_auction = null;
	private MyAdapter adapter = null;

	/**
	 * True until the first successful response creates the adapter; while it is true, onResume
	 * skips reloading, so the first load comes from setUserVisibleHint.
	 */
	private boolean isFirst = true;
	
	private TextView tv_hint = null;
	
	/**
	 * Assigned on each request and read later by the row button listeners; rows only exist after a
	 * request has run, so it is set by the time a button is clicked.
	 */
	private SharedPreferences preferences = null;

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_order_evaluate, null, false); 
		
		initWidgetData();
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Before the first adapter exists, nothing reloads here; afterwards, each return to this
		// screen rebuilds the list from page 1.
		if (!isFirst) {
			if (list_auction != null) {
				// Clearing and notifying before the request keeps stale rows off the screen while
				// page 1 is fetched.
				list_auction.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			pageNo = 1;
			getProductListData(pageNo, pageSize);
		}
	}
	
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		System.out.println("=========待评价的界面显示========="+isVisibleToUser);
		
		// Each time the page becomes visible, the list is rebuilt from page 1; becoming hidden
		// does nothing.
		if(isVisibleToUser){
			if (list_auction != null) {
				list_auction.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			pageNo = 1;
			getProductListData(pageNo, pageSize);
		}
	}
	
	
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		isRefresh = true;
		// A header pull discards all loaded rows and restarts at page 1.
		list_auction.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageNo = 1;
		getProductListData(pageNo, pageSize);
	}
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		isLoadMore = true;
		// Optimistic step, for example from 1 to 2; onFailure decrements it back to 1, so the next
		// footer pull asks for page 2 again.
		pageNo++;
		getProductListData(pageNo,  pageSize);
	}

	
	//初始化控件与数据
	private void initWidgetData(){
		//刷新
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.evaluate_list_pull_refresh);
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		//设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		//设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
		//待评价列表
		lv_auction = (ListView) view.findViewById(R.id.evaluate_listview_product_list);
		list_auction = new ArrayList<Auction>();
		
		tv_hint = (TextView) view.findViewById(R.id.evaluate_textView_hint);

		widgetListener();
	
	}
	//添加监听
	private void widgetListener() {
		//ListView条目的事件监听
		lv_auction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter's getItem returns the Auction stored at that position in
				// list_auction.
				Auction auction = (Auction) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), ProductDetailActivity.class);

				
				// Without a network connection the tap is ignored with no message.
				if (CheckInternet.getNetwrokState(getActivity())) {
					intent.putExtra("auctionId", auction.getAuctionId());
					intent.putExtra("auctionName", auction.getTypeName());
					startActivity(intent);
				} 
				
			}
		});
		
	}
	
	

	
	// 待评价列表数据
		private void getProductListData(int pageNo,  int pageSize) {
			// The pageNo and pageSize parameters shadow the fields of the same name, so the
			// failure rollback has to name the field explicitly.
			preferences = getActivity().getSharedPreferences("user",
					getActivity().MODE_PRIVATE);
			String user_id = preferences.getString("user_id", null);

			String url = "http://www.shop.example/mobi/sale/getSaleOrderList.mobi";
			FinalHttp finalHttp = new FinalHttp();
			// Timeout of 15 seconds, given in milliseconds.
			finalHttp.configTimeout(15 * 1000);
			AjaxParams params = new AjaxParams();
			params.put("userCode", user_id);  //用户id
			params.put("orderState", 3+"");  //待评价
			params.put("pageNo", pageNo + "");
			params.put("pageSize", pageSize + "");

			finalHttp.post(url, params, new AjaxCallBack<Object>() {
				
				// Created in onStart, which runs before onSuccess or onFailure; both of those
				// dismiss it.
				private Dialog dialog;
				
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// The response can arrive after the fragment has left its activity, and the
					// view and Toast calls below need one.
					if (getActivity() == null) {// 界面已经关闭
						return;
					}
					System.out.println("=======待评价列表======="+t.toString());
					
					try {
						JSONObject job = new JSONObject(t.toString());
						String status = job.getString("status");
						// Status "0" shows the server's error text; only status "1" changes the
						// list, but every path still reaches finishPull.
						if (status.equals("0")) {
							Toast.makeText(getActivity(), job.getString("error"),
									Toast.LENGTH_SHORT).show();
						}
						if (status.equals("1")) {
							JSONArray rArray = job.getJSONArray("rows");
							// Rows are appended, not replaced: full reloads clear the list
							// beforehand, and footer loads add the next page after the existing
							// rows.
							if (rArray != null && rArray.length() > 0) {
								for (int i = 0; i < rArray.length(); i++) {
									JSONObject auctionObject = rArray.optJSONObject(i);
									
									Auction auction = new Auction();
									auction.setAuctionId(auctionObject.getString("auctionId")); //拍品id
									auction.setUrl(auctionObject.getString("url")); //图片地址
									auction.setTypeName(auctionObject.getString("auctName")); //拍品名称
									auction.setPaymentPrice(auctionObject.getString("payment")); //成交价
									auction.setCreateId(auctionObject.getString("createId"));
									auction.setCreateName(auctionObject.getString("createName"));
									auction.setLeatherId(auctionObject.getString("leatherId"));
									auction.setOrderNo(auctionObject.getString("orderId"));   //订单号
									// A missing key or a wrong type here or in the getString calls
									// throws JSONException, which abandons the rest of the page;
									// rows parsed before it stay in list_auction.
									auction.setMargin(auctionObject.getInt("margin"));   //保证金
									auction.setPayName(auctionObject.getString("payName"));  //支付方式
									auction.setPaymentNo(auctionObject.getString("paymentNo"));  //支付编号
									auction.setEvaluationState(auctionObject.getString("evaluationState"));  //评价状态
									auction.setSendState(auctionObject.getString("sendState"));     //发货状态 
								
								
									list_auction.add(auction);
								}
								
								mAbPullToRefreshView.setVisibility(View.VISIBLE);
								tv_hint.setVisibility(View.GONE);

							} else {
								// An empty first page means there are no orders at all, so the
								// list is hidden and the hint is shown; an empty later page keeps
								// the current rows visible.
								if(pageNo == 1){
									mAbPullToRefreshView.setVisibility(View.GONE);
									tv_hint.setVisibility(View.VISIBLE);
								}
							}

							// A short page marks the end. With pageSize 10, a page of 7 rows turns
							// footer loading off, while 10 rows keeps it on, and the next page may
							// still come back empty.
							if (rArray.length() < pageSize) {
								//该界面去除底部加载更多
								mAbPullToRefreshView.setLoadMoreEnable(false);
								
							} else {
								mAbPullToRefreshView.setLoadMoreEnable(true);
								
							}
							// The adapter is created only once, on the first successful response;
							// later responses just notify it.
							if(isFirst){
								adapter = new MyAdapter();
								lv_auction.setAdapter(adapter);
								isFirst = false;
							}else{
								adapter.notifyDataSetChanged();
							}
						}
	
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Reached after a successful parse and after a caught JSONException alike.
					finishPull();
					dialog.dismiss();
				}
				
				@Override
				public void onStart() {
					super.onStart();
					dialog = new Dialog(getActivity(),R.style.loadingStyle);
					dialog.show();
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
					
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (getActivity() == null) {// 界面已经关闭
						return;
					}
					Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();

					// Only a footer load has moved pageNo forward; refresh, visibility and resume
					// loads already request page 1.
					if (isLoadMore) {// 这一页没有拿到，下次还加载这一页
						Order_EvaluateFragment.this.pageNo -= 1;
					}
					finishPull();
					dialog.dismiss();
				}
			});
		}
		/** 结束下拉刷新或上拉加载（不论请求成功与否） */
		private void finishPull() {
			// Each flag is cleared after use, so a later load started by visibility or resume does
			// not finish an indicator that is not showing.
			if (isRefresh) {
				mAbPullToRefreshView.onHeaderRefreshFinish();
				isRefresh = false;
			}
			if (isLoadMore) {
				mAbPullToRefreshView.onFooterLoadFinish();
				isLoadMore = false;
			}
		}
		


		
		// ListView的适配器
		private class MyAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				// The count reads list_auction directly, so clearing the list and notifying the
				// adapter empties the ListView.
				return list_auction.size();
			}

			@Override
			public Object getItem(int position) {
				return list_auction.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder vh = null;

				// Rows are recycled: view lookups happen once per inflated row and are cached in
				// the ViewHolder stored as its tag.
				if (convertView == null) {
					vh = new ViewHolder();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_evaluate_item, null);
					
					vh.lLayout_main = (LinearLayout) convertView
							.findViewById(R.id.order_evaluate_item_LinearLayout_main);
					
					vh.iv_pic = (ImageView) convertView
							.findViewById(R.id.order_item_evaluate_imageview_pic);
					vh.tv_name = (TextView) convertView
							.findViewById(R.id.order_item_evaluate_textview_name);
					vh.tv_price = (TextView) convertView
							.findViewById(R.id.order_item_evaluate_textview_price);

					vh.but_skip_evaluate = (Button) convertView
							.findViewById(R.id.order_item_evaluate_button_skip_evaluate);
					
					vh.but_finish_evaluate = (Button) convertView
							.findViewById(R.id.order_item_evaluate_button_finish_evaluate);
					

					vh.but_skip_refund = (Button) convertView
							.findViewById(R.id.order_item_evaluate_button_skip_refund);

					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}

				// Listeners are reattached on every call, so a recycled row's buttons act on the
				// auction now shown there, not on the previous one.
				final Auction auction = list_auction.get(position);
				
				vh.lLayout_main.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
						
						if (CheckInternet.getNetwrokState(getActivity())) {
							intent.putExtra("auctionId", auction.getAuctionId());
							intent.putExtra("auctionName", auction.getTypeName());
							startActivity(intent);
						} 
						
					}
				});

				// 加载拍品图片
				FinalBitmap finalBitmap = FinalBitmap.create(getActivity());
				// 配置正在加载的图片
				vh.iv_pic.setImageResource(R.drawable.ic_http_pic_error);
				finalBitmap.configLoadingImage(R.drawable.ic_http_pic_load);
				// 配置加载失败的图片
				finalBitmap.configLoadfailImage(R.drawable.ic_http_pic_error);

				// FinalBitmap loads the URL into the view in the background; the error drawable
				// set above keeps a recycled row from showing the previous picture meanwhile.
				finalBitmap.display(vh.iv_pic, auction.getUrl());

				vh.tv_name.setText(auction.getTypeName());
				// The payment string is shown after a yuan sign, so "120" becomes "¥120".
				vh.tv_price.setText("¥" + auction.getPaymentPrice());
				
				vh.tv_price.setVisibility(View.VISIBLE);
				vh.tv_price.getPaint().setFakeBoldText(true);
			
				//等于“2” 未评价 、等于  “3”已评价
				if(auction.getSendState().equals("2")){
					vh.but_skip_evaluate.setVisibility(View.VISIBLE);
					vh.but_finish_evaluate.setVisibility(View.GONE);
				}else if(auction.getSendState().equals("3")){
					vh.but_skip_evaluate.setVisibility(View.GONE);
					vh.but_finish_evaluate.setVisibility(View.VISIBLE);
				}
				
				// 前往评价
				vh.but_skip_evaluate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Read at click time; a missing value becomes the text "null" through the
						// "" + concatenation below.
						String user_id = preferences.getString("user_id", null);
						String phone = preferences.getString("user_phone", null);

						Intent intent = new Intent(getActivity(), EvaluationSaveActivity.class);
						intent.putExtra("url", "" + auction.getUrl());   //图片
						intent.putExtra("name", "" + auction.getTypeName());
						intent.putExtra("user_id", "" + user_id);
						intent.putExtra("nickName", "" + phone);
						intent.putExtra("auctionId", ""+auction.getAuctionId());
						intent.putExtra("leatherNo", ""+auction.getLeatherId());
						intent.putExtra("createId", ""+auction.getCreateId());
						intent.putExtra("createName", ""+auction.getCreateName());

						startActivity(intent);

					}
				});

				// 前往退款
				vh.but_skip_refund.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						String user_id = preferences.getString("user_id", null);
						String phone = preferences.getString("user_phone", null);
						
						Intent intent = new Intent(getActivity(),ApplyforRefundActivity.class);
						
						intent.putExtra("user_id", ""+user_id);
						intent.putExtra("phone", ""+phone);
						intent.putExtra("name", ""+auction.getTypeName());
						intent.putExtra("url", ""+auction.getUrl());
						intent.putExtra("orderId", ""+auction.getOrderNo());
						intent.putExtra("paymentNo", ""+auction.getPaymentNo());
						intent.putExtra("payName", ""+auction.getPayName());
						intent.putExtra("paymentPrice", ""+auction.getPaymentPrice());
						// The refund amount is prefilled with the full payment price.
						intent.putExtra("refundPrice", ""+auction.getPaymentPrice());
							
						startActivity(intent);
					}
				});

				return convertView;

			}

			/**
			 * Holds one row's widgets so getView can skip findViewById on recycled rows.
			 */
			public class ViewHolder {
				public LinearLayout lLayout_main;//主布局
				
				public ImageView iv_pic;  //拍品图片
				public TextView tv_name;  //拍品名称
				public TextView tv_price;  //拍品价格
				public Button but_skip_evaluate;  //前往评价
				public Button but_finish_evaluate;  //已完成评价
				public Button but_skip_refund;   //前往退款
				

			}
		}

}
