/*
 * Drives the account screens end to end through AppTestBase: login, two-page registration,
 * identity verification, password change, help, user centre and the booking grids. Tests that
 * change data register a fresh account with a random phone number, sign in through the login
 * screen, and check toasts, field errors and started screens. The demo account is used where only
 * reading is needed.
 */
package com.telrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrenex.ksb.R;
import com.ui.CashList;
import com.ui.CashUI;
import com.ui.HelpShow;
import com.ui.HelpUI;
import com.ui.PayForMeUI;
import com.ui.RecordsList;
import com.ui.UpassUI;
import com.ui.UserCenter;
import com.ui.WebActivity;
import com.util.MyApplication;
import com.util.pconst;

import java.util.HashMap;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

public class AccountJobsTest extends AppTestBase {
	private static final Random RANDOM = new Random();

	private static String newPhone() {
		// Pads the random number to 8 digits, so 4321 gives 17700004321, an 11-digit number
		// unlikely to match one already registered.
		return "177" + String.format("%08d", RANDOM.nextInt(100_000_000));
	}

	/** Fills the first registration page and moves on; returns the screen. */
	private static RegActivity firstPage(String phone, String serial, String pass, String pass2) {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.btn_reg);
		RegActivity reg = next(login, RegActivity.class);
		type(reg, R.id.et_name, phone);
		type(reg, R.id.et_snumber, serial);
		type(reg, R.id.et_password, pass);
		type(reg, R.id.et_password2, pass2);
		// Only this click sends the first page; errors show as toasts, and on success the same
		// activity shows its second page.
		click(reg, R.id.btn_next_page);
		return reg;
	}

	/**
	 * Expects reg to be on its second page; it picks the second bank in the pop-up and fills fixed
	 * details, so only the card number differs between calls.
	 */
	private static void secondPage(RegActivity reg, String card) {
		pick(reg.findViewById(R.id.sp_bank_name), 1);
		type(reg, R.id.et_branches, "上海分行");
		type(reg, R.id.et_subbranch, "浦东支行");
		type(reg, R.id.et_bank_number, card);
		type(reg, R.id.et_fname, "李四");
		type(reg, R.id.et_no, "310101198805050011");
		type(reg, R.id.et_qq, "20002");
		type(reg, R.id.et_province, "上海");
		type(reg, R.id.et_city, "上海");
		click(reg, R.id.btn_reg_submit);
	}

	private static String register() {
		String phone = newPhone();
		// Uses a 19-digit card, the same number that userCentreShowsTheRegisteredBankCard later
		// expects in the list.
		secondPage(firstPage(phone, "SN8002", "pw2468", "pw2468"), "6222020200001234567");
		assertEquals("注册成功，请登录", toast());
		return phone;
	}

	/**
	 * The tests measure verification by this count: 1 item before it, 12 after.
	 */
	private static int menuSize(MainActivity main) {
		return ((GridView) main.findViewById(R.id.activity_main_gridView)).getAdapter().getCount();
	}

	@Test
	public void loginShowsCopyrightFillsTheMapAndRefusesAWrongPassword() {
		LoginActivity screen = open(LoginActivity.class);
		assertEquals("Copyright © 2026 移动收款 版权所有", text(screen, R.id.copyright));
		assertNull("no upgrade prompt for the current version", ShadowAlertDialog.getLatestAlertDialog());

		// A wrong password must leave the login screen showing a toast and starting nothing.
		LoginActivity wrong = login(BackendServer.DEMO_NAME, "bad-pass");
		assertEquals("用户名或密码错误！", toast());
		assertNull(shadowOf(wrong).getNextStartedActivity());

		MainActivity main = loginDemo();
		// Login fills the application map; paylist and rflaglist are arrays of code:label strings,
		// so index 2 of rflaglist holds code 1 and its label.
		HashMap<String, Object> map = MyApplication.getMyApp().gethMap();
		assertEquals(BackendServer.DEMO_NAME, map.get("name"));
		assertEquals("王小明", map.get("rname"));
		assertEquals("-1:不限", ((String[]) map.get("paylist"))[0]);
		assertEquals("1:已支付", ((String[]) map.get("rflaglist"))[2]);
		assertTrue(main.findViewById(R.id.activity_main_gridView).isShown());
	}

	@Test
	public void registrationChecksEachPageAndCreatesAnAccountThatLogsIn() {
		RegActivity reg = firstPage("12345678901", "SN8001", "a", "a");
		assertEquals("请输入正确的手机号！", toast());
		reg.findViewById(R.id.reg_scrollView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		String phone = newPhone();
		reg = firstPage(phone, "SN8001", "abc123", "abc124");
		assertEquals("两次输入的密码不一致！", toast());
		// An unknown serial is refused on the first page, so the second page stays GONE.
		reg = firstPage(phone, "NO-SUCH", "abc123", "abc123");
		assertEquals("序列号不存在", toast());
		assertEquals(View.GONE, reg.findViewById(R.id.reg_second_page).getVisibility());

		reg = firstPage(phone, "SN8001", "abc123", "abc123");
		assertEquals(View.VISIBLE, reg.findViewById(R.id.reg_second_page).getVisibility());
		click(reg, R.id.tv_agree);
		Dialog agreement = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) agreement.findViewById(R.id.tv_dlg_text)).getText().toString().startsWith("《用户服务协议》"));
		agreement.dismiss();

		// The 14-digit card is refused and the 16-digit one accepted; submitting the same phone
		// again meets the duplicate check.
		secondPage(reg, "62220202000012");
		assertEquals("请填写正确的银行卡号", toast());
		secondPage(reg, "6222020200001234");
		assertEquals("注册成功，请登录", toast());
		secondPage(reg, "6222020200001234");
		assertEquals("该手机号已注册", toast());

		// A newly registered account sees a one-item menu until it is verified.
		MainActivity main = next(login(phone, "abc123"), MainActivity.class);
		assertEquals(1, menuSize(main));
	}

	@Test
	public void mainMenuOpensEachScreenLoadsChannelsAndShowsTheNotice() {
		MainActivity main = loginDemo();
		assertEquals("欢迎使用移动收款，提现请于工作日办理。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(4, pconst.getRecharges().size());
		assertEquals("19Pay", pconst.getRecharges().get(3).rname);
		GridView grid = main.findViewById(R.id.activity_main_gridView);
		assertEquals(12, grid.getAdapter().getCount());
		// Index i of screens is the screen that grid item i must start; null marks items that
		// start nothing and show the in-development toast.
		Class<?>[] screens = { PayForMeUI.class, RecordsList.class, CashUI.class, CashList.class, UpassUI.class,
				HelpUI.class, UserCenter.class, null, FlightActivity.class, HotelActivity.class, null, null };
		for (int i = 0; i < screens.length; i++) {
			clickItem(grid, i);
			// getNextStartedActivity consumes the intent, so each loop pass sees only what its own
			// click started.
			Intent started = shadowOf(main).getNextStartedActivity();
			if (screens[i] == null) {
				assertNull(started);
				assertEquals("开发中，敬请期待！", toast());
			} else {
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
			}
		}
		// The first back press only warns, and the second finishes the activity.
		main.onBackPressed();
		assertEquals("再按一次退出", toast());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void verificationRefusesEmptyFieldsThenUnlocksTheFullMenu() {
		String phone = register();
		MainActivity main = next(login(phone, "pw2468"), MainActivity.class);
		GridView grid = main.findViewById(R.id.activity_main_gridView);
		assertEquals(1, grid.getAdapter().getCount());
		// Item 0 of the one-item menu opens the verification screen.
		clickItem(grid, 0);
		AuditActivity audit = next(main, AuditActivity.class);
		type(audit, R.id.edit1_audit, "李四");
		type(audit, R.id.edit2_audit, "310101198805050011");
		// With only two boxes filled, AuditActivity stops at the bank card box and sets its hint
		// as that box's error.
		click(audit, R.id.submit_audit);
		assertEquals("请输入银行卡号", ((TextView) audit.findViewById(R.id.edit3_audit)).getError().toString());
		type(audit, R.id.edit3_audit, "6222020200001234567");
		type(audit, R.id.edit4_audit, phone);
		click(audit, R.id.submit_audit);
		// A True flag closes the screen, so success shows up as the activity finishing.
		assertEquals("个人信息验证成功", toast());
		assertTrue(audit.isFinishing());

		// Logging in again reloads the menu, which now has all 12 items.
		assertEquals(12, menuSize(next(login(phone, "pw2468"), MainActivity.class)));
	}

	@Test
	public void changePasswordChecksTheOldOneAndTheRepeat() {
		String phone = register();
		next(login(phone, "pw2468"), MainActivity.class);
		UpassUI upass = open(UpassUI.class);
		// The three password boxes are taken by child order: old, new, repeat.
		android.view.ViewGroup fields = upass.findViewById(R.id.upass_content_root);
		((TextView) fields.getChildAt(0)).setText("pw2468");
		((TextView) fields.getChildAt(1)).setText("new135");
		((TextView) fields.getChildAt(2)).setText("new136");
		click(upass, R.id.btn_submit);
		assertEquals("两次输入的密码不一致!", ((TextView) fields.getChildAt(2)).getError().toString());

		((TextView) fields.getChildAt(0)).setText("wrong");
		((TextView) fields.getChildAt(2)).setText("new135");
		click(upass, R.id.btn_submit);
		assertEquals("原始密码错误", toast());
		((TextView) fields.getChildAt(0)).setText("pw2468");
		click(upass, R.id.btn_submit);
		assertEquals("密码修改成功", toast());

		// The old password must no longer start the main screen, while the new one must.
		assertNull(shadowOf(login(phone, "pw2468")).getNextStartedActivity());
		next(login(phone, "new135"), MainActivity.class);
	}

	@Test
	public void helpListsThePostsAndShowsOne() {
		loginDemo();
		HelpUI help = open(HelpUI.class);
		ListView list = help.findViewById(R.id.list_help);
		assertEquals(3, list.getAdapter().getCount());
		clickItem(list, 1);
		HelpShow show = next(help, HelpShow.class);
		WebView web = show.findViewById(R.id.text_help_show);
		// HelpShow loads the post as HTML data rather than a URL, so the check reads the last
		// loadDataWithBaseURL call.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>如何充值</h3>"));
	}

	@Test
	public void userCentreShowsTheRegisteredBankCard() {
		String phone = register();
		next(login(phone, "pw2468"), MainActivity.class);
		UserCenter center = open(UserCenter.class);
		ListView list = center.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		// Row 0 is built straight from the adapter, with no need to wait for layout.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("中国工商银行", ((TextView) row.findViewById(R.id.text1_f3)).getText().toString());
		assertEquals("6222020200001234567", ((TextView) row.findViewById(R.id.text4_f3)).getText().toString());
	}

	@Test
	public void bookingScreensOpenTheirSitesInTheWebScreen() {
		Class<?>[] screens = { FlightActivity.class, HotelActivity.class, BusActivity.class, GroupBuyActivity.class,
				TourismActivity.class, TrainActivity.class };
		for (Class<?> screen : screens) {
			Activity booking = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
			GridView grid = booking.findViewById(R.id.gridview_life);
			assertTrue(grid.getAdapter().getCount() >= 2);
			// Each grid item is a map, and its ItemText must become the web screen's title.
			String site = (String) ((java.util.Map<?, ?>) grid.getAdapter().getItem(0)).get("ItemText");
			clickItem(grid, 0);
			WebActivity web = next(booking, WebActivity.class);
			assertEquals(site, text(web, R.id.tv_title));
			String address = web.getIntent().getStringExtra("webpath");
			assertTrue(address.startsWith("http"));
			// The address passed in webpath must be exactly what the WebView loaded, so
			// WebActivity passes its extra through unchanged.
			assertEquals(address, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		}
	}
}
