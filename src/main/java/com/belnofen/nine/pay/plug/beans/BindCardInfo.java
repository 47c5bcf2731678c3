package com.belnofen.nine.pay.plug.beans;

/**
 * 绑定过的银行卡信息
 * 
 */
public class BindCardInfo {
	/** 绑卡流水 */
	private String bankSno;
	/** 银行id */
	private String bankId;
	/** 银行名 */
	private String bankName;
	/** 银行帐号 */
	private String bankAccount;
	/** 手机号 */
	private String userMobile;
	/** 银行标示 */
	private String bankIndex;
	/** 卡类型 */
	private String cardType;
	/** cvv2 */
	private String cvv2;// CVV2是信用卡背面后三位验证码
	/**
	 * Kept as the raw string given to the constructor, unlike the boolean of the same name in
	 * BankInfo.
	 */
	private String chanIfUse;
	/**
	 * This has no getter or setter, so it can only be set through the constructor and is read only
	 * by getDesc.
	 */
	private String lastTradeTime;

	/** 持卡人姓名信息 */
	private String cardHolder;// 持卡人姓名

	/** 卡对应的公民 */
	private String idCardHolder;

	/** 过期时间 */
	private String valDate;

	/**
	 * 银行信息
	 * 
	 * @param bankSno
	 * @param bankId
	 * @param bankName
	 * @param bankAccount
	 * @param userMobile
	 * @param bankIndex
	 * @param cardType
	 * @param cvv2
	 * @param chanIfUse
	 * @param cardHolder
	 * @param lastTradeTime
	 * @param idCardHolder
	 * @param valDate
	 */
	public BindCardInfo(String bankSno, String bankId, String bankName,
			String bankAccount, String userMobile, String bankIndex,
			String cardType, String cvv2, String chanIfUse, String cardHolder,
			String lastTradeTime, String idCardHolder, String valDate) {
		// All thirteen parameters are Strings taken by position. The parameter order differs from
		// the field order (cardHolder comes before lastTradeTime), so swapping two arguments still
		// compiles and fills the wrong fields. No value is checked, and null is stored as given.
		this.bankSno = bankSno;
		this.bankId = bankId;
		this.bankName = bankName;
		this.bankAccount = bankAccount;
		this.userMobile = userMobile;
		this.bankIndex = bankIndex;
		this.cardType = cardType;
		this.cvv2 = cvv2;
		this.chanIfUse = chanIfUse;
		this.lastTradeTime = lastTradeTime;
		this.cardHolder = cardHolder;
		this.idCardHolder = idCardHolder;
		this.valDate = valDate;
	}

	/**
	 * This leaves out cardHolder, idCardHolder and valDate, and masks cvv2; read those through their getters.
	 */
	public String getDesc() {
		StringBuffer sb = new StringBuffer();
		sb.append("bankSno=").append(bankSno).append(", bankId=")
				.append(bankId).append(", bankName=").append(bankName)
				.append(", bankAccount=").append(bankAccount)
				.append(", userMobile=").append(userMobile)
				.append(",cardType=").append(cardType).append(",CVV2=")
				.append(cvv2 == null ? null : "***").append(",bindTime=").append(bankIndex)
				.append(",lastTradeTime=").append(lastTradeTime)
				.append(",chanIfUse=").append(chanIfUse);
		return sb.toString();
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	/**
	 * @return the bankSno
	 */
	public String getBankSno() {
		return bankSno;
	}

	/**
	 * @param bankSno
	 *            the bankSno to set
	 */
	public void setBankSno(String bankSno) {
		this.bankSno = bankSno;
	}

	/**
	 * @return the bankId
	 */
	public String getBankId() {
		return bankId;
	}

	/**
	 * @param bankId
	 *            the bankId to set
	 */
	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	/**
	 * @return the bankName
	 */
	public String getBankName() {
		return bankName;
	}

	/**
	 * @param bankName
	 *            the bankName to set
	 */
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	/**
	 * @return the bankAccount
	 */
	public String getBankAccount() {
		return bankAccount;
	}

	/**
	 * @param bankAccount
	 *            the bankAccount to set
	 */
	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	/**
	 * @return the bankIndex
	 */
	public String getBankIndex() {
		return bankIndex;
	}

	/**
	 * @param bankIndex
	 *            the bankIndex to set
	 */
	public void setBankIndex(String bankIndex) {
		this.bankIndex = bankIndex;
	}

	/**
	 * @return the cvv2
	 */
	public String getCvv2() {
		return cvv2;
	}

	/**
	 * @param cvv2
	 *            the cvv2 to set
	 */
	public void setCvv2(String cvv2) {
		this.cvv2 = cvv2;
	}

	/**
	 * @return the cardType
	 */
	public String getCardType() {
		return cardType;
	}

	/**
	 * @param cardType
	 *            the cardType to set
	 */
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	/**
	 * @return the chanIfUse
	 */
	public String getChanIfUse() {
		return chanIfUse;
	}

	/**
	 * @param chanIfUse
	 *            the chanIfUse to set
	 */
	public void setChanIfUse(String chanIfUse) {
		this.chanIfUse = chanIfUse;
	}

	/**
	 * @return the cardHolder
	 */
	public String getCardHolder() {
		return cardHolder;
	}

	/**
	 * @param cardHolder
	 *            the cardHolder to set
	 */
	public void setCardHolder(String cardHolder) {
		this.cardHolder = cardHolder;
	}

	/**
	 * @return the idCardHolder
	 */
	public String getIdCardHolder() {
		return idCardHolder;
	}

	/**
	 * @param idCardHolder
	 *            the idCardHolder to set
	 */
	public void setIdCardHolder(String idCardHolder) {
		this.idCardHolder = idCardHolder;
	}

	/**
	 * @return the valDate
	 */
	public String getValDate() {
		return valDate;
	}

	/**
	 * @param valDate
	 *            the valDate to set
	 */
	public void setValDate(String valDate) {
		this.valDate = valDate;
	}

}
