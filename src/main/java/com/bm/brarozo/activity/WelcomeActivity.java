/*
 * Shows the splash screen, sets up push and login state from the "user" preferences, and starts a
 * location lookup before moving on. onCreate starts push unless the stored switch says otherwise.
 * When online with a remembered phone and password it hands them to UserNetworkUtil.autoLogin;
 * otherwise it clears user_id. A non-empty registerGPS result goes to getLocation, whose
 * asynchronous callback turns the reverse-geocoded province and city into a saveLocation post with
 * the stored phone. A timer then replaces this screen with AppGuideActivity after two seconds,
 * whether or not any of that work has finished.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.bm.brarozo.util.CheckInternet;
import com.bm.brarozo.util.UserNetworkUtil;
import com.bm.brarozo.util.getLocationUtil;
import com.brarozo.activity.R;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	ConnectivityManager con; 
	/**
	 * Opened in onCreate before anything else, and read again later inside the geocoder callback,
	 * so it must be assigned before getLocation can run.
	 */
	private SharedPreferences preferences = null;//定义全局的SharedPreferences对象
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);//创建SharedPreferences()对象
   	 	// A missing key (null) and the value "on" both start push; any other stored value, such as
   	 	// "off", skips the init.
   	 	String push_switch = preferences.getString("user_push_permission", null);
   	 	if(push_switch != null) {
   	 		if(push_switch.equals("on")) {
   	 			JPushInterface.init(this);  						//初始化 JPush
   	 		}
   	 	} else {
   	 		JPushInterface.init(this);  							//初始化 JPush
   	 	}
   	 	// Only the online path with the remember flag set leaves user_id alone here; every other
   	 	// path removes it.
   	 	if(CheckInternet.getNetwrokState(this)) {				//检测网络状态
   	 		String phone = preferences.getString("user_phone", null);//获取数据
	 	 	String password = preferences.getString("user_password", null);//获取数据
	 	 	// Defaults to false when never saved, so a first launch takes the branch that clears
	 	 	// user_id.
	 	 	boolean remember_password = preferences.getBoolean("user_remember_password", false);//获取数据
	 	 	if(remember_password) {									//选中记住密码状态
	 	 		if(phone != null && password != null) {				//登录过
	 	 			UserNetworkUtil userNetworkUtil = new UserNetworkUtil(this);
	 	 			userNetworkUtil.autoLogin(phone, password);
	 	 		} 
	 	 	} else {												//没选中记住密码状态
	 	 		SharedPreferences.Editor editor = preferences.edit();
	 	 		// Putting null through SharedPreferences.Editor removes the key instead of storing
	 	 		// a null value.
	 	 		editor.putString("user_id", null);
				// commit writes synchronously, so the removal is on disk before the timer or
				// callbacks read preferences.
				editor.commit();
	 	 	}
   	 	} else {								//没网络
   	 		SharedPreferences.Editor editor = preferences.edit();
 	 		editor.putString("user_id", null);
			editor.commit();
   	 	}
   	 	getLocationUtil mlocationUtil = new getLocationUtil(this);
		// A non-empty result is sent as the geocoder's location parameter; an empty one skips
		// geocoding and saving.
		String result = mlocationUtil.registerGPS();
		if(!result.equals("")) {
			//地址转换
			getLocation(result);
		} 
		// The task runs on the Timer's own thread after the delay and does not wait for login or
		// geocoding to finish.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				Intent intent = new Intent(WelcomeActivity.this, AppGuideActivity.class);//设置跳转页面
				WelcomeActivity.this.startActivity(intent);//启动
				WelcomeActivity.this.finish();//销毁
			}
		};
		// 2 * 1000 = 2000 ms before the switch to AppGuideActivity.
		timer.schedule(task, 2 * 1000);
	}

	/**
	 * 通过位置信息获取地址信息
	 * @param result
	 */
	private void getLocation(String result) {
		// Posts the location to the reverse-geocoding service, asking for JSON output with pois
		// set to 0; the reply is handled later in onSuccess.
		String url = "http://api.map.baidu.com/geocoder/v2/";
		FinalHttp finalHttp = new FinalHttp();	//创建客户端并发送请求
		AjaxParams params = new AjaxParams();
		params.put(	"ak", "YOUR_BAIDU_AK");
		params.put(	"location", result);
		params.put(	"output", "json");
		params.put(	"pois", "0");
		
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject job = new JSONObject(t.toString());
					int status = job.getInt("status");
					// Only status 0 is treated as success; any other status is dropped without a
					// message.
					if(status == 0) {
						JSONObject resultJob = job.getJSONObject("result");
						JSONObject addressjob = resultJob.getJSONObject("addressComponent");
						// Province and city are joined with a comma, e.g. province "P" and city
						// "C" give "P,C", which is the string saveLocation sends.
						System.out.println("====地址："+addressjob.getString("province")+","+addressjob.getString("city"));
						//保存手机的精确定位信息到服务器
						String phone = preferences.getString("user_phone", null);//获取数据
						if(phone != null) {
							saveLocation(addressjob.getString("province")+","+addressjob.getString("city"), phone);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }
	
	/**
	 * 保存手机的精确定位信息到服务器
	 */
	private void saveLocation(String location, String phone) {
		// Posts the "province,city" string and phone; the server reply is only printed.
		String url = "http://www.app.example/mobi/log/insertLog.mobi";
		FinalHttp finalHttp = new FinalHttp();	//创建客户端并发送请求
		AjaxParams params = new AjaxParams();
		params.put("location", location);
		params.put("phone", phone);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======服务器保存手机当前位置信息======="+t.toString());
			}
		});
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// JPushInterface's resume and pause calls follow the activity lifecycle whether or not
		// init ran in onCreate.
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);		
	}
}
