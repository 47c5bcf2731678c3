/*
 * Drives the 19Pay payment plug-in (PayService) end to end under Robolectric: PayForMeUI starts it
 * for a result, the tests fill its screens, and the result is handed back to PayForMeUI. The
 * helpers chain together: startPlugin waits for the handshake, shown reads the screen the
 * plug-in's ActivityGroup embeds, enterCard and fillHolder reach and fill the card detail screen,
 * ask and okOnNotice click and dismiss the gateway's notices, and returnResult delivers the
 * result. Every ask must be followed by okOnNotice, because ask waits for a dialog newer than the
 * last one. Cards bound within a test carry over to later startPlugin calls, and NineGateway's
 * paid switch is static, so tests reset it.
 */
package com.telrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.belnofen.nine.pay.plug.PayService;
import com.belnofen.nine.pay.plug.activities.BankSelectActivity;
import com.belnofen.nine.pay.plug.activities.HelpActivity;
import com.belnofen.nine.pay.plug.activities.PayWithUnbindActivity;
import com.belnofen.nine.pay.plug.activities.PayWithUnbindDetailActivity;
import com.belnofen.nine.pay.plug.activities.Sign2UrlActivity;
import com.belnofen.nine.pay.plug.beans.BindCardInfo;
import com.belnofen.nine.pay.plug.constant.Data;
import com.belnofen.nine.pay.plug.secure.RSAHelper;
import com.belnofen.nine.pay.plug.utils.BankListUtils;
import com.telrenex.ksb.R;
import com.ui.PayForMeUI;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.gateway.NineGateway;

public class PluginJobTest extends AppTestBase {
	private static final String CREDIT_CARD = "4392250000000017";
	private static final String SECOND_CARD = "4392250000000025";
	/** A card of the bank whose cards need the quick-pay agreement signed first. */
	private static final String SIGNING_CARD = "6259070000000008";
	/**
	 * The phone number whose SMS code payNow reads back from NineGateway, so the holder details
	 * must be filled with this number before paying.
	 */
	private static final String MOBILE = "13612345678";

	/** Host set-up: Robolectric runs LocalActivityManager (PayService is an ActivityGroup) only with this flag off. */
	@Before
	public void allowActivityGroups() throws Exception {
		// Reflection is needed because FEATURE_FLAGS is a private static field; swapping in the
		// fake before each test means every activity built afterwards reads the sandbox flag as
		// off.
		Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl((FeatureFlags) field.get(null));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		field.set(null, flags);
	}

	/** The plug-in talks to its gateway on threads of its own: runs the main looper until the condition holds. */
	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of idling the main looper and then sleeping 10 ms, so about five
		// seconds plus idle time; idling lets callbacks that the plug-in's threads posted to the
		// main thread run.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The condition is checked once more after the loop, so a condition that became true
		// during the last sleep still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Consumes the intent it returns, so a bare call discards a stale started intent, as enterCard
	 * and the first test do before the click they check.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Checks the intent's target class before building, so a wrong screen fails here rather than
	 * as a cast or lookup error later; setup runs the activity through to resumed.
	 */
	private static <T extends Activity> T openStarted(Intent intent, Class<T> screen) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void okOnNotice() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		idle();
	}

	/**
	 * Gives "" rather than null when there is no dialog or it has no message view, so pollers such
	 * as waitUntil can call it before any notice exists.
	 */
	private static String noticeText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView msg = dialog == null ? null : dialog.findViewById(R.id.msg_notice_msg);
		return msg == null ? "" : msg.getText().toString();
	}

	/** The screen that the plug-in's ActivityGroup shows. */
	private static Activity shown(PayService service) {
		// Null until the plug-in has shown its first screen, which is what startPlugin waits for.
		return service.getLocalActivityManager().getCurrentActivity();
	}

	/** Pays from PayForMeUI with the 19Pay channel; returns the plug-in, handshake done. */
	private PayService startPlugin(PayForMeUI pay) throws Exception {
		// Picks the fourth entry of the channel choice; the amount 12.5 is what the order popup
		// later shows as ￥12.50.
		pick(pay.findViewById(R.id.textView9), 3);
		type(pay, R.id.textView5, "12.5");
		click(pay, R.id.btn_submit);
		// The plug-in is started for a result, so its intent comes from the result queue; building
		// PayService from that same intent hands it PayForMeUI's parameters.
		ShadowActivity.IntentForResult request = shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(PayService.class.getName(), request.intent.getComponent().getClassName());
		PayService service = Robolectric.buildActivity(PayService.class, request.intent).setup().get();
		waitUntil(() -> shown(service) != null);
		return service;
	}

	/** Hands PayService's result back to PayForMeUI as the system does. */
	private static void returnResult(PayForMeUI pay, PayService service) {
		// Host set-up: on the platform, finishing the screen that an ActivityGroup embeds finishes the
		// group (Activity.finish calls its parent's finishFromChild); Robolectric's finish does not.
		Activity embedded = shown(service);
		// The embedded screen must already be finishing on its own; the group is then finished by
		// hand through finishFromChild, so PayService's result code and intent are final.
		assertTrue(embedded.isFinishing());
		service.finishFromChild(embedded);
		// receiveResult matches the request by the intent PayService was started with, so
		// PayForMeUI's result handler gets the code and data that the group set.
		shadowOf(pay).receiveResult(service.getIntent(), shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
		idle();
	}

	/** Clicks a button whose work asks the gateway; returns the text of the notice that the answer shows. */
	private static String ask(Activity screen, int button) throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		click(screen, button);
		// Both tests are needed: the dialog must differ from the one seen before the click, so a
		// notice left open never satisfies the wait, and its message must be non-empty, since
		// noticeText gives "" for a dialog without one.
		waitUntil(() -> ShadowDialog.getLatestDialog() != before && !noticeText().isEmpty());
		return noticeText();
	}

	/** Enters a card number on the new-card screen; returns the detail screen that the card's BIN opens. */
	private static PayWithUnbindDetailActivity enterCard(PayWithUnbindActivity unbind, String number) throws Exception {
		// Clears any started intent left over, so the intent peeked below is the one the card
		// number's lookup starts.
		nextStarted();
		type(unbind, R.id.et_card_num, number);
		click(unbind, R.id.btn_next);
		// peek does not consume the intent, so nextStarted below still gets it.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return openStarted(nextStarted(), PayWithUnbindDetailActivity.class);
	}

	/** Types the card holder's details, with a credit card's valid date two years from today. */
	private static void fillHolder(PayWithUnbindDetailActivity detail, String mobile) {
		type(detail, R.id.et_card_holder, "张三");
		type(detail, R.id.et_card_holder_id, "11010519491231002X");
		type(detail, R.id.et_card_mobile, mobile);
		// A month and two-digit year, four digits in all, always two years ahead, so the card
		// never looks expired whenever the test runs.
		type(detail, R.id.et_card_valid_date, LocalDate.now().plusYears(2).format(DateTimeFormatter.ofPattern("MMyy")));
		// Cleared, then filled one character at a time as typed keys would arrive; the first test
		// checks that the field then reads ***.
		EditText cvv2 = detail.findViewById(R.id.et_card_cvv2);
		cvv2.setText("");
		cvv2.append("1");
		cvv2.append("2");
		cvv2.append("3");
	}

	/** Types the SMS code that the gateway sent and pays; returns the notice of the gateway's answer. */
	private static String payNow(PayWithUnbindDetailActivity detail) throws Exception {
		// Always reads the code sent to MOBILE, so this works only after fillHolder was given
		// MOBILE.
		type(detail, R.id.et_sms_num, NineGateway.smsSentTo(MOBILE));
		return ask(detail, R.id.btn_paynow);
	}

	/** Pays with a new card on the card's detail screen; returns the notice of the gateway's answer. */
	private static String payWithCard(PayWithUnbindDetailActivity detail) throws Exception {
		fillHolder(detail, MOBILE);
		// The SMS notice must be dismissed before payNow, or its ask would find that notice still
		// the latest dialog.
		assertEquals("短信发送成功。", ask(detail, R.id.btn_get_sms));
		okOnNotice();
		return payNow(detail);
	}

	/** Pays with the credit card on the plug-in's new-card screen; returns the notice of the gateway's answer. */
	private static String payWithNewCard(PayService service) throws Exception {
		// The cast holds only for an account with no bound card; once a card is bound, the first
		// screen shows that card instead, as the second test checks.
		return payWithCard(enterCard((PayWithUnbindActivity) shown(service), CREDIT_CARD));
	}

	/** Opens the bound-card screen's card list; returns its rows. */
	private static ListView cardList(PayService service) {
		// Clicking the card info opens a popup window; the list is looked up in that popup's
		// content rather than in the activity.
		click(shown(service), R.id.tv_card_info);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_banklist);
	}

	/** From the bound-card screen: the card list's add button, a bank, then the card's number; returns its detail screen. */
	private static PayWithUnbindDetailActivity addCard(PayService service, String number) throws Exception {
		// The add button sits in the popup's content, beside the list, so it is reached through
		// the list's root view.
		cardList(service).getRootView().findViewById(R.id.btn_add_new).performClick();
		idle();
		BankSelectActivity banks = openStarted(nextStarted(), BankSelectActivity.class);
		// Chooses the first bank, which opens the new-card screen as a separate activity rather
		// than inside the plug-in's group.
		clickItem(banks.findViewById(R.id.banklist), 0);
		return enterCard(openStarted(nextStarted(), PayWithUnbindActivity.class), number);
	}

	@Test
	public void newCardPaymentRunsTheHandshakeAndHandsBackTheUnpaidResult() throws Exception {
		// A fresh account has no bound card, so the plug-in opens on the new-card screen.
		next(login(newAccount(), "pw1"), MainActivity.class);
		PayForMeUI pay = open(PayForMeUI.class);
		PayService service = startPlugin(pay);
		PayWithUnbindActivity unbind = (PayWithUnbindActivity) shown(service);
		click(unbind, R.id.iv_detail);
		PopupWindow order = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(order.isShowing());
		assertEquals("￥12.50", ((TextView) order.getContentView().findViewById(R.id.tv_amount)).getText().toString());
		// Drops intents left from earlier steps so the next started intent is the bank list's.
		nextStarted();
		click(unbind, R.id.tv_suport_banks);
		BankSelectActivity banks = openStarted(nextStarted(), BankSelectActivity.class);
		ListView list = banks.findViewById(R.id.banklist);
		assertEquals(3, list.getAdapter().getCount());
		((RadioButton) banks.findViewById(R.id.cardtype_debit)).performClick();
		idle();
		// Choosing debit changes the bank list from three rows to four.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("中国建设银行", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.tv)).getText().toString());

		// One digit away from CREDIT_CARD; it is refused with a toast and no screen is started,
		// which enterCard then relies on when it clears the queue.
		type(unbind, R.id.et_card_num, "4392250000000016");
		click(unbind, R.id.btn_next);
		assertEquals("请正确填写银行卡号！", toast());
		PayWithUnbindDetailActivity detail = enterCard(unbind, CREDIT_CARD);
		// The entered number is kept in the plug-in's static Data, which later screens read.
		assertEquals(CREDIT_CARD, Data.CARDNUM);
		assertEquals("招商银行", text(detail, R.id.tv_bank_name));
		assertEquals("信用卡", text(detail, R.id.tv_card_type));
		click(detail, R.id.tv_agreement);
		assertTrue(text(openStarted(nextStarted(), HelpActivity.class), R.id.tv_helptext).startsWith("快捷支付用户协议"));

		// With the holder's name empty, the request is refused locally with a toast, before any
		// gateway call.
		click(detail, R.id.btn_get_sms);
		assertEquals("请正确填写开户姓名！", toast());
		// A mobile number that the gateway refuses, to exercise the gateway's error notice below.
		fillHolder(detail, "12012345678");
		assertEquals("***", text(detail, R.id.et_card_cvv2));
		// The ID differs from the accepted one only in its last character and is refused locally.
		type(detail, R.id.et_card_holder_id, "110105194912310021");
		click(detail, R.id.btn_get_sms);
		assertEquals("请正确填写身份证号！", toast());
		type(detail, R.id.et_card_holder_id, "11010519491231002X");
		assertEquals("手机号码有误", ask(detail, R.id.btn_get_sms));
		okOnNotice();
		// Dismissing the mobile-number notice moves focus to the mobile field.
		assertTrue(detail.findViewById(R.id.et_card_mobile).isFocused());

		String notice = payWithCard(detail);
		// NineGateway's paid switch is off, so the gateway reports the order unpaid.
		assertTrue(notice, notice.endsWith("未支付：银行未完成扣款"));
		okOnNotice();
		returnResult(pay, service);
		// PayForMeUI toasts the plug-in's final notice and receives errCode "1" for the unpaid
		// order.
		assertEquals(notice, toast());
		assertEquals("1", shadowOf(service).getResultIntent().getStringExtra("errCode"));
	}

	@Test
	public void slidingACardUnbindsThatCard() throws Exception {
		next(login(newAccount(), "pw1"), MainActivity.class);
		// Even though the payment stays unpaid, it binds the card, as the next session's card info
		// shows.
		payWithNewCard(startPlugin(open(PayForMeUI.class)));
		okOnNotice();
		PayService service = startPlugin(open(PayForMeUI.class));
		assertEquals("招商银行 信用卡(" + CREDIT_CARD + ")", text(shown(service), R.id.tv_card_info));
		// The second card is added through the card list of the bound-card screen.
		payWithCard(addCard(service, SECOND_CARD));
		okOnNotice();

		service = startPlugin(open(PayForMeUI.class));
		ListView cards = cardList(service);
		assertEquals(2, cards.getAdapter().getCount());
		String kept = (String) cards.getAdapter().getItem(1);
		// Exactly one of the two rows holds CREDIT_CARD; row 0 is the one slid away below, so row
		// 1 is the card expected to remain.
		assertTrue(kept.contains(CREDIT_CARD) != ((String) cards.getAdapter().getItem(0)).contains(CREDIT_CARD));
		View content = cards.getRootView();
		// The popup's content is measured and laid out by hand so the list creates its row views;
		// without this, getChildAt(0) has no row to aim at.
		content.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		// Five pixels below the first row's top, so both events land on row 0.
		int y = cards.getChildAt(0).getTop() + 5;
		long now = SystemClock.uptimeMillis();
		// A press at x 20 and a release at x 400 on the same row 100 ms later: a 380-pixel slide
		// to the right.
		cards.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
		cards.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 400, y, 0));
		idle();
		// The slide first asks for confirmation; the unbinding itself is asked of the gateway only
		// after OK, and its answer arrives on another thread.
		assertEquals("确定要解除绑定么？", noticeText());
		okOnNotice();
		waitUntil(() -> "解绑成功".equals(noticeText()));
		okOnNotice();
		// The open list drops the unbound row without being reopened.
		assertEquals(1, cards.getAdapter().getCount());
		// Closing the list puts the remaining card into the screen's card info.
		cards.getRootView().findViewById(R.id.iv_finish).performClick();
		idle();
		assertEquals(kept, text(shown(service), R.id.tv_card_info));

		// A new plug-in session still shows only the kept card, so the unbinding lasts beyond the
		// session.
		service = startPlugin(open(PayForMeUI.class));
		assertEquals(kept, text(shown(service), R.id.tv_card_info));
		assertEquals(1, cardList(service).getAdapter().getCount());
	}

	@Test
	public void aCardOfTheSigningBankIsSignedOnceAndBoundOnce() throws Exception {
		next(login(newAccount(), "pw1"), MainActivity.class);
		PayService service = startPlugin(open(PayForMeUI.class));
		PayWithUnbindDetailActivity detail = enterCard(
				(PayWithUnbindActivity) shown(service), SIGNING_CARD);
		fillHolder(detail, MOBILE);
		// The first SMS request for this bank's card is refused until the agreement is signed;
		// dismissing the notice opens the signing screen.
		assertEquals("该卡首次支付前须签署快捷支付协议", ask(detail, R.id.btn_get_sms));
		okOnNotice();
		// The signing screen's web view loads the gateway's signing page.
		Sign2UrlActivity sign = openStarted(nextStarted(), Sign2UrlActivity.class);
		assertEquals("https://paygate.pellavio.com/PaySign/sign.aspx",
				shadowOf((WebView) sign.findViewById(R.id.webView1)).getLastLoadedUrl());
		// Back finishes the signing screen; the same detail screen's SMS request then succeeds, so
		// signing is asked for only once.
		click(sign, R.id.iv_backto);
		assertTrue(sign.isFinishing());
		assertTrue(payWithCard(detail).endsWith("未支付：银行未完成扣款"));
		okOnNotice();

		service = startPlugin(open(PayForMeUI.class));
		// Entering the same card again in a new session pays, yet the card list still holds one
		// row: the card is bound only once.
		assertTrue(payWithCard(addCard(service, SIGNING_CARD)).endsWith("未支付：银行未完成扣款"));
		okOnNotice();
		assertEquals(1, cardList(startPlugin(open(PayForMeUI.class))).getAdapter().getCount());
	}

	@Test
	public void paidConfirmationShowsSuccessAndHandsBackTheResult() throws Exception {
		next(login(newAccount(), "pw1"), MainActivity.class);
		PayForMeUI pay = open(PayForMeUI.class);
		PayService service = startPlugin(pay);
		// The paid switch is static in NineGateway; the finally resets it even when the assertion
		// fails, so later tests still see unpaid orders.
		NineGateway.setPaid(true);
		try {
			assertEquals("操作成功", payWithNewCard(service));
		} finally {
			NineGateway.setPaid(false);
		}
		okOnNotice();
		returnResult(pay, service);
		// A paid order hands back errCode "0", where an unpaid one gives "1".
		assertEquals("0", shadowOf(service).getResultIntent().getStringExtra("errCode"));
		assertTrue(toast(), toast().endsWith("支付成功"));
	}

	@Test
	public void boundCardsAreFilteredOnlyByTheGivenCardType() {
		BindCardInfo debit = new BindCardInfo("B1", "CMB", "招商银行", "6225880000000001", MOBILE, "", "DEBIT", "", "0", "", "", "", "");
		BindCardInfo credit = new BindCardInfo("B2", "CMB", "招商银行", CREDIT_CARD, MOBILE, "", "CREDIT", "", "0", "", "", "", "");
		List<BindCardInfo> cards = Arrays.asList(debit, credit);
		// An empty bank code with a null type returns both cards.
		assertEquals(cards, BankListUtils.getCards(cards, "", null));
		// Bank "CMB" with type "1" keeps only the DEBIT card.
		assertEquals(Arrays.asList(debit), BankListUtils.getCards(cards, "CMB", "1"));
	}

	@Test
	public void splitRsaTextDecryptsWholeAcrossChunks() throws Exception {
		// Called before Data's key pair is read below.
		RSAHelper.generateKey();
		// One ASCII character followed by 80 CJK characters, 81 characters in all, so the text
		// mixes one-byte and multi-byte characters in UTF-8.
		String text = "a" + "快捷支付".repeat(20);
		assertEquals(text, RSAHelper.decrypt(RSAHelper.encryptSplit(text, Data.plugin_public_key), Data.plugin_private_key));
	}

	@Test
	public void missingParametersAreRefused() {
		// An intent without parameters: PayService must refuse with an alert titled as below.
		PayService service = Robolectric.buildActivity(PayService.class, new Intent()).setup().get();
		assertEquals("参数传递不全", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Shows that building the activity completed without throwing.
		assertNotNull(service);
	}
}
