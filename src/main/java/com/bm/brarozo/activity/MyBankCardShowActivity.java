/*
 * Shows whether the user has a bank card and is the entry point to add or view one. The load posts
 * the "user_id" extra and switches between the card layout and the "no card" layout plus add
 * button, according to the returned status. Tapping the card opens MyBankCardDetailActivity and
 * the button opens MyBankCardSaveActivity, each with the same user_id. onActivityResult updates
 * the layouts from their results rather than reloading from the server.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarozo.activity.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBankCardShowActivity extends Activity implements View.OnClickListener
{
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private RelativeLayout layout_have_BankCard = null;
	private RelativeLayout layout_no_have_BankCard = null;
	private Button but_skip_saveBankCard = null;

	private TextView tv_BankName = null;
	private TextView tv_BankCard = null;
	private TextView tv_BankCard_Type = null;
	/**
	 * Each request code also serves as the expected result code: the save screen returns 100 and
	 * the detail screen returns 200.
	 */
	private int save_bankcard_requestCode = 100;
	private int detail_bankcard_requestCode = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybankcard);
		initWidgetData();

	}

	// 初始化控件
	private void initWidgetData()
	{
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("我的银行卡");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		layout_have_BankCard = (RelativeLayout) findViewById(R.id.mybankcard_layout_have_bankcard);
		layout_have_BankCard.setOnClickListener(this);

		layout_no_have_BankCard = (RelativeLayout) findViewById(R.id.mybankcard_layout_no_have_bankcard);

		but_skip_saveBankCard = (Button) findViewById(R.id.mybankcard_button_skip_savebankcard);
		but_skip_saveBankCard.setOnClickListener(this);

		tv_BankName = (TextView) findViewById(R.id.mybankcard_textView_bankname);
		tv_BankCard = (TextView) findViewById(R.id.mybankcard_textView_bankcard);
		tv_BankCard_Type = (TextView) findViewById(R.id.mybankcard_textView_bankcard_type);

		// Started last so every view the callback touches is already bound.
		getBankCard();

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.mybankcard_layout_have_bankcard:
			{
				Intent intent = new Intent(MyBankCardShowActivity.this, MyBankCardDetailActivity.class);
				// Forwarded so the child screens query and update the same user.
				intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
				startActivityForResult(intent, detail_bankcard_requestCode);
			}
				break;
			case R.id.mybankcard_button_skip_savebankcard:
			{
				Intent intent = new Intent(MyBankCardShowActivity.this, MyBankCardSaveActivity.class);
				intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
				startActivityForResult(intent, save_bankcard_requestCode);
			}
				break;

			default:
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode=" + requestCode + "resultCode=" + resultCode);
		// Both codes must match. A back press returns RESULT_CANCELED (0), which matches neither
		// branch, so the screen stays unchanged.
		if (requestCode == save_bankcard_requestCode && resultCode == save_bankcard_requestCode)
		{
			layout_have_BankCard.setVisibility(View.VISIBLE);
			but_skip_saveBankCard.setVisibility(View.GONE);
			layout_no_have_BankCard.setVisibility(View.GONE);

			// Uses the values the save screen returned instead of querying again; a null bankCode
			// extra would fail in bankCardPrivacyShow.
			tv_BankName.setText(data.getStringExtra("bankName"));
			tv_BankCard.setText(bankCardPrivacyShow(data.getStringExtra("bankCode")));
		}
		// After a deletion, switches to the empty state without re-querying the server.
		if (requestCode == detail_bankcard_requestCode && resultCode == detail_bankcard_requestCode)
		{
			layout_have_BankCard.setVisibility(View.GONE);
			but_skip_saveBankCard.setVisibility(View.VISIBLE);
			layout_no_have_BankCard.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 银行卡显示格式化
	 */
	private String bankCardPrivacyShow(String bankcard)
	{
		String privacyBankCard = "";
		// Same masking as the detail screen: 19 characters keep the first 4 and last 3, 16 keep
		// the first 4 and last 4, and any other length yields "".
		if (bankcard.length() == 19)
		{
			String frontNum = bankcard.substring(0, 4);
			String behindNum = bankcard.substring(bankcard.length() - 3, bankcard.length());
			System.out.println("前面==" + frontNum + "后面==" + behindNum);

			privacyBankCard = frontNum + " **** **** **** " + behindNum;
		}
		if (bankcard.length() == 16)
		{
			String frontNum = bankcard.substring(0, 4);
			String behindNum = bankcard.substring(bankcard.length() - 4, bankcard.length());
			System.out.println("前面==" + frontNum + "后面==" + behindNum);

			privacyBankCard = frontNum + " **** **** " + behindNum;
		}
		return privacyBankCard;
	}

	// 加载银行卡信息
	private void getBankCard()
	{
		String url = "http://www.server.example/mobi/employee/viewBank.mobi";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();

		params.put("userId", getIntent().getStringExtra("user_id"));
		finalHttp.post(url, params, new AjaxCallBack<Object>()
		{
			@Override
			public void onSuccess(Object t)
			{
				super.onSuccess(t);
				System.out.println("=========银行卡详情=========" + t.toString());

				try
				{
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0"))
					{
						Toast.makeText(MyBankCardShowActivity.this, job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					// Status "1" shows the card layout with the bank name and masked number; the
					// user name and eNo are not shown on this screen.
					if (status.equals("1"))
					{
						layout_have_BankCard.setVisibility(View.VISIBLE);
						but_skip_saveBankCard.setVisibility(View.GONE);
						layout_no_have_BankCard.setVisibility(View.GONE);

						JSONObject userObject = job.getJSONObject("employee");
						tv_BankName.setText(userObject.getString("bankName"));
						tv_BankCard.setText(bankCardPrivacyShow(userObject.getString("bankCode")));
					}
					// Status "2" shows the "no card" layout and the add button; any other status
					// leaves the layouts as the XML defines them.
					if (status.equals("2"))
					{
						layout_have_BankCard.setVisibility(View.GONE);
						but_skip_saveBankCard.setVisibility(View.VISIBLE);
						layout_no_have_BankCard.setVisibility(View.VISIBLE);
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
