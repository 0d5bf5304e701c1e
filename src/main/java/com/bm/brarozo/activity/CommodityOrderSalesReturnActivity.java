package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.adapter.CommodityOrderAdapter;
import com.bm.brarozo.custom.widget.CustomDialog;
import com.bm.brarozo.entity.CommodityOrder;
import com.bm.brarozo.util.CheckInternet;
import com.brarozo.activity.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品订单申请退货
 */
public class CommodityOrderSalesReturnActivity extends Activity {
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private TextView tv_merchant = null;// 商家
	private ListView lv_list = null;// 订单商品
	private EditText et_reason = null;// 退货原因
	private Button but_submit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_sales_return);
		initWidgetData();
	}

	private void initWidgetData() {
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("我要退货");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		tv_merchant = (TextView) findViewById(R.id.commodity_sales_return_textView_merchant);
		lv_list = (ListView) findViewById(R.id.commodity_sales_return_listView_list);
		et_reason = (EditText) findViewById(R.id.commodity_sales_return_editText_reason);
		but_submit = (Button) findViewById(R.id.commodity_sales_return_button_submint);

		final CommodityOrder commodityOrder = (CommodityOrder) getIntent().getSerializableExtra("commodityOrder");
		tv_merchant.setText(commodityOrder.getMerchant());
		lv_list.setAdapter(new CommodityOrderAdapter.CommodityAdapter(this, commodityOrder.getListCommodity()));

		but_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckInternet.getNetwrokState(CommodityOrderSalesReturnActivity.this)) {
					if (!et_reason.getText().toString().equals("")) {
						final CustomDialog dialog = new CustomDialog(CommodityOrderSalesReturnActivity.this,
								R.style.customDialog);
						dialog.setTitle("提示");
						dialog.setMessage("是否提交退货申请？");
						dialog.setOnConfirmListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								salesReturnSubmit(commodityOrder.getOid());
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
						Toast.makeText(CommodityOrderSalesReturnActivity.this, "请输入退货原因！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * 提交退货申请
	 */
	private void salesReturnSubmit(String orderId) {
		String url = "http://www.shop.example/mobi/settlementorder/salesReturn.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("orderId", orderId);
		params.put("reason", et_reason.getText().toString());
		params.put("userId", getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", null));
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======退货申请=======" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0")) {
						Toast.makeText(CommodityOrderSalesReturnActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {
						Toast.makeText(CommodityOrderSalesReturnActivity.this, "申请已提交，请等待审核...", Toast.LENGTH_SHORT).show();
						setResult(1020, getIntent());
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(CommodityOrderSalesReturnActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(CommodityOrderSalesReturnActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(CommodityOrderSalesReturnActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	public void onfinishActivity(View v) {
		finish();
	}
}
