/*
 * Drives the money screens through AppTestBase: recharge, recharge records, withdrawal, transfer,
 * spending details and phone top-up. Data is created through the screens or directly with call.
 * List screens are then checked for paging, spinner filters and the detail screen of row 0. Each
 * spinner selection is followed by settle, so its posted callback reloads the list before rows are
 * read.
 */
package com.telrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrenex.ksb.R;
import com.ui.CashInfo;
import com.ui.CashList;
import com.ui.CashUI;
import com.ui.Consumption;
import com.ui.ConsumptionInfo;
import com.ui.MobileList;
import com.ui.MobileRecharge;
import com.ui.MoblieInfo;
import com.ui.PayForMeUI;
import com.ui.RecordsInfo;
import com.ui.RecordsList;
import com.ui.Transfer;
import com.ui.TransferInfo;
import com.ui.TransferList;
import com.ui.WebActivity;
import com.util.IdCreater;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.BackendServer;

public class MoneyJobsTest extends AppTestBase {

	/** Lets spinners and lists lay out, and their selection callbacks run. */
	private static void settle() {
		// Advances the main looper clock by 100 ms and runs whatever falls due, including delayed
		// posts that a plain idle would leave waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Chooses a spinner's item, as a user does, and lets the screen react. */
	private static void select(Activity screen, int spinnerId, int position) {
		((Spinner) screen.findViewById(spinnerId)).setSelection(position);
		settle();
	}

	private static int rows(Activity screen, int listId) {
		Adapter adapter = ((ListView) screen.findViewById(listId)).getAdapter();
		// A list whose adapter is not set yet counts as empty.
		return adapter == null ? 0 : adapter.getCount();
	}

	private static String cell(Activity screen, int listId, int row, String key) {
		// Rows are maps, and String.valueOf turns a missing key into the text null instead of
		// failing.
		return String.valueOf(((Map<?, ?>) ((ListView) screen.findViewById(listId)).getAdapter().getItem(row)).get(key));
	}

	private static PayForMeUI payScreen(int channel, String money) {
		PayForMeUI pay = open(PayForMeUI.class);
		// Channel 0 keeps the default channel; any other is picked from the pop-up.
		if (channel > 0) {
			pick(pay.findViewById(R.id.textView9), channel);
		}
		type(pay, R.id.textView5, money);
		click(pay, R.id.btn_submit);
		return pay;
	}

	@Test
	public void takeMoneyInChecksTheAmountThenGoesByChannel() {
		loginDemo();
		PayForMeUI pay = payScreen(0, "");
		assertEquals("请先输入充值金额", ((TextView) pay.findViewById(R.id.textView5)).getError().toString());
		pay.findViewById(R.id.pay_for_me_scroll).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pay = payScreen(0, "12.345");
		assertEquals("请先输入正确的金额，最多2位小数", ((TextView) pay.findViewById(R.id.textView5)).getError().toString());
		// 60000 passes the format checks but is out of range, which shows as a toast, not as a
		// field error.
		payScreen(0, "60000");
		assertEquals("充值金额必须在1.0-50000.0之间", toast());

		pay = payScreen(0, "88.5");
		// The order number shown on screen must appear in the URL, and 88.5 must be sent as 88.50.
		String order = text(pay, R.id.textView7);
		WebActivity wap = next(pay, WebActivity.class);
		String url = shadowOf((WebView) wap.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://m.payapp.example/app/rechargeWap.asp?") && url.contains("orderno=" + order)
				&& url.contains("money=88.50"));

		// Channel 1 asks for an installed plugin, and channel 2 reports failure ending with the
		// unpaid status.
		payScreen(1, "100");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先安装支付插件", shadowOf(prompt).getMessage());

		payScreen(2, "100");
		assertTrue(toast(), toast().startsWith("支付失败：") && toast().endsWith("未支付"));
	}

	@Test
	public void rechargeListFiltersPagesAndOpensDetails() throws Exception {
		String name = newAccount();
		for (int i = 0; i < 12; i++) {
			// Creates twelve orders of 10.00 to 21.00; only the last one, 21.00, uses rtype 2.
			call("rechargeSave.asp", "name", name, "rtype", i < 11 ? "1" : "2", "money", (10 + i) + ".00", "orderno", "2026121500000" + (10 + i));
		}
		next(login(name, "pw1"), MainActivity.class);
		RecordsList list = open(RecordsList.class);
		settle();
		// Pages hold 10 rows with row 0 at 21.00, the last order created, and page 2 holds the
		// remaining 2.
		assertEquals(10, rows(list, R.id.records_list_listView));
		assertEquals("21.00", cell(list, R.id.records_list_listView, 0, "income"));
		click(list, R.id.btn_records_list_up);
		assertEquals("已经是第一页了！", toast());
		click(list, R.id.btn_records_list_next);
		assertEquals(2, rows(list, R.id.records_list_listView));
		assertEquals("第2页", text(list, R.id.btn_records_list_this));
		click(list, R.id.btn_records_list_next);
		assertEquals("已经是最后一页了!", toast());

		select(list, R.id.spPaylist1, 2);
		assertEquals(1, rows(list, R.id.records_list_listView));
		select(list, R.id.spRflagList2, 2);
		// Position 2 of the status filter leaves no rows, while position 1 brings back the row
		// opened next.
		assertEquals(0, rows(list, R.id.records_list_listView));
		select(list, R.id.spRflagList2, 1);
		clickItem((ListView) list.findViewById(R.id.records_list_listView), 0);
		RecordsInfo info = next(list, RecordsInfo.class);
		// Detail rows are read by fixed index, so reordering the info screen's rows breaks these
		// checks.
		assertEquals("未支付", cell(info, R.id.records_info_listView, 1, "value"));
		assertEquals("21.00", cell(info, R.id.records_info_listView, 4, "value"));
		assertEquals("宝付快捷支付", cell(info, R.id.records_info_listView, 5, "value"));
		assertEquals("20.89", cell(info, R.id.records_info_listView, 7, "value"));
	}

	@Test
	public void withdrawChecksLimitsAndBalanceThenListsTheWithdrawal() {
		loginDemo();
		CashUI cash = open(CashUI.class);
		settle();
		assertEquals(4, rows(cash, R.id.cash_listView));
		assertEquals("提现说明：每笔手续费2元，审核后一个工作日内到账。", text(cash, R.id.text_cash_rprompt));
		// The starting balance is read from the screen rather than fixed, and later checks are
		// relative to it.
		double before = Double.parseDouble(cell(cash, R.id.cash_listView, 0, "over"));
		// A lone dot is not an amount; 5 and 60000 fall outside the 10 to 50000 limits.
		type(cash, R.id.cash_money, ".");
		click(cash, R.id.btn_submit_cash);
		assertEquals("请输入金额！", toast());
		type(cash, R.id.cash_money, "5");
		click(cash, R.id.btn_submit_cash);
		assertEquals("最小提现：10.0", toast());
		type(cash, R.id.cash_money, "60000");
		click(cash, R.id.btn_submit_cash);
		assertEquals("最大提现：50000.0", toast());
		select(cash, R.id.cash_type_sp, 1);
		type(cash, R.id.cash_money, "1500");
		click(cash, R.id.btn_submit_cash);
		// Channel 1 cannot cover 1500, so the refusal names that channel.
		assertEquals("通道：【宝付快捷支付】余额不足!", toast());

		select(cash, R.id.cash_type_sp, 0);
		type(cash, R.id.cash_money, "20");
		click(cash, R.id.btn_submit_cash);
		// Withdrawing 20 must report the starting balance less 20 to two decimals; the reopened
		// screen must show the same value, within 0.001 because doubles are compared.
		assertEquals(String.format("提现申请已提交，余额：%.2f", before - 20), toast());
		// Success reopens CashUI, which is followed through the started intent.
		CashUI again = next(cash, CashUI.class);
		settle();
		assertEquals(before - 20, Double.parseDouble(cell(again, R.id.cash_listView, 0, "over")), 0.001);

		CashList list = open(CashList.class);
		settle();
		assertEquals("20.00", cell(list, R.id.listview_cash_list, 0, "income"));
		// The 2.00 fee from the prompt comes off the 20.00 withdrawal, leaving 18.00, and the
		// detail screen shows that fee in row 7.
		assertEquals("18.00", cell(list, R.id.listview_cash_list, 0, "over"));
		select(list, R.id.spinner_cash_list1, 2);
		// Position 2 of each filter hides the new withdrawal and position 1 shows it again.
		assertEquals(0, rows(list, R.id.listview_cash_list));
		select(list, R.id.spinner_cash_list1, 1);
		assertEquals("20.00", cell(list, R.id.listview_cash_list, 0, "income"));
		click(list, R.id.btn_cash_list_up);
		assertEquals("已经是第一页了！", toast());
		select(list, R.id.spinner_cash_list2, 2);
		assertEquals(0, rows(list, R.id.listview_cash_list));
		select(list, R.id.spinner_cash_list2, 1);
		clickItem((ListView) list.findViewById(R.id.listview_cash_list), 0);
		CashInfo info = next(list, CashInfo.class);
		assertEquals("待审核", cell(info, R.id.records_info_listView, 1, "value"));
		assertEquals("中国银行 6216610100001234567", cell(info, R.id.records_info_listView, 6, "value"));
		assertEquals("2.00", cell(info, R.id.records_info_listView, 7, "value"));
	}

	@Test
	public void transferLowersTheBalanceAndIsListed() {
		loginDemo();
		Transfer transfer = open(Transfer.class);
		settle();
		click(transfer, R.id.btn_tran);
		assertEquals("收款账户或金额不能为空~", toast());
		type(transfer, R.id.edit1_tran, "6228480011112222");
		type(transfer, R.id.edit2_tran, "10.456");
		// The amount box keeps two decimals by cutting, not rounding: 10.456 becomes 10.45, not
		// 10.46.
		assertEquals("10.45", text(transfer, R.id.edit2_tran));
		click(transfer, R.id.btn_tran);
		assertTrue(toast(), toast().startsWith("转账成功，网银WAP充值："));

		TransferList list = open(TransferList.class);
		settle();
		assertEquals("6228480011112222", cell(list, R.id.records_list_listView, 0, "account"));
		assertEquals("10.45", cell(list, R.id.records_list_listView, 0, "over"));
		// The new transfer is filtered out at position 1 and shown at position 2, where its detail
		// reads as a success.
		select(list, R.id.spRflagList2, 1);
		assertEquals(0, rows(list, R.id.records_list_listView));
		select(list, R.id.spRflagList2, 2);
		clickItem((ListView) list.findViewById(R.id.records_list_listView), 0);
		TransferInfo info = next(list, TransferInfo.class);
		assertEquals("成功", cell(info, R.id.records_info_listView, 1, "value"));
		assertEquals("网银WAP充值", cell(info, R.id.records_info_listView, 4, "value"));
	}

	@Test
	public void spendingDetailsPageThroughTheMovements() throws Exception {
		// Eleven top-ups at 10 rows a page make at least two pages of movements.
		for (int i = 0; i < 11; i++) {
			call("life_mobileSave.asp", "name", BackendServer.DEMO_NAME, "mobile", "13912345678", "money", "1");
		}
		loginDemo();
		Consumption spending = open(Consumption.class);
		assertEquals(10, rows(spending, R.id.listview_consumption_list));
		assertEquals("话费充值", cell(spending, R.id.listview_consumption_list, 0, "text2"));
		click(spending, R.id.btn_up);
		assertEquals("已经是第一页了!", toast());
		String firstOfPage1 = cell(spending, R.id.listview_consumption_list, 0, "text1");
		click(spending, R.id.btn_next);
		assertEquals("2", text(spending, R.id.btn_this));
		// Page 2's first row must differ from page 1's, which proves the page changed.
		assertTrue(!firstOfPage1.equals(cell(spending, R.id.listview_consumption_list, 0, "text1")));
		// The page count is not fixed by this test, so it clicks next until the last-page toast
		// appears, giving up after 20 clicks.
		for (int i = 0; i < 20 && !"已经是最后一页了!".equals(toast()); i++) {
			click(spending, R.id.btn_next);
		}
		assertEquals("已经是最后一页了!", toast());

		clickItem((ListView) spending.findViewById(R.id.listview_consumption_list), 0);
		ConsumptionInfo info = next(spending, ConsumptionInfo.class);
		// The detail screen lists seven fields, and row 1 is the account name.
		assertEquals(7, rows(info, R.id.records_info_listView));
		assertEquals(BackendServer.DEMO_NAME, cell(info, R.id.records_info_listView, 1, "value"));
	}

	@Test
	public void phoneTopUpSendsTheChosenAmountAndIsListed() {
		loginDemo();
		MobileRecharge top = open(MobileRecharge.class);
		type(top, R.id.edit_moblienum, "12345");
		click(top, R.id.btn_submit_phone);
		assertEquals("手机号码不正确", toast());
		type(top, R.id.edit_moblienum, "13512345678");
		click(top, R.id.radio_button0);
		// Choosing a preset amount toasts it, and submitting sends 50 as 50.00.
		assertEquals("50元", toast());
		click(top, R.id.btn_submit_phone);
		assertEquals("充值成功：13512345678 50.00元", toast());

		MobileList list = open(MobileList.class);
		settle();
		// The newest top-up is row 0 of the list.
		assertEquals("13512345678", cell(list, R.id.listview_life_list, 0, "mobile"));
		clickItem((ListView) list.findViewById(R.id.listview_life_list), 0);
		MoblieInfo info = next(list, MoblieInfo.class);
		assertEquals("50.00", cell(info, R.id.records_info_listView, 2, "value"));
		assertEquals("13512345678", cell(info, R.id.records_info_listView, 4, "value"));

		top = open(MobileRecharge.class);
		type(top, R.id.edit_moblienum, "13512345678");
		// An amount typed in edit_money is sent in place of a preset, 200 becoming 200.00.
		type(top, R.id.edit_money, "200");
		click(top, R.id.btn_submit_phone);
		assertEquals("充值成功：13512345678 200.00元", toast());
	}
}
