/*
 * Shows a merchant's introduction page in a WebView. Each time the fragment becomes visible, it
 * reads the merchant from the host activity's intent and posts the merchant's id to the server. A
 * status of 1 with an http or https url loads that page; otherwise the WebView is hidden and a
 * hint text is shown. A loading dialog spans each request, and links tapped inside the page open
 * in the same WebView only when they are web addresses.
 */
package com.bm.brarozo.fragment;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.entity.Merchant;
import com.brarozo.activity.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantIntroduceFragment extends Fragment {

	private WebView webview = null;//页面加载控件

	private View view = null;
	
	private TextView tv_hint = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.fragment_merchant_introduce, null, false);
		initWidgetData();
		return view;
	}

	// 当fragment被显示出来时就执行这个方法
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		System.out.println("=========商铺介绍的界面显示=========" + isVisibleToUser);

		// 当可见的时候就去加载数据
		if (isVisibleToUser) {
			// 获取传来的商店对象
			Merchant merchant=(Merchant) getActivity().getIntent().getSerializableExtra("merchant");
			
			// Runs every time visibility turns true, so the profile is fetched again whenever the
			// tab is shown.
			getMerchantInfo(merchant.getMid());
		}

	}

	private void initWidgetData() {
		tv_hint=(TextView) view.findViewById(R.id.merchant_introduce_list_textView_hint);
		webview = (WebView) view.findViewById(R.id.merchant_introduce_webView);

		WebSettings webSettings = webview.getSettings();
		// 支持js
		webSettings.setJavaScriptEnabled(true);
		// 支持本地文件
		webSettings.setAllowFileAccess(true);
		// 支持缩放
		webSettings.setBuiltInZoomControls(true);
	}

	// 获取商家的相关信息，如果商家介绍为空 那么隐藏WebView，同时显示TextView
	private void getMerchantInfo(String mid) {
		
		String url = "http://www.merchant-app.example/mobi/seller/shopProfile.mobi";
		FinalHttp finalHttp = new FinalHttp();
		
		finalHttp.configTimeout(15000);// 设置超时时间
		
		AjaxParams params = new AjaxParams();
		//商家的id号
		params.put("sellerId", mid);

		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			private Dialog dialog;
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// A detached fragment has no activity to show results in, so the reply is dropped.
				if (getActivity() == null) {
					return;
				}
				System.out.println("=======获取商家介绍======="+t.toString());
				try {
					JSONObject job=new JSONObject(t.toString());
					// Status "0" shows the server's error text and "1" handles the url; any other
					// value only dismisses the dialog.
					String status=job.getString("status");
					
					//请求失败
					if(status.equals("0")){
						Toast.makeText(getActivity(), job.getString("error"), Toast.LENGTH_SHORT).show();
					}
					
					//请求成功
					if(status.equals("1")){
						//商家url不为空且为网页地址时加载页面
						String shopUrl = job.getString("url");
						// A url equal to the literal text "null", or one whose scheme is not http
						// or https, leads to the hint instead of a page.
						if(!shopUrl.equals("null") && isWebUrl(shopUrl)){
							webview.loadUrl(shopUrl);
							// The custom client governs navigation from the loaded page onward,
							// keeping link taps inside this WebView.
							webview.setWebViewClient(new webViewClient());
						}else{
							webview.setVisibility(View.GONE);
							tv_hint.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after both a parsed reply and a JSONException, so the dialog always
				// closes on success.
				dialog.dismiss();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				
				dialog = new Dialog(getActivity(), R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(getActivity());
				dialog.setContentView(inflater.inflate(R.layout.loading_item,
						null));
			}
			
			//请求失败
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "网络请求超时！！请稍后再试...",Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

	}

	// 判断是否为http或https的网页地址
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	// 重写系统的WebViewClient，让链接在当前WebView中打开
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true in every case means the WebView never handles a link itself: web
			// links are loaded here, and links with any other scheme do nothing.
			if (isWebUrl(url)) {
				view.loadUrl(url);
			}
			return true;
		}
	}

}
