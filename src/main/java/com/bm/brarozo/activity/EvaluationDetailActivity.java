/*
 * Fetches one evaluation, chosen by the user and auction ids passed in the intent, and fills a
 * detail screen with the merchant, product name, date, two star ratings and two review texts.
 * onCreate binds the views first and then starts the request, because the reply callback writes
 * straight into those fields. A loading dialog is shown in onStart and dismissed in both onSuccess
 * and onFailure. Status "0" shows the server's error text. Only status "1" fills the fields and
 * makes the main layout visible.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarozo.activity.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价详情 界面
 *
 */
public class EvaluationDetailActivity extends Activity {
	
	
//	------------关联控件 start-------------//
//	头部关联
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	/**
	 * Set visible only after a status "1" reply has filled every field below.
	 */
	private LinearLayout layout_main = null;
	private TextView tv_merchant = null;
	private TextView tv_product_name = null;
	private TextView tv_add_time = null;
	private RatingBar ratingBar_product = null;
	private TextView tv_product_evaluate_content = null;
	private RatingBar ratingBar_merchant = null;
	private TextView tv_merchant_evaluate_content = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_detail);
		
		initWidgetData();
		// Must follow initWidgetData, since the success callback writes into the bound views.
		getCommentDetail();
	}

	/**
	 * 控件初始化
	 */
	private void initWidgetData() {
//		头部初始化
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("评价详情");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		tv_merchant = (TextView) findViewById(R.id.evaluate_detail_textView_teacher);
		tv_product_name = (TextView) findViewById(R.id.evaluate_detail_textView_product_name);
		tv_add_time = (TextView) findViewById(R.id.evaluate_detail_textView_add_time);
		ratingBar_product = (RatingBar) findViewById(R.id.evaluate_detail_ratingBar_product_star);
		ratingBar_merchant = (RatingBar) findViewById(R.id.evaluate_detail_ratingBar_merchant_star);
		tv_product_evaluate_content = (TextView) findViewById(R.id.evaluate_detail_textView_product_evaluate_content);
		tv_merchant_evaluate_content = (TextView) findViewById(R.id.evaluate_detail_textView_merchant_evaluate_content);
		layout_main = (LinearLayout) findViewById(R.id.evaluate_detail_layout_main);
	}
	
	/**
	 * 获取评价详情
	 */
	private void getCommentDetail() {
		String url="http://www.auction-app.example/mobi/evaluation/list.mobi";
		FinalHttp finalHttp=new FinalHttp();
		finalHttp.configTimeout(15*1000); //超时设置
		AjaxParams params=new AjaxParams();
		// Reads the "user_id" and "auctionId" intent extras; eType is always sent as "1".
		params.put("userId", getIntent().getStringExtra("user_id"));
		params.put("auctionId", getIntent().getStringExtra("auctionId"));
		params.put("eType", "1");
		finalHttp.post(url,params, new AjaxCallBack<Object>() {
			// Shown in onStart and dismissed at the end of onSuccess and onFailure.
			private Dialog dialog;
			//开始
			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(EvaluationDetailActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(EvaluationDetailActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item,null));
			}

			//成功
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("======="+"评价详情列表"+"======="+t.toString());
				try {
					JSONObject job=new JSONObject(t.toString());
					String status=job.getString("status");
					// Replies with a status other than "0" or "1" change nothing but the dialog.
					if (status.equals("0")) {
						Toast.makeText(EvaluationDetailActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if (status.equals("1")) {
						JSONObject jsonObject = job.getJSONObject("data");
						// Only the merchant name gets a label prefix; the other fields show the
						// raw server text.
						tv_merchant.setText("商家："+jsonObject.getString("busName"));
						tv_add_time.setText(jsonObject.getString("addDate"));
						tv_product_name.setText(jsonObject.getString("auctName"));
						// Star counts arrive as strings and are parsed as whole numbers, e.g. "4"
						// sets the bar to 4.0.
						ratingBar_merchant.setRating(Integer.parseInt(jsonObject.getString("busStars")));
						tv_product_evaluate_content.setText(jsonObject.getString("leatherContent"));
						ratingBar_product.setRating(Integer.parseInt(jsonObject.getString("leatherStars")));
						tv_merchant_evaluate_content.setText(jsonObject.getString("busContent"));
						layout_main.setVisibility(View.VISIBLE);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after a JSONException as well, because the catch block does not return,
				// so the dialog always closes.
				dialog.dismiss();
			}
			//失败
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The same timeout message is shown whatever the failure cause or error number.
				Toast.makeText(EvaluationDetailActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			
		});
	}
	
/**
 * 结束
 * @param v
 */
	public void onfinishActivity(View v) {
		// The View argument is unused; the method just closes this screen.
		finish();
	}
}
