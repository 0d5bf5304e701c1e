/*
 * Lets the user rate and comment on an auctioned leather item and its seller, then posts both
 * evaluations to the server. onCreate fills the header, item image, name and seller from intent
 * extras and presets both ratings to five stars. The submit button runs verifyData and calls
 * submitEvaluationData only when it returns true. A status "1" reply clears the inputs and shows a
 * non-cancelable confirmation dialog whose confirm button or back key closes the screen. Every
 * request parameter except the ratings and comment texts comes from the launching intent's extras.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.custom.widget.CustomDialog;
import com.brarozo.activity.R;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我要评价
 * 
 * */
public class EvaluationSaveActivity extends Activity {
	
	private TextView tv_public_title = null;
	
	private ImageView iv_left_return = null;
	
	private ImageView iv_pic = null;
	
	private TextView tv_name = null;
	
	private LinearLayout llayout_product = null;
	
	private RatingBar ratingBar_product = null;
	
	private EditText et_product_evaluation = null;
	
	private TextView tv_merchant = null;
	
	private LinearLayout llayout_merchant = null;
	
	RatingBar ratingBar_merchant = null;
	
	private EditText et_merchant_evaluation = null;
	
	private Button but_submit = null;
	
	/**
	 * Confirmation dialog, created only after a successful submit; its listeners finish this
	 * activity.
	 */
	private CustomDialog customDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_save);
		
		initWidgetData();
	}

	private void initWidgetData(){
		//抬头
		tv_public_title = (TextView)findViewById(R.id.public_tv_title);
		tv_public_title.setText("我要评价");
		
		//返回按钮
		iv_left_return = (ImageView)findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		//商家名称
		tv_merchant = (TextView)findViewById(R.id.evaluation_save_textView_merchant);
		//商品图片
		iv_pic = (ImageView)findViewById(R.id.evaluation_save_imageView_product_pic);
		//商品描述
		tv_name = (TextView)findViewById(R.id.evaluation_save_textView_product_name);
		//商品星级
		ratingBar_product = (RatingBar)findViewById(R.id.evaluation_save_ratingBar_product_star);
		// Both bars start at five stars, so verifyData's zero-rating check fails only if the user
		// lowers a rating to zero.
		ratingBar_product.setRating(5);
		//商家星级
		ratingBar_merchant = (RatingBar)findViewById(R.id.evaluation_save_ratingBar_merchant_star);
		ratingBar_merchant.setRating(5);
		//商品评价内容
		et_product_evaluation = (EditText)findViewById(R.id.evaluation_save_editText_product_evaluation_content);
		//商家评价内容
		et_merchant_evaluation = (EditText)findViewById(R.id.evaluation_save_editText_merchant_evaluation_content);
		//皮革信息(包括图片和描述)
		llayout_product = (LinearLayout)findViewById(R.id.evaluation_save_linearLayout_leather_main);
		//商家信息
		llayout_merchant = (LinearLayout)findViewById(R.id.evaluation_save_linearLayout_merchant_main);
		//提交按钮
		but_submit = (Button)findViewById(R.id.evaluation_save_button_submit_evaluation_data);
		but_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(verifyData()){
					submitEvaluationData();
				}
			}
		});
		
		tv_name.setText(getIntent().getStringExtra("name"));//描述
		FinalBitmap finalBitmap = FinalBitmap.create(this);
		// The error drawable is set directly first; FinalBitmap then loads the url extra with its
		// own loading and failure placeholders.
		iv_pic.setImageResource(R.drawable.ic_http_pic_error);
		finalBitmap.configLoadingImage(R.drawable.ic_http_pic_load);
		finalBitmap.configLoadfailImage(R.drawable.ic_http_pic_error);
		finalBitmap.display(iv_pic, getIntent().getStringExtra("url"));
		tv_merchant.setText(getIntent().getStringExtra("createName"));//商家
	}
	
	private void submitEvaluationData(){
		String url = "http://www.auction-host.example/mobi/evaluation/saveEvaluation.mobi";
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(15000);
		AjaxParams params = new AjaxParams();
		params.put("userId", getIntent().getStringExtra("user_id"));//用户ID
		params.put("nickName", getIntent().getStringExtra("nickName"));//用户昵称
		params.put("auctionId", getIntent().getStringExtra("auctionId"));//拍卖场ID
		// Star values are truncated to whole numbers before sending, so a 3.5-star rating is sent
		// as "3".
		params.put("leatherStars", ((int)ratingBar_product.getRating()) + "");//皮革评分
		params.put("leatherContent", et_product_evaluation.getText().toString());//皮草评论内容
		params.put("leatherNo", getIntent().getStringExtra("leatherNo"));//皮草ID
		params.put("busStars", ((int)ratingBar_merchant.getRating()) + "");//商家评分
		params.put("busContent", et_merchant_evaluation.getText().toString());//商家评论内容
		// The seller id comes from the createId extra, the same source whose createName extra
		// labels the seller on screen.
		params.put("busNo", getIntent().getStringExtra("createId"));//商家ID
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("==========我要评价==========="+t.toString());
				JSONObject job;
				try {
					job = new JSONObject(t.toString());
					String status = job.getString("status");
					if(status.equals("0")){
						Toast.makeText(EvaluationSaveActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					if(status.equals("1")){
						// On success the texts are emptied and both ratings set to zero, so
						// pressing submit again fails verifyData on the empty product comment
						// instead of posting.
						et_product_evaluation.setText("");
						et_merchant_evaluation.setText("");
						ratingBar_product.setRating(0);
						ratingBar_merchant.setRating(0);
						//创建一个自定义对话框对象
						customDialog = new CustomDialog(EvaluationSaveActivity.this, R.style.customDialog);
						customDialog.setCancelable(false);
						customDialog.setTitle("提示");
						customDialog.setMessage("您的评论已提交，感谢您的参与");
						customDialog.setOnConfirmListener(new View.OnClickListener() {
							public void onClick(View v) {
								customDialog.dismiss();
								finish();
							}
						});
						customDialog.show();
						// The key listener is attached after show. On back it dismisses the dialog
						// and finishes the activity, and it returns false so the key is not marked
						// as consumed.
						customDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if(keyCode == KeyEvent.KEYCODE_BACK){
									if(customDialog.isShowing()){
										customDialog.dismiss();
										finish();
									}
								}
								return false;
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The loading dialog is dismissed for either status and after a JSON exception;
				// the confirmation dialog stays up independently.
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(EvaluationSaveActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(EvaluationSaveActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Any failure is reported as a timeout message, and the inputs are kept so the
				// user can submit again.
				Toast.makeText(EvaluationSaveActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	
	private boolean verifyData(){
		// Checks run in order, and only the first missing item is reported: product comment,
		// product rating, merchant comment, then merchant rating. A comment of only spaces is not
		// equal to "" and passes.
		boolean result = false;
		if(et_product_evaluation.getText().toString().equals("")){
			Toast.makeText(this, "皮草评论不能为空！", Toast.LENGTH_SHORT).show();
		}else if(ratingBar_product.getRating() == 0){
			Toast.makeText(this, "请为皮草打分！", Toast.LENGTH_SHORT).show();
		}else if(et_merchant_evaluation.getText().toString().equals("")){
			Toast.makeText(this, "商家评论不能为空！", Toast.LENGTH_SHORT).show();
		}else if(ratingBar_merchant.getRating() == 0){
			Toast.makeText(this, "请为商家打分！", Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}
	
	//结束Activity
	public void onfinishActivity(View view){
		// Public with a View parameter, the signature an XML onClick handler needs.
		finish();
	}

}
