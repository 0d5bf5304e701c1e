/*
 * Launches the app through AppStart with its printed output discarded, then taps each main-frame
 * tab in turn and checks that the view pager moves to the matching page and that the page shows a
 * view only it has.
 */
package com.bm.brarozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bm.brarozo.activity.MainFrameActivity;
import com.brarozo.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startReachesTheMainFrameAndEachTabShowsItsPage() {
		// The print stream writes into an in-memory buffer that nothing reads, so the launch
		// output stays out of the test log.
		MainFrameActivity main = AppStart.launch(new PrintStream(new ByteArrayOutputStream()));
		ViewPager pager = (ViewPager) main.findViewById(R.id.mainframe_viewpager);
		int[] tabs = { R.id.mainframe_rb_shoppingcart, R.id.mainframe_rb_customerservice, R.id.mainframe_rb_personal, R.id.mainframe_rb_homepage };
		// pages[i] is the pager index tab i must select; home comes last, so the pager must move
		// back from 3 to 0.
		int[] pages = { 1, 2, 3, 0 };
		int[] marks = { R.id.shopping_cart_fragment_list_button_skip_verify_order, R.id.customerservice_button_call_phone,
				R.id.personal_center_layout_skip_system_setting, R.id.homepage_imageview_skip_shopping };
		for (int i = 0; i < tabs.length; i++) {
			// Steps.tap fails unless the tab is clickable, enabled and shown, then settles the
			// main looper before the checks.
			Steps.tap(main, tabs[i]);
			assertEquals(pages[i], pager.getCurrentItem());
			View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pages[i]).getView();
			assertTrue(page.findViewById(marks[i]) != null);
		}
	}
}
