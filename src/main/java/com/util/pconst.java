/*
 * Holds app-wide lists in static fields, read and replaced through plain setters and getters. Data
 * stored by one screen stays available to others for the life of the process. Getters return the
 * stored reference itself, and each field is null until set.
 */
package com.util;

import com.entity.Recharge;
import com.entity.Withdraw;

import java.util.List;

//这里是全局变量
//并非常数，因为要修改
public class pconst {
	private static List<Recharge> recharges = null;     //钱宝记录List
	private static List<Withdraw> withdraws = null;     //提现记录List
	
	private static String[] bankList = null;            //银行卡List
	

	//钱宝记录
	public static void setRecharges(List<Recharge> recharges) {
		pconst.recharges = recharges;
	}
	public static List<Recharge> getRecharges() {
		return recharges;
	}

	//提现记录
	public static void setWithdraws(List<Withdraw> withdraws) {
		pconst.withdraws = withdraws;
	}
	public static List<Withdraw> getWithdraws() {
		return withdraws;
	}
	
	//银行卡列表
	public static void setBankList(String[] bankList) {
		pconst.bankList = bankList;
	}
	public static String[] getBankList() {
		return bankList;
	}
	
	
}
