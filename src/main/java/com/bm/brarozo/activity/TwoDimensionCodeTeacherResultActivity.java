/*
 * Shows the owner details handed over by the item result screen. onCreate binds the shared title
 * bar and three text views, then copies the "pcCKName", "pcResume" and "pcRecord" Intent extras
 * into them. No network request is made; everything comes from the extras.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarozo.activity.R;

public class TwoDimensionCodeTeacherResultActivity extends Activity{
	private TextView tv_public_title = null;                                                     //标题栏
	private ImageView iv_left_return = null;                                                    //左上角返回键
	
	private TextView tv_pcCKName = null;              //姓名                      
	private TextView tv_pcResume = null;              //简介
	private TextView tv_pcRecord = null;              //评级记录
	
	//======================================ActivityMethod=====================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_two_dimension_code_teacher_result);
		
		initWidgetData();
	}

	private void initWidgetData() {
		//顶部标题栏
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		// The owner name is used as the screen title and is shown again in its own field below.
		tv_public_title.setText(getIntent().getStringExtra("pcCKName"));
		
		//左上角返回键
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);
		
		tv_pcCKName = (TextView) findViewById(R.id.two_dimension_code_teacher_pcCKName);        //姓名
		tv_pcResume = (TextView) findViewById(R.id.two_dimension_code_teacher_pcResume);        //简介
		tv_pcRecord = (TextView) findViewById(R.id.two_dimension_code_teacher_pcRecord);        //评级记录
		
		// The sender starts each extra as an empty string and overwrites it only after a
		// successful reply, so these views may show empty text.
		tv_pcCKName.setText(getIntent().getStringExtra("pcCKName"));
		tv_pcResume.setText(getIntent().getStringExtra("pcResume"));
		tv_pcRecord.setText(getIntent().getStringExtra("pcRecord"));
	}
	
	//=========================================WidgetMethod============================================
		public void onfinishActivity(View v) {
			// Closes this screen and returns to the item result screen.
			finish();
		}
	
}
