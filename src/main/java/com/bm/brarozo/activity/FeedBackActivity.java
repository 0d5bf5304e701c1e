/*
 * Collects free-text feedback and posts it with the "user_id" and "nickName" extras from the
 * launching intent. The submit button rejects an empty field with a toast and sends only when the
 * network check passes. A loading dialog stays up while the request runs. On status "1" the field
 * is cleared and a non-cancelable confirmation appears, and its confirm button or the back key
 * closes both the dialog and the screen. On status "0" the server's error text is shown.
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
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.custom.widget.CustomDialog;
import com.bm.brarozo.util.CheckInternet;
import com.brarozo.activity.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity {

	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;

	private EditText et_feedback_content = null;
	private Button but_submit = null;

	private CustomDialog customDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initWidgetData();
	}

	private void initWidgetData() {

		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("用户反馈");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		et_feedback_content = (EditText) findViewById(R.id.feedback_editText_feedback_content);
		but_submit = (Button) findViewById(R.id.feedback_button_submit);

		but_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty field is rejected; text made only of spaces is still sent.
				if (!et_feedback_content.getText().toString().equals("")) {
					if (CheckInternet.getNetwrokState(FeedBackActivity.this)) {
						submitFeedBack();
					}
				} else {
					Toast.makeText(FeedBackActivity.this, "反馈内容不能为空！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void submitFeedBack() {
		String url = "http://www.shop.example/mobi/feed/saveFeedBack.mobi";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("userId", getIntent().getStringExtra("user_id"));
		params.put("nickName", getIntent().getStringExtra("nickName"));
		params.put("content", et_feedback_content.getText().toString());

		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("==========" + "用户反馈" + "===========" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0")) {
						Toast.makeText(FeedBackActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}
					if (status.equals("1")) {
						et_feedback_content.setText("");
						
						customDialog = new CustomDialog(FeedBackActivity.this, R.style.customDialog);
						// Because the dialog cannot be cancelled, touching outside or pressing
						// back cannot quietly close it. Back is handled by the key listener below
						// so that the screen closes too.
						customDialog.setCancelable(false);
						customDialog.setTitle("提示");
						customDialog.setMessage("您的反馈已提交，感谢您的参与");
						customDialog.setOnConfirmListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								customDialog.dismiss();
								finish();
							}
						});
						customDialog.show();
						// onKey runs for both the down and the up event of the back key. The
						// isShowing check lets only the first one dismiss the dialog and finish
						// the screen. Returning false leaves the event unconsumed.
						customDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
								if(keyCode == KeyEvent.KEYCODE_BACK && customDialog.isShowing()){
									customDialog.dismiss();
									finish();
								}
								return false;
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after either status and after a JSON error, because the catch does not
				// return.
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				// Created as the request starts so that onSuccess can dismiss it.
				dialog = new Dialog(FeedBackActivity.this, R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(FeedBackActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item,
						null));
			}

		});
	}

	// 返回键监听
	public void onfinishActivity(View v) {
		finish();
	}

}
