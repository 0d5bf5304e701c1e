/*
 * Collects a new bank card: a user name, a bank picked from a fixed list in a dialog, a card
 * number and an eNo. Each text field gets a MaxInputTextLengthWatchr with the limits 5, 19 and 18.
 * Submitting builds a User only to pass InputMessageVerify.verifyUser and the network check, then
 * posts the field values with the "user_id" extra. On status "1" it hands the entered values back
 * in an Intent with result code 100 and finishes. MyBankCardShowActivity uses that code to show
 * the new card without reloading.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.entity.User;
import com.bm.brarozo.util.CheckInternet;
import com.bm.brarozo.util.InputMessageVerify;
import com.bm.brarozo.util.MaxInputTextLengthWatchr;
import com.brarozo.activity.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBankCardSaveActivity extends Activity
{
	private TextView tv_public_title=null;
	private ImageView iv_left_return=null;
	private EditText et_userName=null;
	private Button but_select_BankName=null;
	private EditText et_BankCard=null;
	private EditText et_eNo=null;
	/**
	 * MyAdapter reads this array directly, so its order is the list order and getItem returns
	 * these strings.
	 */
	private String[] bankNames=new String[]{"农业银行", "工商银行", "中国银行", "建设银行",
			"招商银行","交通银行","兴业银行","中信银行","民生银行","邮政储蓄银行"};
	private Button but_submit=null;
	/**
	 * Kept as a field so the item click listener can dismiss it; a new dialog is built on every
	 * tap of the bank button.
	 */
	private Dialog mydialog=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybankcard_save);
		initWidgetData();	
	}

	// 初始化控件
	private void initWidgetData()
	{			
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("添加银行卡 ");
		iv_left_return=(ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);		
		
		et_userName=(EditText) findViewById(R.id.mybankcard_save_editText_userName);
		et_userName.addTextChangedListener(new MaxInputTextLengthWatchr(5, et_userName));
		
		et_BankCard=(EditText) findViewById(R.id.mybankcard_save_editText_bankCard);
		et_BankCard.addTextChangedListener(new MaxInputTextLengthWatchr(19, et_BankCard));
		
		et_eNo=(EditText) findViewById(R.id.mybankcard_save_editText_eNo);
		et_eNo.addTextChangedListener(new MaxInputTextLengthWatchr(18, et_eNo));
		
		but_select_BankName=(Button) findViewById(R.id.mybankcard_save_button_select_bankName);
		but_select_BankName.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mydialog=new Dialog(MyBankCardSaveActivity.this,R.style.myDialogTheme);
				// Reuses the address picker's list layout and ListView id to show the bank names.
				View bankname_list_view=LayoutInflater.from(MyBankCardSaveActivity.this).inflate(R.layout.activity_user_address_pca_list, null);
				ListView lv_bankname=(ListView)bankname_list_view.findViewById(R.id.address_save_update_pca_list_listView);
				lv_bankname.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						// getItemAtPosition returns MyAdapter.getItem, a String from bankNames, so
						// the cast holds.
						String str_bankName=(String) parent.getItemAtPosition(position);
						// The chosen bank is held only as the button text. Submit reads whatever
						// text the button shows at that moment.
						but_select_BankName.setText(str_bankName);
						mydialog.dismiss();
					}
				});
				MyAdapter adapter=new MyAdapter();
				lv_bankname.setAdapter(adapter);
				
				mydialog.setContentView(bankname_list_view);
				mydialog.show();							
			}
		});
		
		but_submit=(Button) findViewById(R.id.mybankcard_save_button_submit_bankcard);
		but_submit.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// This User is used only for validation; submitBankCardData reads the widgets
				// again rather than this object.
				User user=new User();
				user.setUserName(et_userName.getText().toString());
				user.setBankName(but_select_BankName.getText().toString());
				user.setBankCode(et_BankCard.getText().toString());
				user.seteNo(et_eNo.getText().toString());
				
				if(InputMessageVerify.verifyUser(MyBankCardSaveActivity.this, user))
				{
					// The request is sent only when both verifyUser and the network check return
					// true.
					if(CheckInternet.getNetwrokState(MyBankCardSaveActivity.this))
					{
						submitBankCardData();
					}		
				}				
			}
		});		
	}
	
	/*
	 * 提交银行卡数据到服务器
	 */
	private void submitBankCardData()
	{
		String url ="http://www.server.example/mobi/employee/updateBank.mobi";
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		
		// The server identifies the user by "id" here, while the view endpoint uses "userId".
		params.put("id", getIntent().getStringExtra("user_id"));
		params.put("userName", et_userName.getText().toString());
		params.put("bankName", but_select_BankName.getText().toString());
		params.put("bankCode", et_BankCard.getText().toString());
		params.put("eNo", et_eNo.getText().toString());
		finalHttp.post(url, params, new AjaxCallBack<Object>()
		{
			// Created in onStart and dismissed in onSuccess or onFailure, so those callbacks rely
			// on onStart running first.
			private Dialog dialog;
			public void onSuccess(Object t)
			{
				super.onSuccess(t);
			   System.out.println("======提交银行卡信息======"+t.toString());
				try
				{
					JSONObject job=new JSONObject(t.toString());
					String status=job.getString("status");
					if(status.equals("0"))
					{
						Toast.makeText(MyBankCardSaveActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					
		           if(status.equals("1"))
					{
		        		Toast.makeText(MyBankCardSaveActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
		        		Intent intent=new Intent(MyBankCardSaveActivity.this,MyBankCardShowActivity.class);
						// All four values are returned; MyBankCardShowActivity reads only bankName
						// and bankCode.
						intent.putExtra("userName", et_userName.getText().toString());
						intent.putExtra("bankName", but_select_BankName.getText().toString());
						intent.putExtra("bankCode", et_BankCard.getText().toString());
						intent.putExtra("eNo", et_eNo.getText().toString());
						// 100 equals save_bankcard_requestCode in MyBankCardShowActivity, which
						// requires both codes to match.
						setResult(100, intent);
						MyBankCardSaveActivity.this.finish();
					}					
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}									
				// Runs after either status branch and after a caught JSONException, so the loading
				// dialog closes in every success-path case.
				dialog.dismiss();
			};
			@Override
			public void onStart()
			{
				super.onStart();
				dialog=new Dialog(MyBankCardSaveActivity.this,R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater.from(MyBankCardSaveActivity.this);
				dialog.setContentView(inflater.inflate(R.layout.loading_item, null));	
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(MyBankCardSaveActivity.this, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});			
	}
	
	//关闭当前Activity
	public void onfinishActivity(View v)
	{
		finish();
	}
	
	
	// 设置适配器
	public class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return bankNames.length;
		}
		@Override
		public Object getItem(int position)
		{
			return bankNames[position];
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{		
			ViewHolder vh;
			// Inflates a row only when no recycled view is given and stores its TextView in a
			// ViewHolder tag; recycled rows skip findViewById.
			if(convertView==null)
			{
				vh=new ViewHolder();
				convertView=LayoutInflater.from(
						MyBankCardSaveActivity.this).inflate(R.layout.activity_province_city_area_item, null);
				vh.tv_name=(TextView) convertView.findViewById(R.id.province_city_area_item_textView_name);
				convertView.setTag(vh);
			}
			else
			{
				vh=(ViewHolder) convertView.getTag();
			}
			vh.tv_name.setText(bankNames[position]);			
			return convertView;
		}
		public class ViewHolder
		{
			public TextView tv_name;
		}	
	}

}
