/*
 * Sends registration, login and password-change requests, plus a silent auto-login, through the
 * FinalHttp async client, and acts on the JSON reply's "status" field: "1" is success and "0" is
 * failure with an "error" message. Both request methods write their results to the private "user"
 * preferences file (id, pic, phone, password, type). A successful login or auto-login also
 * registers the device's Android ID as the JPush alias. On success, register_login closes screens
 * through the static instance fields of the register, login, password-update and personal-info
 * activities, so it relies on those fields being set when the reply arrives. The Context must be
 * able to show toasts and dialogs, and the password-change path casts it to Activity.
 */
package com.bm.brarozo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bm.brarozo.activity.PersonalInfoActivity;
import com.bm.brarozo.activity.UserLoginActivity;
import com.bm.brarozo.activity.UserPasswordUpdateActivity;
import com.bm.brarozo.activity.UserRegisterActivity;
import com.bm.brarozo.entity.User;
import com.brarozo.activity.R;

import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNetworkUtil {

	/**
	 * Opened in private mode by the constructor and shared by the callbacks of both request
	 * methods, which read and write the saved login state here.
	 */
	private SharedPreferences preferences=null;//用户名密码的文件
	private Context context;
	
	/**
	 * Keeps the context for later toasts, dialogs, intents and the content resolver, and opens the
	 * "user" preferences at construction time.
	 */
	public  UserNetworkUtil(Context context){
		this.context=context;
		preferences = context.getSharedPreferences("user",Context.MODE_PRIVATE);	
	}
	
	
	/**
	 * 注册\登录\修改密码\的网络请求
	 * @param url
	 * @param user
	 * @param flag
	 */
	public void register_login(String url,final User user,final int flag,final boolean isLoginPage){
		// The flag selects the request: 1 is registration, 2 is login and 3 is a password change.
		// Phone and type are always sent, but the password key differs: "pwd" for 1 and 3, and
		// "password" for 2.
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params= new AjaxParams();
		params.put("phone",user.getPhone());
		params.put("type",user.getType());
		if(flag==1){
			params.put("pwd", user.getPassword());
			params.put("state",user.getState());
		}
		if(flag==2){
			params.put("password", user.getPassword());
			// Login sends the device's Android ID under the key "imei". The same value later
			// becomes the push alias.
			String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);     
			params.put("imei",androidId);
		}
		if(flag==3){
			params.put("pwd", user.getPassword());
		}
		finalHttp.post(url,params, new AjaxCallBack(){
				// Created in onStart and dismissed at the end of onSuccess or in onFailure, so it
				// is shared by all three callbacks.
				private Dialog dialog;
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject job=new JSONObject(t.toString());
						// Status is compared as a string. Any value other than "0" or "1" shows no
						// toast and changes nothing; only the dialog is closed. A missing key
						// throws JSONException, which is caught below.
						String status=job.getString("status");
						if(flag==1){//注册
							if(status.equals("0")){
								Toast.makeText(context,job.getString("error"), Toast.LENGTH_SHORT).show();
							}
							if(status.equals("1")){
								Toast.makeText(context,"注册成功！", Toast.LENGTH_SHORT).show();
								// When isLoginPage is true, the register screen is only finished.
								// Otherwise the login screen is started first and then the
								// register screen is finished.
								if(isLoginPage){
									
									UserRegisterActivity.instance.finish();
								}else{
									Intent intent = new Intent(context, UserLoginActivity.class);
									context.startActivity(intent);
									UserRegisterActivity.instance.finish();
								}
							}
						}
						if(flag==2){//登录
							if(status.equals("0")){
								Toast.makeText(context,job.getString("error"), Toast.LENGTH_SHORT).show();
							}
							if(status.equals("1")){
								Toast.makeText(context,"登录成功！", Toast.LENGTH_SHORT).show();
								UserLoginActivity.instance.finish();
								// The id and pic come from the server reply, while phone, password
								// and type come from the submitted user. commit() writes
								// synchronously before the alias is set.
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("user_id",job.getString("id"));
								editor.putString("user_pic",job.getString("pic"));
								editor.putString("user_phone",user.getPhone());
								editor.putString("user_password",user.getPassword());
								editor.putString("user_type",user.getType());
								editor.commit();
								//极光推送设置别名
								String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);     
								System.out.println("======极光推送设置别名：===androidId:"+androidId);
								// Tags are passed as null, so only the alias is set. The callback
								// only logs result codes 0 and 6002; other codes are ignored.
								JPushInterface.setAliasAndTags(context,androidId,null,new TagAliasCallback(){
									@Override
									public void gotResult(int responseCode, String alias,Set<String> tags) {
										switch (responseCode) {
											case 0:System.out.println("=====设置别名和标签成功！=====");break;
										
											case 6002:System.out.println("=====由于超时未能设置别名和标签=====");break;
										}
										
									}
								});
							}
						}
						if(flag==3){//修改密码
							
							if(status.equals("0")){
								Toast.makeText(context,job.getString("error"), Toast.LENGTH_SHORT).show();
							}
							if(status.equals("1")){
								Toast.makeText(context,"密码修改成功！", Toast.LENGTH_SHORT).show();	
								// Clearing the stored id and password and turning off
								// remember-password means the saved credentials no longer stand
								// for a logged-in user after the change.
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("user_id",null);
								editor.putString("user_password",null);
								editor.putBoolean("user_remember_password", false);
								editor.commit();
								// When isLoginPage is true, result code 1 is set on the calling
								// activity before the update screen finishes. Otherwise both the
								// update screen and the personal-info screen are finished.
								if(isLoginPage){//登录页面跳过来
									Intent intent = new Intent(context,UserLoginActivity.class);
									((Activity) context).setResult(1,intent);
									UserPasswordUpdateActivity.instance.finish();
								}else{
									UserPasswordUpdateActivity.instance.finish();
									PersonalInfoActivity.instance.finish();
									
								}
								
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					// Placed after the try/catch so the loading dialog closes even when the reply
					// cannot be parsed.
					dialog.dismiss();
				}
				@Override
				public void onStart() {
					super.onStart();
					dialog=new Dialog(context,R.style.loadingStyle);
					dialog.show();
					LayoutInflater inflater=LayoutInflater.from(context);
					dialog.setContentView(inflater.inflate(R.layout.loading_item, null));
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Every failure shows the same timeout message, whatever errorNo or strMsg
					// say.
					Toast.makeText(context,"网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
				
				
		});
		
	}
	/**
	 * Logs in in the background with saved credentials, using a fixed URL, type "3" and the
	 * Android ID. It shows no dialog or toast and only updates the preferences and the push alias.
	 */
	public void autoLogin(final String phone,final String password){
		String url = "http://www.app-server.example/mobi/employee/findEmployeeById.mobi";
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params= new AjaxParams();
		params.put("phone",phone);
		params.put("password", password);
		params.put("type","3");
		String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);     
		params.put("imei",androidId);
		finalHttp.post(url,params, new AjaxCallBack(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("=======自动登录========="+t.toString());
				try {
						JSONObject job=new JSONObject(t.toString());
						String status=job.getString("status");
						// On failure the user id is cleared, but phone and password stay saved.
						if(status.equals("0")){
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("user_id",null);
							editor.putString("user_phone",phone);
							editor.putString("user_password",password);
							editor.commit();
						}
						// This mirrors login success in register_login, except that user_type is
						// not written here.
						if(status.equals("1")){
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("user_id",job.getString("id"));
							editor.putString("user_pic",job.getString("pic"));
							editor.putString("user_phone",phone);
							editor.putString("user_password",password);
							editor.commit();
							//极光推送设置别名
							String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);     
							System.out.println("======极光推送设置别名：===androidId:"+androidId);
							JPushInterface.setAliasAndTags(context,androidId,null,new TagAliasCallback(){

								@Override
								public void gotResult(int responseCode, String alias,Set<String> tags) {
									switch (responseCode) {
										case 0:System.out.println("=====设置别名和标签成功！=====");break;
									
										case 6002:System.out.println("=====由于超时未能设置别名和标签=====");break;
									}
									
								}
							});
						}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}	
		});
				
	
	}
	
}
