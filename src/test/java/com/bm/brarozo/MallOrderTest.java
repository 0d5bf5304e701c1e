/*
 * Tests mall ordering under Robolectric: the confirm screen reached by buying now, its pay modes
 * and address choice, then my mall orders across five tabbed pages. Each test gets a fresh
 * Steps.server() backend with user 1 logged in, and reads order states back through order. The
 * helpers chain: ordersTapped taps the Personal row, orders or keptOrders open the screen, tab
 * picks a page, and pull or tapFirst act on it. Failure tests switch the list path down and up or
 * hold a call with Steps.held, sometimes leaving the screen meanwhile; unpaid restores the shared
 * PayTask.answer after every test.
 */
package com.bm.brarozo;

import static com.bm.brarozo.CartTest.inDialog;
import static com.bm.brarozo.CartTest.nth;
import static com.bm.brarozo.CartTest.payMode;
import static com.bm.brarozo.CartTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alipay.sdk.app.PayTask;
import com.bm.brarozo.activity.MainFrameActivity;
import com.brarozo.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubserver.Backend;

/** Confirming and paying a mall order, then my mall orders through their states. */
@RunWith(RobolectricTestRunner.class)
public class MallOrderTest {
	/**
	 * The answer PayTask gives by default, saved when the class loads so unpaid() can put it back
	 * after a test changes it.
	 */
	private static final String UNPAID = PayTask.answer;
	/**
	 * Path that every orders page loads its list from; the failure tests switch it down and up.
	 */
	private static final String LIST = "settlementorder/queryByOrderState";
	private Backend backend;

	@Before
	public void setUp() {
		backend = Steps.server();
		// User 1 is logged in for every test; confirmACommodityOrderAndPay switches to user 2.
		Steps.loggedIn("1", "13812345678");
	}

	@After
	public void unpaid() {
		// Restores the shared static answer, which payAnUnpaidOrder sets to a success, so later
		// tests see the default again.
		PayTask.answer = UNPAID;
	}

	/**
	 * Stored mallOrder row with this settlementId; tests read its orderState after each action.
	 */
	private Map<String, Object> order(String id) {
		return backend.store.row("mallOrder", "settlementId", id);
	}

	/** The confirm screen of "buy now" for the newest commodity of the commodity list. */
	private static Activity buyNow() {
		// Confirming the count dialog unchanged buys one unit, and the next screen started from
		// the detail is the confirm screen.
		Activity detail = CartTest.listDetail();
		Steps.tap(detail, R.id.commodity_details_button_skip_verify_order);
		Steps.tap(inDialog(R.id.commodity_detail_add_count_button_confirm));
		return Steps.next(detail);
	}

	private static void item(ListView lv, int position) {
		// Clicks with a row view the adapter builds fresh rather than an on-screen child, so the
		// position does not need to be laid out; settle lets the click's work finish.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		Steps.settle();
	}

	/** My mall orders, from the Personal tab. */
	private static Activity orders() {
		return Steps.next(ordersTapped());
	}

	/** My mall orders as orders() opens them, its first list still loading, with the controller that takes the screen away. */
	private static ActivityController<Activity> keptOrders() {
		// Steps.kept returns the controller, so a test can take the screen away with Steps.leave
		// while a call is held.
		return Steps.kept(ordersTapped());
	}

	/** The Personal tab, its row to my mall orders tapped. */
	private static MainFrameActivity ordersTapped() {
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_personal);
		Steps.tap(Steps.tabPage(main).findViewById(R.id.personal_center_layout_skip_MyBuyFur));
		return main;
	}

	/** Pulls the list of an orders page: down from its top reloads, up from its end loads the next page. */
	private static void pull(View page, boolean down) {
		ListView list = (ListView) page.findViewById(R.id.commodity_order_all_listview_commodity_list);
		// Pulling down needs the list at its top and pulling up needs it at its last row; settle
		// lays the list out before the pull.
		list.setSelection(down ? 0 : list.getCount() - 1);
		Steps.settle();
		Steps.pull(page.findViewById(R.id.commodity_order_all_list_pull_refresh), down);
	}

	/** Taps the n-th tab title (全部, 待付款, 待发货, 待收货, 待评价) and gives its page. */
	private static View tab(Activity orders, int n) {
		// The tab titles carry the ids 0 to 4, so n goes straight to findViewById; the fragment of
		// the pager's current item then supplies the page's view.
		Steps.tap(orders.findViewById(n));
		ViewPager pager = (ViewPager) orders.findViewById(R.id.order_mainframe_viewpager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	/** Taps the first shown button with this id on an orders page; gives the intent of the screen it starts. */
	private static Intent tapFirst(Activity orders, View page, int id) {
		Steps.tap(nth(page, id, 0));
		return Steps.started(orders);
	}

	@Test
	public void confirmACommodityOrderAndPay() {
		// User 2 already has a default address, so the confirm screen shows a consignee and an
		// address at once.
		Steps.loggedIn("2", "13987654321");
		Activity verify = buyNow();
		assertEquals("李娜", Steps.text(verify, R.id.verify_commodity_order_textview_consignee));
		assertEquals("浙江省 杭州市 西湖区 文三路八号", Steps.text(verify, R.id.verify_commodity_order_textview_address_detail));
		assertEquals("支付宝支付", Steps.text(verify, R.id.verify_commodity_order_select_pay_mode_textView_checked_name));
		// The zhongxin mode only toasts that it is not ready and pays nothing.
		payMode(verify, R.id.verify_commodity_order_select_pay_mode_relativeLayout_zhongxin);
		Steps.tap(verify, R.id.verify_commodity_order_button_verify_pay);
		assertEquals("此支付功能正在开发，请选择其他支付方式", Steps.toast());
		// Alipay answers unpaid: the order waits for payment
		payMode(verify, R.id.verify_commodity_order_select_pay_mode_relativeLayout_alipay);
		Steps.tap(verify, R.id.verify_commodity_order_button_verify_pay);
		// The Alipay call is given time to answer; with the default answer it reports a cancel,
		// the new order 8 stays in state "5", and the screen stays open.
		Steps.wait(100);
		assertEquals("用户取消了支付", Steps.toast());
		assertEquals("5", order("8").get("orderState"));
		assertFalse(verify.isFinishing());
		// UnionPay: the plug-in answers cancel, then (set by this test) success
		payMode(verify, R.id.verify_commodity_order_select_pay_mode_relativeLayout_uppay);
		Steps.tap(verify, R.id.verify_commodity_order_button_verify_pay);
		Intent plugin = Steps.started(verify);
		// Backing out of the UnionPay plug-in counts as a cancel, so the order is still "5".
		Steps.back(Steps.open(plugin), verify);
		assertEquals("用户取消了支付", Steps.toast());
		assertEquals("5", order("8").get("orderState"));
		// The plug-in's result arrives with request code 10 and pay_result "success": the order
		// becomes "1" and the confirm screen finishes.
		shadowOf(verify).receiveResult(plugin, 10, new Intent().putExtra("pay_result", "success"));
		Steps.settle();
		assertEquals("支付成功！", Steps.toast());
		assertEquals("1", order("8").get("orderState"));
		assertTrue(verify.isFinishing());
	}

	@Test
	public void confirmScreenAsksForAnAddressTakesANewOneOrAnotherPicked() {
		Activity verify = buyNow();
		// User 1 has no address yet, so paying is refused with a toast.
		Steps.tap(verify, R.id.verify_commodity_order_button_verify_pay);
		assertEquals("请添加收货地址", Steps.toast());
		Steps.tap(verify, R.id.verify_commodity_order_button_skip_add_address);
		Intent started = Steps.started(verify);
		Activity add = Steps.open(started);
		Steps.type(add, R.id.address_save_update_edittext_consignee, "张伟");
		Steps.type(add, R.id.address_save_update_edittext_phone, "13812345678");
		Steps.type(add, R.id.address_save_update_edittext_postcode, "310012");
		Steps.type(add, R.id.address_save_update_edittext_detail, "大营镇皮毛城");
		Steps.tap(add, R.id.address_save_update_button_select_province_city_area);
		// The area dialog is used three times, each time taking the first entry of the level it
		// lists.
		for (int i = 0; i < 3; i++)
			item((ListView) inDialog(R.id.address_save_update_pca_list_listView), 0);
		Steps.tap(add, R.id.address_save_update_button_submit);
		assertEquals("增加成功！", Steps.toast());
		// Back from the add screen, the new address is shown on the confirm screen as its default.
		Steps.back(add, verify);
		assertEquals("张伟", Steps.text(verify, R.id.verify_commodity_order_textview_consignee));
		assertEquals(View.VISIBLE, verify.findViewById(R.id.verify_commodity_order_layout_have_default_address).getVisibility());
		// another address, picked from the list
		CartTest.address(backend, "1");
		// The second of user 1's stored addresses is marked non-default, and the list's second
		// entry is then picked.
		backend.store.rows("address", "userId", "1").get(1).put("isDef", "0");
		Steps.tap(verify, R.id.verify_commodity_order_layout_update_default_address);
		started = Steps.started(verify);
		Activity list = Steps.open(started);
		Steps.tap(nth(list.getWindow().getDecorView(), R.id.address_list_item_linearLayout_address_main, 1));
		Steps.back(list, verify);
		assertEquals("浙江省 杭州市 西湖区 文三路100号", Steps.text(verify, R.id.verify_commodity_order_textview_address_detail));
		// Offline payment creates order 8 with the picked address, and that address is what its
		// store row holds.
		payMode(verify, R.id.verify_commodity_order_select_pay_mode_relativeLayout_offline);
		Steps.tap(verify, R.id.verify_commodity_order_button_verify_pay);
		assertEquals("浙江省 杭州市 西湖区 文三路100号", order("8").get("address"));
	}

	@Test
	public void myMallOrders() {
		Activity orders = orders();
		assertEquals("我的买皮订单", Steps.text(orders, R.id.public_tv_title));
		// Each tab is checked against the seeded orders: the unpaid order's cancel button, a
		// subtotal of ￥640, the payment date and offline label of paid orders, a receipt button,
		// and a fur awaiting review.
		View all = tab(orders, 0);
		assertEquals("北方皮草行", Steps.text(all, R.id.commodity_order_all_item_textView_merchant));
		assertEquals("取消订单", shown(all, R.id.commodity_order_all_item_no_payment_button_cancel_order, 0));
		View unpaid = tab(orders, 1);
		assertEquals("￥640", Steps.text(unpaid, R.id.commodity_order_all_item_textView_sub_totalprice));
		View paid = tab(orders, 2);
		assertEquals("付款时间：2015-05-15 10:20:30", shown(paid, R.id.commodity_order_all_item_shipments_textView_payment_date, 0));
		assertEquals("线下支付", shown(paid, R.id.commodity_order_all_item_shipments_textView_payment_date, 1));
		View toReceive = tab(orders, 3);
		assertEquals("确认收货", shown(toReceive, R.id.commodity_order_all_item_receipt_button_verify_receipt, 0));
		View toReview = tab(orders, 4);
		assertEquals("东北貉子皮", Steps.text(toReview, R.id.commodity_order_all_item_list_item_textView_name));
		// an order's detail
		item((ListView) nth(toReceive, R.id.commodity_order_all_item_listView_list, 0), 0);
		Activity detail = Steps.next(orders);
		assertEquals("订单详情", Steps.text(detail, R.id.public_tv_title));
		assertEquals("P2015051214000000002", Steps.text(detail, R.id.commodity_order_detail_textView_paymentNo));
		assertEquals("浙江省 杭州市 西湖区 文三路100号", Steps.text(detail, R.id.commodity_order_detail_textview_address_detail));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.commodity_order_detail_LinearLayout_receipt_order).getVisibility());
	}

	/** The pages 全部 and 待评价 when loads fail: the pull ends and a failed page is asked for again; the list hears of its cleared rows; leaving while a list loads. */
	@Test
	public void myMallOrdersWhenTheNetworkFails() {
		// Ten copies of order 4 are stored without their key, so each insert becomes a new order;
		// order 4 awaits review, so 全部 grows to 16 rows and 待评价 to 11, as asserted below.
		for (int i = 0; i < 10; i++) {
			Map<String, Object> copy = new HashMap<>(order("4"));
			copy.remove("settlementId");
			backend.store.insert("mallOrder", "settlementId", copy);
		}
		// The list path is down when the screen opens, so 全部's first load fails.
		Steps.down(LIST);
		Activity orders = orders();
		// 全部 failed its first load; 待评价 loads when shown
		for (int n : new int[] { 0, 4 }) {
			View page = tab(orders, n);
			View pull = page.findViewById(R.id.commodity_order_all_list_pull_refresh);
			ListView list = (ListView) page.findViewById(R.id.commodity_order_all_listview_commodity_list);
			Steps.up(LIST);
			// On each page: a reload to 10 rows, a failed next page that must stop the spinner,
			// the same page asked for again (16 or 11 rows), a failed refresh, a refused refresh,
			// then a good refresh followed by a laid-out one that leaves 10 rows.
			pull(page, true);
			assertFalse(Steps.spinning(pull));
			assertEquals(10, list.getCount());
			Steps.down(LIST);
			pull(page, false);
			assertFalse(Steps.spinning(pull));
			Steps.up(LIST);
			pull(page, false);
			assertEquals(n == 0 ? 16 : 11, list.getCount());
			Steps.down(LIST);
			pull(page, true);
			assertFalse(Steps.spinning(pull));
			backend.instead(LIST, r -> Backend.fail("系统繁忙"));
			pull(page, true);
			assertFalse(Steps.spinning(pull));
			Steps.up(LIST);
			pull(page, true);
			Steps.refreshLaidOut(pull, list);
			assertEquals(10, list.getCount());
			// back from paying or reviewing an order, the page reloads
			Intent done = tapFirst(orders, page, n == 0 ? R.id.commodity_order_all_item_no_payment_button_skip_payment
					: R.id.commodity_order_all_item_evaluate_button_skip_evaluate);
			shadowOf(orders).receiveResult(done, n == 0 ? 1010 : 1030, null);
			Steps.reloaded(list);
			assertEquals(10, list.getCount());
		}
		// the user leaves while the list of 全部 or 待评价 loads; the network then fails or the server refuses
		for (Backend.Api answer : new Backend.Api[] { null, r -> Backend.fail("系统繁忙") }) {
			// A held call is answered as a lost network (null) or as a refusal; the first round
			// leaves while 全部's first load waits, and the second opens a kept screen with the path
			// up, starts the load of tab 4 (待评价) and leaves during it.
			CountDownLatch gate = Steps.held(LIST, answer);
			Steps.leave(keptOrders(), gate);
			Steps.up(LIST);
			ActivityController<Activity> kept = keptOrders();
			Steps.settle();
			gate = Steps.held(LIST, answer);
			kept.get().findViewById(4).performClick();
			Steps.leave(kept, gate);
		}
	}

	@Test
	public void cancelAnUnpaidOrder() {
		View all = tab(orders(), 0);
		Steps.tap(nth(all, R.id.commodity_order_all_item_no_payment_button_cancel_order, 0));
		// Tapping the third reason row checks its own box only, and the first box stays unchecked.
		Steps.tap(inDialog(R.id.cancel_order_dialog_linearLayout3));
		assertTrue(((CheckBox) inDialog(R.id.cancel_order_dialog_checkBox3)).isChecked());
		assertFalse(((CheckBox) inDialog(R.id.cancel_order_dialog_checkBox1)).isChecked());
		Steps.tap(inDialog(R.id.cancel_order_dialog_confirm));
		assertEquals("取消订单成功", Steps.toast());
		// Order 1 ends in the cancelled state "7", and its row shows the cancelled layout.
		assertEquals("7", order("1").get("orderState"));
		assertEquals(View.VISIBLE, nth(all, R.id.commodity_order_all_item_linearLayout_cancel_order, 0).getVisibility());
	}

	/** The user leaves my mall orders while the cancel is under way; the server then cancels, or the network fails. */
	@Test
	public void leaveWhileTheCancelIsSent() {
		// Two rounds: the held cancel is answered with success, then lost, and each time the
		// screen is destroyed before the answer arrives.
		for (Backend.Api answer : new Backend.Api[] { r -> Backend.ok(), null }) {
			ActivityController<Activity> kept = keptOrders();
			Steps.settle();
			Steps.tap(nth(tab(kept.get(), 0), R.id.commodity_order_all_item_no_payment_button_cancel_order, 0));
			// A reason is chosen first; performClick sends the cancel without settling, so the
			// call is still held when the screen leaves.
			Steps.tap(inDialog(R.id.cancel_order_dialog_linearLayout1));
			CountDownLatch gate = Steps.held("settlementorder/cancelOrder", answer);
			inDialog(R.id.cancel_order_dialog_confirm).performClick();
			Steps.leave(kept, gate);
		}
	}

	@Test
	public void payAnUnpaidOrder() {
		Activity orders = orders();
		View unpaid = tab(orders, 1);
		Intent started = tapFirst(orders, unpaid, R.id.commodity_order_all_item_no_payment_button_skip_payment);
		Activity pay = Steps.open(started);
		assertEquals("订单支付", Steps.text(pay, R.id.public_tv_title));
		// UnionPay first: backing out of the plug-in leaves order 1 unpaid in state "5".
		Steps.tap(pay, R.id.select_pay_mode_commodity_relativeLayout_uppay);
		Steps.tap(pay, R.id.select_pay_mode_commodity_button_submit_pay);
		Intent plugin = Steps.started(pay);
		Steps.back(Steps.open(plugin), pay);
		assertEquals("用户取消了支付", Steps.toast());
		assertEquals("5", order("1").get("orderState"));
		// An answer with resultStatus 9000 makes the next Alipay payment succeed; unpaid()
		// restores the default after the test.
		PayTask.answer = "resultStatus={9000};memo={};result={}";
		Steps.tap(pay, R.id.select_pay_mode_commodity_relativeLayout_alipay);
		Steps.tap(pay, R.id.select_pay_mode_commodity_button_submit_pay);
		Steps.wait(100);
		assertEquals("支付成功！", Steps.toast());
		assertEquals("1", order("1").get("orderState"));
		// The orders screen gets 1010 back; on return, the unpaid page shows its hint.
		assertEquals(1010, shadowOf(pay).getResultCode());
		Steps.back(pay, orders);
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.commodity_order_all_textView_hint).getVisibility());
	}

	@Test
	public void returnGoods() {
		Activity orders = orders();
		View paid = tab(orders, 2);
		Intent started = tapFirst(orders, paid, R.id.commodity_order_all_item_shipments_button_skip_sales_return);
		Activity ret = Steps.open(started);
		assertEquals("雪域狐皮专营", Steps.text(ret, R.id.commodity_sales_return_textView_merchant));
		// An empty reason is refused with a toast before any dialog appears.
		Steps.tap(ret, R.id.commodity_sales_return_button_submint);
		assertEquals("请输入退货原因！", Steps.toast());
		Steps.type(ret, R.id.commodity_sales_return_editText_reason, "毛色与描述不符");
		Steps.tap(ret, R.id.commodity_sales_return_button_submint);
		Steps.tap(inDialog(R.id.public_dialog_box_button_confirm));
		assertEquals("申请已提交，请等待审核...", Steps.toast());
		Steps.back(ret, orders);
		// Order 2 is now "8" and has left the paid page, whose first shown payment text now
		// belongs to another order; 全部 lists it under return review.
		assertEquals("8", order("2").get("orderState"));
		assertEquals("线下支付", shown(paid, R.id.commodity_order_all_item_shipments_textView_payment_date, 0));
		assertEquals("退货审核中", shown(tab(orders, 0), R.id.commodity_order_all_item_textView_sales_return_info, 0));
	}

	@Test
	public void confirmReceipt() {
		View toReceive = tab(orders(), 3);
		Steps.tap(nth(toReceive, R.id.commodity_order_all_item_receipt_button_verify_receipt, 0));
		// Confirming the dialog moves order 3 to state "3", and the receive page then shows its
		// hint.
		assertEquals("是否确定已经收到货？", Steps.dialogMessage());
		Steps.tap(inDialog(R.id.public_dialog_box_button_confirm));
		assertEquals("3", order("3").get("orderState"));
		assertEquals(View.VISIBLE, toReceive.findViewById(R.id.commodity_order_all_textView_hint).getVisibility());
	}

	/** The user leaves my mall orders while the receipt from 全部 is under way; the server then refuses, or the network fails. */
	@Test
	public void leaveWhileTheReceiptIsSent() {
		for (Backend.Api answer : new Backend.Api[] { r -> Backend.fail("订单当前状态不能确认收货"), null }) {
			ActivityController<Activity> kept = keptOrders();
			Steps.settle();
			// 全部 is scrolled to its fourth row so that a row with a receipt button is laid out for
			// nth.
			View all = tab(kept.get(), 0);
			((ListView) all.findViewById(R.id.commodity_order_all_listview_commodity_list)).setSelection(3);
			Steps.settle();
			Steps.tap(nth(all, R.id.commodity_order_all_item_receipt_button_verify_receipt, 0));
			CountDownLatch gate = Steps.held("settlementorder/orderConfirm", answer);
			// performClick without settling keeps the held orderConfirm call pending when
			// Steps.leave destroys the screen.
			inDialog(R.id.public_dialog_box_button_confirm).performClick();
			Steps.leave(kept, gate);
		}
	}

	@Test
	public void trackTheParcel() throws Exception {
		Activity orders = orders();
		Activity logistics = Steps.open(tapFirst(orders, tab(orders, 3), R.id.commodity_order_all_item_receipt_button_skip_logistics));
		assertEquals("物流信息", Steps.text(logistics, R.id.public_tv_title));
		// The WebView's last URL names the carrier and tracking number; fetching it returns the
		// trace, and the same query for another carrier returns the no-information page.
		String url = shadowOf((WebView) logistics.findViewById(R.id.logistics_info_webView)).getLastLoadedUrl();
		assertEquals("http://www.kuaidi100.com/query?type=shunfeng&postid=SF1000123456", url);
		assertTrue(Steps.fetch(url).contains("<p>2015-05-13 21:10:00 快件在途中，发往 北京顺义集散中心</p>"));
		assertEquals("<html><body>暂无物流信息</body></html>", Steps.fetch(url.replace("shunfeng", "yuantong")));
	}

	@Test
	public void reviewAReceivedOrderAndListMyMallReviews() {
		Activity orders = orders();
		Intent started = tapFirst(orders, tab(orders, 4), R.id.commodity_order_all_item_evaluate_button_skip_evaluate);
		Activity review = Steps.open(started);
		// Submitting without a merchant comment is refused with a toast.
		Steps.tap(review, R.id.commodity_evaluate_save_button_submint);
		assertEquals("请给商家评论", Steps.toast());
		Steps.type(review, R.id.commodity_evaluate_save_editText_merchant_content, "发货快，皮子好");
		Steps.tap(review, R.id.commodity_evaluate_save_button_submint);
		assertEquals("提交评论成功", Steps.toast());
		// 1030 is the code the orders page reloads on; order 4 moves to the reviewed state "9",
		// and the new comment is the second mallComment row of settlement 4.
		assertEquals(1030, shadowOf(review).getResultCode());
		Steps.back(review, orders);
		assertEquals("9", order("4").get("orderState"));
		assertEquals("发货快，皮子好", backend.store.rows("mallComment", "settlementId", "4").get(1).get("commonttext"));
		// my mall reviews: Personal → 我的评价 → 买皮评价
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_personal);
		Steps.tap(Steps.tabPage(main).findViewById(R.id.personal_center_layout_skip_MyComment));
		Activity mine = Steps.next(main);
		Steps.tap(mine, R.id.my_evaluate_layout_skip_commodity);
		Activity list = Steps.next(mine);
		assertEquals("东北貉子皮", Steps.text(list, R.id.commodity_order_all_item_list_item_textView_name));
		assertEquals(View.VISIBLE, list.findViewById(R.id.commodity_order_all_item_evaluate_textView_finish_evaluate).getVisibility());
	}

	@Test
	public void reviewEachFurOfAnOrderWhileTheListReusesItsRows() {
		((List<Object>) order("4").get("lines")).add(Backend.map("leatherId", "10", "buyNum", "1", "leatherPrice", "90", "shoppid", ""));
		// Order 4 gets a second fur line (leatherId 10) next to its first fur (leatherId 9), so
		// the review list has two rows.
		Activity orders = orders();
		Activity review = Steps.open(tapFirst(orders, tab(orders, 4), R.id.commodity_order_all_item_evaluate_button_skip_evaluate));
		ListView lv = (ListView) review.findViewById(R.id.commodity_evaluate_save_listView_list);
		View first = lv.getChildAt(0), second = lv.getChildAt(1);
		((EditText) first.findViewById(R.id.evaluation_save_item_editText_commodity_content)).setText("毛色好");
		((EditText) second.findViewById(R.id.evaluation_save_item_editText_commodity_content)).setText("有点掉毛");
		((RatingBar) second.findViewById(R.id.evaluation_save_item_ratingBar_commodity_star)).setRating(3);
		// the list binds the second row's view to the first fur, as it does when it reuses a row, and then back
		lv.getAdapter().getView(0, second, lv);
		// After this rebinding, each fur must keep its own text and stars: fur 10 gets 有点掉毛 with
		// score 3 and fur 9 keeps 毛色好, even though the second row's view was bound to fur 9 in
		// between.
		lv.getAdapter().getView(1, second, lv);
		Steps.type(review, R.id.commodity_evaluate_save_editText_merchant_content, "发货快");
		Steps.tap(review, R.id.commodity_evaluate_save_button_submint);
		assertEquals("提交评论成功", Steps.toast());
		Map<String, Object> fur = backend.store.row("mallComment", "leatherid", "10");
		assertEquals("有点掉毛", fur.get("commonttext"));
		assertEquals("3", fur.get("score"));
		assertEquals("毛色好", backend.store.row("mallComment", "leatherid", "9").get("commonttext"));
	}
}
