/*
 * Drives payment with an already bound bank card. The screen shows the merchant, goods and amount
 * from shared Data fields and picks a current card. It then moves the user from a next step,
 * through an SMS code request, to payment confirmation. Card choice, order id and SMS code live in
 * static Data fields shared with the pop-ups, SignPack and other activities, so a successful
 * pre-order must set Data.MP_ORDER_ID and raise sendSMSTimes before taps switch to resend. Network
 * calls go through NetThread, and anonymous Handlers parse the signed replies. Final outcomes end
 * the plugin through PluginApplication.exit with a code and description.
 */
package com.belnofen.nine.pay.plug.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnofen.nine.pay.plug.beans.BindCardInfo;
import com.belnofen.nine.pay.plug.constant.CmdConst;
import com.belnofen.nine.pay.plug.constant.Data;
import com.belnofen.nine.pay.plug.serv.NetThread;
import com.belnofen.nine.pay.plug.serv.PluginApplication;
import com.belnofen.nine.pay.plug.serv.SignPack;
import com.belnofen.nine.pay.plug.utils.BankListUtils;
import com.belnofen.nine.pay.plug.utils.StringUtils;
import com.belnofen.nine.pay.plug.utils.Utils;
import com.belnofen.nine.pay.plug.view.CardListPopWin;
import com.belnofen.nine.pay.plug.view.NoticeMsgDialog;
import com.belnofen.nine.pay.plug.view.NoticeMsgDialog.OnOkListener;
import com.belnofen.nine.pay.plug.view.OrderDetailPopWin;
import com.belnofen.nine.pay.plug.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayWithBindActivity extends Activity 
{
	/**
	 * These panels form a step switch: ll_next is shown first, and ll_sms_num with ll_paynow
	 * replace it once the card passes isNeedFix or the pre-order succeeds.
	 */
	LinearLayout ll_paynow;
	LinearLayout ll_next;
	LinearLayout ll_sms_num; 
	LinearLayout ll_add_plus;
	
	private TextView tv_card_info;
	private TextView tv_shop_name;
	private TextView tv_order_name;
	private TextView tv_order_price; 
  
	private ImageView iv_detail;
	private ImageView iv_backto;
	
	List<String> listCard;
	private EditText et_sms_num;
	private Button btn_get_sms;
	private Button btn_paynow;
	private Button btn_next;
	/**
	 * Caller tag from the launching Intent. When it equals "payservice", the dim background is
	 * applied with a null activity instead of this one. After the fix-up screen is launched it is
	 * overwritten with "payunbind".
	 */
	String strFrom; 
	private WaitDialog waitDialog; 
	/**
	 * Countdown length in seconds for the SMS button; the timer handler only reads it when the
	 * countdown has ended.
	 */
	private static final int WAIT_TIME = 60;  
	private static final String TAG = PayWithBindActivity.class.getName();
	/**
	 * Counts successful SMS sends for this payment and is static, so it outlives the instance. It
	 * is reset to 0 in onResume and when the chosen card's serial differs from lastBindSno. A
	 * value of 0 makes the next tap run the pre-order, 1 or 2 makes it resend, and 3 or more
	 * blocks the button.
	 */
	public static int sendSMSTimes = 0;
	/**
	 * Bank serial of the card the last SMS went to, set in onCreate and after a successful
	 * pre-order. It is compared with Data.currentCard so that switching cards restarts the send
	 * count.
	 */
	private static String lastBindSno = null;
	
	private Toast toast;
	private NoticeMsgDialog noticeMsgDialog = null;
	private List<View> listViews = new ArrayList<View>();
	
	/**
	 * Countdown receiver given to Utils.startTimer, where msg.what carries the remaining seconds.
	 * A negative value means the countdown ended and re-enables the button with the normal colour.
	 * Any other value disables it and shows the seconds left, e.g. what=45 shows "(45秒后)重新获取".
	 */
	private Handler handler = new Handler()
	{  
        public void handleMessage(Message msg)
		{  
        	if(msg.what < 0)
        	{
        		btn_get_sms.setEnabled(true);
        		int id = Utils.getColorId(PayWithBindActivity.this, "pop_title_bg");
        		btn_get_sms.setBackgroundColor(getResources().getColor(id));
				msg.what = WAIT_TIME;
        		btn_get_sms.setText("重新获取验证码");
        	}
        	else
        	{
        		int id = Utils.getDrawable(PayWithBindActivity.this, "gain_sms");
        		btn_get_sms.setBackgroundDrawable(getResources().getDrawable(id));
        		btn_get_sms.setText("(" + msg.what + "秒后)重新获取");
        		btn_get_sms.setEnabled(false);
        	}
        	
        }  
    };  
   
    /**
     * Callback given to CardListPopWin. Whatever message arrives, it ignores the contents and
     * re-derives Data.CURR_BANKTYPE and the card label from Data.currentCard.
     */
    private Handler handlerBack = new Handler()
    { 
        public void handleMessage(Message msg)
		{  
        	BindCardInfo bindCard = Data.currentCard;  
        	String name = bindCard.getBankName();
        	// Here only a type of exactly "CREDIT" selects credit and every other type falls to
        	// debit, whereas onCreate tests for "DEBIT" and treats every other type as credit.
        	Data.CURR_BANKTYPE = Data.currentCard.getCardType().equals("CREDIT") ? Data.BANK_TYPE_CREDIT : Data.BANK_TYPE_DEBIT;
        	String str =   "";
        	//获得类型别人：借记/信用卡 和卡号  
        	if (Data.BANK_TYPE_CREDIT.equals(Data.CURR_BANKTYPE)){
				str = "信用卡(" + bindCard.getBankAccount() + ")"; 
			}else{
				str = "借记卡(" + bindCard.getBankAccount() + ")";
			}
          
        	tv_card_info.setText(name + " " +str);// 设置页面
          
        }  
    };  
  
    @Override  
    protected void onCreate(Bundle bund) 
	{
    	listViews.clear();
        super.onCreate(bund);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers this activity with the shared PluginApplication instance that the exit calls
        // below also go through.
        PluginApplication.getInstance().addActivity(this);
        LayoutInflater pLayoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE); 
        // Layout and view ids are resolved from string names through Utils, so these names must
        // match the resources exactly.
        View v =pLayoutInflater.inflate(Utils.getLayout(this, "plug3_bindcard_detail"), null);
        setContentView(v);
        Intent inte = getIntent();
         
        if(inte == null)
        	finish();
        else
        {  
        	strFrom = inte.getStringExtra("strFrom"); 
        	ll_next = (LinearLayout) v.findViewById(Utils.getId(this, "ll_next"));
            ll_sms_num = (LinearLayout) v.findViewById(Utils.getId(this, "ll_sms_num"));
            ll_paynow = (LinearLayout) v.findViewById(Utils.getId(this, "ll_paynow"));
            
            // Initial step: only the next button is visible. The SMS and pay rows are INVISIBLE
            // rather than GONE, so they keep their space.
            ll_next.setVisibility(View.VISIBLE);
            ll_sms_num.setVisibility(View.INVISIBLE);
            ll_paynow.setVisibility(View.INVISIBLE);
            
            
            tv_card_info = (TextView)v.findViewById(Utils.getId(this, "tv_card_info"));
            tv_shop_name = (TextView)v.findViewById(Utils.getId(this, "tv_shop_name"));
            tv_shop_name.setText(Data.strMxName);
            tv_order_name = (TextView)v.findViewById(Utils.getId(this, "tv_order_name"));
            tv_order_name.setText(Data.strGoodName);
            tv_order_price = (TextView)v.findViewById(Utils.getId(this, "tv_order_price"));
            tv_order_price.setText(Data.strAmount + " 元 RMB"); 
            
            et_sms_num = (EditText)v.findViewById(Utils.getId(this, "et_sms_num"));
            
            btn_next = (Button)v.findViewById(Utils.getId(this, "btn_next"));
            btn_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onclicked(v);
				}
			});
            btn_get_sms = (Button)v.findViewById(Utils.getId(this, "btn_get_sms"));
            btn_get_sms.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					onclicked(v);
				}
			});;
            btn_paynow = (Button)v.findViewById(Utils.getId(this, "btn_paynow"));
            btn_paynow.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					onclicked(v);
				}
			});
            // A card saved in Data.oldCurrCard takes priority. Otherwise the first bound card
            // matching Data.strBankChannel and Data.strCardType is used. If neither exists,
            // Data.currentCard keeps whatever it already held.
            if(Data.oldCurrCard != null){
            	Data.currentCard = Data.oldCurrCard;  //恢复之前选择的卡
			}else{
				List<BindCardInfo> cards =BankListUtils.getCards(Data.bindCardList, Data.strBankChannel, Data.strCardType);
				if(cards != null && cards.size()>0){
					Data.currentCard = cards.get(0);
				}
			}
            
            // Label is bank name, type word and account, e.g. bank "X", type "DEBIT", account
            // "6222" gives "X 借记卡(6222)".
            String name_num = Data.currentCard.getBankName()+" "+ (Data.currentCard.getCardType().equals("DEBIT")?"借记卡":"信用卡") +"("+Data.currentCard.getBankAccount()+")";
            tv_card_info.setText(name_num);
            Data.CURR_BANKTYPE = Data.currentCard.getCardType().equals("DEBIT") ? Data.BANK_TYPE_DEBIT : Data.BANK_TYPE_CREDIT;
            ll_add_plus = (LinearLayout)v.findViewById(Utils.getId(this, "ll_add_plus"));
            // Opens the card picker. The filtered list is fetched first. If no card is current,
            // one is recovered the same way onCreate does before the pop-up is built.
            tv_card_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<BindCardInfo> cards =BankListUtils.getCards(Data.bindCardList, Data.strBankChannel, Data.strCardType);
					if (Data.currentCard == null)
					{
						if (Data.oldCurrCard != null)
						{
							Data.currentCard = Data.oldCurrCard;
							String name_num = Data.currentCard.getBankName()+" "+ (Data.currentCard.getCardType().equals("DEBIT")?"借记卡":"信用卡") +"("+Data.currentCard.getBankAccount()+")";
							tv_card_info.setText(name_num);
							Data.CURR_BANKTYPE = Data.currentCard.getCardType().equals("DEBIT") ? Data.BANK_TYPE_DEBIT : Data.BANK_TYPE_CREDIT;
						}
						else
						{
							
							cards =BankListUtils.getCards(Data.bindCardList, Data.strBankChannel, Data.strCardType);
							if(cards != null && cards.size()>0){
								Data.currentCard = cards.get(0);
								String name_num = Data.currentCard.getBankName()+" "+ (Data.currentCard.getCardType().equals("DEBIT")?"借记卡":"信用卡") +"("+Data.currentCard.getBankAccount()+")";
								tv_card_info.setText(name_num);
								Data.CURR_BANKTYPE = Data.currentCard.getCardType().equals("DEBIT") ? Data.BANK_TYPE_DEBIT : Data.BANK_TYPE_CREDIT;
							}
						}
					}
					 
					// The pop-up spans the full window width and half its height.
					int w = getWindow().getDecorView().getWidth();
					int h = getWindow().getDecorView().getHeight()/2;
					CardListPopWin pop = new CardListPopWin(PayWithBindActivity.this, v,w,h);
					pop.initProductList(PayWithBindActivity.this, cards, handlerBack);
					pop.show();
					// For callers other than "payservice", this activity is handed to Utils and
					// the background is dimmed with Data.F_DARD. For "payservice" the dim is
					// applied without an activity.
					if(!"payservice".equals(strFrom)){
						Utils.setActivity(PayWithBindActivity.this);
						Utils.setDialogBack(PayWithBindActivity.this, Data.F_DARD);
					}else{
						Utils.setDialogBack(null, Data.F_DARD);
					}
				}
			});
            iv_detail = (ImageView)v.findViewById(Utils.getId(this, "iv_detail"));
            iv_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onclicked(v);
				}
			});
            iv_backto = (ImageView)v.findViewById(Utils.getId(this, "iv_backto"));
            iv_backto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onclicked(v);
				}
			});
            
            // Remembers the starting card so the first SMS tap can compare against it.
            lastBindSno = Data.currentCard.getBankSno();
        }
        
    }
    
    /**
     * Runs on every return to the screen, including from the fix-up or signing activity. It resets
     * the SMS counter to 0, so the next SMS tap runs a fresh pre-order, then restores the light
     * background and redraws the card line.
     */
    @Override
    protected void onResume() 
    {
    	sendSMSTimes = 0;
    	Utils.setDialogBack(this, Data.F_LIGHT);
    	if(Data.currentCard!=null)   { 
        		BindCardInfo bindCard = Data.currentCard; 
        		String name = bindCard.getBankName();
            	
            	//获得类型别人：借记/信用卡 和卡号  
            	String str =   "";
            	// The type word comes from Data.CURR_BANKTYPE, not the card, so it reflects
            	// whichever of onCreate or handlerBack derived it last.
            	if (Data.BANK_TYPE_CREDIT.equals(Data.CURR_BANKTYPE))
            		str = "信用卡(" + bindCard.getBankAccount() + ")"; 
            	else
            		str = "借记卡(" + bindCard.getBankAccount() + ")";
              
            	tv_card_info.setText(name + " " +str);// 设置页面 
             
    	}
    	super.onResume();
    }
 
    
	/**
	 * Single dispatcher for all click listeners, branching on view id: order details, abort, SMS
	 * request, pay and next.
	 */
	private void onclicked(View v) 
	{
		if(iv_detail != null && v.getId()==iv_detail.getId())
		{
			int w = getWindow().getDecorView().getWidth();
			int h = getWindow().getDecorView().getHeight()/2;
			OrderDetailPopWin pop = new OrderDetailPopWin(PayWithBindActivity.this, v,w,h);
			pop.show();
			if(!"payservice".equals(strFrom)){
			Utils.setActivity(PayWithBindActivity.this);
				Utils.setDialogBack(PayWithBindActivity.this, Data.F_DARD);
			}else{
				Utils.setDialogBack(null, Data.F_DARD);
			}
		}
		else if(iv_backto != null && v.getId()==iv_backto.getId())
		{ 
			// Abort asks for confirmation. On OK the plugin exits with code "1" and the
			// interrupted-payment text, the same path as the back key.
			final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OKBACK,NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", "您要终止本次交易么？");
			msgDialog.setOnOkListener(new OnOkListener(){
				@Override
				public void onOK()
				{
					msgDialog.dismiss();
					//result pay 
					PluginApplication.getInstance().exit(PayWithBindActivity.this, "1", "支付被强制中断（如用户按下返回键）");
				}
			});
			msgDialog.show();
		}
		
		else if (btn_get_sms!=null && btn_get_sms.getId() == v.getId())
		{
			// Rate limit: once the counter reaches 3, a tap only shows a toast and disables the
			// button, with no request sent. The toast is created once and reused afterwards.
			if (sendSMSTimes > 2)
			{
				if (toast == null)
				{
					toast = Toast.makeText(this, "请不要连续多次发送短信请求，谢谢！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else
				{
					toast.setText("请不要连续多次发送短信请求，谢谢！");
					toast.show();
				}  
				btn_get_sms.setText("短信已重新发送");
				btn_get_sms.setEnabled(false);
				return;
			}
			// Switching to a different card restarts the count, so that card gets its own
			// pre-order instead of a resend.
			if (Data.currentCard != null && !lastBindSno.equals(Data.currentCard.getBankSno()))
			{
				sendSMSTimes = 0;
			}
			// After a successful pre-order, later taps send the request from
			// SignPack.checkAndResendSMS instead of a new pre-order.
			if (sendSMSTimes > 0)
			{
				String url = SignPack.checkAndResendSMS();
				new NetThread(CmdConst.CMD_RESEND_SMS, url,
						new Handler()
						{
							public void handleMessage(Message msg)
							{
								if (waitDialog != null)
									waitDialog.dismiss();
								showSMSSendResult(msg, PayWithBindActivity.this);
							}
						}); 
			}
			else
			{
				//第一次发送短信，要去调用预下单
				if (waitDialog == null)
				{
					waitDialog = new WaitDialog(this, "正在处理订单,请稍后!");
				}
				else
				{
					waitDialog.setDialogShowContent("正在处理订单,请稍后!");
				}  
				waitDialog.show();
				// SignPack.preOrderAndSendSMS takes no arguments, so the card serial and the other
				// values it uses must already be in Data before it runs below.
				Data.BANKBINDSERIALNUM = Data.currentCard.getBankSno();
				if(!"payservice".equals(strFrom)){
					Utils.setActivity(PayWithBindActivity.this);
					Utils.setDialogBack(PayWithBindActivity.this, Data.F_DARD);
				}else{
					Utils.setDialogBack(null, Data.F_DARD);
				}
				new NetThread(CmdConst.CMD_PREORDER_SMS, SignPack.preOrderAndSendSMS(),
						new Handler()
						{
							public void handleMessage(Message msg)
							{  
								waitDialog.dismiss(); 
								Utils.setDialogBack(null, Data.F_LIGHT);
								// The reply is parsed with StringUtils.analyzeWithMd5 against
								// Data.test_key. A null map is treated as a network failure.
								Map<String, String> strMap = StringUtils.analyzeWithMd5(
										(String) msg.obj, Data.test_key, ""); 
								if (strMap != null)
								{
									// Success records the order id, counts the send, remembers the
									// card serial and moves to the SMS and pay step.
									if (strMap.get("status").equals(Data.STATUS_OK))
									{ 
										Data.MP_ORDER_ID = strMap.get("mp_orderid");
										sendSMSTimes ++;
										ll_sms_num.setVisibility(View.VISIBLE);
								        ll_paynow.setVisibility(View.VISIBLE);
								        ll_next.setVisibility(View.GONE);
								        lastBindSno = Data.currentCard.getBankSno();
										Utils.showNoticeDlg(PayWithBindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_INFO, "温馨提示", "短信发送成功。");
									}
									else
									{
										// Codes "31016" and "31001" end the payment: after OK the
										// activity finishes and the plugin exits with the literal
										// code "errcode" and the server's description.
										if("31016".equals(strMap.get("errcode")) || "31001".equals(strMap.get("errcode"))){
											final String errDesc = strMap.get("errdesc");
											final NoticeMsgDialog msgDialog = new NoticeMsgDialog(PayWithBindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK,NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", errDesc);
											msgDialog.setOnOkListener(new OnOkListener(){
												@Override
												public void onOK()
												{
													msgDialog.dismiss();
													finish();
													PluginApplication.getInstance().exit(PayWithBindActivity.this, "errcode", errDesc);
												}
											});
											msgDialog.show();
										
										}
										else if("31017".equals(strMap.get("errcode"))){
											final String errDesc = strMap.get("errdesc");
											Data.sign2url = strMap.get("signUrl");
											final NoticeMsgDialog msgDialog = new NoticeMsgDialog(PayWithBindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK,NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", errDesc);
											msgDialog.setOnOkListener(new OnOkListener(){
												@Override
												public void onOK()
												{
													msgDialog.dismiss();
													Intent intent = new Intent();
													intent.setClass(PayWithBindActivity.this, Sign2UrlActivity.class); 
											        startActivity(intent); 
												}
											});
											msgDialog.show();
										
										}else{
											Utils.showNoticeDlg(PayWithBindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "抱歉", strMap.get("errdesc"));	
										}
									}
								}
								else
								{
									Utils.showNoticeDlg(PayWithBindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "提示", "网络异常,请稍后重试。");
								} 
							}
						});
				// The countdown starts as soon as the pre-order is sent, before its reply arrives
				// and whatever the outcome.
				Utils.startTimer(handler);
			}
		}
		else if(v.getId() == btn_paynow.getId()){
			// Codes shorter than 4 characters are rejected locally; e.g. "123" shows a toast and
			// sends nothing.
			if (et_sms_num.getText().length() < 4)
			{
				if (toast == null)
				{
					Toast.makeText(this, "请输入长度正确短信验证码", Toast.LENGTH_SHORT).show();
				}
				else
				{
					toast.setText("请输入长度正确短信验证码");
					toast.show();
				} 
				return;
			}
			//验证短信，并下单确定支付
			waitDialog = new WaitDialog(this, "提示");
			waitDialog.setDialogShowContent("正在支付，请稍后");
			waitDialog.show();
			Utils.setDialogBack(null, Data.F_LIGHT);
			// The entered code is placed in Data.SMSCHECKNUM before SignPack.cfmOrderAndCheckNum
			// builds the confirmation request.
			Data.SMSCHECKNUM = et_sms_num.getText().toString();
			String url = SignPack.cfmOrderAndCheckNum();
		 
			new NetThread(CmdConst.CMD_CONFIRM_ORDER,
					url, new Handler()
					{
						public void handleMessage(Message msg)
						{ 
							waitDialog.dismiss();
							showPayResultNoticeDig(msg);
						}
					}); 
		}else if(v.getId() == btn_next.getId()){
			// If the current card lacks required fields, the user goes to
			// PayWithUnbindDetailActivity to complete them. Otherwise the screen jumps straight to
			// the SMS and pay rows without any request.
			if(isNeedFix(Data.currentCard)){//判定当前卡信息是否完整
				Intent intent = new Intent();
				intent.putExtra("strFrom", "paybind");
				intent.setClass(this, PayWithUnbindDetailActivity.class);
		        startActivity(intent); 
		        // strFrom becomes "payunbind", so later background calls pass this activity
		        // instead of null.
		        strFrom = "payunbind";
			}else{
				ll_next.setVisibility(View.GONE);
		        ll_sms_num.setVisibility(View.VISIBLE);
		        ll_paynow.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * True when the account, holder, mobile or ID number of Data.currentCard is null or empty.
	 * When Data.strCardType is credit, a missing CVV2 or expiry date also counts. The check reads
	 * Data.currentCard, not the card argument.
	 */
	boolean isNeedFix(BindCardInfo card){
		return (Data.currentCard.getBankAccount()==null || "".equals(Data.currentCard.getBankAccount()))
				  || (Data.currentCard.getCardHolder()==null || "".equals(Data.currentCard.getCardHolder()))
				  || (Data.currentCard.getUserMobile()==null || "".equals(Data.currentCard.getUserMobile()))
				  || (Data.currentCard.getIdCardHolder()==null || "".equals(Data.currentCard.getIdCardHolder()))
				  || (Data.BANK_TYPE_CREDIT.equals(Data.strCardType)&&(Data.currentCard.getCvv2()==null||"".equals(Data.currentCard.getCvv2())||Data.currentCard.getValDate()==null||"".equals(Data.currentCard.getValDate())) );
	}
    
	/**
	 * Turns the confirm-order reply into a dialog. With status OK, both branches exit the plugin
	 * with the server's code and description after OK. On failure, codes "1" and "3" also exit,
	 * "32015" returns focus to the SMS field for retyping, and "32016" or any other code only
	 * closes the dialog. A reply that cannot be parsed shows the network error and exits at once
	 * with code "1".
	 */
	private void showPayResultNoticeDig(Message msg)
	{
		Map<String, String> strMap = StringUtils.analyzeWithMd5(msg.obj.toString(), Data.test_key, "");
		Utils.setDialogBack(null, Data.F_LIGHT);
		if(waitDialog != null)
		{
			waitDialog.dismiss();
		}
		if(strMap != null)
		{
			String strStatus = strMap.get("status");
			final String errCode = strMap.get("errcode");
			final String errDesc = strMap.get("errdesc");
			if(strStatus.equals(Data.STATUS_OK))
			{
				if("3".equals(errCode))
				{
			
					final NoticeMsgDialog msgDialog = new NoticeMsgDialog(PayWithBindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK,NoticeMsgDialog.MSG_KIND_OK, "温馨提示",  strMap.get("errdesc") );
					msgDialog.setOnOkListener(new OnOkListener(){
						@Override
						public void onOK()
						{
							msgDialog.dismiss();
							finish();
							PluginApplication.getInstance().exit(PayWithBindActivity.this,errCode, errDesc);
						}
					});
					msgDialog.show();	
				}
				else
				{
					final NoticeMsgDialog msgDialog = new NoticeMsgDialog(PayWithBindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK,NoticeMsgDialog.MSG_KIND_OK, "温馨提示", "操作成功");
					msgDialog.setOnOkListener(new OnOkListener(){
						@Override
						public void onOK()
						{
							msgDialog.dismiss();
							//result pay call back
							finish();
							PluginApplication.getInstance().exit(PayWithBindActivity.this,errCode, errDesc);
						}
					});
					msgDialog.show();
				}
			}
			else
			{
				if ("1".equals(errCode))
				{
					final NoticeMsgDialog msgDialog = new NoticeMsgDialog(PayWithBindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK,NoticeMsgDialog.MSG_KIND_ERROR, "抱歉",  strMap.get("errdesc") );
					msgDialog.setOnOkListener(new OnOkListener(){
						@Override
						public void onOK()
						{
							msgDialog.dismiss();
							finish();
							PluginApplication.getInstance().exit(PayWithBindActivity.this,errCode, errDesc); 
						}
					});
					msgDialog.show();	
				}
				else if("3".equals(errCode))
				{
					final NoticeMsgDialog msgDialog = new NoticeMsgDialog(PayWithBindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK,NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",  strMap.get("errdesc") );
					msgDialog.setOnOkListener(new OnOkListener(){
						@Override
						public void onOK()
						{
							msgDialog.dismiss();
							//result pay call back
							finish();
							PluginApplication.getInstance().exit(PayWithBindActivity.this,errCode, errDesc);
						}
					});
					msgDialog.show();	
				}
				else if ("32015".equals(errCode))//32015
				{
					final NoticeMsgDialog msgDialog = new NoticeMsgDialog(PayWithBindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK,NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", strMap.get("errdesc") );
					msgDialog.setOnOkListener(new OnOkListener(){
						@Override
						public void onOK()
						{
							msgDialog.dismiss();
							et_sms_num.requestFocus();
						}
					});
					msgDialog.show();	
				}
				else if ("32016".equals(errCode))//32016
				{
					final NoticeMsgDialog msgDialog = new NoticeMsgDialog(PayWithBindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK,NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", strMap.get("errdesc") );
					msgDialog.setOnOkListener(new OnOkListener(){
						@Override
						public void onOK()
						{
							msgDialog.dismiss();
						}
					});
					msgDialog.show();	
				}
				else
				{
					final NoticeMsgDialog msgDialog = new NoticeMsgDialog(PayWithBindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK,NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", strMap.get("errdesc") );
					msgDialog.setOnOkListener(new OnOkListener(){
						@Override
						public void onOK()
						{
							msgDialog.dismiss(); 
						}
					});
					msgDialog.show();	
				}
			}
		}
		else
		{
			Utils.showNoticeDlg(PayWithBindActivity.this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", "网络异常,请稍后重试。");	
			// Exit is called right away rather than from the dialog's OK, so it runs while the
			// notice is still showing.
			PluginApplication.getInstance().exit(PayWithBindActivity.this,"1", "支付失败，请联系客服");
		}
	}
	
	/**
	 * Handles only the first back-key event (repeat count 0). It closes any open noticeMsgDialog,
	 * shows the abort confirmation and consumes the key, so back never leaves the screen without
	 * that confirmation. Other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (noticeMsgDialog != null)
				noticeMsgDialog.dismiss();
			final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OKBACK,NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", "您要终止本次交易么？");
			msgDialog.setOnOkListener(new OnOkListener(){
				@Override
				public void onOK()
				{
					msgDialog.dismiss();
					//result pay
					PluginApplication.getInstance().exit(PayWithBindActivity.this, "1", "支付被强制中断（如用户按下返回键）");
				}
			});
			msgDialog.show();
			
			return true;   
		}   
		return false;
	}  
	/**
	 * Handles the resend reply. Success shows a notice, increments sendSMSTimes toward the limit
	 * checked in onclicked, and restarts the countdown. A server error shows its description, and
	 * a reply that cannot be parsed shows the network error.
	 */
	private void showSMSSendResult(Message msg, Context ctx)
	{
		Map<String, String> strMap = StringUtils.analyzeWithMd5(
				(String) msg.obj, Data.test_key, "");
		if (strMap != null)
		{
			if (strMap.get("status").equals(Data.STATUS_OK))
			{
				Utils.showNoticeDlg(ctx, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_INFO, "温馨提示", "短信发送成功。");
				sendSMSTimes ++;
				Utils.startTimer(handler);
		} 
			else
			{
			
				Utils.showNoticeDlg(ctx, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示", strMap.get("errdesc"));	
			}
		}
		else
		{
			Utils.showNoticeDlg(ctx, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "错误", "网络异常,请稍后重试。");	
		}
	} 

}
