/*
 * Shows a title and a message in a panel dialog with either one confirm button or confirm plus
 * cancel. The activity background is darkened while it shows and lightened on dismiss. Callers may
 * register an OnOkListener and an OnCancelListener. When one is set, its button only calls it and
 * the listener must dismiss the dialog. Otherwise the button dismisses the dialog itself. Once
 * shown, the dialog cannot be cancelled with the back key, so its buttons are the only way out.
 */
package com.belnofen.nine.pay.plug.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnofen.nine.pay.plug.constant.Data;
import com.belnofen.nine.pay.plug.utils.Utils;

public class NoticeMsgDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private Button btnOk;
    private Button btnBack;
    /**
     * Dialog kind 0 shows only the confirm button and kind 1 adds a cancel button. Any other value
     * keeps the layout's default visibility.
     */
    public static final int DIALOG_KIND_OK = 0;
    public static final int DIALOG_KIND_OKBACK = 1;

    private OnOkListener onOkLisener;
    private OnCancelListener onCancelListner;

    public static final int MSG_KIND_OK = 0;
    public static final int MSG_KIND_INFO = 1;
    public static final int MSG_KIND_ERROR = 2;
    public static final int FORGET_PWD = 3;

    public NoticeMsgDialog(Context cont, int dialogKind, int iconKind,
                           String title, String message) {
        // The context must be an Activity, because show, dismiss and onClick cast it to one and
        // would throw a ClassCastException otherwise.
        super(cont, android.R.style.Theme_Light_Panel);
        context = cont;
        init(cont, dialogKind, iconKind, title, message);
    }

    public void show() {
        super.show();
        Utils.setDialogBack((Activity) context, Data.F_DARD);
        // setCancelable(false) blocks the back key and outside touches, so only the buttons close
        // the dialog.
        this.setCancelable(false);
    }

    public void dismiss() {
        super.dismiss();
        // Every dismiss, whether from a button, a listener or a caller, restores the background
        // with Data.F_LIGHT.
        Utils.setDialogBack((Activity) context, Data.F_LIGHT);
    }

    /**
     * Looks up a resource by name in the host package at runtime. An unknown name gives 0.
     */
    private int getSourceId(String idname, String idtype) {
        return context.getResources().getIdentifier(idname, idtype,
                context.getPackageName());
    }

    private void init(Context context, int dialogKind, int iconKind,
                      String title, String message) {
        // The title feature is removed before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getSourceId("plug3_msg_notice_new", "layout"));

        TextView tvTitle = (TextView) findViewById(getSourceId(
                "msg_notice_title", "id"));
        TextView tvMsg = (TextView) findViewById(getSourceId("msg_notice_msg",
                "id"));
        ImageView ivSeprate = (ImageView) findViewById(getSourceId(
                "iv_seprate", "id"));
        btnOk = (Button) findViewById(getSourceId("btn_confirm", "id"));
        btnBack = (Button) findViewById(getSourceId("btn_back", "id"));
        btnBack.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        tvTitle.setText(title);
        tvMsg.setText(message);

        switch (dialogKind) {
            case DIALOG_KIND_OK:
                btnBack.setVisibility(View.GONE);
                ivSeprate.setVisibility(View.GONE);
                btnBack.setTextColor(Color.TRANSPARENT);
                break;
            case NoticeMsgDialog.DIALOG_KIND_OKBACK:
                btnBack.setVisibility(View.VISIBLE);
                ivSeprate.setVisibility(View.VISIBLE);
                btnBack.setText("取 消");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on btnOk is handled as cancel.
        if (v == btnOk) {
            if (onOkLisener != null) {
                onOkLisener.onOK();
            } else {
                // With no listener, the button just closes the dialog.
                Utils.setDialogBack((Activity) context, Data.F_LIGHT);
                dismiss();
            }
        } else {
            if (onCancelListner != null) {
                onCancelListner.onCancel();
            } else {
                Utils.setDialogBack((Activity) context, Data.F_LIGHT);
                dismiss();
            }
        }
    }

    public void setOnOkListener(OnOkListener onOK) {
        onOkLisener = onOK;
    }

    public void setOnCancelListener(OnCancelListener onCancelArgu) {
        onCancelListner = onCancelArgu;
    }

    /**
     * Works only after construction, because btnOk is found in init.
     */
    public void setbtnOkText(String text) {
        btnOk.setText(text);
    }

    public interface OnOkListener {
        public void onOK();
    }

    public interface OnCancelListener {
        public void onCancel();
    }
}
