/*
 * Builds the personal-center screen: a titled menu of rows, each of which opens another activity
 * when tapped. onClick maps the tapped row to its target activity class; the system-settings row
 * opens at once, while every other row first needs a user id stored in the "user" preferences.
 * When the id is present, the intent carries it, plus the stored phone as nickName, and is started
 * only if CheckInternet.getNetwrokState returns true. Without an id, a dialog asks the user to log
 * in and can open UserLoginActivity.
 */
package com.bm.brarozo.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.brarozo.activity.CommodityOrderMainFrameActivity;
import com.bm.brarozo.activity.FeedBackActivity;
import com.bm.brarozo.activity.MyAuctionActivity;
import com.bm.brarozo.activity.MyBankCardShowActivity;
import com.bm.brarozo.activity.MyEvaluationActivity;
import com.bm.brarozo.activity.MyFavoritesActivity;
import com.bm.brarozo.activity.MyMarginActivity;
import com.bm.brarozo.activity.PersonalInfoActivity;
import com.bm.brarozo.activity.SystemSettingActivity;
import com.bm.brarozo.activity.UserLoginActivity;
import com.bm.brarozo.custom.widget.CustomDialog;
import com.bm.brarozo.util.CheckInternet;
import com.brarozo.activity.R;

/**
 * 个人中心
 */
public class PersonalFragment extends Fragment implements OnClickListener {

	/**
	 * Root view from onCreateView; initWidgetData looks up every row inside it, so it must run
	 * after inflation.
	 */
	private View view;
	private TextView tv_public_title;
	private LinearLayout layout_skip_PersonalInfo = null;  // 个人信息，头像
	private LinearLayout layout_skip_MyFavorites = null;   // 我的收藏
	private LinearLayout layout_skip_auction = null;  // 我的拍卖
	private LinearLayout layout_skip_MyMargin = null; // 我的保证金
	private LinearLayout layout_skip_MyBuyFur = null; // 我的订单
	private LinearLayout layout_skip_MyComment = null; // 我要评价
	private LinearLayout layout_skip_MyBankCard = null; // 我的银行卡
	private LinearLayout layout_skip_FeedBack = null; //意见反馈
	private LinearLayout layout_skip_system_setting = null; //系统设置
	private SharedPreferences preferences = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_personal_center, null, false);
		initWidgetData();
		return view;
	}

	/**
	 * 初始化所有控件
	 */
	private void initWidgetData() {
		tv_public_title = (TextView) view.findViewById(R.id.public_tv_title);
		tv_public_title.setText("个人中心");
		// All nine rows share this fragment as their click listener, and onClick tells them apart
		// by view id.
		layout_skip_PersonalInfo = (LinearLayout) view.findViewById(R.id.personal_center_layout_personal_info);
		layout_skip_PersonalInfo.setOnClickListener(this);
		layout_skip_MyFavorites = (LinearLayout) view.findViewById(R.id.personal_center_layout_skip_MyFavorites);
		layout_skip_MyFavorites.setOnClickListener(this);
		layout_skip_auction = (LinearLayout) view.findViewById(R.id.personal_center_layout_auction);
		layout_skip_auction.setOnClickListener(this);
		layout_skip_MyMargin = (LinearLayout) view.findViewById(R.id.personal_center_layout_skip_MyMargin);
		layout_skip_MyMargin.setOnClickListener(this);
		layout_skip_MyBuyFur = (LinearLayout) view.findViewById(R.id.personal_center_layout_skip_MyBuyFur);
		layout_skip_MyBuyFur.setOnClickListener(this);
		layout_skip_MyComment = (LinearLayout) view.findViewById(R.id.personal_center_layout_skip_MyComment);
		layout_skip_MyComment.setOnClickListener(this);
		layout_skip_MyBankCard = (LinearLayout) view.findViewById(R.id.personal_center_layout_skip_MyBankCard);
		layout_skip_MyBankCard.setOnClickListener(this);
		layout_skip_FeedBack = (LinearLayout) view.findViewById(R.id.personal_center_layout_skip_feedback);
		layout_skip_FeedBack.setOnClickListener(this);
		layout_skip_system_setting = (LinearLayout) view.findViewById(R.id.personal_center_layout_skip_system_setting);
		layout_skip_system_setting.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		Intent intent = null;
		// Reloaded on each click, so a login made after the screen was built is noticed; a missing
		// user_id key reads as null, which marks the user as not logged in.
		preferences = getActivity().getSharedPreferences("user",getActivity().MODE_PRIVATE);
		String user_id = preferences.getString("user_id", null);
		Class<?> myClass = null;

		// Each case only picks the target class; the launch happens after the switch, except for
		// system settings.
		switch (v.getId()) {
		case R.id.personal_center_layout_personal_info:
			myClass = PersonalInfoActivity.class;
			break;
		case R.id.personal_center_layout_skip_MyFavorites:
			myClass = MyFavoritesActivity.class;
			break;
		case R.id.personal_center_layout_auction:
			myClass = MyAuctionActivity.class;
			break;
		case R.id.personal_center_layout_skip_MyMargin:
			myClass = MyMarginActivity.class;
			break;
		case R.id.personal_center_layout_skip_MyBuyFur:
			myClass = CommodityOrderMainFrameActivity.class;
			break;
		case R.id.personal_center_layout_skip_MyComment:
			myClass = MyEvaluationActivity.class;
			break;
		case R.id.personal_center_layout_skip_MyBankCard:
			myClass = MyBankCardShowActivity.class;
			break;
		case R.id.personal_center_layout_skip_feedback:
			myClass = FeedBackActivity.class;
			break;
		// Settings returns early and skips the login and network checks, so it opens for
		// logged-out users too.
		case R.id.personal_center_layout_skip_system_setting:
			myClass = SystemSettingActivity.class;
			Intent settingIntent = new Intent(getActivity(), myClass);
			startActivity(settingIntent);
			return;
		}
		
		intent = new Intent(getActivity(),myClass);
		// 判断是否登录
		if (user_id != null) {
			// Extras passed to every login-gated screen; nickName is filled from the stored phone
			// value, not from a separate name.
			intent.putExtra("user_id", user_id);
			intent.putExtra("nickName", preferences.getString("user_phone", null));
			// When this check returns false, the tap starts nothing.
			if(CheckInternet.getNetwrokState(getActivity())){ // 判断网络状态
				startActivity(intent);
			}
		} else {
			// Final so that both listeners can dismiss it; confirm opens the login screen, and
			// cancel only closes the dialog.
			final CustomDialog dialog = new CustomDialog (getActivity(), R.style.customDialog);
			dialog.setTitle("提示");
			dialog.setMessage("您还没有登录，是否登录？");
			dialog.setOnConfirmListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent loginIntent = new Intent(getActivity(), UserLoginActivity.class);
					startActivity(loginIntent);
					dialog.dismiss();
				}
			});
			dialog.setOnCancelListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
