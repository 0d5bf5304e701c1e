/*
 * Lets the user choose one of three payment modes for an order and then starts that payment.
 * Tapping a row sets payMode and leaves only that row's checkbox checked. The submit button first
 * checks the network. Alipay mode passes the subject, price and order number from the launching
 * Intent to AliPayUtil. UnionPay mode posts the order to the server, gets back a transaction
 * number and launches the UnionPay control. The control's result arrives in onActivityResult,
 * which on success notifies the server using the txnTime saved from the earlier reply and then
 * finishes. The boolean extras myMarginPage, submitMarginPage and noPaymentPage decide which order
 * fields are read.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.pay.alipay.AliPayUtil;
import com.bm.brarozo.util.CheckInternet;
import com.bm.brarozo.util.ShowMessage;
import com.brarozo.activity.R;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：SelectPayModeActivity 功能：选择支付方式
 * 
 */
public class SelectPayModeActivity extends Activity implements OnClickListener {

	/**
	 * Static reference that onCreate assigns to the current instance.
	 */
	public static Activity instance = null;

	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;

	// 中信支付
	private RelativeLayout rlayout_zhognxin_payment = null;
	private CheckBox checkBox_zhognxin_payment = null;

	// 支付宝支付
	private RelativeLayout rlayout_alipay_payment = null;
	private CheckBox checkBox_alipay_payment = null;

	// 银联支付
	private RelativeLayout rlayout_uppay_payment = null;
	private CheckBox checkBox_uppay_payment = null;

	/**
	 * Starts at 1 to match the Alipay checkbox being pre-checked in initWidgetData; onClick keeps
	 * the two in step.
	 */
	private int payMode = 1; // 1支付宝 2银联 3中信

	private Button but_submit_pay = null; // 提交支付按钮

	/**
	 * Empty until a UnionPay order reply is parsed in uppaySubmitData, so a success notification
	 * only carries a real value after that reply.
	 */
	private String txnTime = ""; // 银联交易时间 用于通知服务器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pay_mode);
		instance = SelectPayModeActivity.this;

		initWidgetData();
	}

	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("订单支付");

		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		// 中信
		rlayout_zhognxin_payment = (RelativeLayout) findViewById(R.id.select_pay_mode_relativeLayout_zhongxin);
		rlayout_zhognxin_payment.setOnClickListener(this);
		checkBox_zhognxin_payment = (CheckBox) findViewById(R.id.select_pay_mode_checkbox_zhongxin);
		// 支付宝
		rlayout_alipay_payment = (RelativeLayout) findViewById(R.id.select_pay_mode_relativeLayout_alipay);
		rlayout_alipay_payment.setOnClickListener(this);
		checkBox_alipay_payment = (CheckBox) findViewById(R.id.select_pay_mode_checkbox_alipay);
		// Checked here so the screen agrees with the default payMode of 1.
		checkBox_alipay_payment.setChecked(true);
		// 银联
		rlayout_uppay_payment = (RelativeLayout) findViewById(R.id.select_pay_mode_relativeLayout_uppay);
		rlayout_uppay_payment.setOnClickListener(this);
		checkBox_uppay_payment = (CheckBox) findViewById(R.id.select_pay_mode_checkbox_uppay);

		// 支付提交按钮
		but_submit_pay = (Button) findViewById(R.id.select_pay_mode_button_submit_pay);

		// Must run after the lookups above, because it registers on but_submit_pay.
		widgetListener();
	}

	private void widgetListener() {
		// 提交支付
		but_submit_pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the network check fails, nothing happens and the user sees no message.
				if (CheckInternet.getNetwrokState(SelectPayModeActivity.this)) {
					// Mode 3 only shows a toast; the checks below test for 2 and 1, so no payment
					// starts.
					if (payMode == 3) {
						ShowMessage.showToast(SelectPayModeActivity.this,
								"此支付功能正在开发，请选择其他支付方式");
					}
					if (payMode == 2) {
						// 银联
						uppaySubmitData();
					} else if (payMode == 1) {
						String subject = "";
						String price = "";
						String orderNo = "";
						String payType = "";
						// The three flag checks are not exclusive, so a later match overwrites an
						// earlier one. With both myMarginPage and noPaymentPage set, payType ends
						// as "1" and price comes from "payment". With no flag set, all four values
						// stay empty strings.
						if (getIntent().getBooleanExtra("myMarginPage", false)) {
							subject = getIntent().getStringExtra("auctionName");
							price = getIntent().getStringExtra("margin");
							orderNo = getIntent().getStringExtra("orderNo");
							// payType is "2" for the margin list, "0" for margin submission and
							// "1" for a pending payment, and it goes to the AliPayUtil
							// constructor.
							payType = "2";
						}

						if (getIntent().getBooleanExtra("submitMarginPage",
								false)) {
							subject = getIntent().getStringExtra("auctionName");
							price = getIntent().getStringExtra("margin");
							orderNo = getIntent().getStringExtra("orderNo");
							payType = "0";
						}

						if (getIntent().getBooleanExtra("noPaymentPage", false)) {
							subject = getIntent().getStringExtra("auctionName");
							price = getIntent().getStringExtra("payment");
							orderNo = getIntent().getStringExtra("orderNo");
							payType = "1";
						}
						System.out.println("名称：=" + subject + "======价钱：="
								+ price + "======订单号：=" + orderNo);
						// 调用AliPayUtil类的submitPay()方法可吊出支付宝支付界面，进行支付
						AliPayUtil aliPayUtil = new AliPayUtil(
								SelectPayModeActivity.this, payType);
						aliPayUtil.submitPay(subject, subject, price, orderNo); // 名称
																				// 名称
																				// 价钱
																				// 订单号
					}
				}
			}
		});
	}

	// 提交银联支付接口
	private void uppaySubmitData() {
		// Builds the UnionPay request the same way: margin flows send marginNo with methodType
		// "0", and the pending-payment flow sends saleNo with methodType "1". Later matching flags
		// overwrite earlier keys.
		String url = "http://www.auction-server.example/mobi/payment/payment.mobi";
		FinalHttp fundUppayHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		String price = "";

		if (getIntent().getBooleanExtra("myMarginPage", false)) {
			System.out.println("=======从我的保证金列表界面进入======订单号：==="
					+ getIntent().getStringExtra("orderNo"));
			price = getIntent().getStringExtra("margin");
			params.put("marginNo", getIntent().getStringExtra("orderNo"));
			params.put("methodType", "0"); // 0保证金 1 待付款商品
		}

		if (getIntent().getBooleanExtra("submitMarginPage", false)) {
			System.out.println("=======从提交保证金界面进入======订单号：==="
					+ getIntent().getStringExtra("orderNo"));
			price = getIntent().getStringExtra("margin");
			params.put("marginNo", getIntent().getStringExtra("orderNo"));
			params.put("methodType", "0");
		}

		if (getIntent().getBooleanExtra("noPaymentPage", false)) {
			System.out.println("========从待付款界面进入=====订单号：==="
					+ getIntent().getStringExtra("orderNo"));
			price = getIntent().getStringExtra("payment");
			params.put("saleNo", getIntent().getStringExtra("orderNo"));
			params.put("methodType", "1");
		}
		System.out.println("======银联支付金额========" + price);
		// Always sent, even when no flag matched and price is still empty.
		params.put("payment", price);

		fundUppayHttp.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=====银联支付流水号=========" + t.toString());

				// An empty reply is ignored; otherwise the reply must be JSON with the keys
				// "txnTime" and "tn".
				if (!t.toString().equals("")) {
					JSONObject job;
					try {
						job = new JSONObject(t.toString());
						// Saved before launching the control, because upPayNotification reads this
						// field after the result returns.
						txnTime = job.getString("txnTime");
						// Launches the UnionPay PayActivity with the trimmed tn; its outcome
						// returns through onActivityResult in the "pay_result" extra.
						UPPayAssistEx.startPayByJAR(SelectPayModeActivity.this,
								PayActivity.class, null, null,
								job.getString("tn").trim(), "00");
					} catch (JSONException e) {
						// A malformed reply or a missing key lands here, so the control is not
						// launched and the error is only logged.
						e.printStackTrace();
					}

				}
			}

		});

	}

	// 通知服务器 银联已支付
	private void upPayNotification(String orderNo, String methodType) {
		// Posts the order number, methodType and the stored txnTime; the reply is only printed.
		String url = "http://www.auction-server.example/mobi/payment/findPaymentState.mobi";
		FinalHttp fundUppayHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("orderNo", orderNo);
		params.put("methodType", methodType);
		params.put("txnTime", txnTime);
		fundUppayHttp.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=========银联支付成功后通知服务器========" + t.toString());

			}

		});
	}

	// 银联支付控件返回的交易结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns without a toast when the control sends no data back.
		if (data == null) {
			return;
		}
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		// On success, each matching flag sends its own notification, using "0" for margin flows
		// and "1" for a pending payment, and then finishes. For example, a result from a
		// noPaymentPage launch notifies with "1" and finishes without setting a result code.
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
			if (getIntent().getBooleanExtra("myMarginPage", false)) {
				upPayNotification(getIntent().getStringExtra("orderNo"), "0");

				Intent intent = new Intent(this, MyMarginActivity.class);
				// The caller receives result code 100 together with this Intent as its data.
				setResult(100, intent);
				finish();

			}

			if (getIntent().getBooleanExtra("submitMarginPage", false)) {
				upPayNotification(getIntent().getStringExtra("orderNo"), "0");
				Intent intent = new Intent(this, MarginSubmitActivity.class);
				setResult(100, intent);
				finish();

			}

			if (getIntent().getBooleanExtra("noPaymentPage", false)) {
				upPayNotification(getIntent().getStringExtra("orderNo"), "1");
				finish();
			}

		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}

		// Shown in every case that reaches here; a pay_result outside success, fail and cancel
		// gives an empty message.
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

	}

	/** 左上角back公用返回键 */
	public void onfinishActivity(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {

		// Each row works like a radio option: it sets payMode and unchecks the other two boxes, so
		// exactly one box stays checked after any row tap.
		switch (v.getId()) {
		// 中信
		case R.id.select_pay_mode_relativeLayout_zhongxin:
			payMode = 3;
			checkBox_zhognxin_payment.setChecked(true);
			checkBox_alipay_payment.setChecked(false);
			checkBox_uppay_payment.setChecked(false);
			break;
		// 支付宝
		case R.id.select_pay_mode_relativeLayout_alipay:
			payMode = 1;
			checkBox_zhognxin_payment.setChecked(false);
			checkBox_alipay_payment.setChecked(true);
			checkBox_uppay_payment.setChecked(false);
			break;
		// 银联
		case R.id.select_pay_mode_relativeLayout_uppay:
			payMode = 2;
			checkBox_zhognxin_payment.setChecked(false);
			checkBox_alipay_payment.setChecked(false);
			checkBox_uppay_payment.setChecked(true);
			break;
		default:
			break;
		}

	}

}
