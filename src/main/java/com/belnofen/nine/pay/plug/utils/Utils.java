/*
 * Static helpers for a payment plugin: Android resource-id lookup, asset copying, device and
 * network details, date strings, card-expiry and password checks, fee deduction, dialog dimming, a
 * countdown thread, and text watchers that format card and ID numbers or mask a three-character
 * check code. State is shared through static fields. The Activity stored by setActivity is the
 * fallback for setDialogBack when it is passed null. getMetrics, getPrivateKeyFromPEM and the
 * check-code watcher write fields on Data that other code reads, so those fields hold values only
 * after these methods have run.
 */
package com.belnofen.nine.pay.plug.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.belnofen.nine.pay.plug.constant.Data;
import com.belnofen.nine.pay.plug.secure.RSAHelper;
import com.belnofen.nine.pay.plug.view.NoticeMsgDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public class Utils
{
    private final static String TAG = Utils.class.getName();
    /**
     * Number of one-second ticks startTimer counts down from.
     */
    private static final int COUNT_TIMEOUT = 60;
    
    /**
     * Fallback Activity for setDialogBack; it stays null until setActivity is called.
     */
    private static Activity activity;
    
    /**
     * Name of the private SharedPreferences file used by getOrSaveInXml.
     */
    private static String Prefer_Name = "one.nine.pay.quickpay"; 
    /**
     * Fraction taken off by caculateRealAmount, so 0.05 leaves 95% of the amount.
     */
    private static double CARD_RECHARGE_HANDLING_CHARGE = 0.05;

    public static void setActivity(Activity actArgu)
    {
        activity = actArgu;
    }
    
    public static int getLayout(Context con, String name)
    {
        return getRes(con,name,"layout");
    }


    public static int getDrawable(Context con,String name)
    {
        return getRes(con,name,"drawable");
    }


    public static int getId(Context con,String name)
    {
        return getRes(con,name,"id");
    }


    public static int getDimen(Context con,String name)
    {
        return getRes(con,name,"dimen");
    }


    public static int getColorId(Context con,String name)
    {
        return getRes(con,name,"color");
    }


    /**
     * getIdentifier looks the name up in this app's package under the given resource type and
     * returns 0 when no such resource exists, so callers of the typed wrappers above must check
     * for 0.
     */
    private static int getRes(Context context,String name, String kind)
    {
        return context.getResources().getIdentifier(name,kind,context.getPackageName());
    }


    /**
     * An existing output file is left untouched unless reWrite is true; with reWrite it is deleted
     * first and rewritten. Open or read errors are only logged, and a failure part-way leaves
     * whatever bytes were already written.
     */
    public static void copyAssetsFile(Context con,String strIn,String strOut,boolean reWrite)
    {
        File fileOut = new File(strOut);
        if(fileOut.exists())
        {
            if(!reWrite)
            {
                return;
            }
            
            fileOut.delete();
        }
        
        try (InputStream isIn = con.getAssets().open(strIn);  
            OutputStream osOut = new FileOutputStream(strOut))
        {
  
            // Copies in 1 KB chunks until read reports end of stream; try-with-resources closes
            // both streams even if the explicit close is skipped.
            byte[] buf = new byte[1024];  
            int len;  
            while((len = isIn.read(buf)) > 0)
            {  
                osOut.write(buf, 0, len);  
            }  
            
            osOut.flush();  
            osOut.close();
        }
        catch (IOException e)
        {
            Log.e(TAG,e.getMessage());
        }
    }


    /**
     * Builds a lowercase hex string of exactly n characters. Each draw of 0..999 adds one to three
     * hex digits, so the length grows unevenly and is cut to n. For n=4, draws of 500 ("1f4") and
     * 10 ("a") give "1f4a". n=0 returns "", and a negative n makes substring throw.
     */
    public static String getRandom(int n)
    {
        StringBuffer sb = new StringBuffer();
        SecureRandom random = new SecureRandom();
        while (sb.toString().length() < n)
        {
            int tmp = random.nextInt(1000);
            String hex = Integer.toHexString(tmp);
            sb.append(hex);
        }
        return sb.toString().substring(0,n);
    }


    /**
     * Copies len bytes starting at origin[start]; start+len beyond origin's length throws
     * ArrayIndexOutOfBoundsException, and len 0 returns an empty array.
     */
    public static byte[] subArray(byte[] origin, int start, int len)
    {
        byte[] bRet = new byte[len];
        for(int i=0; i<len; i++)
        {
            bRet[i] = origin[start+i];
        }
        
        return bRet;
    }


    /**
     * Sets the window's alpha. When alpha equals Data.F_DARD it also makes the window ignore focus
     * and touches, so the screen under a notice cannot be used until another alpha clears those
     * flags. A null Activity falls back to the stored one, and if both are null nothing happens.
     */
    public static void setDialogBack(Activity actArgu,float alpha)
    {
        if(actArgu == null)
        {
            actArgu = activity;
        }
        
        if(actArgu != null)
        {
            Window window = actArgu.getWindow();
            WindowManager.LayoutParams lparams = window.getAttributes();
            lparams.alpha = alpha;
            if (alpha == Data.F_DARD)
            {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            else
            {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            window.setAttributes(lparams);
        }
    }


    /**
     * API level as a decimal string, for example "30".
     */
    public static String getOsVersion()
    {
        return Build.VERSION.SDK_INT + "";
    }


    public static String getOsModel()
    {
        // Device model with every space removed, so "AB C1" becomes "ABC1".
        return Build.MODEL.replace(" ", "");
    }


    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * address whose text is IPv4. It returns "" when none is found or when listing interfaces
     * throws SocketException.
     */
    public static String getIp()
    {
        try
        {
            ArrayList<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni: nilist)
            {
                ArrayList<InetAddress> ialist = Collections.list(ni.getInetAddresses());
                for (InetAddress address: ialist)
                {
                    if (!address.isLoopbackAddress())
                    {
                        String ipv4 = address.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(ipv4))
                        {return ipv4;}
                    }

                }
            }

        }
        catch (SocketException e)
        {
        }
        return "";
    }

    /**
     * Reading the device id needs phone-state permission at runtime; a null result is turned into
     * "" so callers never get null.
     */
    public static String getIMEI(Context con)
    {
        TelephonyManager telMan = (TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telMan.getDeviceId();
        if (imei == null)
        {
            imei = "";
        }
        return imei;
    }

    /**
     * Same pattern as getIMEI for the subscriber id: null becomes "".
     */
    public static String getIMSI(Context con)
    {
        TelephonyManager telMan = (TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telMan.getSubscriberId();
        if (imsi == null)
        {
            imsi = "";
        }
        return imsi;
    }

    /**
     * Besides returning "width*height" in pixels, for example "1080*1920", it stores both values
     * in Data for layout code, so those fields are set only after this has run once.
     */
    public static String getMetrics(Activity act)
    {
        DisplayMetrics metric = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int wid = metric.widthPixels;
        int hig = metric.heightPixels;
        
        // for layout
        Data.SCREEN_HIGHT = hig;
        Data.SCREEN_WIDTH = wid;

        return wid + "*" + hig;
    }

    /**
     * All the time helpers format the current moment in the device's default time zone; this one
     * gives 14 digits with no separators, year first.
     */
    public static String getTime()
    {
        SimpleDateFormat sim = new SimpleDateFormat("yyyyMMddHHmmss");
        return sim.format(new Date());
    }


    public static String getTime2()
    {
        SimpleDateFormat sim = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        return sim.format(new Date());
    }
    
    public static String getTime3()
    {
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        return sim.format(new Date());
    }

    
    public static String getDate()
    {
        SimpleDateFormat sim = new SimpleDateFormat("yyyyMMdd");
        return sim.format(new Date());
    }
    
    /**
     * "yyyyMM"; checkCardValidDate slices it into a two-digit year (chars 2-3) and month (chars
     * 4-5).
     */
    public static String getCurMonth()
    {
        SimpleDateFormat sim = new SimpleDateFormat("yyyyMM");
        return sim.format(new Date());
    }
    
    // cardValidDate is MMYY; returns -1 when invalid or expired
    public static int  checkCardValidDate(String cardValidDate)
    {
        int iOK = -1;
        if(cardValidDate.length() < 4)
        {
            iOK = -1;
        }
        else
        {
            String inYear = cardValidDate.substring(2);
            String inMonth = cardValidDate.substring(0, 2);
            int iInMonth = Integer.parseInt(inMonth);
            if (iInMonth <= 0 || iInMonth > 12)
            {
                iOK = -1; 
            }
            else
            {
                int iInYear = Integer.parseInt(inYear);
                
                String curMonth = getCurMonth().substring(4);
                String curYear = getCurMonth().substring(2,4);
                int iCurYear = Integer.parseInt(curYear);

                // Year order comes from the collator on two-digit strings; for equal-length digit
                // strings this matches numeric order.
                if (compareAB(curYear,inYear) <= 0)
                {
                    if(compareAB(curYear,inYear) == 0)
                    {
                        iOK = compareAB(inMonth,curMonth);
                    }
                    else if(compareAB(curYear,inYear) < 0)
                    {
                        // Caps validity at five years: with current year 24 a card year of 29
                        // passes and 30 returns -1.
                        if(iInYear - iCurYear <= 5)
                        {
                            //the input card valid date year is no more than 5 years from current
                            if((iInYear - iCurYear == 5) && (compareAB(inMonth,curMonth) > 0))
                            {
                                iOK = -1;
                            }
                            else
                            {
                                iOK = 1; 
                            }
                        }
                        else
                        {
                            iOK = -1;
                        }
                    }
                    else
                    {
                        iOK = 1; 
                    }
                }
                else
                {
                    iOK = -1; //the input card valid date is earlier than current
                }
            }
        }
        
        return iOK;
    }


    /**
     * Compares with a Chinese-locale Collator and returns only a sign-bearing int, not necessarily
     * -1, 0 or 1.
     */
    public static int compareAB(String a, String b)
    {
        Collator com = Collator.getInstance(Locale.CHINA);
        return com.compare(a, b);
    }

    
    /**
     * With save true it stores msg under key, writing synchronously through commit, and returns
     * "1". Otherwise it returns the stored string, or null when the key was never saved.
     */
    public static String getOrSaveInXml(Context con,String key, String msg, boolean save)
    {
        SharedPreferences sp =con.getSharedPreferences(Prefer_Name, Context.MODE_PRIVATE);
        String s;
        if(save)
        {
            SharedPreferences.Editor se = sp.edit();
            se.putString(key, msg);
            se.commit();
            s = "1";
        }
        else
        {
            s = sp.getString(key, null);
        }
        
        return s;
    }


    @SuppressLint("SdCardPath")
    public static void getPrivateKeyFromPEM() throws Exception
    {
        // The file's bytes go straight into PKCS8EncodedKeySpec, so it must hold DER-encoded
        // PKCS#8 data. Text with header lines or a missing file makes this method throw, leaving
        // Data.plugin_private_key unchanged.
        String filename = "/data/data/com.belnofen.nine.pay.plug/private.pem";
        File file = new File(filename);
        FileInputStream in = new FileInputStream(file);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] tmpbuf = new byte[1024];
        int c;
        while ((c = in.read(tmpbuf))!=-1)
        {
            bout.write(tmpbuf, 0, c);
            // A fresh buffer each pass is not needed for correctness, because write copies only
            // the first c bytes.
            tmpbuf = new byte[1024];
        }
        in.close();

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(bout.toByteArray());
        RSAPrivateKey privateKey = (RSAPrivateKey)keyFactory.generatePrivate(privateKeySpec);

        // Stored as the Base64 of its encoded bytes, as RSAHelper.getKeyString gives it.
        Data.plugin_private_key = RSAHelper.getKeyString(privateKey);
    }
    
    //password must be 6 to 19 characters and combine at least two kinds of the following:
    // 1. digits(0-9)
    // 2. lowercase and uppercase letters
    // 3. the special character among (~!@#$%^&*;',./_+|{}[]:"<>?)
    public static boolean isPwdOk(String input)
    {
        Matcher match =Pattern.compile("^(?=.*\\d)(?=.*[a-zA-Z])[\\da-zA-Z~!@#$%^&*\\;',./_+|{}\\[\\]:\"<>?]{6,19}$").matcher(input);
        if(match.find())
            return true;

        match = Pattern.compile("^(?=.*\\d)(?=.*[~!@#$%^&*\\;',./_+|{}\\[\\]:\"<>?])[\\da-zA-Z~!@#$%^&*\\;',./_+|{}\\[\\]:\"<>?]{6,19}$").matcher(input);
        if(match.find())
            return true;

        match = Pattern.compile("^(?=.*[a-zA-Z])(?=.*[~!@#$%^&*\\;',./_+|{}\\[\\]:\"<>?])[\\da-zA-Z~!@#$%^&*\\;',./_+|{}\\[\\]:\"<>?]{6,19}$").matcher(input);
        if(match.find())
            return true;

        return false;
    }
    
    /**
     * Deducts the fee, rounds to whole cents and formats with no grouping and at most two
     * decimals, dropping trailing zeros. "100" gives 9500 cents and "95"; "12.34" gives 1172.3,
     * rounded to 1172, and "11.72". A non-numeric amount makes Double.valueOf throw
     * NumberFormatException.
     */
    public static String caculateRealAmount(String amount)
    {
        double dAmount = Double.valueOf(amount);
        int iCents = (int)Math.round(dAmount * (1-CARD_RECHARGE_HANDLING_CHARGE) * 100);
        DecimalFormat df = new DecimalFormat("###.##");
        return df.format(iCents / 100d);
    }
    
    /**
     * Shows the notice and dims the caller's window; pressing OK dismisses it and restores
     * F_LIGHT. The context must be an Activity, because the dimming cast after show runs outside
     * any try block.
     */
    public static void showNoticeDlg(final Context context,int dialogKind,int iconKind,String title,String msg)
    {
        final NoticeMsgDialog msgDialog = new NoticeMsgDialog(context,dialogKind,iconKind,title,msg);
        msgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener()
        {
            @Override
            public void onOK()
            {
                msgDialog.dismiss();
                try
                {
                    Utils.setDialogBack((Activity)context, Data.F_LIGHT);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        msgDialog.show();
        Utils.setDialogBack((Activity)context, Data.F_DARD);
    }

    /**
     * Runs on a new thread. After each one-second sleep it decrements and sends the count, so the
     * handler receives 59, 58, down to -1, which is 61 messages over about 61 seconds. An
     * interrupt only cuts one sleep short and does not stop the loop; messages are handled on the
     * handler's own thread.
     */
    public static void startTimer(final Handler handler)
    {
        new Thread()
        {
            public void run()
            {
                int counttimer = COUNT_TIMEOUT;
                while (counttimer >= 0)
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    counttimer--;
                    handler.sendEmptyMessage(counttimer);
                }
            }
        }.start();
    }

    /**
     * Groups the text into blocks of four separated by spaces. beforeTextChanged records the old
     * length and space count and empties the buffer. onTextChanged copies the new text into the
     * buffer and decides whether to reformat. afterTextChanged rebuilds the text and moves the
     * cursor.
     */
    public static void bankCardNumAddSpace(EditText mEditText) 
    {
        mEditText.addTextChangedListener(new TextWatcher()
        {
            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;

            int location = 0;// 记录光标的位置
            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            int konggeNumberB = 0;

            public void onTextChanged(CharSequence s, int start, int before,int count) 
            {
                onTextLength = s.length();
                buffer.append(s.toString());
                // Reformats only when the length changed and exceeds 3, and not during the
                // watcher's own setText. That nested call sees isChanged still true and resets it,
                // so the nested afterTextChanged does nothing and no loop occurs.
                if (onTextLength != beforeTextLength && onTextLength > 3 && isChanged == false) {
                    isChanged = true;
                } else {
                    isChanged = false;
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,int after)
            {
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                // Spaces already present before the edit; compared later with the spaces inserted,
                // to know how far the cursor must shift.
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ')
                        konggeNumberB++;
                }

            }
             
            // 每4位插入一个空格，并按新增空格数调整光标位置
            public void afterTextChanged(Editable s) 
            {
                if (isChanged) 
                {
                    location = mEditText.getSelectionEnd();
                    int index = 0;
                    // Strips every space first so grouping always starts from the bare characters,
                    // however the user edited.
                    while (index < buffer.length())
                    {
                        if (buffer.charAt(index) == ' ')
                            buffer.deleteCharAt(index);
                        else
                            index++;
                    }

                    index = 0;
                    int konggeNumberC = 0;
                    while (index < buffer.length())
                    {
                        // Indices are counted after earlier insertions, so spaces fall after every
                        // 4 characters: 16 digits become "1234 5678 9012 3456", and index 19 gets
                        // a space only once a 17th digit exists.
                        if (index == 4 || index == 9 || index == 14 || index == 19 || index == 24 || index == 29) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }

                    // Typing the fifth digit of "1234" inserts one new space (0 before, 1 after),
                    // so a cursor at 5 moves to 6 and stays behind the typed digit.
                    if (konggeNumberC > konggeNumberB)
                    {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // Clamps the cursor into the new text so setSelection receives a valid
                    // position.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    mEditText.setText(str);
                    Editable etable = mEditText.getText();
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }
            }
        });
    }


    /**
     * Shows each typed check-code character as "*" while the real characters collect in the static
     * Data.CHECKCODE. beforeTextChanged reloads the real characters into plainChars, and
     * onTextChanged records the newly typed one and rebuilds CHECKCODE. afterTextChanged then
     * replaces the displayed text with stars. Any deletion clears the field and the stored code
     * entirely.
     */
    public static void cvv2AddStar(EditText et_cvv2)
    {
        TextWatcher mTextWatcher = new TextWatcher()
        {
            int beforeChangeLen = 0;
            int onChangeLen = 0;
            boolean isChanged = false;
            int location = 0;// 记录光标的位置

            // Sized for three characters; beforeTextChanged copies CHECKCODE into plainChars by
            // index, so a stored code longer than three would overrun it.
            char[] oldChars = new char[3];
            char[] plainChars = new char[3];


            // 当前输入变化之前内容的长度
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                beforeChangeLen = s.length();
                if(Data.CHECKCODE != null)
                {
                    char[] tt = Data.CHECKCODE.toCharArray();
                    for(int i=0; i<tt.length; i++)
                    {
                        plainChars[i] = tt[i];
                    }
                }
            }


            // 当前输入变化的内容的长度
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                onChangeLen = s.length();

                // A shorter text means a deletion, so all state and Data.CHECKCODE are reset and
                // the field is emptied rather than removing a single character.
                if (onChangeLen < beforeChangeLen)
                {
                    //删除的时候，一些都重新初始化，清除全部数字缓存
                    beforeChangeLen = 0;
                    onChangeLen = 0;
                    isChanged = false;
                    Data.CHECKCODE = null;

                    //用于缓存显示的数字或*
                    oldChars = new char[3];
                    //plainChars用来缓存真正输入的数字
                    plainChars = new char[3];
                    location = 0;
                    et_cvv2.setText("");
                    isChanged = false;
                }
                else
                {
                    // Equal lengths, or the flag still set from the watcher's own setText, mean
                    // nothing new was typed; clearing the flag here lets the nested
                    // afterTextChanged skip its rewrite.
                    if (onChangeLen == beforeChangeLen || isChanged)
                    {
                        isChanged = false;
                        return;
                    }
                    oldChars = s.toString().toCharArray();
                    location = et_cvv2.getSelectionEnd();// 获取光标位置
                    isChanged = true;

                    // The cursor position says which slot the new character went into, assuming
                    // typing at the end: position 2 stores the second typed character in
                    // plainChars[1].
                    switch (location)
                    {
                        case 0:
                            if(onChangeLen < beforeChangeLen)
                            {
                                plainChars[0] = oldChars[1];
                                plainChars[1] = oldChars[2];
                            }
                            break;
                        case 1:
                            if(onChangeLen > beforeChangeLen)
                            {
                                plainChars[0] = oldChars[0];
                            }
                            else
                            {
                                plainChars[1] = oldChars[2];
                            }
                            break;
                        case 2:
                            plainChars[1] = oldChars[1];
                            break;
                        case 3:
                            plainChars[2] = oldChars[2];
                            break;
                    }

                    if(plainChars != null)
                    {
                        StringBuffer sb = new StringBuffer();
                        // Rebuilds the real code up to the cursor, taking the last slot from
                        // plainChars and earlier slots from the previous CHECKCODE. Typing '7'
                        // then '3' gives "7" and then "73", since the earlier '7' survives only in
                        // CHECKCODE, the display already showing "*".
                        for(int i=0; i<location; i++)
                        {
                            if(i == location-1 && plainChars[i] != 0)
                            {
                                sb.append(plainChars[i]+"");
                            }
                            else
                            {
                                if(Data.CHECKCODE != null)
                                {
                                    char[] ttc = Data.CHECKCODE.toCharArray();
                                    sb.append(ttc[i]+"");
                                }
                                else
                                {
                                    sb.append("");
                                }
                            }
                        }
                        Data.CHECKCODE = sb.toString();
                    }
                }
            }


            @Override
            public void afterTextChanged(Editable s)
            {
                if(isChanged)
                {
                    //显示缓存长度和修改之前一样
                    StringBuffer tempChar = new StringBuffer();

                    // Keeps the previously displayed characters, already stars, then puts "*" at
                    // the new length's last position. "*3" becomes "**" and a first character
                    // becomes "*".
                    for(int i=0; i<beforeChangeLen; i++)
                    {
                        tempChar.append(oldChars[i]);
                    }

                    switch (onChangeLen)
                    {
                        case 3:
                            if(tempChar.length() > 2)
                            {
                                tempChar.deleteCharAt(2).insert(2,"*");
                            }
                            else
                            {
                                tempChar.append("*");
                            }
                            break;
                        case 2:
                            if(tempChar.length() > 1)
                            {
                                tempChar.deleteCharAt(1).insert(1,"*");
                            }
                            else
                            {
                                tempChar.append("*");
                            }
                            break;
                        case 1:
                            if(tempChar.length() > 0)
                            {
                                tempChar.deleteCharAt(0).insert(0,"*");
                            }
                            else
                            {
                                tempChar.append("*");
                            }

                            break;
                    }

                    // Keeps the cursor within the new text length before restoring it.
                    if (location > onChangeLen)
                    {
                        location = onChangeLen;
                    }
                    else if (location < 0)
                    {
                        location = 0;
                    }

                    et_cvv2.setText(tempChar.toString());
                    Editable etable = et_cvv2.getText();
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }
            }
        };
        et_cvv2.addTextChangedListener(mTextWatcher);
    }


    /**
     * Works like bankCardNumAddSpace but inserts spaces only at indices 6 and 15. Those are
     * counted after the first insertion, so an 18-character entry becomes blocks of 6, 8 and 4
     * characters.
     */
    public static void IDCardNumAddSpace(EditText mEditText)
    {
        mEditText.addTextChangedListener(new TextWatcher()
        {
            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;
            int location = 0;// 记录光标的位置

            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            int konggeNumberB = 0;
            public void onTextChanged(CharSequence s, int start, int before,int count)
            {
                onTextLength = s.length();
                buffer.append(s.toString());
                if (onTextLength != beforeTextLength && onTextLength > 3 && isChanged == false) {
                    isChanged = true;
                } else {
                    isChanged = false;
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,int after)
            {
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ')
                        konggeNumberB++;
                }
            }
             
            // 在第6位和第15位插入空格，并按新增空格数调整光标位置
            public void afterTextChanged(Editable s)
            {
                if (isChanged)
                {
                    // Cursor handling matches the card-number watcher: it shifts by the number of
                    // newly added spaces and is then clamped to the text length.
                    location = mEditText.getSelectionEnd();
                    int index = 0;
                    while (index < buffer.length())
                    {
                        if (buffer.charAt(index) == ' ')
                            buffer.deleteCharAt(index);
                        else
                            index++;
                    }

                    index = 0;
                    int konggeNumberC = 0;
                    while (index < buffer.length())
                    {
                        if (index == 6 || index == 15)
                        {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }

                    if (konggeNumberC > konggeNumberB)
                    {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    if (location > str.length())
                    {
                        location = str.length();
                    }
                    else if (location < 0)
                    {
                        location = 0;
                    }

                    mEditText.setText(str);
                    Editable etable = mEditText.getText();
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }
            }
        });
    }
}
