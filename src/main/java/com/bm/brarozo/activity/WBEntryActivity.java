/*
 * Receives the result of a Weibo share and reports it to the user. onCreate creates and registers
 * the share API with the app key and parses the launching intent. onNewIntent parses later intents
 * the same way, and both routes end in onResponse. A success offers a dialog to stay in Weibo,
 * while a cancel or failure shows a toast and closes.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bm.brarozo.custom.widget.CustomDialog;
import com.brarozo.activity.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WBEntryActivity extends Activity implements IWeiboHandler.Response{

	private final String WEIXBO_APP_ID = "YOUR_WEIBO_APP_KEY";
	IWeiboShareAPI   mWeiboShareAPI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_dialog);
		
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(WBEntryActivity.this, WEIXBO_APP_ID);
		mWeiboShareAPI.registerApp();
		
		// Passes this activity as the handler, so the parsed result arrives in onResponse.
		mWeiboShareAPI.handleWeiboResponse(getIntent(), WBEntryActivity.this);	
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Relies on mWeiboShareAPI set in onCreate, which runs before any new intent is delivered.
		mWeiboShareAPI.handleWeiboResponse(intent,this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes other than 0, 1 and 2 match no case, so nothing is shown and the activity stays
		// open.
		switch(baseResp.errCode){
		case 0: // 分享成功
			final CustomDialog dialog = new CustomDialog(this,R.style.customDialog);
			dialog.setTitle("分享成功");
			dialog.setMessage("是否留在微博？");
			// Not cancelable, so the dialog closes only through its two buttons, and each of them
			// also finishes the activity.
			dialog.setCancelable(false);
			dialog.setOnConfirmListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					mWeiboShareAPI.launchWeibo(WBEntryActivity.this);
					dialog.dismiss();
					finish();
				}
			});
			dialog.setOnCancelListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
					finish();
				}
			});
			dialog.show();
			break;
		case 1: // 分享取消
			Toast.makeText(WBEntryActivity.this, "分享取消！", Toast.LENGTH_LONG).show();
			finish();
			break;
		case 2: // 分享失败
			Toast.makeText(WBEntryActivity.this, "分享失败！"+baseResp.errMsg, Toast.LENGTH_LONG).show();
			finish();
			break;

		}
	}

}
