/*
 * Shows one commodity order that arrives as a serialized "commodityOrder" extra: the consignee
 * details, merchant, subtotal and a list of its commodities, plus an action panel chosen by the
 * order's state string. The button handlers do one of three things: start a payment, sales-return
 * or evaluation screen for a result; open logistics or commodity details; or post a
 * confirm-receipt or cancel request with FinalHttp. A child screen can report success by returning
 * a result code equal to its request code, and a server call can succeed by returning status "1".
 * In either case the activity sets a numeric result, with an intent naming the order-list fragment
 * class picked from boolean launch extras such as "isAllOrder", and finishes. initWidgetData needs
 * the content view already set, because it looks up every view, fills them and then wires the
 * listeners through widgetListener.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.custom.widget.CustomDialog;
import com.bm.brarozo.entity.Commodity;
import com.bm.brarozo.entity.CommodityOrder;
import com.bm.brarozo.fragment.CommodityOrder_AllFragment;
import com.bm.brarozo.fragment.CommodityOrder_EvaluationFragment;
import com.bm.brarozo.fragment.CommodityOrder_FinishPaymentFragment;
import com.bm.brarozo.fragment.CommodityOrder_NoPaymentFragment;
import com.bm.brarozo.fragment.CommodityOrder_ReceiptFragment;
import com.bm.brarozo.util.CheckInternet;
import com.bm.brarozo.util.ShowMessage;
import com.brarozo.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品订单详情
 */
public class CommodityOrderDetailActivity extends Activity {

	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;

	private TextView tv_consignee = null;// 收货人
	private TextView tv_phone = null;// 手机
	private TextView tv_postcode = null;// 邮编
	private TextView tv_address_detail = null;// 详细地址

	private TextView tv_paymentNo = null;// 订单编号
	private TextView tv_merchant = null;// 入驻商
	private TextView tv_subTotalPrice = null;// 小计
	private ListView lv_list = null;
	/**
	 * Built only after list_commodity has been replaced by the order's own list, so it always
	 * reads that list.
	 */
	private MyAdapter adapter = null;
	/**
	 * Starts as an empty list, but initWidgetData swaps it for the list returned by the order, so
	 * rows reflect that object directly.
	 */
	private List<Commodity> list_commodity = null;

	private LinearLayout layout_payment = null;// 未付款
	private TextView tv_totalPrice = null;// 总计
	private Button but_cancelOrder = null;// 取消订单按钮
	private Button but_skip_payment = null;// 跳转去付款页面按钮

	private LinearLayout layout_shipments = null;// 未发货
	public TextView tv_payment_date = null;// 付款日期
	public Button but_skip_sales_return = null;// 退货按钮

	public LinearLayout llayout_receipt_order = null;// 待收货订单按钮的视图布局
	public Button but_receipt_skip_sales_return = null;// 退货按钮
	public Button but_receipt_skip_logistics = null;// 查看物流按钮
	public Button but_receipt_skip_verify_receipt = null;// 确认收货按钮

	public LinearLayout llayout_evaluate_order = null;// 待评价订单的视图布局
	public Button but_skip_evaluate = null;// 跳转去评价页面按钮
	public TextView tv_finish_evaluate = null;// 已评价

	public LinearLayout llayout_sales_return = null;// 退货状态订单按钮的视图布局
	public TextView tv_sales_return_info = null;// 退货状态信息

	public LinearLayout llayout_cancel_order = null;// 已取消订单按钮的视图布局

	/**
	 * Each request code also doubles as the result code that onActivityResult expects back from
	 * that child. A child returning anything else, such as RESULT_CANCELED from the back key,
	 * leaves this screen open with nothing changed.
	 */
	private int requestCode_payment = 1010;// 跳转到付款页面请求码
	private int requestCodeSalesReturn = 1020;// 跳转到退货页面请求码
	private int requestCodeEvaluation = 1030;// 跳转到评价页面请求码

	/**
	 * These dialog views and the ones below are looked up again each time getCancelOrderMessage
	 * builds a new dialog, so they always point at the latest dialog's layout.
	 */
	private LinearLayout llayout1 = null;
	private CheckBox checkBox1 = null;// 默认选中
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

	private Button but_confirm = null;// 确认按钮
	private Button but_cancel = null;// 取消按钮

	/**
	 * Replaced on every tap of the cancel-order button; the confirm and cancel handlers dismiss
	 * whichever instance was built last.
	 */
	private Dialog cancelOrderDialog = null;// 取消订单提示框
	private View subView = null;// 自定义的布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_order_detail);

		// Must follow setContentView, because every findViewById inside it searches the layout set
		// here.
		initWidgetData();
	}

	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("订单详情");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		tv_consignee = (TextView) findViewById(R.id.commodity_order_detail_textview_consignee);
		tv_phone = (TextView) findViewById(R.id.commodity_order_detail_textview_phone);
		tv_postcode = (TextView) findViewById(R.id.commodity_order_detail_textview_postcode);
		tv_address_detail = (TextView) findViewById(R.id.commodity_order_detail_textview_address_detail);

		tv_paymentNo = (TextView) findViewById(R.id.commodity_order_detail_textView_paymentNo);
		tv_merchant = (TextView) findViewById(R.id.commodity_order_detail_textView_merchant);
		tv_subTotalPrice = (TextView) findViewById(R.id.commodity_order_detail_textView_sub_totalprice);
		lv_list = (ListView) findViewById(R.id.commodity_order_detail_listview_commodity_list);
		list_commodity = new ArrayList<Commodity>();

		layout_payment = (LinearLayout) findViewById(R.id.commodity_order_detail_LinearLayout_payment);
		tv_totalPrice = (TextView) findViewById(R.id.commodity_order_detail_textView_total_price);
		but_cancelOrder = (Button) findViewById(R.id.commodity_order_detail_button_cancel_order);
		but_skip_payment = (Button) findViewById(R.id.commodity_order_detail_button_skip_payment);

		layout_shipments = (LinearLayout) findViewById(R.id.commodity_order_detail_LinearLayout_sales_return);
		tv_payment_date = (TextView) findViewById(R.id.commodity_order_detail_textView_payment_date);
		but_skip_sales_return = (Button) findViewById(R.id.commodity_order_detail_button_skip_sales_return);

		llayout_receipt_order = (LinearLayout) findViewById(R.id.commodity_order_detail_LinearLayout_receipt_order);
		but_receipt_skip_sales_return = (Button) findViewById(R.id.commodity_order_detail_receipt_button_skip_sales_return);
		but_receipt_skip_logistics = (Button) findViewById(R.id.commodity_order_detail_receipt_button_skip_logistics);
		but_receipt_skip_verify_receipt = (Button) findViewById(R.id.commodity_order_detail_receipt_button_verify_receipt);

		llayout_evaluate_order = (LinearLayout) findViewById(R.id.commodity_order_detail_LinearLayout_evaluate_order);
		but_skip_evaluate = (Button) findViewById(R.id.commodity_order_detail_button_skip_evaluate);
		tv_finish_evaluate = (TextView) findViewById(R.id.commodity_order_detail_textView_finish_evaluate);

		llayout_sales_return = (LinearLayout) findViewById(R.id.commodity_order_detail_LinearLayout_sales_return_order);
		tv_sales_return_info = (TextView) findViewById(R.id.commodity_order_detail_textView_sales_return_info);

		llayout_cancel_order = (LinearLayout) findViewById(R.id.commodity_order_detail_LinearLayout_cancel_order);

		Intent intent = getIntent();
		// The caller must supply this extra. If it is absent, getSerializableExtra returns null
		// and the first getter call below throws a NullPointerException.
		final CommodityOrder commodityOrder = (CommodityOrder) intent.getSerializableExtra("commodityOrder");
		tv_consignee.setText(commodityOrder.getConsignee());
		tv_phone.setText(commodityOrder.getPhone());
		tv_postcode.setText(commodityOrder.getPostCode());
		tv_address_detail.setText(commodityOrder.getAddress());
		tv_paymentNo.setText(commodityOrder.getPaymentNo());
		tv_merchant.setText(commodityOrder.getMerchant());
		// The subtotal is shown as the order's total price string prefixed with a currency sign;
		// no arithmetic is done on it.
		tv_subTotalPrice.setText("￥" + commodityOrder.getTotalPrice());
		list_commodity = commodityOrder.getListCommodity();
		adapter = new MyAdapter();
		lv_list.setAdapter(adapter);

		// Exactly one panel is revealed per known state string: "1" not-yet-shipped, "2" receipt,
		// "3" and "9" evaluate, "4" and "8" sales return, "5" unpaid, "7" cancelled. None of these
		// branches runs for any other value, such as "6".
		if (commodityOrder.getOrderState().equals("1")) {
			// Compares with the four-letter text "null", not with a Java null, so a pay date sent
			// back as that text shows the offline-payment label instead of a time.
			if (!commodityOrder.getPayDate().equals("null")) {
				tv_payment_date.setText("付款时间：" + commodityOrder.getPayDate());
			} else {
				tv_payment_date.setText("线下支付");
			}
			layout_shipments.setVisibility(View.VISIBLE);
		} else if (commodityOrder.getOrderState().equals("2")) {
			llayout_receipt_order.setVisibility(View.VISIBLE);
		} else if (commodityOrder.getOrderState().equals("3")) {
			llayout_evaluate_order.setVisibility(View.VISIBLE);
			// States "3" and "9" share one layout: "3" reveals the evaluate button, while "9"
			// reveals the already-evaluated text instead.
			but_skip_evaluate.setVisibility(View.VISIBLE);
		} else if (commodityOrder.getOrderState().equals("4")) {
			// States "4" and "8" share the sales-return layout and differ only in the status text
			// written into it.
			llayout_sales_return.setVisibility(View.VISIBLE);
			tv_sales_return_info.setText("已退货");
		} else if (commodityOrder.getOrderState().equals("5")) {
			// Only the unpaid state fills the total-price field, because that field sits inside
			// the unpaid panel.
			tv_totalPrice.setText("￥" + commodityOrder.getTotalPrice());
			layout_payment.setVisibility(View.VISIBLE);
		} else if (commodityOrder.getOrderState().equals("7")) {
			llayout_cancel_order.setVisibility(View.VISIBLE);
		} else if (commodityOrder.getOrderState().equals("8")) {
			llayout_sales_return.setVisibility(View.VISIBLE);
			tv_sales_return_info.setText("退货审核中");
		} else if (commodityOrder.getOrderState().equals("9")) {
			llayout_evaluate_order.setVisibility(View.VISIBLE);
			tv_finish_evaluate.setVisibility(View.VISIBLE);
		}

		// Listeners are attached to every button whatever the state; buttons inside panels left
		// hidden simply cannot be reached.
		widgetListener(commodityOrder);
	}

	/**
	 * Each listener captures the same order object, so every action works on the order this screen
	 * was opened with.
	 */
	private void widgetListener(final CommodityOrder commodityOrder) {
		but_cancelOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does not cancel straight away; it first opens the reason dialog, whose confirm
				// button performs the request.
				getCancelOrderMessage(commodityOrder.getOid());
			}
		});

		but_skip_payment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommodityOrderDetailActivity.this, SelectPayModeCommodityActivity.class);
				intent.putExtra("isOrderDetail", true);
				intent.putExtra("orderId", commodityOrder.getOid());
				intent.putExtra("price", commodityOrder.getTotalPrice());
				// Uses requestCode_payment so that onActivityResult can finish this screen once
				// the payment screen returns 1010.
				startActivityForResult(intent, requestCode_payment);
			}
		});

		// This button and the receipt-panel return button below start the same screen with the
		// same extras and request code. A return is therefore handled identically whether the
		// order was awaiting shipment or awaiting receipt.
		but_skip_sales_return.setOnClickListener(new OnClickListener() {// 待发货订单的退货按钮
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommodityOrderDetailActivity.this, CommodityOrderSalesReturnActivity.class);
				intent.putExtra("isOrderDetail", true);
				intent.putExtra("commodityOrder", commodityOrder);
				startActivityForResult(intent, requestCodeSalesReturn);
			}
		});

		but_receipt_skip_sales_return.setOnClickListener(new OnClickListener() {// 待收货环节退货按钮
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommodityOrderDetailActivity.this, CommodityOrderSalesReturnActivity.class);
				intent.putExtra("isOrderDetail", true);
				intent.putExtra("commodityOrder", commodityOrder);
				startActivityForResult(intent, requestCodeSalesReturn);
			}
		});

		but_receipt_skip_verify_receipt.setOnClickListener(new OnClickListener() {// 确认收货
			@Override
			public void onClick(View v) {
				// verifyReceipt is called only from the confirm button; choosing the cancel option
				// just closes the prompt.
				final CustomDialog dialog = new CustomDialog(CommodityOrderDetailActivity.this, R.style.customDialog);
				dialog.setTitle("提示");
				dialog.setMessage("是否确定已经收到货？");
				dialog.setConfirmText("是");
				dialog.setCancelText("否");
				dialog.setOnConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						verifyReceipt(commodityOrder.getOid());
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

		but_receipt_skip_logistics.setOnClickListener(new OnClickListener() {// 查看物流信息
			@Override
			public void onClick(View v) {
				// With no network, the tap does nothing and shows no message.
				if (CheckInternet.getNetwrokState(CommodityOrderDetailActivity.this)) {
					Intent intent = new Intent(CommodityOrderDetailActivity.this, LogisticsInfoActivity.class);
					// The courier company and the logistics number travel as the "type" and
					// "postid" extras that LogisticsInfoActivity reads.
					intent.putExtra("type", commodityOrder.getLogcompany());
					intent.putExtra("postid", commodityOrder.getLogisticsNo());
					startActivity(intent);
				}
			}
		});

		but_skip_evaluate.setOnClickListener(new OnClickListener() {// 跳转评价页面按钮
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommodityOrderDetailActivity.this,
						CommodityOrderEvaluationSaveActivity.class);
				// The whole order is passed on, so the evaluation screen receives the same
				// commodities shown here.
				intent.putExtra("commodityOrder", commodityOrder);
				intent.putExtra("isOrderDetail", true);
				startActivityForResult(intent, requestCodeEvaluation);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both the request code and the result code must be 1010. Setting 10005 matches what a
		// successful cancelOrder sets, so the caller treats a completed payment and a cancellation
		// alike.
		if (requestCode == requestCode_payment && resultCode == requestCode_payment) {
			Intent intent = null;
			if (getIntent().getBooleanExtra("isAllOrder", false)) {
				// These intents carry only a fragment class as their target. They are never
				// started; they just return the class to the caller through setResult.
				intent = new Intent(this, CommodityOrder_AllFragment.class);
			} else {
				intent = new Intent(this, CommodityOrder_NoPaymentFragment.class);
			}
			setResult(10005, intent);
			finish();
		}

		if (requestCode == requestCodeSalesReturn && resultCode == requestCodeSalesReturn) {// 退货返回
			Intent intent = null;
			// If none of the three flags is set, intent stays null and setResult passes null data.
			if (getIntent().getBooleanExtra("isAllOrder", false)) {
				intent = new Intent(this, CommodityOrder_AllFragment.class);
			} else if (getIntent().getBooleanExtra("isFinishPaymentOrder", false)) {
				intent = new Intent(this, CommodityOrder_FinishPaymentFragment.class);
			} else if (getIntent().getBooleanExtra("isReceiptOrder", false)) {
				intent = new Intent(this, CommodityOrder_ReceiptFragment.class);
			}

			// The state is read from this activity's own launch intent, not from the child's
			// result. For example, an order in state "2" opened from the receipt list yields
			// result 10002 with the ReceiptFragment intent. For any state other than "1" or "2",
			// no result is set before finishing.
			CommodityOrder commodityOrder = (CommodityOrder) getIntent().getSerializableExtra("commodityOrder");
			if (commodityOrder.getOrderState().equals("1")) {
				setResult(10001, intent);
			} else if (commodityOrder.getOrderState().equals("2")) {
				setResult(10002, intent);
			}
			finish();
		}

		if (requestCode == requestCodeEvaluation && resultCode == requestCodeEvaluation) {
			Intent intent = null;
			if (getIntent().getBooleanExtra("isAllOrder", false)) {
				intent = new Intent(this, CommodityOrder_AllFragment.class);
			} else if (getIntent().getBooleanExtra("isEvaluationOrder", false)) {
				intent = new Intent(this, CommodityOrder_EvaluationFragment.class);
			}
			// Result 10003 is set whichever flag chose the intent, including when neither did and
			// intent is null.
			setResult(10003, intent);
			finish();
		}
	}

	/**
	 * Renders each commodity of the order as a row that can be tapped to open that commodity's
	 * detail screen.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_commodity.size();
		}

		@Override
		public Object getItem(int position) {
			return list_commodity.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, because Commodity exposes no numeric id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Commodity commodity = list_commodity.get(position);
			ViewHolder vh = null;

			// A new row is inflated and its child views cached in a ViewHolder only when no
			// recycled view is offered; otherwise the cached holder is reused from the tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(CommodityOrderDetailActivity.this).inflate(
						R.layout.activity_verify_commodity_order_list_child_item, null);
				vh.llayout_main = (LinearLayout) convertView
						.findViewById(R.id.verify_commodity_order_list_child_item_linearLayout_main);
				vh.iv_fur_type = (ImageView) convertView
						.findViewById(R.id.verify_commodity_order_list_child_item_imageView_fur_type);
				vh.iv_pic = (ImageView) convertView
						.findViewById(R.id.verify_commodity_order_list_child_item_imageView_pic);
				vh.tv_name = (TextView) convertView
						.findViewById(R.id.verify_commodity_order_list_child_item_textView_name);
				vh.tv_price = (TextView) convertView
						.findViewById(R.id.verify_commodity_order_list_child_item_textView_price);
				vh.tv_count = (TextView) convertView
						.findViewById(R.id.verify_commodity_order_list_child_item_textView_count);
				vh.tv_unit = (TextView) convertView
						.findViewById(R.id.verify_commodity_order_list_child_item_textView_unit);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// A FinalBitmap is created on every bind. The picture then loads asynchronously from
			// the commodity URL, with the loading image shown meanwhile and the error image shown
			// on failure.
			FinalBitmap finalBitmap = FinalBitmap.create(CommodityOrderDetailActivity.this);
			// Setting the error image first means a recycled row does not keep showing the
			// previous commodity's picture before the new load starts.
			vh.iv_pic.setImageResource(R.drawable.ic_http_pic_error);
			finalBitmap.configLoadingImage(R.drawable.ic_http_pic_load);
			finalBitmap.configLoadfailImage(R.drawable.ic_http_pic_error);
			finalBitmap.display(vh.iv_pic, commodity.getUrl());

			vh.tv_name.setText(commodity.getSaleName());
			vh.tv_price.setText("¥ " + commodity.getSaleDwjg());
			vh.tv_count.setText(commodity.getSaleCount());
			vh.tv_unit.setText("出售单位：" + commodity.getSaleCsdw());

			// Only the two listed category values set a badge; any other value leaves the badge
			// background untouched.
			if (commodity.getSaleFenlei().equals("蓝")) {
				vh.iv_fur_type.setBackgroundResource(R.drawable.ic_commodity_list_item_blue_fur);
			}
			if (commodity.getSaleFenlei().equals("红")) {
				vh.iv_fur_type.setBackgroundResource(R.drawable.ic_commodity_list_item_redness_fur);
			}

			// A fresh listener is attached on each bind, so a recycled row always opens the
			// commodity it currently shows.
			vh.llayout_main.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CommodityOrderDetailActivity.this, CommodityDetailActivity.class);
					// The intent is built first, but it is started only when the network check
					// passes.
					if (CheckInternet.getNetwrokState(CommodityOrderDetailActivity.this)) {
						intent.putExtra("saleId", commodity.getSaleId());
						startActivity(intent);
					}
				}
			});

			return convertView;
		}

		public class ViewHolder {
			public LinearLayout llayout_main = null;
			public ImageView iv_fur_type = null;
			public ImageView iv_pic = null;
			public TextView tv_name = null;
			public TextView tv_price = null;
			public TextView tv_count = null;
			public TextView tv_unit = null;
		}
	}

	/**
	 * Posts the order id with a 15-second timeout. On status "1" it returns result 10002, the same
	 * code a sales return from state "2" produces.
	 */
	private void verifyReceipt(String orderId) {// 确认收货
		String url = "http://www.shop.example/mobi/settlementorder/orderConfirm.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("orderId", orderId);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			// Created in onStart and dismissed in onSuccess or onFailure, so both rely on onStart
			// having run first.
			private Dialog dialog = null;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======确认收货订单=======" + t.toString());

				try {
					JSONObject job = new JSONObject(t.toString());
					// Status "0" shows the server's "error" text and keeps the screen open; any
					// value other than "0" or "1" only closes the loading dialog.
					String status = job.getString("status");

					if (status.equals("0")) {
						Toast.makeText(CommodityOrderDetailActivity.this, job.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}

					if (status.equals("1")) {
						Intent intent = null;
						// The caller fragment is picked from the same launch flags the
						// sales-return branch uses; without either flag, intent stays null.
						if (getIntent().getBooleanExtra("isAllOrder", false)) {
							intent = new Intent(CommodityOrderDetailActivity.this, CommodityOrder_AllFragment.class);
						} else if (getIntent().getBooleanExtra("isReceiptOrder", false)) {
							intent = new Intent(CommodityOrderDetailActivity.this,
									CommodityOrder_ReceiptFragment.class);
						}

						setResult(10002, intent);
						finish();
					}

				} catch (JSONException e) {
					// A body that is not valid JSON, or lacks "status", is only printed; control
					// still falls through to dismiss the loading dialog.
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(CommodityOrderDetailActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(CommodityOrderDetailActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Every failure, whatever errorNo or message, shows the same timeout toast.
				Toast.makeText(CommodityOrderDetailActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Follows the same request, loading-dialog and status pattern as verifyReceipt. Only the URL,
	 * the success toast and the result code 10005 differ.
	 */
	private void cancelOrder(String orderId) {// 取消订单
		String url = "http://www.shop.example/mobi/settlementorder/cancelOrder.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("orderId", orderId);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			private Dialog dialog = null;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======取消订单=======" + t.toString());

				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");

					if (status.equals("0")) {
						Toast.makeText(CommodityOrderDetailActivity.this, job.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}

					if (status.equals("1")) {
						ShowMessage.showToast(CommodityOrderDetailActivity.this, "取消订单成功");
						Intent intent;
						// The caller is identified only by "isAllOrder"; every other caller
						// receives the NoPaymentFragment intent.
						if (getIntent().getBooleanExtra("isAllOrder", false)) {
							intent = new Intent(CommodityOrderDetailActivity.this, CommodityOrder_AllFragment.class);
						} else {
							intent = new Intent(CommodityOrderDetailActivity.this,
									CommodityOrder_NoPaymentFragment.class);
						}
						setResult(10005, intent);
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try block, so the loading dialog closes on parse errors and on
				// status "0".
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(CommodityOrderDetailActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(CommodityOrderDetailActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(CommodityOrderDetailActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Builds a new reason dialog on every call and stores its views in the activity fields,
	 * replacing those of any earlier dialog.
	 */
	private void getCancelOrderMessage(final String orderId) {// 显示取消订单提示框
		cancelOrderDialog = new Dialog(this, R.style.customDialog);
		subView = LayoutInflater.from(this).inflate(R.layout.activity_cancel_order_dialog, null);

		llayout1 = (LinearLayout) subView.findViewById(R.id.cancel_order_dialog_linearLayout1);
		checkBox1 = (CheckBox) subView.findViewById(R.id.cancel_order_dialog_checkBox1);
		textView1 = (TextView) subView.findViewById(R.id.cancel_order_dialog_textView1);

		llayout2 = (LinearLayout) subView.findViewById(R.id.cancel_order_dialog_linearLayout2);
		checkBox2 = (CheckBox) subView.findViewById(R.id.cancel_order_dialog_checkBox2);
		textView2 = (TextView) subView.findViewById(R.id.cancel_order_dialog_textView2);

		llayout3 = (LinearLayout) subView.findViewById(R.id.cancel_order_dialog_linearLayout3);
		checkBox3 = (CheckBox) subView.findViewById(R.id.cancel_order_dialog_checkBox3);
		textView3 = (TextView) subView.findViewById(R.id.cancel_order_dialog_textView3);

		llayout4 = (LinearLayout) subView.findViewById(R.id.cancel_order_dialog_linearLayout4);
		checkBox4 = (CheckBox) subView.findViewById(R.id.cancel_order_dialog_checkBox4);
		textView4 = (TextView) subView.findViewById(R.id.cancel_order_dialog_textView4);

		but_confirm = (Button) subView.findViewById(R.id.cancel_order_dialog_confirm);
		but_cancel = (Button) subView.findViewById(R.id.cancel_order_dialog_cancel);

		// The first reason is preselected, so one option is always checked when the dialog opens.
		checkBox1.setChecked(true);

		// The content view is set before show, so the four rows and both buttons appear as soon as
		// the dialog opens.
		cancelOrderDialog.setContentView(subView);
		cancelOrderDialog.show();

		// 四个选项互斥单选
		llayout1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row's handler checks its own box and clears the other three, so exactly one
				// box stays checked after any tap on a row.
				checkBox1.setChecked(true);
				checkBox2.setChecked(false);
				checkBox3.setChecked(false);
				checkBox4.setChecked(false);
			}
		});

		llayout2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBox1.setChecked(false);
				checkBox2.setChecked(true);
				checkBox3.setChecked(false);
				checkBox4.setChecked(false);
			}
		});

		llayout3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBox1.setChecked(false);
				checkBox2.setChecked(false);
				checkBox3.setChecked(true);
				checkBox4.setChecked(false);
			}
		});

		llayout4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBox1.setChecked(false);
				checkBox2.setChecked(false);
				checkBox3.setChecked(false);
				checkBox4.setChecked(true);
			}
		});

		but_confirm.setOnClickListener(new OnClickListener() {// 点击确定按钮
			@Override
			public void onClick(View v) {
				// The request runs asynchronously and shows its own loading dialog, so the reason
				// dialog can close right away.
				cancelOrder(orderId);
				cancelOrderDialog.dismiss();
			}
		});

		but_cancel.setOnClickListener(new OnClickListener() {// 点击取消按钮
			@Override
			public void onClick(View v) {
				cancelOrderDialog.dismiss();
			}
		});
	}

	/**
	 * Public with a single View parameter, the form Android needs for a method named in a layout's
	 * onClick attribute. It closes the screen without calling setResult, so the caller receives
	 * RESULT_CANCELED.
	 */
	public void onfinishActivity(View v) {// 返回
		finish();
	}

}
