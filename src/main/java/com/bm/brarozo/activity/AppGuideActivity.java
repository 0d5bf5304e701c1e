/*
 * Shows a swipeable guide of three full-screen images the first time the app runs, then hands off
 * to MainFrameActivity. onCreate builds one ImageView per image for the pager adapter. onStart
 * reads the "isFirstOpenApp" flag from the "guide" preferences and goes straight to the main
 * screen when it is false. onStop writes the flag as false, so the guide is skipped on any later
 * start.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bm.brarozo.adapter.GuideViewpager;
import com.brarozo.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用引导页
 */
public class AppGuideActivity extends Activity {
	private ViewPager mViewPager = null;
	private ImageView mImageView = null;
	private List<View> mList = null;
	private GuideViewpager mGuideViewpager = null;
	private SharedPreferences mPreferences = null;
	private boolean isFirstOpenApp;

	/**
	 * Array order is page order; the view built for the last entry is the one that opens the main
	 * screen.
	 */
	private Integer[] mGuideImage = { R.drawable.ic_brarozo_guide1, R.drawable.ic_brarozo_guide2, R.drawable.ic_brarozo_guide3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_guide);

		// 判断是否第一次启动
		mPreferences = getSharedPreferences("guide", MODE_WORLD_READABLE);

		mList = new ArrayList<View>();

		for (int i = 0; i < mGuideImage.length; i++) {
			mImageView = new ImageView(this);
			mImageView.setBackgroundResource(mGuideImage[i % mGuideImage.length]);
			mList.add(mImageView);
		}
		mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		mGuideViewpager = new GuideViewpager(this, mList);
		mViewPager.setAdapter(mGuideViewpager);

		// Only the last page reacts to a tap; it finishes after starting the main screen so Back
		// does not return to the guide.
		mList.get(mGuideImage.length - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppGuideActivity.this, MainFrameActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The default of true applies while the key has never been written, so a fresh install
		// sees the guide.
		isFirstOpenApp = mPreferences.getBoolean("isFirstOpenApp", true);
		if (!isFirstOpenApp) {
			Intent intent = new Intent(this, MainFrameActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences.Editor editor = mPreferences.edit();
		// The flag is only put when it was true, but commit runs either way and writes
		// synchronously.
		if (isFirstOpenApp) {
			editor.putBoolean("isFirstOpenApp", false);
		}
		editor.commit();
	}
}
