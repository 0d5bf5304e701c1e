/*
 * Shows a screen headed "注册" that only binds the shared header, sets its title, shows the return
 * arrow and closes when onfinishActivity is called.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarozo.activity.R;

/**
 * 注册 界面
 *
 */
public class CopyActivity extends Activity {
	
	
//	------------关联控件 start-------------//
//	头部关联
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copy);
		
		initWidgetData();
	}

	/**
	 * 控件初始化
	 */
	private void initWidgetData() {
//		头部初始化
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("注册");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		
		
	}
	
	/**
	 * 结束
	 * @param v
	 */
	public void onfinishActivity(View v) {
		// The View argument is unused; the method just closes this screen.
		finish();
	}
}
