/*
 * Lets a user reset or change a password by proving a phone number with an SMS code. Tapping
 * get-code posts the phone number. On success it stores the returned code and its send time, then
 * starts a 60-second countdown thread that reports the seconds left to but_Handler, which locks
 * the button until zero. Tapping submit checks, in order, that a code was requested, that the
 * phone is unchanged since then, that InputMessageVerify accepts the input, and that the code is
 * under the age limit and matches. Only then does it pass the user to
 * UserNetworkUtil.register_login.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.entity.User;
import com.bm.brarozo.util.InputMessageVerify;
import com.bm.brarozo.util.MaxInputTextLengthWatchr;
import com.bm.brarozo.util.UserNetworkUtil;
import com.brarozo.activity.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户修改密码
 */
public class UserPasswordUpdateActivity extends Activity implements View.OnClickListener {

	/**
	 * Overwritten by every onCreate, so it refers to the most recently created instance.
	 */
	public static Activity instance = null;   //供其他界面关闭此Activity
	
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	
	private EditText et_phone = null;  //电话输入文本
	private EditText et_verifyCode = null; //验证码文本
	private EditText et_password = null;   //密码文本
	private EditText et_verify_password = null;  //重复密码文本
	
	private Button but_get_verifyCode = null;    //获取验证码按钮
	private Button but_submit_password = null;   //提交密码按钮
	
	/**
	 * Built while the activity is constructed on the main thread, so messages from the countdown
	 * thread are handled there and may change the button; arg1 carries the seconds left, where any
	 * nonzero value locks the button and 0 unlocks it.
	 */
	private Handler but_Handler = new Handler(){
	
		@Override
		public void handleMessage(android.os.Message msg) {
			int time = msg.arg1;
			if(time != 0){
				isclick = false;
				but_get_verifyCode.setText(time + "秒后重新获取");
			}else{
				isclick = true;
				but_get_verifyCode.setText("获取验证码");
			}
		}
		
	};
	
	/**
	 * Read only by the get-code branch of onClick; submitting is not gated by it.
	 */
	private boolean isclick = true; //用来控制获取验证码按钮是否可以点击
	
	private String verifyCode = "";  //从后台获取的验证码
	private long verifyCode_sendTime = 0;  //验证码发送时间
	/**
	 * Phone number captured when a code request is posted; an empty value tells submit that no
	 * code was requested.
	 */
	private String oldPhone = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_update_password);
		
		instance = this;   //获取当前Activity
		initWidgetData();   //初始化界面控件
	}

	/**
	 *  初始化界面控件
	 */
	private void initWidgetData(){
		
		tv_public_title = (TextView) this.findViewById(R.id.public_tv_title);
		//如果是忘记密码则标题显示 "忘记密码"
		if(this.getIntent().getBooleanExtra("isForgetPassword", false)){
			tv_public_title.setText("忘记密码");
		}
		//如果是修改密码则标题显示 "密码修改"
		if(this.getIntent().getBooleanExtra("isUpdatePassword", false)){
			tv_public_title.setText("密码修改");
		}
		iv_left_return = (ImageView) this.findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		et_phone = (EditText) this.findViewById(R.id.password_update_editText_phone);
		et_phone.addTextChangedListener(new MaxInputTextLengthWatchr(11, et_phone));
		et_verifyCode = (EditText) this.findViewById(R.id.password_update_editText_verifyCode);
		et_verifyCode.addTextChangedListener(new MaxInputTextLengthWatchr(6, et_verifyCode));
		et_password = (EditText) this.findViewById(R.id.password_update_editText_password);
		et_password.addTextChangedListener(new MaxInputTextLengthWatchr(10, et_password));
		et_verify_password = (EditText) this.findViewById(R.id.password_update_editText_verify_password);
		et_verify_password.addTextChangedListener(new MaxInputTextLengthWatchr(10, et_verify_password));
		
		but_get_verifyCode = (Button) this.findViewById(R.id.password_update_button_get_verifyCode);
		but_get_verifyCode.setOnClickListener(this);
		but_submit_password = (Button) this.findViewById(R.id.password_update_button_submit_password);
		but_submit_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		String url;
		boolean verify;
		User user;
		UserNetworkUtil userNetworkUtil;
		
		switch (v.getId()) {
		
		 // 获取验证码：调用发送验证码的方法，并且记录下发送这个号码的验证码是什么
		 case R.id.password_update_button_get_verifyCode:
			 // While the countdown runs isclick is false, so further taps are ignored until the
			 // handler receives 0.
			 if(isclick){
				 url = "http://www.app-server.example/mobi/employee/getIdentCode.mobi";
				 user = new User();
				 user.setPhone(et_phone.getText().toString());
				 // Only the phone is set on this User, so verifyUser judges just that field before
				 // any request is sent.
				 verify = InputMessageVerify.verifyUser(UserPasswordUpdateActivity.this, user);
				 if(verify){
					 getVerfiyCode(url, user);
					 // Recorded right after posting and before any response arrives, so submit
					 // compares against the number the code was asked for even if the request
					 // later fails.
					 oldPhone = et_phone.getText().toString();
				 }
			 }
			 break;
		 // 提交密码：提交用户输入的信息到后台去修改密码
		 case R.id.password_update_button_submit_password:
			 url = "http://www.app-server.example/mobi/employee/resetPassword.mobi";
			 user = new User();
			 user.setPhone(et_phone.getText().toString());
			 user.setPassword(et_password.getText().toString());
			 user.setVerify_password(et_verify_password.getText().toString());
			 user.setPhone_verifyCody(et_verifyCode.getText().toString());
			 user.setState("1");
			 user.setType("3");
			 
			 //判断用户凭借的手机号码是否是改变后的再次提交
			 if(oldPhone.equals("")){
				 Toast.makeText(UserPasswordUpdateActivity.this, "请获取验证码！", Toast.LENGTH_SHORT).show();
			 }
			 else{
				 //比较用户修改的号码与获取验证码的号码是否相等
				 if(oldPhone.equals(et_phone.getText().toString())){
					 verify = InputMessageVerify.verifyUser(UserPasswordUpdateActivity.this, user);
					 if(verify){
						//验证码是否过期：获取用户输入的验证码
						String input_verifyCode = et_verifyCode.getText().toString();
						long register_currentTime = System.currentTimeMillis();
						// Integer division floors the elapsed milliseconds to whole minutes, and
						// only more than 10 counts as expired: 10 min 59 s gives 10 and passes, 11
						// min gives 11 and fails. If no success response ever arrived,
						// verifyCode_sendTime is 0, the minutes are huge, and the expired message
						// shows.
						if(((register_currentTime - verifyCode_sendTime)/(60 * 1000)) > 10){
								 Toast.makeText(UserPasswordUpdateActivity.this, "验证码已过期，请重新获取！", Toast.LENGTH_SHORT).show();
						}
						else{
							// Exact string comparison with the code the server returned; on a
							// mismatch it returns before any network call.
							if(!input_verifyCode.equals(verifyCode)){
								Toast.makeText(UserPasswordUpdateActivity.this, "您输入的验证码错误，请重新输入！", Toast.LENGTH_SHORT).show();
								return;
							}
							// Passes the reset URL, the filled User, the fixed value 3 and the
							// caller's isLoginPage extra on to register_login.
							boolean isLoginPage = this.getIntent().getBooleanExtra("isLoginPage", false);
							userNetworkUtil = new UserNetworkUtil(UserPasswordUpdateActivity.this);
							userNetworkUtil.register_login(url, user,3,isLoginPage);
						}
					 }
				 }
				 else{
					 Toast.makeText(UserPasswordUpdateActivity.this, "请输入刚才获取验证码的手机号！", Toast.LENGTH_SHORT).show();
				 }
			 }
			 break;
		}	
	}
	
	/**
	 * 获取短信验证码
	 * @param url
	 * @param user
	 */
	public void getVerfiyCode(String url,User user){
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("phone", user.getPhone());
		// handleType is sent as 1 here, while the register screen sends 0 to the same endpoint.
		params.put("handleType", "1");
		
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					// The constructor throws JSONException on non-JSON text and getString throws
					// it on a missing key; either case is only printed, leaving the stored code
					// and the button unchanged.
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status 0 shows the server's error text; statuses other than 0 and 1 produce
					// no feedback.
					if (status.equals("0")) {
						Toast.makeText(UserPasswordUpdateActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}
					if (status.equals("1")) {
						//后台返回的发送成功的验证码
						verifyCode = job.getString("identCode");
						verifyCode_sendTime = System.currentTimeMillis();
						// A separate thread sleeps between messages so the main thread is not
						// blocked; the first message (59) arrives after one second and the final 0
						// after sixty.
						new Thread() {
							public void run() {
								//倒计时：每秒发送剩余秒数，最后发送0恢复按钮
								for (int i = 59; i >= 0; i--) {
									try {
										Thread.sleep(1000);
										
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									Message msg = but_Handler.obtainMessage();
									msg.arg1 = i;
									but_Handler.sendMessage(msg);
								}
							};
						}.start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/** 
	 * 关闭当前界面
	 * @param v
	 */
	public void onfinishActivity(View v){
		finish();
	} 
}
