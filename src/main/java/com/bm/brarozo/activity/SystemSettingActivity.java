/*
 * Settings screen with a push switch and a cache-clearing action. The switch state is kept in the
 * private "user" preferences under user_push_permission as "on" or "off". Each change saves it and
 * resumes or stops JPush. Clearing asks for confirmation in a CustomDialog, then deletes
 * everything inside the internal and external cache directories.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bm.brarozo.custom.widget.CustomDialog;
import com.brarozo.activity.R;

import java.io.File;

public class SystemSettingActivity extends Activity{

	private TextView  tv_public_title = null;
	private ImageView  iv_left_return = null;
	
	private CheckBox  checkBox_push_switch = null;
	private LinearLayout  layout_clear_cache = null;
	
	private SharedPreferences preferences = null;
	/**
	 * Taken once in initWidgetData and reused; every switch change commits through it.
	 */
	private SharedPreferences.Editor editor = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		initWidgetData();
	}
	
   /**
    * 初始化控件及其数据
    */
   private void initWidgetData() {
	   tv_public_title = (TextView) findViewById(R.id.public_tv_title);
	   tv_public_title.setText("系统设置");
	   iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
	   iv_left_return.setVisibility(View.VISIBLE);
	   
	   checkBox_push_switch = (CheckBox) findViewById(R.id.system_setting_checkBox_push_permission);
	   layout_clear_cache = (LinearLayout) findViewById(R.id.system_setting_layout_clear_cache);
	   preferences = getSharedPreferences("user",MODE_PRIVATE);
	   editor = preferences.edit();
	   
	   //push开关判断
	   String push_switch = preferences.getString("user_push_permission", null);
	   // With no saved value the switch starts on; any saved value other than "on" starts it off.
	   if (push_switch!=null) {
		   if (push_switch.equals("on")) {
			   checkBox_push_switch.setChecked(true);
		   }else{
			   checkBox_push_switch.setChecked(false); 
		   }
	   }else{
		   checkBox_push_switch.setChecked(true);
	   }
	   // Attached after the initial setChecked, so restoring the saved state neither writes
	   // preferences nor calls JPush.
	   widgetListener();
   }
   
   private void widgetListener() {
	   //push开关操作
	   checkBox_push_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		   
		   @Override
		   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			   if (isChecked) {
				   editor.putString("user_push_permission","on");
				   JPushInterface.resumePush(SystemSettingActivity.this);
			   }else{
				   editor.putString("user_push_permission","off");
				   //停止推送服务
				   JPushInterface.stopPush(SystemSettingActivity.this);
			   }
			   // commit writes synchronously, before the handler returns.
			   editor.commit();
		   }
	   });
	   
	   //清除缓存
	   layout_clear_cache.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   
			   final CustomDialog dialog = new CustomDialog(SystemSettingActivity.this, R.style.customDialog);
			   dialog.setTitle("提示");
			   dialog.setMessage("是否清除缓存？");
			   
			   dialog.setOnConfirmListener(new View.OnClickListener() {
				   @Override
				   public void onClick(View v) {
					   // getExternalCacheDir can return null when external storage is unavailable;
					   // clearCache returns early on null.
					   clearCache(getCacheDir());
					   clearCache(getExternalCacheDir());
					   dialog.dismiss();
				   }
			   });
			   
			   dialog.setOnCancelListener(new View.OnClickListener() {
				   @Override
				   public void onClick(View v) {
					   dialog.dismiss();
				   }
			   });
			   dialog.show();
		   }
	   });
	   
   }
   
   /**
    * 删除缓存目录中的所有文件（保留目录本身）
    */
   private void clearCache(File dir) {
	   // listFiles gives null for a plain file or a read error, which ends the recursion. Each
	   // child is emptied before delete, since File.delete cannot remove a non-empty directory.
	   // The directory passed in is kept.
	   File[] files = dir == null ? null : dir.listFiles();
	   if (files == null) {
		   return;
	   }
	   for (File file : files) {
		   clearCache(file);
		   file.delete();
	   }
   }
   
	/**
	 * 退出当前窗口事件
	 * @param v
	 */
	public void onfinishActivity(View v){
		// Closes the screen; the View argument is not used.
		finish();
	}

}
