/*
 * Runs the card-detail step of paying with a card that is not yet bound: the user fills in holder,
 * ID, mobile and, for credit cards, expiry and CVV2, then requests an SMS code and confirms the
 * payment. Shared static fields in Data carry state between this screen, SignPack (which builds
 * the request URLs) and NetThread (which sends them and posts the raw reply to a Handler). The SMS
 * button must succeed once before the pay button is shown, and the sendSMSTimes counter moves it
 * from first send to resend to blocked. Every server reply goes through StringUtils.analyzeWithMd5
 * with Data.test_key, and a null map is treated as a network failure. Most outcomes end in a
 * NoticeMsgDialog whose OK either re-enables one field for correction or ends the session through
 * PluginApplication.exit.
 */
package com.belnofen.nine.pay.plug.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.belnofen.nine.pay.plug.beans.BankInfo;
import com.belnofen.nine.pay.plug.constant.CmdConst;
import com.belnofen.nine.pay.plug.constant.Data;
import com.belnofen.nine.pay.plug.serv.NetThread;
import com.belnofen.nine.pay.plug.serv.PluginApplication;
import com.belnofen.nine.pay.plug.serv.SignPack;
import com.belnofen.nine.pay.plug.utils.StringUtils;
import com.belnofen.nine.pay.plug.utils.Utils;
import com.belnofen.nine.pay.plug.utils.VerifyIdCard;
import com.belnofen.nine.pay.plug.view.CardValidDateDialog;
import com.belnofen.nine.pay.plug.view.Cvv2Dialog;
import com.belnofen.nine.pay.plug.view.NoticeMsgDialog;
import com.belnofen.nine.pay.plug.view.NoticeMsgDialog.OnOkListener;
import com.belnofen.nine.pay.plug.view.OrderDetailPopWin;
import com.belnofen.nine.pay.plug.view.WaitDialog;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Click wiring is done per view with anonymous listeners that all forward to the private
 * onclicked, so the empty interface callbacks below are never the path that handles clicks.
 */
public class PayWithUnbindDetailActivity extends Activity implements
		OnClickListener, OnCheckedChangeListener,
		android.app.DatePickerDialog.OnDateSetListener {

	/**
	 * Seconds value written back into a countdown message once the count handled by the handler
	 * has gone below zero.
	 */
	private static final int WAIT_TIME = 60;

	protected static final String TAG = PayWithUnbindDetailActivity.class
			.getName();

	private TextView tv_bank_name;
	private TextView tv_card_type;
	private TextView tv_card_num;
	private TextView tv_agreement;

	private EditText et_card_holder;
	private EditText et_card_holder_id;
	private EditText et_card_valid_date;
	private EditText et_card_cvv2;
	private EditText et_card_mobile;
	private EditText et_sms_num;

	private ImageView iv_detail;
	private ImageView iv_backto;
	private ImageView iv_helpcvv2;
	private ImageView iv_validdate;

	private Button btn_get_sms;
	private Button btn_paynow;

	LinearLayout ll_agreement;
	LinearLayout ll_card_cvv2;
	LinearLayout ll_card_valid_date;
	LinearLayout ll_getsms;
	LinearLayout ll_paynow;

	/**
	 * Dismissed on the back key when it has been set; dialogs created elsewhere in this class are
	 * held in local finals instead.
	 */
	private NoticeMsgDialog noticeMsgDialog = null;
	private WaitDialog waitDialog;
	private LayoutInflater pLayoutInflater;

	String strFrom;
	String strNoFound;

	/**
	 * Counts successful SMS sends: 0 means the next tap does the full pre-order, 1 means the next
	 * tap resends, 2 or more blocks further requests.
	 */
	private int sendSMSTimes = 0;

	/**
	 * A single Toast is kept and reused through setText, so a new validation message replaces the
	 * visible one instead of queueing behind it.
	 */
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clears the bind serial number, the bound flag and the stored holder name and ID left by
		// an earlier payment, so later requests cannot pick up values the user did not enter on
		// this screen.
		Data.BANKBINDSERIALNUM = "";
		Data.IsBindBank = "0";
		Data.strUserIdNo = "";
		Data.strUserName = "";
		Data.isValidNameId = false;

		// init view
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is found by name through Utils.getLayout rather than an R constant, and every
		// view below is looked up the same way with Utils.getId.
		pLayoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = pLayoutInflater.inflate(Utils.getLayout(this,
				"plug3_newcard_detail"), null);
		setContentView(v);

		// register with the application so its life cycle can be controlled
		PluginApplication.getInstance().addActivity(this);

		// Without an intent the activity finishes at once; everything else in onCreate sits in the
		// else branch, so the view fields stay null in that case.
		Intent intent = getIntent();
		if (null == intent) {
			finish();
		} else {
			// strFrom selects the prefill and exit behaviour ("paybind", "payservice"), and
			// strNoFound decides whether the bank can be re-chosen here ("not") or comes from the
			// intent ("find").
			strFrom = intent.getStringExtra("strFrom");
			strNoFound = intent.getStringExtra("strNoFound");

			tv_bank_name = (TextView) v.findViewById(Utils.getId(this,
					"tv_bank_name"));
			String bankname = intent.getStringExtra("bank_name");

			// Only when strNoFound is "find" are the card type and channel taken from the intent;
			// otherwise whatever Data.CURR_BANKTYPE and Data.strBankChannel already hold is used.
			if ("find".equals(strNoFound)) {
				Data.CURR_BANKTYPE = intent.getStringExtra("cardType");
				Data.strBankChannel = intent.getStringExtra("piId");
			}

			// Fallback order for the bank name when the extra is missing or empty: the current
			// card's bank, then a search of Data.bankInfoList by channel id when no current bank
			// is set, then the current bank. If the search finds no match the name stays null or
			// empty.
			if (null == bankname || "".equals(bankname)) {
				if (null != Data.currentCard) {
					bankname = Data.currentCard.getBankName();
				} else if (null == Data.currentBank) {
					for (BankInfo bank : Data.bankInfoList) {
						if (bank.getBankId().equals(Data.strBankChannel)) {
							bankname = bank.getBankName();
							break;
						}
					}
				} else {
					bankname = Data.currentBank.getBankName();
				}
			}

			// An empty name here makes onResume, which runs right after onCreate, open
			// PayWithUnbindActivity.
			tv_bank_name.setText(bankname);
			tv_bank_name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onclicked(v);
				}
			});

			tv_card_type = (TextView) v.findViewById(Utils.getId(this,
					"tv_card_type"));
			tv_card_type.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onclicked(v);
				}
			});

			String cardnum = intent.getStringExtra("cardNum");
			tv_card_num = (TextView) v.findViewById(Utils.getId(this,
					"tv_card_num"));

			tv_card_num.setText(cardnum);
			et_card_holder = (EditText) v.findViewById(Utils.getId(this,
					"et_card_holder"));
			et_card_holder_id = (EditText) v.findViewById(Utils.getId(this,
					"et_card_holder_id"));
			// Utils.IDCardNumAddSpace works on the field's text, which is why the ID is read back
			// later with all spaces removed.
			Utils.IDCardNumAddSpace(et_card_holder_id);

			et_card_valid_date = (EditText) v.findViewById(Utils.getId(this,
					"et_card_valid_date"));
			// TYPE_NULL keeps the soft keyboard from opening, so the expiry is entered through the
			// date picker shown when the field gains focus.
			et_card_valid_date.setInputType(InputType.TYPE_NULL);

			// Gaining focus opens a month/year picker; clearing focus after a date is set lets the
			// next focus open it again.
			et_card_valid_date
					.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								DatePickerDialog datePicker = new DatePickerDialog(
										PayWithUnbindDetailActivity.this,
										new DatePickerDialog.OnDateSetListener() {
											@Override
											public void onDateSet(
													DatePicker view, int year,
													int monthOfYear,
													int dayOfMonth) {
												// Builds the MMYY expiry from the zero-based month
												// and the last two digits of the year. Example:
												// March 2025 gives monthOfYear 2, mon 3, "3" + "25"
												// = "325", padded to "0325"; December 2026 gives
												// "1226" with no padding.
												int mon = monthOfYear + 1;
												String monYear = (monthOfYear + 1)
														+ Integer.toString(
																year)
																.substring(2);
												if (mon < 10) {
													monYear = "0" + monYear;
												}
												et_card_valid_date
														.setText(monYear);
												et_card_valid_date.clearFocus();
											}
										}, 2013, 8 - 1, 20);

								// The picker is created with a fixed date and then moved to
								// today's date taken from Utils.getTime3, split on "-" into year,
								// month and day; the month is made zero-based for the picker and
								// held at no less than 0.
								String time3 = Utils.getTime3();
								String[] arr = time3.split("-");
								int mon = Integer.parseInt(arr[1]) - 1;
								if (mon < 0) {
									mon = 0;
								}

								datePicker.updateDate(Integer.parseInt(arr[0]),
										mon, Integer.parseInt(arr[2]));
								// Hides the day column so only month and year are offered, which
								// matches the MMYY format written above.
								hintPicker(datePicker.getDatePicker());
								datePicker.show();
							}
						}
					});

			et_card_cvv2 = (EditText) v.findViewById(Utils.getId(this,
					"et_card_cvv2"));
			et_card_mobile = (EditText) v.findViewById(Utils.getId(this,
					"et_card_mobile"));
			et_sms_num = (EditText) v.findViewById(Utils.getId(this,
					"et_sms_num"));

			// For "paybind" the card number, holder, ID and mobile come from Data.currentCard;
			// expiry and CVV2 are copied only for a credit card, and Data.CHECKCODE is set too
			// because the credit check in onclicked reads that field rather than the CVV2 text.
			if ("paybind".equals(strFrom)) {
				tv_card_num.setText(Data.currentCard.getBankAccount());
				et_card_holder.setText(Data.currentCard.getCardHolder());
				et_card_holder_id.setText(Data.currentCard.getIdCardHolder());
				et_card_mobile.setText(Data.currentCard.getUserMobile());

				if ((null != Data.CURR_BANKTYPE)
						&& (Data.BANK_TYPE_CREDIT.equals(Data.CURR_BANKTYPE))) {
					et_card_valid_date.setText(Data.currentCard.getValDate());
					et_card_cvv2.setText(Data.currentCard.getCvv2());
					Data.CHECKCODE = Data.currentCard.getCvv2();
				}

			}

			tv_agreement = (TextView) v.findViewById(Utils.getId(this,
					"tv_agreement"));
			tv_agreement.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onclicked(v);
				}
			});

			btn_get_sms = (Button) v.findViewById(Utils
					.getId(this, "btn_get_sms"));
			btn_get_sms.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onclicked(v);
				}
			});

			btn_paynow = (Button) v.findViewById(Utils
					.getId(this, "btn_paynow"));
			btn_paynow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onclicked(v);
				}
			});
			// The pay button stays hidden until a pre-order succeeds (or the 31017 reply), so
			// payment cannot be confirmed before an SMS code has been requested.
			btn_paynow.setVisibility(View.INVISIBLE);

			iv_detail = (ImageView) v
					.findViewById(Utils.getId(this, "iv_detail"));
			iv_detail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onclicked(v);
				}
			});

			iv_backto = (ImageView) v.findViewById(Utils.getId(this,
					"iv_backto"));
			iv_backto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onclicked(v);
				}
			});

			iv_helpcvv2 = (ImageView) v.findViewById(Utils.getId(this,
					"iv_helpcvv2"));
			iv_helpcvv2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onclicked(v);
				}
			});

			iv_validdate = (ImageView) v.findViewById(Utils.getId(this,
					"iv_validdate"));
			iv_validdate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onclicked(v);
				}
			});

			ll_card_cvv2 = (LinearLayout) v.findViewById(Utils.getId(this,
					"ll_card_cvv2"));
			ll_card_valid_date = (LinearLayout) v.findViewById(Utils.getId(
					this, "ll_card_valid_date"));
			ll_agreement = (LinearLayout) v.findViewById(Utils.getId(this,
					"ll_agreement"));
			ll_paynow = (LinearLayout) v.findViewById(Utils.getId(this,
					"ll_paynow"));
			ll_getsms = (LinearLayout) v.findViewById(Utils.getId(this,
					"ll_getsms"));

			// Data.CURR_BANKTYPE must be non-null here. Credit cards set Data.isValidNameId; debit
			// cards hide the CVV2 and expiry rows, so only the credit branch of the SMS validation
			// checks those values.
			if (Data.CURR_BANKTYPE.equals(Data.BANK_TYPE_CREDIT)) {
				tv_card_type.setText("信用卡");
				Data.isValidNameId = true;

			} else {
				tv_card_type.setText("借记卡");
				ll_card_cvv2.setVisibility(View.GONE);
				ll_card_valid_date.setVisibility(View.GONE);
			}

			// Applied after any prefill above, so a CVV2 copied from the current card is already
			// in the field when Utils.cvv2AddStar runs.
			Utils.cvv2AddStar(et_card_cvv2);
		}
	}

	/**
	 * Hides the day column of the DatePicker and keeps the month column
	 * visible.
	 * 
	 * @param picker
	 **/

	public void hintPicker(DatePicker picker) {

		// Reaches the picker's private day and month views by reflection; the field names differ
		// between API 14 and later and older releases.
		Class<? extends DatePicker> pickerClass = picker.getClass();

		try {
			Field dayField = null;
			Field monthField = null;
			if (Build.VERSION.SDK_INT >= 14) {
				dayField = pickerClass.getDeclaredField("mDaySpinner");
				monthField = pickerClass.getDeclaredField("mMonthSpinner");
			} else {
				dayField = pickerClass.getDeclaredField("mDayPicker");
				monthField = pickerClass.getDeclaredField("mMonthPicker");
			}

			// Both fields are private, so access must be opened before get, or
			// IllegalAccessException is thrown.
			dayField.setAccessible(true);
			monthField.setAccessible(true);

			View dayView = (View) dayField.get(picker);
			View monthView = (View) monthField.get(picker);

			dayView.setVisibility(View.GONE);
			monthView.setVisibility(View.VISIBLE);
		} catch (NoSuchFieldException e) {
			// On any reflection failure the stack trace is printed and the picker keeps all its
			// columns, so the user can still pick a date.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each time the screen returns, an empty bank name sends the user to PayWithUnbindActivity,
	 * and the card type label is refreshed from Data.CURR_BANKTYPE, which another screen may have
	 * changed.
	 */
	@Override
	protected void onResume() {

		if ((null == tv_bank_name) || (null == tv_bank_name.getText())
				|| ("".equals(tv_bank_name.getText().toString()))) {

			Intent intent = new Intent();
			intent.setClass(this, PayWithUnbindActivity.class);
			this.startActivity(intent);
		}

		Log.e("", "121212121212====" + Data.CURR_BANKTYPE);
		// Any value other than the debit constant is labelled as credit here.
		tv_card_type
				.setText(Data.CURR_BANKTYPE.equals(Data.BANK_TYPE_DEBIT) ? "借记卡" : "信用卡");
		Utils.setDialogBack(null, Data.F_LIGHT);
		super.onResume();
	}

	/**
	 * Single dispatcher for every clickable view, comparing the view id with each known view in
	 * turn; the first match wins, so the order of the branches matters only if two ids were equal.
	 */
	@SuppressLint("NewApi")
	private void onclicked(View v) {
		if ((v.getId() == Utils.getId(this, "tv_bank_name"))
				|| (v.getId() == Utils.getId(this, "tv_card_type"))) {
			// Choosing a different bank is allowed only when strNoFound is "not"; the choice comes
			// back through onActivityResult with request code 0.
			if ("not".equals(strNoFound)) {
				Intent intent = new Intent(PayWithUnbindDetailActivity.this,
						BankSelectActivity.class);
				startActivityForResult(intent, 0);
			}

		} else if ((null != tv_agreement) && (v.getId() == tv_agreement.getId())) {
			Intent intent = new Intent();
			intent.setClass(this, HelpActivity.class);
			this.startActivity(intent);
		} else if ((null != iv_helpcvv2) && (v.getId() == iv_helpcvv2.getId())) {

			// The CVV2 help dialog is sized from half the decor view's width and height, so it
			// depends on the window having been laid out.
			int w = this.getWindow().getDecorView().getWidth() / 2;
			int h = this.getWindow().getDecorView().getHeight() / 2;
			final Cvv2Dialog cvv2dlg = new Cvv2Dialog(this, w, h);

			cvv2dlg.show();
			// Outside the "payservice" flow the activity is first registered with
			// Utils.setActivity and then passed to setDialogBack; in that flow null is passed
			// instead. The same pattern follows every dialog shown from this class.
			if (!("payservice".equals(strFrom))) {
				Utils.setActivity(this);
				Utils.setDialogBack(this, Data.F_DARD);
			} else {
				Utils.setDialogBack(null, Data.F_DARD);
			}
		} else if ((null != iv_validdate)
				&& (v.getId() == iv_validdate.getId())) {

			int w = this.getWindow().getDecorView().getWidth() / 2;
			int h = this.getWindow().getDecorView().getHeight() / 2;
			final CardValidDateDialog validDateDlg = new CardValidDateDialog(
					this, w, h);

			validDateDlg.show();

			if (!("payservice".equals(strFrom))) {
				Utils.setActivity(this);
				Utils.setDialogBack(this, Data.F_DARD);
			} else {
				Utils.setDialogBack(null, Data.F_DARD);
			}
		} else if ((null != iv_detail) && (v.getId() == iv_detail.getId())) {

			// The order detail popup uses the full width and half the height and is anchored to
			// the tapped icon.
			int w = this.getWindow().getDecorView().getWidth();
			int h = this.getWindow().getDecorView().getHeight() / 2;
			final OrderDetailPopWin orderDetailpop = new OrderDetailPopWin(
					this, v, w, h);

			orderDetailpop.show();

			if (!("payservice".equals(strFrom))) {
				Utils.setActivity(this);
				Utils.setDialogBack(this, Data.F_DARD);
			} else {
				Utils.setDialogBack(null, Data.F_DARD);
			}
		} else if ((null != iv_backto) && (v.getId() == iv_backto.getId())) {
			// From "paybind" the back icon asks for confirmation and ends the whole payment with
			// code "1"; from any other flow it only finishes this screen.
			if ("paybind".equals(strFrom)) {
				final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OKBACK,
						NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", "您要终止本次交易么？");
				msgDialog.setOnOkListener(new OnOkListener() {
					public void onOK() {
						msgDialog.dismiss();
						PluginApplication
								.getInstance()
								.exit(PayWithUnbindDetailActivity.this, "1",
										"支付被强制中断（如用户按下返回键）");
					}
				});

				msgDialog.show();
			} else {
				finish();
			}
		} else if (v.getId() == btn_get_sms.getId()) {

			// After two successful sends the request is refused: a toast is shown and the button
			// is disabled with fixed text, and this branch never re-enables it.
			if (sendSMSTimes >= 2) {
				if (toast == null) {
					toast = Toast.makeText(this, "请不要连续多次发送短信请求，谢谢！",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					toast.setText("请不要连续多次发送短信请求，谢谢！");
					toast.show();
				}

				btn_get_sms.setText("短信已重新发送");
				btn_get_sms.setEnabled(false);
			} else if (sendSMSTimes > 0) {
				// The countdown starts before the resend request, so the button is locked even if
				// the reply is slow or fails.
				Utils.startTimer(handler);

				String url = SignPack.checkAndResendSMS();

				// The reply's Handler is created on the UI thread, so showSMSSendResult runs there
				// and may update dialogs and the counter.
				new NetThread(CmdConst.CMD_RESEND_SMS, url, new Handler() {
					public void handleMessage(Message msg) {
						if (waitDialog != null) {
							waitDialog.dismiss();
						}

						showSMSSendResult(msg,
								PayWithUnbindDetailActivity.this);
					}
				});
			} else {

				// The form values go into shared Data fields before the pre-order URL is requested
				// from SignPack below; the card number and ID are stored with all spaces removed.
				Data.BANKNAME = tv_bank_name.getText().toString().trim();
				Data.PHONENUM = et_card_mobile.getText().toString().trim();
				Data.CARDNUM = (tv_card_num.getText().toString()).replaceAll(
						" ", "");
				Data.ValidDate = et_card_valid_date.getText().toString().trim();
				Data.strUserName = et_card_holder.getText().toString().trim();
				Data.strUserIdNo = (et_card_holder_id.getText().toString())
						.replaceAll(" ", "");

				// Validation runs in a fixed order, name, ID number, bank, mobile, then
				// credit-only expiry and CVV2, and stops at the first failure, showing a toast and
				// selecting and focusing the faulty field.
				if ((null != Data.strUserName)
						&& (!("".equals(Data.strUserName)))) {
					// The ID number checked is the space-free string stored in Data.strUserIdNo,
					// not the formatted field text.
					if (!(VerifyIdCard.verify(Data.strUserIdNo))) {
						if (toast == null) {
							toast = Toast.makeText(this, "请正确填写身份证号！",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							toast.setText("请正确填写身份证号！");
							toast.show();
						}

						et_card_holder_id.selectAll();
						et_card_holder_id.requestFocus();
					} else {
						// The placeholder text "请选择银行" in the bank name view means no bank has
						// been chosen yet.
						if (tv_bank_name.getText() == null
								|| "请选择银行".equals(tv_bank_name.getText()
										.toString())) {

							if (toast == null) {
								toast = Toast.makeText(this, "请选择银行!",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								toast.setText("请选择银行!");
								toast.show();
							}
						} else {
							// The mobile must be exactly 11 characters and start with "1"; a "1"
							// followed by ten digits passes, while a number with a "+86" prefix or
							// any spaces fails.
							if (Data.PHONENUM.startsWith("1")
									&& Data.PHONENUM.length() == 11) {

								if (Data.CURR_BANKTYPE.equals(Data.BANK_TYPE_CREDIT)) {
									// Utils.checkCardValidDate returns a negative value for an
									// expiry it rejects; the return ends onclicked without sending
									// anything.
									if (Utils.checkCardValidDate(Data.ValidDate) < 0) {

										if (toast == null) {
											toast = Toast
													.makeText(
															this,
															"请正确填写信用卡有效期（MMYY）",
															Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER, 0,
													0);
											toast.show();
										} else {
											toast.setText("请正确填写信用卡有效期（MMYY）");
											toast.show();
										}

										et_card_valid_date.selectAll();
										et_card_valid_date.requestFocus();
										return;
									}
									// The length check is on Data.CHECKCODE rather than the CVV2
									// field, so a code shorter than 3 characters stops the
									// request.
									if (Data.CHECKCODE.length() < 3) {

										if (toast == null) {
											toast = Toast
													.makeText(
															this,
															"请正确填写3位有效卡验证码（NNN）",
															Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER, 0,
													0);
											toast.show();
										} else {
											toast.setText("请正确填写3位有效卡验证码（NNN）");
											toast.show();
										}

										et_card_cvv2.selectAll();
										et_card_cvv2.requestFocus();
										return;

									}

								}

								// One WaitDialog is created lazily and reused for later pre-orders
								// with its text reset, so at most one such dialog is kept.
								if (null == waitDialog) {
									waitDialog = new WaitDialog(
											PayWithUnbindDetailActivity.this,
											"正在处理订单,请稍后!");
								} else {
									waitDialog.setDialogShowContent("正在处理订单,请稍后!");
								}
								waitDialog.show();
								if (!("payservice".equals(strFrom))) {
									Utils.setActivity(PayWithUnbindDetailActivity.this);
									Utils.setDialogBack(
											PayWithUnbindDetailActivity.this,
											Data.F_DARD);
								} else {
									Utils.setDialogBack(null, Data.F_DARD);
								}
								// The countdown starts together with the request, so the button
								// stays locked while the pre-order is in flight.
								Utils.startTimer(handler);
								// The pre-order reply comes back on this Handler; the wait dialog
								// is closed and the light background restored before the reply is
								// parsed.
								new NetThread(CmdConst.CMD_PREORDER_SMS, SignPack
										.preOrderAndSendSMS(), new Handler() {
									public void handleMessage(Message msg) {
										waitDialog.dismiss();
										Utils.setDialogBack(null, Data.F_LIGHT);

										final NoticeMsgDialog msgDialog;
										// A null map means the reply was missing or did not pass
										// analyzeWithMd5 with Data.test_key and is reported as a
										// network error; otherwise status, errcode and errdesc
										// drive the outcome.
										Map<String, String> strMap = StringUtils
												.analyzeWithMd5(
														(String) msg.obj,
														Data.test_key, "");
										if (null != strMap) {
											String strStatus = strMap
													.get("status");
											String errCode = strMap
													.get("errcode");
											final String errDesc = strMap
													.get("errdesc");
											// On success the order id is kept in Data.MP_ORDER_ID
											// for the confirm step, the counter moves from 0 to 1
											// so the next tap resends, the pay button is shown and
											// the entered card fields are locked.
											if (strStatus.equals(Data.STATUS_OK)) {
												Data.MP_ORDER_ID = strMap
														.get("mp_orderid");

												sendSMSTimes += 1;

												btn_paynow
														.setVisibility(View.VISIBLE);
												Utils.showNoticeDlg(
														PayWithUnbindDetailActivity.this,
														NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_INFO, "温馨提示", "短信发送成功。");
												setNotEnabled();
											} else {
												// Codes 31016 and 31001 end the session with the
												// code "errcode" and the server's description once
												// the user presses OK.
												if ("31016".equals(errCode)
														|| "31001"
																.equals(strMap
																		.get("errcode"))) {
													msgDialog = new NoticeMsgDialog(
															PayWithUnbindDetailActivity.this,
															NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", errDesc);

													msgDialog
															.setOnOkListener(new OnOkListener() {
																public void onOK() {
																	msgDialog
																			.dismiss();
																	PayWithUnbindDetailActivity.this
																			.finish();
																	PluginApplication
																			.getInstance()
																			.exit(PayWithUnbindDetailActivity.this,
																					"errcode",
																					errDesc);
																}
															});

													msgDialog.show();

												} else {
													// The known codes below each show the server's
													// errdesc. Some end the payment with code "1";
													// others re-enable and focus the field to correct,
													// because setNotEnabled may have locked it after an
													// earlier successful send.
													if ("31018".equals(errCode)) {
														msgDialog = new NoticeMsgDialog(
																PayWithUnbindDetailActivity.this,
																NoticeMsgDialog.DIALOG_KIND_OK,
																NoticeMsgDialog.MSG_KIND_ERROR,
																"温馨提示",
																strMap.get("errdesc"));
														msgDialog
																.setOnOkListener(new OnOkListener() {

																	@Override
																	public void onOK() {
																		msgDialog
																				.dismiss();
																		PluginApplication
																				.getInstance()
																				.exit(PayWithUnbindDetailActivity.this,
																						"1",
																						"支付失败，请联系客服");
																	}
																});
														msgDialog.show();
													} else if ("31019"
															.equals(errCode)) {
														// Re-enables both holder name and ID and focuses the
														// name field.
														msgDialog = new NoticeMsgDialog(
																PayWithUnbindDetailActivity.this,
																NoticeMsgDialog.DIALOG_KIND_OK,
																NoticeMsgDialog.MSG_KIND_ERROR,
																"温馨提示",
																strMap.get("errdesc"));
														msgDialog
																.setOnOkListener(new OnOkListener() {

																	@Override
																	public void onOK() {
																		msgDialog
																				.dismiss();
																		et_card_holder
																				.setEnabled(true);
																		et_card_holder
																				.requestFocus();
																		et_card_holder_id
																				.setEnabled(true);
																	}
																});
														msgDialog.show();
													} else if ("31020"
															.equals(errCode)) {
														// Re-enables and focuses only the mobile field.
														msgDialog = new NoticeMsgDialog(
																PayWithUnbindDetailActivity.this,
																NoticeMsgDialog.DIALOG_KIND_OK,
																NoticeMsgDialog.MSG_KIND_ERROR,
																"温馨提示",
																strMap.get("errdesc"));
														msgDialog
																.setOnOkListener(new OnOkListener() {

																	@Override
																	public void onOK() {
																		msgDialog
																				.dismiss();
																		et_card_mobile
																				.setEnabled(true);
																		et_card_mobile
																				.requestFocus();
																	}
																});
														msgDialog.show();
													} else if ("31021"
															.equals(errCode)) {
														// Re-enables both identity fields as in 31019, but
														// focuses the ID field.
														msgDialog = new NoticeMsgDialog(
																PayWithUnbindDetailActivity.this,
																NoticeMsgDialog.DIALOG_KIND_OK,
																NoticeMsgDialog.MSG_KIND_ERROR,
																"温馨提示",
																strMap.get("errdesc"));
														msgDialog
																.setOnOkListener(new OnOkListener() {

																	@Override
																	public void onOK() {
																		msgDialog
																				.dismiss();
																		et_card_holder_id
																				.setEnabled(true);
																		et_card_holder_id
																				.requestFocus();
																		et_card_holder
																				.setEnabled(true);
																	}
																});
														msgDialog.show();
													} else if ("31022"
															.equals(errCode)) {
														// Same outcome as 31018: the payment ends with code
														// "1".
														msgDialog = new NoticeMsgDialog(
																PayWithUnbindDetailActivity.this,
																NoticeMsgDialog.DIALOG_KIND_OK,
																NoticeMsgDialog.MSG_KIND_ERROR,
																"温馨提示",
																strMap.get("errdesc"));
														msgDialog
																.setOnOkListener(new OnOkListener() {

																	@Override
																	public void onOK() {
																		msgDialog
																				.dismiss();
																		PluginApplication
																				.getInstance()
																				.exit(PayWithUnbindDetailActivity.this,
																						"1",
																						"支付失败，请联系客服");
																	}
																});
														msgDialog.show();
													} else if ("31023"
															.equals(errCode)) {
														// Re-enables and focuses the CVV2 field.
														msgDialog = new NoticeMsgDialog(
																PayWithUnbindDetailActivity.this,
																NoticeMsgDialog.DIALOG_KIND_OK,
																NoticeMsgDialog.MSG_KIND_ERROR,
																"温馨提示",
																strMap.get("errdesc"));
														msgDialog
																.setOnOkListener(new OnOkListener() {

																	@Override
																	public void onOK() {
																		msgDialog
																				.dismiss();
																		et_card_cvv2
																				.setEnabled(true);
																		et_card_cvv2
																				.requestFocus();
																	}
																});
														msgDialog.show();
													} else if ("31024"
															.equals(errCode)) {
														// Re-enables and focuses the expiry field, whose
														// focus listener then opens the month/year picker
														// again.
														msgDialog = new NoticeMsgDialog(
																PayWithUnbindDetailActivity.this,
																NoticeMsgDialog.DIALOG_KIND_OK,
																NoticeMsgDialog.MSG_KIND_ERROR,
																"温馨提示",
																strMap.get("errdesc"));
														msgDialog
																.setOnOkListener(new OnOkListener() {
																	@Override
																	public void onOK() {
																		msgDialog
																				.dismiss();
																		et_card_valid_date
																				.setEnabled(true);
																		et_card_valid_date
																				.requestFocus();
																	}
																});
														msgDialog.show();
													} else if ("31025"
															.equals(errCode)) {
														// Same outcome as 31018 and 31022.
														msgDialog = new NoticeMsgDialog(
																PayWithUnbindDetailActivity.this,
																NoticeMsgDialog.DIALOG_KIND_OK,
																NoticeMsgDialog.MSG_KIND_ERROR,
																"温馨提示",
																strMap.get("errdesc"));
														msgDialog
																.setOnOkListener(new OnOkListener() {

																	@Override
																	public void onOK() {
																		msgDialog
																				.dismiss();
																		PluginApplication
																				.getInstance()
																				.exit(PayWithUnbindDetailActivity.this,
																						"1",
																						"支付失败，请联系客服");
																	}
																});
														msgDialog.show();
													} else if ("31017"
															.equals(errCode)) {
														// Keeps the returned signUrl in Data.sign2url for
														// Sign2UrlActivity, opened on OK; the pay button is
														// shown even though no success status was returned
														// and sendSMSTimes is not increased.
														Data.sign2url = strMap
																.get("signUrl");

														msgDialog = new NoticeMsgDialog(
																PayWithUnbindDetailActivity.this,
																NoticeMsgDialog.DIALOG_KIND_OK,
																NoticeMsgDialog.MSG_KIND_ERROR,
																"温馨提示",
																errDesc);
														msgDialog
																.setOnOkListener(new OnOkListener() {
																	@Override
																	public void onOK() {
																		msgDialog
																				.dismiss();
																		Intent intent = new Intent();
																		intent.setClass(
																				PayWithUnbindDetailActivity.this,
																				Sign2UrlActivity.class);
																		PayWithUnbindDetailActivity.this
																				.startActivity(intent);
																	}
																});
														msgDialog.show();

														btn_paynow
																.setVisibility(View.VISIBLE);

													} else {
														// Any other code shows the description and leaves
														// the form as it is, so the user can try again.
														Utils.showNoticeDlg(
																PayWithUnbindDetailActivity.this,
																NoticeMsgDialog.DIALOG_KIND_OK,
																NoticeMsgDialog.MSG_KIND_ERROR,
																"抱歉",
																strMap.get("errdesc"));
													}
												}
											}

										} else {
											// When the reply cannot be parsed the screen stays
											// open and nothing is counted, so the same full
											// pre-order runs on the next tap.
											Utils.showNoticeDlg(
													PayWithUnbindDetailActivity.this,
													NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "提示",
													"网络异常,请稍后重试。");

										}
									}
								});

							} else {

								if (toast == null) {
									toast = Toast.makeText(this, "请正确填写手机号码!",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} else {
									toast.setText("请正确填写手机号码!");
									toast.show();
								}

								et_card_mobile.selectAll();
								et_card_mobile.requestFocus();
							}
						}
					}

				} else {

					if (toast == null) {
						toast = Toast.makeText(this, "请正确填写开户姓名！",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						toast.setText("请正确填写开户姓名！");
						toast.show();
					}
					et_card_holder.selectAll();
					et_card_holder.requestFocus();
				}
			}
		} else if (v.getId() == btn_paynow.getId()) {

			// The SMS code must have at least 4 characters. When no toast has been kept yet a
			// throwaway toast is shown and the toast field stays null.
			if (et_sms_num.getText().length() < 4) {
				if (toast == null) {
					Toast.makeText(this, "请输入长度正确短信验证码",
							Toast.LENGTH_SHORT).show();
				} else {
					toast.setText("请输入长度正确短信验证码");
					toast.show();
				}

			} else {
				// A fresh WaitDialog replaces any earlier one here, since the reply handler below
				// dismisses whatever waitDialog holds.
				waitDialog = new WaitDialog(this, "提示");
				waitDialog.setDialogShowContent("正在支付，请稍后");
				waitDialog.show();
				if (!("payservice".equals(strFrom))) {
					Utils.setActivity(PayWithUnbindDetailActivity.this);
					Utils.setDialogBack(PayWithUnbindDetailActivity.this, Data.F_DARD);
				} else {
					Utils.setDialogBack(null, Data.F_DARD);
				}

				// The typed code is stored in Data.SMSCHECKNUM before the confirm URL is built, so
				// the request sees the value just entered.
				Data.SMSCHECKNUM = et_sms_num.getText().toString();
				String url = SignPack.cfmOrderAndCheckNum();
				new NetThread(CmdConst.CMD_CONFIRM_ORDER, url, new Handler() {
					public void handleMessage(Message msg) {
						waitDialog.dismiss();

						showPayResultNoticeDig(msg);

					}
				});
			}
		}
	}

	/**
	 * Turns the confirm-order reply into a dialog: both success cases and most failures end the
	 * payment through PluginApplication.exit once OK is pressed, while a few failures return the
	 * user to a field on this screen.
	 */
	private void showPayResultNoticeDig(Message msg) {

		// The reply is read with msg.obj.toString() here, unlike the (String) cast used for the
		// SMS replies.
		Map<String, String> strMap = StringUtils.analyzeWithMd5(msg.obj
				.toString(), Data.test_key, "");
		Utils.setDialogBack(null, Data.F_LIGHT);

		if (null != strMap) {

			String strStatus = strMap.get("status");
			final String errCode = strMap.get("errcode");
			final String errDesc = strMap.get("errdesc");

			final NoticeMsgDialog msgDialog;

			// With an OK status, errcode "3" shows the server's description and any other code
			// shows "操作成功"; both pass the server's errcode and errdesc to exit.
			if (strStatus.equals(Data.STATUS_OK)) {
				// pay success

				if ("3".equals(errCode)) {

					msgDialog = new NoticeMsgDialog(
							PayWithUnbindDetailActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_OK, "温馨提示",
							strMap.get("errdesc"));
					msgDialog.setOnOkListener(new OnOkListener() {
						public void onOK() {
							msgDialog.dismiss();
							PayWithUnbindDetailActivity.this.finish();
							PluginApplication.getInstance().exit(
									PayWithUnbindDetailActivity.this, errCode,
									errDesc);

						}
					});
					msgDialog.show();
				} else {

					msgDialog = new NoticeMsgDialog(
							PayWithUnbindDetailActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_OK, "温馨提示",
							"操作成功");
					msgDialog.setOnOkListener(new OnOkListener() {
						public void onOK() {
							msgDialog.dismiss();
							PayWithUnbindDetailActivity.this.finish();
							PluginApplication.getInstance().exit(
									PayWithUnbindDetailActivity.this, errCode,
									errDesc);

						}
					});

					msgDialog.show();
				}

			} else {
				// pay failed
				if ("1".equals(errCode)) {
					// Failure code "1" ends the payment, passing the server's code and description
					// to exit.
					msgDialog = new NoticeMsgDialog(
							PayWithUnbindDetailActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "抱歉",
							strMap.get("errdesc"));

					msgDialog.setOnOkListener(new OnOkListener() {
						public void onOK() {
							msgDialog.dismiss();
							PayWithUnbindDetailActivity.this.finish();
							PluginApplication.getInstance().exit(
									PayWithUnbindDetailActivity.this, errCode,
									errDesc);

						}
					});
					msgDialog.show();
				} else if ("3".equals(errCode)) {
					msgDialog = new NoticeMsgDialog(
							PayWithUnbindDetailActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",
							strMap.get("errdesc"));

					msgDialog.setOnOkListener(new OnOkListener() {
						public void onOK() {
							msgDialog.dismiss();
							PayWithUnbindDetailActivity.this.finish();
							PluginApplication.getInstance().exit(
									PayWithUnbindDetailActivity.this, errCode,
									errDesc);
						}
					});
					msgDialog.show();
				} else if ("32015".equals(errCode)) {
					// 32015 keeps the screen open and moves focus to the SMS code field so a new
					// code can be entered.
					msgDialog = new NoticeMsgDialog(
							PayWithUnbindDetailActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",
							strMap.get("errdesc"));
					msgDialog.setOnOkListener(new OnOkListener() {

						@Override
						public void onOK() {
							msgDialog.dismiss();
							et_sms_num.requestFocus();
						}
					});
					msgDialog.show();
				} else if ("31018".equals(errCode)) {
					// 31018 through 31025 mirror the pre-order reply handling: three of them exit
					// with code "1", the rest re-enable and focus the matching field.
					msgDialog = new NoticeMsgDialog(
							PayWithUnbindDetailActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",
							strMap.get("errdesc"));
					msgDialog.setOnOkListener(new OnOkListener() {

						@Override
						public void onOK() {
							msgDialog.dismiss();
							PluginApplication.getInstance().exit(
									PayWithUnbindDetailActivity.this, "1",
									"支付失败，请联系客服");
						}
					});
					msgDialog.show();
				} else if ("31019".equals(errCode)) {
					msgDialog = new NoticeMsgDialog(
							PayWithUnbindDetailActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",
							strMap.get("errdesc"));
					msgDialog.setOnOkListener(new OnOkListener() {

						@Override
						public void onOK() {
							msgDialog.dismiss();
							et_card_holder.setEnabled(true);
							et_card_holder.requestFocus();
							et_card_holder_id.setEnabled(true);
						}
					});
					msgDialog.show();
				} else if ("31020".equals(errCode)) {
					msgDialog = new NoticeMsgDialog(
							PayWithUnbindDetailActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",
							strMap.get("errdesc"));
					msgDialog.setOnOkListener(new OnOkListener() {

						@Override
						public void onOK() {
							msgDialog.dismiss();
							et_card_mobile.setEnabled(true);
							et_card_mobile.requestFocus();
						}
					});
					msgDialog.show();
				} else if ("31021".equals(errCode)) {
					msgDialog = new NoticeMsgDialog(
							PayWithUnbindDetailActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",
							strMap.get("errdesc"));
					msgDialog.setOnOkListener(new OnOkListener() {

						@Override
						public void onOK() {
							msgDialog.dismiss();
							et_card_holder.setEnabled(true);
							et_card_holder_id.setEnabled(true);
							et_card_holder_id.requestFocus();
						}
					});
					msgDialog.show();
				} else if ("31022".equals(errCode)) {
					msgDialog = new NoticeMsgDialog(
							PayWithUnbindDetailActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",
							strMap.get("errdesc"));
					msgDialog.setOnOkListener(new OnOkListener() {

						@Override
						public void onOK() {
							msgDialog.dismiss();
							PluginApplication.getInstance().exit(
									PayWithUnbindDetailActivity.this, "1",
									"支付失败，请联系客服");
						}
					});
					msgDialog.show();
				} else if ("31023".equals(errCode)) {
					msgDialog = new NoticeMsgDialog(
							PayWithUnbindDetailActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",
							strMap.get("errdesc"));
					msgDialog.setOnOkListener(new OnOkListener() {

						@Override
						public void onOK() {
							msgDialog.dismiss();
							et_card_cvv2.setEnabled(true);
							et_card_cvv2.requestFocus();
						}
					});
					msgDialog.show();
				} else if ("31024".equals(errCode)) {
					msgDialog = new NoticeMsgDialog(
							PayWithUnbindDetailActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",
							strMap.get("errdesc"));
					msgDialog.setOnOkListener(new OnOkListener() {
						@Override
						public void onOK() {
							msgDialog.dismiss();
							et_card_valid_date.setEnabled(true);
							et_card_valid_date.requestFocus();
						}
					});
					msgDialog.show();
				} else if ("31025".equals(errCode)) {
					msgDialog = new NoticeMsgDialog(
							PayWithUnbindDetailActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",
							strMap.get("errdesc"));
					msgDialog.setOnOkListener(new OnOkListener() {

						@Override
						public void onOK() {
							msgDialog.dismiss();
							PluginApplication.getInstance().exit(
									PayWithUnbindDetailActivity.this, "1",
									"支付失败，请联系客服");
						}
					});
					msgDialog.show();
				} else if ("32016".equals(errCode)) {
					// 32016 only shows the description and keeps the screen open with no OK
					// action.
					Utils.showNoticeDlg(this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",
							strMap.get("errdesc"));

				} else {
					// Every other failure code ends the payment, passing the server's own code and
					// description to exit.
					msgDialog = new NoticeMsgDialog(
							PayWithUnbindDetailActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",
							strMap.get("errdesc"));
					msgDialog.setOnOkListener(new OnOkListener() {

						@Override
						public void onOK() {
							msgDialog.dismiss();
							PluginApplication.getInstance().exit(
									PayWithUnbindDetailActivity.this, errCode,
									errDesc);
						}
					});
					msgDialog.show();
				}
			}
		} else {
			// An unreadable confirm reply shows the network dialog and ends the payment straight
			// away with code "1", without waiting for OK.
			Utils.showNoticeDlg(this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", "网络异常,请稍后重试。");
			PluginApplication.getInstance().exit(
					PayWithUnbindDetailActivity.this, "1", "支付失败，请联系客服");
		}
	}

	/**
	 * Receives countdown ticks from Utils.startTimer: msg.what is shown as the seconds left and
	 * the button stays disabled; a negative value re-enables the button and sets the retry text
	 * and background.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what < 0) {

				btn_get_sms.setEnabled(true);
				int id = Utils.getColorId(
						PayWithUnbindDetailActivity.this, "pop_title_bg");
				btn_get_sms
						.setBackgroundColor(getResources().getColor(id));
				msg.what = WAIT_TIME;
				btn_get_sms.setText("重新获取验证码");
			} else {
				// While counting, the button takes the gain_sms drawable; when the count ends it
				// is set to the pop_title_bg colour instead.
				int id = Utils.getDrawable(
						PayWithUnbindDetailActivity.this, "gain_sms");
				btn_get_sms.setBackgroundDrawable(getResources()
						.getDrawable(id));
				btn_get_sms.setText("(" + msg.what + "秒后)重新获取");
				btn_get_sms.setEnabled(false);
			}
		};
	};

	/**
	 * Handles the resend reply. Only a success increases sendSMSTimes, so after a failed resend
	 * the counter is still 1 and the next tap tries to resend again.
	 */
	private void showSMSSendResult(Message msg, Context ctx) {
		Map<String, String> strMap = StringUtils.analyzeWithMd5((String) msg.obj,
				Data.test_key, "");
		if(strMap!=null){

			if (strMap.get("status").equals(Data.STATUS_OK)) {
				Utils.showNoticeDlg(ctx, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_INFO, "温馨提示",
						"短信发送成功。");
	
				// After the first send and one successful resend the counter reaches 2, and the
				// next tap falls into the blocking branch of onclicked.
				sendSMSTimes += 1;
			} else {
				Utils.showNoticeDlg(ctx, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",
						strMap.get("errdesc"));
			}
		}else{
			Utils.showNoticeDlg(ctx, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "错误",
					"网络异常,请稍后重试。");
		}
	}

	/**
	 * The first back-key event asks whether to stop the payment and returns true so the activity
	 * is not closed by the key; repeats and other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

			if (noticeMsgDialog != null) {

				noticeMsgDialog.dismiss();
			}

			final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_ERROR,
					"温馨提示", "您要终止本次交易么？");
			msgDialog.setOnOkListener(new OnOkListener() {
				public void onOK() {
					msgDialog.dismiss();
					PluginApplication.getInstance().exit(
							PayWithUnbindDetailActivity.this, "1",
							"支付被强制中断（如用户按下返回键）");

				}
			});

			msgDialog.show();

			// OK in this dialog ends the session through exit with code "1" and the interruption
			// message.
			return true;
		}

		return false;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Applies the result from BankSelectActivity; without returned data nothing changes. The card
	 * number is replaced only when a non-empty one comes back, but the bank name is always
	 * overwritten with what was returned.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle bundle = data.getExtras();
			String bank_name = bundle.getString("bank_name");

			String card_num = bundle.getString("card_num");
			if (null != card_num && !"".equals(card_num)) {
				tv_card_num.setText(card_num);
				Data.CARDNUM = card_num;
			}

			tv_bank_name.setText(bank_name);

			Log.e("", "Data.CURR_BANKTYPE====" + Data.CURR_BANKTYPE);
			// The card type label is taken again from Data.CURR_BANKTYPE, which the bank selection
			// screen may have changed.
			tv_card_type.setText(Data.CURR_BANKTYPE.equals(Data.BANK_TYPE_DEBIT) ? "借记卡"
					: "信用卡");
			Utils.setDialogBack(null, Data.F_LIGHT);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	/**
	 * Locks the entered card details after a successful pre-order so they stay as they were when
	 * the SMS was requested; each field is locked only if it is present and its own visibility is
	 * VISIBLE.
	 */
	private void setNotEnabled() {
		if (null != et_card_mobile && et_card_mobile.getVisibility() == View.VISIBLE) {
			et_card_mobile.setEnabled(false);
		}

		if (null != et_card_holder && et_card_holder.getVisibility() == View.VISIBLE) {
			et_card_holder.setEnabled(false);
		}

		if (null != et_card_holder_id && et_card_holder_id.getVisibility() == View.VISIBLE) {
			et_card_holder_id.setEnabled(false);
		}

		if (null != et_card_valid_date && et_card_valid_date.getVisibility() == View.VISIBLE) {
			et_card_valid_date.setEnabled(false);
		}

		if (null != et_card_cvv2 && et_card_cvv2.getVisibility() == View.VISIBLE) {
			et_card_cvv2.setEnabled(false);
		}
	}

	/**
	 * The interface callback opens a second picker with a fixed start date whose own callback only
	 * shows the chosen year, month and day in a toast; it does not write the expiry field.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Toast.makeText(
								PayWithUnbindDetailActivity.this,
								new StringBuilder().append(year).append("year ")
										.append(monthOfYear + 1)
										.append("month ").append(dayOfMonth)
										.append("day"), Toast.LENGTH_SHORT)
								.show();
					}
				}, 2013, 8 - 1, 20);

		dialog.show();

	}
}
