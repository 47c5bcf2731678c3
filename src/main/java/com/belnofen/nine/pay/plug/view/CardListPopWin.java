/*
 * Shows a drop-down popup listing the user's bound bank cards. From it the user can pick the
 * current card, swipe a card away to unbind it, or go on to add a new card. The constructor takes
 * a snapshot of Data.currentCard so that the back button can restore it. initProductList must then
 * fill the list and store the handler that the finish button signals. Selecting, unbinding and
 * adding all write the shared static fields in Data that the rest of the payment flow reads. An
 * unbind passes through a confirm dialog, a network request and a result dialog before the row
 * leaves both lists.
 */
package com.belnofen.nine.pay.plug.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnofen.nine.pay.plug.activities.BankSelectActivity;
import com.belnofen.nine.pay.plug.activities.PayWithUnbindActivity;
import com.belnofen.nine.pay.plug.beans.BindCardInfo;
import com.belnofen.nine.pay.plug.constant.CmdConst;
import com.belnofen.nine.pay.plug.constant.Data;
import com.belnofen.nine.pay.plug.serv.NetThread;
import com.belnofen.nine.pay.plug.serv.SignPack;
import com.belnofen.nine.pay.plug.utils.BankListUtils;
import com.belnofen.nine.pay.plug.utils.StringUtils;
import com.belnofen.nine.pay.plug.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own row-click listener and as the swipe-to-remove listener of SlideCutListView. Both
 * callbacks use the row position as an index into pCardInfos.
 */
public class CardListPopWin extends PopupWindow implements
        AdapterView.OnItemClickListener, SlideCutListView.RemoveListener {
    private final static String TAG = "CardListPopWin";
    private List<String> listCard;
    private Activity context;
    private View textView, ll_main;
    private LayoutInflater pLayoutInflater;
    private TextView tv_backto, tv_finish;
    private ListView listBankCard;
    private BankCardAdapter bankListAdapter;
    private ItemAdapter adapter;
    /**
     * Position of the last chosen row, or -1 until one is picked. It is written by onItemClick and
     * by BankCardAdapter.getView.
     */
    private int curSel = -1;
    /**
     * Row view highlighted by the last click. It is reset to white when another row is clicked.
     */
    private View lastSelView;
    private ImageView ivLast;
    /**
     * Card list exactly as passed to initProductList. After a successful unbind it loses the same
     * index as dataSourceList.
     */
    private List<BindCardInfo> pCardInfos;
    /**
     * Card and account number in effect when the popup opened. The back button writes them back
     * into Data, undoing any row picked while the popup was open.
     */
    private BindCardInfo oldcardInfo;
    private String oldcardnum;
    private WaitDialog waitDialog;
    private SlideCutListView slideCutListView;
    /**
     * Row labels that back ItemAdapter. The list starts empty and initProductList appends to it.
     */
    private ArrayList<String> dataSourceList = new ArrayList<String>();
    /**
     * Handler taken from initProductList. The finish button sends it an empty message with what 0.
     */
    private Handler handlerBack;

    public CardListPopWin(Activity context, View textView, int w, int h) {
        // The w and h arguments are not applied, so the popup sizes itself to its content.
        super(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.textView = textView;
        this.context = context;
        pLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ll_main = pLayoutInflater.inflate(
                Utils.getLayout(context, "plug3_card_list"), null);
        this.setContentView(ll_main);
        tv_backto = (TextView) ll_main.findViewById(Utils.getId(context,
                "iv_quit"));
        tv_backto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Back undoes any row picked while the popup was open by restoring the snapshot
                // taken at construction, then restores the background with Data.F_LIGHT.
                Data.currentCard = oldcardInfo;
                Data.CARDNUM = oldcardnum;
                dismiss();
                Utils.setDialogBack(null, Data.F_LIGHT);
            }
        });

        tv_finish = (TextView) ll_main.findViewById(Utils.getId(context,
                "iv_finish"));
        tv_finish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finish keeps the selection already written to Data and only notifies the caller.
                // handlerBack must have been set by initProductList first, or this line throws a
                // NullPointerException.
                handlerBack.sendEmptyMessage(0);
                dismiss();
                Utils.setDialogBack(null, Data.F_LIGHT);
            }
        });
        // Data.currentCard must be non-null when the popup is built, because its account is read
        // here. Data.CARDNUM is reset to match that account.
        oldcardInfo = Data.currentCard;
        oldcardnum = Data.currentCard.getBankAccount();
        Data.CARDNUM=oldcardnum;
    }

    public void show() {
        this.showAsDropDown(textView, context.getResources()
                .getDimensionPixelSize(Utils.getDimen(context, "popmenu_xoff")),
                context.getResources().getDimensionPixelSize(
                        Utils.getDimen(context, "popmenu_yoff")));
        // These flags are set after showAsDropDown, so update() is needed to apply them to the
        // window already on screen.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
    }

    public void initProductList(Context copy,
                                List<BindCardInfo> listSort, Handler handler) {
        handlerBack = handler;
        pCardInfos = listSort;
        // The row labels come from the sorted result, while clicks and removals index pCardInfos,
        // which holds the list as passed in.
        List<BindCardInfo> list = BankListUtils.sortByBankname(listSort); //排序
        // With null or empty input, only the add-new button is wired and no adapter is set on the
        // list view.
        if (list == null || list.size() <= 0) {
            if (listCard != null) {
                listCard.clear();
            }
            Button btn_add_new = (Button) ll_main.findViewById(Utils.getId(
                    context, "btn_add_new"));
            btn_add_new.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("strFrom", "paybind");
                    // A null or empty bank channel sends the user to bank selection first; any
                    // other value opens the unbound-card payment screen directly.
                    if (Data.strBankChannel == null || "".equals(Data.strBankChannel)) {
                        intent.setClass(context, BankSelectActivity.class);
                    } else {
                        intent.setClass(context, PayWithUnbindActivity.class);
                    }
                    context.startActivity(intent);
                    dismiss();
                    // The bind state is cleared and the current card moves to Data.oldCurrCard, so
                    // the next screen starts with no current card while the previous choice stays
                    // available.
                    Data.CHECKCODE = "";
                    Data.BANKBINDSERIALNUM = "";
                    Data.oldCurrCard = Data.currentCard;
                    Data.currentCard = null;
                }
            });
        } else {
            listCard = new ArrayList<String>();
            for (BindCardInfo cardInfo : list) {
                String name_num = "";
                // Any card type other than DEBIT is labelled as a credit card. For example, bank X
                // with type DEBIT and account 1234 gives the label "X 借记卡(1234)".
                String type = cardInfo.getCardType().equals("DEBIT") ? "借记卡"
                        : "信用卡";
                String bankname = cardInfo.getBankName();
                name_num = bankname + " " + type + "("
                        + cardInfo.getBankAccount() + ")";
                listCard.add(name_num);
            }
            slideCutListView = (SlideCutListView) ll_main.findViewById(Utils.getId(
                    context, "lv_banklist"));
            // A swipe removal calls back removeItem with the row position.
            slideCutListView.setRemoveListener(this);
            adapter = new ItemAdapter(context);
            dataSourceList.addAll(listCard);
            adapter.setData(dataSourceList);
            slideCutListView.setAdapter(adapter);
            slideCutListView.setOnItemClickListener(this);
            Button btn_add_new = (Button) ll_main.findViewById(Utils.getId(
                    context, "btn_add_new"));
            btn_add_new.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("strFrom", "paybind");
                    if (Data.strBankChannel == null || "".equals(Data.strBankChannel)) {
                        intent.setClass(context, BankSelectActivity.class);
                    } else {
                        intent.setClass(context, PayWithUnbindActivity.class);
                    }
                    context.startActivity(intent);
                    dismiss();
                    Data.CHECKCODE = "";
                    Data.BANKBINDSERIALNUM = "";
                    Data.oldCurrCard = Data.currentCard;
                    Data.currentCard = null;
                }
            });
        }
        if (bankListAdapter != null) {
            bankListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter that shows each label with a selected or unselected radio image. It marks the row
     * whose text contains the current card's account.
     */
    class BankCardAdapter extends BaseAdapter {
        private List<String> list;
        private Context context;

        public BankCardAdapter(Context conArgu, List<String> listStr) {
            list = listStr;
            context = conArgu;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View v, ViewGroup parent) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (v == null) {
                v = li.inflate(Utils.getLayout(context, "plug3_list_item"),
                        null);
            }
            int id = Utils.getId(context, "bank_name");
            RelativeLayout layout = (RelativeLayout) v.findViewById(id);
            TextView textView = (TextView) v.findViewById(Utils.getId(context,
                    "list_tv"));
            String currBackName = list.get(position);
            textView.setText(currBackName);
            ImageView imgView = (ImageView) v.findViewById(Utils.getId(context,
                    "list_img"));
            // The match is a substring test that needs the account after the first character. For
            // "X 借记卡(1234)" and account 1234, indexOf gives 6, which is greater than 0.
            // Data.currentCard must be non-null when this runs.
            String acct = Data.currentCard.getBankAccount();
            if (currBackName != null && currBackName.indexOf(acct) > 0) {
                imgView.setBackgroundResource(Utils.getDrawable(context,
                        "rb_sel"));
                // Drawing the matched row also records its image and its position as the current
                // selection.
                ivLast = imgView;
                curSel = position;
            } else {
                imgView.setBackgroundResource(Utils.getDrawable(context,
                        "rb_unsel"));
            }
            return v;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View selView, int postion,
                            long rowId) {
        // Only one row is highlighted at a time: the previously clicked view goes back to white
        // before the new one takes the check_sel colour.
        if (lastSelView != null) {
            lastSelView.setBackgroundColor(context.getResources().getColor(
                    Utils.getColorId(context, "white")));
        }
        lastSelView = selView;
        selView.setBackgroundColor(context.getResources().getColor(
                Utils.getColorId(context, "check_sel")));
        // The clicked position indexes pCardInfos, so the choice takes effect in Data at once; the
        // back button can still undo it.
        Data.currentCard = pCardInfos.get(postion);
        Data.CARDNUM = Data.currentCard.getBankAccount();
        curSel = postion;
    }

    @Override
    public void removeItem(final int position) {
        final int pos = position;
        // Nothing is removed until the user confirms and the server reports success. Cancel only
        // closes this dialog.
        final NoticeMsgDialog msgDialog = new NoticeMsgDialog(context, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_INFO, "温馨提示", "确定要解除绑定么？");
        msgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
            @Override
            public void onOK() {
                msgDialog.dismiss();
                // The wait dialog is created once and then reused, with its text reset on later
                // unbinds.
                if (waitDialog == null) {
                    waitDialog = new WaitDialog(context, "正在解除绑定,请稍后!");
                } else {
                    waitDialog.setDialogShowContent("正在解除绑定,请稍后!");
                }
                waitDialog.show();
                // The swiped card becomes Data.currentCard before the unbind URL is built, because
                // unBindQuickPay takes no card argument.
                Data.currentCard = pCardInfos.get(pos);
                String url = SignPack.unBindQuickPay();
                // The handler is created on the thread that runs onOK, so the result is handled
                // there and can update the dialogs and the list.
                new NetThread(CmdConst.CMD_UNBIND_BANK, url, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        showUnbindResultNoticeDig(msg, pos);
                    }
                });
            }
        });

        msgDialog.setOnCancelListener(new NoticeMsgDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                msgDialog.dismiss();
            }
        });
        msgDialog.show();
    }

    /**
     * Reads the unbind outcome from the reply string in msg.obj. A null parse result is reported
     * as a network error, a status equal to Data.STATUS_OK counts as success, and any other status
     * shows the server's errcode.
     */
    private void showUnbindResultNoticeDig(Message msg, final int pos) {
        // The wait dialog opened in removeItem is closed before any result dialog appears.
        waitDialog.dismiss();
        String str = (String) msg.obj;
        Map<String, String> strMap = StringUtils.analyzeWithMd5(str, Data.test_key, "");
        if (strMap != null) {
            if (strMap.get("status").equals(Data.STATUS_OK)) {
                NoticeMsgDialog msgDia = new NoticeMsgDialog(context,
                        NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_OK, "温馨提示",
                        "解绑成功");
                final NoticeMsgDialog msgDIA = msgDia;
                msgDia.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
                    @Override
                    public void onOK() {
                        // On success the static swipe state of SlideCutListView is reset and the
                        // tv_coating view on its static itemView is made visible before the row is
                        // dropped.
                        SlideCutListView.isSlide = false;
                        SlideCutListView.itemView.findViewById(Utils.getId(context, "tv_coating")).setVisibility(View.VISIBLE);
                        // The new current card is chosen before removal. For example, pos 3 gives
                        // row 2, pos 1 gives row 0, and pos 0 gives row 1 when there is one.
                        Data.currentCard = pCardInfos.get(pos > 0 ? pos - 1 : Math.min(1, pCardInfos.size() - 1));
                        Data.CARDNUM = Data.currentCard.getBankAccount();
                        // The removal must come after the new current card is picked, because
                        // removing first would shift the indexes. Both lists drop the same pos so
                        // they stay aligned row for row.
                        dataSourceList.remove(pos);
                        pCardInfos.remove(pos);
                        // The refresh redraws the rows from dataSourceList, which the adapter was
                        // given in initProductList.
                        adapter.notifyDataSetChanged();
                        msgDIA.dismiss();
                    }
                });
                msgDia.show();
            } else {
                NoticeMsgDialog noDia = new NoticeMsgDialog(context,
                        NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "温馨提示",
                        "解绑失败，请重试(错误号:" + strMap.get("errcode") + ")");
                noDia.show();
            }
        } else {
            Utils.showNoticeDlg(context, NoticeMsgDialog.DIALOG_KIND_OK,
                    NoticeMsgDialog.MSG_KIND_ERROR, "错误", "网络异常,请稍后重试。");
        }
    }
}
