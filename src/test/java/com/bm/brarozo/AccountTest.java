/*
 * Robolectric tests that drive the home, personal and customer-service tabs, the account screens,
 * the forced-logout push and the start-up location log. Every test gets a fresh stub backend from
 * Steps.server() and checks what the user would see: toasts, dialog messages, started intents and
 * screen titles. They also check saved state in the "user" preferences and in rows of the
 * backend's store. The helpers popup, login and newPassword each replay one user path, and code
 * reads the SMS code straight from the store.
 */
package com.bm.brarozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.bm.brarozo.activity.CommodityListActivity;
import com.bm.brarozo.activity.CommodityOrderMainFrameActivity;
import com.bm.brarozo.activity.FeedBackActivity;
import com.bm.brarozo.activity.MainFrameActivity;
import com.bm.brarozo.activity.MyAuctionActivity;
import com.bm.brarozo.activity.MyBankCardShowActivity;
import com.bm.brarozo.activity.MyEvaluationActivity;
import com.bm.brarozo.activity.MyFavoritesActivity;
import com.bm.brarozo.activity.MyMarginActivity;
import com.bm.brarozo.activity.PersonalInfoActivity;
import com.bm.brarozo.activity.ProductListActivity;
import com.bm.brarozo.activity.PublicSearchActivity;
import com.bm.brarozo.activity.SecurityLoginDialogActivity;
import com.bm.brarozo.activity.Special_typeActivity;
import com.bm.brarozo.activity.StaticPage_ProtocolActivity;
import com.bm.brarozo.activity.SystemSettingActivity;
import com.bm.brarozo.activity.TwoDimensionCodeCaptureActivity;
import com.bm.brarozo.activity.UserLoginActivity;
import com.bm.brarozo.activity.UserPasswordUpdateActivity;
import com.bm.brarozo.activity.UserRegisterActivity;
import com.bm.brarozo.activity.WelcomeActivity;
import com.bm.brarozo.activity.YanPiShiActivity;
import com.brarozo.activity.Manifest;
import com.brarozo.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubserver.Backend;

/** Home tab, account (register, log in, passwords, log out, forced logout), personal and service tabs, the start's location log. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * PHONE is an account that already exists in the stub data: it is refused as already
	 * registered, has id "1" and logs in with "a1b2c3". NEW_PHONE is unregistered and is used for
	 * sign-up.
	 */
	private static final String PHONE = "13812345678", NEW_PHONE = "13700001111";
	private Backend backend;

	@Before
	public void setUp() {
		// A new backend before each test keeps store rows written by one test, such as a new
		// employee or a changed password, out of the others.
		backend = Steps.server();
	}

	/**
	 * These are the same "user" preferences where the app keeps user_id and user_phone, so they
	 * show whether someone is logged in.
	 */
	private static SharedPreferences prefs() {
		return Steps.app().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/** Home tab → title bar login icon → a button of the popup → the screen it opens. */
	private static <T extends Activity> T popup(int item) {
		// The popup only exists after the home tab's login icon is tapped. The item's screen is
		// then taken from the activity that main started next.
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_homepage);
		Steps.tap(Steps.tabPage(main).findViewById(R.id.homepage_titlebar_iv_left_login));
		Steps.tap(app().getLatestPopupWindow().getContentView().findViewById(item));
		return Steps.next(main);
	}

	private String code(String phone) {
		// The code comes from the stub's identCode row for that phone, so the get-code tap must
		// happen before this is called or there is no row.
		return (String) backend.store.row("identCode", "phone", phone).get("code");
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** Taps the confirm button of the dialog shown last (CustomDialog). */
	private static void confirmDialog() {
		// This finds the confirm button of the CustomDialog layout, the same layout the login
		// prompt and the logout dialog use.
		Steps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_box_button_confirm));
	}

	/**
	 * This leaves the remember-password box as it was, so tests that need it ticked tap it
	 * themselves.
	 */
	private static void login(UserLoginActivity login, String password) {
		Steps.type(login, R.id.login_editText_phone, PHONE);
		Steps.type(login, R.id.login_editText_password, password);
		Steps.tap(login, R.id.login_button_login_submit);
	}

	@Test
	public void homeTabCarouselAdvancesWithItsDotsAndShortcutsOpenTheirScreens() {
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_homepage);
		View home = Steps.tabPage(main);
		ViewPager pager = (ViewPager) home.findViewById(R.id.homepage_pic_viewpager);
		RadioGroup dots = (RadioGroup) home.findViewById(R.id.homepage_pic_radiogroup);
		// The stub serves three adverts, so the carousel has three pages and three dots.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		int page = pager.getCurrentItem();
		Steps.wait(3000);
		// After 3 seconds the carousel moves one page and wraps around, so from page 2 it goes to
		// page 0.
		assertEquals((page + 1) % 3, pager.getCurrentItem());
		assertEquals(dots.getChildAt(pager.getCurrentItem()).getId(), dots.getCheckedRadioButtonId());
		int[] shortcuts = { R.id.homepage_imageview_skip_auction, R.id.homepage_imageview_skip_introduction, R.id.homepage_imageview_skip_shopping,
				R.id.homepage_imageview_skip_two_dimension_code, R.id.homepage_imageview_skip_special_type, R.id.homepage_imageview_skip_teacher,
				R.id.homepage_titlebar_linearLayout_skip_search, R.id.homepage_titlebar_iv_search };
		Class<?>[] screens = { ProductListActivity.class, StaticPage_ProtocolActivity.class, CommodityListActivity.class, TwoDimensionCodeCaptureActivity.class,
				Special_typeActivity.class, YanPiShiActivity.class, PublicSearchActivity.class, PublicSearchActivity.class };
		for (int i = 0; i < shortcuts.length; i++) {
			Steps.tap(home.findViewById(shortcuts[i]));
			Intent started = Steps.started(main);
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// The auction list (0) and shop list (2) shortcuts mark that they came from the home
			// page. The introduction shortcut (1) uses the static-page pattern where the extra's
			// key and value are the same.
			if (i == 0 || i == 2)
				assertTrue(started.getBooleanExtra("isHomePage", false));
			if (i == 1)
				assertEquals("introduction", started.getStringExtra("introduction"));
		}
	}

	@Test
	public void homeTabClosedWhileItsCarouselTurnsOrBeforeItsAdvertsArrive() {
		ActivityController<MainFrameActivity> frame = Robolectric.buildActivity(MainFrameActivity.class).setup();
		Steps.settle();
		ViewPager pager = (ViewPager) Steps.tabPage(frame.get()).findViewById(R.id.homepage_pic_viewpager);
		// Once the frame is destroyed the timer must stop, so 3 seconds later the page is
		// unchanged.
		frame.pause().stop().destroy();
		int page = pager.getCurrentItem();
		Steps.wait(3000);
		assertEquals(page, pager.getCurrentItem());
		// the adverts are held until the screen is gone
		CountDownLatch held = new CountDownLatch(1);
		// The replacement handler blocks on the latch, so the adverts reply can only arrive after
		// the second frame has been destroyed. The test passes if that late reply is handled
		// without an exception.
		backend.instead("advert/getAllAdverts", r -> {
			held.await();
			return Backend.ok("advertList", List.of(Backend.map("picUrl", "http://img.shop.example/images/advert1.png")));
		});
		try {
			Robolectric.buildActivity(MainFrameActivity.class).setup().pause().stop().destroy();
		} finally {
			held.countDown();
		}
		Steps.settle();
	}

	@Test
	public void registerWithSmsCode() {
		UserRegisterActivity reg = popup(R.id.homepage_item_register);
		Steps.type(reg, R.id.register_editText_phone, NEW_PHONE);
		Steps.tap(reg, R.id.register_button_get_verifyCode);
		// The code can only be read here because the get-code tap before it made the stub store
		// one for NEW_PHONE.
		Steps.type(reg, R.id.register_editText_verifyCode, code(NEW_PHONE));
		Steps.type(reg, R.id.register_editText_password, "k3m5n7");
		Steps.type(reg, R.id.register_editText_verify_password, "k3m5n7");
		Steps.tap(reg, R.id.register_checkBox_isAgree_protocol);
		Steps.tap(reg, R.id.register_button_register_submit);
		assertEquals("注册成功！", Steps.toast());
		assertTrue(reg.isFinishing());
		assertEquals(UserLoginActivity.class.getName(), Steps.started(reg).getComponent().getClassName());
		Map<String, Object> user = backend.store.row("employee", "phone", NEW_PHONE);
		// The new row keeps the password as typed and gets type "3".
		assertEquals("k3m5n7", user.get("password"));
		assertEquals("3", user.get("type"));
	}

	@Test
	public void registerFormShowsEachCheckMessageAndRefusesARegisteredPhone() {
		UserRegisterActivity reg = popup(R.id.homepage_item_register);
		Steps.tap(reg, R.id.register_button_register_submit);
		// Submitting does nothing at all until the protocol box is ticked. Only after that do the
		// form checks run, starting with the missing code.
		assertNull("without the protocol ticked the tap does nothing", Steps.toast());
		Steps.tap(reg, R.id.register_checkBox_isAgree_protocol);
		Steps.tap(reg, R.id.register_button_register_submit);
		assertEquals("请获取验证码！", Steps.toast());
		// Each pair is a phone number and the toast the get-code tap gives for it: empty, seven
		// digits, a number starting with 12, and a number that is already registered.
		String[][] phones = { { "", "请输入手机号！" }, { "1381234", "您输入的手机号有误，请重新输入！" }, { "12012345678", "您输入的手机号有误，请重新输入！" },
				{ PHONE, "该手机号已注册！" } };
		for (String[] p : phones) {
			Steps.type(reg, R.id.register_editText_phone, p[0]);
			Steps.tap(reg, R.id.register_button_get_verifyCode);
			assertEquals(p[0], p[1], Steps.toast());
		}
		Steps.type(reg, R.id.register_editText_phone, NEW_PHONE);
		Steps.tap(reg, R.id.register_button_get_verifyCode);
		// A code was issued for NEW_PHONE, so submitting with another number is refused before the
		// other fields are checked.
		Steps.type(reg, R.id.register_editText_phone, "13700002222");
		Steps.tap(reg, R.id.register_button_register_submit);
		assertEquals("请输入刚才获取验证码的手机号！", Steps.toast());
		Steps.type(reg, R.id.register_editText_phone, NEW_PHONE);
		String code = code(NEW_PHONE);
		// The cases follow the order of the checks: code, password present, length at least 6,
		// repeated, ascending or descending runs, special characters, confirmation present,
		// confirmation equal, and last the code itself against the server.
		String[][] forms = { { "", "", "", "请输入验证码" }, { code, "", "", "请输入密码！" }, { code, "a1b2", "", "密码长度不能低于6位！" },
				{ code, "aaaaaa", "", "密码不能为连续字符或重复字符！" }, { code, "123456", "", "密码不能为连续字符或重复字符！" },
				{ code, "654321", "", "密码不能为连续字符或重复字符！" }, { code, "a1b2c3!", "", "密码中不能包含特殊字符！" }, { code, "a1b2c3", "", "请再次输入密码！" },
				{ code, "a1b2c3", "a1b2c4", "两次密码输入不一致!" }, { "000000", "a1b2c3", "a1b2c3", "您输入的验证码错误，请重新输入！" } };
		for (String[] f : forms) {
			Steps.type(reg, R.id.register_editText_verifyCode, f[0]);
			Steps.type(reg, R.id.register_editText_password, f[1]);
			Steps.type(reg, R.id.register_editText_verify_password, f[2]);
			Steps.tap(reg, R.id.register_button_register_submit);
			assertEquals(f[1] + "/" + f[2], f[3], Steps.toast());
		}
		// None of the rejected attempts may create an account.
		assertNull(backend.store.row("employee", "phone", NEW_PHONE));
	}

	@Test
	public void logInWithAndWithoutRememberPasswordAndTheNextStartLogsInByItself() {
		UserLoginActivity login = popup(R.id.homepage_item_login);
		login(login, "a1b2c3");
		assertEquals("登录成功！", Steps.toast());
		assertTrue(login.isFinishing());
		assertEquals("1", prefs().getString("user_id", null));
		// Opening WelcomeActivity stands for the next app start.
		Steps.open(WelcomeActivity.class);
		assertNull("not remembered: the next start forgets the login", prefs().getString("user_id", null));

		login = popup(R.id.homepage_item_login);
		// The phone number from the last login is filled in again, so only the password is typed.
		assertEquals(PHONE, Steps.text(login, R.id.login_editText_phone));
		Steps.type(login, R.id.login_editText_password, "a1b2c3");
		Steps.tap(login, R.id.login_checkBox_remember_password);
		Steps.tap(login, R.id.login_button_login_submit);
		prefs().edit().remove("user_id").commit(); // so that what the start finds is its own login's answer
		Steps.open(WelcomeActivity.class);
		assertEquals("remembered: the start logs in by itself", "1", prefs().getString("user_id", null));
	}

	@Test
	public void logInWhenTheNetworkFails() {
		UserLoginActivity login = popup(R.id.homepage_item_login);
		// This makes only the login endpoint fail. The screen must hide its progress dialog, stay
		// open and store no user.
		Steps.down("employee/findEmployeeById");
		login(login, "a1b2c3");
		assertEquals("网络请求超时！！请稍后再试...", Steps.toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
		assertNull(prefs().getString("user_id", null));
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheServersErrorForAWrongPassword() {
		UserLoginActivity login = popup(R.id.homepage_item_login);
		Steps.tap(login, R.id.login_button_login_submit);
		assertEquals("请输入手机号！", Steps.toast());
		Steps.type(login, R.id.login_editText_phone, PHONE);
		Steps.tap(login, R.id.login_button_login_submit);
		assertEquals("请输入密码！", Steps.toast());
		Steps.tap(login, R.id.login_checkBox_remember_password);
		// Ticking remember-password with an empty password gives this toast (with a half-width
		// "!") and unticks the box again.
		assertEquals("请输入密码!", Steps.toast());
		assertFalse(((CheckBox) login.findViewById(R.id.login_checkBox_remember_password)).isChecked());
		login(login, "wrong1");
		assertEquals("密码错误！", Steps.toast());
		assertFalse(login.isFinishing());
		assertNull(prefs().getString("user_id", null));
	}

	@Test
	public void resetForgottenPasswordFromTheLoginScreen() {
		UserLoginActivity login = popup(R.id.homepage_item_login);
		Steps.type(login, R.id.login_editText_password, "a1b2c3");
		Steps.tap(login, R.id.login_checkBox_remember_password);
		Steps.tap(login, R.id.login_textView_go_update_password);
		Intent forgot = Steps.started(login);
		UserPasswordUpdateActivity upd = Steps.open(forgot);
		assertEquals("忘记密码", Steps.text(upd, R.id.public_tv_title));
		newPassword(upd, "z8y6x4");
		assertEquals("密码修改成功！", Steps.toast());
		assertTrue(upd.isFinishing());
		// The update screen's result is handed to the login screen by hand, which must then clear
		// the password field and untick remember-password.
		shadowOf(login).receiveResult(forgot, shadowOf(upd).getResultCode(), shadowOf(upd).getResultIntent());
		assertEquals("", Steps.text(login, R.id.login_editText_password));
		assertFalse(((CheckBox) login.findViewById(R.id.login_checkBox_remember_password)).isChecked());
		// The old password no longer works and the new one does, which shows the reset reached the
		// backend.
		login(login, "a1b2c3");
		assertEquals("密码错误！", Steps.toast());
		login(login, "z8y6x4");
		assertEquals("登录成功！", Steps.toast());
	}

	@Test
	public void changePasswordFromPersonalInfo() {
		Steps.loggedIn("1", PHONE);
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_personal);
		Steps.tap(Steps.tabPage(main).findViewById(R.id.personal_center_layout_personal_info));
		PersonalInfoActivity info = Steps.next(main);
		// The phone number is shown with its middle four digits masked.
		assertEquals("138****5678", Steps.text(info, R.id.personal_info_textView_user_name));
		Steps.tap(info, R.id.personal_info_layout_skip_password_update);
		UserPasswordUpdateActivity upd = Steps.next(info);
		assertEquals("密码修改", Steps.text(upd, R.id.public_tv_title));
		newPassword(upd, "z8y6x4");
		assertEquals("密码修改成功！", Steps.toast());
		// After a change made while logged in, both screens close and the user is logged out, so
		// the next login needs the new password.
		assertTrue(upd.isFinishing() && info.isFinishing());
		assertNull(prefs().getString("user_id", null));
		assertEquals("z8y6x4", backend.store.row("employee", "phone", PHONE).get("password"));
	}

	@Test
	public void logOutFromTheHomePopup() {
		Steps.loggedIn("1", PHONE);
		// The imei is set first so the test can see logout clearing it to "".
		backend.store.row("employee", "id", "1").put("imei", "device-1");
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_homepage);
		Steps.tap(Steps.tabPage(main).findViewById(R.id.homepage_titlebar_iv_left_login));
		View popup = app().getLatestPopupWindow().getContentView();
		// While logged in, the popup hides login and register and offers logout.
		assertEquals(View.GONE, popup.findViewById(R.id.homepage_item_login).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.homepage_item_register).getVisibility());
		Steps.tap(popup.findViewById(R.id.homepage_item_logout));
		assertEquals("是否确认注销？", Steps.dialogMessage());
		confirmDialog();
		assertNull(prefs().getString("user_id", null));
		assertEquals("", backend.store.row("employee", "id", "1").get("imei"));
		assertEquals(UserLoginActivity.class.getName(), Steps.started(main).getComponent().getClassName());
	}

	@Test
	public void forcedLogoutWhenThePushSaysTheAccountLoggedInElsewhere() {
		// The broadcast copies JPush's custom-message intent: its action, the app's package as
		// category, and a message extra. The query checks that exactly one receiver in the
		// manifest accepts it.
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(Steps.app().getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, "logged in elsewhere");
		assertEquals("the receiver takes JPush's broadcast", 1, Steps.app().getPackageManager().queryBroadcastReceivers(push, 0).size());
		Steps.app().sendBroadcast(push, Manifest.permission.JPUSH_MESSAGE);
		Steps.settle();
		// With no user_id stored, the same push starts no activity.
		assertNull("logged out: the message starts nothing", app().getNextStartedActivity());
		Steps.loggedIn("1", PHONE);
		Steps.app().sendBroadcast(push, Manifest.permission.JPUSH_MESSAGE);
		Steps.settle();
		SecurityLoginDialogActivity dialog = Steps.open(app().getNextStartedActivity());
		assertEquals("您的账号已在其他设备登录！", Steps.dialogMessage());
		// The dialog cannot be cancelled, so confirming is the only way out, and confirming clears
		// user_id and finishes the screen.
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		confirmDialog();
		assertNull(prefs().getString("user_id", null));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void personalTabRowsOpenTheirScreensWhenLoggedIn() {
		Steps.loggedIn("1", PHONE);
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_personal);
		int[] rows = { R.id.personal_center_layout_personal_info, R.id.personal_center_layout_skip_MyFavorites, R.id.personal_center_layout_auction,
				R.id.personal_center_layout_skip_MyMargin, R.id.personal_center_layout_skip_MyBuyFur, R.id.personal_center_layout_skip_MyComment,
				R.id.personal_center_layout_skip_MyBankCard, R.id.personal_center_layout_skip_feedback };
		Class<?>[] screens = { PersonalInfoActivity.class, MyFavoritesActivity.class, MyAuctionActivity.class, MyMarginActivity.class,
				CommodityOrderMainFrameActivity.class, MyEvaluationActivity.class, MyBankCardShowActivity.class, FeedBackActivity.class };
		for (int i = 0; i < rows.length; i++) {
			Steps.tap(Steps.tabPage(main).findViewById(rows[i]));
			Intent started = Steps.started(main);
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Every personal-tab row passes the logged-in user_id "1" to the screen it opens.
			assertEquals("1", started.getStringExtra("user_id"));
		}
	}

	@Test
	public void personalTabOffersTheLoginDialogWhenLoggedOut() {
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_personal);
		Steps.tap(Steps.tabPage(main).findViewById(R.id.personal_center_layout_skip_system_setting));
		// System settings opens without a login. A row that needs a login starts nothing and shows
		// the login prompt instead.
		assertEquals("no login needed", SystemSettingActivity.class.getName(), Steps.started(main).getComponent().getClassName());
		Steps.tap(Steps.tabPage(main).findViewById(R.id.personal_center_layout_skip_MyFavorites));
		assertNull(Steps.started(main));
		assertEquals("您还没有登录，是否登录？", Steps.dialogMessage());
		confirmDialog();
		assertEquals(UserLoginActivity.class.getName(), Steps.started(main).getComponent().getClassName());
	}

	@Test
	public void customerServiceTabDialsAndOpensTheStaticPages() {
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_customerservice);
		View tab = Steps.tabPage(main);
		Steps.tap(tab.findViewById(R.id.customerservice_button_call_phone));
		Intent dial = Steps.started(main);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the fixed service number as a tel: URI.
		assertEquals("tel:4000000000", dial.getDataString());
		int[] rows = { R.id.customerservice_layout_using_help, R.id.customerservice_layout_about_us, R.id.customerservice_layout_terms_of_service };
		String[] titles = { "使用帮助", "关于我们", "服务条款" };
		for (int i = 0; i < rows.length; i++) {
			Steps.tap(tab.findViewById(rows[i]));
			// Each row opens the static-page screen, which shows the title that belongs to the
			// page name it was given.
			assertEquals(titles[i], Steps.text(Steps.next(main), R.id.public_tv_title));
		}
	}

	@Test
	public void theOtherStaticPagesOpenFromTheirLinks() {
		MainFrameActivity main = Steps.mainFrame(R.id.mainframe_rb_homepage);
		Steps.tap(Steps.tabPage(main).findViewById(R.id.homepage_imageview_skip_introduction));
		assertEquals("新手入门", Steps.text(Steps.next(main), R.id.public_tv_title));
		UserRegisterActivity reg = popup(R.id.homepage_item_register);
		Steps.tap(reg, R.id.register_textView_law_protocol);
		assertEquals("法律协议", Steps.text(Steps.next(reg), R.id.public_tv_title));
		Steps.tap(reg, R.id.register_textView_register_protocol);
		assertEquals("注册协议", Steps.text(Steps.next(reg), R.id.public_tv_title));
		// The margin and auction rules open from the auction lot and margin screens with these extras.
		String[][] pages = { { "margin", "保证金规则" }, { "auction", "竞拍协议" } };
		for (String[] p : pages) {
			Activity page = Steps.open(new Intent(Steps.app(), StaticPage_ProtocolActivity.class).putExtra(p[0], p[0]));
			assertEquals(p[1], Steps.text(page, R.id.public_tv_title));
		}
	}

	@Test
	public void startLogsTheKnownLocationAsProvinceAndCity() {
		// The stored phone is what the location log row is looked up by.
		prefs().edit().putString("user_phone", PHONE).commit();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.26);
		here.setLongitude(120.16);
		// Coordinates in Hangzhou as the last known GPS fix, which the start must log as
		// "浙江省,杭州市".
		shadowOf((LocationManager) Steps.app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Steps.open(WelcomeActivity.class);
		Map<String, Object> log = backend.store.row("log", "phone", PHONE);
		assertEquals("浙江省,杭州市", log.get("location"));
	}

	@Test
	public void startWithLocationOffLogsNothing() {
		prefs().edit().putString("user_phone", PHONE).commit();
		// With location turned off the start writes no log row at all.
		shadowOf((LocationManager) Steps.app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		Steps.open(WelcomeActivity.class);
		assertTrue(backend.store.table("log").isEmpty());
	}

	@Test
	public void startWithoutAKnownLocationLetsGoOfGpsAtItsFirstFix() {
		ShadowLocationManager gps = shadowOf((LocationManager) Steps.app().getSystemService(Context.LOCATION_SERVICE));
		Steps.open(WelcomeActivity.class);
		// With no known location the start listens for GPS updates, and after the first fix that
		// listener must be removed.
		assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.26);
		here.setLongitude(120.16);
		gps.simulateLocation(here);
		Steps.settle();
		assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}

	/** Fills the SMS-code form of the password screen for PHONE and submits the new password. */
	private void newPassword(UserPasswordUpdateActivity upd, String password) {
		Steps.type(upd, R.id.password_update_editText_phone, PHONE);
		Steps.tap(upd, R.id.password_update_button_get_verifyCode);
		Steps.type(upd, R.id.password_update_editText_verifyCode, code(PHONE));
		Steps.type(upd, R.id.password_update_editText_password, password);
		Steps.type(upd, R.id.password_update_editText_verify_password, password);
		Steps.tap(upd, R.id.password_update_button_submit_password);
	}
}
