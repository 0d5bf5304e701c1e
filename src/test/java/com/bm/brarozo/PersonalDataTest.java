/*
 * Robolectric tests that drive the screens reached from the Personal tab (profile, personal
 * details, addresses, bank card, feedback and settings) and check each outcome twice: in the views
 * and toasts, and in the rows of the stub backend's store. Each test gets a fresh Backend from
 * setUp, logs in through personal, then moves from screen to screen with via, which taps a view
 * and takes the activity that tap started. The validation tests feed tables of {field id, value,
 * expected message} to steps, in the order the form checks its fields. Camera, gallery and crop
 * results are imitated by writing JPEGs to the request's EXTRA_OUTPUT with writePicture and
 * handing results back through receiveResult.
 */
package com.bm.brarozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.brarozo.activity.MainFrameActivity;
import com.bm.brarozo.activity.UserAddressListActivity;
import com.bm.brarozo.activity.WelcomeActivity;
import com.bm.brarozo.entity.UserAddress;
import com.brarozo.activity.R;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.Backend;

/** The personal data a logged-in user reaches from the Personal tab. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest {

	private Backend backend;

	@Before
	public void setUp() {
		// A new Backend per test keeps store edits from one test out of the next; employee and the
		// store assertions all read this instance.
		backend = Steps.server();
	}

	/** Logs in as the given user, taps the given row of the Personal tab and returns the screen it starts. */
	private <T extends Activity> T personal(String id, String phone, int row) {
		// A null id skips the login, so the settings test can reach the Personal tab as a guest.
		if (id != null)
			Steps.loggedIn(id, phone);
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_personal);
		// The row id is looked up inside the Personal tab page rather than the whole frame.
		Steps.tap(Steps.tabPage(main).findViewById(row));
		// The caller picks the screen type through T, so a wrong type shows up as a
		// ClassCastException at the call site.
		return Steps.next(main);
	}

	/** Taps the view with the given id and opens the screen the tap started. */
	private <T extends Activity> T via(Activity from, int id) {
		// Shared by every screen-to-screen step. The tap must start exactly the activity the
		// caller expects, or the cast into T fails.
		Steps.tap(from, id);
		return Steps.next(from);
	}

	/** Plays the system: writes a 150x150 red JPEG where the given request asked for its output. */
	private static void writePicture(Intent request) throws Exception {
		// The size matches the crop's outputX of 150. Solid red makes the picture easy to
		// recognise later at pixel (75, 75).
		BufferedImage img = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 150; x++)
			for (int y = 0; y < 150; y++)
				img.setRGB(x, y, 0xFF0000);
		// The request must carry MediaStore.EXTRA_OUTPUT. Without it the cast yields null and
		// getPath throws NullPointerException.
		File out = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// ImageIO.write does not create missing directories, so the output path's parents are made
		// first.
		out.getParentFile().mkdirs();
		// JPEG is lossy, so callers compare colours through the mask 0xE0E0E0 rather than exactly.
		ImageIO.write(img, "jpg", out);
	}

	/** On the personal details screen: upload button, gallery, a picked picture; gives the crop request that follows. */
	private static Intent cropOfAGalleryPicture(Activity details) {
		Steps.tap(details, R.id.personal_info_update_button_uploading_user_portrait);
		// The upload button opens a dialog offering camera or gallery, and the test chooses the
		// gallery button inside that dialog.
		Steps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.personal_info_dialog_button_gallery));
		Intent gallery = Steps.started(details);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The gallery result hands back only the picked Uri as data. The app is expected to answer
		// at once by starting a crop of that same Uri, which the next lines assert.
		shadowOf(details).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = Steps.started(details);
		assertEquals(picked, crop.getData());
		return crop;
	}

	/** The system's media scanner, which turns the file Uri of this app's (targetSdk 22) camera request into content://media<path>. */
	public static class MediaScanner extends ContentProvider {
		public boolean onCreate() { return true; }
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media" + path));
			return out;
		}
		/**
		 * The other operations return null or 0, so any query or write against this authority gets
		 * nothing back.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private Map<String, Object> employee(String id) {
		// This reads the live store row of the employee, so it sees whatever the app changed
		// through the backend.
		return backend.store.row("employee", "id", id);
	}

	/** Types each step's value into its field (id, value); a step with a message then submits and expects it as the toast. */
	private static void steps(Activity a, int submit, String[][] steps) {
		// Each row holds the field id as a string, the value to type, and optionally the expected
		// toast.
		for (String[] s : steps) {
			// A row without a message only types. Typing a valid value there lets the next row
			// reach the following check, so the rows must follow the order in which the form
			// validates its fields.
			Steps.type(a, Integer.parseInt(s[0]), s[1]);
			// Callers that pass submit 0 give rows of two entries only, so the zero id is never
			// tapped.
			if (s.length > 2) {
				Steps.tap(a, submit);
				// The typed value serves as the failure message, which shows which row broke.
				assertEquals(s[1], s[2], Steps.toast());
			}
		}
	}

	private static String id(int id) {
		// Resource ids are ints, so they are turned into strings here to fit in the String[][]
		// rows that steps parses back.
		return String.valueOf(id);
	}

	/** Picks the entry with the given text from the list of the picker dialog shown. */
	private static void pick(String text) {
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.address_save_update_pca_list_listView);
		// Each adapter item is inflated with getView and read as a TextView, so this depends on
		// the picker's list items being plain TextViews.
		for (int i = 0; i < lv.getCount(); i++)
			if (text.equals(((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString())) {
				// The position and the id are both passed as i.
				lv.performItemClick(null, i, i);
				// Picking a province loads the city list, and so on, so settle lets the next level
				// appear before the following pick.
				Steps.settle();
				return;
			}
		// No match fails the test, and the message names the missing entry.
		throw new AssertionError(text + " is not offered");
	}

	/** Taps the confirm button of the CustomDialog shown, after checking its message. */
	private static void confirm(String message) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The message is checked before the confirm button is tapped, so a different dialog cannot
		// be confirmed by mistake.
		assertEquals(message, Steps.dialogMessage());
		Steps.tap(d.findViewById(R.id.public_dialog_box_button_confirm));
	}

	/** The address list of a user, reached by the Personal tab's profile row. */
	private Activity addresses(String id, String phone) {
		Activity info = personal(id, phone, R.id.personal_center_layout_personal_info);
		return via(info, R.id.personal_info_layout_skip_address_update);
	}

	/** A second address of user 2, not the default. */
	private Map<String, Object> secondAddress() {
		// Address row 1 in the store is the default address of user 2. The insert returns the
		// stored map, and setTheDefaultAddress later reads isDef from that same map without
		// fetching it again.
		return backend.store.insert("address", "id", Backend.map("userId", "2", "consignee", "王强", "phone", "13987650000", "pca", "北京市 北京市 朝阳区 ",
				"postCode", "100020", "address", "建国路八十八号", "province", "110000", "city", "110100", "area", "110105", "isDef", "0"));
	}

	private static View row(Activity list, int i) {
		// getChildAt counts laid-out children, not adapter positions, so i is only valid for rows
		// currently on screen; otherwise the result is null.
		return ((ListView) list.findViewById(R.id.address_list_listview_show_list)).getChildAt(i);
	}

	private static boolean shown(View v, int id) {
		// Only VISIBLE counts as shown, so INVISIBLE and GONE both give false.
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void viewProfileAndChangeAvatarByCamera() throws Exception {
		Activity info = personal("1", "13812345678", R.id.personal_center_layout_personal_info);
		// The phone number is masked by keeping the first three and last four of its eleven
		// digits.
		assertEquals("138****5678", Steps.text(info, R.id.personal_info_textView_user_name));
		ImageView avatar = (ImageView) info.findViewById(R.id.personal_info_imageView_user_portrait);
		assertEquals(64, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

		// Registering the scanner under MediaStore.AUTHORITY before the camera tap lets the app's
		// call to the media provider return a content Uri for the file the camera writes.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Steps.tap(info, R.id.personal_info_button_uploading_user_portrait);
		Steps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.personal_info_dialog_button_camera));
		Intent camera = Steps.started(info);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		writePicture(camera);
		// The camera result carries no data. The app has to read the picture from the EXTRA_OUTPUT
		// file that writePicture just filled.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = Steps.started(info);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(150, crop.getIntExtra("outputX", 0));
		writePicture(crop);
		// The data extra is a blank ARGB_8888 bitmap, whose pixels are all 0. Finding red at the
		// centre afterwards therefore shows the avatar came from the cropped file and not from
		// this extra.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		Steps.settle();

		assertEquals("上传成功！", Steps.toast());
		String pic = (String) employee("1").get("pic");
		assertEquals(pic, info.getSharedPreferences("user", 0).getString("user_pic", null));
		Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		// Red 0xFF0000 masked with 0xE0E0E0 gives 0xE00000, so JPEG drift of up to 0x1F in any
		// channel still passes.
		assertEquals(0xE00000, shown.getPixel(75, 75) & 0xE0E0E0);
	}

	@Test
	public void avatarFromTheGalleryOnTheDetailsScreen() throws Exception {
		Activity info = personal("1", "13812345678", R.id.personal_center_layout_personal_info);
		Activity details = via(info, R.id.personal_info_layout_skip_personal_info_update);
		Intent crop = cropOfAGalleryPicture(details);
		writePicture(crop);
		shadowOf(details).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		Steps.settle();

		assertEquals("上传成功！", Steps.toast());
		assertEquals(employee("1").get("pic"), details.getSharedPreferences("user", 0).getString("user_pic", null));
		// The stored picture URL minus its image host prefix is the key under which the backend
		// kept the uploaded bytes.
		assertTrue(backend.store.files.containsKey(((String) employee("1").get("pic")).replace("http://img.shop.example", "")));
	}

	@Test
	public void avatarFromACropThatOnlyHandsBackThePicture() throws Exception {
		Activity info = personal("1", "13812345678", R.id.personal_center_layout_personal_info);
		Activity details = via(info, R.id.personal_info_layout_skip_personal_info_update);
		Intent crop = cropOfAGalleryPicture(details);
		Bitmap blue = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		blue.eraseColor(0xFF0000FF);
		// No file is written for this crop, so the only picture available is the blue data extra,
		// and the upload must fall back to it.
		shadowOf(details).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", blue));
		Steps.settle();

		assertEquals("上传成功！", Steps.toast());
		byte[] sent = backend.store.files.get(((String) employee("1").get("pic")).replace("http://img.shop.example", ""));
		BufferedImage got = ImageIO.read(new ByteArrayInputStream(sent));
		// getRGB returns ARGB. The mask drops alpha and the low bits: 0xFF0000FF & 0xE0E0E0 =
		// 0x0000E0.
		assertEquals(0x0000E0, got.getRGB(75, 75) & 0xE0E0E0);
	}

	@Test
	public void editPersonalDetails() {
		Activity info = personal("1", "13812345678", R.id.personal_center_layout_personal_info);
		Activity details = via(info, R.id.personal_info_layout_skip_personal_info_update);
		assertEquals("张伟", Steps.text(details, R.id.personal_info_update_true_name));
		assertEquals("138****5678", Steps.text(details, R.id.personal_info_update_textView_user_name));
		// With submit 0 these rows only type. The real submit follows on the next line.
		steps(details, 0, new String[][] { { id(R.id.personal_info_update_true_name), "王芳" }, { id(R.id.personal_info_update_email), "wangfang@example.com" },
				{ id(R.id.personal_info_update_company), "哈尔滨貂业" }, { id(R.id.personal_info_update_buyer_demand), "收购狐皮" } });
		Steps.tap(details, R.id.personal_info_update_submit);
		assertEquals("操作成功！", Steps.toast());
		// Only the company name is read back from the store here; the other fields are checked by
		// reopening the screen.
		assertEquals("哈尔滨貂业", employee("1").get("companyName"));

		// info is still the screen that opened the details, so tapping it again starts a new
		// details screen that must load the saved values.
		Activity again = via(info, R.id.personal_info_layout_skip_personal_info_update);
		assertEquals("王芳", Steps.text(again, R.id.personal_info_update_true_name));
		assertEquals("wangfang@example.com", Steps.text(again, R.id.personal_info_update_email));
		assertEquals("收购狐皮", Steps.text(again, R.id.personal_info_update_buyer_demand));
	}

	@Test
	public void personalDetailsShowEachCheckMessage() {
		Activity info = personal("1", "13812345678", R.id.personal_center_layout_personal_info);
		Activity details = via(info, R.id.personal_info_layout_skip_personal_info_update);
		String name = id(R.id.personal_info_update_true_name), mail = id(R.id.personal_info_update_email), company = id(R.id.personal_info_update_company),
				demand = id(R.id.personal_info_update_buyer_demand);
		// The name rule rejects an empty name, a single character and a name with a space. The
		// email rule rejects an empty address and one with nothing after the at sign. The table
		// ends on a failing check, so nothing is ever submitted.
		steps(details, R.id.personal_info_update_submit, new String[][] { { name, "", "请输入姓名！" }, { name, "王", "姓名长度不能低于2位！" }, { name, "王 芳", "姓名中不能包含特殊字符！" },
				{ name, "王芳" }, { mail, "", "请输入邮箱！" }, { mail, "wang@", "您输入的邮箱有误，请重新输入！" }, { mail, "w@example.com" },
				{ company, "", "请输入公司名称！" }, { company, "貂", "您输入的公司名称中不能包含特殊字符！" }, { company, "貂业" },
				{ demand, "", "请输入需求！" }, { demand, "收购!", "您输入的需求中不能包含特殊字符！" } });
		// The stored name is still the original, which proves none of the failed submits reached
		// the backend.
		assertEquals("张伟", employee("1").get("userName"));
	}

	@Test
	public void listAddresses() {
		Activity list = addresses("2", "13987654321");
		assertEquals("收货地址管理", Steps.text(list, R.id.public_tv_title));
		// The empty-list hint is GONE because user 2 already has a stored address.
		assertEquals(View.GONE, list.findViewById(R.id.address_list_textView_hint).getVisibility());
		View row = row(list, 0);
		assertEquals("李娜", Steps.text(row, R.id.address_list_item_textview_consignee));
		assertEquals("13987654321", Steps.text(row, R.id.address_list_item_textview_phone));
		assertEquals("310012", Steps.text(row, R.id.address_list_item_textview_postcode));
		// The detail line joins the province, city and area text with the street.
		assertEquals("浙江省 杭州市 西湖区 文三路八号", Steps.text(row, R.id.address_list_item_textview_address_detail));
		assertTrue(shown(row, R.id.address_list_item_textView_default_address));
		// The default row shows the default badge and hides the set-default button.
		assertFalse(shown(row, R.id.address_list_item_textView_setting_default_address));
	}

	@Test
	public void addAnAddress() {
		Activity list = addresses("1", "13812345678");
		// User 1 starts with no addresses, so the hint is visible.
		assertTrue(shown(list.getWindow().getDecorView(), R.id.address_list_textView_hint));
		Activity form = via(list, R.id.address_list_button_skip_address_add);
		assertEquals("新增收货地址", Steps.text(form, R.id.public_tv_title));
		Steps.tap(form, R.id.address_save_update_button_select_province_city_area);
		pick("浙江省");
		pick("杭州市");
		pick("西湖区");
		// The chosen names are joined with a trailing space after each one, the same form as the
		// pca value stored for addresses.
		assertEquals("浙江省 杭州市 西湖区 ", Steps.text(form, R.id.address_save_update_button_select_province_city_area));
		steps(form, 0, new String[][] { { id(R.id.address_save_update_edittext_consignee), "张伟" }, { id(R.id.address_save_update_edittext_phone), "13812345678" },
				{ id(R.id.address_save_update_edittext_postcode), "310013" }, { id(R.id.address_save_update_edittext_detail), "人民路一号" } });
		Steps.tap(form, R.id.address_save_update_button_submit);
		assertEquals("增加成功！", Steps.toast());
		Steps.back(form, list);

		assertEquals("浙江省 杭州市 西湖区 人民路一号", Steps.text(row(list, 0), R.id.address_list_item_textview_address_detail));
		// The first address a user adds becomes the default.
		assertTrue(shown(row(list, 0), R.id.address_list_item_textView_default_address));
		Map<String, Object> saved = backend.store.row("address", "userId", "1");
		// The names picked in the dialog must reach the store as the province, city and area
		// codes.
		assertEquals(Arrays.asList("330000", "330100", "330106"), Arrays.asList(saved.get("province"), saved.get("city"), saved.get("area")));
	}

	@Test
	public void addressFormShowsEachCheckMessage() {
		Activity list = addresses("1", "13812345678");
		Activity form = via(list, R.id.address_list_button_skip_address_add);
		String who = id(R.id.address_save_update_edittext_consignee), phone = id(R.id.address_save_update_edittext_phone), code = id(R.id.address_save_update_edittext_postcode),
				detail = id(R.id.address_save_update_edittext_detail);
		int submit = R.id.address_save_update_button_submit;
		// The phone rule rejects a value with fewer than eleven digits and an eleven-digit value
		// starting with 12. After a valid phone the next failing check is the missing region
		// choice, which comes before the postcode check.
		steps(form, submit, new String[][] { { who, "", "请输入收货人姓名！" }, { who, "王", "收货人姓名长度不能低于2位！" }, { who, "王@", "收货人姓名中不能包含特殊字符！" }, { who, "王芳" },
				{ phone, "", "请输入手机号！" }, { phone, "1381234", "您输入的手机号有误，请重新输入！" }, { phone, "12812345678", "您输入的手机号有误，请重新输入！" },
				{ phone, "13812345678", "请选择省、市、区！" } });
		Steps.tap(form, R.id.address_save_update_button_select_province_city_area);
		pick("北京市");
		pick("北京市");
		pick("东城区");
		// Postcodes need exactly six digits: five digits and a letter are both rejected.
		steps(form, submit, new String[][] { { code, "", "请输入邮政编码！" }, { code, "10001", "您输入的邮政编码有误，请重新输入！" }, { code, "10001a", "您输入的邮政编码有误，请重新输入！" },
				{ code, "100010" }, { detail, "", "请输入详细地址信息！" }, { detail, "东四 十条", "详细地址中不能包含特殊字符！" } });
		// The table ends on a failing detail check, so no address row may exist for user 1.
		assertTrue(backend.store.rows("address", "userId", "1").isEmpty());
	}

	@Test
	public void addingStopsAtTenAddresses() {
		// Ten stored addresses fill the limit, with only the first marked default.
		for (int i = 0; i < 10; i++)
			backend.store.insert("address", "id", Backend.map("userId", "1", "consignee", "张伟", "phone", "13812345678", "pca", "北京市 北京市 东城区 ",
					"postCode", "100010", "address", "东四" + i + "号", "province", "110000", "city", "110100", "area", "110101", "isDef", i == 0 ? "1" : "0"));
		Activity list = addresses("1", "13812345678");
		Steps.tap(list, R.id.address_list_button_skip_address_add);
		assertEquals("最多添加十个地址！", Steps.toast());
		// At the limit the add button shows a toast and starts no screen.
		assertNull(Steps.started(list));
	}

	@Test
	public void editAnAddress() {
		Activity list = addresses("2", "13987654321");
		Steps.tap(row(list, 0).findViewById(R.id.address_list_item_button_skip_address_update));
		Activity form = Steps.next(list);
		assertEquals("修改收货地址", Steps.text(form, R.id.public_tv_title));
		// The edit form is prefilled with the stored region text of the address.
		assertEquals("浙江省 杭州市 西湖区 ", Steps.text(form, R.id.address_save_update_button_select_province_city_area));
		Steps.type(form, R.id.address_save_update_edittext_detail, "文三路九号");
		Steps.tap(form, R.id.address_save_update_button_submit);
		assertEquals("修改成功！", Steps.toast());
		Steps.back(form, list);

		assertEquals("浙江省 杭州市 西湖区 文三路九号", Steps.text(row(list, 0), R.id.address_list_item_textview_address_detail));
		// Store row 1 is the address shown in row 0 of user 2's list.
		assertEquals("文三路九号", backend.store.row("address", "id", "1").get("address"));
	}

	@Test
	public void deleteTheDefaultAddress() {
		secondAddress();
		Activity list = addresses("2", "13987654321");
		Steps.tap(row(list, 0).findViewById(R.id.address_list_item_button_address_delete));
		// Deleting asks for confirmation first; the list updates only after confirm.
		confirm("是否删除地址？");

		assertEquals(1, ((ListView) list.findViewById(R.id.address_list_listview_show_list)).getCount());
		assertEquals("王强", Steps.text(row(list, 0), R.id.address_list_item_textview_consignee));
		assertTrue(shown(row(list, 0), R.id.address_list_item_textView_default_address));
		// With the default gone, the remaining address becomes the default both on screen and in
		// the store.
		assertEquals("1", backend.store.row("address", "userId", "2").get("isDef"));
	}

	@Test
	public void setTheDefaultAddress() {
		Map<String, Object> second = secondAddress();
		Activity list = addresses("2", "13987654321");
		// Row 1 is the address added by secondAddress.
		Steps.tap(row(list, 1).findViewById(R.id.address_list_item_textView_setting_default_address));

		assertTrue(shown(row(list, 1), R.id.address_list_item_textView_default_address));
		// The old default row switches to offering the set-default button.
		assertTrue(shown(row(list, 0), R.id.address_list_item_textView_setting_default_address));
		assertEquals("1", second.get("isDef"));
		assertEquals("0", backend.store.row("address", "id", "1").get("isDef"));
	}

	/** Started as VerifyCommodityOrderActivity starts it. */
	@Test
	public void pickTheAddressForAnOrder() {
		// The screen is opened directly with the extras used when choosing an address for an
		// order, with no login steps.
		Activity list = Steps.open(new Intent(Steps.app(), UserAddressListActivity.class).putExtra("user_id", "2").putExtra("isVerifyOrder", true));
		assertEquals("选择收货地址", Steps.text(list, R.id.public_tv_title));
		// In picking mode the edit and delete buttons are hidden.
		assertFalse(shown(row(list, 0), R.id.address_list_item_button_skip_address_update));
		assertFalse(shown(row(list, 0), R.id.address_list_item_button_address_delete));
		Steps.tap(row(list, 0).findViewById(R.id.address_list_item_linearLayout_address_main));

		assertTrue(list.isFinishing());
		// Tapping a row finishes the list with result code 333 and the chosen UserAddress in the
		// address extra.
		assertEquals(333, shadowOf(list).getResultCode());
		assertEquals("文三路八号", ((UserAddress) shadowOf(list).getResultIntent().getSerializableExtra("address")).getDetail());
	}

	@Test
	public void addABankCard() {
		Activity show = personal("1", "13812345678", R.id.personal_center_layout_skip_MyBankCard);
		assertTrue(shown(show.getWindow().getDecorView(), R.id.mybankcard_layout_no_have_bankcard));
		Activity save = filledBankCardForm(show);
		Steps.tap(save, R.id.mybankcard_save_button_submit_bankcard);
		assertEquals("添加成功！", Steps.toast());
		Steps.back(save, show);

		assertTrue(shown(show.getWindow().getDecorView(), R.id.mybankcard_layout_have_bankcard));
		assertEquals("建设银行", Steps.text(show, R.id.mybankcard_textView_bankname));
		// A sixteen-digit card number shows its first four and last four digits, with two masked
		// groups between them.
		assertEquals("6222 **** **** 7894", Steps.text(show, R.id.mybankcard_textView_bankcard));
		assertEquals(Arrays.asList("王芳", "建设银行", "6222021234567894", "11010519491231002X"),
				Arrays.asList(employee("1").get("cardName"), employee("1").get("bankName"), employee("1").get("bankCode"), employee("1").get("eNo")));
	}

	/** Opens the bank card form from the card screen and fills it with a valid card. */
	private Activity filledBankCardForm(Activity show) {
		Activity save = via(show, R.id.mybankcard_button_skip_savebankcard);
		Steps.type(save, R.id.mybankcard_save_editText_userName, "王芳");
		Steps.tap(save, R.id.mybankcard_save_button_select_bankName);
		pick("建设银行");
		Steps.type(save, R.id.mybankcard_save_editText_bankCard, "6222021234567894");
		Steps.type(save, R.id.mybankcard_save_editText_eNo, "11010519491231002X");
		return save;
	}

	@Test
	public void addABankCardWhenTheNetworkFails() {
		Activity show = personal("1", "13812345678", R.id.personal_center_layout_skip_MyBankCard);
		Activity save = filledBankCardForm(show);
		// Taking this endpoint down makes the save request fail.
		Steps.down("employee/updateBank");
		Steps.tap(save, R.id.mybankcard_save_button_submit_bankcard);
		assertEquals("网络请求超时！！请稍后再试...", Steps.toast());
		// After the failure the progress dialog is closed, the form stays open and the stored card
		// stays empty.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(save.isFinishing());
		assertEquals("", employee("1").get("bankCode"));
	}

	@Test
	public void bankCardFormShowsEachCheckMessage() {
		Activity show = personal("1", "13812345678", R.id.personal_center_layout_skip_MyBankCard);
		Activity save = via(show, R.id.mybankcard_button_skip_savebankcard);
		String holder = id(R.id.mybankcard_save_editText_userName), card = id(R.id.mybankcard_save_editText_bankCard), eNo = id(R.id.mybankcard_save_editText_eNo);
		int submit = R.id.mybankcard_save_button_submit_bankcard;
		// The holder name must be Chinese and at least two characters. After a valid holder the
		// next check is the missing bank choice.
		steps(save, submit, new String[][] { { holder, "", "请输入用户名！" }, { holder, "王", "持卡人姓名长度不能低于2位！" }, { holder, "Wang", "持卡人姓名必须为中文！" },
				{ holder, "王芳", "请选择银行！" } });
		Steps.tap(save, R.id.mybankcard_save_button_select_bankName);
		pick("招商银行");
		// Card numbers must have 16 or 19 digits. 6222021234567894 passes the Luhn check while
		// 6222021234567890 does not, and the test expects the latter rejected. The ID number needs
		// 18 characters, and a Y as its last character is rejected as a special character.
		// 110105194912310021 differs from the accepted number only in its last character and is
		// rejected as incorrect.
		steps(save, submit, new String[][] { { card, "", "请输入银行卡卡号！" }, { card, "62220212345", "银行卡卡号位数必须为16位或19位！" }, { card, "6222021234567890", "请输入正确的银行卡卡号！" },
				{ card, "6222021234567894" }, { eNo, "", "请输入身份证号码！" }, { eNo, "11010519491231", "输入的身份证号码位数不能小于18位！" },
				{ eNo, "11010519491231002Y", "身份证号码不能有特殊字符！" }, { eNo, "110105194912310021", "请输入正确的身份证号！" } });
		// All rows end on failed checks, so the card is never saved.
		assertEquals("", employee("1").get("bankCode"));
	}

	@Test
	public void viewTheBankCard() {
		Activity show = personal("2", "13987654321", R.id.personal_center_layout_skip_MyBankCard);
		assertEquals("工商银行", Steps.text(show, R.id.mybankcard_textView_bankname));
		// User 2's stored card is shown in a masked form with four groups. The detail screen
		// repeats it below but shows the ID number in full.
		assertEquals("6222 **** **** **** 123", Steps.text(show, R.id.mybankcard_textView_bankcard));
		Activity detail = via(show, R.id.mybankcard_layout_have_bankcard);
		assertEquals("李娜", Steps.text(detail, R.id.mybankcard_detail_textView_userName));
		assertEquals("工商银行", Steps.text(detail, R.id.mybankcard_detail_textView_bankName));
		assertEquals("6222 **** **** **** 123", Steps.text(detail, R.id.mybankcard_detail_textView_bankCard));
		assertEquals("110101199003071234", Steps.text(detail, R.id.mybankcard_detail_textView_eNo));
	}

	@Test
	public void deleteTheBankCard() {
		Activity show = personal("2", "13987654321", R.id.personal_center_layout_skip_MyBankCard);
		Activity detail = via(show, R.id.mybankcard_layout_have_bankcard);
		Steps.tap(detail, R.id.mybankcard_detail_imageView_delete);
		confirm("确定删除银行卡信息？");
		assertEquals("删除成功！", Steps.toast());
		Steps.back(detail, show);

		assertTrue(shown(show.getWindow().getDecorView(), R.id.mybankcard_layout_no_have_bankcard));
		// After deletion the screen switches to the no-card layout and offers the add-card button
		// again.
		assertTrue(shown(show.getWindow().getDecorView(), R.id.mybankcard_button_skip_savebankcard));
		// The delete clears the stored card number rather than removing the employee row.
		assertEquals("", employee("2").get("bankCode"));
	}

	@Test
	public void deleteTheBankCardWhenTheNetworkFails() {
		Activity show = personal("2", "13987654321", R.id.personal_center_layout_skip_MyBankCard);
		Activity detail = via(show, R.id.mybankcard_layout_have_bankcard);
		// The delete goes through the same updateBank endpoint, so taking it down makes the delete
		// fail.
		Steps.down("employee/updateBank");
		Steps.tap(detail, R.id.mybankcard_detail_imageView_delete);
		confirm("确定删除银行卡信息？");
		assertEquals("网络请求超时！！请稍后再试...", Steps.toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// On failure the detail screen stays open, with the progress dialog closed.
		assertFalse(detail.isFinishing());
	}

	@Test
	public void sendFeedback() {
		Activity feedback = personal("1", "13812345678", R.id.personal_center_layout_skip_feedback);
		// An empty submit is refused with a toast before anything is sent.
		Steps.tap(feedback, R.id.feedback_button_submit);
		assertEquals("反馈内容不能为空！", Steps.toast());
		Steps.type(feedback, R.id.feedback_editText_feedback_content, "希望增加狐皮专场");
		Steps.tap(feedback, R.id.feedback_button_submit);
		// Only after this dialog is confirmed does the screen finish.
		confirm("您的反馈已提交，感谢您的参与");

		assertTrue(feedback.isFinishing());
		Map<String, Object> sent = backend.store.row("feedback", "userId", "1");
		assertEquals("希望增加狐皮专场", sent.get("content"));
		assertEquals("13812345678", sent.get("nickName")); // the app sends the logged-in user's phone as the name
	}

	@Test
	public void switchPushOffAndOn() {
		Activity settings = personal(null, null, R.id.personal_center_layout_skip_system_setting);
		CheckBox push = (CheckBox) settings.findViewById(R.id.system_setting_checkBox_push_permission);
		// The push setting starts checked.
		assertTrue(push.isChecked());
		Steps.tap(push);
		// Unchecking stops JPush at once and stores off in the user preferences.
		assertTrue(JPushInterface.isPushStopped(settings));
		assertEquals("off", settings.getSharedPreferences("user", 0).getString("user_push_permission", null));

		// The start screen is opened again with push still stopped, so startup must respect the
		// stored off value.
		Steps.open(WelcomeActivity.class);
		assertTrue(JPushInterface.isPushStopped(settings));
		Activity again = personal(null, null, R.id.personal_center_layout_skip_system_setting);
		push = (CheckBox) again.findViewById(R.id.system_setting_checkBox_push_permission);
		// The checkbox reflects the stored preference on the next visit.
		assertFalse(push.isChecked());
		Steps.tap(push);
		assertFalse(JPushInterface.isPushStopped(again));
		assertEquals("on", again.getSharedPreferences("user", 0).getString("user_push_permission", null));
	}

	@Test
	public void clearCacheEmptiesBothCacheDirsOnConfirm() throws Exception {
		Activity settings = personal("1", "13812345678", R.id.personal_center_layout_skip_system_setting);
		File cached = new File(settings.getCacheDir(), "pic.png"), external = new File(settings.getExternalCacheDir(), "img/1.png");
		// The && chain creates each file only after the previous step succeeded. mkdirs returns
		// false if the img directory already exists, so the fixture needs fresh cache directories.
		assertTrue(cached.createNewFile() && external.getParentFile().mkdirs() && external.createNewFile());
		Steps.tap(settings, R.id.system_setting_layout_clear_cache);
		assertEquals("是否清除缓存？", Steps.dialogMessage());
		// Cancel must leave both files in place.
		Steps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_box_button_cancel));
		assertTrue(cached.exists() && external.exists());
		Steps.tap(settings, R.id.system_setting_layout_clear_cache);
		confirm("是否清除缓存？");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Confirming deletes nested directories too, not just top-level files.
		assertFalse(cached.exists() || external.getParentFile().exists());
		// The cache directories themselves are kept, and so is the login stored in preferences.
		assertTrue(settings.getCacheDir().isDirectory() && settings.getExternalCacheDir().isDirectory());
		assertEquals("1", settings.getSharedPreferences("user", 0).getString("user_id", null));
	}
}
