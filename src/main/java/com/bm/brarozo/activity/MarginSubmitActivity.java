/*
 * Lets a user confirm an auction deposit order. It shows the deposit amount from the launching
 * Intent, loads the user's default shipping address from the server, and posts the order once the
 * protocol box is checked and an address is present. getDefaultAddress runs at creation and again
 * when the add-address screen returns result code 3. It sets isDefaultAddress, which onClick
 * checks before it calls submitMargin. A successful submit opens the payment-mode screen for a
 * result, and when that returns 100 this activity hands 100 back to its own caller and finishes.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.util.CheckInternet;
import com.brarozo.activity.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交保证金订单
 * 
 * @ClassName: MarginSubmitActivity
 */
public class MarginSubmitActivity extends Activity implements View.OnClickListener {

	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	/** 有默认地址的时候显示 */
	private LinearLayout layout_have_default_address = null;
	/** 没有默认地址的时候显示 */
	private RelativeLayout layout_no_have_default_address = null;

	/** 报名保证金 */
	private TextView tv_margin = null;
	/** 收货人 */
	private TextView tv_consignee = null;
	/** 手机号 */
	private TextView tv_phone = null;
	/** 邮编 */
	private TextView tv_postcode = null;
	/** 地址详情 */
	private TextView tv_address_detail = null;
	/** 同意交保证金协议 */
	private CheckBox checkBox_protocol = null;
	/**
	 * Mirrors the protocol check box; it is set only by the box's listener and read in onClick to
	 * gate the pay button.
	 */
	private boolean is_agree_protocol = false;
	/** 跳转到协议 */
	private TextView tv_skip_protocol = null;
	/** 跳转到添加收货地址页面 */
	private Button but_skip_add_address = null;
	/** 跳转到选择支付方式页面 */
	private Button but_skip_pay = null;

	/**
	 * True only after getDefaultAddress has filled the address views from a status "1" reply;
	 * submitMargin posts the text of those views, so they must hold a loaded address.
	 */
	private boolean isDefaultAddress = false;
	/**
	 * Serves as the request code for the add-address screen and also as the result code that
	 * screen must return before the address is reloaded.
	 */
	private int requestCode_getDefault = 3;
	/**
	 * Used twice in the same way for the payment screen: request code and result code must both be
	 * 100 for this screen to finish with result 100.
	 */
	private int pay_requestCode = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_margin_submit);
		initWidgetData();
		getDefaultAddress();
	}

	private void initWidgetData() {
		// 头部title
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("报名交保证金");

		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		layout_have_default_address = (LinearLayout) findViewById(R.id.margin_submit_layout_have_default_address);
		layout_no_have_default_address = (RelativeLayout) findViewById(R.id.margin_submit_layout_no_have_default_address);

		tv_margin = (TextView) findViewById(R.id.margin_submit_textView_margin);
		// Shows the "margin" extra after a yuan sign; if the extra is absent, string concatenation
		// makes the text read "¥null".
		tv_margin.setText("¥" + getIntent().getStringExtra("margin"));

		tv_consignee = (TextView) findViewById(R.id.margin_submit_textview_consignee);
		tv_phone = (TextView) findViewById(R.id.margin_submit_textview_phone);
		tv_postcode = (TextView) findViewById(R.id.margin_submit_textview_postcode);
		tv_address_detail = (TextView) findViewById(R.id.margin_submit_textview_address_detail);

		checkBox_protocol = (CheckBox) findViewById(R.id.margin_submit_checkBox_protocol);
		checkBox_protocol
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Stores the state and swaps the pay button's background as a visual cue;
						// the actual gate is the is_agree_protocol check in onClick.
						is_agree_protocol = isChecked;
						if (isChecked) {
							but_skip_pay.setBackgroundResource(R.drawable.drawable_but_register_register);
						} else {
							but_skip_pay
									.setBackgroundResource(R.drawable.ic_user_but_register_submit_no_checked);
						}
					}
				});
		tv_skip_protocol = (TextView) findViewById(R.id.margin_submit_textView_skip_protocol);
		tv_skip_protocol.setOnClickListener(this);

		but_skip_add_address = (Button) findViewById(R.id.margin_submit_button_skip_add_address);
		but_skip_add_address.setOnClickListener(this);

		but_skip_pay = (Button) findViewById(R.id.margin_submit_button_skip_pay);
		but_skip_pay.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.margin_submit_button_skip_add_address:
			// 跳转到添加收货地址页面
			Intent intent_add = new Intent(MarginSubmitActivity.this,
					UserAddressSave_UpdateActivity.class);
			intent_add.putExtra("user_id",
					getIntent().getStringExtra("user_id"));
			intent_add.putExtra("isgetDefaultAddress", true);
			startActivityForResult(intent_add, requestCode_getDefault);

			break;
		case R.id.margin_submit_textView_skip_protocol:
			// 跳转到拍卖协议页面
			Intent intent = new Intent(MarginSubmitActivity.this,
					StaticPage_ProtocolActivity.class);
			intent.putExtra("auction", "auction");
			startActivity(intent);
			break;
		case R.id.margin_submit_button_skip_pay:
			// 跳转到选择支付页面
			if (is_agree_protocol) {
				if (isDefaultAddress) {

					if (CheckInternet.getNetwrokState(this)) {
						submitMargin();
					}
				} else {
					Toast.makeText(this, "请添加收货地址！", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "是否同意协议！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match, so returning from the address screen without result 3 leaves the
		// current address and flag unchanged.
		if (requestCode == requestCode_getDefault
				&& resultCode == requestCode_getDefault) {
			getDefaultAddress();
		}
		if (requestCode == pay_requestCode && resultCode == pay_requestCode) {
			// Result 100 is passed up to the caller so that it also learns the payment finished;
			// this screen then closes.
			Intent intent = new Intent(this, ProductDetailActivity.class);
			setResult(100, intent);
			finish();
		}
	}

	/**
	 * 提交保证金订单
	 */
	private void submitMargin() {
		String url = "http://www.server.example/mobi/auction/saveMarginOrder.mobi";
		FinalHttp finalHttp = new FinalHttp();
		// The 15-second timeout applies only to this request; getDefaultAddress keeps the library
		// default.
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("userCode", getIntent().getStringExtra("user_id"));
		params.put("auctionNo", getIntent().getStringExtra("auctionId"));
		params.put("consignee", tv_consignee.getText().toString());
		params.put("phone", tv_phone.getText().toString());
		params.put("postCode", tv_postcode.getText().toString());
		// tv_address_detail holds pca and address joined together, so the "pca" parameter carries
		// the full address line, not just the region.
		params.put("pca", tv_address_detail.getText().toString());
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("======提交保证金订单=======" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "0" shows the server's error text, "1" opens payment, and any other
					// status does nothing.
					if (status.equals("0")) {
						Toast.makeText(MarginSubmitActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}
					if (status.equals("1")) {
						// 跳转到选择支付的页面
						Intent intent = new Intent(MarginSubmitActivity.this,
								SelectPayModeActivity.class);
						intent.putExtra("auctionName", getIntent()
								.getStringExtra("auctionName"));
						intent.putExtra("margin",
								getIntent().getStringExtra("margin"));
						// The server's "marginNo" is handed on as "orderNo". If that key is
						// missing, getString throws and the catch below runs, so no payment screen
						// opens.
						intent.putExtra("orderNo", job.getString("marginNo"));
						intent.putExtra("submitMarginPage", true);
						startActivityForResult(intent, pay_requestCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Every failure shows the same timeout message, whatever errorNo or strMsg hold.
				Toast.makeText(MarginSubmitActivity.this, "网络请求超时！！请稍后再试...",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取默认地址
	 */
	private void getDefaultAddress() {
		String url = "http://www.server.example/mobi/add/getDefAdd.mobi";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("userId", getIntent().getStringExtra("user_id"));
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0")) {
						Toast.makeText(MarginSubmitActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}
					// Status "2" shows the add-address prompt and clears the flag, so the pay
					// button keeps refusing with the address toast.
					if (status.equals("2"))// 没有默认地址
					{
						layout_no_have_default_address.setVisibility(View.VISIBLE);
						layout_have_default_address.setVisibility(View.GONE);
						isDefaultAddress = false;
					}
					if (status.equals("1")) {
						
						// The prompt is made visible first and is swapped for the address block
						// only after all four fields are filled and the flag is set.
						layout_no_have_default_address.setVisibility(View.VISIBLE);
						JSONObject addressJSON = job
								.getJSONObject("defAdd");
						if (addressJSON != null) {
							tv_consignee.setText(addressJSON
									.getString("consignee"));
							tv_phone.setText(addressJSON.getString("phone"));
							tv_postcode.setText(addressJSON
									.getString("postCode"));
							// Region and street are concatenated with no separator; for example,
							// "pca" "A" and "address" "B" display as "AB".
							tv_address_detail.setText(addressJSON
									.getString("pca") + addressJSON.getString("address"));
							layout_no_have_default_address.setVisibility(View.GONE);
							layout_have_default_address.setVisibility(View.VISIBLE);
							isDefaultAddress = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Takes a View so that it matches the signature of an android:onClick handler; it simply
	 * closes the screen.
	 */
	public void onfinishActivity(View v) {
		finish();
	}

}
