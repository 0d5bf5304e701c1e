/*
 * Signs a user in with phone and password, and remembers the password on request. initWidgetData
 * fills in the phone from the private "user" preferences, and fills in the password only when the
 * stored remember flag is true; the checkbox listener writes that flag back. Submit checks that
 * both fields are filled and the network is up, then hands a User to UserNetworkUtil. The other
 * buttons open the forgotten-password and register screens, and a matching result from the
 * password screen clears the saved-password state.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.entity.User;
import com.bm.brarozo.util.CheckInternet;
import com.bm.brarozo.util.MaxInputTextLengthWatchr;
import com.bm.brarozo.util.ShowMessage;
import com.bm.brarozo.util.UserNetworkUtil;
import com.brarozo.activity.R;

public class UserLoginActivity extends Activity implements View.OnClickListener{

	/**
	 * Set to the newest instance in onCreate, so other classes can reach it statically.
	 */
	public static Activity instance=null;
	
	private TextView tv_public_title=null;//拼拼派公共上下文件  --标题
	private ImageView iv_left_return=null;//返回键
	
	private TextView tv_go_update_password=null;//忘记密码,助于找回密码
	
	private Button but_go_register=null;//跳入用户注册界面
	private Button but_login_submit=null;//提交登录又面的输入信息（手机号、密码）
	
	private EditText et_phone=null;//手机号
	private EditText et_password=null;//密码
	
	private CheckBox checkBox_password=null;//记住密码
	
	private SharedPreferences preferences=null;
	private SharedPreferences.Editor editor=null;
	
	/**
	 * Used both as the request code and as the result code that triggers clearing the password.
	 */
	private int requestCode_update_password=1;//忘记密码,助于找回密码，返回的标示
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		instance=this;
		initWidgetData();
	}
	
	/**
	 * 提取布局文件的控件对象
	 */
	private void initWidgetData()
	{
		tv_public_title=(TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("登录");
		iv_left_return=(ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		tv_go_update_password=(TextView) findViewById(R.id.login_textView_go_update_password);
		tv_go_update_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//添加下划线
		tv_go_update_password.setOnClickListener(this);
		
		but_go_register=(Button) findViewById(R.id.login_button_go_register);
		but_go_register.setOnClickListener(this);
		
		but_login_submit=(Button) findViewById(R.id.login_button_login_submit);
		but_login_submit.setOnClickListener(this);
		
		et_phone=(EditText) findViewById(R.id.login_editText_phone);
		et_phone.addTextChangedListener(new MaxInputTextLengthWatchr(11, et_phone));
		
		et_password=(EditText) findViewById(R.id.login_editText_password);
		et_password.addTextChangedListener(new MaxInputTextLengthWatchr(10, et_password));
		
		checkBox_password=(CheckBox) findViewById(R.id.login_checkBox_remember_password);
		
		preferences=getSharedPreferences("user", Context.MODE_PRIVATE);
		String phone=preferences.getString("user_phone", null);
		String password=preferences.getString("user_password", null);
		boolean remember_password=preferences.getBoolean("user_remember_password", false);
		
		// Set before the listener below is attached, so restoring the state does not write
		// preferences.
		checkBox_password.setChecked(remember_password);
		
		if(phone!=null)
		{
			et_phone.setText(phone);
		}else
		{
			et_phone.setText("");
		}
		if(checkBox_password.isChecked())
		{
			if(password!=null)
			{
				et_password.setText(password);
			}
		}else
		{
			et_password.setText("");
		}
		editor=preferences.edit();
		
		// Checking the box while the password is empty shows a toast and unchecks it, which calls
		// this listener again with false. Every change is committed at once under
		// user_remember_password.
		checkBox_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked)
				{
					if(et_password.getText().toString().equals(""))
					{
						Toast.makeText(UserLoginActivity.this, "请输入密码!", Toast.LENGTH_SHORT).show();
						checkBox_password.setChecked(false);
					}
				}
				editor.putBoolean("user_remember_password", isChecked);
				editor.commit();
			}
			
		});

	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.login_textView_go_update_password:
			
			// Both extras mark the screen as opened from login for a forgotten password; its
			// result comes back in onActivityResult.
			Intent intent=new Intent(UserLoginActivity.this,UserPasswordUpdateActivity.class);
			intent.putExtra("isForgetPassword", true);
			intent.putExtra("isLoginPage", true);
			startActivityForResult(intent, requestCode_update_password);
			
			break;
		case R.id.login_button_go_register:
			Intent intent1=new Intent(UserLoginActivity.this,UserRegisterActivity.class);
			intent1.putExtra("isLoginPage", true);
			startActivity(intent1);
			break;
		case R.id.login_button_login_submit:
			String url="http://www.app-backend.example/mobi/employee/findEmployeeById.mobi";
			User user=new User();
			user.setPhone(et_phone.getText().toString());
			user.setPassword(et_password.getText().toString());
			// Login always sends type "3"; UserNetworkUtil handles the request and the response.
			user.setType("3");
			
			// Checks run in order: phone, then password, then network. Only the first failure is
			// reported.
			if(et_phone.getText().toString().equals(""))
			{
				ShowMessage.showToast(UserLoginActivity.this, "请输入手机号！");
			}else
			{
				if(et_password.getText().toString().equals(""))
				{
					ShowMessage.showToast(UserLoginActivity.this, "请输入密码！");
				}else
				{
					if(CheckInternet.getNetwrokState(UserLoginActivity.this))
					{
						UserNetworkUtil util=new UserNetworkUtil(UserLoginActivity.this);
						util.register_login(url, user, 2, false);
					}
				}
			}
			
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode_update_password==requestCode)
		{
			// Unchecking here fires the checkbox listener, which stores false for the remember
			// flag.
			if(requestCode_update_password==resultCode)
			{
				et_password.setText("");
				checkBox_password.setChecked(false);
			}
		}
	}
	
	public void onfinishActivity(View view)
	{
		finish();
	}
	
}
