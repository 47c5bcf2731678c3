/*
 * Holds one supported bank and which card kinds it accepts, using Data's codes "1" for debit and
 * "2" for credit. The constructor turns the text "DEBIT" or "CREDIT" into one of those codes and
 * sets the matching flag. jurge can grant the other kind later, and typeEquals tells whether a
 * requested code is allowed.
 */
package com.belnofen.nine.pay.plug.beans;

import com.belnofen.nine.pay.plug.constant.Data;

public class BankInfo {

	private String bankId;
	private String bankName;
	private String bankType; //1 DEBITCARD 2 CREDITCARD
	private boolean canDebit;
	private boolean canCredit;
	private boolean chanIfUse;//是否更换银行
	private String bankIndex;//银行编码

	/**
	 * needCheck is compared only with "1", so any other value, including null, leaves isNeedCheck
	 * false. A bankType other than exactly "DEBIT" or "CREDIT" leaves bankType null and both flags
	 * false.
	 */
	public BankInfo(String bankId, String bankName, String bankType,
			String bankIndex, String needCheck) {
		super();
		this.bankId = bankId;
		this.bankName = bankName;
		this.bankIndex = bankIndex;
		if ("1".equals(needCheck)) {
			chanIfUse = true;
		} else {
			chanIfUse = false;
		}
		if ("DEBIT".equals(bankType)) {
			this.bankType = Data.BANK_TYPE_DEBIT;
			setCanDebit(true);
		}

		if ("CREDIT".equals(bankType)) {
			this.bankType = Data.BANK_TYPE_CREDIT;
			setCanCredit(true);
		}

	}

	/**
	 * This only ever sets a flag and never clears one. Calling it with "1" on a bank built from
	 * "CREDIT" makes the bank accept both kinds, while bankType stays "2". Null, empty and unknown
	 * codes are ignored.
	 */
	public void jurge(String type) {
		if (type == null || "".equals(type)) {
			return;
		}

		if (type.equals(Data.BANK_TYPE_CREDIT)) {
			setCanCredit(true);
		} else if (type.equals(Data.BANK_TYPE_DEBIT)) {
			setCanDebit(true);
		}
	}

	/**
	 * Returns true only for "1" or "2" when the matching flag is set, so BANK_TYPE_ALL ("0")
	 * always gives false.
	 */
	public boolean typeEquals(String type) {
		boolean t = false;
		if (type == null || "".equals(type)) {
			t = false;
		} else {
			if (type.equals(Data.BANK_TYPE_CREDIT) && canCredit == true) {
				t = true;
			} else if (type.equals(Data.BANK_TYPE_DEBIT) && canDebit == true) {
				t = true;
			}
		}
		return t;
	}

	public String getDesc() {
		StringBuffer sb = new StringBuffer();
		sb.append("bankId=").append(getBankId()).append(",bankName=")
				.append(bankName).append(",bankType=").append(bankType)
				.append(",canDebit=").append(canDebit).append(",canCredit=")
				.append(canCredit).append(",bankIndex=").append(bankIndex);

		return sb.toString();
	}

	public String getBankId() {
		return bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankType() {
		return bankType;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBankType(String bankType) {
		this.bankType = bankType;
	}

	public boolean isCanDebit() {
		return canDebit;
	}

	public void setCanDebit(boolean canDebit) {
		this.canDebit = canDebit;
	}

	public boolean isCanCredit() {
		return canCredit;
	}

	public void setCanCredit(boolean canCredit) {
		this.canCredit = canCredit;
	}

	public String getBankIndex() {
		return bankIndex;
	}

	public void setBankIndex(String bankIndex) {
		this.bankIndex = bankIndex;
	}

	public boolean isNeedCheck() {
		return chanIfUse;
	}

	public void setNeedCheck(boolean needCheck) {
		this.chanIfUse = needCheck;
	}

}
