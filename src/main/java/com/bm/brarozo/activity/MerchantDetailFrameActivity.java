/*
 * Shows one merchant, passed as the Serializable "merchant" extra. The header holds its name,
 * rating, trade count and logo and a favourite check box, above a ViewPager of three fragments
 * tied to a three-button RadioGroup. Checking a radio button moves the pager and slides an
 * underline image; swiping the pager checks the matching button, which runs the radio listener
 * again. Favourite state is fetched at start when the "user" preferences hold a user_id, and each
 * user click on the box posts a save or delete request. user_id is reread in onResume, so a login
 * made on another screen takes effect when the user returns.
 */
package com.bm.brarozo.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.brarozo.entity.Merchant;
import com.bm.brarozo.fragment.MerchantAllCommodityFragment;
import com.bm.brarozo.fragment.MerchantEvaluationFragment;
import com.bm.brarozo.fragment.MerchantIntroduceFragment;
import com.bm.brarozo.util.ShowMessage;
import com.brarozo.activity.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情三个页面
 * 
 * @ClassName: MerchantDetailFrameActivity
 */
public class MerchantDetailFrameActivity extends FragmentActivity {
	private ViewPager viewPager;
	private List<Fragment> listFragments;
	private RadioGroup radioGroup;
	private RadioButton rb_all_commodity;
	private RadioButton rb_introduce;
	private RadioButton rb_evaluate;
	private List<Integer> id;
	private ImageView iv_below;

	private TextView tv_public_title = null;
	private ImageView iv_left_return = null;
	private CheckBox cb_right_favorites = null;

	private ImageView iv_logo = null;
	/** 交易量 */
	private TextView tv_jiaoyi = null;
	/** 信誉 */
	private TextView tv_xinyu = null;

	/**
	 * Left x of the last checked radio button, which is where the next underline slide starts; it
	 * is 0 for the first tab.
	 */
	private int currentCheckedRadioLeft = 0;

	private SharedPreferences preferences = null;
	/**
	 * Null means nobody is logged in, and favourite clicks then open the login dialog instead of
	 * sending a request.
	 */
	private String user_id;

	/** 商家对象 */
	private Merchant merchant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_detail);
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		user_id = preferences.getString("user_id", null);
		merchant = (Merchant) getIntent().getSerializableExtra("merchant");
		initWidgetData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		user_id = preferences.getString("user_id", null);
	}

	private void initWidgetData() {
		Merchant merchant = (Merchant) getIntent().getSerializableExtra(
				"merchant");
		iv_logo = (ImageView) findViewById(R.id.merchant_detail_imageView_logo);
		// 头部
		tv_public_title = (TextView) findViewById(R.id.public_tv_title);
		tv_public_title.setText(merchant.getName());
		iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
		iv_left_return.setVisibility(View.VISIBLE);

		cb_right_favorites = (CheckBox) findViewById(R.id.public_checkbox_right_favorites);
		cb_right_favorites.setVisibility(View.VISIBLE);
		cb_right_favorites
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							final boolean isChecked) {
						// The click listener is replaced on every check change so that it captures
						// the latest state. A CheckBox toggles before its click listener runs, so
						// a user click sends the state it just switched to. setChecked calls made
						// from code change the state without a click, so they send no request.
						buttonView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								System.out.println("==========点击checkBox========"
										+ isChecked);
								if (user_id != null) {
									if (isChecked) {// 收藏
										saveFavourite(1);
									} else {// 取消收藏
										saveFavourite(0);
									}
								} else {
									// Without a login, the box is unchecked again before the login
									// dialog is shown, so it never shows an unsaved favourite.
									cb_right_favorites.setChecked(false);
									ShowMessage
											.showLoginDialog(MerchantDetailFrameActivity.this);
								}
							}
						});
					}
				});
		if (user_id != null) {// 是否收藏
			isFavourite();
		} else {
			cb_right_favorites.setChecked(false);
		}

		tv_jiaoyi = (TextView) findViewById(R.id.merchant_detail_head_textView_jiaoyi);
		tv_xinyu = (TextView) findViewById(R.id.merchant_detail_head_textView_xinyu);
		// The merchant's fields can hold the literal text "null", and these checks show 0 instead;
		// a real Java null here would throw.
		if (merchant.getZonghe().equals("null")) {
			tv_xinyu.setText("信誉：0");
		} else {

			tv_xinyu.setText("信誉：" + merchant.getZonghe());
		}
		if (merchant.getJiaoyi().equals("null")) {
			tv_jiaoyi.setText("交易量：" + "0");
		} else {
			tv_jiaoyi.setText("交易量：" + merchant.getJiaoyi());
		}
		// 商家logo
		FinalBitmap finalBitmapl = FinalBitmap.create(this);
		// An error image is set before FinalBitmap takes over with its own loading and failure
		// images for the async load.
		iv_logo.setImageResource(R.drawable.ic_http_pic_error);
		finalBitmapl.configLoadingImage(R.drawable.ic_http_pic_load);
		finalBitmapl.configLoadfailImage(R.drawable.ic_http_pic_error);
		finalBitmapl.display(iv_logo, merchant.getUrl());

		// 中间
		radioGroup = (RadioGroup) findViewById(R.id.merchant_detail_filtrate_radioGroup);
		rb_all_commodity = (RadioButton) findViewById(R.id.merchant_detail_filtrate_radio_all_commodity);
		rb_introduce = (RadioButton) findViewById(R.id.merchant_detail_filtrate_radio_introduce);
		rb_evaluate = (RadioButton) findViewById(R.id.merchant_detail_filtrate_radio_evaluate);

		viewPager = (ViewPager) findViewById(R.id.merchant_detail_viewPager);
		// A limit of 3 covers every page, so none of the three fragments is destroyed while the
		// user switches tabs.
		viewPager.setOffscreenPageLimit(3);

		iv_below = (ImageView) findViewById(R.id.merchant_detail_filtrate_below_iv);

		// Sizes the underline from the first button before the layout pass, when real button
		// positions are not yet known.
		setImageViewWidth(rb_all_commodity);

		listFragments = new ArrayList<Fragment>();

		MerchantAllCommodityFragment layout1 = new MerchantAllCommodityFragment();
		MerchantIntroduceFragment layout2 = new MerchantIntroduceFragment();
		MerchantEvaluationFragment layout3 = new MerchantEvaluationFragment();
		listFragments.add(layout1);
		listFragments.add(layout2);
		listFragments.add(layout3);

		viewPager
				.setAdapter(new MyFragmentPagerAdapet(getSupportFragmentManager()));
		// 切换页卡并移动滑动条
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton rb = (RadioButton) findViewById(checkedId);
						switch (checkedId) {
						case R.id.merchant_detail_filtrate_radio_all_commodity:
							viewPager.setCurrentItem(0);
							break;
						case R.id.merchant_detail_filtrate_radio_introduce:
							viewPager.setCurrentItem(1);
							break;
						case R.id.merchant_detail_filtrate_radio_evaluate:
							viewPager.setCurrentItem(2);
							break;
						default:
							break;
						}
						// Slides the underline from the previous left edge to the new button's
						// left edge. If three equal buttons split a 1080 px screen, choosing the
						// second tab animates from 0 to 360.
						Animation animation = new TranslateAnimation(
								currentCheckedRadioLeft, rb.getLeft(), 0f, 0f);
						animation.setFillAfter(true);
						animation.setDuration(300);
						currentCheckedRadioLeft = rb.getLeft();
						iv_below.setAnimation(animation);
						// From the first switch on, the underline takes the checked button's real
						// width, 4 px high, in place of the width from setImageViewWidth.
						iv_below.setLayoutParams(new LinearLayout.LayoutParams(rb.getRight()
								- rb.getLeft(), 4));
					}
				});
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// Checking a button here fires the RadioGroup listener, which calls
						// setCurrentItem for the page already shown and slides the underline to
						// match.
						switch (position) {
						case 0:
							rb_all_commodity.setChecked(true);
							rb_introduce.setChecked(false);
							rb_evaluate.setChecked(false);
							break;
						case 1:
							rb_all_commodity.setChecked(false);
							rb_introduce.setChecked(true);
							rb_evaluate.setChecked(false);
							break;
						case 2:
							rb_all_commodity.setChecked(false);
							rb_introduce.setChecked(false);
							rb_evaluate.setChecked(true);
							break;
						default:
							break;
						}
					}
				});
		// Opens on the all-goods page; the first radio button's check comes from the layout, not
		// from this call.
		viewPager.setCurrentItem(0);
	}

	/**
	 * 设置滑动条的宽度为屏幕宽度的1/3(页卡数量为3)，高度为4。
	 * 
	 * @param radioButton
	 */
	private void setImageViewWidth(RadioButton radioButton) {
		DisplayMetrics dm = new DisplayMetrics(); // 获取屏幕分辨率
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		// An UNSPECIFIED spec with size 0 asks the button for its natural size, since it has not
		// been laid out yet.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		radioButton.measure(w, h);
		int width = radioButton.getMeasuredWidth();

		// Centres one tab slot around the button. With a 1080 px screen and a 200 px button,
		// padding is (360 - 200) / 2 = 80, and the width is 80 * 2 + 200 = 360, which is one third
		// of the screen.
		int padding = (screenWidth / 3 - width) / 2;
		iv_below.setLayoutParams(new LinearLayout.LayoutParams(padding * 2 + width, 4));
	}

	/**
	 * 判断商家是否被收藏
	 */
	private void isFavourite() {
		String url = "http://www.server.example/mobi/favourite/isExitFavourite.mobi";
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// Type "3" marks a merchant, as in saveFavourite, and the merchant id travels under the
		// key "auctionId".
		params.put("type", "3");
		params.put("userId", user_id);
		params.put("auctionId", merchant.getMid());
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("==========商家是否收藏============" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					// Status "0" unchecks the box and "1" checks it; these setChecked calls
					// refresh the click listener but send no request.
					if (status.equals("0")) {
						cb_right_favorites.setChecked(false);
					}
					if (status.equals("1")) {
						cb_right_favorites.setChecked(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 收藏或取消收藏商家
	 */
	private void saveFavourite(final int flag) {
		String url = "http://www.server.example/mobi/";
		// Called only with 1 (add the favourite) or 0 (remove it); each value appends its own
		// endpoint path to the base URL.
		if (flag == 1) {
			url = url + "favourite/saveFavourite.mobi";
		}
		if (flag == 0) {
			url = url + "favourite/deleteFavourite.mobi";
		}
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("type", "3");// 3表示商家
		// This request sends the user id as "employeeId", while isFavourite sends it as "userId".
		params.put("employeeId", user_id);
		params.put("auctionId", merchant.getMid());// 商家id
		finalHttp.post(url, params, new AjaxCallBack<Object>() {

			// Loading dialog owned by this callback; it is created in onStart and dismissed at the
			// end of onSuccess.
			private Dialog dialog;

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("======收藏操作=========" + t.toString());
				try {
					JSONObject job = new JSONObject(t.toString());
					String status = job.getString("status");
					if (status.equals("0")) {
						Toast.makeText(MerchantDetailFrameActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}
					if (status.equals("1")) {
						if (flag == 1) {
							Toast.makeText(MerchantDetailFrameActivity.this,
									"收藏商家成功!", Toast.LENGTH_SHORT).show();
						}
						if (flag == 0) {
							Toast.makeText(MerchantDetailFrameActivity.this,
									"取消收藏商家成功!", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the JSON handling, whether it succeeded or the catch printed a parse
				// error.
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog = new Dialog(MerchantDetailFrameActivity.this,
						R.style.loadingStyle);
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(MerchantDetailFrameActivity.this);
				View v = inflater.inflate(R.layout.loading_item, null);
				dialog.setContentView(v);
			}

		});
	}

	public void onfinishActivity(View v) {
		finish();
	}

	/**
	 * Serves listFragments by position. Its three entries line up with pager indices 0 to 2, which
	 * the radio and page listeners use.
	 */
	private class MyFragmentPagerAdapet extends FragmentPagerAdapter {
		public MyFragmentPagerAdapet(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return listFragments.get(position);
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}
	}

}
