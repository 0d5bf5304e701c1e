/*
 * Shows the signed-in user's orders that await evaluation as a paged, pull-to-refresh list, where
 * each order row holds a nested list of its commodities. Every load goes through getOrderListData,
 * which posts the page number and user id and, in its callback, turns the JSON groups into
 * CommodityOrder objects appended to list_order. A load starts when the page becomes visible, on a
 * header or footer pull, or on return from the detail or evaluation screens. The shared fields
 * pageNo, isFirst, isRefresh and isLoadMore carry state from these triggers into the callback, and
 * finishPull clears the pull flags when a request ends. MyOrderAdapter renders list_order, gives
 * each row its own MyCommodityAdapter, and sizes the inner list with
 * setListViewHeightBasedOnChildren.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.activity.CommodityOrderDetailActivity;
import com.bm.brarozo.activity.CommodityOrderEvaluationSaveActivity;
import com.bm.brarozo.entity.Commodity;
import com.bm.brarozo.entity.CommodityOrder;
import com.bm.brarozo.util.ShowMessage;
import com.brarozo.activity.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityOrder_EvaluationFragment extends Fragment implements
		AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Root view inflated in onCreateView; initWidgetData finds every widget through it, so it must
	 * be assigned first.
	 */
	private View view;
	private ListView lv_order = null;

	/**
	 * Backing list shared by MyOrderAdapter and the network callback; it is cleared before page 1
	 * is reloaded and appended to for later pages.
	 */
	private List<CommodityOrder> list_order = null;

	private MyOrderAdapter adapter_order = null;
	/**
	 * Replaced on every MyOrderAdapter.getView call, so it holds the adapter of whichever order
	 * row was bound last.
	 */
	private MyCommodityAdapter adapter_commodity = null;

	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * 1-based page to request; footer loads advance it and onFailure steps it back after a failed
	 * load-more, so the same page is asked for again.
	 */
	int pageNo = 1;
	int pageSize = 10;
	/**
	 * Stays true until a successful response creates and attaches MyOrderAdapter; later responses
	 * only notify it. Becoming visible sets it back to true.
	 */
	private boolean isFirst = true;
	/**
	 * Set by the pull listeners so finishPull knows which pull animation to end, and so onFailure
	 * knows whether to roll back pageNo.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private TextView tv_hint = null;
	
	private SharedPreferences preferences = null;
	private boolean isVisible = false;
	/**
	 * Used both as the request code and as the result code that onActivityResult expects back from
	 * the evaluation screen.
	 */
	private int requestCodeEvaluation = 1030;
	/**
	 * Stays -1 until a commodity row is tapped, which sets it to 10003 just before the detail
	 * screen starts.
	 */
	private int requestCodeOrderDetail = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_commodity_order_all, null,
				false);

		initWidgetData();

		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		System.out.println("=========待评价订单的界面显示========="+isVisibleToUser);
		// Each time the page becomes visible it hides the list and hint, empties the data and
		// requests page 1 with isFirst set, so a fresh adapter is attached when data arrives. This
		// relies on onCreateView having already created mAbPullToRefreshView, tv_hint and
		// list_order.
		if(isVisibleToUser){
			mAbPullToRefreshView.setVisibility(View.GONE);
			tv_hint.setVisibility(View.GONE);
			list_order.clear();
			pageNo = 1;
			isFirst = true;
			getOrderListData(pageNo, pageSize);
		}
	}

	/**
	 * 初始化控件
	 * */
	private void initWidgetData() {
		// Both pull directions are enabled with the same circular progress drawable; list_order is
		// also created here, so it exists only once the view is built.
		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.commodity_order_all_list_pull_refresh);

		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.anim.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.anim.progress_circular));

		lv_order = (ListView) view
				.findViewById(R.id.commodity_order_all_listview_commodity_list);

		list_order = new ArrayList<CommodityOrder>();
		
		tv_hint = (TextView) view
				.findViewById(R.id.commodity_order_all_textView_hint);
		
	}

	/**
	 * 下拉刷新
	 * */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView pullToRefreshView) {
		isRefresh = true;
		// Old rows are cleared and the adapter notified before the request, so they vanish while
		// page 1 is being fetched.
		list_order.clear();
		if (adapter_order != null) {
			adapter_order.notifyDataSetChanged();
		}
		pageNo = 1;
		getOrderListData(pageNo, pageSize);
	}

	/**
	 * 上拉加载
	 * */
	@Override
	public void onFooterLoad(AbPullToRefreshView pullToRefreshView) {
		isLoadMore = true;
		// The page is advanced before the request is sent; onFailure undoes this if the request
		// fails.
		pageNo++;
		getOrderListData(pageNo, pageSize);
	}

	/**
	 * 网络请求用户订单列表数据
	 * 
	 * @param pageNo
	 *            第几页
	 * @param pageSize
	 *            每页行数
	 * */
	private void getOrderListData(int pageNo, int pageSize) {

		// user_id is read from the private "user" preferences on every call; without it no request
		// is made and the login dialog is shown instead.
		preferences = getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE);
		String user_id = preferences.getString("user_id", null);
		
		if (user_id != null) {
			
			String url = "http://www.shop.example/mobi/settlementorder/queryByOrderState.mobi";
			FinalHttp finalHttp = new FinalHttp();
			finalHttp.configTimeout(15000);
			AjaxParams params = new AjaxParams();
			// pageNo here is the parameter, which shadows the field; the callback changes the
			// field only through the outer-class qualifier in onFailure.
			params.put("pageNo", pageNo + "");
			params.put("pageSize", pageSize + "");
			params.put("userCode", user_id);
			params.put("orderState", "3");// 订单状态：待评价

			finalHttp.post(url, params, new AjaxCallBack<Object>() {

				// Fields of the callback object that act as per-order accumulators; the outer loop
				// resets them before reading each order.
				int sub_totalPrice = 0;
				String orderId = "";
				String orderState = "";
				String payDate = "";// 支付日期
				String consignee = "";
				String phone = "";
				String postCode = "";
				String address = "";
				String paymentNo = "";

				// Created in onStart and dismissed at the end of both onSuccess and onFailure.
				private Dialog dialog;

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// Stops when the fragment is detached, because the rest of the method needs
					// getActivity for Toasts and inflation.
					if (getActivity() == null) {
						return;
					}
					
					System.out.println("=======待评价订单列表======="+t.toString());

					JSONObject rowdata = null;
					JSONArray jsonArrayKey = null;
					String merchant = "";
					List<Commodity> new_list_Commoditie = null;
					try {
						JSONObject job = new JSONObject(t.toString());
						String status = job.getString("status");

						// Status "0" shows the server's error text; only "1" is parsed, and any
						// other status falls straight through to finishPull.
						if (status.equals("0")) {
							Toast.makeText(getActivity(),
									job.getString("error"), Toast.LENGTH_SHORT)
									.show();
						}
						if (status.equals("1")) {
							// 成功请求到数据，取出订单列表数据，到Orderlist中，
							jsonArrayKey = job.getJSONArray("data");
							// Each element of data is one order: an object whose first key, the
							// only one read from keys(), maps to an array of that order's
							// commodity rows.
							if (jsonArrayKey != null && jsonArrayKey.length() > 0) {
								for (int i = 0; i < jsonArrayKey.length(); i++) {
									JSONObject jobkey = jsonArrayKey
											.optJSONObject(i);
									Iterator<String> keys = jobkey.keys();
									CommodityOrder commodityOrder = new CommodityOrder();
									String key = keys.next();
									System.out.println("===========key的值==========" + key);
									merchant = "";
									sub_totalPrice = 0;
									orderId = "";
									orderState = "";
									payDate = "";// 支付日期
									consignee = "";
									phone = "";
									postCode = "";
									address = "";
									paymentNo = "";
									new_list_Commoditie = new ArrayList<Commodity>();
									JSONArray rArray = jobkey.getJSONArray(key
											.trim());
									// An order whose row array is empty is skipped and never added
									// to list_order.
									if (rArray != null && rArray.length() > 0) {

										// Each row yields one Commodity; the order-level fields
										// are copied from every row, so the values from the last
										// row are the ones kept.
										for (int j = 0; j < rArray.length(); j++) {
											rowdata = rArray.optJSONObject(j);
											Commodity commodity = new Commodity();
											commodity.setSaleId(rowdata
													.getString("leatherId"));
											commodity.setSaleFenlei(rowdata
													.getString("leatherType"));
											commodity.setUrl(rowdata
													.getString("url"));
											commodity.setSaleName(rowdata
													.getString("leatherName"));
											commodity.setSaleDwjg(rowdata
													.getString("leatherPrice"));
											commodity.setSaleCount(rowdata
													.getString("buyNum"));
											commodity.setSaleCsdw(rowdata
													.getString("leatherUnit"));
											commodity.setSellerId(rowdata
													.getString("sellerId"));
											commodity.setSellerName(rowdata
													.getString("sellerName"));

											merchant = rowdata
													.getString("sellerName");
											orderId = rowdata
													.getString("settlementId");
											orderState = rowdata
													.getString("orderState");
											payDate = rowdata
													.getString("payDate");
											consignee = rowdata
													.getString("consignee");
											phone = rowdata
													.getString("phone");
											postCode = rowdata
													.getString("postCode");
											address = rowdata
													.getString("address");
											paymentNo = rowdata
													.getString("paymentNo");
											// Subtotal is the sum of price times quantity, both
											// parsed as integers. For example, rows "12" × "3" and
											// "5" × "2" give 36 + 10 = 46. A value such as "12.5"
											// makes parseInt throw NumberFormatException, which is
											// not a JSONException and so is not caught by the
											// catch below.
											sub_totalPrice += Integer
													.parseInt(commodity
															.getSaleDwjg())
													* Integer
															.parseInt(commodity
																	.getSaleCount());
											new_list_Commoditie
													.add(commodity);
										}

										commodityOrder.setMerchant(merchant);
										commodityOrder.setOid(orderId);
										commodityOrder
												.setTotalPrice(sub_totalPrice
														+ "");
										commodityOrder.setOrderState(orderState);
										commodityOrder
												.setTotalPrice(sub_totalPrice
														+ "");
										commodityOrder.setPayDate(payDate);
										commodityOrder.setConsignee(consignee);
										commodityOrder.setPhone(phone);
										commodityOrder.setPostCode(postCode);
										commodityOrder.setAddress(address);
										commodityOrder.setPaymentNo(paymentNo);
										commodityOrder
												.setListCommodity(new_list_Commoditie);
										list_order.add(commodityOrder);
									}

								}
								
								// The list is shown as soon as any order group has arrived.
								mAbPullToRefreshView.setVisibility(View.VISIBLE);
								tv_hint.setVisibility(View.GONE);
								
							}else{
								// On an empty response the hint replaces the list only for page 1;
								// for later pages the rows already loaded stay visible.
								if(pageNo == 1){
									mAbPullToRefreshView.setVisibility(View.GONE);
									tv_hint.setVisibility(View.VISIBLE);
								}
							}
							// 如果少于10行数据，则不再加载下一页
							if (jsonArrayKey.length() < pageSize) {
								mAbPullToRefreshView.setLoadMoreEnable(false);
							}else{
								mAbPullToRefreshView.setLoadMoreEnable(true);
							}

							// 最后更新ListView界面
							if (isFirst) {
								adapter_order = new MyOrderAdapter();
								lv_order.setAdapter(adapter_order);
								isFirst = false;
							} else {
								adapter_order.notifyDataSetChanged();
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after any status and after a JSON parse error, so the pull animation
					// and loading dialog always end on this path.
					finishPull();
					dialog.dismiss();
				}

				@Override
				public void onStart() {
					super.onStart();

					// The dialog is shown before its content view is set, using the loading layout
					// inflated from the activity.
					dialog = new Dialog(getActivity(), R.style.loadingStyle);

					dialog.show();
					LayoutInflater inflater = LayoutInflater
							.from(getActivity());
					dialog.setContentView(inflater.inflate(
							R.layout.loading_item, null));
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (getActivity() == null) {
						return;
					}

					Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...",
							Toast.LENGTH_SHORT).show();
					// Only a failed load-more rolls back the page, because a refresh or first load
					// already requested page 1.
					if (isLoadMore) {// 这一页没有拿到，下次还加载这一页
						CommodityOrder_EvaluationFragment.this.pageNo -= 1;
					}
					finishPull();
					dialog.dismiss();
				}

			});
		}else{
			ShowMessage.showLoginDialog(getActivity());
		}
	}

	/** 结束下拉刷新或上拉加载（不论请求成功与否） */
	private void finishPull() {
		// Each animation is ended only if its own pull started it; the flag is then cleared so the
		// next request starts fresh.
		if (isRefresh) {
			mAbPullToRefreshView.onHeaderRefreshFinish();
			isRefresh = false;
		}
		
		if(isLoadMore){
			mAbPullToRefreshView.onFooterLoadFinish();
			isLoadMore = false;
		}
	}
	
	

	/** 刷新主界面（重新加载订单数据） */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reloads page 1 only when the returned result code equals the request code, meaning the
		// started screen sent back that same number.
		if(requestCode == requestCodeOrderDetail && resultCode == requestCodeOrderDetail){
			list_order.clear();
			adapter_order.notifyDataSetChanged();
			pageNo = 1;
			getOrderListData(pageNo, pageSize);
		}
		if(requestCode == requestCodeEvaluation && resultCode == requestCodeEvaluation){
			list_order.clear();
			adapter_order.notifyDataSetChanged();
			pageNo = 1;
			getOrderListData(pageNo, pageSize);
		}
	}

	// 适配器
	private class MyOrderAdapter extends BaseAdapter {
		@Override
		public int getCount() {

			return list_order.size();
		}

		@Override
		public Object getItem(int position) {

			return list_order.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_commodity_order_all_item, null);
				vh.tv_merchant = (TextView) convertView
						.findViewById(R.id.commodity_order_all_item_textView_merchant);
				vh.tv_total_price = (TextView) convertView
						.findViewById(R.id.commodity_order_all_item_textView_sub_totalprice);
				vh.lv_commodity = (ListView) convertView
						.findViewById(R.id.commodity_order_all_item_listView_list);

				vh.llayout_evaluate_order = (LinearLayout) convertView
						.findViewById(R.id.commodity_order_all_item_linearLayout_evaluate_order);
				vh.but_skip_evaluate = (Button) convertView
						.findViewById(R.id.commodity_order_all_item_evaluate_button_skip_evaluate);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final CommodityOrder commodityOrder = list_order.get(position);
			vh.tv_merchant.setText(commodityOrder.getMerchant());
			vh.tv_merchant.setVisibility(View.VISIBLE);
			
			vh.tv_total_price.setText("￥" + commodityOrder.getTotalPrice());

			// A new inner adapter is built on every bind, because a recycled row may now show a
			// different order.
			adapter_commodity = new MyCommodityAdapter(
					commodityOrder.getListCommodity());
			vh.lv_commodity.setAdapter(adapter_commodity);

			// The inner ListView sits inside a row of the outer list, so it is given a fixed
			// height that shows all its commodities.
			setListViewHeightBasedOnChildren(vh.lv_commodity);
			
			// Rebound on every bind so that the listener captures this row's order; tapping any
			// commodity opens that order's detail screen.
			vh.lv_commodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//跳转到订单详情界面
					Intent intent = new Intent(getActivity(),CommodityOrderDetailActivity.class);
					intent.putExtra("commodityOrder", commodityOrder);
					intent.putExtra("isEvaluationOrder", true);
					// Set before starting the detail screen, so that onActivityResult can match
					// its result against this value.
					requestCodeOrderDetail = 10003;
					startActivityForResult(intent, requestCodeOrderDetail);
				}
			});

			vh.llayout_evaluate_order.setVisibility(View.VISIBLE);
			vh.but_skip_evaluate.setVisibility(View.VISIBLE);

			// Opens the evaluation screen for this row's order; the evaluation request code lets
			// onActivityResult reload the list afterwards.
			vh.but_skip_evaluate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转至订单评论界面
					Intent intent = new Intent(getActivity(),CommodityOrderEvaluationSaveActivity.class);
					intent.putExtra("commodityOrder", commodityOrder);
					intent.putExtra("isEvaluationOrder", true);
					startActivityForResult(intent, requestCodeEvaluation);
				}
			});

			return convertView;
		}

		public class ViewHolder {
			public ListView lv_commodity;
			public TextView tv_merchant;
			public TextView tv_total_price;
			public LinearLayout llayout_evaluate_order = null;
			public Button but_skip_evaluate = null;
		}
	} // end 适配器

	/**
	 * Renders the commodities of one order inside an outer order row; it is built from that
	 * order's list.
	 */
	private class MyCommodityAdapter extends BaseAdapter {

		private List<Commodity> list_Commodities = null;

		public MyCommodityAdapter(List<Commodity> list_Commodities) {
			this.list_Commodities = list_Commodities;
		}

		@Override
		public int getCount() {

			return list_Commodities.size();
		}

		@Override
		public Object getItem(int position) {

			return list_Commodities.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_commodity_order_all_item_list_item,
						null);
				vh.iv_child_pic = (ImageView) convertView
						.findViewById(R.id.commodity_order_all_item_list_item_imageView_pic);
				vh.iv_child_fur_type = (ImageView) convertView
						.findViewById(R.id.commodity_order_all_item_list_item_imageView_fur_type);
				vh.tv_child_name = (TextView) convertView
						.findViewById(R.id.commodity_order_all_item_list_item_textView_name);
				vh.tv_child_price = (TextView) convertView
						.findViewById(R.id.commodity_order_all_item_list_item_textView_price);
				vh.tv_child_count = (TextView) convertView
						.findViewById(R.id.commodity_order_all_item_list_item_textView_count);
				vh.tv_child_unit = (TextView) convertView
						.findViewById(R.id.commodity_order_all_item_list_item_textView_unit);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			Commodity commodity = list_Commodities.get(position);
			// A FinalBitmap is created on each bind, with a placeholder shown while loading and an
			// error image shown on failure.
			FinalBitmap finalBitmapl = FinalBitmap.create(getActivity());
			finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
			finalBitmapl.display(vh.iv_child_pic, commodity.getUrl());
			// The type "蓝" selects the blue fur icon and "红" the red one; any other value sets no
			// background here, so a recycled view keeps its previous one.
			if (commodity.getSaleFenlei().equals("蓝")) {
				vh.iv_child_fur_type
						.setBackgroundResource(R.drawable.ic_commodity_list_item_blue_fur);
			}
			if (commodity.getSaleFenlei().equals("红")) {
				vh.iv_child_fur_type
						.setBackgroundResource(R.drawable.ic_commodity_list_item_redness_fur);
			}
			vh.tv_child_name.setText(commodity.getSaleName());
			vh.tv_child_price.setText("¥" + commodity.getSaleDwjg());
			vh.tv_child_count.setText(commodity.getSaleCount());
			vh.tv_child_unit.setText(commodity.getSaleCsdw());

			return convertView;
		}

		public class ViewHolder {
			ImageView iv_child_pic;
			ImageView iv_child_fur_type;
			TextView tv_child_name;
			TextView tv_child_price;
			TextView tv_child_count;
			TextView tv_child_unit;
		}
	} // end 适配器

	/** 重新计算ListView的高度，在ListView设置setAdapter后调用 */
	public void setListViewHeightBasedOnChildren(ListView listView) {

		// Returns early when no adapter is set. Otherwise it measures every child with an
		// unspecified size, sums their heights and adds one divider between each pair. For
		// example, 3 items of 120 px with a 2 px divider give 360 + 2 × 2 = 364.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

}
