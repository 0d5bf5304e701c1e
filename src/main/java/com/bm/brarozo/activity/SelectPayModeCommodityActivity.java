package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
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
 * 商品订单选择支付方式（待付款订单）
 */
public class SelectPayModeCommodityActivity extends Activity implements OnClickListener {

	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;

	private CheckBox checkBox_zhognxin_payment = null;// 中信支付
	private CheckBox checkBox_alipay_payment = null;// 支付宝支付
	private CheckBox checkBox_uppay_payment = null;// 银联支付

	private int payMode = 1; // 1支付宝 2银联 3中信

	private Button but_submit_pay = null; // 提交支付按钮

	private String txnTime = ""; // 银联交易时间 用于通知服务器
	private String paymentNo = ""; // 支付流水号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pay_mode_commodity);

		initWidgetData();
	}

	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("订单支付");

		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		findViewById(R.id.select_pay_mode_commodity_relativeLayout_zhongxin).setOnClickListener(this);
		findViewById(R.id.select_pay_mode_commodity_relativeLayout_alipay).setOnClickListener(this);
		findViewById(R.id.select_pay_mode_commodity_relativeLayout_uppay).setOnClickListener(this);
		checkBox_zhognxin_payment = (CheckBox) findViewById(R.id.select_pay_mode_commodity_checkbox_zhongxin);
		checkBox_alipay_payment = (CheckBox) findViewById(R.id.select_pay_mode_commodity_checkbox_alipay);
		checkBox_alipay_payment.setChecked(true);
		checkBox_uppay_payment = (CheckBox) findViewById(R.id.select_pay_mode_commodity_checkbox_uppay);

		// 提交支付
		but_submit_pay = (Button) findViewById(R.id.select_pay_mode_commodity_button_submit_pay);
		but_submit_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckInternet.getNetwrokState(SelectPayModeCommodityActivity.this)) {
					if (payMode == 3) {
						ShowMessage.showToast(SelectPayModeCommodityActivity.this, "此支付功能正在开发，请选择其他支付方式");
					} else {
						submitPaymentData();
					}
				}
			}
		});
	}

	/**
	 * 提交支付方式和订单ID，并发起支付
	 */
	private void submitPaymentData() {
		String url = "http://www.shop.example/mobi/settlementorder/paymentSingle.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15 * 1000);
		AjaxParams params = new AjaxParams();
		params.put("orderId", getIntent().getStringExtra("orderId"));
		params.put("paymentType", payMode + "");// 1支付宝 2银联

		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=====订单支付=========" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0")) {
						Toast.makeText(SelectPayModeCommodityActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {
						paymentNo = job.getString("paymentNo").trim();
						if (payMode == 1) {// 支付宝
							new AliPayUtil(SelectPayModeCommodityActivity.this, "3").submitPay("支付信息", "支付信息",
									getIntent().getStringExtra("price"), paymentNo);
						}
						if (payMode == 2) {// 银联
							txnTime = job.getString("txnTime");
							UPPayAssistEx.startPayByJAR(SelectPayModeCommodityActivity.this, PayActivity.class, null,
									null, job.getString("tn").trim(), "00");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(SelectPayModeCommodityActivity.this, R.style.loadingStyle);
				dialog.show();
				dialog.setContentView(LayoutInflater.from(SelectPayModeCommodityActivity.this).inflate(
						R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(SelectPayModeCommodityActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	/**
	 * 银联支付成功后通知服务器，然后返回上一界面
	 */
	private void upPayNotification() {
		String url = "http://www.shop.example/mobi/settlementorder/callbackPayment.mobi";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("orderNo", paymentNo);
		params.put("txnTime", txnTime);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=========银联支付成功后通知服务器========" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0")) {
						Toast.makeText(SelectPayModeCommodityActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {
						setResult(1010, getIntent());
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(SelectPayModeCommodityActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 银联支付控件返回的交易结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null || data.getStringExtra("pay_result") == null) {
			return;
		}
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getStringExtra("pay_result");
		if (str.equalsIgnoreCase("success")) {
			ShowMessage.showToast(this, "支付成功！");
			upPayNotification();
		} else if (str.equalsIgnoreCase("fail")) {
			ShowMessage.showToast(this, "支付失败！");
		} else if (str.equalsIgnoreCase("cancel")) {
			ShowMessage.showToast(this, "用户取消了支付");
		}
	}

	/** 左上角back公用返回键 */
	public void onfinishActivity(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_pay_mode_commodity_relativeLayout_zhongxin:// 中信
			payMode = 3;
			break;
		case R.id.select_pay_mode_commodity_relativeLayout_alipay:// 支付宝
			payMode = 1;
			break;
		case R.id.select_pay_mode_commodity_relativeLayout_uppay:// 银联
			payMode = 2;
			break;
		}
		checkBox_zhognxin_payment.setChecked(payMode == 3);
		checkBox_alipay_payment.setChecked(payMode == 1);
		checkBox_uppay_payment.setChecked(payMode == 2);
	}
}
