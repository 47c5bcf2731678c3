/*
 * Shows the banks from the shared Data.bankInfoList, filtered by card type, and routes the user
 * onward once one is picked. onCreate reads the caller tag and the last chosen card type, wires
 * the type buttons and header icons to onclicked, then calls addListItems to build the list and
 * its click handling. Picking a bank writes Data.CURR_BANKTYPE and Data.currentBank, which are
 * static state shared with other screens. It then finishes or starts the next payment screen
 * depending on strFrom. The back key and an empty list both end the payment through
 * PluginApplication.exit.
 */
package com.belnofen.nine.pay.plug.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belnofen.nine.pay.plug.beans.BankInfo;
import com.belnofen.nine.pay.plug.constant.Data;
import com.belnofen.nine.pay.plug.serv.PluginApplication;
import com.belnofen.nine.pay.plug.utils.Utils;
import com.belnofen.nine.pay.plug.view.NoticeMsgDialog;
import com.belnofen.nine.pay.plug.view.OrderDetailPopWin;

import java.util.ArrayList;
import java.util.List;

public class BankSelectActivity extends Activity {
	private LayoutInflater pLayoutInflater;
	private ListView pListView;
	/**
	 * Filtered copy of Data.bankInfoList, rebuilt on every addListItems call; the adapter and the
	 * item click listener both index it by position, so rows and taps stay aligned.
	 */
	private List<BankInfo> arrBankList = new ArrayList<BankInfo>();
	private RadioButton cardtype_credit;
	private RadioButton cardtype_debit;
	/** 0全部，1 借记卡，2 信用卡 */
	private String cardType = Data.BANK_TYPE_ALL;

	/**
	 * Caller tag from the "strFrom" extra; compared with "payunbind", "paybind" and "payservice"
	 * to decide what tapping a bank does.
	 */
	private String strFrom;
	private ImageView iv_detail;
	private ImageView iv_quit;
	private String card_num;
	Button btn_bindcardlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = pLayoutInflater.inflate(Utils.getLayout(this, "plug3_bank_list"), null);
		setContentView(v);
		PluginApplication.getInstance().addActivity(this);
		Intent inte = getIntent();
		if (inte == null) {
			finish();
		} else {
			strFrom = inte.getStringExtra("strFrom");
			// A non-empty type left in Data.CURR_BANKTYPE by an earlier selection replaces the
			// BANK_TYPE_ALL default, so the list reopens with the same filter.
			if (Data.CURR_BANKTYPE != null && !"".equals(Data.CURR_BANKTYPE))
				cardType = Data.CURR_BANKTYPE;
			card_num = inte.getStringExtra("card_num");

			cardtype_credit = (RadioButton) v.findViewById(Utils.getId(this, "cardtype_credit"));
			cardtype_credit.setVisibility(View.VISIBLE);
			cardtype_credit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onclicked(v);
				}
			});
			cardtype_debit = (RadioButton) v.findViewById(Utils.getId(this, "cardtype_debit"));
			cardtype_debit.setVisibility(View.VISIBLE);
			cardtype_debit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onclicked(v);
				}
			});

			// Data.strCardType restricts the choice: credit-only hides the debit button and
			// debit-only hides the credit one; INVISIBLE keeps the hidden button's layout space,
			// and any other value leaves both shown.
			if (Data.BANK_TYPE_CREDIT.equals(Data.strCardType)) {
				cardtype_debit.setVisibility(View.INVISIBLE);
			}
			if (Data.BANK_TYPE_DEBIT.equals(Data.strCardType)) {
				cardtype_credit.setVisibility(View.INVISIBLE);
			}
			iv_detail = (ImageView) v.findViewById(Utils.getId(this, "iv_detail"));
			iv_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onclicked(v);
				}
			});
			iv_quit = (ImageView) v.findViewById(Utils.getId(this, "iv_quit"));
			iv_quit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onclicked(v);
				}
			});
			pListView = (ListView) v.findViewById(Utils.getId(this, "banklist"));
			// Must follow the pListView lookup, because addListItems sets the adapter on it.
			addListItems();

			if (Data.bindCardList != null && Data.bindCardList.size() > 0) {
			}

		}
	}

	/**
	 * Keeps every bank when cardType is BANK_TYPE_ALL, otherwise only banks whose
	 * typeEquals(cardType) holds; e.g. a debit filter over three banks of which one is debit
	 * leaves one row. Each call installs a fresh adapter and click listener.
	 */
	private void addListItems() {
		arrBankList.clear();
		for (BankInfo bank : Data.bankInfoList) {
			if (!Data.BANK_TYPE_ALL.equals(cardType)) {
				if (bank.typeEquals(cardType)) {
					arrBankList.add(bank);
				}
			} else {
				arrBankList.add(bank);
			}
		}
		// When nothing matches, OK on the dialog closes this screen and exits the plugin with code
		// "1"; the empty adapter below is still set meanwhile.
		if (arrBankList == null || arrBankList.size() == 0) {// 支持银行列表为空
			final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_OK, "温馨提示", "没有符合您指定条件的银行通道");
			msgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {

				@Override
				public void onOK() {
					msgDialog.dismiss();
					finish();
					PluginApplication.getInstance().exit(BankSelectActivity.this, "1", "指定通道有误");
				}
			});
			msgDialog.show();
		}
		bankListAdapter adapter = new bankListAdapter(this);
		pListView.setAdapter(adapter);
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In "payunbind" mode a tap does nothing.
				if ("payunbind".equals(strFrom)) {
				} else {
					Intent intent = new Intent();
					intent.putExtra("bank_name", arrBankList.get(position).getBankName());
					intent.putExtra("cardNum", Data.CARDNUM);
					// Saved so onResume and the next opening of this screen reuse the chosen
					// bank's type as the filter.
					Data.CURR_BANKTYPE = arrBankList.get(position).getBankType();
					if (Data.bankInfoList.size() > position)
						Data.currentBank = arrBankList.get(position);

					// The intent built above is not delivered here; the caller sees the choice
					// only through the Data fields just set.
					if ("payservice".equals(strFrom)) {
						finish();
					} else if ("paybind".equals(strFrom)) {
						intent.setClass(BankSelectActivity.this, PayWithUnbindActivity.class);
						startActivity(intent);
						finish();
					} else {
						// Any other strFrom, including a missing extra (null), goes to the detail
						// payment screen.
						intent.setClass(BankSelectActivity.this, PayWithUnbindDetailActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		});
	}

	/**
	 * Dispatches by view id. The type buttons set both the local and the shared type, swap the
	 * selected and unselected colours, and refilter the list.
	 */
	private void onclicked(View v) {
		if (v.getId() == cardtype_credit.getId()) {
			cardType = Data.BANK_TYPE_CREDIT;
			Data.CURR_BANKTYPE = Data.BANK_TYPE_CREDIT;
			cardtype_credit.setBackgroundColor(getResources()
					.getColor(Utils.getColorId(this, "check_sel")));
			cardtype_debit.setBackgroundColor(getResources().getColor(
					Utils.getColorId(this, "check_unsel")));
			addListItems();
		} else if (v.getId() == cardtype_debit.getId()) {
			cardType = Data.BANK_TYPE_DEBIT;
			Data.CURR_BANKTYPE = Data.BANK_TYPE_DEBIT;
			cardtype_debit.setBackgroundColor(getResources().getColor(
					Utils.getColorId(this, "check_sel")));
			cardtype_credit.setBackgroundColor(getResources().getColor(
					Utils.getColorId(this, "check_unsel")));
			addListItems();
		} else if (iv_detail != null && v.getId() == iv_detail.getId()) {// 显示订单详情
			// Popup spans the full decor width and half its height, e.g. a 1080x1920 decor gives
			// 1080x960.
			int w = this.getWindow().getDecorView().getWidth();
			int h = this.getWindow().getDecorView().getHeight() / 2;
			new OrderDetailPopWin(this, v, w, h).show();
			// Outside "payservice" this activity is passed to Utils for the dialog background; in
			// "payservice" null is passed instead.
			if (!"payservice".equals(strFrom)) {
				Utils.setActivity(this);
				Utils.setDialogBack(this, Data.F_DARD);
			} else {
				Utils.setDialogBack(null, Data.F_DARD);
			}
		} else if (iv_quit != null && v.getId() == iv_quit.getId()) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		// Re-syncs the filter from the shared type on every return; any value but debit,
		// BANK_TYPE_ALL included, checks the credit button.
		cardType = Data.CURR_BANKTYPE;
		if (cardType.equals(Data.BANK_TYPE_DEBIT)) {
			cardtype_debit.setChecked(true);
		} else {
			cardtype_credit.setChecked(true);
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is taken, and returning true stops the
		// default finish; the payment ends only if the user confirms in the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",
					"您要终止本次交易么？");
			msgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
				@Override
				public void onOK() {
					msgDialog.dismiss();
					PluginApplication.getInstance().exit(BankSelectActivity.this, "1",
							"支付被强制中断（如用户按下返回键）");
				}
			});
			msgDialog.show();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads arrBankList directly, so its count and rows always follow the current filter.
	 */
	private class bankListAdapter extends BaseAdapter {
		private Context context;

		public bankListAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return arrBankList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on each call rather than reusing convertView; the row shows only
			// the bank name.
			View view = pLayoutInflater.inflate(
					Utils.getLayout(context, "plug3_bank_list_item"), null);
			TextView tv = (TextView) view.findViewById(Utils.getId(context, "tv"));
			tv.setText(arrBankList.get(position).getBankName());
			return view;
		}
	}
}
