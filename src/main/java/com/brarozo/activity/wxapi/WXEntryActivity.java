/*
 * Handles WeChat SDK callbacks after a share. onCreate builds the API and passes the launching
 * intent to handleIntent, which calls onReq or onResp on this activity. Incoming requests just
 * close the activity. A successful share asks in a non-cancelable dialog whether to stay in
 * WeChat: confirming opens WeChat, and either button closes both the dialog and the activity. A
 * cancel or auth-denied result closes the activity with a toast, while other error codes leave it
 * open.
 */
package com.brarozo.activity.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bm.brarozo.custom.widget.CustomDialog;
import com.brarozo.activity.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享的回调类
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_dialog);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		switch(resp.errCode){
			case BaseResp.ErrCode.ERR_OK:
				final CustomDialog dialog=new CustomDialog(this,R.style.customDialog);
				dialog.setTitle("分享成功");
				dialog.setMessage("是否留在微信？");
				// With cancel disabled, back cannot close the dialog, so only the two buttons end
				// the activity.
				dialog.setCancelable(false);
				dialog.setOnConfirmListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//打开微信
						api.openWXApp();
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
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				// The activity is finished before the toast, which still uses this activity as its
				// context.
				finish();
				Toast.makeText(WXEntryActivity.this, "分享取消！", Toast.LENGTH_SHORT).show();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				finish();
				Toast.makeText(WXEntryActivity.this, "分享出错！", Toast.LENGTH_SHORT).show();
				break;
		}
	}

}
