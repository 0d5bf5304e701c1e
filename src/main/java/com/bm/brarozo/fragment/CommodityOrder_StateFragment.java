/*
 * Shows the commodity orders of one state in a pull-to-refresh list and handles the action buttons
 * on each row. onCreateView builds a CommodityOrderAdapter for the stored state and user id,
 * overriding its row-click and row-binding hooks; bindOrderButtons then reveals the state's button
 * row and routes six button ids through one listener. Cancelling and confirming receipt post the
 * order id and reload the list when the reply status is "1", while the payment, return and detail
 * screens trigger a reload through onActivityResult. The list also reloads whenever the page
 * becomes visible.
 */
package com.bm.brarozo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.activity.CommodityOrderDetailActivity;
import com.bm.brarozo.activity.CommodityOrderSalesReturnActivity;
import com.bm.brarozo.activity.LogisticsInfoActivity;
import com.bm.brarozo.activity.SelectPayModeCommodityActivity;
import com.bm.brarozo.adapter.CommodityOrderAdapter;
import com.bm.brarozo.custom.widget.CustomDialog;
import com.bm.brarozo.entity.CommodityOrder;
import com.bm.brarozo.util.CheckInternet;
import com.bm.brarozo.util.ShowMessage;
import com.brarozo.activity.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按状态筛选的商品订单列表（待付款、待发货、待收货共用）
 */
abstract class CommodityOrder_StateFragment extends Fragment {

	private String orderState = "";// 订单状态
	/**
	 * The subclasses use 10001, 10002 and 10005, distinct from the payment and return codes below.
	 */
	private int requestCodeOrderDetail = -1;// 订单详情请求码（与详情界面回传的结果码相同）
	private String detailFlag = null;// 告诉订单详情界面来自哪个列表
	private int stateLayoutId = 0;// 该状态的按钮布局
	/**
	 * Doubles as the request code; onActivityResult reloads only when the returned result code is
	 * this same number.
	 */
	private int requestCode_payment = 1010;// 支付界面回传的结果码
	private int requestCodeSalesReturn = 1020;// 退货界面回传的结果码
	/**
	 * Null until onCreateView runs; a pager can deliver the visibility hint before the view
	 * exists, hence the null check there.
	 */
	private CommodityOrderAdapter adapter_order = null;

	/**
	 * Package-private and fed fixed values by each subclass's public no-argument constructor,
	 * which the framework needs to recreate the fragment.
	 */
	CommodityOrder_StateFragment(String orderState, int requestCodeOrderDetail, String detailFlag,
			int stateLayoutId) {
		this.orderState = orderState;
		this.requestCodeOrderDetail = requestCodeOrderDetail;
		this.detailFlag = detailFlag;
		this.stateLayoutId = stateLayoutId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_commodity_order_all, null, false);
		// Read from the "user" preferences; if no id was stored the adapter receives null.
		String user_id = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", null);
		adapter_order = new CommodityOrderAdapter(getActivity(),
				(AbPullToRefreshView) view.findViewById(R.id.commodity_order_all_list_pull_refresh),
				(ListView) view.findViewById(R.id.commodity_order_all_listview_commodity_list),
				(TextView) view.findViewById(R.id.commodity_order_all_textView_hint), user_id, orderState) {

			// Runs when a row is tapped; the whole order goes to the detail screen as a
			// Serializable extra.
			@Override
			protected void onOrderClick(CommodityOrder commodityOrder) {
				// 跳转到订单详情界面
				Intent intent = new Intent(getActivity(), CommodityOrderDetailActivity.class);
				intent.putExtra("commodityOrder", commodityOrder);
				// Only subclasses that supply a flag add the boolean; the unpaid list passes null
				// and adds nothing.
				if (detailFlag != null) {
					intent.putExtra(detailFlag, true);
				}
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult.
				startActivityForResult(intent, requestCodeOrderDetail);
			}

			@Override
			protected void bindView(View convertView, CommodityOrder commodityOrder) {
				bindOrderButtons(convertView, commodityOrder);
			}
		};
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 界面显示时重新加载
		if (isVisibleToUser && adapter_order != null) {
			// Each return to this page fetches the list again.
			adapter_order.reload();
		}
	}

	/** 订单详情、支付、退货界面操作成功后刷新列表 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returning screen must set a result code equal to its request code: a payment screen
		// returning 1010 for request 1010 reloads, while a plain back press returns 0 and matches
		// none of them.
		if (requestCode == resultCode && (requestCode == requestCodeOrderDetail
				|| requestCode == requestCode_payment || requestCode == requestCodeSalesReturn)) {
			adapter_order.reload();
		}
	}

	/** 显示该状态的布局，设置按钮 */
	private void bindOrderButtons(View convertView, final CommodityOrder commodityOrder) {
		// Each row in this list gets the same stateLayoutId made visible; the other state layouts
		// stay as the row layout defines them.
		convertView.findViewById(stateLayoutId).setVisibility(View.VISIBLE);
		TextView tv_payment_date = (TextView) convertView
				.findViewById(R.id.commodity_order_all_item_shipments_textView_payment_date);
		// Compared against the text "null", so a missing date sent as that text shows the
		// offline-payment label instead of a time.
		if (!commodityOrder.getPayDate().equals("null")) {
			tv_payment_date.setText("付款时间：" + commodityOrder.getPayDate());
		} else {
			tv_payment_date.setText("线下支付");
		}

		// One listener per row, dispatching on the clicked view id; it captures this row's order,
		// so each button acts on its own order.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				switch (v.getId()) {
				case R.id.commodity_order_all_item_no_payment_button_cancel_order:// 取消订单
					// Cancel, pay and logistics do nothing when the network check returns false;
					// the return buttons and receipt confirmation skip this check.
					if (CheckInternet.getNetwrokState(getActivity())) {
						showCancelOrderDialog(commodityOrder.getOid());
					}
					break;
				case R.id.commodity_order_all_item_no_payment_button_skip_payment:// 去付款
					if (CheckInternet.getNetwrokState(getActivity())) {
						intent = new Intent(getActivity(), SelectPayModeCommodityActivity.class);
						intent.putExtra("orderId", commodityOrder.getOid());
						intent.putExtra("price", commodityOrder.getTotalPrice());
						intent.putExtra("commodityOrder", commodityOrder);
						startActivityForResult(intent, requestCode_payment);
					}
					break;
				// Both return buttons, one per state layout, fall through to the same screen.
				case R.id.commodity_order_all_item_shipments_button_skip_sales_return:// 退货
				case R.id.commodity_order_all_item_receipt_button_skip_sales_return:
					intent = new Intent(getActivity(), CommodityOrderSalesReturnActivity.class);
					intent.putExtra("commodityOrder", commodityOrder);
					startActivityForResult(intent, requestCodeSalesReturn);
					break;
				case R.id.commodity_order_all_item_receipt_button_skip_logistics:// 查看物流
					if (CheckInternet.getNetwrokState(getActivity())) {
						intent = new Intent(getActivity(), LogisticsInfoActivity.class);
						// Company and tracking number are passed under the keys type and postid.
						intent.putExtra("type", commodityOrder.getLogcompany());
						intent.putExtra("postid", commodityOrder.getLogisticsNo());
						// Plain start without a result, so returning from logistics does not
						// reload the list.
						startActivity(intent);
					}
					break;
				case R.id.commodity_order_all_item_receipt_button_verify_receipt:// 确认收货
					final CustomDialog dialog = new CustomDialog(getActivity(), R.style.customDialog);
					dialog.setTitle("提示");
					dialog.setMessage("是否确定已经收到货？");
					dialog.setConfirmText("是");
					dialog.setCancelText("否");
					dialog.setOnConfirmListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Passing null as the message means success reloads the list without a
							// toast.
							updateOrder("http://www.shop.example/mobi/settlementorder/orderConfirm.mobi",
									commodityOrder.getOid(), null);
						}
					});
					dialog.setOnCancelListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					break;
				}
			}
		};
		// Every row layout must contain all six ids, including those in hidden state layouts, or
		// findViewById returns null and setting the listener fails.
		int[] buttonIds = { R.id.commodity_order_all_item_no_payment_button_cancel_order,
				R.id.commodity_order_all_item_no_payment_button_skip_payment,
				R.id.commodity_order_all_item_shipments_button_skip_sales_return,
				R.id.commodity_order_all_item_receipt_button_skip_sales_return,
				R.id.commodity_order_all_item_receipt_button_skip_logistics,
				R.id.commodity_order_all_item_receipt_button_verify_receipt };
		for (int id : buttonIds) {
			convertView.findViewById(id).setOnClickListener(listener);
		}
	}

	/** 显示取消订单的对话框（四个原因单选） */
	private void showCancelOrderDialog(final String orderId) {
		final Dialog cancelOrderDialog = new Dialog(getActivity(), R.style.customDialog);
		View subView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_cancel_order_dialog, null);
		int[] layoutIds = { R.id.cancel_order_dialog_linearLayout1, R.id.cancel_order_dialog_linearLayout2,
				R.id.cancel_order_dialog_linearLayout3, R.id.cancel_order_dialog_linearLayout4 };
		int[] checkBoxIds = { R.id.cancel_order_dialog_checkBox1, R.id.cancel_order_dialog_checkBox2,
				R.id.cancel_order_dialog_checkBox3, R.id.cancel_order_dialog_checkBox4 };
		// Four check boxes acting as a single choice: tapping the third row sets index 2, and the
		// loop then checks only checkBoxs[2] and clears the rest.
		final CheckBox[] checkBoxs = new CheckBox[4];
		for (int i = 0; i < 4; i++) {
			checkBoxs[i] = (CheckBox) subView.findViewById(checkBoxIds[i]);
			final int index = i;
			subView.findViewById(layoutIds[i]).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int j = 0; j < 4; j++) {
						checkBoxs[j].setChecked(j == index);
					}
				}
			});
		}
		checkBoxs[0].setChecked(true);// 默认选中第一项

		subView.findViewById(R.id.cancel_order_dialog_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOrderDialog.dismiss();
				// The dialog closes before the request starts, so the loading dialog from
				// updateOrder is the only one on screen.
				updateOrder("http://www.shop.example/mobi/settlementorder/cancelOrder.mobi", orderId, "取消订单成功");
			}
		});
		subView.findViewById(R.id.cancel_order_dialog_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOrderDialog.dismiss();
			}
		});
		cancelOrderDialog.setContentView(subView);
		cancelOrderDialog.show();
	}

	/** 取消订单或确认收货，成功后刷新列表 */
	private void updateOrder(String url, String orderId, final String message) {
		// A new client per call with a 15-second timeout (15 * 1000 ms); only the order id is
		// posted.
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15 * 1000);
		AjaxParams params = new AjaxParams();
		params.put("orderId", orderId);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			// Assigned in onStart, so onSuccess and onFailure rely on onStart having run first to
			// dismiss it.
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======订单操作=======" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "0" shows the server's error text and "1" reloads; any other status
					// only closes the loading dialog.
					if (status.equals("0")) {
						Toast.makeText(getActivity(), job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {
						if (message != null) {
							ShowMessage.showToast(getActivity(), message);
						}
						adapter_order.reload();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(getActivity(), R.style.loadingStyle);
				dialog.show();
				dialog.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Every failure, whether a timeout or another error, shows the same timeout
				// message.
				Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
}
