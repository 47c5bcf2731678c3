/*
 * Creates a payment order on a remote gateway and then hands its trade number to the UnionPay
 * plugin. The task is started with the amount as params[0] and an order id as params[1].
 * onPreExecute shows a blocking dialog, and doInBackground POSTs a form signed by getParams and
 * getMd5Sign and parses orderNo from the reply. Back on the UI thread, onPostExecute dismisses the
 * dialog and either starts payment or reports failure. orderNo is the only state passed from the
 * background step to the UI step, so it is read only after doInBackground returned true.
 */
package com.pellavio.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.entity.Recharge;
import com.unionpay.UPPayAssistEx;
import com.util.MyApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class GainRequestSnTask extends AsyncTask<String, Void, Boolean> {

    private Activity mainActivity;
    private AlertDialog dialog; // 获取请求流水号期间的进度条对话框
    /**
     * Written by getRequestSn on the background thread; stays null until a reply containing
     * tradeNo= has been parsed.
     */
    private String orderNo = null; // 用于获取请求的从服务端湖区到的支付订单号
    /**
     * Supplies the merchant number, signing key, product name and the notify and return URLs used
     * in getParams.
     */
    private Recharge recharge;
    private Handler handler;

    /**
     * 支付发起类的初始化操作，需要上下文件和请求支付控制因子
     *
     * @param mainActivity 请求上下文
     */
    public GainRequestSnTask(Activity mainActivity, Recharge recharge) {
        this.mainActivity = mainActivity;
        this.recharge = recharge;
        handler = new Handler();
    }

    @Override
    protected void onPreExecute() {
        // Made non-cancelable so the user cannot leave while the request runs; onPostExecute
        // dismisses it on every outcome.
        dialog = new AlertDialog(mainActivity) {
        };
        dialog.setMessage("正在创建支付订单");
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Any failure collapses into false, so the UI only learns success or failure: a bad
        // amount, a short order id, a network error or a reply without tradeNo.
        try {
            getRequestSn(params);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean isErr) {
        dialog.dismiss();
        if (isErr) {
            // A -1 return is treated as the plugin being absent, so the user is offered
            // installation instead of payment.
            if (UPPayAssistEx.startPay(mainActivity, null, null, orderNo, "00") == -1) {
                AlertDialog.Builder builer = new AlertDialog.Builder(
                        mainActivity);
                builer.setTitle("安装提示");
                builer.setMessage("请先安装支付插件");
                builer.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (dialog instanceof AlertDialog) {
                                    UPPayAssistEx
                                            .installUPPayPlugin(mainActivity);
                                }
                            }
                        });
                builer.setNegativeButton("取消", null);
                AlertDialog adlg = builer.create();
                adlg.show();
            }
        } else {
            AlertDialog msgdialog = new AlertDialog(mainActivity) {
            };
            msgdialog.setMessage("创建订单失败");
            msgdialog.show();
        }
    }

    private void getRequestSn(String... strs) throws Exception {
        // strs[0] must parse as a decimal, or NumberFormatException ends the task with false.
        BigDecimal orderMoney = new BigDecimal(strs[0]);
        /**
         * 从宝付的服务端获取请求的支付流水号
         */

        String url = "https://paygate.pellavio.com/PayReceive/upsend.aspx"; // host
        // 附加给服务段的参数
        String params = getParams(orderMoney, strs[1]);
        URL myURL = new URL(url);

        HttpURLConnection con = (HttpURLConnection) myURL.openConnection();
        // Output must be enabled before getOutputStream can send the form body.
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        con.setUseCaches(false);
        con.setConnectTimeout(30000);
        con.connect();

        // writeBytes sends only the low byte of each char, so the body must already be ASCII;
        // getParams URL-encodes the free-text values for that reason.
        DataOutputStream out = new DataOutputStream(con.getOutputStream());
        out.writeBytes(params);
        out.flush();
        out.close();

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                con.getInputStream()));
        // Only the first line of the reply is read and parsed.
        String s = reader.readLine();
        reader.close();
        con.disconnect();
        // A missing line or one without tradeNo= is treated as failure.
        if (null == s || !s.contains("tradeNo=")) {
            throw new Exception("创建订单失败");
        }
        // Takes the text after tradeNo= up to two characters before respCode. For example, in
        // "tradeNo=AB12; respCode…", tradeNo= starts at 0, so the start is 8 and respCode sits at
        // 14, giving substring(8, 12) = "AB12". If respCode is absent, the end index goes negative
        // and the throw fails the task.
        orderNo = s.substring(s.indexOf("tradeNo=") + 8,
                s.indexOf("respCode") - 2);
    }

    // 组合请求银联下单所需要的参数，及其生成签名
    private String getParams(BigDecimal orderMoney, String orderId)
            throws Exception {
        String PayID = "7105";
        // The first 14 characters of the order id become TradeDate; a shorter id throws and the
        // task returns false.
        String TradeDate = orderId.substring(0, 14);
        String TransID = orderId;
        // The amount is scaled by 100 and keeps the input's scale: "12" gives "1200", "12.5" gives
        // "1250.0", and "12.50" gives "1250.00". The same string is both signed and sent, so the
        // two always match.
        String money = orderMoney.multiply(new BigDecimal("100")).toString();
        String Amount = "1";
        String ProductLogo = "";
        String MerchantID = recharge.merNo; // 商户ID
        String Md5Key = recharge.merKey; // 用于签名的md5Key
        String ProductName = recharge.merName; // 商品名称
        // Read from the app-wide map; a null value makes URLEncoder.encode throw below, failing
        // the task.
        String Username = (String) MyApplication.getMyApp().gethMap().get("rname");
        String Merchant_url = recharge.merurl; // 通知地址
        String Return_url = recharge.autourl; // 跳转地址
        String Email = "pay@mail.example";
        String Mobile = "13800138000";
        String AdditionalInfo = "bf_101010"; // 扩展字段
        String NoticeType = "0";
        /* 生成签名 */
        String Md5Sign = getMd5Sign(MerchantID, PayID, TradeDate, TransID,
                money, Merchant_url, Return_url, NoticeType, Md5Key);
        ProductName = URLEncoder.encode(ProductName, "utf-8");
        ProductLogo = URLEncoder.encode(ProductLogo, "utf-8");
        Username = URLEncoder.encode(Username, "utf-8");
        AdditionalInfo = URLEncoder.encode(AdditionalInfo, "utf-8");
        Merchant_url = URLEncoder.encode(Merchant_url, "utf-8");
        Return_url = URLEncoder.encode(Return_url, "utf-8");
        // Builds the application/x-www-form-urlencoded body matching the Content-Type set in
        // getRequestSn.
        StringBuilder s = new StringBuilder("");
        s.append("MerchantID=").append(MerchantID);
        s.append("&PayID=").append(PayID);
        s.append("&TradeDate=").append(TradeDate);
        s.append("&TransID=").append(TransID);
        s.append("&OrderMoney=").append(money);
        s.append("&ProductName=").append(ProductName);
        s.append("&Amount=").append(Amount);
        s.append("&ProductLogo=").append(ProductLogo);
        s.append("&Username=").append(Username);
        s.append("&Email=").append(Email);
        s.append("&Mobile=").append(Mobile);
        s.append("&AdditionalInfo=").append(AdditionalInfo);
        s.append("&Merchant_url=").append(Merchant_url);
        s.append("&Return_url=").append(Return_url);
        s.append("&NoticeType=").append(NoticeType);
        s.append("&Md5Sign=").append(Md5Sign);

        Log.i("传输的参数", s.toString());
        return s.toString();
    }

    // 获取md5签名
    private String getMd5Sign(String MerchantID, String PayID,
                              String TradeDate, String TransID, String OrderMoney,
                              String Merchant_url, String Return_url, String NoticeType,
                              String Md5Key) throws Exception {
        // The logged string leaves out TransID and Md5Key, so it is not the exact input that gets
        // hashed.
        Log.i("日志", new StringBuilder(String.valueOf(MerchantID)).append(PayID).append(TradeDate).append(OrderMoney)
                .append(Merchant_url).append(Return_url).append(NoticeType)
                .toString());
        // Fields are joined with no separators in a fixed order ending with Md5Key; changing the
        // order or any value changes the signature.
        String md5Sign = md5(
                new StringBuilder(String.valueOf(MerchantID)).append(PayID)
                        .append(TradeDate).append(TransID).append(OrderMoney)
                        .append(Merchant_url).append(Return_url).append(NoticeType)
                        .append(Md5Key).toString(), "utf-8");
        return md5Sign;
    }

    /**
     * Returns null for null input. Otherwise it returns the MD5 of str's bytes in the given
     * charset as 32 lowercase hex characters.
     */
    public String md5(String str, String encode) throws Exception {
        if (str != null) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes(encode));
            byte[] digest = md5.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // OR-ing with 0xFFFFFF00 forces eight hex digits, so substring(6) always keeps
                // two, with a leading zero. For example, byte 0x0A becomes ffffff0a, which gives
                // "0a".
                String strTemp = Integer
                        .toHexString((0xFF & digest[i]) | 0xFFFFFF00)
                        .substring(6);
                hexString.append(strTemp);
            }

            return hexString.toString();
        }
        return null;
    }
}
