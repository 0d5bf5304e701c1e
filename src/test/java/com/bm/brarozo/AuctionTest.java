/*
 * Robolectric tests that drive the app's auction screens against the Backend returned by
 * Steps.server(), whose store rows the tests edit to set up server state and read back to check
 * what the app sent. Each test reaches its screen through the private helpers (lots, lot, mine,
 * orders, order, tab), taps and types through Steps, moves the main looper's clock with later, and
 * then asserts on view text, toasts, dialogs and store rows. The network tests switch single paths
 * off and on with Steps.down/up, or swap their answers with b.instead, and then check that the
 * pull-to-refresh spinner stops and that the failed page loads when pulled for again. up() and
 * down() save and restore the static PayTask.answer around every test.
 */
package com.bm.brarozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bm.brarozo.activity.EvaluationDetailActivity;
import com.bm.brarozo.activity.FavoritesAuctionActivity;
import com.bm.brarozo.activity.LogisticsInfoActivity;
import com.bm.brarozo.activity.MainFrameActivity;
import com.bm.brarozo.activity.OrderMainFrameActivity;
import com.bm.brarozo.activity.ProductDetailActivity;
import com.bm.brarozo.activity.Special_typeActivity;
import com.bm.brarozo.activity.UserAddressSave_UpdateActivity;
import com.brarozo.activity.R;
import com.unionpay.uppay.PayActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.Backend;

/** Auctions: lots, sessions, margins, bids, my auctions, auction orders, evaluations, favourite lots. */
@RunWith(RobolectricTestRunner.class)
public class AuctionTest {

	/**
	 * The order list path that the all-orders and receipt tests hold, fail and restore; other
	 * tests spell the same path in a local variable.
	 */
	private static final String ORDERS = "sale/getSaleOrderList";
	/**
	 * A fresh Backend for each test, assigned in up(); tests seed and inspect its store directly
	 * instead of going through the app.
	 */
	private Backend b;
	/**
	 * PayTask.answer as it was before the test. The field is static, so a value set by one test,
	 * as myMargins does, would otherwise carry over into the tests that run after it.
	 */
	private String unpaid;

	@Before
	public void up() {
		// Must run before any screen is opened, because every helper and test reaches the app's
		// server through this backend.
		b = Steps.server();
		// Saved here and written back in down(), so the payment tests that rely on the default
		// answer (a cancelled payment) see it whichever test ran before them.
		unpaid = PayTask.answer;
	}

	@After
	public void down() {
		// Runs after a failing test as well, so a success answer left behind by myMargins never
		// leaks into the next test.
		PayTask.answer = unpaid;
	}

	// --- lots ---

	@Test
	public void browseAuctionLots() {
		// Home tab, then the auction picture; the grid's first page holds ten lots.
		Activity list = lots();
		assertEquals("水貂皮", Steps.text(list, R.id.public_tv_title));
		AbsListView grid = list(list, R.id.product_list_gridview);
		// A page is ten rows; the two later pull-ups grow this to 12 and shrink it back to 10, so
		// the store holds twelve lots.
		assertEquals(10, grid.getCount());
		View first = row(grid, 0);
		assertEquals("丹麦咖啡色公貂皮（50张/标）", text(first, R.id.product_list_item_textview_name));
		assertEquals("1000", text(first, R.id.product_list_item_textview_price));
		assertEquals("4次出价", text(first, R.id.product_list_item_textview_offer_number));
		assertEquals("正在进行", text(first, R.id.product_list_item_button_state));
		// Rows 0, 3 and 5 stand for the three lot states: running, about to start and ended.
		assertEquals("即将开始", text(row(grid, 3), R.id.product_list_item_button_state));
		assertEquals("已结束", text(row(grid, 5), R.id.product_list_item_button_state));
		// Scrolls to the last row first, because an upward pull only loads the next page from the
		// end of the list.
		row(grid, 9);
		Steps.pull(list.findViewById(R.id.product_list_pull_refresh), false);
		// 10 rows of the first page plus the 2 remaining lots of the second page give 12.
		assertEquals(12, grid.getCount());
		// Back to the top so the downward pull reloads instead of paging.
		row(grid, 0);
		Steps.pull(list.findViewById(R.id.product_list_pull_refresh), true);
		// A reload replaces the list with page one again: 12 rows become 10.
		assertEquals(10, grid.getCount());
		// The second row's tap starts the detail screen with that lot's id and name as extras.
		Steps.tap(row(grid, 1));
		Intent detail = Steps.started(list);
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("auctionId"));
		assertEquals("芬兰银蓝母貂皮（30张/标）", detail.getStringExtra("auctionName"));
	}

	@Test
	public void browseAuctionLotsWhenTheNetworkFails() {
		// The first load fails, so the grid starts with no rows; the later pulls have to fill it.
		Steps.down("auction/getAuctionList");
		Activity list = lots();
		View pull = list.findViewById(R.id.product_list_pull_refresh);
		AbsListView grid = list(list, R.id.product_list_gridview);
		Steps.up("auction/getAuctionList");
		Steps.pull(pull, true);
		// The spinner must stop even though the earlier load failed, or the screen would keep
		// showing a refresh in progress.
		assertFalse(Steps.spinning(pull));
		assertEquals(10, grid.getCount());
		// Only the next-page request fails now; the ten rows already shown must stay.
		Steps.down("auction/getAuctionList");
		row(grid, 9);
		Steps.pull(pull, false);
		assertFalse(Steps.spinning(pull));
		Steps.up("auction/getAuctionList");
		// Once the path is back, pulling up again fetches the missing page: 10 + 2 = 12.
		Steps.pull(pull, false);
		assertEquals(12, grid.getCount());
		row(grid, 0);
		// A downward drag is started while the grid sits at the top; the grid is then scrolled to
		// row 11 while the reload is in progress.
		Steps.drag(pull, true);
		grid.setSelection(11);
		Steps.reloaded(grid);
		// After the reload settles, the two rows from page two are gone and only the ten rows of
		// page one remain.
		assertEquals(10, grid.getCount());
		// back on the screen from another one
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
		grid.setSelection(9);
		Steps.reloaded(grid);
		assertEquals(10, grid.getCount());
		// The server now answers with a refusal message instead of failing on the network; the
		// screen shows that message as a toast.
		b.instead("auction/getAuctionList", r -> Backend.fail("系统繁忙"));
		Steps.pull(pull, true);
		assertEquals("系统繁忙", Steps.toast());
		// A refused reload must stop the spinner just as a failed one does.
		assertFalse(Steps.spinning(pull));
	}

	@Test
	public void filterAuctionLots() {
		// Edits lot 5's leather name so that the filter picks below match exactly one lot, the one
		// asserted by name further down.
		b.store.row("auction", "auctionId", "5").put("leatherName", "狸子");
		Activity list = lots();
		Steps.tap(list, R.id.public_iv_right_filtrate);
		Activity filter = Steps.next(list);
		Steps.tap(filter, R.id.product_parameter_filtrate_layout_leatherTppe);
		// pick(4) chooses the fifth row of the choice dialog and confirms it; the field then shows
		// the chosen label.
		pick(4);
		assertEquals("其他", Steps.text(filter, R.id.product_parameter_filtrate_textView_leatherTppe));
		Steps.tap(filter, R.id.product_parameter_filtrate_layout_source);
		pick(1);
		assertEquals("国产", Steps.text(filter, R.id.product_parameter_filtrate_textView_source));
		Steps.tap(filter, R.id.product_parameter_filtrate_button_confirm);
		// Confirming finishes both the old list and the filter screen, so the result list opens
		// from the filter and not from the list.
		assertTrue(list.isFinishing() && filter.isFinishing());
		Activity found = Steps.next(filter);
		assertEquals("筛选内容", Steps.text(found, R.id.public_tv_title));
		AbsListView grid = list(found, R.id.product_list_gridview);
		assertEquals(1, grid.getCount());
		assertEquals("国产獭兔皮（100张/标）", text(row(grid, 0), R.id.product_list_item_textview_name));
		Steps.tap(found, R.id.public_iv_right_filtrate);
		filter = Steps.next(found);
		Steps.tap(filter, R.id.product_parameter_filtrate_layout_price);
		// A price range that no lot falls in: the result screen hides the pull view and shows the
		// hint text.
		pick(4);
		Steps.tap(filter, R.id.product_parameter_filtrate_button_confirm);
		Activity none = Steps.next(filter);
		assertTrue(none.findViewById(R.id.product_list_textView_hint).isShown());
		assertFalse(none.findViewById(R.id.product_list_pull_refresh).isShown());
	}

	@Test
	public void browseSpecialSessions() {
		// The session list opens from a picture on the home tab page.
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_homepage);
		Steps.tap(Steps.tabPage(main).findViewById(R.id.homepage_imageview_skip_special_type));
		Activity sessions = Steps.next(main);
		assertEquals("专场", Steps.text(sessions, R.id.public_tv_title));
		// Three indicator buttons, one for each carousel picture.
		assertEquals(3, ((ViewGroup) sessions.findViewById(R.id.special_type_pic_radiogroup)).getChildCount());
		ViewPager pager = (ViewPager) sessions.findViewById(R.id.special_type_pic_viewpager);
		int shown = pager.getCurrentItem();
		later(3);
		// After 3 seconds of looper time the carousel has advanced exactly one page and wraps
		// modulo 3; from page 2 it moves to page 0.
		assertEquals((shown + 1) % 3, pager.getCurrentItem());
		AbsListView list = list(sessions, R.id.special_type_listView_list);
		assertEquals(3, list.getCount());
		View third = row(list, 2);
		assertEquals("国产貉子獭兔皮专场", text(third, R.id.special_type_item_textView_name));
		// The click is sent with position and id both set to 2, the same values a real tap on the
		// third row would pass.
		list.performItemClick(third, 2, 2);
		Activity lots = Steps.next(sessions);
		assertEquals("国产貉子獭兔皮专场", Steps.text(lots, R.id.public_tv_title));
		AbsListView grid = list(lots, R.id.product_list_gridview);
		// The chosen session's lots open under the session name; the first of its three lots has
		// not started yet.
		assertEquals(3, grid.getCount());
		assertEquals("即将开始", text(row(grid, 0), R.id.product_list_item_button_state));
	}

	@Test
	public void leaveSpecialSessionsWithBack() {
		// Built directly instead of navigated to, so the test holds the controller and can run the
		// whole lifecycle down to destroy.
		ActivityController<Special_typeActivity> sessions = Robolectric.buildActivity(Special_typeActivity.class).setup();
		Steps.settle();
		ViewPager pager = (ViewPager) sessions.get().findViewById(R.id.special_type_pic_viewpager);
		Steps.tap(sessions.get(), R.id.public_iv_return);
		// The screen is torn down after the back tap so that the carousel's timer is checked after
		// destroy.
		sessions.pause().stop().destroy();
		int shown = pager.getCurrentItem();
		// Six seconds would move a running carousel by pages; an unchanged page shows that its
		// timer no longer runs.
		later(6);
		assertEquals(shown, pager.getCurrentItem());
	}

	@Test
	public void viewAuctionLot() {
		// User 1 must be logged in, or the favourite box and the bid controls depend on a login
		// prompt instead of the store.
		Steps.loggedIn("1", "13812345678");
		Activity list = lots();
		Activity running = lot(list, 0);
		assertEquals("正在进行", Steps.text(running, R.id.product_details_button_state));
		assertTrue(Steps.text(running, R.id.product_details_text_hint_date).endsWith("结束"));
		// Row 0 is lot 1: price 1000, step 50, margin 500.
		assertEquals("¥1000", Steps.text(running, R.id.product_details_textView_currentPrice));
		assertEquals("¥50", Steps.text(running, R.id.product_details_textView_rang));
		assertEquals("¥500", Steps.text(running, R.id.product_details_textView_margin));
		assertEquals("丹麦芬兰水貂皮专场", Steps.text(running, R.id.product_details_textView_specialPerformance));
		// Ticked because user 1 already has a favourite of lot 1 in the store, the one that
		// favouriteAuctions lists.
		assertTrue(((CheckBox) running.findViewById(R.id.product_details_checkBox_favorites)).isChecked());
		assertFalse(shown(running, R.id.product_details_checkBox_remind));
		// The bid mode buttons replace the margin section for this running lot.
		assertTrue(shown(running, R.id.product_details_layout_select_bid_mode));
		assertFalse(shown(running, R.id.product_details_layout_margin) || shown(running, R.id.product_details_layout_price_exceed));
		// An upcoming lot shows the reminder box and the margin section in place of the favourite
		// box and the bid controls.
		Activity coming = lot(list, 3);
		assertEquals("即将开始", Steps.text(coming, R.id.product_details_button_state));
		assertTrue(shown(coming, R.id.product_details_checkBox_remind) && shown(coming, R.id.product_details_layout_margin));
		assertFalse(shown(coming, R.id.product_details_checkBox_favorites) || shown(coming, R.id.product_details_layout_select_bid_mode));
		// An ended lot that sold shows the exceeded-price section and neither margin nor bidding.
		Activity won = lot(list, 5);
		assertEquals("已结束", Steps.text(won, R.id.product_details_button_state));
		assertEquals("拍卖已成交", Steps.text(won, R.id.product_details_text_hint_date));
		assertTrue(shown(won, R.id.product_details_layout_price_exceed));
		assertFalse(shown(won, R.id.product_details_layout_margin) || shown(won, R.id.product_details_layout_select_bid_mode));
		Activity ending = lot(list, 1);
		assertTrue(shown(ending, R.id.product_details_layout_margin));
		// Moves lot 2's end time into the past on the server side only; the screen learns of it on
		// its next refresh.
		b.store.row("auction", "auctionId", "2").put("endTime", "2020-01-01 00:00:00");
		// 31 seconds of looper time are enough here for the detail screen to ask the server again
		// and find the lot ended.
		later(31);
		assertEquals("拍卖已结束", Steps.dialogMessage());
		assertEquals("已结束", Steps.text(ending, R.id.product_details_button_state));
		// The ended state also removes the margin section that the lot showed while running.
		assertFalse(shown(ending, R.id.product_details_layout_margin));
	}

	@Test
	public void auctionLotWhenTheNetworkFails() {
		Activity list = lots();
		// The detail request fails: the timeout toast appears and the loading dialog must be
		// closed again.
		Steps.down("auction/getAuctionListById");
		lot(list, 1);
		assertEquals("网络请求超时！！请稍后再试...", Steps.toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Steps.up("auction/getAuctionListById");
		Steps.loggedIn("1", "13812345678");
		Activity running = lot(list, 1);
		Steps.down("favourite/saveFavourite");
		// Clears the earlier toasts so that the same timeout text is only matched if this step
		// shows it again.
		ShadowToast.reset();
		Steps.tap(running, R.id.product_details_checkBox_favorites);
		assertEquals("网络请求超时！！请稍后再试...", Steps.toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// This path serves the detail screen's repeated price refresh, so its failure only
		// surfaces after the 31-second wait.
		Steps.down("auction/getAuctionPriceById");
		ShadowToast.reset();
		later(31);
		assertEquals("网络请求超时！！请稍后再试...", Steps.toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Steps.up("auction/getAuctionPriceById");
		View pull = running.findViewById(R.id.product_details_pull_refresh);
		// Each helper request of the reload is failed on its own; the spinner must stop for each,
		// and the path is restored before the next one.
		for (String path : new String[] { "favourite/isExitFavourite", "auction/selectMarginOrder" }) {
			Steps.down(path);
			Steps.pull(pull, true);
			assertFalse(Steps.spinning(pull));
			Steps.up(path);
		}
	}

	@Test
	public void viewLotParameters() {
		Activity detail = lot(lots(), 0);
		Steps.tap(detail, R.id.product_details_layout_skip_params);
		Activity params = Steps.next(detail);
		assertEquals("拍皮参数", Steps.text(params, R.id.public_tv_title));
		// The nine parameter fields and their expected values pair up by index, so both arrays
		// must stay in the same order and length.
		int[] ids = { R.id.product_parameter_sex, R.id.product_parameter_level, R.id.product_parameter_lSource, R.id.product_parameter_colorType,
				R.id.product_parameter_color, R.id.product_parameter_size, R.id.product_parameter_leatherLength, R.id.product_parameter_definition,
				R.id.product_parameter_checkLeather };
		String[] want = { "公", "皇冠", "进口", "咖啡", "DARK深", "40", "短毛", "1", "已验皮（验皮师 王建国）" };
		for (int i = 0; i < ids.length; i++)
			assertEquals(want[i], Steps.text(params, ids[i]));
	}

	@Test
	public void viewLotParametersWhenTheNetworkFails() {
		Activity detail = lot(lots(), 0);
		// The parameter screen's own request fails, so it opens empty and shows the timeout toast.
		Steps.down("auction/getLeatherListByAuctionId");
		Steps.tap(detail, R.id.product_details_layout_skip_params);
		Steps.next(detail);
		assertEquals("网络请求超时！！请稍后再试...", Steps.toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The reminder is a favourite of the coming lot (the API's type names the kind of target, 1 = auction). */
	@Test
	public void setAndCancelStartReminder() {
		Activity coming = lot(lots(), 3);
		Steps.tap(coming, R.id.product_details_checkBox_remind);
		// Without a login the tap must not leave the box ticked; a dialog asks the user to log in
		// instead.
		assertFalse(((CheckBox) coming.findViewById(R.id.product_details_checkBox_remind)).isChecked());
		assertEquals("您还没有登录，是否登录？", Steps.dialogMessage());
		Steps.loggedIn("1", "13812345678");
		// A fresh lot screen is opened after the login, so the box state is loaded for user 1; row
		// 3 is lot 4.
		toggle(lot(lots(), 3), R.id.product_details_checkBox_remind, "4", "开启开拍提醒！", "取消提醒", "取消开拍提醒！");
	}

	@Test
	public void favouriteAndUnfavouriteLot() {
		Steps.loggedIn("1", "13812345678");
		Activity running = lot(lots(), 1);
		// An unticked favourite box reads as its add label; lot 2 at row 1 has no favourite of
		// user 1 yet.
		assertEquals("添加收藏", Steps.text(running, R.id.product_details_checkBox_favorites));
		toggle(running, R.id.product_details_checkBox_favorites, "2", "收藏成功！", "取消收藏", "取消收藏！");
	}

	/** After the margin is paid (result 100) a running lot shows its bid buttons. */
	@Test
	public void payMarginToJoinAuction() {
		Steps.loggedIn("1", "13812345678");
		Activity detail = lot(lots(), 1);
		Steps.tap(detail, R.id.product_details_button_skip_submit_margin);
		Activity margin = Steps.next(detail);
		// Lot 2's margin is 300, while lot 1's is 500.
		assertEquals("¥300", Steps.text(margin, R.id.margin_submit_textView_margin));
		// User 1 has no default address yet, so the margin screen shows its no-address section.
		assertTrue(shown(margin, R.id.margin_submit_layout_no_have_default_address));
		Steps.tap(margin, R.id.margin_submit_button_skip_pay);
		// The protocol box is checked before the address, so the first tap only reports the
		// unticked protocol.
		assertEquals("是否同意协议！", Steps.toast());
		Steps.tap(margin, R.id.margin_submit_checkBox_protocol);
		Steps.tap(margin, R.id.margin_submit_button_skip_pay);
		assertEquals("请添加收货地址！", Steps.toast());
		Steps.tap(margin, R.id.margin_submit_button_skip_add_address);
		Intent add = Steps.started(margin);
		assertEquals(UserAddressSave_UpdateActivity.class.getName(), add.getComponent().getClassName());
		// The address screen is started with a flag asking it to return the new address as the
		// default.
		assertTrue(add.getBooleanExtra("isgetDefaultAddress", false));
		// what the address screen (UserAddressSave_UpdateActivity) leaves: the user's first address, the default one, and result 3
		b.store.insert("address", "id", Backend.map("userId", "1", "consignee", "张伟", "phone", "13812345678", "pca", "浙江省 杭州市 西湖区 ",
				"postCode", "310012", "address", "文三路100号", "isDef", "1"));
		// Delivers result code 3 as the address screen would; the margin screen then reloads the
		// default address from the store row just inserted.
		shadowOf(margin).receiveResult(add, 3, new Intent());
		Steps.settle();
		// The shown address is the province, city and district text followed directly by the
		// street, since the stored text already ends in a space.
		assertEquals("浙江省 杭州市 西湖区 文三路100号", Steps.text(margin, R.id.margin_submit_textview_address_detail));
		Steps.tap(margin, R.id.margin_submit_button_skip_pay);
		Activity pay = Steps.next(margin);
		// The margin order created by the tap has this number; the later asserts look up the same
		// store row.
		assertEquals("BZ00000002", pay.getIntent().getStringExtra("orderNo"));
		Steps.tap(pay, R.id.select_pay_mode_relativeLayout_zhongxin);
		Steps.tap(pay, R.id.select_pay_mode_button_submit_pay);
		// This pay mode only shows a toast and never leaves the screen.
		assertEquals("此支付功能正在开发，请选择其他支付方式", Steps.toast());
		Steps.tap(pay, R.id.select_pay_mode_relativeLayout_alipay);
		// PayTask.answer still holds its default here, which the pay screen reports as a cancelled
		// payment.
		alipay(pay);
		assertEquals("用户取消了支付", Steps.toast());
		Steps.tap(pay, R.id.select_pay_mode_relativeLayout_uppay);
		Activity plugin = unionPay(pay);
		// Backing out of the plug-in screen counts as a cancel, and the margin stays unpaid with
		// payState 9.
		Steps.back(plugin, pay);
		assertEquals("用户取消了支付", Steps.toast());
		assertEquals("9", b.store.row("margin", "marginNo", "BZ00000002").get("payState"));
		plugin = unionPay(pay);
		// Result code 10 with pay_result success is what the pay screen treats as a finished
		// payment; it marks the margin paid (payState 0).
		shadowOf(pay).receiveResult(plugin.getIntent(), 10, new Intent().putExtra("pay_result", "success"));
		Steps.settle();
		assertEquals("支付成功！", Steps.toast());
		assertEquals("0", b.store.row("margin", "marginNo", "BZ00000002").get("payState"));
		Steps.back(pay, margin);
		// Returning to the margin screen after a paid margin finishes it, so the back press lands
		// on the detail screen.
		assertTrue(margin.isFinishing());
		Steps.back(margin, detail);
		// Now that the margin is paid, lot 2 offers the bid buttons in place of the margin
		// section.
		assertTrue(shown(detail, R.id.product_details_layout_select_bid_mode));
		assertFalse(shown(detail, R.id.product_details_layout_margin));
	}

	/** The floor message names the lowest allowed bid, also after a refresh raised it. */
	@Test
	public void bidManually() {
		Steps.loggedIn("1", "13812345678");
		Activity detail = lot(lots(), 0);
		Steps.tap(detail, R.id.product_details_button_manual_bid);
		assertTrue(shown(detail, R.id.product_details_layout_bid));
		// The suggested bid is one step above the current price: 1000 + 50 = 1050.
		assertEquals("1050", Steps.text(detail, R.id.product_details_editText_bid_price));
		Steps.tap(detail, R.id.product_details_textView_bid_price_minus);
		// Going below the floor only shows a toast; the entered price stays at 1050.
		assertEquals("竞拍价钱不能小于1050", Steps.toast());
		// Plus raises the entry to 1100, which the next tap submits.
		Steps.tap(detail, R.id.product_details_textView_bid_price_plus);
		Steps.tap(detail, R.id.product_details_button_submit_bid_price);
		assertEquals("出价成功！", Steps.toast());
		assertEquals("¥1100", Steps.text(detail, R.id.product_details_textView_currentPrice));
		assertTrue(shown(detail, R.id.product_details_layout_price_exceed));
		// The bid makes user 1 the leader of lot 1 in the store, and the screen shows the new
		// price and the exceeded-price section.
		assertEquals("1", b.store.row("auction", "auctionId", "1").get("employeeId"));
		Steps.tap(detail, R.id.product_details_button_manual_bid);
		Dialog again = Steps.messageDialog();
		// A leading bidder is asked to confirm before bidding against themselves.
		assertEquals("当前最高价是您，是否确认再次出价？", Steps.dialogMessage());
		confirm(again);
		// After confirming, the entry starts at the next step: 1100 + 50 = 1150.
		assertEquals("1150", Steps.text(detail, R.id.product_details_editText_bid_price));
		// User 2 takes the lead at 1200 on the server; the next refresh after 31 seconds shows it.
		outbid("1", "1200");
		later(31);
		assertEquals("¥1200", Steps.text(detail, R.id.product_details_textView_currentPrice));
		Steps.tap(detail, R.id.product_details_textView_bid_price_minus);
		// The floor follows the refreshed price: 1200 + 50 = 1250.
		assertEquals("竞拍价钱不能小于1250", Steps.toast());
		Steps.tap(detail, R.id.product_details_button_submit_bid_price);
		assertEquals("您的出价小于或者等于当前最高价，已为您自动调整，请重新出价。", Steps.dialogMessage());
		assertEquals("1250", Steps.text(detail, R.id.product_details_editText_bid_price));
		// The too-low bid is rejected by the screen before it reaches the server, so the stored
		// price stays 1200.
		assertEquals("1200", b.store.row("auction", "auctionId", "1").get("currentPrice"));
	}

	@Test
	public void bidAutomaticallyUpToMaximum() {
		Steps.loggedIn("1", "13812345678");
		Activity detail = lot(lots(), 0);
		Steps.tap(detail, R.id.product_details_button_automatic_bid);
		// Each entry fails one rule in turn: empty, below the 1050 floor, and 1060, which is not a
		// whole number of 50 steps.
		String[] entries = { "", "1000", "1060" };
		String[] says = { "请设置最高价!", "竞拍价钱不能小于1050", "金额必须为加价幅度整数倍数" };
		for (int i = 0; i < entries.length; i++) {
			Steps.type(detail, R.id.product_details_editText_bid_price, entries[i]);
			Steps.tap(detail, R.id.product_details_button_submit_bid_price);
			assertEquals(says[i], Steps.toast());
		}
		Steps.type(detail, R.id.product_details_editText_bid_price, "1200");
		Steps.tap(detail, R.id.product_details_button_submit_bid_price);
		assertEquals("出价成功！", Steps.toast());
		assertEquals("自动出价中（最高价：1200）", Steps.text(detail, R.id.product_details_button_automatic_bid));
		// Setting a maximum bids only one step at once: 1000 + 50 = 1050.
		assertEquals("1050", b.store.row("auction", "auctionId", "1").get("currentPrice"));
		outbid("1", "1150");
		later(61);
		// After user 2 bids 1150, the automatic bid answers with one step more, 1200, which still
		// fits the maximum, and user 1 leads again.
		assertEquals("1200", b.store.row("auction", "auctionId", "1").get("currentPrice"));
		assertEquals("1", b.store.row("auction", "auctionId", "1").get("employeeId"));
		outbid("1", "1250");
		later(61);
		// User 2's 1250 is above the 1200 maximum, so automatic bidding stops with a dialog and
		// user 2 keeps the lead.
		assertEquals("当前出价超过自动出价设置的最高价，请从新设置！", Steps.dialogMessage());
		assertEquals("自动出价", Steps.text(detail, R.id.product_details_button_automatic_bid));
		assertEquals("2", b.store.row("auction", "auctionId", "1").get("employeeId"));
		Steps.tap(detail, R.id.product_details_button_automatic_bid);
		// Turns automatic bidding on again so that the manual button below meets an active
		// automatic bid.
		Steps.tap(detail, R.id.product_details_button_submit_bid_price);
		Steps.tap(detail, R.id.product_details_button_manual_bid);
		Dialog stop = Steps.messageDialog();
		assertEquals("当前正在自动出价，是否停止？", Steps.dialogMessage());
		// Confirming stops automatic bidding and the button returns to its plain label.
		confirm(stop);
		assertEquals("自动出价", Steps.text(detail, R.id.product_details_button_automatic_bid));
	}

	@Test
	public void bidAutomaticallyFromAnEmptyPrice() {
		Steps.loggedIn("1", "13812345678");
		Activity detail = lot(lots(), 0);
		Steps.tap(detail, R.id.product_details_button_automatic_bid);
		// An empty entry makes the buttons start from the floor.
		Steps.type(detail, R.id.product_details_editText_bid_price, "");
		Steps.tap(detail, R.id.product_details_textView_bid_price_minus);
		assertEquals("竞拍价钱不能小于1050", Steps.toast());
		// Minus on an empty entry reports the floor and fills it in: 1050.
		assertEquals("1050", Steps.text(detail, R.id.product_details_editText_bid_price));
		Steps.type(detail, R.id.product_details_editText_bid_price, "");
		Steps.tap(detail, R.id.product_details_textView_bid_price_plus);
		// Plus on an empty entry adds one step to the floor: 1050 + 50 = 1100.
		assertEquals("1100", Steps.text(detail, R.id.product_details_editText_bid_price));
	}

	@Test
	public void shareLot() {
		Activity detail = lot(lots(), 0);
		Steps.tap(detail, R.id.public_iv_right_share);
		// The share menu is a popup window, found through the application's shadow rather than the
		// activity.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Steps.tap(popup.findViewById(R.id.product_details_share_imageView_weixin));
		// The share target's app is missing in the test environment, so the screen shows a toast
		// instead of sharing.
		assertEquals("您还没有安装微信！", Steps.toast());
	}

	// --- my auctions ---

	@Test
	public void myMargins() {
		Activity margins = mine(R.id.personal_center_layout_skip_MyMargin);
		AbsListView list = list(margins, R.id.my_margin_listView_list);
		// Ten margins, one page; row 8 is the unpaid margin of lot 2 and row 9 has no pay button.
		assertEquals(10, list.getCount());
		assertEquals("已释放", text(row(list, 0), R.id.my_margin_item_payState));
		View unpaid = row(list, 8);
		assertEquals("芬兰银蓝母貂皮（30张/标）", text(unpaid, R.id.my_margin_item_name));
		assertEquals("待支付", text(unpaid, R.id.my_margin_item_payState));
		assertEquals("¥ 300", text(unpaid, R.id.my_margin_item_payment));
		assertFalse(row(list, 9).findViewById(R.id.my_margin_item_button_skip_payment).isShown());
		Steps.tap(row(list, 8).findViewById(R.id.my_margin_item_button_skip_payment));
		Activity pay = Steps.next(margins);
		// The pay screen is told it was opened from the margin list.
		assertTrue(pay.getIntent().getBooleanExtra("myMarginPage", false));
		// An answer that the pay screen treats as a successful payment, as the following toast
		// shows; down() restores the old value.
		PayTask.answer = "resultStatus={9000};memo={};result={}";
		alipay(pay);
		assertEquals("支付成功！", Steps.toast());
		assertEquals("支付宝", b.store.row("margin", "marginNo", "BZ00000002").get("payName"));
		Steps.back(pay, margins);
		// Back on the list the margin rows are still ten, and the paid margin is stored with
		// payState 0.
		assertEquals(10, list.getCount());
		assertEquals("0", b.store.row("margin", "marginNo", "BZ00000002").get("payState"));
	}

	@Test
	public void myMarginsWhenTheNetworkFails() {
		// Two copies of margin 1 make twelve margins, so a second page exists with 2 rows.
		for (int i = 0; i < 2; i++)
			b.store.insert("margin", "marginId", new java.util.HashMap<>(b.store.row("margin", "marginId", "1")));
		Steps.down("margin/findMarginOrderList");
		// The first load fails, so the list's rows come only from the pull that follows.
		Activity margins = mine(R.id.personal_center_layout_skip_MyMargin);
		View pull = margins.findViewById(R.id.my_margin_list_pull_refresh);
		AbsListView list = list(margins, R.id.my_margin_listView_list);
		Steps.up("margin/findMarginOrderList");
		Steps.pull(pull, true);
		assertFalse(Steps.spinning(pull));
		assertEquals(10, list.getCount());
		Steps.down("margin/findMarginOrderList");
		Steps.pull(pull, false);
		assertFalse(Steps.spinning(pull));
		Steps.up("margin/findMarginOrderList");
		Steps.pull(pull, false);
		assertEquals(12, list.getCount());
		// Laying out the list while a reload is in progress drops page two again: 12 rows become
		// 10.
		Steps.refreshLaidOut(pull, list);
		assertEquals(10, list.getCount());
	}

	@Test
	public void auctionsIAmBiddingIn() {
		Activity process = mine(R.id.personal_center_layout_auction, R.id.myauction_layout_skip_auction_process);
		AbsListView list = list(process, R.id.auction_process_list_listview_product_list);
		// Two lots have bids from user 1; the first leads, the second is led by someone else.
		assertEquals(2, list.getCount());
		View leading = row(list, 0), behind = row(list, 1);
		assertEquals("加拿大蓝狐皮（20张/标）", text(leading, R.id.auction_process_list_item_textview_name));
		assertEquals("¥1800", text(leading, R.id.auction_process_list_item_textview_price));
		assertTrue(leading.findViewById(R.id.auction_process_list_item_layout_precede).isShown());
		assertEquals("¥1000", text(behind, R.id.auction_process_list_item_textview_price)); // the user bid 950, another bidder 1000
		assertFalse(behind.findViewById(R.id.auction_process_list_item_layout_precede).isShown());
		Steps.tap(behind);
		// Tapping a row opens that lot's detail with its id as an extra.
		assertEquals("1", Steps.started(process).getStringExtra("auctionId"));
	}

	@Test
	public void auctionsIAmBiddingInWhenTheNetworkFails() {
		// Ten copies of lot 3, each with an 1800 bid of user 1, put twelve rows in the list, two
		// more than a page.
		for (int i = 0; i < 10; i++) {
			Map<String, Object> lot = new java.util.HashMap<>(b.store.row("auction", "auctionId", "3"));
			// The copied id is removed so that the insert can give the copy a new one.
			lot.remove("auctionId");
			b.store.insert("auction", "auctionId", lot);
			b.store.insert("bid", "bidId", Backend.map("auctionId", lot.get("auctionId"), "employeeId", "1", "price", "1800", "auto", "0", "bidMaxPrice", "", "addOffsetMinutes", "-10"));
		}
		// The first load fails, so the pulls that follow build the list.
		Steps.down("sale/getGoodList");
		Activity process = mine(R.id.personal_center_layout_auction, R.id.myauction_layout_skip_auction_process);
		View pull = process.findViewById(R.id.auction_process_list_pull_refresh);
		AbsListView list = list(process, R.id.auction_process_list_listview_product_list);
		Steps.up("sale/getGoodList");
		Steps.pull(pull, true);
		assertFalse(Steps.spinning(pull));
		assertEquals(10, list.getCount());
		Steps.down("sale/getGoodList");
		row(list, 9);
		Steps.pull(pull, false);
		assertFalse(Steps.spinning(pull));
		Steps.up("sale/getGoodList");
		Steps.pull(pull, false);
		// Page one's ten rows plus the remaining two give 12.
		assertEquals(12, list.getCount());
		Steps.refreshLaidOut(pull, list);
		assertEquals(10, list.getCount());
	}

	@Test
	public void auctionsThatHaveEnded() {
		Activity finish = mine(R.id.personal_center_layout_auction, R.id.myauction_layout_skip_auction_finish);
		AbsListView list = list(finish, R.id.auction_finish_list_listview_product_list);
		// Seven ended lots: the first was lost by user 1, the last was won at 2000.
		assertEquals(7, list.getCount());
		View lost = row(list, 0);
		assertEquals("国产獭兔皮（80张/标）", text(lost, R.id.auction_finish_list_item_textview_name));
		assertTrue(lost.findViewById(R.id.auction_finish_list_item_layout_failure).isShown());
		View won = row(list, 6);
		assertEquals("¥2000", text(won, R.id.auction_finish_list_item_textview_price));
		assertTrue(won.findViewById(R.id.auction_finish_list_item_layout_succeed).isShown());
		assertFalse(won.findViewById(R.id.auction_finish_list_item_layout_failure).isShown());
	}

	/** The unpaid tab asked an https address that the app's other lists don't use (judged against its five twins). */
	@Test
	public void myAuctionOrders() {
		Activity orders = orders();
		assertEquals("我的拍卖订单", Steps.text(orders, R.id.public_tv_title));
		// Tab 0 lists all six orders of user 1, one for each order state.
		AbsListView all = tab(orders, 0);
		assertEquals(6, all.getCount());
		View unpaid = row(all, 5);
		// The unpaid order at row 5 costs 2000, of which the 500 margin is already paid.
		assertEquals("¥2000", text(unpaid, R.id.order_all_item_textview_price1));
		assertEquals("¥500", text(unpaid, R.id.order_all_item_textview_margin));
		assertTrue(unpaid.findViewById(R.id.order_all_item_button_skip_payment).isShown());
		assertTrue(row(all, 4).findViewById(R.id.order_all_item_layout_finish_payment).isShown());
		assertTrue(row(all, 3).findViewById(R.id.order_all_item_button_verify_receipt).isShown());
		assertTrue(row(all, 2).findViewById(R.id.order_all_item_button_skip_evaluate).isShown());
		assertEquals("退款处理中", text(row(all, 1), R.id.order_all_item_button_refund_processed));
		assertTrue(row(all, 0).findViewById(R.id.order_all_item_button_finish_evaluate).isShown());
		// Tabs 1 to 5 and their row counts and first names share an index, offset by one.
		int[] counts = { 1, 1, 1, 2, 1 };
		String[] first = { "丹麦黑色公貂皮（30张/标）", "加拿大银狐皮（10张/标）", "国产貉子皮（50张/标）", "蓝宝石公貂皮（30张/标）", "芬兰红狐皮（10张/标）" };
		for (int i = 1; i <= 5; i++) {
			AbsListView list = tab(orders, i);
			assertEquals(counts[i - 1], list.getCount());
			// The tabs use two row layouts with different name ids; text returns whichever one the
			// row has.
			assertEquals(first[i - 1], text(row(list, 0), R.id.order_item_no_payment_receipt_textview_name, R.id.order_item_evaluate_textview_name));
		}
	}

	/** A row that showed a returned order, reused for one being refunded, says so. */
	@Test
	public void scrollMyAuctionOrdersPastAReturnedOrder() {
		// Turns the first order with send state 3 into state 5, the returned state, so that a
		// returned order and a refunding one sit next to each other.
		b.store.row("saleOrder", "sendState", "3").put("sendState", "5");
		AbsListView all = tab(orders(), 0);
		// A row built from scratch by passing a null convert view.
		View returned = all.getAdapter().getView(0, null, all);
		assertEquals("已退货", text(returned, R.id.order_all_item_button_refund_processed));
		// The returned row is given back as the convert view, as a scrolling list would recycle
		// it; its label must change to the refund text.
		View refunding = all.getAdapter().getView(1, returned, all);
		assertEquals("退款处理中", text(refunding, R.id.order_all_item_button_refund_processed));
	}

	/** 全部 when loads fail: the pull ends and a failed, refused or unreadable page is asked for again; the list hears of its cleared rows; leaving while the list loads. */
	@Test
	public void allAuctionOrdersWhenTheNetworkFails() {
		// Five copies of order 1 make eleven orders, so tab 0 has a second page holding one row.
		for (int i = 0; i < 5; i++) {
			Map<String, Object> copy = new HashMap<>(b.store.row("saleOrder", "saleId", "1"));
			copy.remove("saleId");
			b.store.insert("saleOrder", "saleId", copy);
		}
		Activity hub = mine(R.id.personal_center_layout_auction);
		Steps.tap(hub, R.id.myauction_layout_skip_order);
		Steps.down(ORDERS);
		// Steps.kept returns a controller for the screen the hub just started, so the test can
		// pause and resume it later.
		ActivityController<Activity> kept = Steps.kept(hub);
		Steps.settle();
		AbsListView all = tab(kept.get(), 0);
		// The list's parent is the pull-to-refresh view that the spinner checks use.
		View pull = (View) all.getParent();
		Steps.up(ORDERS);
		pull(all, true);
		assertFalse(Steps.spinning(pull));
		// The first load failed, so these ten rows come from the reload.
		assertEquals(10, all.getCount());
		// Three kinds of failure for the next page: an IO error, a refusal from the server and a
		// non-JSON page.
		Backend.Api[] faults = { r -> {
			throw new IOException("down");
		}, r -> Backend.fail("系统繁忙"), r -> "<html>502 Bad Gateway</html>" };
		// Each failure must stop the spinner and keep the ten rows, so the next attempt still asks
		// for page two.
		for (Backend.Api fault : faults) {
			b.instead(ORDERS, fault);
			pull(all, false);
			assertFalse(Steps.spinning(pull));
		}
		Steps.up(ORDERS);
		pull(all, false);
		// With the path back, the next page adds the last order: 10 + 1 = 11.
		assertEquals(11, all.getCount());
		Steps.down(ORDERS);
		pull(all, true);
		// A failed reload also has to stop the spinner.
		assertFalse(Steps.spinning(pull));
		Steps.up(ORDERS);
		pull(all, true);
		// the list is cleared for a reload: a pull, the tab shown again, the screen back in front
		Steps.refreshLaidOut(pull, all);
		// Switching to tab 1 and clicking tab 0's title again shows the list again while a reload
		// is on its way.
		tab(kept.get(), 1);
		((ViewGroup) kept.get().findViewById(R.id.ll_main)).getChildAt(0).performClick();
		Steps.reloaded(all);
		// The next order request is held until the latch opens; a null answer leaves the normal
		// reply in place.
		CountDownLatch gate = Steps.held(ORDERS, null);
		try {
			kept.pause().resume();
			// Steps.moved checks the list while the held reload is still waiting.
			Steps.moved(all);
		} finally {
			// Opens the latch in finally, so the held request finishes even when a check above
			// fails.
			gate.countDown();
		}
		Steps.settle();
		// the user leaves while the list loads; the network then fails or the server refuses
		for (Backend.Api answer : new Backend.Api[] { null, r -> Backend.fail("系统繁忙") }) {
			Steps.tap(hub, R.id.myauction_layout_skip_order);
			gate = Steps.held(ORDERS, answer);
			Steps.leave(Steps.kept(hub), gate);
		}
	}

	@Test
	public void myAuctionOrdersWhenTheNetworkFails() {
		// Same path as ORDERS, kept in a local for this test.
		String path = "sale/getSaleOrderList";
		// eleven more orders of each tab's kind: every tab has a second page
		for (String orderId : new String[] { "PM00000001", "PM00000002", "PM00000003", "PM00000004", "PM00000005" })
			for (int k = 0; k < 11; k++) {
				Map<String, Object> copy = new java.util.HashMap<>(b.store.row("saleOrder", "orderId", orderId));
				copy.remove("saleId");
				b.store.insert("saleOrder", "saleId", copy);
			}
		Steps.loggedIn("1", "13812345678");
		ActivityController<OrderMainFrameActivity> frame = Robolectric.buildActivity(OrderMainFrameActivity.class).setup();
		Steps.settle();
		Activity orders = frame.get();
		for (int i = 1; i <= 5; i++) {
			AbsListView list = tab(orders, i);
			View pull = (View) list.getParent();
			assertEquals(10, list.getCount());
			// the next page fails, then comes when pulled for again
			row(list, 9);
			Steps.down(path);
			Steps.pull(pull, false);
			assertFalse(Steps.spinning(pull));
			Steps.up(path);
			Steps.pull(pull, false);
			// 10 + 2 = 12 rows, or 10 + 3 = 13 on tab 4.
			assertEquals(i == 4 ? 13 : 12, list.getCount());
			// a reload the server refuses, then one that fails
			row(list, 0);
			// A reload the server refuses, then one that fails on the network; both must end the
			// pull.
			b.instead(path, r -> Backend.fail("请先登录"));
			Steps.pull(pull, true);
			assertFalse(Steps.spinning(pull));
			Steps.down(path);
			Steps.pull(pull, true);
			assertFalse(Steps.spinning(pull));
			Steps.up(path);
			Steps.pull(pull, true);
			// A reload that works brings the list back to page one: 10 rows.
			assertEquals(10, list.getCount());
			// the list is laid out while a reload is on its way: after a pull, when the tab is shown again and when the screen comes back
			Steps.refreshLaidOut(pull, list);
			assertEquals(10, list.getCount());
			// Taps another tab, 2 for tab 1 and 1 for the others, then clicks this tab's title
			// without settling, so the tab is shown again while a reload is pending.
			Steps.tap(title(orders, i == 1 ? 2 : 1));
			title(orders, i).performClick();
			Steps.reloaded(list);
			assertEquals(10, list.getCount());
			// Pause and resume of the frame also reload the list to ten rows.
			frame.pause().resume();
			Steps.reloaded(list);
			assertEquals(10, list.getCount());
		}
	}

	@Test
	public void myAuctionOrdersLeftWhileATabLoads() {
		Steps.loggedIn("1", "13812345678");
		String path = "sale/getSaleOrderList";
		// For every tab and both failure kinds, a new frame is built, so each round starts from a
		// clean screen.
		for (int i = 1; i <= 5; i++)
			for (boolean refused : new boolean[] { false, true }) {
				ActivityController<OrderMainFrameActivity> frame = Robolectric.buildActivity(OrderMainFrameActivity.class).setup();
				Steps.settle();
				if (refused)
					b.instead(path, r -> Backend.fail("请先登录"));
				else
					Steps.down(path);
				// The title click starts the tab's load and the frame is destroyed before it
				// settles, so the failed or refused answer arrives after destroy.
				title(frame.get(), i).performClick();
				frame.pause().stop().destroy();
				Steps.settle();
				// The path is restored before the next round.
				Steps.up(path);
			}
		// a receipt confirmed just before leaving, then answered or failed
		for (boolean fails : new boolean[] { false, true }) {
			// Puts order PM00000003 back to send state 1 so it appears under the receipt tab with
			// its confirm button.
			b.store.row("saleOrder", "orderId", "PM00000003").put("sendState", "1");
			ActivityController<OrderMainFrameActivity> frame = Robolectric.buildActivity(OrderMainFrameActivity.class).setup();
			Steps.settle();
			AbsListView receipt = tab(frame.get(), 3);
			Steps.tap(row(receipt, 0).findViewById(R.id.order_item_no_payment_receipt_button_verify_receipt));
			if (fails)
				Steps.down("sale/updateSaleOrderState");
			// performClick does not settle, so the update request is still pending when the frame
			// is destroyed.
			Steps.messageDialog().findViewById(R.id.public_dialog_box_button_confirm).performClick();
			frame.pause().stop().destroy();
			Steps.settle();
			// The update reaches the store when the path is up (state 2) and not when it is down
			// (state 1).
			assertEquals(fails ? "1" : "2", b.store.row("saleOrder", "orderId", "PM00000003").get("sendState"));
		}
	}

	@Test
	public void payUnpaidAuctionOrder() {
		// Row 5 of the all tab is the unpaid order.
		Activity pay = order(0, 5, R.id.order_all_item_button_skip_payment);
		// The amount still due is the order price less the paid margin: 2000 - 500 = 1500.
		assertEquals("1500", pay.getIntent().getStringExtra("payment"));
		Steps.tap(pay, R.id.select_pay_mode_relativeLayout_uppay);
		Activity plugin = unionPay(pay);
		// Result code 10 with pay_result success finishes the payment; the order becomes paid
		// (payState 1) with the pay name recorded.
		shadowOf(pay).receiveResult(plugin.getIntent(), 10, new Intent().putExtra("pay_result", "success"));
		Steps.settle();
		assertEquals("支付成功！", Steps.toast());
		assertTrue(pay.isFinishing());
		Map<String, Object> order = b.store.row("saleOrder", "orderId", "PM00000001");
		assertEquals("1", order.get("payState"));
		assertEquals("银联", order.get("payName"));
	}

	@Test
	public void trackAuctionShipment() throws Exception {
		// Row 0 of the receipt tab opens the logistics screen.
		Activity logistics = order(3, 0, R.id.order_item_no_payment_receipt_button_show_logistics);
		assertEquals(LogisticsInfoActivity.class, logistics.getClass());
		assertEquals("物流信息", Steps.text(logistics, R.id.public_tv_title));
		String url = shadowOf((WebView) logistics.findViewById(R.id.logistics_info_webView)).getLastLoadedUrl();
		// The web view's address ends with the courier type and tracking number of the order.
		assertTrue(url, url.endsWith("type=shunfeng&postid=SF1000234567"));
		// Steps.fetch reads the loaded page, which must hold the shipment's two tracking steps.
		assertEquals("<html><body><p>2015-05-21 01:30:00 快件已到达 哈尔滨转运中心</p><p>2015-05-20 16:10:00 顺丰速运 已收取快件（哈尔滨营业点）</p></body></html>",
				Steps.fetch(url));
	}

	@Test
	public void confirmReceiptOfAuctionOrder() {
		Activity orders = orders();
		// Tab 3 lists the one order waiting for a receipt.
		AbsListView receipt = tab(orders, 3);
		Steps.tap(row(receipt, 0).findViewById(R.id.order_item_no_payment_receipt_button_verify_receipt));
		Dialog sure = Steps.messageDialog();
		assertEquals("是否确认收货？", Steps.dialogMessage());
		confirm(sure);
		// Confirming moves the order to send state 2, so it leaves the receipt tab.
		assertEquals("2", b.store.row("saleOrder", "orderId", "PM00000003").get("sendState"));
		assertEquals(0, receipt.getCount());
		// The hint sits two levels above the list, beside the pull view, and shows when the tab is
		// empty.
		assertTrue(((View) receipt.getParent().getParent()).findViewById(R.id.receipt_textView_hint).isShown());
	}

	/** Receipt confirmed from 全部: the list hears of its cleared rows before it reloads; leaving while the receipt is sent, which the server then takes or the network fails. */
	@Test
	public void confirmReceiptFromAllOrders() throws InterruptedException {
		Activity hub = mine(R.id.personal_center_layout_auction);
		Steps.tap(hub, R.id.myauction_layout_skip_order);
		AbsListView all = tab(Steps.next(hub), 0);
		Steps.tap(row(all, 3).findViewById(R.id.order_all_item_button_verify_receipt));
		// Holds the list request that follows the receipt, so the cleared list can be watched
		// before the reload fills it.
		CountDownLatch gate = Steps.held(ORDERS, null);
		// performClick only, so the update and the reload start without the looper settling.
		confirmOnly(Steps.messageDialog());
		try {
			// Waits up to 500 × 10 ms for the adapter to drop to no rows, running the main looper
			// each time, since the reload is held on another thread.
			for (int i = 0; i < 500 && all.getAdapter().getCount() > 0; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Steps.moved(all);
		} finally {
			// Opens the latch in finally so the held reload always finishes.
			gate.countDown();
		}
		Steps.settle();
		assertEquals("2", b.store.row("saleOrder", "orderId", "PM00000003").get("sendState"));
		// the user leaves while the receipt is sent; the server then takes it or the network fails
		Steps.up(ORDERS);
		for (Backend.Api answer : new Backend.Api[] { r -> Backend.ok(), null }) {
			// Each round resets the order to state 1 so row 3 has its receipt button again.
			b.store.row("saleOrder", "orderId", "PM00000003").put("sendState", "1");
			Steps.tap(hub, R.id.myauction_layout_skip_order);
			ActivityController<Activity> kept = Steps.kept(hub);
			Steps.settle();
			Steps.tap(row(tab(kept.get(), 0), 3).findViewById(R.id.order_all_item_button_verify_receipt));
			// The receipt update is held this time, and the screen is left while it waits; the
			// first round answers ok, the second uses the null answer.
			gate = Steps.held("sale/updateSaleOrderState", answer);
			confirmOnly(Steps.messageDialog());
			Steps.leave(kept, gate);
		}
	}

	@Test
	public void evaluateWonLot() {
		// Row 1 of tab 4, an order waiting for evaluation, opens the evaluation screen.
		Activity save = order(4, 1, R.id.order_item_evaluate_button_skip_evaluate);
		assertEquals("北方皮草行", Steps.text(save, R.id.evaluation_save_textView_merchant));
		assertEquals("珍珠色母貂皮（40张/标）", Steps.text(save, R.id.evaluation_save_textView_product_name));
		RatingBar fur = (RatingBar) save.findViewById(R.id.evaluation_save_ratingBar_product_star);
		RatingBar seller = (RatingBar) save.findViewById(R.id.evaluation_save_ratingBar_merchant_star);
		// The messages come in the order the screen checks the fields; after each one the test
		// fills in the field it names.
		String[] says = { "皮草评论不能为空！", "请为皮草打分！", "商家评论不能为空！", "请为商家打分！" };
		for (String say : says) {
			Steps.tap(save, R.id.evaluation_save_button_submit_evaluation_data);
			assertEquals(say, Steps.toast());
			if (say.startsWith("皮草评论")) {
				Steps.type(save, R.id.evaluation_save_editText_product_evaluation_content, "毛色均匀");
				// The rating is set to 0 after the text is typed, so the next check finds the
				// missing rating and not the text.
				fur.setRating(0);
			} else if (say.startsWith("请为皮草")) {
				fur.setRating(4);
			} else if (say.startsWith("商家评论")) {
				Steps.type(save, R.id.evaluation_save_editText_merchant_evaluation_content, "发货快");
				seller.setRating(0);
			} else
				seller.setRating(5);
		}
		Steps.tap(save, R.id.evaluation_save_button_submit_evaluation_data);
		Dialog thanks = Steps.messageDialog();
		assertEquals("您的评论已提交，感谢您的参与", Steps.dialogMessage());
		confirm(thanks);
		assertTrue(save.isFinishing());
		// An evaluated order moves to send state 3 and the evaluation row holds the chosen 4 stars
		// and the merchant text.
		assertEquals("3", b.store.row("saleOrder", "orderId", "PM00000004").get("sendState"));
		Map<String, Object> e = b.store.row("evaluation", "auctionId", "9");
		assertEquals("4", e.get("leatherStars"));
		assertEquals("发货快", e.get("busContent"));
	}

	@Test
	public void askForRefundOfAuctionOrder() {
		Activity refund = order(4, 1, R.id.order_item_evaluate_button_skip_refund);
		// The refund screen shows the order price, 800.
		assertEquals("¥800", Steps.text(refund, R.id.refund_textview_refund_price));
		Steps.tap(refund, R.id.refund_button_submit);
		// An empty reason is rejected before any confirmation is asked for.
		assertEquals("请输入退款原因！", Steps.toast());
		Steps.type(refund, R.id.refund_editText_refund_cause, "毛色与描述不符");
		Steps.tap(refund, R.id.refund_button_submit);
		Dialog sure = Steps.messageDialog();
		assertEquals("是否提交退货申请？", Steps.dialogMessage());
		confirm(sure);
		assertEquals("申请已提交，请等待审核...", Steps.toast());
		assertTrue(refund.isFinishing());
		// The refund request moves the order to send state 4 and stores the reason under the order
		// number.
		assertEquals("4", b.store.row("saleOrder", "orderId", "PM00000004").get("sendState"));
		assertEquals("毛色与描述不符", b.store.row("cancelOrder", "orderNo", "PM00000004").get("reason"));
	}

	@Test
	public void readMyAuctionEvaluations() {
		Activity list = mine(R.id.personal_center_layout_skip_MyComment, R.id.my_evaluate_layout_skip_auction);
		AbsListView rows = list(list, R.id.evaluate_list_listview_evaluate_list);
		// User 1 has one auction evaluation in the store.
		assertEquals(1, rows.getCount());
		assertEquals("蓝宝石公貂皮（30张/标）", text(row(rows, 0), R.id.evaluate_list_item_textview_name));
		Steps.tap(row(rows, 0).findViewById(R.id.evaluate_list_item_button_skip_evaluate_detail));
		Activity detail = Steps.next(list);
		assertEquals(EvaluationDetailActivity.class, detail.getClass());
		assertEquals("商家：北方皮草行", Steps.text(detail, R.id.evaluate_detail_textView_teacher));
		// The detail screen shows the stored star ratings, 5 for the fur and 4 for the merchant.
		assertEquals(5f, ((RatingBar) detail.findViewById(R.id.evaluate_detail_ratingBar_product_star)).getRating(), 0);
		assertEquals(4f, ((RatingBar) detail.findViewById(R.id.evaluate_detail_ratingBar_merchant_star)).getRating(), 0);
		assertEquals("发货及时，包装严实，客服回复很快。", Steps.text(detail, R.id.evaluate_detail_textView_merchant_evaluate_content));
	}

	@Test
	public void myAuctionEvaluationsWhenTheNetworkFails() {
		// Nine more evaluations of user 1 make ten, exactly one page, so page two starts empty.
		for (int i = 0; i < 9; i++)
			b.store.insert("evaluation", "evaluationId", Backend.map("userId", "1", "auctionId", "" + (i + 1)));
		Activity evaluations = mine(R.id.personal_center_layout_skip_MyComment, R.id.my_evaluate_layout_skip_auction);
		View pull = evaluations.findViewById(R.id.evaluate_list_pull_refresh);
		AbsListView list = list(evaluations, R.id.evaluate_list_listview_evaluate_list);
		Steps.down("auction/findAuctionEvaByUserId");
		Steps.pull(pull, true);
		assertFalse(Steps.spinning(pull));
		Steps.up("auction/findAuctionEvaByUserId");
		Steps.pull(pull, true);
		assertEquals(10, list.getCount());
		Steps.down("auction/findAuctionEvaByUserId");
		row(list, 9);
		Steps.pull(pull, false);
		assertFalse(Steps.spinning(pull));
		Steps.up("auction/findAuctionEvaByUserId");
		Steps.pull(pull, false);
		// A second page with no rows leaves the count at 10.
		assertEquals(10, list.getCount());
		// One more evaluation gives page two a row: 10 + 1 = 11.
		b.store.insert("evaluation", "evaluationId", Backend.map("userId", "1", "auctionId", "10"));
		Steps.pull(pull, false);
		assertEquals(11, list.getCount());
		Steps.refreshLaidOut(pull, list);
		// A reload during layout leaves page one only.
		assertEquals(10, list.getCount());
	}

	@Test
	public void favouriteAuctions() {
		Activity favourites = mine(R.id.personal_center_layout_skip_MyFavorites, R.id.myfavorites_layout_skip_favorites_auction);
		AbsListView list = list(favourites, R.id.favorites_auction_listView_list);
		assertEquals(1, list.getCount());
		assertEquals("正在进行", text(row(list, 0), R.id.favorites_auction_item_button_state));
		Steps.tap(row(list, 0));
		assertEquals("1", Steps.started(favourites).getStringExtra("auctionId"));
		Steps.tap(row(list, 0).findViewById(R.id.favorites_auction_item_button_cancel_favorites));
		// The cancel removes user 1's favourite of lot 1 from the store, and the empty list shows
		// its hint.
		assertNull(favourite("1"));
		assertTrue(shown(favourites, R.id.favorites_auction_textView_hint));
	}

	@Test
	public void favouriteAuctionsWhenTheNetworkFails() {
		// Favourites of lots 2 to 12 add eleven to the existing one: twelve in all, so page two
		// has 2.
		for (int i = 2; i <= 12; i++)
			b.store.insert("favourite", "id", Backend.map("employeeId", "1", "type", "1", "targetId", "" + i, "addDate", "2015-05-16 08:00:00"));
		Activity hub = mine(R.id.personal_center_layout_skip_MyFavorites);
		Steps.tap(hub, R.id.myfavorites_layout_skip_favorites_auction);
		// Built from the intent the hub started, so the test holds the controller and can pause
		// and resume the screen.
		ActivityController<FavoritesAuctionActivity> screen = Robolectric.buildActivity(FavoritesAuctionActivity.class, Steps.started(hub)).setup();
		Steps.settle();
		Activity favourites = screen.get();
		View pull = favourites.findViewById(R.id.favorites_auction_list_pull_refresh);
		AbsListView list = list(favourites, R.id.favorites_auction_listView_list);
		assertEquals(10, list.getCount());
		// A failed delete closes the loading dialog and shows the timeout toast; the row stays.
		Steps.down("favourite/deleteFavourite");
		Steps.tap(row(list, 0).findViewById(R.id.favorites_auction_item_button_cancel_favorites));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络请求超时！！请稍后再试...", Steps.toast());
		Steps.up("favourite/deleteFavourite");
		Steps.down("favourite/findFavouriteList");
		row(list, 9);
		Steps.pull(pull, false);
		assertFalse(Steps.spinning(pull));
		// A refused page-two load must also stop the spinner.
		b.instead("favourite/findFavouriteList", r -> Backend.fail("请先登录"));
		Steps.pull(pull, false);
		assertFalse(Steps.spinning(pull));
		Steps.up("favourite/findFavouriteList");
		Steps.pull(pull, false);
		// 10 + 2 = 12 once the path works again.
		assertEquals(12, list.getCount());
		Steps.refreshLaidOut(pull, list);
		assertEquals(10, list.getCount());
		screen.pause().resume();
		Steps.reloaded(list);
		assertEquals(10, list.getCount());
		Steps.down("favourite/findFavouriteList");
		// The delete works but the reload that follows fails, so the list ends with no rows.
		Steps.tap(row(list, 0).findViewById(R.id.favorites_auction_item_button_cancel_favorites));
		Steps.reloaded(list);
		assertEquals(0, list.getCount());
	}

	// --- little helpers ---

	/** Home tab → the auction picture → the lot list. */
	private static Activity lots() {
		// Each call opens a new main frame on the home tab.
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_homepage);
		Steps.tap(Steps.tabPage(main).findViewById(R.id.homepage_imageview_skip_auction));
		return Steps.next(main);
	}

	/** The lot shown at a position of the list, opened by a tap. */
	private static Activity lot(Activity list, int position) {
		// The row is scrolled into view first, since only laid-out rows can be tapped.
		Steps.tap(row(list(list, R.id.product_list_gridview), position));
		return Steps.next(list);
	}

	/** A row of the personal tab, tapped by the logged-in test user. */
	private static Activity mine(int id) {
		// Logs user 1 in on every call, so callers need no login of their own.
		Steps.loggedIn("1", "13812345678");
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_personal);
		Steps.tap(Steps.tabPage(main).findViewById(id));
		return Steps.next(main);
	}

	/** A row of the personal tab, then a row of the screen that opens. */
	private static Activity mine(int id, int then) {
		// The hub screen that the first tap opens, then the screen its row opens.
		Activity hub = mine(id);
		Steps.tap(hub, then);
		return Steps.next(hub);
	}

	private static AbsListView list(Activity a, int id) {
		return (AbsListView) a.findViewById(id);
	}

	/** Personal tab → my auctions → auction orders. */
	private static Activity orders() {
		return mine(R.id.personal_center_layout_auction, R.id.myauction_layout_skip_order);
	}

	/** Auction orders: a button of a row of a tab, and the screen it opens. */
	private static Activity order(int tab, int position, int button) {
		Activity orders = orders();
		Steps.tap(row(tab(orders, tab), position).findViewById(button));
		return Steps.next(orders);
	}

	/** Taps the title of an order tab; its list. */
	private static AbsListView tab(Activity orders, int i) {
		// The title is tapped first so the tab's fragment has a view to search.
		Steps.tap(title(orders, i));
		ViewPager pager = (ViewPager) orders.findViewById(R.id.order_mainframe_viewpager);
		// getItem(i) of the pager's adapter gives the fragment whose view holds the tab's list.
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
		return (AbsListView) firstList(page);
	}

	/** The title of an order tab. */
	private static View title(Activity orders, int i) {
		// Tab titles sit at even child indexes of the row, so tab 3's title is child 6.
		return ((ViewGroup) orders.findViewById(R.id.ll_main)).getChildAt(2 * i);
	}

	/**
	 * Depth-first search in child order; it returns the first list found, or null when the tree
	 * has none.
	 */
	private static View firstList(View v) {
		if (v instanceof AbsListView)
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = firstList(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** The row at a position, scrolled into view. */
	private static View row(AbsListView list, int position) {
		// Selecting and settling lays the row out; the child index is counted from the first
		// visible row, so position 9 with row 6 first visible is child 3.
		list.setSelection(position);
		Steps.settle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Picks rows of the filter's choice dialog and confirms it. */
	private static void pick(int... positions) {
		// The choice dialog is the latest one shown.
		Dialog d = ShadowDialog.getLatestDialog();
		AbsListView list = (AbsListView) d.findViewById(R.id.activity_product_parameter_filtrate_listView_list);
		for (int p : positions)
			list.performItemClick(row(list, p), p, p);
		Steps.tap(d.findViewById(R.id.activity_product_parameter_filtrate_button_confirm));
	}

	private static void confirm(Dialog d) {
		// Steps.tap also lets the confirm's work run.
		Steps.tap(d.findViewById(R.id.public_dialog_box_button_confirm));
	}

	/** Taps the dialog's confirm and lets nothing run yet. */
	private static void confirmOnly(Dialog d) {
		// Tests that hold a request use this and then check the state before anything has settled.
		d.findViewById(R.id.public_dialog_box_button_confirm).performClick();
	}

	/** Pulls a list inside a pull-to-refresh view: down from its top reloads, up from its end loads the next page. */
	private static void pull(AbsListView list, boolean down) {
		// The list must sit at its top for a downward pull and at its last row for an upward one.
		list.setSelection(down ? 0 : list.getCount() - 1);
		Steps.settle();
		Steps.pull((View) list.getParent(), down);
	}

	/**
	 * Returns the text of the first of the ids found under root, so one call fits both row
	 * layouts; null when none is found.
	 */
	private static String text(View root, int... ids) {
		for (int id : ids)
			if (root.findViewById(id) != null)
				return ((TextView) root.findViewById(id)).getText().toString();
		return null;
	}

	private static boolean shown(Activity a, int id) {
		// isShown is false when the view or any ancestor is hidden.
		return a.findViewById(id).isShown();
	}

	/** Lets the app's handler clocks run for some seconds. */
	private static void later(int seconds) {
		// Moves the main looper's clock by the given seconds, so delayed posts and timers due in
		// that time run.
		shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
		Steps.settle();
	}

	/** Submits an Alipay payment; the stand-in answers on its own thread. */
	private static void alipay(Activity pay) {
		// Counts the toasts before the tap and polls up to 100 × 50 ms for a new one, because the
		// payment answer arrives off the main thread.
		int toasts = ShadowToast.shownToastCount();
		Steps.tap(pay, R.id.select_pay_mode_button_submit_pay);
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts; i++)
			Steps.wait(50);
	}

	/** Submits a UnionPay payment: the plug-in screen that opens with the trade number. */
	private static Activity unionPay(Activity pay) {
		// The plug-in screen must be the library's pay activity.
		Steps.tap(pay, R.id.select_pay_mode_button_submit_pay);
		Activity plugin = Steps.next(pay);
		assertEquals(PayActivity.class, plugin.getClass());
		return plugin;
	}

	/** Another bidder (user 2) takes the lead at a price. */
	private void outbid(String auctionId, String price) {
		// Changes the lot's price and leader to user 2 in the store; the app sees it on its next
		// refresh.
		Map<String, Object> a = b.store.row("auction", "auctionId", auctionId);
		a.put("currentPrice", price);
		a.put("employeeId", "2");
	}

	/** Ticks a box of the lot screen on (toast, box text, user 1's favourite of the lot) and off again. */
	private void toggle(Activity lot, int box, String auctionId, String on, String ticked, String off) {
		// The first tap must add the favourite and the second remove it, each with its own toast.
		Steps.tap(lot, box);
		assertEquals(on, Steps.toast());
		assertEquals(ticked, Steps.text(lot, box));
		assertNotNull(favourite(auctionId));
		Steps.tap(lot, box);
		assertEquals(off, Steps.toast());
		assertNull(favourite(auctionId));
	}

	/** User 1's auction favourite of a lot (null when none). */
	private Map<String, Object> favourite(String auctionId) {
		// Scans user 1's favourites for type 1 and the lot's id as target.
		for (Map<String, Object> f : b.store.rows("favourite", "employeeId", "1"))
			if ("1".equals(f.get("type")) && auctionId.equals(f.get("targetId")))
				return f;
		return null;
	}
}
