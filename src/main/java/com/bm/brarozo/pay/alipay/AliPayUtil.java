/*
 * Runs an Alipay payment and acts on its outcome for four kinds of payment screen, chosen by
 * payType. submitPay builds the order string and calls the blocking PayTask.pay on a new thread,
 * then hands the raw result back to the UI thread. payResult reads the status code and, on success
 * only, calls paySuccess. paySuccess posts the order number to a server through notifyServer, sets
 * a result on the screen that started the payment and finishes that screen. The activity and
 * payType given to the constructor are shared by every step, including the asynchronous server
 * callback that may run after the screen has finished.
 */
package com.bm.brarozo.pay.alipay;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.bm.brarozo.activity.MarginSubmitActivity;
import com.bm.brarozo.activity.MyMarginActivity;
import com.bm.brarozo.activity.SelectPayModeActivity;
import com.bm.brarozo.activity.ShoppingCartActivity;
import com.bm.brarozo.fragment.ShoppingCartFragment;
import com.bm.brarozo.util.ShowMessage;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝支付：在后台线程调起支付，在主线程处理支付结果。
 * payType：0 提交保证金，1 拍品待付款订单，2 我的保证金（SelectPayModeActivity）；
 * 3 商品订单（VerifyCommodityOrderActivity、SelectPayModeCommodityActivity）。支付成功后的处理与同一界面的银联支付成功相同。
 */
public class AliPayUtil {
	private Activity activity;
	private String payType;

	public AliPayUtil(Activity activity, String payType) {
		this.activity = activity;
		this.payType = payType;
	}

	/**
	 * @param subject 商品名称
	 * @param body 商品描述
	 * @param price 金额
	 * @param orderNo 订单号（商品订单为支付号paymentNo）
	 */
	public void submitPay(String subject, String body, String price, final String orderNo) {
		// This produces key="value" pairs joined by &, for example
		// out_trade_no="A1"&subject="S"&body="B"&total_fee="0.01", with the arguments inserted as
		// given. The string is final so the worker thread can read it.
		final String orderInfo = "out_trade_no=\"" + orderNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + price + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// pay blocks until the user leaves the Alipay flow, which is why it runs on its
				// own thread rather than the main one.
				final String result = new PayTask(activity).pay(orderInfo, true);
				// Toasts, setResult and finish must run on the UI thread, so the result is posted
				// back to it before anything else uses it.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						payResult(result, orderNo);
					}
				});
			}
		}).start();
	}

	// 支付宝返回：resultStatus={9000};memo={...};result={...}
	private void payResult(String result, String orderNo) {
		// The (?s) regex keeps only the text between the braces after resultStatus=, so
		// "resultStatus={6001};memo={}" gives "6001". If there is no match, replaceFirst returns
		// the whole string, which equals none of the codes and falls through to the failure toast.
		// A null result becomes "" and also reaches that toast.
		String status = result == null ? "" : result.replaceFirst("(?s).*resultStatus=\\{([^}]*)\\}.*", "$1");
		if (status.equals("9000")) {
			paySuccess(orderNo);
		} else if (status.equals("8000")) {
			ShowMessage.showToast(activity, "支付结果确认中");
		} else if (status.equals("6001")) {
			ShowMessage.showToast(activity, "用户取消了支付");
		} else {
			ShowMessage.showToast(activity, "支付失败！");
		}
	}

	// 支付成功：通知服务器，返回结果并关闭支付界面
	private void paySuccess(String orderNo) {
		AjaxParams params = new AjaxParams();
		params.put("orderNo", orderNo);
		params.put("txnTime", ""); // 银联交易时间，支付宝没有
		Activity page;
		// Commodity orders (type 3) finish the current activity. Result 1010 carries the shoppIds
		// extra back to the cart screen or cart fragment named by the isShopingCartFragment extra,
		// so the ordered items can be removed.
		if (payType.equals("3")) {
			page = activity;
			notifyServer("http://www.shop.example/mobi/settlementorder/callbackPayment.mobi", params);
			// 通知购物车删除已下单的商品
			Intent intent = new Intent(page, page.getIntent().getBooleanExtra("isShopingCartFragment", false)
					? ShoppingCartFragment.class : ShoppingCartActivity.class);
			intent.putExtra("shoppIds", page.getIntent().getStringExtra("shoppIds"));
			page.setResult(1010, intent);
		} else {
			// For types 0 to 2 the screen to close is the static SelectPayModeActivity.instance,
			// so that screen must still exist when the payment succeeds.
			page = SelectPayModeActivity.instance;
			// Type 1 sends methodType "1", while types 0 and 2 both send "0".
			params.put("methodType", payType.equals("1") ? "1" : "0"); // 0保证金 1待付款拍品
			notifyServer("http://www.auction-server.example/mobi/payment/findPaymentState.mobi", params);
			// Type 1 sets no result. Type 2 returns code 100 with an intent naming
			// MyMarginActivity, and type 0 returns code 100 with one naming MarginSubmitActivity.
			if (!payType.equals("1")) {
				page.setResult(100, new Intent(page, payType.equals("2") ? MyMarginActivity.class : MarginSubmitActivity.class));
			}
		}
		ShowMessage.showToast(activity, "支付成功！");
		// finish runs right after the POST is queued, so the server reply always arrives after the
		// page has started closing.
		page.finish();
	}

	private void notifyServer(String url, AjaxParams params) {
		// The POST is asynchronous and its reply is only printed and parsed. Nothing in the
		// payment flow waits for it or retries it.
		new FinalHttp().post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=========支付宝支付成功后通知服务器========" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					// Only commodity orders show a server error to the user, and only when the
					// reply has status "0". A reply that is not JSON, or that lacks a field, is
					// caught and printed.
					if (payType.equals("3") && job.getString("status").equals("0")) {
						ShowMessage.showToast(activity, job.getString("error"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
