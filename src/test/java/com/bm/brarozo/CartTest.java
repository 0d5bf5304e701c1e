/*
 * Robolectric tests drive the shopping cart through the app's screens against a stub backend, from
 * a commodity's detail through the cart tab or cart screen to a confirmed order. Each test starts
 * in setUp with a fresh Backend and user "1" logged in, then taps views and reads texts, toasts
 * and dialogs through Steps. The asserts check both what the screen shows and what the backend's
 * store kept. cartTab keeps the main frame in frame, which lineDetail and several asserts read, so
 * it must run before them. The expected prices follow the stub data: the first cart line costs 520
 * a piece and the second 1200.
 */
package com.bm.brarozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.brarozo.activity.CommodityDetailActivity;
import com.bm.brarozo.activity.MainFrameActivity;
import com.bm.brarozo.activity.ShoppingCartActivity;
import com.bm.brarozo.activity.UserLoginActivity;
import com.bm.brarozo.activity.VerifyCommodityOrderActivity;
import com.bm.brarozo.entity.ShoppingCart;
import com.brarozo.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.Backend;

/** The cart, from a commodity to the order's confirmation. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
	/**
	 * A fresh backend is built in setUp for every test, so each test's store edits start from the
	 * same stub rows.
	 */
	private Backend backend;
	/**
	 * Set only by cartTab; stays null in tests that never open the cart tab, so lineDetail and
	 * frame.get() calls must come after cartTab.
	 */
	private ActivityController<MainFrameActivity> frame;

	@Before
	public void setUp() {
		backend = Steps.server();
		// The stub cart rows belong to userCode "1", which is why the row-count asserts query that
		// user.
		Steps.loggedIn("1", "13812345678");
	}

	// --- little steps shared with MallOrderTest ---

	/** The n-th shown view (0-based) with this id under root. */
	static View nth(View root, int id, int n) {
		// Matches are gathered depth-first, a parent before its children, so n counts visible
		// matches in layout order; an n past the last match throws IndexOutOfBoundsException.
		List<View> found = new ArrayList<>();
		collect(root, id, found);
		return found.get(n);
	}

	private static void collect(View v, int id, List<View> found) {
		// isShown drops hidden rows and those under hidden parents, so recycled or collapsed list
		// items never shift the index.
		if (v.getId() == id && v.isShown())
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), id, found);
	}

	/** The text of the n-th shown view with this id under root. */
	static String shown(View root, int id, int n) {
		// Throws ClassCastException if the n-th match is not a TextView.
		return ((TextView) nth(root, id, n)).getText().toString();
	}

	/** The view with this id in the dialog shown last. */
	static View inDialog(int id) {
		// Reads whichever dialog opened most recently, so call it only after the tap that opens
		// the dialog; with no dialog shown yet it fails on null.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private static String dialogText(int id) {
		return ((TextView) inDialog(id)).getText().toString();
	}

	/** Picks a pay mode in the confirm screen's dialog. */
	static void payMode(Activity verify, int row) {
		Steps.tap(verify, R.id.verify_commodity_order_select_pay_mode_relativeLayout_main);
		// The row is looked up after the first tap because that tap is what opens the pay mode
		// dialog.
		Steps.tap(inDialog(row));
	}

	static void address(Backend backend, String user) {
		// isDef "1" makes this the user's default address, which the confirm screen then shows;
		// pca ends in a space, so pca plus address gives the single string asserted in
		// checkOutTheCart.
		backend.store.insert("address", "id", Backend.map("userId", user, "consignee", "张伟", "phone", "13812345678", "pca", "浙江省 杭州市 西湖区 ",
				"postCode", "310012", "address", "文三路100号", "province", "330000", "city", "330100", "area", "330106", "isDef", "1"));
	}

	// --- this class's steps ---

	private View cartTab() {
		// setup() runs the activity through create, start and resume, and settle lets its loading
		// finish before the tab is tapped.
		frame = Robolectric.buildActivity(MainFrameActivity.class).setup();
		Steps.settle();
		Steps.tap(frame.get(), R.id.mainframe_rb_shoppingcart);
		return Steps.tabPage(frame.get());
	}

	/** From the cart tab: the detail of the n-th line, as a tap on it opens it. */
	private CommodityDetailActivity lineDetail(View page, int n) {
		Steps.tap(nth(page, R.id.shopping_cart_list_child_item_linearLayout_main, n));
		// The detail is started from frame, so cartTab must have set frame first.
		return (CommodityDetailActivity) Steps.next(frame.get());
	}

	/** The detail of the newest commodity (进口白狐整皮), from the Home tab's commodity list. */
	static CommodityDetailActivity listDetail() {
		// This main frame is separate from the frame field; tests that start here never set frame.
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_homepage);
		Steps.tap(Steps.tabPage(main).findViewById(R.id.homepage_imageview_skip_shopping));
		Activity list = Steps.next(main);
		// Child 0 is the first row laid out, which is the newest commodity in the stub list.
		Steps.tap(((ListView) list.findViewById(R.id.commodity_list_Listview_list)).getChildAt(0));
		return (CommodityDetailActivity) Steps.next(list);
	}

	/** Taps a button of the commodity detail that asks for a count; gives the dialog's hint. */
	private static String countDialog(Activity detail, int button) {
		Steps.tap(detail, button);
		return dialogText(R.id.commodity_detail_add_count_textView_hint);
	}

	/** The cart screen, opened from the newest commodity's detail. */
	private static ShoppingCartActivity cartScreen() {
		CommodityDetailActivity detail = listDetail();
		Steps.tap(detail, R.id.commodity_details_radioButton_skip_shopping_cart);
		return (ShoppingCartActivity) Steps.next(detail);
	}

	private String buynum(String shoppid) {
		// Reads the count the backend stored rather than what the screen shows, so it proves the
		// change reached the server; the store keeps it as a String.
		return (String) backend.store.row("cart", "shoppid", shoppid).get("buynum");
	}

	private String total(View page) {
		return Steps.text(page, R.id.shopping_cart_fragment_list_textView_total_price);
	}

	@Test
	public void addToCartFromACommodity() {
		CommodityDetailActivity detail = lineDetail(cartTab(), 0);
		// The hint text tells this count dialog apart from the buy-now one ("购买数量") and the cart
		// edit one ("编辑数量").
		assertEquals("加入购物车数量", countDialog(detail, R.id.commodity_details_button_save_shopping_cart));
		Steps.tap(inDialog(R.id.commodity_detail_add_count_textView_minus));
		Steps.tap(inDialog(R.id.commodity_detail_add_count_textView_plus));
		Steps.tap(inDialog(R.id.commodity_detail_add_count_button_confirm));
		assertEquals("添加购物车成功", Steps.toast());
		// Checked in the store, so only a confirmed add passes, not a change that stayed on
		// screen.
		assertEquals("3", buynum("1"));
	}

	@Test
	public void addToCartRefusesAnEmptyCountAndAsksALoggedOutUserToLogIn() {
		CommodityDetailActivity detail = listDetail();
		Steps.tap(detail, R.id.commodity_details_button_save_shopping_cart);
		((TextView) inDialog(R.id.commodity_detail_add_count_editText_count)).setText("");
		Steps.tap(inDialog(R.id.commodity_detail_add_count_button_confirm));
		assertEquals("请输入数量", Steps.toast());
		// Removing user_id while the dialog is open makes the next confirm act as logged out.
		Steps.app().getSharedPreferences("user", Context.MODE_PRIVATE).edit().remove("user_id").commit();
		((TextView) inDialog(R.id.commodity_detail_add_count_editText_count)).setText("2");
		Steps.tap(inDialog(R.id.commodity_detail_add_count_button_confirm));
		assertEquals("您还没有登录，是否登录？", Steps.dialogMessage());
		Steps.tap(inDialog(R.id.public_dialog_box_button_confirm));
		assertEquals(UserLoginActivity.class.getName(), Steps.started(detail).getComponent().getClassName());
		// Both refused confirms leave the user's two stub cart rows untouched.
		assertEquals(2, backend.store.rows("cart", "userCode", "1").size());
	}

	@Test
	public void buyACommodityNow() {
		CommodityDetailActivity detail = lineDetail(cartTab(), 0);
		assertEquals("购买数量", countDialog(detail, R.id.commodity_details_button_skip_verify_order));
		Steps.tap(inDialog(R.id.commodity_detail_add_count_textView_plus));
		Steps.tap(inDialog(R.id.commodity_detail_add_count_button_confirm));
		Activity verify = Steps.next(detail);
		assertEquals("确认订单", Steps.text(verify, R.id.public_tv_title));
		assertEquals("北方皮草行", Steps.text(verify.findViewById(R.id.verify_commodity_order_listview_commodity_list), R.id.shopping_cart_list_group_item_name));
		assertEquals("2", Steps.text(verify, R.id.verify_commodity_order_list_child_item_textView_count));
		// Count 2 at 520 a piece gives ¥1040; this screen uses the half-width ¥ while the cart
		// screens use the full-width ￥, and the asserts need the exact character.
		assertEquals("¥1040", Steps.text(verify, R.id.verify_commodity_order_textView_total_price));
		// No address was inserted in this test, so the no-default-address layout is shown.
		assertEquals(View.VISIBLE, verify.findViewById(R.id.verify_commodity_order_layout_no_have_default_address).getVisibility());
		// Opening the confirm screen places no order, so the stub order stays in state "0".
		assertEquals("0", backend.store.row("mallOrder", "settlementId", "8").get("orderState"));
	}

	@Test
	public void openTheCartFromACommodity() {
		CommodityDetailActivity detail = listDetail();
		Steps.tap(detail, R.id.commodity_details_radioButton_skip_shopping_cart);
		ShoppingCartActivity cart = (ShoppingCartActivity) Steps.next(detail);
		// The title count is the number of cart rows the backend holds for the user.
		assertEquals("购物车 (2)", Steps.text(cart, R.id.public_tv_title));
		Steps.tap(cart, R.id.shopping_cart_list_button_skip_verify_order);
		assertEquals("请选择需要结算的商品", Steps.toast());
		Steps.tap(cart, R.id.shopping_cart_list_checkBox_commodity_checkBox);
		// Ticking all gives 1 × 520 + 2 × 1200 = ￥2920.
		assertEquals("￥2920", Steps.text(cart, R.id.shopping_cart_list_textView_total_price));
		// a commodity opened from the cart goes back to it
		Steps.tap(cart, R.id.shopping_cart_list_child_item_linearLayout_main);
		CommodityDetailActivity fromCart = (CommodityDetailActivity) Steps.next(cart);
		Steps.tap(fromCart, R.id.commodity_details_radioButton_skip_shopping_cart);
		// Tapping the cart from a detail that was opened out of the cart finishes the detail
		// instead of stacking another cart screen.
		assertTrue(fromCart.isFinishing());
	}

	@Test
	public void reviewAndEditTheCart() {
		View page = cartTab();
		assertEquals("购物车 (2)", Steps.text(page, R.id.public_tv_title));
		assertEquals("北方皮草行", Steps.text(page, R.id.shopping_cart_list_group_item_name));
		Steps.tap(nth(page, R.id.shopping_cart_list_child_item_checkBox_one, 0));
		// Only the first line, 1 × 520, is ticked.
		assertEquals("￥520", total(page));
		// plus on the second line: 2 → 3, kept on the server; the first line stays ticked
		Steps.tap(nth(page, R.id.shopping_cart_list_child_item_textView_plus, 1));
		assertEquals("3", buynum("2"));
		assertEquals("3", shown(page, R.id.shopping_cart_list_child_item_textView_count, 1));
		// The total covers ticked lines only, so raising the unticked second line leaves ￥520.
		assertEquals("￥520", total(page));
		Steps.tap(page.findViewById(R.id.shopping_cart_fragment_list_checkBox_commodity_checkBox));
		// All ticked: 520 + 3 × 1200 = ￥4120.
		assertEquals("￥4120", total(page));
		// a typed count: empty is refused, 5 is kept
		Steps.tap(nth(page, R.id.shopping_cart_list_child_item_textView_count, 0));
		assertEquals("编辑数量", dialogText(R.id.commodity_detail_add_count_textView_hint));
		TextView count = (TextView) inDialog(R.id.commodity_detail_add_count_editText_count);
		count.setText("");
		Steps.tap(inDialog(R.id.commodity_detail_add_count_button_confirm));
		assertEquals("请输入数量", Steps.toast());
		count.setText("5");
		Steps.tap(inDialog(R.id.commodity_detail_add_count_button_confirm));
		assertEquals("5", buynum("1"));
		// The first line at 5 gives 5 × 520 + 3600 = ￥6200.
		assertEquals("￥6200", total(page));
		Steps.tap(nth(page, R.id.shopping_cart_list_child_item_textView_minus, 0));
		assertEquals("4", buynum("1"));
		// delete the second line
		Steps.tap(nth(page, R.id.shopping_cart_list_child_item_imageView_delete, 1));
		assertEquals("是否从购物车移除？", Steps.dialogMessage());
		Steps.tap(inDialog(R.id.public_dialog_box_button_confirm));
		assertEquals(1, backend.store.rows("cart", "userCode", "1").size());
		assertEquals("购物车 (1)", Steps.text(page, R.id.public_tv_title));
		// After minus (5 → 4) and the delete, 4 × 520 = ￥2080 is left.
		assertEquals("￥2080", total(page));
		// With only the ticked first line left, the select-all box comes out checked.
		assertTrue(((CheckBox) page.findViewById(R.id.shopping_cart_fragment_list_checkBox_commodity_checkBox)).isChecked());
	}

	@Test
	public void minusOrPlusOnAClearedCartCount() {
		View page = cartTab();
		Steps.tap(nth(page, R.id.shopping_cart_list_child_item_textView_count, 0));
		minusAndPlusFromAnEmptiedCount();
	}

	/** In the open count dialog, minus and plus on an emptied count both give 1. */
	private void minusAndPlusFromAnEmptiedCount() {
		TextView count = (TextView) inDialog(R.id.commodity_detail_add_count_editText_count);
		count.setText("");
		Steps.tap(inDialog(R.id.commodity_detail_add_count_textView_minus));
		// Minus on an empty count sets 1 instead of failing on the empty text.
		assertEquals("1", count.getText().toString());
		count.setText("");
		Steps.tap(inDialog(R.id.commodity_detail_add_count_textView_plus));
		assertEquals("1", count.getText().toString());
	}

	@Test
	public void editTheCartScreenWithAnEmptiedCountOrAFailedReload() {
		ShoppingCartActivity cart = cartScreen();
		View root = cart.getWindow().getDecorView();
		Steps.tap(nth(root, R.id.shopping_cart_list_child_item_textView_count, 0));
		minusAndPlusFromAnEmptiedCount();
		Steps.tap(inDialog(R.id.commodity_detail_add_count_button_cancel));
		// plus on the second line is kept, the reload of the list fails
		Steps.down("shopping/queryShoppingByPage");
		Steps.tap(nth(root, R.id.shopping_cart_list_child_item_textView_plus, 1));
		assertEquals("3", buynum("2"));
		ListView list = (ListView) cart.findViewById(R.id.shopping_cart_list_listview_commodity_list);
		// Called before the item count is read.
		Steps.moved(list);
		assertEquals(0, list.getCount());
		// the second line is deleted, the reload of the list fails
		Steps.up("shopping/queryShoppingByPage");
		cart = cartScreen();
		root = cart.getWindow().getDecorView();
		Steps.down("shopping/queryShoppingByPage");
		Steps.tap(nth(root, R.id.shopping_cart_list_child_item_imageView_delete, 1));
		Steps.tap(inDialog(R.id.public_dialog_box_button_confirm));
		// The delete still reaches the store although the reload fails.
		assertEquals(1, backend.store.rows("cart", "userCode", "1").size());
		list = (ListView) cart.findViewById(R.id.shopping_cart_list_listview_commodity_list);
		Steps.moved(list);
		assertEquals(0, list.getCount());
	}

	@Test
	public void cartTabAsksALoggedOutUserToLogIn() {
		// Removing user_id before the tab opens puts it in its logged-out state, with the list
		// hidden.
		Steps.app().getSharedPreferences("user", Context.MODE_PRIVATE).edit().remove("user_id").commit();
		View page = cartTab();
		assertEquals(View.GONE, page.findViewById(R.id.shopping_cart_fragment_list_linearLayout_commodity_list_main).getVisibility());
		Steps.tap(page.findViewById(R.id.shopping_cart_fragment_list_button_skip_login));
		assertEquals(UserLoginActivity.class.getName(), Steps.started(frame.get()).getComponent().getClassName());
	}

	@Test
	public void cartTabTakesALineAddedWhileItStaysOpen() {
		View page = cartTab();
		// cart line → its commodity → its merchant's shop → another commodity → into the cart
		CommodityDetailActivity detail = lineDetail(page, 0);
		Steps.tap(detail, R.id.commodity_details_relativeLayout_skip_merchant);
		Activity shop = Steps.next(detail);
		Steps.tap(((ListView) shop.findViewById(R.id.merchant_allcommodity_list_Listview_list)).getChildAt(0));
		Activity other = Steps.next(shop);
		Steps.tap(other, R.id.commodity_details_button_save_shopping_cart);
		Steps.tap(inDialog(R.id.commodity_detail_add_count_button_confirm));
		// Pausing and resuming the frame makes the open tab reload, so the line added from the
		// other commodity appears.
		frame.pause().resume();
		Steps.settle();
		assertEquals("购物车 (3)", Steps.text(page, R.id.public_tv_title));
		// The reloaded lines start unticked, so the total is ￥0.
		assertEquals("￥0", total(page));
	}

	@Test
	public void checkOutTheCart() {
		// Gives the user a default address, so the confirm screen can show it and place the order.
		address(backend, "1");
		View page = cartTab();
		Steps.tap(page.findViewById(R.id.shopping_cart_fragment_list_button_skip_verify_order));
		// With nothing ticked, checkout is refused and no screen starts.
		assertEquals("请选择需要结算的商品", Steps.toast());
		Steps.tap(nth(page, R.id.shopping_cart_list_child_item_checkBox_one, 1));
		Steps.tap(page.findViewById(R.id.shopping_cart_fragment_list_button_skip_verify_order));
		Intent started = Steps.started(frame.get());
		assertEquals("6", started.getStringExtra("ids"));
		// Only the second line is ticked, so one cart id and its shop id are passed on.
		assertEquals("2", started.getStringExtra("shoppIds"));
		VerifyCommodityOrderActivity verify = (VerifyCommodityOrderActivity) Steps.open(started);
		assertEquals("雪域狐皮专营", Steps.text(verify.findViewById(R.id.verify_commodity_order_listview_commodity_list), R.id.shopping_cart_list_group_item_name));
		// The second line's 2 × 1200 = ¥2400.
		assertEquals("¥2400", Steps.text(verify, R.id.verify_commodity_order_textView_total_price));
		assertEquals("浙江省 杭州市 西湖区 文三路100号", Steps.text(verify, R.id.verify_commodity_order_textview_address_detail));
		payMode(verify, R.id.verify_commodity_order_select_pay_mode_relativeLayout_offline);
		assertEquals("实时线下支付", Steps.text(verify, R.id.verify_commodity_order_select_pay_mode_textView_checked_name));
		Steps.tap(verify, R.id.verify_commodity_order_button_verify_pay);
		assertEquals("下单成功！", Steps.toast());
		Steps.back(verify, frame.get());
		// The tab reloads on resume and shows the cart without the line just ordered.
		frame.pause().resume();
		Steps.settle();
		assertEquals("购物车 (1)", Steps.text(page, R.id.public_tv_title));
		Steps.tap(nth(page, R.id.shopping_cart_list_child_item_checkBox_one, 0));
		// Ticking the only line left checks the select-all box too.
		assertTrue(((CheckBox) page.findViewById(R.id.shopping_cart_fragment_list_checkBox_commodity_checkBox)).isChecked());
		// Placing the order moves the stub order from state "0" to "1".
		assertEquals("1", backend.store.row("mallOrder", "settlementId", "8").get("orderState"));
	}

	@Test
	public void checkOutFromTheCartScreen() {
		address(backend, "1");
		ShoppingCartActivity cart = cartScreen();
		Steps.tap(nth(cart.getWindow().getDecorView(), R.id.shopping_cart_list_child_item_checkBox_one, 1));
		Steps.tap(cart, R.id.shopping_cart_list_button_skip_verify_order);
		VerifyCommodityOrderActivity verify = (VerifyCommodityOrderActivity) Steps.next(cart);
		payMode(verify, R.id.verify_commodity_order_select_pay_mode_relativeLayout_offline);
		Steps.tap(verify, R.id.verify_commodity_order_button_verify_pay);
		assertEquals("下单成功！", Steps.toast());
		Steps.back(verify, cart);
		ListView list = (ListView) cart.findViewById(R.id.shopping_cart_list_listview_commodity_list);
		Steps.moved(list);
		// The list holds other item types besides cart lines, so only ShoppingCart entries are
		// counted; one line is left after the order.
		int lines = 0;
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof ShoppingCart)
				lines++;
		assertEquals(1, lines);
	}
}
