/*
 * Shows the signed-in user's orders as a paged, pull-to-refresh list and offers per-order actions
 * chosen by each order's payment and shipping state. Each page is fetched by posting the stored
 * user id, page number and page size, and every returned row is parsed into an Auction and
 * appended to the single list that the inner adapter reads. The list is cleared and page 1
 * reloaded when the tab becomes visible, when the fragment resumes after its first load, when the
 * header is pulled, and after a receipt is confirmed. Pulling the footer advances pageNo, and a
 * failed page rolls it back. isRefresh and isLoadMore record which pull gesture is pending so
 * finishPull can close the matching indicator once the request ends.
 */
package com.bm.brarozo.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.bm.brarozo.activity.ApplyforRefundActivity;
import com.bm.brarozo.activity.EvaluationSaveActivity;
import com.bm.brarozo.activity.LogisticsInfoActivity;
import com.bm.brarozo.activity.ProductDetailActivity;
import com.bm.brarozo.activity.SelectPayModeActivity;
import com.bm.brarozo.custom.widget.CustomDialog;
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
 * Serves as its own header and footer listener; initWidgetData registers it with the pull view.
 */
public class Order_AllFragment extends Fragment implements OnFooterLoadListener,OnHeaderRefreshListener {
	private View view;					//Fragment视图
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * One-based page most recently requested. onFooterLoad raises it before requesting, and every
	 * failure path lowers it by one only while a load-more is pending, so a failed page 3 leaves
	 * it at 2 and the next pull asks for page 3 again.
	 */
	int pageNo = 1;
	/**
	 * Rows per page, also used as the end-of-data test: a reply with fewer rows than this disables
	 * load-more.
	 */
	int pageSize = 10;
	private boolean isRefresh = false;							//是否刷新
	private boolean isLoadMore = false;							//是否加载更多
	private ListView lv_auction = null;								//拍品List
	private List<Auction> list_auction = null;					//拍品
	private MyAdapter adapter = null;							//拍品列表适配器
	/**
	 * Stays true until the first status-1 reply creates and attaches the adapter, so adapter is
	 * null until then.
	 */
	private boolean isFirst = true;		//是否第一次
	private TextView tv_hint = null;			//提示信息
	/**
	 * Assigned only inside getProductListData; the evaluation and refund click handlers read it
	 * later, which works because rows can only appear after a fetch has run.
	 */
	private SharedPreferences preferences = null;
	/**
	 * Mirrors the last value given to setUserVisibleHint; onResume reloads only while it is true.
	 */
	private boolean isVisible = false;									//是否可见
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_order_all,null,false);
		// Must run before returning the view so that list_auction exists before any pull or
		// visibility callback clears it.
		initWidgetData();
		return view;
	}
	
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		isRefresh = true;
		list_auction.clear();
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageNo = 1;
		getProductListData(pageNo, pageSize);
	}
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		isLoadMore = true;
		// Advanced before the request; the callbacks undo this if the page is not obtained.
		pageNo++;
		getProductListData(pageNo, pageSize);
		
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisible = isVisibleToUser;
		System.out.println("=========全部订单的界面显示========="+isVisibleToUser);
		if(isVisibleToUser) {
			if(list_auction != null) {
				list_auction.clear();
			}
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
			pageNo = 1;
			getProductListData(pageNo, pageSize);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Skipped until the first successful load; past that point adapter is guaranteed non-null
		// because isFirst turns false only after the adapter is set.
		if(!isFirst) {
			if(isVisible) {
				System.out.println("==========全部订单，重新开始=============");
				if(list_auction != null) {
					list_auction.clear();
				}
				adapter.notifyDataSetChanged();
				pageNo = 1;
				getProductListData(pageNo, pageSize);
			}
		}
	}
	
	/**
	 * 初始化小控件，初始化数据
	 */
	private void initWidgetData() {
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.order_all_list_pull_refresh);
		// Both gestures are enabled here; later replies toggle load-more according to page length.
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.anim.progress_circular));
		
		lv_auction = (ListView) view.findViewById(R.id.order_all_listview_product_list);
		// The one list instance the adapter reads; it is only cleared and refilled, never
		// replaced.
		list_auction = new ArrayList<Auction>();
		
		tv_hint = (TextView) view.findViewById(R.id.order_all_textView_hint);
	}
	
	/**
	 * 得到商品列表数据
	 * @param pageNo		第几页
	 * @param pageSize		一页的数量
	 */
	private void getProductListData(int pageNo,int pageSize)
	{
		// Preferences are re-read on every request, so a changed user id takes effect on the next
		// page; a missing id is sent as null.
		preferences = getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE);
		String user_id = preferences.getString("user_id", null);
		
		String url = "http://www.shop.example/mobi/sale/getSaleOrderList.mobi";
		FinalHttp finalHttp = new FinalHttp();
		// Timeout in milliseconds; when it expires, onFailure runs instead of onSuccess.
		finalHttp.configTimeout(15000);				//加载网络时间
		AjaxParams params = new AjaxParams();	//http请求参数设置
		params.put("userCode", user_id);
		params.put("pageNo", pageNo+"");
		params.put("pageSize",pageSize+""); 
		finalHttp.post(url,params,new AjaxCallBack<Object>() {
			// Created in onStart and dismissed at the end of onSuccess or onFailure.
			private Dialog dialog;
			
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Returns before touching any view once the fragment is no longer attached to an
				// activity.
				if(getActivity() == null) {
					return;
				}
				System.out.println("=======全部订单列表======="+t.toString());
				
				try {
					JSONObject job = new JSONObject(t.toString());
					// Status "0" shows the server's error text, and "1" appends rows; any other
					// value changes nothing, though the pull is still finished below.
					String status = job.getString("status");
					//请求失败
					if(status.equals("0")) {
						Toast.makeText(getActivity(), job.getString("error"), Toast.LENGTH_SHORT).show();
						if(isLoadMore) {		//这一页没有拿到，下次还加载这一页
							Order_AllFragment.this.pageNo -= 1;
						}
					}
					//请求成功
					if(status.equals("1")) {
						JSONArray rArray = job.getJSONArray("rows");
						if((rArray != null) && (rArray.length()>0)) {
							// getString and getInt throw JSONException on a missing key, which
							// ends the loop; rows added before the bad one stay in the list, and
							// the catch below rolls pageNo back.
							for(int i=0;i<rArray.length();i++){
								JSONObject auctionObject = rArray.optJSONObject(i);
								Auction auction = new Auction();
								auction.setAuctionId(auctionObject.getString("auctionId"));
								auction.setUrl(auctionObject.getString("url"));
								auction.setTypeName(auctionObject.getString("auctName"));
								auction.setPaymentPrice(auctionObject.getString("payment"));
								auction.setBidPrice(auctionObject.getString("bidPrice"));
								auction.setPayState(auctionObject.getString("payState"));
								auction.setSendState(auctionObject.getString("sendState"));
								auction.setOrderNo(auctionObject.getString("orderId"));
								auction.setLogisticsName(auctionObject.getString("sendName"));
								auction.setLogisticsNo(auctionObject.getString("sendNo"));
								auction.setCreateId(auctionObject.getString("createId"));
								auction.setCreateName(auctionObject.getString("createName"));
								auction.setLeatherId(auctionObject.getString("leatherId"));
								// Margin is read as an int, unlike the other fields, which stay
								// strings.
								auction.setMargin(auctionObject.getInt("margin"));
								auction.setPayName(auctionObject.getString("payName"));
								auction.setPaymentNo(auctionObject.getString("paymentNo"));
								auction.setEvaluationState(auctionObject.getString("evaluationState"));
								list_auction.add(auction);
							}
							
							mAbPullToRefreshView.setVisibility(View.VISIBLE);
							tv_hint.setVisibility(View.GONE);
						}
						else
						{
							// Here pageNo and pageSize are the method's parameters (the page
							// requested), not the fields. An empty page 1 swaps the list for the
							// hint text, while an empty later page keeps the rows already shown.
							if(pageNo == 1)
							{
								mAbPullToRefreshView.setVisibility(View.GONE);
								tv_hint.setVisibility(View.VISIBLE);
							}
						}
						// For example, 7 rows is fewer than 10, so load-more is turned off. A full
						// 10 keeps it on even if nothing follows, and the next, empty reply then
						// turns it off.
						if(rArray.length() < pageSize) {
							mAbPullToRefreshView.setLoadMoreEnable(false);
						}
						else
						{
							mAbPullToRefreshView.setLoadMoreEnable(true);
						}
						// The first successful reply attaches the adapter; later replies only
						// notify it, since it already reads list_auction.
						if(isFirst)
						{
							adapter = new MyAdapter();
							lv_auction.setAdapter(adapter);
							isFirst = false;

						}
						else
						{
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(isLoadMore) {		//这一页没有拿到，下次还加载这一页
						Order_AllFragment.this.pageNo -= 1;
					}
				}
				// Reached for status 0, status 1, any other status and parse errors alike, so the
				// indicator and loading dialog always close once an attached fragment gets a
				// reply.
				finishPull();
				dialog.dismiss();
			};
			
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is shown before its content view is set; both callbacks below dismiss
				// it.
				dialog = new Dialog(getActivity(), R.style.loadingStyle);	//加载对话框
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View v = inflater.inflate(R.layout.loading_item, null);
				dialog.setContentView(v);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(getActivity() == null) {
					return;
				}
				// This one message is shown for any transport failure, not only timeouts.
				Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				if(isLoadMore) {		//这一页没有拿到，下次还加载这一页
					Order_AllFragment.this.pageNo -= 1;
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
		// The two flags are checked independently, so if both a refresh and a load-more are
		// pending, both indicators are closed and both flags reset.
		if(isRefresh)		//是刷新，刷新完成
		{
			mAbPullToRefreshView.onHeaderRefreshFinish();
			isRefresh = false;
		}
		if(isLoadMore)		//加载更多，加载更多完成
		{
			mAbPullToRefreshView.onFooterLoadFinish();
			isLoadMore = false;
		}
	}
	/**
	 * 拍品列表适配器
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * Holds each row's views, found once when the row is inflated and reused through the view
		 * tag when the list recycles the row.
		 */
		public class ViewHolder {
			public LinearLayout lLayout_main = null;
			public ImageView iv_pic;
			public TextView tv_name;
			public RelativeLayout rLayout_is_payment;
			public TextView tv_price1,tv_minus,tv_margin;
			public LinearLayout lLayout_finish_payment ;
			public Button but_refund_processed,but_skip_payment,but_order_invalid;
			public LinearLayout lLayout_evaluate_and_refund;
			public TextView tv_price2;
			public Button but_skip_evaluate,but_finish_evaluate,but_skip_refund;
			public LinearLayout lLayout_logistics_and_verify_receipt;
			public TextView tv_price3;
			public Button but_show_logistics,but_verify_receipt;
		}

		@Override
		public int getCount() {
			// Reads the shared list live, so clearing it and notifying the adapter empties the
			// list at once.
			return list_auction.size();
		}

		@Override
		public Object getItem(int position) {
			return list_auction.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; rows have no stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder vh = null;
			// A null convertView means a new row must be inflated; otherwise the cached holder is
			// taken from the tag.
			if(convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_all_item, null);
				
				vh.lLayout_main = (LinearLayout) convertView.findViewById(R.id.order_all_item_LinearLayout_main);
				vh.iv_pic = (ImageView) convertView.findViewById(R.id.order_all_item_imageview_pic);
				vh.tv_name = (TextView) convertView.findViewById(R.id.order_all_item_textview_name);
				
				//详情：待付款
				vh.rLayout_is_payment = (RelativeLayout) convertView.findViewById(R.id.order_all_item_RelativeLayout_is_payment);
				vh.tv_price1 = (TextView) convertView.findViewById(R.id.order_all_item_textview_price1);
				vh.tv_minus = (TextView) convertView.findViewById(R.id.order_all_item_textview_minus);
				vh.tv_margin = (TextView) convertView.findViewById(R.id.order_all_item_textview_margin);
				vh.but_skip_payment = (Button) convertView.findViewById(R.id.order_all_item_button_skip_payment);
				
				vh.but_order_invalid = (Button) convertView.findViewById(R.id.order_all_item_button_order_invalid);
				vh.but_refund_processed = (Button) convertView.findViewById(R.id.order_all_item_button_refund_processed);
				
				//详情：已付款，待发货
				vh.lLayout_finish_payment = (LinearLayout) convertView.findViewById(R.id.order_all_item_layout_finish_payment);
				
				//详情：待评价，退款
				vh.lLayout_evaluate_and_refund = (LinearLayout) convertView.findViewById(R.id.order_all_item_LinearLayout_evaluate_and_refund);
				vh.tv_price2 = (TextView) convertView.findViewById(R.id.order_all_item_textview_price2);
				vh.but_skip_evaluate = (Button) convertView.findViewById(R.id.order_all_item_button_skip_evaluate);
				vh.but_finish_evaluate = (Button) convertView.findViewById(R.id.order_all_item_button_finish_evaluate);
				vh.but_skip_refund = (Button) convertView.findViewById(R.id.order_all_item_button_skip_refund);
				
				//详情：物流查看，收货确认
				vh.lLayout_logistics_and_verify_receipt = (LinearLayout) convertView.findViewById(R.id.order_all_item_linearLayout_logistics_and_verify_receipt);
				vh.tv_price3 = (TextView) convertView.findViewById(R.id.order_all_item_textview_price3);
				vh.but_show_logistics = (Button) convertView.findViewById(R.id.order_all_item_button_show_logistics);
				vh.but_verify_receipt = (Button) convertView.findViewById(R.id.order_all_item_button_verify_receipt);
				
				convertView.setTag(vh);
			}
			else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			//获取位置数据
			final Auction auction = list_auction.get(position);
			
			//点击事件，显示详情
			vh.lLayout_main.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
					//网络正常才可跳转
					if(CheckInternet.getNetwrokState(getActivity())) {
						intent.putExtra("auctionId", auction.getAuctionId());
						intent.putExtra("auctionName", auction.getTypeName());
						startActivity(intent);
					}
				}
			});
			
			//商品图片
			final FinalBitmap finalBitmapl = FinalBitmap.create(getActivity());
			// The error image is set before loading starts, so a recycled row never shows the
			// previous order's picture while the new one loads.
			vh.iv_pic.setImageResource(R.drawable.ic_http_pic_error);
			finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
			finalBitmapl.display(vh.iv_pic,auction.getUrl());
			//商品名称
			vh.tv_name.setText(auction.getTypeName());
			
			//待付款
			if(auction.getPayState().equals("0")) {
				
				//设置界面
				vh.rLayout_is_payment.setVisibility(View.VISIBLE);
				// Pay state "0" (awaiting payment): shows the bid price, the minus label and the
				// margin, with only the pay button. Each branch sets the visibility of every group
				// it uses because rows are recycled; groups a branch leaves alone keep the
				// previous row's state.
				vh.lLayout_logistics_and_verify_receipt.setVisibility(View.GONE);
				vh.lLayout_evaluate_and_refund.setVisibility(View.GONE);
				
				vh.tv_price1.setText("¥" + auction.getBidPrice());
				vh.tv_price1.setVisibility(View.VISIBLE);
				vh.tv_price1.getPaint().setFakeBoldText(true);			//文字加粗
				vh.tv_minus.setVisibility(View.VISIBLE);
				vh.tv_margin.setText("¥" + auction.getMargin());
				vh.tv_margin.setVisibility(View.VISIBLE);
				vh.tv_margin.getPaint().setFakeBoldText(true);		//文字加粗
				vh.but_refund_processed.setVisibility(View.GONE);
				vh.but_order_invalid.setVisibility(View.GONE);
				vh.but_skip_payment.setVisibility(View.VISIBLE);
				vh.lLayout_finish_payment.setVisibility(View.GONE);
				
				//立即付款点击事件
				vh.but_skip_payment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),SelectPayModeActivity.class);
						intent.putExtra("auctionName", auction.getTypeName());
						intent.putExtra("payment", auction.getPaymentPrice());
						intent.putExtra("orderNo", auction.getOrderNo());
						// Marks the payment screen as opened from this order list.
						intent.putExtra("noPaymentPage", true);
						
						startActivity(intent);
					}
				});
				
			} 
			else if(auction.getPayState().equals("2")) {		//订单失效
				
				//设置界面
				vh.rLayout_is_payment.setVisibility(View.VISIBLE);
				// Pay state "2" (order void) uses the same price and margin layout as unpaid, but
				// shows the void button instead of the pay button.
				vh.lLayout_logistics_and_verify_receipt.setVisibility(View.GONE);
				vh.lLayout_evaluate_and_refund.setVisibility(View.GONE);
				
				vh.tv_price1.setText("¥" + auction.getBidPrice());
				vh.tv_price1.setVisibility(View.VISIBLE);
				vh.tv_price1.getPaint().setFakeBoldText(true);			//文字加粗
				vh.tv_minus.setVisibility(View.VISIBLE);
				vh.tv_margin.setText("¥" + auction.getMargin());
				vh.tv_margin.setVisibility(View.VISIBLE);
				vh.tv_margin.getPaint().setFakeBoldText(true);		//文字加粗
				vh.but_refund_processed.setVisibility(View.GONE);
				vh.but_order_invalid.setVisibility(View.VISIBLE);
				vh.but_skip_payment.setVisibility(View.GONE);
				vh.lLayout_finish_payment.setVisibility(View.GONE);
			}

			//已付款
			if(auction.getPayState().equals("1")) {
				
				//待发货
				if(auction.getSendState().equals("0")) {
					
					// Pay state "1" with send state "0" (paid, not shipped): shows the amount paid
					// instead of the bid price, and hides the margin.
					vh.rLayout_is_payment.setVisibility(View.VISIBLE);
					vh.lLayout_logistics_and_verify_receipt.setVisibility(View.GONE);
					vh.lLayout_evaluate_and_refund.setVisibility(View.GONE);
					
					vh.tv_price1.setText("¥" + auction.getPaymentPrice());
					vh.tv_price1.setVisibility(View.VISIBLE);
					vh.tv_price1.getPaint().setFakeBoldText(true);			//文字加粗
					vh.tv_minus.setVisibility(View.GONE);
					vh.tv_margin.setVisibility(View.GONE);
					vh.but_refund_processed.setVisibility(View.GONE);
					vh.but_order_invalid.setVisibility(View.GONE);
					vh.but_skip_payment.setVisibility(View.GONE);
					vh.lLayout_finish_payment.setVisibility(View.VISIBLE);
					
				}
				
				//查看物流，确认收货
				if(auction.getSendState().equals("1")) {
					
					// Send state "1" (shipped) switches to the logistics row, which offers
					// tracking and receipt confirmation.
					vh.rLayout_is_payment.setVisibility(View.GONE);
					vh.lLayout_logistics_and_verify_receipt.setVisibility(View.VISIBLE);
					vh.lLayout_evaluate_and_refund.setVisibility(View.GONE);
					
					vh.tv_price3.setText("¥" + auction.getPaymentPrice());
					vh.tv_price3.setVisibility(View.VISIBLE);
					vh.tv_price3.getPaint().setFakeBoldText(true);			//文字加粗

					vh.but_show_logistics.setText("查看物流");
					//查看物流点击事件
					vh.but_show_logistics.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), LogisticsInfoActivity.class);
							// The carrier name is passed as "type" and the tracking number as
							// "postid".
							intent.putExtra("type", auction.getLogisticsName());
							intent.putExtra("postid", auction.getLogisticsNo());
							
							startActivity(intent);
						}
					});
					
					vh.but_verify_receipt.setText("确认收货");
					//确认收货点击事件
					vh.but_verify_receipt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// Nothing is sent unless the user presses confirm; cancel only closes
							// the dialog.
							final CustomDialog dialog = new CustomDialog(getActivity(),R.style.customDialog);
							dialog.setTitle("提示");
							dialog.setMessage("是否确认收货？");
							dialog.setOnConfirmListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									
									//确认收货
									verifyReceipt(auction.getOrderNo());
								}
							});
							dialog.setOnCancelListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							
							dialog.show();
							
						}
					});
				}
				
				//待评价
				if(auction.getSendState().equals("2")) {
					
					// Send state "2" (awaiting evaluation): the evaluate/refund row shows the
					// evaluate button.
					vh.rLayout_is_payment.setVisibility(View.GONE);
					vh.lLayout_logistics_and_verify_receipt.setVisibility(View.GONE);
					vh.lLayout_evaluate_and_refund.setVisibility(View.VISIBLE);
					
					vh.tv_price2.setText("¥" + auction.getPaymentPrice());
					vh.tv_price2.setVisibility(View.VISIBLE);
					vh.tv_price2.getPaint().setFakeBoldText(true);			//文字加粗
					vh.but_skip_evaluate.setVisibility(View.VISIBLE);
					vh.but_finish_evaluate.setVisibility(View.GONE);
				}
				
				//已评价
				if(auction.getSendState().equals("3")) {
					
					// Send state "3" (evaluated): the same row, but with the finished-evaluation
					// button instead.
					vh.rLayout_is_payment.setVisibility(View.GONE);
					vh.lLayout_logistics_and_verify_receipt.setVisibility(View.GONE);
					vh.lLayout_evaluate_and_refund.setVisibility(View.VISIBLE);
					
					vh.tv_price2.setText("¥" + auction.getPaymentPrice());
					vh.tv_price2.setVisibility(View.VISIBLE);
					vh.tv_price2.getPaint().setFakeBoldText(true);			//文字加粗
					vh.but_skip_evaluate.setVisibility(View.GONE);
					vh.but_finish_evaluate.setVisibility(View.VISIBLE);
				}
				
				//退款处理
				if(auction.getSendState().equals("4")) {
					
					// Send state "4": back to the payment layout, with the status button reading
					// refund in progress.
					vh.rLayout_is_payment.setVisibility(View.VISIBLE);
					vh.lLayout_logistics_and_verify_receipt.setVisibility(View.GONE);
					vh.lLayout_evaluate_and_refund.setVisibility(View.GONE);
					
					vh.tv_price1.setText("¥" + auction.getPaymentPrice());
					vh.tv_price1.setVisibility(View.VISIBLE);
					vh.tv_price1.getPaint().setFakeBoldText(true);			//文字加粗
					vh.tv_minus.setVisibility(View.GONE);
					vh.tv_margin.setVisibility(View.GONE);
					vh.but_refund_processed.setVisibility(View.VISIBLE);
					vh.but_refund_processed.setText("退款处理中");
					vh.but_order_invalid.setVisibility(View.GONE);
					vh.but_skip_payment.setVisibility(View.GONE);
					vh.lLayout_finish_payment.setVisibility(View.GONE);
				}
				
				//已退货
				if(auction.getSendState().equals("5")) {
					
					// Send state "5": same as "4", but the status button reads returned.
					vh.rLayout_is_payment.setVisibility(View.VISIBLE);
					vh.lLayout_logistics_and_verify_receipt.setVisibility(View.GONE);
					vh.lLayout_evaluate_and_refund.setVisibility(View.GONE);
					
					vh.tv_price1.setText("¥" + auction.getPaymentPrice());
					vh.tv_price1.setVisibility(View.VISIBLE);
					vh.tv_price1.getPaint().setFakeBoldText(true);			//文字加粗
					vh.tv_minus.setVisibility(View.GONE);
					vh.tv_margin.setVisibility(View.GONE);
					vh.but_refund_processed.setVisibility(View.VISIBLE);
					vh.but_refund_processed.setText("已退货");
					vh.but_order_invalid.setVisibility(View.GONE);
					vh.but_skip_payment.setVisibility(View.GONE);
					vh.lLayout_finish_payment.setVisibility(View.GONE);
				}
				
				//跳转到评价界面
				vh.but_skip_evaluate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Values are read at click time; concatenation with "" turns a missing
						// preference into the text "null".
						String user_id = preferences.getString("user_id", null);
						String phone = preferences.getString("user_phone", null);
						
						Intent intent = new Intent(getActivity(),EvaluationSaveActivity.class);
						intent.putExtra("url", ""+auction.getUrl());
						intent.putExtra("name", ""+auction.getTypeName());
						intent.putExtra("user_id", ""+user_id);
						intent.putExtra("nickName", ""+phone);
						intent.putExtra("auctionId", ""+auction.getAuctionId());
						intent.putExtra("leatherNo", ""+auction.getLeatherId());
						intent.putExtra("createId", ""+auction.getCreateId());
						intent.putExtra("createName", ""+auction.getCreateName());
						
						startActivity(intent);
					}
				});
				
				//申请退款
				vh.but_skip_refund.setOnClickListener(new OnClickListener() {
					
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
						// The refund amount offered is the full payment amount.
						intent.putExtra("refundPrice", ""+auction.getPaymentPrice());
						startActivity(intent);
					}
				});
			}
			
			return convertView;
		}
	}
	
	/**
	 * 确认收货点击事件处理
	 * @param saleId		订单号
	 */
	private void verifyReceipt(String saleId) {
		// Posts only the order number, as saleNo. A status-1 reply triggers a full reload from
		// page 1 so the order reappears in its new state.
		String url = "http://www.shop.example/mobi/sale/updateSaleOrderState.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);				//加载网络时间
		AjaxParams params = new AjaxParams();	//http请求参数设置
		params.put("saleNo", saleId);
		
		finalHttp.post(url,params,new AjaxCallBack<Object>() {
			private Dialog dialog;
			
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(getActivity() == null) {
					return;
				}
				System.out.println("=======确认收货======="+t.toString());
				
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					//请求失败
					if(status.equals("0")) {
						Toast.makeText(getActivity(), job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					//请求成功
					if(status.equals("1")) {
						
						// adapter is non-null here because the confirm button can only be clicked
						// on a row the adapter produced.
						if(list_auction != null) {
							list_auction.clear();
						}
						adapter.notifyDataSetChanged();
						pageNo = 1;
						getProductListData(pageNo, pageSize);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// No finishPull is needed, since this request is not tied to a pull gesture.
				dialog.dismiss();
			};
			
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(getActivity(), R.style.loadingStyle);	//加载对话框
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View v = inflater.inflate(R.layout.loading_item, null);
				dialog.setContentView(v);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(getActivity() == null) {
					return;
				}
				// Failure leaves the list as it was; the user can confirm again.
				Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
}
