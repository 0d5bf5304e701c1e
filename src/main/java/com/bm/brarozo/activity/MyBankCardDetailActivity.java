/*
 * Shows one user's bank card, loaded from the server for the "user_id" intent extra, and lets the
 * user delete it after confirming. onCreate binds the views first and then starts the load, whose
 * callback fills them. A load with status "1" reveals the main layout and shows the card number
 * masked. Deletion posts blank card fields to the update endpoint. On status "1" it returns result
 * code 200 and finishes, and MyBankCardShowActivity reacts to that code by switching to its empty
 * state.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MyBankCardDetailActivity extends Activity
{
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	/**
	 * Set visible only when the load returns status "1".
	 */
	private LinearLayout layout_main = null;
	private TextView tv_userName = null;
	private TextView tv_BankName = null;
	private TextView tv_BankCard = null;
	private TextView tv_eNo = null;
	private ImageView iv_delete = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybankcard_detail);
		initWidgetData();
		// Called after initWidgetData because the success callback writes into the views bound
		// there.
		getBankCard();
	}

	
	// 初始化控件
	private void initWidgetData()
	{
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("银行卡详情");		
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		layout_main=(LinearLayout) findViewById(R.id.mybankcard_detail_layout_main);
		
		tv_userName=(TextView) findViewById(R.id.mybankcard_detail_textView_userName);
		tv_BankName=(TextView) findViewById(R.id.mybankcard_detail_textView_bankName);
		tv_BankCard=(TextView) findViewById(R.id.mybankcard_detail_textView_bankCard);
		tv_eNo=(TextView)findViewById(R.id.mybankcard_detail_textView_eNo);
		
		iv_delete=(ImageView) findViewById(R.id.mybankcard_detail_imageView_delete);
		iv_delete.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				final CustomDialog dialog=new CustomDialog(MyBankCardDetailActivity.this,R.style.customDialog);
				dialog.setTitle("提示");
				dialog.setMessage("确定删除银行卡信息？");
				
				dialog.setOnConfirmListener(new View.OnClickListener()
				{	
					@Override
					public void onClick(View v)
					{
						// When getNetwrokState returns false the dialog stays open and no request
						// is sent.
						if(CheckInternet.getNetwrokState(MyBankCardDetailActivity.this))
						{
							// The dialog is dismissed right after the request starts, not when it
							// finishes; the callback shows its own loading dialog.
							deleteBankCard();
							dialog.dismiss();
						}					
					}
				});
				dialog.setOnCancelListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						dialog.dismiss();						
					}
				});				
				dialog.show();				
			}
		});	
	}
	
	/*
	 * 删除银行卡信息
	 */
	private void deleteBankCard()
	{
		String url ="http://www.server.example/mobi/employee/updateBank.mobi";
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		
		// The same "user_id" extra that MyBankCardShowActivity forwards; under the key "id", as in
		// the save screen's request.
		params.put("id", getIntent().getStringExtra("user_id"));
		// All card fields are sent as empty strings, so deletion goes through the same update
		// endpoint that MyBankCardSaveActivity uses to add a card.
		params.put("userName", "");
		params.put("bankName", "");
		params.put("bankCode","");
		params.put("eNo", "");
		finalHttp.post(url, params, new AjaxCallBack<Object>()
		{
			// Created in onStart and dismissed in onSuccess or onFailure, so both callbacks depend
			// on onStart having run first.
			private Dialog dialog;
			public void onSuccess(Object t)
			{
				super.onSuccess(t);
			   System.out.println("======删除银行卡信息======"+t.toString());
				try
				{
					JSONObject job=new JSONObject(t.toString());
					String status=job.getString("status");
					// Status "0" shows the server's "error" text. Any status other than "0" or "1"
					// shows nothing, but the loading dialog is still dismissed below.
					if(status.equals("0"))
					{
						Toast.makeText(MyBankCardDetailActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					
		           if(status.equals("1"))
					{
		        		Toast.makeText(MyBankCardDetailActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
		        		Intent intent=new Intent(MyBankCardDetailActivity.this,MyBankCardShowActivity.class);
						// 200 matches detail_bankcard_requestCode in MyBankCardShowActivity, which
						// checks both request and result code. The intent carries no extras.
						setResult(200, intent);
						MyBankCardDetailActivity.this.finish();
					}					
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}									
				// Reached after either branch and also after a JSONException, because that is
				// caught above.
				dialog.dismiss();
			};
			@Override
			public void onStart()
			{
				super.onStart();
				dialog=new Dialog(MyBankCardDetailActivity.this,R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(MyBankCardDetailActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));	
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(MyBankCardDetailActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});			
	}
	
	/**
	 * 银行卡显示格式化
	 */
	private String bankCardPrivacyShow(String bankcard)
	{
		String privacyBankCard="";
		// A 19-character number keeps its first 4 and last 3 characters: "6222021234567890123"
		// becomes "6222 **** **** **** 123". A 16-character number keeps its first 4 and last 4:
		// "1234567812345678" becomes "1234 **** **** 5678". Any other length returns "".
		if(bankcard.length()==19)
		{
			String frontNum=bankcard.substring(0, 4);	
			String behindNum= bankcard.substring(bankcard.length()-3, bankcard.length());
			System.out.println("前面=="+frontNum+"后面=="+behindNum);
			
			privacyBankCard=frontNum+" **** **** **** "+behindNum;
		}	
		if(bankcard.length()==16)
		{
			String frontNum=bankcard.substring(0, 4);			
			String behindNum= bankcard.substring(bankcard.length()-4, bankcard.length());
			System.out.println("前面=="+frontNum+"后面=="+behindNum);
			
			privacyBankCard=frontNum+" **** **** "+behindNum;	
		}				
		return privacyBankCard;
	}
	
	/*
	 * 加载银行卡信息
	 */
	private void getBankCard()
	{
		String url="http://www.server.example/mobi/employee/viewBank.mobi";
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		
		params.put("userId", getIntent().getStringExtra("user_id"));
		finalHttp.post(url, params, new AjaxCallBack<Object>()
		{
			 @Override
			 public void onSuccess(Object t)
			 {
				 super.onSuccess(t);
				 System.out.println("=========银行卡详情========="+t.toString());
				 
				 try
				 {
					JSONObject job=new JSONObject(t.toString());
					String status=job.getString("status");
					if(status.equals("0"))
					{
						Toast.makeText(MyBankCardDetailActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}				
					if(status.equals("1"))
					{
						layout_main.setVisibility(View.VISIBLE);
						
						// The "employee" object supplies userName, bankName, bankCode and eNo. A
						// missing key throws JSONException, which leaves the remaining fields
						// unset.
						JSONObject userObject=job.getJSONObject("employee");
						tv_userName.setText(userObject.getString("userName"));
						tv_BankName.setText(userObject.getString("bankName"));
						// The raw bankCode is never displayed; lengths other than 16 or 19 show as
						// blank.
						tv_BankCard.setText(bankCardPrivacyShow(userObject.getString("bankCode")));
						tv_eNo.setText(userObject.getString("eNo"));
					}									 					 	
				} 
				 catch (JSONException e)
				 {
					 e.printStackTrace();
				 }
			};		
		});			
	}
	
	// 关闭当前Activity
	public void onfinishActivity(View v)
	{
		finish();
	}

}
