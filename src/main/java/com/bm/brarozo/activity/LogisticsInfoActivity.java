package com.bm.brarozo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarozo.activity.R;

/**
 * 物流信息（快递查询网页）
 */
public class LogisticsInfoActivity extends Activity {
	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_logistics_info);

		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText("物流信息");
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		webView = (WebView) findViewById(R.id.logistics_info_webView);
		webView.setWebViewClient(new WebViewClient());// 在本界面中打开网页
		// type：快递公司，postid：快递单号
		webView.loadUrl("http://www.kuaidi100.com/query?type=" + getIntent().getStringExtra("type") + "&postid="
				+ getIntent().getStringExtra("postid"));
	}

	public void onfinishActivity(View v) {
		finish();
	}
}
