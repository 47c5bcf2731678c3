/*
 * Collects a bank card number for a payment with an unbound card and checks it locally. It then
 * queries the server for the card's bin data and opens PayWithUnbindDetailActivity with the
 * detected bank and card type. onCreate first clears binding and identity fields in the shared
 * Data class, and the lookup writes the space-free card number into Data.CARDNUM. Replies are
 * parsed by StringUtils.analyzeWithMd5 with Data.test_key, and a null result is reported as a
 * network error. The Back key and the quit icon both ask for confirmation and then end the session
 * through PluginApplication.exit with code "1".
 */
package com.belnofen.nine.pay.plug.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.belnofen.nine.pay.plug.view.NoticeMsgDialog;
import com.belnofen.nine.pay.plug.view.NoticeMsgDialog.OnOkListener;
import com.belnofen.nine.pay.plug.view.OrderDetailPopWin;
import com.belnofen.nine.pay.plug.view.WaitDialog;

import java.util.Map;

public class PayWithUnbindActivity extends Activity implements OnClickListener,OnCheckedChangeListener {
	private LayoutInflater pLayoutInflater;
	protected static final String TAG = PayWithUnbindActivity.class.getName();

	private ImageView iv_detail,iv_quit;// 详情按钮、退出按钮
	private Button btn_next;// 下一步按钮
	private EditText et_card_num;// 银行卡号录入
	private TextView tv_suport_banks;// 支持的银行卡
	
	private WaitDialog waitDialog;
	private NoticeMsgDialog noticeMsgDialog=null;
	private String strFrom;
	private Toast toast;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the binding serial, the bind flag (to "0"), the stored name and ID and the
		// name/ID check, so nothing from an earlier card carries into this entry.
		Data.BANKBINDSERIALNUM = "";
		Data.IsBindBank = "0";
		Data.strUserIdNo = "";
		Data.strUserName = "";
		Data.isValidNameId = false;
		// Window features must be requested before setContentView, so this call precedes
		// inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		pLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = pLayoutInflater.inflate(
				Utils.getLayout(this, "plug3_newcard_num"), null);
		setContentView(v);
		PluginApplication.getInstance().addActivity(this);
		Intent intent=getIntent();
		// Without a launching intent the screen finishes before any view is looked up or any
		// listener is set.
		if(intent==null){
			finish();
			return;
		}else{
			// Read later in onClick: only the value "payservice" keeps this activity from being
			// handed to Utils when the detail popup opens.
			strFrom=intent.getStringExtra("strFrom");
			
			et_card_num=(EditText)v.findViewById(Utils.getId(this, "et_card_num"));
			
			// The field shows spaces, so every later read strips them with replaceAll before the
			// number is validated or stored.
			Utils.bankCardNumAddSpace(et_card_num);
			tv_suport_banks=(TextView)v.findViewById(Utils.getId(this, "tv_suport_banks"));
			btn_next=(Button)v.findViewById(Utils.getId(this, "btn_next"));
			iv_detail=(ImageView)v.findViewById(Utils.getId(this, "iv_detail"));
			iv_quit=(ImageView)v.findViewById(Utils.getId(this, "iv_quit"));
			
			tv_suport_banks.setOnClickListener(this);
			btn_next.setOnClickListener(this);
			iv_detail.setOnClickListener(this);
			iv_quit.setOnClickListener(this);
			
		}

	}

	
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

/**
 * Parses a reply with analyzeWithMd5 and shows the outcome. Every branch ends in
 * PluginApplication.exit, either at once or when the dialog's OK is pressed.
 */
private void showCardBinResultNoticeDig(Message msg){
		
		Map<String, String> strMap = StringUtils
				.analyzeWithMd5(msg.obj.toString(),
						Data.test_key,"");
		Utils.setDialogBack(null, 1);
		if (strMap != null) {
			String strStatus = strMap.get("status");
			final String errCode=strMap.get("errcode");
			final String errDesc=strMap.get("errdesc");
			if (strStatus.equals(Data.STATUS_OK)) {
				final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_OK, "温馨提示", "操作成功");
				msgDialog.setOnOkListener(new OnOkListener() {

					@Override
					public void onOK() {
						msgDialog.dismiss();
						PayWithUnbindActivity.this.finish();
						// The reply's errcode and errdesc are passed on to exit, even on success.
						PluginApplication.getInstance().exit(PayWithUnbindActivity.this, errCode, errDesc);
						
					}

				});
				msgDialog.show();
				
			} else {
				// Error code "1" waits for OK before finishing and exiting. Any other code shows
				// the notice and exits without waiting.
				if("1".equals(errCode)){
					final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "抱歉", strMap.get("errdesc"));
					msgDialog.setOnOkListener(new OnOkListener() {

						@Override
						public void onOK() {
							msgDialog.dismiss();
							PayWithUnbindActivity.this.finish();
							PluginApplication.getInstance().exit(PayWithUnbindActivity.this, errCode, errDesc);
							
						}

					});
					msgDialog.show();
					
				}else{
					Utils.showNoticeDlg(this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",
							strMap.get("errdesc"));
					PluginApplication.getInstance().exit(this, errCode, errDesc);
				}
				
			}

		} else {
			Utils.showNoticeDlg(this,NoticeMsgDialog.DIALOG_KIND_OK,NoticeMsgDialog.MSG_KIND_ERROR,"温馨提示",
					"网络异常,请稍后重试。");
			// A null parse result is reported to exit as code "1" with the same network message
			// shown to the user.
			PluginApplication.getInstance().exit(this, "1", "网络异常,请稍后重试。");
		}
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press is handled. Auto-repeated events have a nonzero repeat count
		// and fall through to return false.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			
			if(noticeMsgDialog!=null)
				noticeMsgDialog.dismiss();
			// Only OK has a listener. It ends the session with code "1" and the
			// forced-interruption text, so leaving the dialog any other way keeps the user on this
			// screen.
			final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", "您要终止本次交易么？");
			msgDialog.setOnOkListener(new OnOkListener() {

				@Override
				public void onOK() {
					msgDialog.dismiss();
					PluginApplication.getInstance().exit(PayWithUnbindActivity.this, "1", "支付被强制中断（如用户按下返回键）");
				}});
			msgDialog.show();
			// Returning true consumes the key, so the default Back handling does not finish the
			// activity.
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// The first branch compares against the field's id. The others look up ids by resource
		// name through Utils.getId.
		if (v.getId()==iv_detail.getId()) {
			// The popup receives the decor view's width and half its height, in that order.
			int h = getWindow().getDecorView().getWidth();
			int w = getWindow().getDecorView().getHeight() / 2;
			final OrderDetailPopWin detailPopWin = new OrderDetailPopWin(
					PayWithUnbindActivity.this, v, h, w);
			detailPopWin.show();
			// Unless opened from "payservice", this activity is registered with Utils; otherwise
			// null is passed with the same Data.F_DARD value.
			if(!"payservice".equals(strFrom)){
				Utils.setActivity(PayWithUnbindActivity.this);
				Utils.setDialogBack(PayWithUnbindActivity.this, Data.F_DARD);
			}else{
				Utils.setDialogBack(null, Data.F_DARD);
			}
			
		}else if(v.getId()==Utils.getId(this, "tv_suport_banks")){
			// Passes "payunbind" under the same strFrom key that this screen reads from its own
			// intent.
			Intent intent=new Intent(this, BankSelectActivity.class);
			intent.putExtra("strFrom", "payunbind");
			startActivity(intent);
		}else if (v.getId()==Utils.getId(this, "iv_quit")) {
			
			if(noticeMsgDialog!=null)
				noticeMsgDialog.dismiss();
			final NoticeMsgDialog msgDialog = new NoticeMsgDialog(PayWithUnbindActivity.this, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", "您要终止本次交易么？");
			msgDialog.setOnOkListener(new OnOkListener() {

				@Override
				public void onOK() {
					msgDialog.dismiss();
					PluginApplication.getInstance().exit(PayWithUnbindActivity.this, "1", "支付被强制中断（如用户按下返回键）");
				}});
			msgDialog.show();
		
		}if (v.getId()==Utils.getId(this, "btn_next")) {
			//判断是否为银行卡号
			if(et_card_num.getText()==null||"".equals(et_card_num.getText().toString())||
				(!VerifyIdCard.checkBankCard(et_card_num.getText().toString().replaceAll(" ",""))&&
				!"5555555555555555".equals(et_card_num.getText().toString().replaceAll(" ",""))))
			{
				// The toast is made once and reused, so repeated taps update one toast instead of
				// queuing several.
				if (toast == null) {
					toast = Toast.makeText(PayWithUnbindActivity.this,
							"请正确填写银行卡号！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					toast.setText("请正确填写银行卡号！");
					toast.show();
				}
				et_card_num.requestFocus();
			}else{// 得到银行卡号之后，调用卡bin查询
				// Written before the request is packed, and written again from the field when the
				// reply arrives.
				Data.CARDNUM = et_card_num.getText().toString().replaceAll(" ","");
				waitDialog = new WaitDialog(this, "提示");
				waitDialog.setDialogShowContent("正在处理中，请稍后");
				waitDialog.show();
				// The Handler is created in onClick on the UI thread, so handleMessage runs there
				// and may touch views. The wait dialog stays up until the reply is handled.
				new NetThread(CmdConst.CMD_QUERY_CARDBIN,SignPack.QueryFromCardBin(), new Handler(){
					public void handleMessage(Message msg){
						waitDialog.dismiss();
						Utils.setDialogBack(null, 1);
						Map<String, String> strMap = StringUtils
								.analyzeWithMd5((String) msg.obj,
										Data.test_key,"");
						
						// A null map is shown as a connection error, and the user stays on this
						// screen to retry.
						if (strMap != null) {
							Intent intent = new Intent();
							intent.putExtra("strFrom", "payunbind");	
							// The spaced text goes out as cardNum, while Data.CARDNUM keeps the
							// stripped form.
							String cardNum =et_card_num.getText().toString();
							intent.putExtra("cardNum",cardNum);
							Data.CARDNUM = cardNum.replaceAll(" ","");
							// On a non-OK status the detail screen still opens, with "not" and a
							// bank-choice prompt instead of a detected bank.
							if (strMap.get("status").equals(Data.STATUS_OK)) {	 //判断是否支持
								
								String cardtype=strMap.get("cardType");
								cardtype=cardtype==null?"":cardtype;
								cardtype = cardtype.trim();
								String cardTypeRaw = strMap.get("cardType");
								String bankName = strMap.get("bankName");
								String typeName = "";
								// Only a trimmed cardType of "贷记卡" maps to BANK_TYPE_CREDIT; any
								// other value, including an empty or missing one, becomes debit.
								// For example, " 贷记卡 " gives credit, and "借记卡" gives debit.
								if("贷记卡".equals(cardtype)){
									cardtype = Data.BANK_TYPE_CREDIT;
									typeName = "信用卡";
								}else {
									cardtype = Data.BANK_TYPE_DEBIT;
									typeName = "借记卡";
								}
								// This one message, naming the bank and type, is used by all three
								// rejection checks below.
								String errDesc = "暂不支持" + bankName + "的" + typeName + "，请查看支持的银行列表";
								Log.i(TAG, "指定的银行通道：" + Data.strBankChannel);
								Log.i(TAG, "指定的卡类型是：" + Data.strCardType);
								
								// An empty or null Data.strBankChannel accepts any bank. Otherwise
								// the card's trimmed piId must equal it.
								if(Data.strBankChannel != null && !"".equals(Data.strBankChannel) && !Data.strBankChannel.equals(strMap.get("piId").trim())){
									//指定的银行通道和当前卡的银行通道不一致
									Utils.showNoticeDlg(PayWithUnbindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_INFO, "温馨提示", errDesc);
									return;
								}
								
								// The comparison uses the mapped BANK_TYPE constant, not the raw
								// reply text, so Data.strCardType must hold one of those constants
								// to match.
								if(Data.strCardType != null && !"".equals(Data.strCardType) && !Data.strCardType.equals(cardtype)){
									//指定的卡类型和当前卡的类型不一致
									Utils.showNoticeDlg(PayWithUnbindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_INFO, "温馨提示", errDesc);
									return;
								}
								
								//是否在支持的银行列表
								boolean bExist = false;
								// Looks for a supported-list entry with both the mapped type and
								// the reply's piId as bank id, and stops at the first hit.
								for (BankInfo bank : Data.bankInfoList) {
									if(bank.typeEquals(cardtype) && bank.getBankId().equals(strMap.get("piId"))){
										bExist = true;
										break;
									}
								}
								
								if(!bExist){
									Utils.showNoticeDlg(PayWithUnbindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_INFO, "温馨提示", errDesc);
									return;
								}
								// "find" marks a recognised card, sent along with its bank name,
								// mapped type and piId.
								intent.putExtra("bank_name", strMap.get("bankName"));
								intent.putExtra("cardType", cardtype);
								intent.putExtra("piId", strMap.get("piId"));
								intent.putExtra("strNoFound", "find");
							}else {
								intent.putExtra("bank_name", "请选择银行");
								intent.putExtra("strNoFound", "not");
							}
							// Found and not-found cases open the same detail activity, and this
							// screen is not finished, so it stays beneath it.
							intent.setClass(PayWithUnbindActivity.this, PayWithUnbindDetailActivity.class);
							startActivity(intent);
						}else {
							Utils.showNoticeDlg(PayWithUnbindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK,NoticeMsgDialog.MSG_KIND_ERROR,"温馨提示",
									"网络连接异常,请稍后重试。");
						}
					}
				});
			}			
		}	
	}
	
}
