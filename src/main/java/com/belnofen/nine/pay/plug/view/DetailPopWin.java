/*
 * Builds a w by h popup showing the current order's amount, merchant, product name, order id and
 * time, read from the static fields in Data when the popup is constructed. Its close button
 * dismisses it and restores the background with Data.F_LIGHT. show places it against the
 * activity's decor view.
 */
package com.belnofen.nine.pay.plug.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnofen.nine.pay.plug.constant.Data;
import com.belnofen.nine.pay.plug.utils.Utils;

import java.util.Random;
import java.util.Vector;

public class DetailPopWin extends PopupWindow implements View.OnClickListener,
        PopupWindow.OnDismissListener {
    private final static String TAG = "DetailPopWin";
    Activity context;
    LayoutInflater pLayoutInflater;
    View ll_main;
    Button btn_close;

    public DetailPopWin(Activity context, View textView, int w, int h) {
        // The given height is used as is here, unlike OrderDetailPopWin, which wraps its content.
        super(textView, w, h);

        this.context = context;
        pLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ll_main = pLayoutInflater.inflate(
                Utils.getLayout(context, "plug3_order_detail"), null);

        this.setContentView(ll_main);

        btn_close = (Button) ll_main.findViewById(Utils.getId(context,
                "btn_close"));

        btn_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                Utils.setDialogBack(null, Data.F_LIGHT);
            }
        });

        // Values are copied into the views only here, so a later change in Data needs a new popup
        // to be shown.
        TextView tv_amount = (TextView) ll_main.findViewById(Utils.getId(
                context, "tv_amount"));
        // The amount gets a ￥ prefix by string concatenation, so a null Data.strAmount would show
        // as "￥null".
        tv_amount.setText("￥" + Data.strAmount);
        TextView tv_merchant = (TextView) ll_main.findViewById(Utils.getId(
                context, "tv_merchant"));
        tv_merchant.setText(Data.strMxName);
        TextView tv_goodname = (TextView) ll_main.findViewById(Utils.getId(
                context, "tv_goodname"));
        tv_goodname.setText(Data.strGoodName);
        TextView tv_mxorder = (TextView) ll_main.findViewById(Utils.getId(
                context, "tv_mxorder"));
        tv_mxorder.setText(Data.strOrderId);
        TextView tv_datetime = (TextView) ll_main.findViewById(Utils.getId(
                context, "tv_datetime"));
        tv_datetime.setText(Data.strOrderTime);
    }

    public void show() {
        // Anchoring to the decor view lets the popup show without any anchor view of its own being
        // laid out.
        this.showAtLocation(context.getWindow().getDecorView(), 2, 1, 0);
    }

    void initProductList() {

    }

    public void onClick(View v) {
        v.getId();
    }

    private void rebuildKeyBoard() {

    }

    private String getRandomButton(Vector<String> names) {
        int size = names.size() - 1;
        int index = 0;
        if (size > 0) {
            Random random = new Random();
            index = random.nextInt(size + 1);
        }
        return names.get(index > size ? size : index);
    }

    @Override
    public void onDismiss() {
        dismiss();
    }
}
