/*
 * Drives the app under Robolectric against a fresh Backend to check the inspector list, each
 * inspector's comments and records, and fur lookup by QR code. List tests seed rows into
 * backend.store, open a screen and pull its refresh view down or up, switching the list path with
 * Steps.down and Steps.up so pages fail and then load. QR tests go through scan and decode: they
 * tap the home tab's shortcut, feed the scanner's camera an NV21 frame built by frame, and hand
 * the scanner's result back to the home screen, whose next started screen is checked. scan and
 * decode share the main field, so a test that opens the home frame itself keeps using that screen
 * for later scans.
 */
package com.bm.brarozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.bm.brarozo.activity.CommodityAllEvaluationActivity;
import com.bm.brarozo.activity.CommodityYanpishiDetailActivity;
import com.bm.brarozo.activity.MainFrameActivity;
import com.bm.brarozo.activity.MerchantDetailFrameActivity;
import com.bm.brarozo.activity.TwoDimensionCodeCaptureActivity;
import com.bm.brarozo.activity.VerifyCommodityOrderActivity;
import com.bm.brarozo.activity.YanPiShiCommentActivity;
import com.bm.brarozo.activity.YanPiShiRecordActivity;
import com.brarozo.activity.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubserver.Backend;

/** Fur inspectors, the QR scan of a fur's tag, the fur and its owner behind the code. */
@RunWith(RobolectricTestRunner.class)
public class InspectorAndQrTest {

	/**
	 * Prefix that every scanned fur code is appended to; the refusal test decodes a text without
	 * it.
	 */
	private static final String TAG = "http://www.315ing.com/app/fur?code=";
	private Backend backend;
	/**
	 * Home frame used by scan and decode; it is null at the start of each test, so the first scan
	 * opens it.
	 */
	private MainFrameActivity main;

	@Before
	public void start() {
		backend = Steps.server();
	}

	@Test
	public void browseInspectorsPageByPageWithTheirCommentsAndRecords() {
		// Nine more inspectors on top of those already stored; with them the list's first page
		// holds 10 rows, and the page pulled up next brings the count to 12.
		for (int i = 0; i < 9; i++)
			backend.store.insert("skiner", "id", Backend.map("name", "验皮师" + i, "pic", "s" + i, "resume", ""));
		main = Steps.mainFrame(R.id.mainframe_rb_homepage);
		Steps.tap(Steps.tabPage(main).findViewById(R.id.homepage_imageview_skip_teacher));
		Activity list = Steps.next(main);
		ListView lv = (ListView) list.findViewById(R.id.yan_pi_shi_listView_list);
		assertEquals(10, lv.getCount());
		// Selecting the last row puts the list at its end, so the pull loads the next page instead
		// of refreshing.
		lv.setSelection(9);
		Steps.pull(list.findViewById(R.id.yan_pi_shi_list_pull_refresh), false);
		assertEquals(12, lv.getCount());
		// Back at the top and settled, so getChildAt(0) is the first inspector's laid-out row.
		lv.setSelection(0);
		Steps.settle();
		View row = lv.getChildAt(0);
		assertEquals("王建国", Steps.text(row, R.id.yan_pi_shi_item_TextView_name));

		Steps.tap(row.findViewById(R.id.yan_pi_shi_item_button_evaluate));
		Activity comments = Steps.next(list);
		assertEquals("验皮师评价", Steps.text(comments, R.id.public_tv_title));
		View first = ((ListView) comments.findViewById(R.id.yan_pi_shi_comment_listView_list)).getChildAt(0);
		assertEquals("检验细致，等级判定准确，很专业。", Steps.text(first, R.id.yan_pi_shi_comment_item_textView_teacher_comment_content));
		assertEquals(5f, ((RatingBar) first.findViewById(R.id.yan_pi_shi_comment_item_ratingBar_teacher_star)).getRating(), 0f);

		// The same row's record button opens that inspector's records, and his three records fit
		// on one page.
		Steps.tap(row.findViewById(R.id.yan_pi_shi_item_button_record));
		ListView records = (ListView) Steps.next(list).findViewById(R.id.yan_pi_shi_record_listView_list);
		assertEquals(3, records.getCount());
		assertEquals("水貂皮", Steps.text(records.getChildAt(0), R.id.yan_pi_shi_record_item_content));
		assertEquals("1200", Steps.text(records.getChildAt(0), R.id.yan_pi_shi_record_item_number));
	}

	@Test
	public void browseInspectorsWhenTheNetworkFails() {
		for (int i = 0; i < 9; i++)
			backend.store.insert("skiner", "id", Backend.map("name", "验皮师" + i, "pic", "s" + i, "resume", ""));
		// The list path is down before the screen opens, so its first load fails and the list
		// starts empty.
		Steps.down("skiner/findSkinerMobiList");
		main = Steps.mainFrame(R.id.mainframe_rb_homepage);
		Steps.tap(Steps.tabPage(main).findViewById(R.id.homepage_imageview_skip_teacher));
		Activity list = Steps.next(main);
		View pull = list.findViewById(R.id.yan_pi_shi_list_pull_refresh);
		ListView lv = (ListView) list.findViewById(R.id.yan_pi_shi_listView_list);
		Steps.up("skiner/findSkinerMobiList");
		// With the path up again, pulling down reloads the first page; the spinner must stop and
		// 10 rows must show.
		Steps.pull(pull, true);
		assertFalse(Steps.spinning(pull));
		assertEquals(10, lv.getCount());
		// A failed next page must stop the spinner and keep the 10 rows, so the following pull up
		// asks for the same page again and reaches 12.
		Steps.down("skiner/findSkinerMobiList");
		lv.setSelection(9);
		Steps.pull(pull, false);
		assertFalse(Steps.spinning(pull));
		Steps.up("skiner/findSkinerMobiList");
		Steps.pull(pull, false);
		assertEquals(12, lv.getCount());
		// A refresh after the list is laid out again drops the extra page and leaves the first 10
		// rows.
		Steps.refreshLaidOut(pull, lv);
		assertEquals(10, lv.getCount());
	}

	@Test
	public void inspectorCommentsAndRecordsWhenTheNetworkFails() {
		// Twenty comments and twenty records for inspector 1, added to those already stored, so
		// each of his lists spans three pages.
		for (int i = 10; i < 30; i++) {
			backend.store.insert("skinerComment", "id", Backend.map("skinerId", "1", "stars1", "4", "addDate", "2015-01-" + i, "comment1", "评论" + i));
			backend.store.insert("skinerRecord", "id", Backend.map("yanpiId", "1", "yanpiName", "王建国", "pType", "水貂皮", "pCount", "" + i, "addDate", "2015-01-" + i));
		}
		// 22 is the 20 comments added here plus the 2 already stored for inspector 1; the records
		// total 23, the 20 added plus his 3 stored ones, paged as 10, 10 and 3.
		pullsWhenTheNetworkFails(YanPiShiCommentActivity.class, "skiner/findYanPiCommentList", R.id.yan_pi_shi_comment_list_pull_refresh,
				R.id.yan_pi_shi_comment_listView_list, 22);
		pullsWhenTheNetworkFails(YanPiShiRecordActivity.class, "skiner/findYanPiRecordList", R.id.yan_pi_shi_record_list_pull_refresh,
				R.id.yan_pi_shi_record_listView_list, 23);
	}

	/** Inspector 1's screen of this class (all: his rows in total): the first load fails, a later page fails, another is refused, each is asked for again, and a refresh empties the shown list. */
	private void pullsWhenTheNetworkFails(Class<? extends Activity> screen, String path, int pullId, int listId, int all) {
		Steps.down(path);
		// Both screens read the inspector's id and name from the intent.
		Activity a = Steps.open(new Intent(Steps.app(), screen).putExtra("yanpishiId", "1").putExtra("yanpishiName", "王建国"));
		View pull = a.findViewById(pullId);
		ListView list = (ListView) a.findViewById(listId);
		Steps.up(path);
		Steps.pull(pull, true);
		assertFalse(Steps.spinning(pull));
		assertEquals(10, list.getCount());
		Steps.down(path);
		pullUp(pull, list);
		assertFalse(Steps.spinning(pull));
		Steps.up(path);
		pullUp(pull, list);
		assertEquals(20, list.getCount());
		// The path now answers with a failure message instead of data, so this third page is
		// refused rather than lost; the spinner must still stop.
		backend.instead(path, r -> Backend.fail("获取数据失败"));
		pullUp(pull, list);
		assertFalse(Steps.spinning(pull));
		Steps.up(path);
		pullUp(pull, list);
		assertEquals(all, list.getCount());
		Steps.refreshLaidOut(pull, list);
		assertEquals(10, list.getCount());
	}

	/** Scrolls to the list's last row and pulls up for the next page. */
	private static void pullUp(View pull, ListView list) {
		list.setSelection(list.getCount() - 1);
		Steps.pull(pull, false);
	}

	@Test
	public void scanFurQrCodeShowsTheListedFurAndBuysIt() throws Exception {
		// Code 1 is a listed fur: its detail shows the name, the inspector and the main scroll
		// view.
		Activity fur = scan("FUR20150518000000001");
		assertEquals("丹麦黑色公貂皮", Steps.text(fur, R.id.two_dimension_code_purchase_commodity_details_textView_name));
		assertEquals("王建国", Steps.text(fur, R.id.two_dimension_code_purchase_commodity_details_textView_yanpishiName));
		assertTrue(fur.findViewById(R.id.two_dimension_code_purchase_commodity_details_scrollView_main).isShown());
		Steps.tap(fur, R.id.two_dimension_code_purchase_commodity_details_relativeLayout_skip_yanpishi);
		assertEquals("1", startedTo(fur, CommodityYanpishiDetailActivity.class).getStringExtra("yanpishiId"));
		Steps.tap(fur, R.id.two_dimension_code_purchase_commodity_details_relativeLayout_skip_merchant);
		startedTo(fur, MerchantDetailFrameActivity.class);
		Steps.tap(fur, R.id.two_dimension_code_purchase_commodity_details_relativeLayout_skip_evaluate);
		assertEquals("1", startedTo(fur, CommodityAllEvaluationActivity.class).getStringExtra("saleId"));

		// Buying opens a count dialog; one tap on plus raises the count to 2, as the order's
		// buyNum shows later.
		Steps.tap(fur, R.id.two_dimension_code_purchase_commodity_details_button_skip_verify_order);
		Dialog count = ShadowDialog.getLatestDialog();
		Steps.tap(count.findViewById(R.id.commodity_detail_add_count_textView_plus));
		Steps.tap(count.findViewById(R.id.commodity_detail_add_count_button_confirm));
		// No user is logged in yet, so confirming only asks the user to log in and starts no
		// screen; after loggedIn, the same dialog's confirm goes through.
		assertEquals("您还没有登录，是否登录？", Steps.dialogMessage());
		assertNull(Steps.started(fur));
		Steps.loggedIn("1", "13812345678");
		Steps.tap(count.findViewById(R.id.commodity_detail_add_count_button_confirm));
		Intent order = startedTo(fur, VerifyCommodityOrderActivity.class);
		assertEquals("1", order.getStringExtra("leatherId"));
		assertEquals("2", order.getStringExtra("buyNum"));
		assertEquals("1", order.getStringExtra("user_id"));
		assertTrue(order.getBooleanExtra("isCommodityDetail", false));
	}

	@Test
	public void lookUpTheParametersAndOwnerOfAnUnlistedFur() throws Exception {
		// Code 2 is inspected but not listed, so a dialog says so and the parameter screen opens
		// instead of the purchase detail.
		Activity fur = scan("FUR20150518000000002");
		assertEquals("该皮草已检验入库，尚未上架销售，敬请关注。", Steps.dialogMessage());
		assertEquals("丹麦珍珠色公貂皮", Steps.text(fur, R.id.two_dimension_code_commodity_parameter_pcName));
		assertEquals("CK-0086", Steps.text(fur, R.id.two_dimension_code_commodity_parameter_pcCKNo));
		Steps.tap(fur, R.id.two_dimension_code_commodity_linearLayout_skip_pcCKNo);
		Activity result = Steps.next(fur);
		assertEquals("皇冠", Steps.text(result, R.id.two_dimension_code_product_parameter_pcLevel));
		Steps.tap(result, R.id.two_dimension_code_layout_pcCKNo);
		Activity owner = Steps.next(result);
		assertEquals("赵德明", Steps.text(owner, R.id.two_dimension_code_teacher_pcCKName));
		assertEquals("丹麦养殖场中国代理，从业十五年。", Steps.text(owner, R.id.two_dimension_code_teacher_pcResume));
		assertEquals("2014年供货3200张，好评率98%。", Steps.text(owner, R.id.two_dimension_code_teacher_pcRecord));
	}

	@Test
	public void anUnlistedFurWithOnlyOneMorePictureShowsItsParameters() throws Exception {
		// A copy of the stored certificate for code 2, so the puts below leave the store row
		// unchanged.
		java.util.Map<String, Object> fur = new java.util.HashMap<>(backend.store.row("furcert", "pcCode", "FUR20150518000000002"));
		fur.put("pcUrl", Backend.image("fur2"));
		// The extra-picture field holds a single URL followed by a comma: the case of exactly one
		// more picture.
		fur.put("pcUrl1", Backend.image("fur2b") + ",");
		// scanCodeBuy now answers with this row as an unlisted fur, with leatherStatus "0".
		backend.instead("settlementorder/scanCodeBuy", r -> Backend.ok("leatherStatus", "0", "bean", fur, "msg", fur.get("pcMessage")));
		Activity unlisted = scan("FUR20150518000000002");
		assertEquals("该皮草已检验入库，尚未上架销售，敬请关注。", Steps.dialogMessage());
		assertEquals("丹麦珍珠色公貂皮", Steps.text(unlisted, R.id.two_dimension_code_commodity_parameter_pcName));
	}

	@Test
	public void anInvalidCertificateShowsItsHintInsteadOfTheParameters() throws Exception {
		// Code 3's certificate is invalid: after its dialog, the result screen shows only the hint
		// and hides the main scroll view.
		Activity fur = scan("FUR20150518000000003");
		assertEquals("该证书已失效，皮草未入库。", Steps.dialogMessage());
		Steps.tap(fur, R.id.two_dimension_code_commodity_linearLayout_skip_pcCKNo);
		Activity result = Steps.next(fur);
		assertTrue(result.findViewById(R.id.two_dimension_code_textView_hint).isShown());
		assertFalse(result.findViewById(R.id.two_dimension_code_ScrollView_main).isShown());
	}

	@Test
	public void aCodeWithoutTheFurPrefixOrWithAnUnknownNumberIsRefused() throws Exception {
		main = Steps.mainFrame(R.id.mainframe_rb_homepage);
		// A text without the fur prefix is refused with a toast, and the home screen starts
		// nothing.
		decode("http://www.example.com/FUR20150518000000001");
		assertEquals("不是皮草信息的二维码，请确认！", Steps.toast());
		assertNull(Steps.started(main));
		// main is already open, so scan reuses it; an unknown work number gets a toast of its own.
		scan("FUR20150518000000099");
		assertEquals("未找到该工单号的皮草信息", Steps.toast());
	}

	/** The home tab's QR shortcut, the scanner fed a camera frame of a fur tag, the screen the home tab opens with it. */
	private Activity scan(String code) throws Exception {
		if (main == null)
			main = Steps.mainFrame(R.id.mainframe_rb_homepage);
		decode(TAG + code);
		return Steps.next(main);
	}

	/** Scans a QR code of the text with the scanner and hands its result back to the home tab. */
	private void decode(String text) throws Exception {
		// The shortcut starts the scanner for a result; the request intent is kept so the result
		// can be delivered against it.
		Steps.tap(Steps.tabPage(main).findViewById(R.id.homepage_imageview_skip_two_dimension_code));
		Intent request = Steps.started(main);
		TwoDimensionCodeCaptureActivity scanner = Steps.open(request);
		// The scanner's private camera field is read so the test can set its preview size and push
		// a single frame.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Parameters p = camera.getParameters();
		// The preview size matches the 320x240 frame built by frame, so the scanner sees a preview
		// of the frame's own size.
		p.setPreviewSize(320, 240);
		camera.setParameters(p);
		shadowOf(camera).invokePreviewCallback(frame(text, 320, 240));
		// Sleeps and drains the main looper until the scanner finishes, giving up after 500 rounds
		// of 20 ms, about 10 seconds.
		for (int i = 0; i < 500 && !scanner.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The scanner's result intent is handed to the home screen directly, then settled so the
		// screen it starts is recorded.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		Steps.settle();
	}

	/** A camera preview frame (NV21) of the QR code: its luminance in the Y plane, grey chroma. */
	private static byte[] frame(String text, int w, int h) throws Exception {
		// A 200x200 QR matrix, centred in the frame below.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// NV21 holds w*h luminance bytes plus w*h/2 chroma bytes: 320*240*3/2 = 115200 bytes, of
		// which the first 76800 are the Y plane.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// 128 makes every chroma byte neutral grey; the loop then overwrites only the Y plane.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				// The offsets centre the code: (320-200)/2 = 60 and (240-200)/2 = 20, so modules
				// cover x 60..259 and y 20..219, and pixels outside that area stay white.
				int qx = x - (w - 200) / 2, qy = y - (h - 200) / 2;
				boolean dark = qx >= 0 && qy >= 0 && qx < 200 && qy < 200 && qr.get(qx, qy);
				// Dark modules get luminance 0, and every other pixel gets 255.
				nv21[y * w + x] = (byte) (dark ? 0 : 255);
			}
		return nv21;
	}

	/** The next screen started from this one, checked to be the given screen. */
	private static Intent startedTo(Activity from, Class<?> screen) {
		Intent i = Steps.started(from);
		// Compares the started component's class name, so a screen other than the expected one
		// fails here.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}
}
