/*
 * Shows one of eight static text pages, chosen by string extras on the starting Intent. Each extra
 * counts only when its value equals its own key, such as "law" set to "law". onCreate picks the
 * layout and initWidgetData sets the matching title, so the two chains of checks must stay in
 * step. Two of the pages also get paragraphs drawn in bold.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarozo.activity.R;

public class StaticPage_ProtocolActivity extends Activity{

	private TextView  tv_public_title = null;
	private ImageView  iv_left_return = null;
	
	/**
	 * Looked up only on the auction page.
	 */
	private TextView tv_auction_text1 = null;
	private TextView tv_auction_text2 = null;
	
	/**
	 * Looked up only on the terms of service page.
	 */
	private TextView tv_terms_text1 = null;
	private TextView tv_terms_text2 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Separate ifs, not else-ifs: if several extras matched, the last matching layout would
		// win.
		if (getIntent().getStringExtra("register")!=null&&getIntent().getStringExtra("register").equals("register")) {
			//注册协议
			setContentView(R.layout.activity_static_page_register_protocol);
		}
		if (getIntent().getStringExtra("law")!=null&&getIntent().getStringExtra("law").equals("law")) {
			//法律协议
			setContentView(R.layout.activity_static_page_law_protocol);
		}
		if (getIntent().getStringExtra("margin")!=null&&getIntent().getStringExtra("margin").equals("margin")) {
			//保证金协议
			setContentView(R.layout.activity_static_page_margin_protocol);
		}
		if (getIntent().getStringExtra("auction")!=null&&getIntent().getStringExtra("auction").equals("auction")) {
			//竞拍协议
			setContentView(R.layout.activity_static_page_auction_protocol);
		}
		if (getIntent().getStringExtra("using_help")!=null&&getIntent().getStringExtra("using_help").equals("using_help")) {
			//使用帮助
			 setContentView(R.layout.activity_static_page_using_help);
		}
		if (getIntent().getStringExtra("about_us")!=null&&getIntent().getStringExtra("about_us").equals("about_us")) {
			//关于我们
			setContentView(R.layout.activity_static_page_about_us);
		}
		if (getIntent().getStringExtra("terms_of_service")!=null&&getIntent().getStringExtra("terms_of_service").equals("terms_of_service")) {
			//服务条款
			setContentView(R.layout.activity_static_page_terms_of_service);
		}
		if (getIntent().getStringExtra("introduction")!=null&&getIntent().getStringExtra("introduction").equals("introduction")) {
			//新手入门
			setContentView(R.layout.activity_static_page_introduction);
		}
		// Must follow setContentView, since it looks up views in whichever layout was chosen.
		initWidgetData();
	}
	
	
   /**
    * 初始化控件及其数据
    */
   private void initWidgetData() {
	   tv_public_title = (TextView) findViewById(R.id.public_tv_title);
	   // Repeats the key checks from onCreate to pick the title text.
	   if (getIntent().getStringExtra("register")!=null&&getIntent().getStringExtra("register").equals("register")) {
		   //注册协议
		   tv_public_title.setText("注册协议");
	   }
	   if (getIntent().getStringExtra("law")!=null&&getIntent().getStringExtra("law").equals("law")) {
		   //法律协议
		   tv_public_title.setText("法律协议");
	   }
	   if (getIntent().getStringExtra("margin")!=null&&getIntent().getStringExtra("margin").equals("margin")) {
		   //保证金协议
		   tv_public_title.setText("保证金规则");
	   }
	   if (getIntent().getStringExtra("auction")!=null&&getIntent().getStringExtra("auction").equals("auction")) {
		   //竞拍协议
		   tv_public_title.setText("竞拍协议");
		   
		   // setFakeBoldText thickens the drawn glyphs, so the paragraph looks bold without a bold
		   // font.
		   tv_auction_text1 = (TextView) findViewById(R.id.static_page_auction_text1);
		   tv_auction_text1.getPaint().setFakeBoldText(true);
		   
		   tv_auction_text2 = (TextView) findViewById(R.id.static_page_auction_text2);
		   tv_auction_text2.getPaint().setFakeBoldText(true);
	   }
	   if (getIntent().getStringExtra("using_help")!=null&&getIntent().getStringExtra("using_help").equals("using_help")) {
		   //使用帮助
		   tv_public_title.setText("使用帮助");
	   }
	   if (getIntent().getStringExtra("about_us")!=null&&getIntent().getStringExtra("about_us").equals("about_us")) {
		   //关于我们
		   tv_public_title.setText("关于我们");
	   }
	   if (getIntent().getStringExtra("terms_of_service")!=null&&getIntent().getStringExtra("terms_of_service").equals("terms_of_service")) {
		   //服务条款
		   tv_public_title.setText("服务条款");
		   
		   // Same bolding for two paragraphs of the terms of service layout.
		   tv_terms_text1 = (TextView) findViewById(R.id.static_page_terms_of_service_text1);
		   tv_terms_text1.getPaint().setFakeBoldText(true);
		   
		   tv_terms_text2 = (TextView) findViewById(R.id.static_page_terms_of_service_text2);
		   tv_terms_text2.getPaint().setFakeBoldText(true);
	   }
	   if (getIntent().getStringExtra("introduction")!=null&&getIntent().getStringExtra("introduction").equals("introduction")) {
		   //新手入门
		   tv_public_title.setText("新手入门");
	   }
	   
	   // Shown on every page, whichever layout was loaded.
	   iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
	   iv_left_return.setVisibility(View.VISIBLE);
	   
   }
   
	/**
	 * 退出当前窗口事件
	 * @param v
	 */
	public void onfinishActivity(View v){
		// Closes the page; the View argument is not used.
		finish();
	}
}
