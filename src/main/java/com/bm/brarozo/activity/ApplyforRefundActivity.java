/*
 * Lets the user request a return for one order. It shows the product picture, name, paid amount
 * and refund amount passed in the starting Intent, and collects a reason. Pressing submit checks
 * the network and a non-empty reason, asks for confirmation in a CustomDialog, and only then calls
 * refundSubmit to post the order, payment and reason fields. A loading dialog opened in the
 * request callback's onStart is closed in onSuccess or onFailure, and the screen finishes when the
 * reply's status is "1".
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.custom.widget.CustomDialog;
import com.bm.brarozo.util.CheckInternet;
import com.brarozo.activity.R;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退货
 */
public class ApplyforRefundActivity extends Activity {
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private ImageView iv_pic = null;
	private TextView tv_name = null;
	private TextView tv_payment_price = null;
	private TextView tv_refund_price = null;
	private EditText et_refund_cause = null;
	private Button but_refund_submit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyfor_refund);
		initWidgetData();
	}

	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("我要退货");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		iv_pic = (ImageView) findViewById(R.id.refund_imageview_pic);
		tv_name = (TextView) findViewById(R.id.refund_textview_name);
		tv_payment_price = (TextView) findViewById(R.id.refund_textview_payment_price);
		tv_refund_price = (TextView) findViewById(R.id.refund_textview_refund_price);
		et_refund_cause = (EditText) findViewById(R.id.refund_editText_refund_cause);
		but_refund_submit = (Button) findViewById(R.id.refund_button_submit);
		but_refund_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When getNetwrokState returns false, the click does nothing further here.
				if (CheckInternet.getNetwrokState(ApplyforRefundActivity.this)) {
					// An empty reason shows a toast instead of the dialog; a reason made only of
					// spaces passes this check.
					if (!et_refund_cause.getText().toString().equals("")) {
						final CustomDialog dialog = new CustomDialog(ApplyforRefundActivity.this, R.style.customDialog);
						dialog.setTitle("提示");
						dialog.setMessage("是否提交退货申请？");
						dialog.setOnConfirmListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// The confirm dialog is closed before the request starts, so only
								// the loading dialog is on screen while it runs.
								refundSubmit();
							}
						});
						dialog.setOnCancelListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					} else {
						Toast.makeText(ApplyforRefundActivity.this, "请输入退款原因！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		FinalBitmap finalBitmapl = FinalBitmap.create(this);
		// The error picture is shown until FinalBitmap starts loading the "url" extra. The loading
		// and fail images are configured before display so they apply to this load.
		iv_pic.setImageResource(R.drawable.ic_http_pic_error);
		finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
		finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
		finalBitmapl.display(iv_pic, getIntent().getStringExtra("url"));

		tv_name.setText(getIntent().getStringExtra("name"));
		// Prices are shown exactly as passed, prefixed with the yuan sign; a missing extra is
		// concatenated as "¥null".
		tv_payment_price.setText("¥" + getIntent().getStringExtra("paymentPrice"));
		tv_refund_price.setText("¥" + getIntent().getStringExtra("refundPrice"));
	}

	/**
	 * 提交退货
	 */
	private void refundSubmit() {
		String url = "http://www.auction-shop.example/mobi/cancelOrder/saveCancelOrder.mobi";
		FinalHttp finalHttp = new FinalHttp();
		// The timeout is in milliseconds, so 15 seconds.
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("orderNo", getIntent().getStringExtra("orderId"));
		params.put("userCode", getIntent().getStringExtra("user_id"));
		params.put("userName", getIntent().getStringExtra("phone"));
		// The amount sent is the same refundPrice extra shown on screen; nothing is recalculated.
		params.put("money", getIntent().getStringExtra("refundPrice"));
		params.put("paymentNo", getIntent().getStringExtra("paymentNo"));
		params.put("payType", getIntent().getStringExtra("payName"));
		params.put("reason", et_refund_cause.getText().toString());
		params.put("coption", "0");
		params.put("state", "0");
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			// Created in onStart and shared by onSuccess and onFailure, which both dismiss it.
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======退款操作=======" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					// Only status "1" gives feedback and closes the screen; any other status
					// leaves the user on the form without a message.
					if (job.getString("status").equals("1")) {
						Toast.makeText(ApplyforRefundActivity.this, "申请已提交，请等待审核...", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after the try block, so the loading dialog is dismissed even when the
				// reply is not valid JSON.
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(ApplyforRefundActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(ApplyforRefundActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(ApplyforRefundActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Public with a View parameter so it can serve as a click handler; it simply closes the
	 * screen.
	 */
	public void onfinishActivity(View v) {
		finish();
	}
}
