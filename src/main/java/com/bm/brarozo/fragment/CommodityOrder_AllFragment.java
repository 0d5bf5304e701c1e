/*
 * Shows the signed-in user's commodity orders of every state as a paged, pull-to-refresh list,
 * with one row per order and a nested list of that order's commodity lines. getOrderListData posts
 * the page number, page size and user code, turns each returned order into a CommodityOrder and
 * appends it to list_order. MyOrderAdapter renders that list and gives each row its own
 * MyCommodityAdapter. Each row's order state decides which action block is shown. Its buttons
 * either call cancelOrder or verifyReceipt, which patch the order in place, or start other screens
 * for a result, after which onActivityResult clears the list and reloads page 1. pageNo, isFirst
 * and the isRefresh/isLoadMore flags are shared by the pull callbacks, the request callbacks and
 * the visibility hook.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.bm.brarozo.activity.CommodityOrderDetailActivity;
import com.bm.brarozo.activity.CommodityOrderEvaluationSaveActivity;
import com.bm.brarozo.activity.CommodityOrderSalesReturnActivity;
import com.bm.brarozo.activity.LogisticsInfoActivity;
import com.bm.brarozo.activity.SelectPayModeCommodityActivity;
import com.bm.brarozo.custom.widget.CustomDialog;
import com.bm.brarozo.entity.Commodity;
import com.bm.brarozo.entity.CommodityOrder;
import com.bm.brarozo.util.CheckInternet;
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

/**
 * Implements both pull listeners itself, so a header pull reloads page 1 and a footer pull
 * requests the next page through the same loader.
 */
public class CommodityOrder_AllFragment extends Fragment implements
		OnFooterLoadListener, OnHeaderRefreshListener
{

	/**
	 * Root view inflated in onCreateView; initWidgetData looks up every widget through it.
	 */
	private View view;
	private ListView lv_order = null;
	/**
	 * Backing list read directly by MyOrderAdapter. Pages are appended in server order. It is
	 * emptied on header refresh, when the fragment is hidden, and when a child screen returns a
	 * matching result. cancelOrder and verifyReceipt replace single entries by position.
	 */
	private List<CommodityOrder> list_order = null;
	/**
	 * Stays null until the first response with status "1" creates it, which is why onHeaderRefresh
	 * checks it before notifying.
	 */
	private MyOrderAdapter adapter_order = null;
	/**
	 * Reassigned every time an order row is bound, so it only ever holds the commodity adapter of
	 * the row bound most recently.
	 */
	private MyCommodityAdapter adapter_commodity = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * One-based page index sent to the server. onFooterLoad increments it, a failed load-more
	 * decrements it, and every full reload resets it to 1.
	 */
	int pageNo = 1;
	/**
	 * Also the test for whether more pages exist: a response with fewer entries than this turns
	 * load-more off.
	 */
	int pageSize = 10;
	/**
	 * True until the first successful parse. It chooses between attaching a new adapter and
	 * notifying the existing one. It also makes a hide hint return early, because that hint can
	 * arrive before onCreateView has created the views.
	 */
	private boolean isFirst = true;
	/**
	 * Set only by onHeaderRefresh and cleared by finishPull, so finishPull only ends the header
	 * animation when a header pull started the request.
	 */
	private boolean isRefresh = false;
	/**
	 * Set by onFooterLoad. finishPull uses it to end the footer animation, and onFailure uses it
	 * to give back the page that was not fetched.
	 */
	private boolean isLoadMore = false;
	private TextView tv_hint = null;
	private SharedPreferences preferences = null;
	private boolean isVisible = false;

	/**
	 * Used as both the request code and the expected result code, so the list reloads only when
	 * the payment screen finishes with 1010.
	 */
	private int requestCode_payment = 1010;	//代表支付界面回传的结果码值
	private int requestCodeSalesReturn = 1020;//代表退货界面回传的结果码值
	private int requestCodeEvaluation = 1030;//代表买家评价界面回传的结果码值
	/**
	 * Stays -1 until an item click sets it from the order state. A request code below zero
	 * delivers no result, so the refresh branch in onActivityResult cannot fire for that launch.
	 */
	private int requestCodeOrderDetail = -1;//代表交易详情界面回传的结果码值

	/**
	 * Inflates without attaching to the container and wires the widgets. It does not load data;
	 * loading starts from setUserVisibleHint.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		view = inflater.inflate(R.layout.fragment_commodity_order_all, null,
				false);
		initWidgetData();

		return view;
	}

	/**
	 * Becoming visible loads the current pageNo. Becoming hidden empties the list and resets
	 * pageNo. For example, after pages 1 to 3 have loaded, hiding sets pageNo to 1, so the next
	 * visible hint fetches only page 1 again.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		System.out.println("=========全部订单的界面显示=========" + isVisibleToUser);
		if (isVisibleToUser)
		{
			getOrderListData(pageNo, pageSize);
		}
		else
		{
			// No load has succeeded yet, and the views may not exist yet, so nothing is reset.
			if (isFirst)
			{
				return;
			}
			// Both the list and the empty hint stay hidden until the next response decides which
			// one to show.
			mAbPullToRefreshView.setVisibility(View.GONE);
			tv_hint.setVisibility(View.GONE);

			list_order.clear();
			pageNo = 1;
		}
	}

	/**
	 * Must run before any request, because the response callbacks write to these widgets and to
	 * list_order, which is created here empty.
	 */
	private void initWidgetData()
	{
		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.commodity_order_all_list_pull_refresh);
		// Both pull directions are enabled at first; each response then switches load-more on or
		// off depending on the page size.
		mAbPullToRefreshView.setPullRefreshEnable(true);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// 设置进度条的样式
		mAbPullToRefreshView
				.getHeaderView()
				.setHeaderProgressBarDrawable(
						this.getResources().getDrawable(
								R.anim.progress_circular));
		// The footer spinner uses the same drawable as the header.
		mAbPullToRefreshView
				.getFooterView()
				.setFooterProgressBarDrawable(
						this.getResources().getDrawable(
								R.anim.progress_circular));
		lv_order = (ListView) view
				.findViewById(R.id.commodity_order_all_listview_commodity_list);
		list_order = new ArrayList<CommodityOrder>();
		tv_hint = (TextView) view
				.findViewById(R.id.commodity_order_all_textView_hint);
	}

	/**
	 * Clears the rows and notifies at once so old orders disappear while page 1 reloads.
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view)
	{
		isRefresh = true;
		list_order.clear();
		if (adapter_order != null)
		{
			adapter_order.notifyDataSetChanged();
		}
		pageNo = 1;
		getOrderListData(pageNo, pageSize);
	}

	/**
	 * Moves to the next page before requesting it. If the request fails, onFailure moves it back,
	 * so the next pull retries the same page.
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view)
	{
		isLoadMore = true;
		pageNo += 1; // 页数加
		getOrderListData(pageNo, pageSize);
	}

	// 获得订单列表的数据
	private void getOrderListData(final int pageNo, final int pageSize)
	{
		// Reads the user id from the private "user" preferences on every call. Without an id, no
		// request is sent and the login dialog is shown instead.
		preferences = getActivity().getSharedPreferences("user",
				getActivity().MODE_PRIVATE);
		// 获取当前用户的user_id
		final String user_id = preferences.getString("user_id", null);
		
		//如果存在用户id
		if(user_id != null)
		{
			String url = "http://www.shop.example/mobi/settlementorder/queryByOrderState.mobi";
	
			FinalHttp finalHttp = new FinalHttp();
			// Timeout of 15 × 1000 = 15000 ms for this request.
			finalHttp.configTimeout(15 * 1000);
			AjaxParams params = new AjaxParams();
			params.put("pageNo", pageNo + "");
			params.put("pageSize", pageSize + "");
			params.put("userCode", user_id);
			// orderState is sent empty; the rows show whatever states the server returns.
			params.put("orderState", "");
	
			// onStart opens a loading dialog, and both onSuccess and onFailure dismiss it after
			// finishing any pull animation.
			finalHttp.post(url, params, new AjaxCallBack<Object>()
			{
				// Created in onStart and dismissed at the end of both outcome callbacks.
				private Dialog dialog;
	
				@Override
				public void onSuccess(Object t)
				{
					super.onSuccess(t);
					// When the fragment is no longer attached, the callback returns before any
					// toast or view work.
					if (getActivity() == null)
					{
						return;
					}
					System.out.println("=======全部订单列表=======" + t.toString());
					try
					{
						// The response is an object with a "status" string. "0" carries an "error"
						// message that is toasted. "1" carries a "data" array. Any other status
						// only finishes the pull and closes the dialog.
						JSONObject job = new JSONObject(t.toString());
						String status = job.getString("status");
						if (status.equals("0"))
						{
							Toast.makeText(getActivity(), job.getString("error"),
									Toast.LENGTH_SHORT).show();
						}
						if (status.equals("1"))
						{
							// Each element of "data" is an object whose value under its first key
							// is the array of commodity lines that make up one order.
							JSONArray jsonArrayKey = job.getJSONArray("data");
							if (jsonArrayKey != null && jsonArrayKey.length() > 0)
							{
								for (int i = 0; i < jsonArrayKey.length(); i++)
								{
									JSONObject jobkey = jsonArrayKey.optJSONObject(i);
									Iterator<String> keys = jobkey.keys();
									CommodityOrder commodityOrder = new CommodityOrder();
									// Only the first key is read, trimmed before lookup. Any
									// further keys in the same object are ignored.
									String key = keys.next();
									// These order-level values are overwritten by every commodity
									// line, so the order ends up with the values of its last line.
									String merchant = "";
									int sub_totalPrice = 0;
									String orderId = "";
									String orderState = "";
									String payDate = ""; //付款日期
									String consignee = ""; //收货人
									String phone = ""; //电话
									String postCode = ""; //邮编
									String address = ""; //地址
									String logisticsNo = "";//物流单号
									String logcompany = "";//物流公司
									String paymentNo = "";//支付交易号
									
									List<Commodity> new_list_Commoditie = new ArrayList<Commodity>();
									// An order whose line array is empty produces no
									// CommodityOrder and is not added to the list.
									JSONArray rArray = jobkey.getJSONArray(key.trim());
									if (rArray != null && rArray.length() > 0)
									{
										for (int j = 0; j < rArray.length(); j++)
										{
											JSONObject commodityObject = rArray
													.optJSONObject(j);
											Commodity commodity = new Commodity();
											// Every field is read with getString, so a missing key
											// throws JSONException. The catch then skips the
											// visibility, load-more and adapter steps, but
											// finishPull and the dialog dismissal still run.
											commodity.setSaleId(commodityObject.getString("leatherId"));
											commodity.setSaleFenlei(commodityObject
													.getString("leatherType"));
											commodity.setUrl(commodityObject
													.getString("url"));
											commodity.setSaleName(commodityObject
													.getString("leatherName"));
											commodity.setSaleDwjg(commodityObject
													.getString("leatherPrice"));
											commodity.setSaleCount(commodityObject
													.getString("buyNum"));
											commodity.setSaleCsdw(commodityObject
													.getString("leatherUnit"));
											commodity.setSellerId(commodityObject.getString("sellerId"));
											commodity.setSellerName(commodityObject.getString("sellerName"));
		
											//获取对应订单的信息
											merchant = commodityObject.getString("sellerName");
											orderId = commodityObject.getString("settlementId");
											orderState = commodityObject.getString("orderState");
											payDate = commodityObject.getString("payDate");
											consignee = commodityObject.getString("consignee");
											phone = commodityObject.getString("phone");
											postCode = commodityObject.getString("postCode");
											address = commodityObject.getString("address");
											logisticsNo = commodityObject.getString("logisticsNo");
											logcompany = commodityObject.getString("logcompany");
											paymentNo = commodityObject.getString("paymentNo");
											// 计算对应存货合计
											sub_totalPrice += Integer
													.parseInt(commodity
															.getSaleDwjg())
													* Integer
															.parseInt(commodity
																	.getSaleCount());
											new_list_Commoditie.add(commodity);
										}
										commodityOrder.setMerchant(merchant);
										commodityOrder.setOid(orderId);
										commodityOrder.setOrderState(orderState);
										commodityOrder.setPayDate(payDate);
										commodityOrder.setConsignee(consignee);
										commodityOrder.setPhone(phone);
										commodityOrder.setPostCode(postCode);
										commodityOrder.setAddress(address);
										commodityOrder
												.setTotalPrice(sub_totalPrice
														+ "");
										commodityOrder.setLogisticsNo(logisticsNo);
										commodityOrder.setLogcompany(logcompany);
										commodityOrder.setPaymentNo(paymentNo);
										commodityOrder
												.setListCommodity(new_list_Commoditie);
										// Appended after any rows from earlier pages.
										list_order.add(commodityOrder);
									}
								}
								// A non-empty page always brings the list back into view and hides
								// the empty hint.
								mAbPullToRefreshView.setVisibility(View.VISIBLE);
								tv_hint.setVisibility(View.GONE);
							}
							else
							{
								// An empty first page shows the hint instead of the list. An empty
								// later page leaves the rows already loaded untouched.
								if (pageNo == 1)
								{
									mAbPullToRefreshView
											.setVisibility(View.GONE);
									tv_hint.setVisibility(View.VISIBLE);
								}
							}
							// Counts raw entries, including ones dropped for having no lines. With
							// pageSize 10, a page of 7 turns load-more off. A page of exactly 10
							// keeps it on, and if nothing follows, the next pull gets an empty
							// page and turns it off.
							if (jsonArrayKey.length() < pageSize)
							{
								mAbPullToRefreshView.setLoadMoreEnable(false);
							}
							else
							{
								mAbPullToRefreshView.setLoadMoreEnable(true);
							}
	
							// The adapter is only created here, after the first parse, so later
							// responses can simply notify it.
							if (isFirst)
							{
								adapter_order = new MyOrderAdapter();
								lv_order.setAdapter(adapter_order);
								isFirst = false;
							}
							else
							{
								adapter_order.notifyDataSetChanged();
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					// Finishing the pull before closing the dialog resets the pull flags for the
					// next request.
					finishPull();
					dialog.dismiss();
				}
	
				// Builds the loading dialog on the activity. It is shown before its content is
				// set.
				@Override
				public void onStart()
				{
					super.onStart();
					// 开启加载框
					dialog = new Dialog(getActivity(), R.style.loadingStyle);
					dialog.show();
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					dialog.setContentView(inflater.inflate(R.layout.loading_item,
							null));
				}
	
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg)
				{
					super.onFailure(t, errorNo, strMsg);
					if (getActivity() == null)
					{
						return;
					}
					Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...",
							Toast.LENGTH_SHORT).show();
					// The parameter pageNo shadows the field, so the field is reached through the
					// outer instance to give back the unfetched page.
					if (isLoadMore)
					{
						// 这一页没有拿到，下次还加载这一页
						CommodityOrder_AllFragment.this.pageNo -= 1;
					}
					finishPull();
					dialog.dismiss();
				}
			});
		}
		else
		{
			//显示登陆对话框
			ShowMessage.showLoginDialog(getActivity());
		}
	}

	/** 结束下拉刷新或上拉加载（不论请求成功与否） */
	private void finishPull()
	{
		// Each flag is checked and cleared on its own, so a load started by the visibility hint
		// ends neither animation.
		if (isRefresh)
		{
			// 下拉刷新完成
			mAbPullToRefreshView.onHeaderRefreshFinish();
			isRefresh = false;
		}
		if (isLoadMore)
		{
			// 上拉加载完成
			mAbPullToRefreshView.onFooterLoadFinish();
			isLoadMore = false;
		}
	}

	/**
	 * 取消订单
	 * 
	 * @param orderId
	 */
	private void cancelOrder(final String orderId, final CommodityOrder commodityOrder,
			final int location)
	{
		// Sends only the order id. On status "1" the same CommodityOrder object gets state "7" and
		// is written back at location, the row position captured when the row was bound. The row
		// then redraws with the cancelled block without a reload.
		String url = "http://www.shop.example/mobi/settlementorder/cancelOrder.mobi";

		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15 * 1000);
		AjaxParams params = new AjaxParams();
		params.put("orderId", orderId);

		finalHttp.post(url, params, new AjaxCallBack<Object>()
		{
			private Dialog dialog;

			@Override
			public void onSuccess(Object t)
			{
				super.onSuccess(t);
				if (getActivity() == null)
				{
					return;
				}
				System.out.println("=======取消订单=======" + t.toString());
				try
				{
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0"))
					{
						Toast.makeText(getActivity(), job.getString("error"),
								Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1"))
					{
						ShowMessage.showToast(getActivity(), "取消订单成功");
						// "7" is the state getView maps to the cancelled block.
						commodityOrder.setOrderState("7");
						list_order.set(location, commodityOrder);
						adapter_order.notifyDataSetChanged();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// Closed after either status. The failure path only toasts and leaves the list as
				// it was.
				dialog.dismiss();
			}

			@Override
			public void onStart()
			{
				super.onStart();
				// 开启加载框
				dialog = new Dialog(getActivity(), R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				dialog.setContentView(inflater.inflate(R.layout.loading_item,
						null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				if (getActivity() == null)
				{
					return;
				}
				Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	/**
	 * 确认收货
	 * 
	 * @param orderId
	 */
	private void verifyReceipt(final String orderId, final CommodityOrder commodityOrder, final int location)
	{
		// Same pattern as cancelOrder, but success sets state "3", which getView shows as the
		// evaluate block with its evaluate button. No success toast is shown.
		String url = "http://www.shop.example/mobi/settlementorder/orderConfirm.mobi";

		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15 * 1000);
		AjaxParams params = new AjaxParams();
		params.put("orderId", orderId);

		finalHttp.post(url, params, new AjaxCallBack<Object>()
		{
			private Dialog dialog;

			@Override
			public void onSuccess(Object t)
			{
				super.onSuccess(t);
				if (getActivity() == null)
				{
					return;
				}
				System.out.println("=======确认收货订单=======" + t.toString());
				try
				{
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0"))
					{
						Toast.makeText(getActivity(), job.getString("error"),
								Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1"))
					{
						commodityOrder.setOrderState("3");
						list_order.set(location, commodityOrder);
						adapter_order.notifyDataSetChanged();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			@Override
			public void onStart()
			{
				super.onStart();
				// 开启加载框
				dialog = new Dialog(getActivity(), R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				dialog.setContentView(inflater.inflate(R.layout.loading_item,
						null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				if (getActivity() == null)
				{
					return;
				}
				Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Each of the four branches needs the result code to equal the request code, and any match
	 * empties the list, notifies, and reloads page 1. For example, a detail screen opened with
	 * 10002 triggers a reload only if it finishes with 10002; finishing with -1 matches nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode+"============"+resultCode);
		
		if(requestCode == requestCodeOrderDetail && resultCode == requestCodeOrderDetail)
		{
			//刷新当前所有订单的界面
			list_order.clear();
			adapter_order.notifyDataSetChanged();
			pageNo = 1;
			getOrderListData(pageNo, pageSize);
		}
		
		if (requestCode == requestCode_payment
				&& resultCode == requestCode_payment)
		{
			//刷新当前所有订单的界面
			list_order.clear();
			adapter_order.notifyDataSetChanged();
			pageNo = 1;
			getOrderListData(pageNo, pageSize);
		}
		if (requestCode == requestCodeSalesReturn
				&& resultCode == requestCodeSalesReturn)
		{
			//刷新当前所有订单的界面
			list_order.clear();
			adapter_order.notifyDataSetChanged();
			pageNo = 1;
			getOrderListData(pageNo, pageSize);
		}
		if (requestCode == requestCodeEvaluation
				&& resultCode == requestCodeEvaluation)
		{
			//刷新当前所有订单的界面
			list_order.clear();
			adapter_order.notifyDataSetChanged();
			pageNo = 1;
			getOrderListData(pageNo, pageSize);
		}
	}

	// ListView嵌套ListView后显示不全问题的解决方法，动态设置ListView的总高度
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		// Makes a nested ListView show all its rows inside the outer row. Each child is measured
		// with measure(0, 0), which is unspecified mode with no size limit, and the heights are
		// added up with one divider between neighbours. For example, three rows of 80 px and a 2
		// px divider give 240 + 2 × 2 = 244 px. A list without an adapter is left unchanged.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);

	}

	// =========================取消订单的Dialog对话框========================
	private Dialog cancelOrderDialog = null;
	/**
	 * These fields are reassigned each time getCancelOrderMessage runs, so they always refer to
	 * the dialog opened last.
	 */
	private View subView = null;
	private LinearLayout llayout1 = null;
	private CheckBox checkBox1 = null;
	private TextView textView1 = null;

	private LinearLayout llayout2 = null;
	private CheckBox checkBox2 = null;
	private TextView textView2 = null;

	private LinearLayout llayout3 = null;
	private CheckBox checkBox3 = null;
	private TextView textView3 = null;

	private LinearLayout llayout4 = null;
	private CheckBox checkBox4 = null;
	private TextView textView4 = null;

	private Button but_confirm = null;
	private Button but_cancel = null;

	/**
	 * 显示取消订单的Dialog
	 */
	private void getCancelOrderMessage(final String orderId, final CommodityOrder commodityOrder, final int location)
	{
		// Builds a new dialog on every call. The four rows act as a single-choice group, and
		// confirming runs cancelOrder for the order that was passed in.
		cancelOrderDialog = new Dialog(getActivity(), R.style.customDialog);
		subView = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_cancel_order_dialog, null);

		llayout1 = (LinearLayout) subView
				.findViewById(R.id.cancel_order_dialog_linearLayout1);
		checkBox1 = (CheckBox) subView
				.findViewById(R.id.cancel_order_dialog_checkBox1);
		textView1 = (TextView) subView
				.findViewById(R.id.cancel_order_dialog_textView1);

		llayout2 = (LinearLayout) subView
				.findViewById(R.id.cancel_order_dialog_linearLayout2);
		checkBox2 = (CheckBox) subView
				.findViewById(R.id.cancel_order_dialog_checkBox2);
		textView2 = (TextView) subView
				.findViewById(R.id.cancel_order_dialog_textView2);

		llayout3 = (LinearLayout) subView
				.findViewById(R.id.cancel_order_dialog_linearLayout3);
		checkBox3 = (CheckBox) subView
				.findViewById(R.id.cancel_order_dialog_checkBox3);
		textView3 = (TextView) subView
				.findViewById(R.id.cancel_order_dialog_textView3);

		llayout4 = (LinearLayout) subView
				.findViewById(R.id.cancel_order_dialog_linearLayout4);
		checkBox4 = (CheckBox) subView
				.findViewById(R.id.cancel_order_dialog_checkBox4);
		textView4 = (TextView) subView
				.findViewById(R.id.cancel_order_dialog_textView4);

		but_confirm = (Button) subView
				.findViewById(R.id.cancel_order_dialog_confirm);
		but_cancel = (Button) subView
				.findViewById(R.id.cancel_order_dialog_cancel);

		// The first reason starts checked, so one option is always selected.
		checkBox1.setChecked(true); // 默认选中第一项

		cancelOrderDialog.setContentView(subView);
		cancelOrderDialog.show();

		// Tapping a row checks its own box and unchecks the other three.
		llayout1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkBox1.setChecked(true);
				checkBox2.setChecked(false);
				checkBox3.setChecked(false);
				checkBox4.setChecked(false);
			}
		});
		llayout2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkBox1.setChecked(false);
				checkBox2.setChecked(true);
				checkBox3.setChecked(false);
				checkBox4.setChecked(false);
			}
		});
		llayout3.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkBox1.setChecked(false);
				checkBox2.setChecked(false);
				checkBox3.setChecked(true);
				checkBox4.setChecked(false);
			}
		});
		llayout4.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkBox1.setChecked(false);
				checkBox2.setChecked(false);
				checkBox3.setChecked(false);
				checkBox4.setChecked(true);
			}
		});
		
		// The choice dialog closes right after the request starts; the request's own loading
		// dialog shows progress.
		but_confirm.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//执行取消订单请求
				cancelOrder(commodityOrder.getOid(),commodityOrder,location);
				cancelOrderDialog.dismiss();
			}
		});
		but_cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancelOrderDialog.dismiss();
			}
		});
	}

	// ========================================================

	// ==========================订单的ListView适配器===========================
	private class MyOrderAdapter extends BaseAdapter
	{
		/**
		 * Reads list_order directly, so every change to that list must be followed by
		 * notifyDataSetChanged for the rows to match.
		 */
		@Override
		public int getCount()
		{
			return list_order.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list_order.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position doubles as the id, since orders have no numeric key here.
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder. Every listener is bound again on each call
		 * because the closures capture this row's commodityOrder and position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			ViewHolder vh = null;
			if (convertView == null)
			{
				vh = new ViewHolder();
				convertView = LayoutInflater
						.from(getActivity())
						.inflate(
								R.layout.fragment_commodity_order_all_item,
								null);

				vh.tv_merchant = (TextView) convertView
						.findViewById(R.id.commodity_order_all_item_textView_merchant);
				vh.tv_total_price = (TextView) convertView
						.findViewById(R.id.commodity_order_all_item_textView_sub_totalprice);
				vh.lv_commodity = (ListView) convertView
						.findViewById(R.id.commodity_order_all_item_listView_list);
				vh.llayout_no_payment = (LinearLayout) convertView
						.findViewById(R.id.commodity_order_all_item_linearLayout_no_payment);
				vh.but_cancel_order = (Button) convertView
						.findViewById(R.id.commodity_order_all_item_no_payment_button_cancel_order);
				vh.but_skip_payment = (Button) convertView
						.findViewById(R.id.commodity_order_all_item_no_payment_button_skip_payment);
				vh.llayout_cancel_order = (LinearLayout) convertView
						.findViewById(R.id.commodity_order_all_item_linearLayout_cancel_order);
				vh.rlayout_shipments_order = (RelativeLayout) convertView
						.findViewById(R.id.commodity_order_all_item_linearLayout_shipments_order);
				vh.tv_payment_date = (TextView) convertView
						.findViewById(R.id.commodity_order_all_item_shipments_textView_payment_date);
				vh.but_skip_sales_return = (Button) convertView
						.findViewById(R.id.commodity_order_all_item_shipments_button_skip_sales_return);
				vh.llayout_receipt_order = (LinearLayout) convertView
						.findViewById(R.id.commodity_order_all_item_linearLayout_receipt_order);
				vh.but_receipt_skip_sales_return = (Button) convertView
						.findViewById(R.id.commodity_order_all_item_receipt_button_skip_sales_return);
				vh.but_receipt_skip_logistics = (Button) convertView
						.findViewById(R.id.commodity_order_all_item_receipt_button_skip_logistics);
				vh.but_receipt_skip_verify_receipt = (Button) convertView
						.findViewById(R.id.commodity_order_all_item_receipt_button_verify_receipt);
				vh.llayout_evaluate_order = (LinearLayout) convertView
						.findViewById(R.id.commodity_order_all_item_linearLayout_evaluate_order);
				vh.but_skip_evaluate = (Button) convertView
						.findViewById(R.id.commodity_order_all_item_evaluate_button_skip_evaluate);
				vh.tv_finish_evaluate = (TextView) convertView
						.findViewById(R.id.commodity_order_all_item_evaluate_textView_finish_evaluate);
				vh.llayout_sales_return = (LinearLayout) convertView
						.findViewById(R.id.commodity_order_all_item_linearLayout_sales_return);
				vh.tv_sales_return_info = (TextView) convertView
						.findViewById(R.id.commodity_order_all_item_textView_sales_return_info);

				convertView.setTag(vh);
			}
			else
			{
				vh = (ViewHolder) convertView.getTag();
			}
			final CommodityOrder commodityOrder = list_order.get(position);
			vh.tv_merchant.setText(commodityOrder.getMerchant());
			vh.tv_merchant.setVisibility(View.VISIBLE);
			vh.tv_total_price.setText("￥" + commodityOrder.getTotalPrice());
			// A fresh commodity adapter is made per bind. The inner list's height is then fixed so
			// all lines of the order show inside the outer row.
			adapter_commodity = new MyCommodityAdapter(
					commodityOrder.getListCommodity());
			vh.lv_commodity.setAdapter(adapter_commodity);
			setListViewHeightBasedOnChildren(vh.lv_commodity);
			// Clicking any commodity line opens the detail screen for the whole order.
			vh.lv_commodity
					.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id)
						{
							//跳转界面到订单详情界面
							Intent intent = new Intent(getActivity(),
									CommodityOrderDetailActivity.class);
							intent.putExtra("commodityOrder", commodityOrder);
							intent.putExtra("isAllOrder", true); 
							
							// Picks the request code from the state: "5" gives 10005, "1" gives
							// 10001, "2" gives 10002 and "3" gives 10003. Other states keep
							// whatever value the field last held, starting from -1.
							if(commodityOrder.getOrderState().equals("5"))
							{
								requestCodeOrderDetail = 10005;
							}
							if(commodityOrder.getOrderState().equals("1"))
							{
								requestCodeOrderDetail = 10001;
							}
							if(commodityOrder.getOrderState().equals("2"))
							{
								requestCodeOrderDetail = 10002;
							}
							if(commodityOrder.getOrderState().equals("3"))
							{
								requestCodeOrderDetail = 10003;
							}
							
							startActivityForResult(intent,requestCodeOrderDetail);
						}

					});

			// 取消订单按钮
			vh.but_cancel_order.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The cancel-reason dialog only opens when CheckInternet reports a network.
					if (CheckInternet.getNetwrokState(getActivity()))
					{
						getCancelOrderMessage(commodityOrder.getOid(),commodityOrder,position);
					}
				}

			});

			// 跳转到支付界面按钮
			vh.but_skip_payment.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (CheckInternet.getNetwrokState(getActivity()))
					{
						// 跳转界面到支付商品的界面
						Intent intent = new Intent(getActivity(),
								SelectPayModeCommodityActivity.class);
						// Passes the id, total price, order and row position. The 1010 request
						// code lets onActivityResult reload the list afterwards.
						intent.putExtra("isAllOrder", true);
						intent.putExtra("orderId", commodityOrder.getOid());
						intent.putExtra("price", commodityOrder.getTotalPrice());
						intent.putExtra("commodityOrder", commodityOrder);
						intent.putExtra("location", position);
						startActivityForResult(intent, requestCode_payment);
					}
				}
			});

			// 发货后的退货按钮
			vh.but_skip_sales_return.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 跳转界面到退货的界面
					Intent intent = new Intent(getActivity(),
							CommodityOrderSalesReturnActivity.class);
					intent.putExtra("commodityOrder", commodityOrder);
					intent.putExtra("isAllOrder", true);
					startActivityForResult(intent, requestCodeSalesReturn);
				}
			});

			// 收货后的退货按钮
			vh.but_receipt_skip_sales_return
					.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// 跳转界面到退货的界面
							Intent intent = new Intent(getActivity(),
									CommodityOrderSalesReturnActivity.class);
							intent.putExtra("commodityOrder", commodityOrder);
							intent.putExtra("isAllOrder", true);
							startActivityForResult(intent, requestCodeSalesReturn);
						}
					});

			// 确认收货的按钮
			vh.but_receipt_skip_verify_receipt
					.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// 显示Dialog对话框
							final CustomDialog dialog = new CustomDialog(
									getActivity(), R.style.customDialog);
							dialog.setTitle("提示");
							dialog.setMessage("是否确定已经收到货？");
							dialog.setConfirmText("是");
							dialog.setCancelText("否");
							dialog.setOnConfirmListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									dialog.dismiss();
									//执行确认收货订单接口
									verifyReceipt(commodityOrder.getOid(),commodityOrder,position);
								}
							});
							dialog.setOnCancelListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					});

			// 跳转查看物流的按钮
			vh.but_receipt_skip_logistics
					.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Passes the logistics company and tracking number. It is started
							// without a result, so coming back does not reload the list.
							if (CheckInternet.getNetwrokState(getActivity()))
							{
								// 跳转界面到物流信息详情界面
								Intent intent = new Intent(getActivity(),
										LogisticsInfoActivity.class);
								intent.putExtra("type", commodityOrder.getLogcompany());
								intent.putExtra("postid", commodityOrder.getLogisticsNo());
								startActivity(intent);
							}
						}
					});

			// 跳转到评价界面
			vh.but_skip_evaluate.setOnClickListener(new OnClickListener()
			{

				// Uses requestCodeEvaluation, so saving an evaluation with the matching result
				// code reloads the list.
				@Override
				public void onClick(View v)
				{
					//跳转界面到保存评价订单的界面
					Intent intent = new Intent(getActivity(),
							CommodityOrderEvaluationSaveActivity.class);
					intent.putExtra("commodityOrder", commodityOrder);
					intent.putExtra("isAllOrder", true);
					startActivityForResult(intent, requestCodeEvaluation);
				}

			});

			// Each known state sets every action block's visibility explicitly, because a recycled
			// row may still show another state's block. Any other state value changes none of
			// them.
			if (commodityOrder.getOrderState().equals("1"))
			{// 已支付即待发货
				// A missing pay date arrives as the text "null"; in that case the offline-payment
				// label is shown instead of a date.
				if(!commodityOrder.getPayDate().equals("null"))
				{
					vh.tv_payment_date.setText("付款时间："+commodityOrder.getPayDate()); //付款时间
				}
				else
				{
					vh.tv_payment_date.setText("线下支付");
				}
				vh.llayout_no_payment.setVisibility(View.GONE);
				vh.llayout_cancel_order.setVisibility(View.GONE);
				vh.rlayout_shipments_order.setVisibility(View.VISIBLE);
				vh.llayout_receipt_order.setVisibility(View.GONE);
				vh.llayout_evaluate_order.setVisibility(View.GONE);
				vh.llayout_sales_return.setVisibility(View.GONE);
			}
			else if (commodityOrder.getOrderState().equals("2"))
			{// 已发货即待收货
				vh.llayout_no_payment.setVisibility(View.GONE);
				vh.llayout_cancel_order.setVisibility(View.GONE);
				vh.rlayout_shipments_order.setVisibility(View.GONE);
				vh.llayout_receipt_order.setVisibility(View.VISIBLE);
				vh.llayout_evaluate_order.setVisibility(View.GONE);
				vh.llayout_sales_return.setVisibility(View.GONE);
			}
			else if (commodityOrder.getOrderState().equals("3"))
			{// 待评价
				vh.llayout_no_payment.setVisibility(View.GONE);
				vh.llayout_cancel_order.setVisibility(View.GONE);
				vh.rlayout_shipments_order.setVisibility(View.GONE);
				vh.llayout_receipt_order.setVisibility(View.GONE);
				vh.llayout_evaluate_order.setVisibility(View.VISIBLE);
				// States "3" and "9" share the evaluate block. "3" shows the evaluate button, and
				// "9" swaps it for the finished text.
				vh.but_skip_evaluate.setVisibility(View.VISIBLE);
				vh.tv_finish_evaluate.setVisibility(View.GONE);
				vh.llayout_sales_return.setVisibility(View.GONE);
			}
			else if (commodityOrder.getOrderState().equals("4"))
			{// 已退货
				vh.llayout_no_payment.setVisibility(View.GONE);
				vh.llayout_cancel_order.setVisibility(View.GONE);
				vh.rlayout_shipments_order.setVisibility(View.GONE);
				vh.llayout_receipt_order.setVisibility(View.GONE);
				vh.llayout_evaluate_order.setVisibility(View.GONE);
				vh.llayout_sales_return.setVisibility(View.VISIBLE);
				// States "4" and "8" share the sales-return block and differ only in its text.
				vh.tv_sales_return_info.setText("已退货");
			}
			else if (commodityOrder.getOrderState().equals("5"))
			{// 待付款
				vh.llayout_no_payment.setVisibility(View.VISIBLE);
				vh.llayout_cancel_order.setVisibility(View.GONE);
				vh.rlayout_shipments_order.setVisibility(View.GONE);
				vh.llayout_receipt_order.setVisibility(View.GONE);
				vh.llayout_evaluate_order.setVisibility(View.GONE);
				vh.llayout_sales_return.setVisibility(View.GONE);
			}
			else if (commodityOrder.getOrderState().equals("7"))
			{// 已取消
				vh.llayout_no_payment.setVisibility(View.GONE);
				vh.llayout_cancel_order.setVisibility(View.VISIBLE);
				vh.rlayout_shipments_order.setVisibility(View.GONE);
				vh.llayout_receipt_order.setVisibility(View.GONE);
				vh.llayout_evaluate_order.setVisibility(View.GONE);
				vh.llayout_sales_return.setVisibility(View.GONE);
			}else if (commodityOrder.getOrderState().equals("8"))
			{// 退货审核
				vh.llayout_no_payment.setVisibility(View.GONE);
				vh.llayout_cancel_order.setVisibility(View.GONE);
				vh.rlayout_shipments_order.setVisibility(View.GONE);
				vh.llayout_receipt_order.setVisibility(View.GONE);
				vh.llayout_evaluate_order.setVisibility(View.GONE);
				vh.llayout_sales_return.setVisibility(View.VISIBLE);
				vh.tv_sales_return_info.setText("退货审核中");
			}
			else if (commodityOrder.getOrderState().equals("9"))
			{// 已完成
			vh.llayout_no_payment.setVisibility(View.GONE);
			vh.llayout_cancel_order.setVisibility(View.GONE);
			vh.rlayout_shipments_order.setVisibility(View.GONE);
			vh.llayout_receipt_order.setVisibility(View.GONE);
			vh.llayout_evaluate_order.setVisibility(View.VISIBLE);
			vh.but_skip_evaluate.setVisibility(View.GONE);
			vh.tv_finish_evaluate.setVisibility(View.VISIBLE);
			vh.llayout_sales_return.setVisibility(View.GONE);
		}
			return convertView;
		}

		/**
		 * One holder is stored per inflated row with setTag, so recycled rows skip the
		 * findViewById lookups.
		 */
		public class ViewHolder
		{
			public TextView tv_merchant = null;
			public TextView tv_total_price = null;
			public ListView lv_commodity = null;
			public LinearLayout llayout_no_payment = null;
			public Button but_cancel_order = null;
			public Button but_skip_payment = null;
			public LinearLayout llayout_cancel_order = null;
			public RelativeLayout rlayout_shipments_order = null;
			public TextView tv_payment_date = null; //付款时间或线下支付
			public Button but_skip_sales_return = null;
			public LinearLayout llayout_receipt_order = null;
			public Button but_receipt_skip_sales_return = null;
			public Button but_receipt_skip_logistics = null;
			public Button but_receipt_skip_verify_receipt = null;
			public LinearLayout llayout_evaluate_order = null;
			public Button but_skip_evaluate = null;
			public TextView tv_finish_evaluate = null;
			public LinearLayout llayout_sales_return = null;
			public TextView tv_sales_return_info = null;
		}
	}

	// ====================================商品的ListView适配器======================================
	private class MyCommodityAdapter extends BaseAdapter
	{

		/**
		 * Holds the order's own commodity list reference as passed in, not a copy.
		 */
		private List<Commodity> list_Commodities = null;

		public MyCommodityAdapter(List<Commodity> list_Commodities)
		{
			this.list_Commodities = list_Commodities;
		}

		public class ViewHolder
		{
			ImageView iv_child_pic, iv_child_fur_type;
			TextView tv_child_name, tv_child_price, tv_child_count,
					tv_child_unit;
		}

		@Override
		public int getCount()
		{
			return list_Commodities.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list_Commodities.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder vh = null;
			if (convertView == null)
			{
				vh = new ViewHolder();
				convertView = LayoutInflater
						.from(getActivity())
						.inflate(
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
			}
			else
			{
				vh = (ViewHolder) convertView.getTag();
			}

			Commodity commodity = list_Commodities.get(position);
			// The image loader is created for each bound line with loading and failure
			// placeholders, then loads the line's picture URL into the image view.
			FinalBitmap finalBitmapl = FinalBitmap
					.create(getActivity());
			finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
			finalBitmapl.display(vh.iv_child_pic, commodity.getUrl());
			// Only the two category values shown set a fur-type icon. Any other value leaves the
			// background the recycled view already had.
			if (commodity.getSaleFenlei().equals("蓝"))
			{
				vh.iv_child_fur_type
						.setBackgroundResource(R.drawable.ic_commodity_list_item_blue_fur);
			}
			if (commodity.getSaleFenlei().equals("红"))
			{
				vh.iv_child_fur_type
						.setBackgroundResource(R.drawable.ic_commodity_list_item_redness_fur);
			}
			vh.tv_child_name.setText(commodity.getSaleName());
			// Shows the unit price with a yuan sign; quantity and unit are shown as plain text.
			vh.tv_child_price.setText("¥" + commodity.getSaleDwjg());
			vh.tv_child_count.setText(commodity.getSaleCount());
			vh.tv_child_unit.setText(commodity.getSaleCsdw());
			return convertView;

		}
	}

	// ========================================================================
}
