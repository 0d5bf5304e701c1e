/*
 * Hosts the four main tabs (home, cart, customer service, personal) as ViewPager pages kept in
 * step with a bottom RadioGroup. Swiping checks the matching radio button, and checking a button
 * moves the pager. Indices 0 to 3 follow the order in fragments_List. Back on any other page
 * returns to home; on home, a second press within 2 seconds ends the process.
 */
package com.bm.brarozo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bm.brarozo.fragment.CustomerServiceFragment;
import com.bm.brarozo.fragment.HomePageFragment;
import com.bm.brarozo.fragment.PersonalFragment;
import com.bm.brarozo.fragment.ShoppingCartFragment;
import com.brarozo.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * app主界面
 * 
 */

public class MainFrameActivity extends FragmentActivity {

	private RadioGroup radioGroup;
	private RadioButton rb_homepage;
	private RadioButton rb_shoppingcart;
	private RadioButton rb_customerservice;
	private RadioButton rb_personal;

	private ViewPager viewPager;
	private List<Fragment> fragments_List;

	private HomePageFragment homepageFragment;
	private ShoppingCartFragment shoppingCartFragment;
	private CustomerServiceFragment customerServiceFragment;
	private PersonalFragment personalFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_frame);
		initWidgetData();

	}

	// 初始化控件
	public void initWidgetData() {
		viewPager = (ViewPager) findViewById(R.id.mainframe_viewpager);
		// With four pages, a limit of 3 keeps every other page alive, so switching tabs never
		// destroys a fragment.
		viewPager.setOffscreenPageLimit(3);
		fragments_List = new ArrayList<Fragment>();

		homepageFragment = new HomePageFragment();
		shoppingCartFragment = new ShoppingCartFragment();
		customerServiceFragment = new CustomerServiceFragment();
		personalFragment = new PersonalFragment();

		// This insertion order fixes the index each listener below maps to.
		fragments_List.add(homepageFragment);
		fragments_List.add(shoppingCartFragment);
		fragments_List.add(customerServiceFragment);
		fragments_List.add(personalFragment);

		// 包装类对象添加到ViewPager中
		viewPager.setAdapter(new MyViewPagerAdapter(
				getSupportFragmentManager()));

		radioGroup = (RadioGroup) findViewById(R.id.mainframe_radioGroup);
		rb_homepage = (RadioButton) findViewById(R.id.mainframe_rb_homepage);
		rb_shoppingcart = (RadioButton) findViewById(R.id.mainframe_rb_shoppingcart);
		rb_customerservice = (RadioButton) findViewById(R.id.mainframe_rb_customerservice);
		rb_personal = (RadioButton) findViewById(R.id.mainframe_rb_personal);

		WidgetListener();

	}

	// 控件监听
	public void WidgetListener() {
		// The two listeners set each other off: swiping checks a button, which calls
		// setCurrentItem with the page that is already current. The exchange stops there because
		// both already point at the same index.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					rb_homepage.setChecked(true);
					break;
				case 1:
					rb_shoppingcart.setChecked(true);
					break;
				case 2:
					rb_customerservice.setChecked(true);
					break;
				case 3:
					rb_personal.setChecked(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// IDs outside the four tab buttons fall through with no page change.
				switch (checkedId) {
				case R.id.mainframe_rb_homepage:
					viewPager.setCurrentItem(0);
					break;
				case R.id.mainframe_rb_shoppingcart:
					viewPager.setCurrentItem(1);
					break;
				case R.id.mainframe_rb_customerservice:
					viewPager.setCurrentItem(2);
					break;
				case R.id.mainframe_rb_personal:
					viewPager.setCurrentItem(3);
					break;
				}
			}
		});

	}

	// 返回键监听
	private long firstTime = 0;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (viewPager.getCurrentItem() != 0) {
				viewPager.setCurrentItem(0);
			} else {
				long secondTime = System.currentTimeMillis();
				// Example: a press at time T shows the toast and stores T. A press at T+1500
				// exits, while one at T+2500 shows the toast again and stores T+2500.
				if (secondTime - firstTime > 2000) {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
							.show();
					firstTime = secondTime;
				} else {
					// Ends the whole process instead of only finishing this activity.
					System.exit(0);
				}
			}
			// Back is reported as handled in every branch, so the default back behaviour never
			// runs.
			handled = true;
			break;
		default:
			// All keys other than back get the default handling.
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	/**
	 * Returns the prebuilt fragments from fragments_List by position instead of creating new ones.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments_List.get(position);
		}

		@Override
		public int getCount() {
			return fragments_List.size();
		}
	}
}
