/*
 * Robolectric tests that drive the mall screens through their UI against a stub backend that start
 * fetches from Steps.server() before every test. Each test reaches a screen by tapping from the
 * main frame through commodityList, merchantList, shop or detail. It reads lists by binding every
 * adapter row through col or names, and checks favourites against the backend's stored rows
 * through favourites. Around pulls, taps and sort changes, tests take backend paths down and up
 * with Steps.down and Steps.up, or swap in a refusal with server.instead. Order matters: a path
 * must be down before the action whose request should fail, and up again before the action that
 * should succeed.
 */
package com.bm.brarozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bm.brarozo.activity.CommodityDetailActivity;
import com.bm.brarozo.activity.CommodityListActivity;
import com.bm.brarozo.activity.FavoritesCommodityActivity;
import com.bm.brarozo.activity.FavoritesMerchantActivity;
import com.bm.brarozo.activity.MainFrameActivity;
import com.bm.brarozo.activity.MerchantDetailFrameActivity;
import com.bm.brarozo.activity.ProductDetailActivity;
import com.bm.brarozo.activity.WBEntryActivity;
import com.bm.brarozo.entity.Auction;
import com.brarozo.activity.R;
import com.brarozo.activity.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubserver.Backend;

/** The mall: commodity list with its sorts and filters, merchants and their shops, commodity detail, favourites, search and sharing. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

	/**
	 * Backend paths for a page of commodities and a page of order comments; the shop failure test
	 * uses them to choose which path to take down or up for each list and to tell its two loop
	 * passes apart.
	 */
	private static final String GOODS = "commodity/queryCommodityForPage", COMMENTS = "settlementorder/queryorderComment";
	/**
	 * Stub backend of the running test; tests seed rows into its store, replace one path's answer
	 * with instead, and favourites reads the stored favourite rows back from it.
	 */
	private Backend server;

	@Before
	public void start() {
		// Runs before every test, so each test works against the backend Steps.server() returns at
		// that moment.
		server = Steps.server();
	}

	@Test
	public void browseCommoditiesPageByPageAndOpenOne() {
		Activity list = commodityList();
		ListView lv = (ListView) list.findViewById(R.id.commodity_list_Listview_list);
		assertEquals("买皮列表", Steps.text(list, R.id.public_tv_title));
		List<String> names = names(lv);
		// The first page holds 10 rows; the row views are bound fresh through the adapter, so the
		// price, count and date checks read what getView writes.
		assertEquals(10, names.size());
		assertEquals("进口白狐整皮", names.get(0));
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("¥ 5800", Steps.text(first, R.id.commodity_list_item_textView_price));
		assertEquals("8", Steps.text(first, R.id.commodity_list_item_textView_count));
		assertEquals("2015-05-14", Steps.text(first, R.id.commodity_list_item_textView_addDate));
		// A pull-up asks for page two, which here adds a single row, so the list grows from 10 to
		// 11 with 黄狼皮 appended at index 10.
		pullUp(list, R.id.commodity_list_pull_refresh);
		assertEquals("黄狼皮", names(lv).get(10));
		assertEquals(11, names(lv).size());
		// A pull-down reloads page one, and the same 10 names come back in the same order, so the
		// appended row is dropped rather than kept.
		pullDown(list, R.id.commodity_list_pull_refresh);
		assertEquals(names, names(lv));
		// The fourth row's commodity carries saleId 1, so the list order is not by saleId; the
		// started intent must name CommodityDetailActivity and pass that id.
		tapRow(lv, 3);
		Intent detail = Steps.started(list);
		assertEquals(CommodityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("saleId"));
	}

	@Test
	public void browseCommoditiesWhenTheNetworkFails() {
		// The commodity path is down before the list opens, so its first load fails, and no dialog
		// may still be showing afterwards.
		Steps.down("commodity/queryCommodityForPage");
		Activity list = commodityList();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ListView lv = (ListView) list.findViewById(R.id.commodity_list_Listview_list);
		View pull = list.findViewById(R.id.commodity_list_pull_refresh);
		Steps.up("commodity/queryCommodityForPage");
		// With the path back up, a pull-down recovers page one, and the spinner must stop once the
		// rows have come.
		pullDown(list, R.id.commodity_list_pull_refresh);
		assertFalse(Steps.spinning(pull));
		assertEquals(10, names(lv).size());
		// A failed pull-up must stop the spinner too; the next successful pull-up still brings
		// page two (11 rows), so the failed page is asked for again and not skipped.
		Steps.down("commodity/queryCommodityForPage");
		pullUp(list, R.id.commodity_list_pull_refresh);
		assertFalse(Steps.spinning(pull));
		Steps.up("commodity/queryCommodityForPage");
		pullUp(list, R.id.commodity_list_pull_refresh);
		assertEquals(11, names(lv).size());
		// the list is laid out again before the answer to a reload or a new sort comes
		Steps.refreshLaidOut(pull, lv);
		assertEquals(10, names(lv).size());
		// The date title is clicked without Steps.tap and then checked through Steps.reloaded, the
		// same way as the reload in the step above.
		list.findViewById(R.id.commodity_public_filtrate_linearLayout_addDate).performClick();
		Steps.reloaded(lv);
		assertEquals("进口白狐整皮", names(lv).get(0));
	}

	@Test
	public void commodityListOpenedWithoutTheHomePageMark() {
		// Opened directly with no extras, the list still loads its first page of 10.
		Activity list = Steps.open(new Intent(Steps.app(), CommodityListActivity.class));
		assertEquals(10, names((ListView) list.findViewById(R.id.commodity_list_Listview_list)).size());
	}

	@Test
	public void sortCommoditiesByDateSalesAndPriceFromPageOne() {
		Activity list = commodityList();
		ListView lv = (ListView) list.findViewById(R.id.commodity_list_Listview_list);
		// The date title toggles its order: the first tap puts 进口白狐整皮 first, and the second tap
		// reverses the order so 黄狼皮 leads.
		Steps.tap(list, R.id.commodity_public_filtrate_linearLayout_addDate);
		assertEquals("进口白狐整皮", names(lv).get(0));
		Steps.tap(list, R.id.commodity_public_filtrate_linearLayout_addDate);
		assertEquals("黄狼皮", names(lv).get(0));
		// After page two is loaded (11 rows), a sales sort starts again at page one, so the list
		// shrinks back to 10 rows.
		pullUp(list, R.id.commodity_list_pull_refresh);
		assertEquals(11, names(lv).size());
		Steps.tap(list, R.id.commodity_public_filtrate_linearLayout_count);
		assertEquals(10, names(lv).size());
		assertEquals("獭兔皮（本色）", names(lv).get(0));
		// The price title opens the price panel; ascending order with a range of 100 to 700 leaves
		// exactly these six commodities, cheapest first.
		Steps.tap(list, R.id.commodity_public_filtrate_linearLayout_price);
		assertTrue(list.findViewById(R.id.commodity_public_filtrate_popup_price_relativeLayout_main).isShown());
		Steps.tap(list, R.id.commodity_public_filtrate_popup_price_relativeLayout_asc);
		Steps.type(list, R.id.commodity_public_filtrate_popup_price_editText_min, "100");
		Steps.type(list, R.id.commodity_public_filtrate_popup_price_editText_max, "700");
		Steps.tap(list, R.id.commodity_public_filtrate_popup_price_button_sumbit);
		assertEquals(Arrays.asList("黄狼皮", "国产白色母貂皮", "国产咖啡公貂皮", "东北貉子皮", "芬兰银蓝母貂皮", "丹麦黑色公貂皮"), names(lv));
		Steps.tap(list, R.id.commodity_public_filtrate_linearLayout_price);
		// A minimum of 99999 matches nothing, so the empty hint shows and the list is hidden.
		Steps.type(list, R.id.commodity_public_filtrate_popup_price_editText_min, "99999");
		Steps.tap(list, R.id.commodity_public_filtrate_popup_price_button_sumbit);
		assertTrue(list.findViewById(R.id.commodity_list_textView_hint).isShown());
		assertFalse(lv.isShown());
		// after ascending prices, the date or sales title sorts by price descending again, and the price panel shows so
		for (int title : new int[] { R.id.commodity_public_filtrate_linearLayout_addDate, R.id.commodity_public_filtrate_linearLayout_count }) {
			Steps.tap(list, R.id.commodity_public_filtrate_linearLayout_price);
			Steps.tap(list, R.id.commodity_public_filtrate_popup_price_relativeLayout_asc);
			Steps.tap(list, R.id.commodity_public_filtrate_popup_price_button_sumbit);
			Steps.tap(list, title);
			Steps.tap(list, R.id.commodity_public_filtrate_linearLayout_price);
			assertTrue(list.findViewById(R.id.commodity_public_filtrate_popup_price_imageView_desc).isShown());
			assertFalse(list.findViewById(R.id.commodity_public_filtrate_popup_price_imageView_asc).isShown());
			Steps.tap(list, R.id.commodity_public_filtrate_popup_price_button_sumbit);
		}
	}

	@Test
	public void filterCommoditiesByPeltParameters() {
		Activity list = commodityList();
		ListView lv = (ListView) list.findViewById(R.id.commodity_list_Listview_list);
		// Confirming the parameter filter with nothing chosen only toasts and asks for a
		// condition.
		Steps.tap(list, R.id.commodity_public_filtrate_linearLayout_filtrate);
		Steps.tap(list, R.id.commodity_parameter_filtrate_button_confirm);
		assertEquals("请选择筛选条件！", Steps.toast());
		// Entry 0 of the source and sex pickers is ticked; the source row then shows the chosen
		// name, 进口.
		pick(list, R.id.commodity_parameter_filtrate_layout_source, 0);
		pick(list, R.id.commodity_parameter_filtrate_layout_sex, 0);
		assertEquals("进口", Steps.text(list, R.id.commodity_parameter_filtrate_textView_source));
		Steps.tap(list, R.id.commodity_parameter_filtrate_button_confirm);
		// Source 进口 together with the first sex entry leaves three commodities.
		assertEquals(Arrays.asList("进口白狐整皮", "芬兰蓝狐皮", "丹麦黑色公貂皮"), names(lv));
	}

	/** The auction-price choice is sent on its own, and 皮种 其他 is sent as 其他. */
	@Test
	public void singleChoiceFiltersAreSentAsChosen() {
		Activity list = commodityList();
		ListView lv = (ListView) list.findViewById(R.id.commodity_list_Listview_list);
		Steps.tap(list, R.id.commodity_public_filtrate_linearLayout_filtrate);
		// Entry 4 of the auction-price picker on its own narrows the list to one commodity.
		pick(list, R.id.commodity_parameter_filtrate_layout_price, 4);
		Steps.tap(list, R.id.commodity_parameter_filtrate_button_confirm);
		assertEquals(Arrays.asList("进口白狐整皮"), names(lv));
		Steps.tap(list, R.id.commodity_public_filtrate_linearLayout_filtrate);
		pick(list, R.id.commodity_parameter_filtrate_layout_price, 4); // unticks it
		// Entry 4 of the pelt-type picker is the 其他 choice named in the method comment; only 黄狼皮
		// carries it.
		pick(list, R.id.commodity_parameter_filtrate_layout_leatherTppe, 4);
		Steps.tap(list, R.id.commodity_parameter_filtrate_button_confirm);
		assertEquals(Arrays.asList("黄狼皮"), names(lv));
	}

	@Test
	public void browseMerchantsInThreeOrders() {
		Activity merchants = merchantList();
		ListView lv = (ListView) merchants.findViewById(R.id.merchant_list_Listview_list);
		// Three sellers exist to start with, listed in this order; the composite score column
		// reads 4.8 for the first.
		assertEquals(Arrays.asList("北方皮草行", "雪域狐皮专营", "华东貉子獭兔批发"), col(lv, R.id.merchant_list_item_name));
		assertEquals("4.8", Steps.text(lv.getAdapter().getView(0, null, lv), R.id.merchant_list_item_zonghe));
		// Two taps on the trade-volume title reverse its order, which puts 华东貉子獭兔批发 first.
		Steps.tap(merchants, R.id.merchant_filtrate_linearLayout_volume_of_business);
		Steps.tap(merchants, R.id.merchant_filtrate_linearLayout_volume_of_business);
		assertEquals("华东貉子獭兔批发", col(lv, R.id.merchant_list_item_name).get(0));
		Steps.tap(merchants, R.id.merchant_filtrate_linearLayout_reputation);
		assertEquals("北方皮草行", col(lv, R.id.merchant_list_item_name).get(0));
		// Tapping the second seller starts MerchantDetailFrameActivity for it.
		tapRow(lv, 1);
		Intent shop = Steps.started(merchants);
		assertEquals(MerchantDetailFrameActivity.class.getName(), shop.getComponent().getClassName());
	}

	/** A new merchant order starts again at page 1. */
	@Test
	public void merchantSortAfterALaterPageShowsPageOne() {
		// Nine added sellers make 12 with the three already stored, so page one shows 10 and a
		// pull-up brings the last 2.
		for (int i = 0; i < 9; i++)
			server.store.insert("seller", "sellerid", Backend.map("sellername", "商家" + i, "logo", "s" + i, "score", "3." + i, "buyNum", "" + i));
		Activity merchants = merchantList();
		ListView lv = (ListView) merchants.findViewById(R.id.merchant_list_Listview_list);
		pullUp(merchants, R.id.merchant_list_pull_refresh);
		assertEquals(12, lv.getAdapter().getCount());
		// After page two (12 rows), a reputation sort loads page one again: 10 rows, led by 北方皮草行.
		Steps.tap(merchants, R.id.merchant_filtrate_linearLayout_reputation);
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals("北方皮草行", col(lv, R.id.merchant_list_item_name).get(0));
	}

	@Test
	public void merchantsWhenTheNetworkFails() {
		// Nine added sellers make 12 in all, enough for a second page.
		for (int i = 0; i < 9; i++)
			server.store.insert("seller", "sellerid", Backend.map("sellername", "商家" + i, "logo", "s" + i, "score", "3." + i, "buyNum", "" + i));
		Activity list = commodityList();
		// The seller path is down before the merchant button is tapped, so the merchant list's
		// first load fails.
		Steps.down("seller/sellerList");
		Steps.tap(list, R.id.public_iv_right_imageView_merchant);
		Activity merchants = Steps.next(list);
		View pull = merchants.findViewById(R.id.merchant_list_pull_refresh);
		ListView lv = (ListView) merchants.findViewById(R.id.merchant_list_Listview_list);
		Steps.up("seller/sellerList");
		pullDown(merchants, R.id.merchant_list_pull_refresh);
		assertFalse(Steps.spinning(pull));
		assertEquals(10, lv.getCount());
		// Here the server answers with a refusal instead of a network failure, and the pull must
		// end in that case too.
		server.instead("seller/sellerList", r -> Backend.fail("排序方式不正确"));
		pullDown(merchants, R.id.merchant_list_pull_refresh);
		assertFalse(Steps.spinning(pull));
		Steps.up("seller/sellerList");
		pullDown(merchants, R.id.merchant_list_pull_refresh);
		// A failed page two followed by a successful one brings the list to 12, so the failed page
		// is asked for again.
		Steps.down("seller/sellerList");
		pullUp(merchants, R.id.merchant_list_pull_refresh);
		assertFalse(Steps.spinning(pull));
		Steps.up("seller/sellerList");
		pullUp(merchants, R.id.merchant_list_pull_refresh);
		assertEquals(12, lv.getCount());
		Steps.refreshLaidOut(pull, lv);
		assertEquals(10, lv.getCount());
		// With the seller path down, a reputation sort leaves the list at 0 rows: the old rows are
		// cleared before a reload that then fails.
		Steps.down("seller/sellerList");
		Steps.tap(merchants, R.id.merchant_filtrate_linearLayout_reputation);
		Steps.reloaded(lv);
		assertEquals(0, lv.getCount());
	}

	@Test
	public void visitAMerchantsShop() {
		// Seller row 0 is 北方皮草行; its header shows reputation 4.8 and trade volume 126.
		Activity shop = shop(0);
		assertEquals("北方皮草行", Steps.text(shop, R.id.public_tv_title));
		assertEquals("信誉：4.8", Steps.text(shop, R.id.merchant_detail_head_textView_xinyu));
		assertEquals("交易量：126", Steps.text(shop, R.id.merchant_detail_head_textView_jiaoyi));
		ListView goods = (ListView) shop.findViewById(R.id.merchant_allcommodity_list_Listview_list);
		// Four of the stored commodities belong to this seller, listed in this order.
		assertEquals(Arrays.asList("丹麦黑色公貂皮", "芬兰银蓝母貂皮", "国产咖啡公貂皮", "国产白色母貂皮"), names(goods));
		Steps.tap(shop, R.id.merchant_allcommodity_public_filtrate_linearLayout_count);
		assertEquals("国产咖啡公貂皮", names(goods).get(0));
		// Entry 1 of the sex picker and entry 1 of the price picker together leave one of the four
		// goods.
		Steps.tap(shop, R.id.merchant_allcommodity_public_filtrate_linearLayout_filtrate);
		pick(shop, R.id.commodity_parameter_filtrate_layout_sex, 1);
		pick(shop, R.id.commodity_parameter_filtrate_layout_price, 1);
		Steps.tap(shop, R.id.commodity_parameter_filtrate_button_confirm);
		assertEquals(Arrays.asList("芬兰银蓝母貂皮"), names(goods));
		// The introduction tab loads the seller's profile page into the web view; the URL must end
		// with sellerId=1.
		Steps.tap(shop, R.id.merchant_detail_filtrate_radio_introduce);
		WebView web = (WebView) shop.findViewById(R.id.merchant_introduce_webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/mobi/seller/profilePage.mobi?sellerId=1"));
		// The comments tab lists order comments, with the buyer's phone masked, the comment text
		// and a 5-star rating.
		Steps.tap(shop, R.id.merchant_detail_filtrate_radio_evaluate);
		ListView comments = (ListView) shop.findViewById(R.id.merchant_evaluate_list_Listview_list);
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("138****5678", Steps.text(row, R.id.merchant_evaluate_item_textView_name));
		assertEquals("商家发货快，包装仔细。", Steps.text(row, R.id.merchant_evaluate_item_textView_content));
		assertEquals(5f, ((RatingBar) row.findViewById(R.id.merchant_evaluate_item_ratingBar_star)).getRating(), 0f);
		// Seller row 2 has no introduction and no comments, so both tabs show their empty hints.
		Activity other = shop(2);
		Steps.tap(other, R.id.merchant_detail_filtrate_radio_introduce);
		assertTrue(other.findViewById(R.id.merchant_introduce_list_textView_hint).isShown());
		Steps.tap(other, R.id.merchant_detail_filtrate_radio_evaluate);
		assertTrue(other.findViewById(R.id.merchant_evaluate_list_textView_hint).isShown());
	}

	/** 皮种 其他 in a shop's filter is sent as 其他. */
	@Test
	public void filterAShopsGoodsByPeltTypeOther() {
		// Of seller row 2's goods, only 黄狼皮 carries the 其他 pelt type.
		Activity shop = shop(2);
		ListView goods = (ListView) shop.findViewById(R.id.merchant_allcommodity_list_Listview_list);
		Steps.tap(shop, R.id.merchant_allcommodity_public_filtrate_linearLayout_filtrate);
		pick(shop, R.id.commodity_parameter_filtrate_layout_leatherTppe, 4);
		Steps.tap(shop, R.id.commodity_parameter_filtrate_button_confirm);
		assertEquals(Arrays.asList("黄狼皮"), names(goods));
	}

	/** A shop's goods and comments when loads fail: the pull ends and a failed page is asked for again; the lists hear of their cleared rows; the price panel shows the order it sends; leaving while a page loads. */
	@Test
	public void visitAMerchantsShopWhenTheNetworkFails() {
		// Ten copies of commodity 1 and of comment 2 are inserted with their keys removed; this
		// gives the shop 14 goods and 11 comments, the counts page two must reach in pages below.
		for (int i = 0; i < 10; i++) {
			Map<String, Object> goods = new HashMap<>(server.store.row("commodity", "saleId", "1"));
			goods.remove("saleId");
			server.store.insert("commodity", "saleId", goods);
			Map<String, Object> comment = new HashMap<>(server.store.row("mallComment", "id", "2"));
			comment.remove("id");
			server.store.insert("mallComment", "id", comment);
		}
		Activity merchants = merchantList();
		ListView sellers = (ListView) merchants.findViewById(R.id.merchant_list_Listview_list);
		tapRow(sellers, 0);
		// The goods path is down as the shop opens, so its first goods load fails.
		Steps.down(GOODS);
		Activity shop = Steps.next(merchants);
		// Each entry pairs a list's pull view with the row count expected after page two.
		int[][] pages = { { R.id.merchant_allcommodity_list_pull_refresh, 14 }, { R.id.merchant_evaluate_list_pull_refresh, 11 } };
		for (int[] page : pages) {
			String path = page[0] == R.id.merchant_evaluate_list_pull_refresh ? COMMENTS : GOODS;
			View pull = shop.findViewById(page[0]);
			// The list is taken as the pull view's second child, as pullDown and pullUp also
			// assume.
			ListView lv = (ListView) ((ViewGroup) pull).getChildAt(1);
			// The comments tab is only opened in the second pass; its first load fails with a
			// toast and must leave no dialog showing.
			if (path.equals(COMMENTS)) {
				Steps.down(COMMENTS);
				Steps.tap(shop, R.id.merchant_detail_filtrate_radio_evaluate);
				assertEquals("网络请求超时！！请稍后再试...", Steps.toast());
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
			// Shared sequence for both lists: recover page one, fail page two and retry it, then
			// fail a reload and repeat it, checking the spinner stops after each failure.
			Steps.up(path);
			pullDown(shop, page[0]);
			assertFalse(Steps.spinning(pull));
			assertEquals(10, lv.getCount());
			Steps.down(path);
			pullUp(shop, page[0]);
			assertFalse(Steps.spinning(pull));
			Steps.up(path);
			pullUp(shop, page[0]);
			assertEquals(page[1], lv.getCount());
			Steps.down(path);
			pullDown(shop, page[0]);
			assertFalse(Steps.spinning(pull));
			Steps.up(path);
			pullDown(shop, page[0]);
			Steps.refreshLaidOut(pull, lv);
			assertEquals(10, lv.getCount());
			// Leaving for the introduction tab and coming back reloads the list to page one; the
			// click is made with performClick and checked through Steps.reloaded.
			Steps.tap(shop, R.id.merchant_detail_filtrate_radio_introduce);
			shop.findViewById(path.equals(GOODS) ? R.id.merchant_detail_filtrate_radio_all_commodity : R.id.merchant_detail_filtrate_radio_evaluate).performClick();
			Steps.reloaded(lv);
			assertEquals(10, lv.getCount());
			// The remaining checks are for the goods list only.
			if (path.equals(COMMENTS))
				break;
			// the sort titles, the price panel and the filter reload the goods too
			ListView goods = lv;
			for (int title : new int[] { R.id.merchant_allcommodity_public_filtrate_linearLayout_addDate, R.id.merchant_allcommodity_public_filtrate_linearLayout_count }) {
				shop.findViewById(title).performClick();
				Steps.reloaded(goods);
				assertEquals(10, goods.getCount());
				// after ascending prices, this title sorts by price descending again, and the price panel shows so
				Steps.tap(shop, R.id.merchant_allcommodity_public_filtrate_linearLayout_price);
				Steps.tap(shop, R.id.commodity_public_filtrate_popup_price_relativeLayout_asc);
				shop.findViewById(R.id.commodity_public_filtrate_popup_price_button_sumbit).performClick();
				Steps.reloaded(goods);
				Steps.tap(shop, title);
				Steps.tap(shop, R.id.merchant_allcommodity_public_filtrate_linearLayout_price);
				assertTrue(shop.findViewById(R.id.commodity_public_filtrate_popup_price_imageView_desc).isShown());
				assertFalse(shop.findViewById(R.id.commodity_public_filtrate_popup_price_imageView_asc).isShown());
				Steps.tap(shop, R.id.commodity_public_filtrate_popup_price_button_sumbit);
			}
			// The sex filter alone leaves two goods, none of them copies of commodity 1.
			Steps.tap(shop, R.id.merchant_allcommodity_public_filtrate_linearLayout_filtrate);
			pick(shop, R.id.commodity_parameter_filtrate_layout_sex, 1);
			shop.findViewById(R.id.commodity_parameter_filtrate_button_confirm).performClick();
			Steps.reloaded(goods);
			assertEquals(Arrays.asList("芬兰银蓝母貂皮", "国产白色母貂皮"), names(goods));
		}
		// the user leaves while the goods, the introduction or the comments load; the network then fails or the server refuses
		for (Backend.Api answer : new Backend.Api[] { null, r -> Backend.fail("商家不存在") }) {
			tapRow(sellers, 0);
			// First pass: the goods request itself is held while the shop is left.
			CountDownLatch gate = Steps.held(GOODS, answer);
			Steps.leave(Steps.kept(merchants), gate);
			// The goods path is put back up, so in the tab passes below only the introduction or
			// comments request is held.
			Steps.up(GOODS);
			int[][] tabs = { { R.id.merchant_detail_filtrate_radio_introduce, 0 }, { R.id.merchant_detail_filtrate_radio_evaluate, 1 } };
			for (int[] tab : tabs) {
				tapRow(sellers, 0);
				ActivityController<Activity> kept = Steps.kept(merchants);
				// The shop's opening loads settle first, so the gate set next catches only the
				// request made by the tab click.
				Steps.settle();
				// Tab 0 is the introduction, fetched from seller/shopProfile; tab 1 is the
				// comments, fetched from COMMENTS.
				gate = Steps.held(tab[1] == 0 ? "seller/shopProfile" : COMMENTS, answer);
				kept.get().findViewById(tab[0]).performClick();
				Steps.leave(kept, gate);
			}
		}
	}

	@Test
	public void favouriteAndUnfavouriteAMerchant() {
		// First with no user logged in, so the favourite box asks for a login; a fresh shop is
		// then opened as user 1.
		asksLoginThenLogIn(shop(0), R.id.public_checkbox_right_favorites);
		Activity shop = shop(0);
		Steps.tap(shop, R.id.public_checkbox_right_favorites);
		assertEquals("收藏商家成功!", Steps.toast());
		// User 1 already holds one merchant favourite, so adding this one makes 2 and removing it
		// leaves 1.
		assertEquals(2, favourites("3").size());
		Steps.tap(shop, R.id.public_checkbox_right_favorites);
		assertEquals("取消收藏商家成功!", Steps.toast());
		assertEquals(1, favourites("3").size());
	}

	@Test
	public void viewACommodityAndItsInspectorMerchantAndEvaluations() {
		Activity detail = detail(3);
		assertEquals("丹麦黑色公貂皮", Steps.text(detail, R.id.commodity_details_textView_name));
		// ids and want are paired by index: each detail field must show the string at the same
		// position.
		int[] ids = { R.id.commodity_details_textView_addDate, R.id.commodity_details_textView_price, R.id.commodity_details_textView_unit, R.id.commodity_details_textView_count,
				R.id.commodity_details_textView_source_area, R.id.commodity_details_textView_color, R.id.commodity_details_textView_breed, R.id.commodity_details_textView_size,
				R.id.commodity_details_textView_grade, R.id.commodity_details_textView_definition, R.id.commodity_details_textView_sex, R.id.commodity_details_textView_fur_length,
				R.id.commodity_details_textView_merchantName, R.id.commodity_details_textView_yanpishiName };
		String[] want = { "2015-05-10", "￥680", "张", "120", "进口", "黑", "Black黑", "30", "天鹅绒", "1", "公", "短毛", "北方皮草行", "王建国" };
		for (int i = 0; i < ids.length; i++)
			assertEquals(want[i], Steps.text(detail, ids[i]));
		// Only the beginning of the long description is checked.
		assertTrue(Steps.text(detail, R.id.commodity_details_textView_textfield).startsWith("丹麦哥本哈根"));
		// The inspector screen shows the inspector's name and the pelt types of the inspection
		// records.
		Steps.tap(detail, R.id.commodity_details_relativeLayout_skip_yanpishi);
		Activity inspector = Steps.next(detail);
		assertEquals("王建国", Steps.text(inspector, R.id.commodity_yan_pi_shi_TextView_name));
		ListView records = (ListView) inspector.findViewById(R.id.commodity_yan_pi_shi_listView_record_list);
		assertEquals(Arrays.asList("水貂皮", "獭兔皮", "狐狸皮"), col(records, R.id.yan_pi_shi_record_item_content));
		// The merchant link opens the seller's shop, whose header shows the same trade volume of
		// 126.
		Steps.tap(detail, R.id.commodity_details_relativeLayout_skip_merchant);
		assertEquals("交易量：126", Steps.text(Steps.next(detail), R.id.merchant_detail_head_textView_jiaoyi));
		// The evaluations link lists every comment on the commodity: here two, with masked phones.
		Steps.tap(detail, R.id.commodity_details_relativeLayout_skip_evaluate);
		ListView comments = (ListView) Steps.next(detail).findViewById(R.id.commodity_all_evaluate_list_Listview_list);
		assertEquals(Arrays.asList("138****5678", "139****5678"), col(comments, R.id.merchant_evaluate_item_textView_name));
	}

	@Test
	public void anInspectorsRecordsWhenTheNetworkFails() {
		// Nine added records for inspector 1 make 12 with the three already stored: a page of 10
		// and a second page of 2.
		for (int i = 0; i < 9; i++)
			server.store.insert("skinerRecord", "id", Backend.map("yanpiId", "1", "yanpiName", "王建国", "pType", "皮" + i, "pCount", "" + i, "addDate", "2015-03-0" + (i + 1)));
		Activity detail = detail(3);
		// The record path is down before the inspector screen opens, so its first load fails.
		Steps.down("skiner/findYanPiAndRecord");
		Steps.tap(detail, R.id.commodity_details_relativeLayout_skip_yanpishi);
		Activity inspector = Steps.next(detail);
		View pull = inspector.findViewById(R.id.commodity_yan_pi_shi_list_pull_refresh);
		ListView records = (ListView) inspector.findViewById(R.id.commodity_yan_pi_shi_listView_record_list);
		Steps.up("skiner/findYanPiAndRecord");
		pullDown(inspector, R.id.commodity_yan_pi_shi_list_pull_refresh);
		assertFalse(Steps.spinning(pull));
		assertEquals(10, records.getCount());
		Steps.down("skiner/findYanPiAndRecord");
		pullUp(inspector, R.id.commodity_yan_pi_shi_list_pull_refresh);
		assertFalse(Steps.spinning(pull));
		// A refusal from the server on page two must stop the spinner as a network failure does.
		server.instead("skiner/findYanPiAndRecord", r -> Backend.fail("验皮师不存在"));
		pullUp(inspector, R.id.commodity_yan_pi_shi_list_pull_refresh);
		assertFalse(Steps.spinning(pull));
		Steps.up("skiner/findYanPiAndRecord");
		pullUp(inspector, R.id.commodity_yan_pi_shi_list_pull_refresh);
		assertEquals(12, records.getCount());
		Steps.refreshLaidOut(pull, records);
		assertEquals(10, records.getCount());
	}

	@Test
	public void commodityEvaluationsWhenTheNetworkFails() {
		// Nine added comments for commodity 1 make 11 with the two already stored, so page two
		// adds one row.
		for (int i = 0; i < 9; i++)
			server.store.insert("mallComment", "id", Backend.map("leatherid", "1", "sellerid", "1", "username", "13812345678", "score", "5", "commonttext", "好",
					"commontState", "1", "adddate", "2015-05-01 10:00:00"));
		Activity detail = detail(3);
		// The comment path is down as the evaluations screen opens; the failure must leave no
		// dialog showing.
		Steps.down("settlementorder/queryorderComment");
		Steps.tap(detail, R.id.commodity_details_relativeLayout_skip_evaluate);
		Activity comments = Steps.next(detail);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ListView lv = (ListView) comments.findViewById(R.id.commodity_all_evaluate_list_Listview_list);
		View pull = comments.findViewById(R.id.commodity_all_evaluate_list_pull_refresh);
		Steps.up("settlementorder/queryorderComment");
		pullDown(comments, R.id.commodity_all_evaluate_list_pull_refresh);
		assertFalse(Steps.spinning(pull));
		assertEquals(10, lv.getAdapter().getCount());
		Steps.down("settlementorder/queryorderComment");
		pullUp(comments, R.id.commodity_all_evaluate_list_pull_refresh);
		assertFalse(Steps.spinning(pull));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Steps.up("settlementorder/queryorderComment");
		pullUp(comments, R.id.commodity_all_evaluate_list_pull_refresh);
		assertEquals(11, lv.getAdapter().getCount());
		Steps.refreshLaidOut(pull, lv);
		assertEquals(10, lv.getAdapter().getCount());
	}

	@Test
	public void favouriteAndUnfavouriteACommodity() {
		// Commodity row 3 asks for a login while logged out; row 1 is then opened as user 1, who
		// already holds it as a favourite, so the box reads 取消收藏.
		asksLoginThenLogIn(detail(3), R.id.commodity_details_checkBox_favorites);
		Activity detail = detail(1);
		assertEquals("取消收藏", Steps.text(detail, R.id.commodity_details_checkBox_favorites));
		Steps.tap(detail, R.id.commodity_details_checkBox_favorites);
		assertEquals("取消收藏！", Steps.toast());
		// That favourite was user 1's only commodity favourite; favouriting again stores target 5,
		// this commodity's saleId.
		assertTrue(favourites("2").isEmpty());
		Steps.tap(detail, R.id.commodity_details_checkBox_favorites);
		assertEquals("收藏成功！", Steps.toast());
		assertEquals("5", favourites("2").get(0));
	}

	@Test
	public void favouriteACommodityWhenTheNetworkFails() {
		Steps.loggedIn("1", "13812345678");
		// The favourite check is down; the detail must still show its name and the operate bar.
		Steps.down("favourite/isExitFavourite");
		Activity detail = detail(3);
		assertEquals("丹麦黑色公貂皮", Steps.text(detail, R.id.commodity_details_textView_name));
		assertTrue(detail.findViewById(R.id.commodity_details_LinearLayout_operate_main).isShown());
		// A failed save toasts, leaves no dialog showing and keeps the single existing favourite.
		Steps.down("favourite/saveFavourite");
		Steps.tap(detail, R.id.commodity_details_checkBox_favorites);
		assertEquals("网络请求超时！！请稍后再试...", Steps.toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, favourites("2").size());
	}

	@Test
	public void favouriteCommodityAndMerchantListsWithCancel() {
		// A second commodity favourite for user 1, next to the one already stored.
		server.store.insert("favourite", "id", Backend.map("employeeId", "1", "type", "2", "targetId", "12", "addDate", "2015-05-16 08:00:00"));
		Steps.loggedIn("1", "13812345678");
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_personal);
		Steps.tap(Steps.tabPage(main).findViewById(R.id.personal_center_layout_skip_MyFavorites));
		Activity hub = Steps.next(main);
		Steps.tap(hub, R.id.myfavorites_layout_skip_favorites_buyfur);
		Activity goods = Steps.next(hub);
		ListView lv = (ListView) goods.findViewById(R.id.favorites_commodity_listView_list);
		assertEquals(Arrays.asList("丹麦珍珠色公貂皮", "芬兰蓝狐皮"), col(lv, R.id.favorites_commodity_item_textView_name));
		// The first row shows its isPutaway label and the second hides it.
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.favorites_commodity_item_textView_isPutaway).getVisibility());
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.favorites_commodity_item_textView_isPutaway).getVisibility());
		// Tapping the second row opens the commodity with saleId 5.
		Steps.tap(lv.getChildAt(1));
		assertEquals("5", Steps.started(goods).getStringExtra("saleId"));
		// Cancelling both rows empties the list, so the hint shows and no commodity favourites
		// remain in the store.
		Steps.tap(lv.getChildAt(1).findViewById(R.id.favorites_commodity_item_button_cancel_favorites));
		Steps.tap(lv.getChildAt(0).findViewById(R.id.favorites_commodity_item_button_cancel_favorites));
		assertTrue(goods.findViewById(R.id.favorites_commodity_textView_hint).isShown());
		assertTrue(favourites("2").isEmpty());
		// The merchant favourites list holds one seller; tapping it opens that seller's shop, and
		// cancelling it empties the list.
		Steps.tap(hub, R.id.myfavorites_layout_skip_favorites_merchant);
		Activity sellers = Steps.next(hub);
		lv = (ListView) sellers.findViewById(R.id.favorites_merchant_listView_list);
		assertEquals(Arrays.asList("雪域狐皮专营"), col(lv, R.id.favorites_commodity_item_textView_name));
		Steps.tap(lv.getChildAt(0));
		assertEquals("雪域狐皮专营", Steps.text(Steps.next(sellers), R.id.public_tv_title));
		Steps.tap(lv.getChildAt(0).findViewById(R.id.favorites_commodity_item_button_cancel_favorites));
		assertTrue(sellers.findViewById(R.id.favorites_merchant_textView_hint).isShown());
		assertTrue(favourites("3").isEmpty());
	}

	@Test
	public void favouriteCommoditiesWhenTheNetworkFails() {
		// Target 5 is skipped because user 1 already holds it; with it, user 1 has 12 commodity
		// favourites: a page of 10 and a second page of 2.
		for (int i = 1; i <= 12; i++)
			if (i != 5)
				server.store.insert("favourite", "id", Backend.map("employeeId", "1", "type", "2", "targetId", "" + i, "addDate", "2015-05-16 08:00:00"));
		ActivityController<FavoritesCommodityActivity> screen = favouritesScreen(FavoritesCommodityActivity.class, R.id.myfavorites_layout_skip_favorites_buyfur);
		Activity goods = screen.get();
		View pull = goods.findViewById(R.id.favorites_commodity_list_pull_refresh);
		ListView lv = (ListView) goods.findViewById(R.id.favorites_commodity_listView_list);
		assertEquals(10, lv.getCount());
		Steps.down("favourite/findFavouriteList");
		pullUp(goods, R.id.favorites_commodity_list_pull_refresh);
		assertFalse(Steps.spinning(pull));
		server.instead("favourite/findFavouriteList", r -> Backend.fail("请先登录"));
		pullUp(goods, R.id.favorites_commodity_list_pull_refresh);
		assertFalse(Steps.spinning(pull));
		Steps.up("favourite/findFavouriteList");
		pullUp(goods, R.id.favorites_commodity_list_pull_refresh);
		assertEquals(12, lv.getCount());
		reloadsWhileTheListIsLaidOut(screen, pull, lv);
	}

	@Test
	public void favouriteMerchantsWhenTheNetworkFails() {
		for (int i = 0; i < 9; i++)
			server.store.insert("seller", "sellerid", Backend.map("sellername", "商家" + i, "logo", "s" + i, "score", "3." + i, "buyNum", "" + i));
		// Target 2 is skipped because user 1 already holds it, making 12 merchant favourites over
		// the added sellers.
		for (int i = 1; i <= 12; i++)
			if (i != 2)
				server.store.insert("favourite", "id", Backend.map("employeeId", "1", "type", "3", "targetId", "" + i, "addDate", "2015-05-16 08:00:00"));
		ActivityController<FavoritesMerchantActivity> screen = favouritesScreen(FavoritesMerchantActivity.class, R.id.myfavorites_layout_skip_favorites_merchant);
		Activity sellers = screen.get();
		View pull = sellers.findViewById(R.id.favorites_merchant_list_pull_refresh);
		ListView lv = (ListView) sellers.findViewById(R.id.favorites_merchant_listView_list);
		assertEquals(10, lv.getCount());
		// A cancel made while the delete path is down toasts and leaves no dialog showing.
		Steps.down("favourite/deleteFavourite");
		Steps.tap(lv.getChildAt(0).findViewById(R.id.favorites_commodity_item_button_cancel_favorites));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络请求超时！！请稍后再试...", Steps.toast());
		Steps.up("favourite/deleteFavourite");
		Steps.down("favourite/findFavouriteList");
		pullDown(sellers, R.id.favorites_merchant_list_pull_refresh);
		assertFalse(Steps.spinning(pull));
		server.instead("favourite/findFavouriteList", r -> Backend.fail("请先登录"));
		pullDown(sellers, R.id.favorites_merchant_list_pull_refresh);
		assertFalse(Steps.spinning(pull));
		Steps.up("favourite/findFavouriteList");
		pullDown(sellers, R.id.favorites_merchant_list_pull_refresh);
		Steps.down("favourite/findFavouriteList");
		pullUp(sellers, R.id.favorites_merchant_list_pull_refresh);
		assertFalse(Steps.spinning(pull));
		Steps.up("favourite/findFavouriteList");
		pullUp(sellers, R.id.favorites_merchant_list_pull_refresh);
		assertEquals(12, lv.getCount());
		reloadsWhileTheListIsLaidOut(screen, pull, lv);
	}

	@Test
	public void searchWithHotWordsAndTypes() {
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_homepage);
		Steps.tap(Steps.tabPage(main).findViewById(R.id.homepage_titlebar_linearLayout_skip_search));
		Activity search = Steps.next(main);
		// The hot-word popup shows only after a delay, so the test waits 600 ms before reading it.
		Steps.wait(600);
		PopupWindow hot = popup();
		assertTrue(hot.isShowing());
		ViewGroup grid = (ViewGroup) hot.getContentView().findViewById(R.id.public_search_box_hot_search);
		assertEquals("水貂", ((TextView) grid.getChildAt(0)).getText().toString());
		// Tapping hot word 0 (水貂) closes the popup and lists four matching commodities.
		Steps.tap(grid.getChildAt(0));
		assertFalse(hot.isShowing());
		ListView lv = (ListView) search.findViewById(R.id.search_list_listview_list);
		assertEquals(Arrays.asList("丹麦黑色公貂皮", "芬兰银蓝母貂皮", "国产咖啡公貂皮", "国产白色母貂皮"), names(lv));
		tapRow(lv, 0);
		assertEquals("1", Steps.started(search).getStringExtra("saleId"));
		// Clearing the search field shows the hot-word popup again.
		Steps.type(search, R.id.public_search_editText_content, "");
		assertTrue(hot.isShowing());
		Steps.tap(grid.getChildAt(5));
		assertEquals(Arrays.asList("芬兰蓝狐皮", "芬兰银蓝母貂皮"), names(lv));
		// The auction type lists lots with their count per lot appended; tapping a lot opens
		// ProductDetailActivity with its auctionId.
		selectType(search, R.id.search_box_select_type_linearLayout_auction);
		assertEquals(Arrays.asList("芬兰银蓝母貂皮（30张/标）", "芬兰红狐皮（10张/标）"), col(lv, R.id.search_list_item_textview_name));
		assertEquals("正在进行", Steps.text(lv.getAdapter().getView(0, null, lv), R.id.search_list_item_textview_proceedState));
		tapRow(lv, 0);
		Intent lot = Steps.started(search);
		assertEquals(ProductDetailActivity.class.getName(), lot.getComponent().getClassName());
		assertEquals("2", lot.getStringExtra("auctionId"));
		// The merchant type changes the label and shows the hint until a search is run; searching
		// 狐 finds one seller.
		selectType(search, R.id.search_box_select_type_linearLayout_merchant);
		assertEquals("商家", Steps.text(search, R.id.public_search_textView_type_name));
		assertTrue(search.findViewById(R.id.search_list_textView_hint).isShown());
		Steps.type(search, R.id.public_search_editText_content, "狐");
		Steps.tap(search, R.id.public_search_imageView_search);
		assertEquals(Arrays.asList("雪域狐皮专营"), col(lv, R.id.merchant_list_item_name));
		tapRow(lv, 0);
		assertEquals("雪域狐皮专营", Steps.text(Steps.next(search), R.id.public_tv_title));
	}

	@Test
	public void searchWhenTheNetworkFailsOrARowIsBroken() {
		// The hot-word path is down as the search screen opens; no dialog may stay showing.
		Steps.down("hotsearch/queryHotList");
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_homepage);
		Steps.tap(Steps.tabPage(main).findViewById(R.id.homepage_titlebar_linearLayout_skip_search));
		Activity search = Steps.next(main);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		View pull = search.findViewById(R.id.search_list_pull_refresh);
		ListView lv = (ListView) search.findViewById(R.id.search_list_listview_list);
		// a pull before any search
		Steps.pull(pull, true);
		assertFalse(Steps.spinning(pull));
		// Choosing the auction type runs a search, which loads a page of 10 lots.
		selectType(search, R.id.search_box_select_type_linearLayout_auction);
		assertEquals(10, lv.getCount());
		Steps.down("auction/getAuctionList");
		pullUp(search, R.id.search_list_pull_refresh);
		assertFalse(Steps.spinning(pull));
		Steps.up("auction/getAuctionList");
		pullUp(search, R.id.search_list_pull_refresh);
		assertEquals(12, lv.getCount());
		// The auctionId of the last lot on page two is kept so its row can be broken later.
		String last = ((Auction) lv.getAdapter().getItem(11)).getAuctionId();
		Steps.refreshLaidOut(pull, lv);
		assertEquals(10, lv.getCount());
		// A search run with the auction path down leaves the list at 0 rows.
		Steps.down("auction/getAuctionList");
		Steps.tap(search, R.id.public_search_imageView_search);
		Steps.moved(lv);
		assertEquals(0, lv.getCount());
		Steps.up("auction/getAuctionList");
		pullDown(search, R.id.search_list_pull_refresh);
		assertEquals(10, lv.getCount());
		// the last lot's price is no number: the one before it still comes
		server.store.row("auction", "auctionId", last).put("currentPrice", "面议");
		pullUp(search, R.id.search_list_pull_refresh);
		assertFalse(Steps.spinning(pull));
		Steps.moved(lv);
		// Page two reloads with one lot unparseable: the list reaches 11, not 12, and the spinner
		// still stops.
		assertEquals(11, lv.getCount());
		// A switch to the merchant type while the seller path is down also leaves the list at 0.
		Steps.down("seller/sellerList");
		selectType(search, R.id.search_box_select_type_linearLayout_merchant);
		Steps.moved(lv);
		assertEquals(0, lv.getCount());
		// a hot word tapped while goods are shown, and the search fails
		Steps.up("hotsearch/queryHotList");
		Steps.tap(Steps.tabPage(main).findViewById(R.id.homepage_titlebar_linearLayout_skip_search));
		search = Steps.next(main);
		Steps.wait(600);
		ViewGroup grid = (ViewGroup) popup().getContentView().findViewById(R.id.public_search_box_hot_search);
		Steps.tap(grid.getChildAt(0));
		lv = (ListView) search.findViewById(R.id.search_list_listview_list);
		// With hot words loaded again, word 0 lists four goods as before.
		assertEquals(4, lv.getCount());
		Steps.type(search, R.id.public_search_editText_content, "");
		// Hot word 5, tapped while the commodity path is down, clears the goods already shown.
		Steps.down("commodity/queryCommodityForPage");
		Steps.tap(grid.getChildAt(5));
		Steps.moved(lv);
		assertEquals(0, lv.getCount());
	}

	@Test
	public void shareACommodityToWeChatAndWeibo() {
		Activity detail = detail(3);
		Steps.tap(detail, R.id.public_iv_right_share);
		PopupWindow share = popup();
		Steps.tap(share.getContentView().findViewById(R.id.product_details_share_imageView_weixin));
		// With neither app installed, each share button toasts that the app is missing.
		assertEquals("您还没有安装微信！", Steps.toast());
		Steps.tap(share.getContentView().findViewById(R.id.product_details_share_imageView_weibo));
		assertEquals("您还没有安装微博！", Steps.toast());
		// The toast count is kept so the check below proves that sharing with the apps installed
		// raises no toast.
		int toasts = ShadowToast.shownToastCount();
		install("com.tencent.mm");
		install("com.sina.weibo");
		Steps.tap(share.getContentView().findViewById(R.id.product_details_share_imageView_weixin));
		assertFalse(share.isShowing());
		Steps.tap(detail, R.id.public_iv_right_share);
		share = popup();
		Steps.tap(share.getContentView().findViewById(R.id.product_details_share_imageView_weibo));
		assertFalse(share.isShowing());
		assertEquals(toasts, ShadowToast.shownToastCount());

		// The WeChat entry screen reads the result code from the intent: 0 asks whether to stay,
		// -2 toasts a cancel and finishes, and -4 toasts an error.
		Steps.open(new Intent(Steps.app(), WXEntryActivity.class).putExtra("_wxapi_baseresp_errcode", 0));
		assertEquals("是否留在微信？", Steps.dialogMessage());
		Activity wx = Steps.open(new Intent(Steps.app(), WXEntryActivity.class).putExtra("_wxapi_baseresp_errcode", -2));
		assertEquals("分享取消！", Steps.toast());
		assertTrue(wx.isFinishing());
		Steps.open(new Intent(Steps.app(), WXEntryActivity.class).putExtra("_wxapi_baseresp_errcode", -4));
		assertEquals("分享出错！", Steps.toast());
		// The Weibo entry screen does the same with codes 0, 1 and 2; for code 2 the error string
		// is appended to the failure toast.
		Steps.open(new Intent(Steps.app(), WBEntryActivity.class).putExtra("_weibo_resp_errcode", 0));
		assertEquals("是否留在微博？", Steps.dialogMessage());
		Activity wb = Steps.open(new Intent(Steps.app(), WBEntryActivity.class).putExtra("_weibo_resp_errcode", 1));
		assertEquals("分享取消！", Steps.toast());
		assertTrue(wb.isFinishing());
		Steps.open(new Intent(Steps.app(), WBEntryActivity.class).putExtra("_weibo_resp_errcode", 2).putExtra("_weibo_resp_errstr", "网络错误"));
		assertEquals("分享失败！网络错误", Steps.toast());
	}

	// --- shared steps ---

	private static Activity commodityList() {
		// The homepage tab's shopping image opens the commodity list; Steps.next returns the
		// activity that tap started.
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_homepage);
		Steps.tap(Steps.tabPage(main).findViewById(R.id.homepage_imageview_skip_shopping));
		return Steps.next(main);
	}

	private static Activity merchantList() {
		Activity list = commodityList();
		// The merchant button on the commodity list's title bar opens the merchant list.
		Steps.tap(list, R.id.public_iv_right_imageView_merchant);
		return Steps.next(list);
	}

	/** The shop of the merchant in the given row of the merchant list. */
	private static Activity shop(int row) {
		Activity merchants = merchantList();
		tapRow((ListView) merchants.findViewById(R.id.merchant_list_Listview_list), row);
		return Steps.next(merchants);
	}

	/** The detail of the commodity in the given row of the commodity list. */
	private static Activity detail(int row) {
		Activity list = commodityList();
		tapRow((ListView) list.findViewById(R.id.commodity_list_Listview_list), row);
		return Steps.next(list);
	}

	/** A logged-out tap on a favourite box asks for a login; then user 1 logs in. */
	private static void asksLoginThenLogIn(Activity a, int box) {
		// The box tap must open a dialog asking for a login before user 1 is logged in.
		Steps.tap(a, box);
		assertEquals("您还没有登录，是否登录？", Steps.dialogMessage());
		Steps.loggedIn("1", "13812345678");
	}

	/** Page 1 of a favourites list comes again after a pull-down, a return to the screen and a cancel whose reload fails, the list laid out before its rows come each time. */
	private static void reloadsWhileTheListIsLaidOut(ActivityController<?> screen, View pull, ListView lv) {
		// The pull-down reload is checked while the list is laid out before its rows come.
		Steps.refreshLaidOut(pull, lv);
		assertEquals(10, lv.getCount());
		// Pausing and resuming the screen reloads page one.
		screen.pause().resume();
		Steps.reloaded(lv);
		assertEquals(10, lv.getCount());
		// With the list path down, the reload that follows a cancel fails, and the list ends
		// empty.
		Steps.down("favourite/findFavouriteList");
		Steps.tap(lv.getChildAt(0).findViewById(R.id.favorites_commodity_item_button_cancel_favorites));
		Steps.reloaded(lv);
		assertEquals(0, lv.getCount());
	}

	/** User 1's favourites of one kind, opened from the personal tab, kept to be paused and resumed. */
	private static <T extends Activity> ActivityController<T> favouritesScreen(Class<T> screen, int row) {
		Steps.loggedIn("1", "13812345678");
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_personal);
		Steps.tap(Steps.tabPage(main).findViewById(R.id.personal_center_layout_skip_MyFavorites));
		Activity hub = Steps.next(main);
		Steps.tap(hub, row);
		// The screen is built from the intent the hub started instead of through Steps.next, so
		// the test holds its controller for pause and resume.
		ActivityController<T> c = Robolectric.buildActivity(screen, Steps.started(hub)).setup();
		Steps.settle();
		return c;
	}

	/** Target ids of user 1's favourites of a type. */
	private List<String> favourites(String type) {
		List<String> out = new ArrayList<>();
		// Type is compared as a string: "2" marks commodity favourites and "3" marks merchant
		// favourites.
		for (Map<String, Object> f : server.store.rows("favourite", "employeeId", "1"))
			if (type.equals(f.get("type")))
				out.add((String) f.get("targetId"));
		return out;
	}

	/** Opens a filter row's picker dialog, ticks the given entries and confirms the dialog. */
	private static void pick(Activity a, int row, int... entries) {
		Steps.tap(a, row);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) d.findViewById(R.id.activity_product_parameter_filtrate_listView_list);
		for (int e : entries)
			lv.performItemClick(lv.getChildAt(e - lv.getFirstVisiblePosition()), e, e);
		Steps.tap(d.findViewById(R.id.activity_product_parameter_filtrate_button_confirm));
	}

	private static void selectType(Activity search, int type) {
		Steps.tap(search, R.id.public_search_linearlayout_select_type);
		Steps.tap(popup().getContentView().findViewById(type));
	}

	private static PopupWindow popup() {
		// The latest popup window recorded by Robolectric for the application, such as the hot
		// words, type chooser or share panel.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		// Registers the package name with Robolectric's package manager, so the share buttons find
		// an app installed under it.
		shadowOf(Steps.app().getPackageManager()).installPackage(p);
	}

	private static List<String> names(ListView lv) {
		return col(lv, R.id.commodity_list_item_textView_name);
	}

	/** The text of one view in every row of a list, as its adapter binds it. */
	private static List<String> col(ListView lv, int id) {
		List<String> out = new ArrayList<>();
		// getView is called with no view to reuse, so each row is bound fresh and the text read is
		// exactly what the adapter writes.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(Steps.text(lv.getAdapter().getView(i, null, lv), id));
		return out;
	}

	private static void tapRow(ListView lv, int i) {
		// The row is scrolled into view and the layout is settled, so that it has a child view to
		// tap; the child index is relative to the first visible row.
		lv.setSelection(i);
		Steps.settle();
		Steps.tap(lv.getChildAt(i - lv.getFirstVisiblePosition()));
	}

	/** Scrolls the list to its top and pulls down to reload. */
	private static void pullDown(Activity a, int pull) {
		((ListView) ((ViewGroup) a.findViewById(pull)).getChildAt(1)).setSelection(0);
		// Settling after the scroll to the top lets the list lay out before the pull starts.
		Steps.settle();
		Steps.pull(a.findViewById(pull), true);
	}

	/** Scrolls the list to its end and pulls up for the next page. */
	private static void pullUp(Activity a, int pull) {
		ListView lv = (ListView) ((ViewGroup) a.findViewById(pull)).getChildAt(1);
		// Scrolls to the last row, so that the pull counts as being at the list's end.
		lv.setSelection(lv.getCount() - 1);
		Steps.settle();
		Steps.pull(a.findViewById(pull), false);
	}
}
