/*
 * Dedupes and orders bank lists and filters bound cards. delMuti keeps one BankInfo per bank id
 * and hands the result to sortByName, while sortByBankname orders BindCardInfo lists. Both sorts
 * compare bank index strings with a Chinese-locale Collator through compairByName, rearranging the
 * given list in place and returning it.
 */
package com.belnofen.nine.pay.plug.utils;

import com.belnofen.nine.pay.plug.beans.BankInfo;
import com.belnofen.nine.pay.plug.beans.BindCardInfo;
import com.belnofen.nine.pay.plug.constant.Data;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BankListUtils {

	/**
	 * 去除相同的银行
	 *
	 * @param inlist
	 *            银行列表
	 * @return 去重并按名称排序后的列表
	 */
	public static List<BankInfo> delMuti(List<BankInfo> inlist) {
		List<BankInfo> retList = new ArrayList<BankInfo>();
		for (BankInfo bankInfo : inlist) {
			// The first entry for an id is kept and later ones are folded into it through jurge;
			// entries with a null id never match, so each of them is kept.
			BankInfo temp = exist(retList, bankInfo.getBankId());
			if (temp == null) {
				retList.add(bankInfo);
			} else {
				// 合并相同的银行
				temp.jurge(bankInfo.getBankType());
			}
		}

		return sortByName(retList);
	}

	public static List<BankInfo> sortByName(List<BankInfo> list) {
		if (list == null || list.size() == 0) {
			return list;
		}
		// For each i, any slot j holding a larger index than slot i is swapped into i, so after
		// this quadratic pass the list is ascending, e.g. [C, A, B] becomes [A, B, C].
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.size(); j++) {
				BankInfo b1 = list.get(i);
				BankInfo b2 = list.get(j);
				if (compairByName(b2.getBankIndex(), b1.getBankIndex()) > 0) {
					list.set(i, b2);
					list.set(j, b1);
				}
			}
		}

		return list;
	}

	public static List<BindCardInfo> sortByBankname(List<BindCardInfo> list) {
		if (list == null || list.size() == 0) {
			return list;
		}
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.size(); j++) {
				BindCardInfo b1 = list.get(i);
				BindCardInfo b2 = list.get(j);
				// The comparison is reversed from sortByName, so this list ends in descending
				// order of bank index.
				if (compairByName(b2.getBankIndex(), b1.getBankIndex()) < 0) {
					list.set(i, b2);
					list.set(j, b1);
				}
			}
		}

		return list;
	}

	public static int compairByName(String first, String second) {
		Comparator<Object> com = Collator.getInstance(Locale.CHINA);
		return com.compare(first, second);
	}

	public static void main(String[] args) {
	}

	private static BankInfo exist(List<BankInfo> list, String bankid) {
		for (BankInfo bankInfo : list) {
			if (bankInfo.getBankId() != null
					&& bankInfo.getBankId().equals(bankid)) {
				return bankInfo;
			}
		}
		return null;
	}
	
	public static List<BindCardInfo>getCards(List<BindCardInfo> cardlist,String bankChan,String cardType){
		// A type equal to Data.BANK_TYPE_DEBIT becomes "DEBIT" and any other non-empty type
		// becomes "CREDIT", the values compared with getCardType below; a null or empty type means
		// no type filter.
		if(cardType!=null&&cardType.equals(Data.BANK_TYPE_DEBIT)){
			cardType="DEBIT";
		}else if(!StringUtils.isNullOrEmpty(cardType)){
			cardType="CREDIT";
		}
		List<BindCardInfo>ret=new ArrayList<BindCardInfo>();
		if(StringUtils.isNullOrEmpty(bankChan)&&StringUtils.isNullOrEmpty(cardType)){
			return cardlist;
		}
		if(!StringUtils.isNullOrEmpty(bankChan)&&!StringUtils.isNullOrEmpty(cardType)){
			for(BindCardInfo card:cardlist){
				if(cardType.equals(card.getCardType())&&bankChan.equals(card.getBankId())){
					ret.add(card);
				}
			}
		}else if(!StringUtils.isNullOrEmpty(bankChan)){
			for(BindCardInfo card:cardlist){
				if(bankChan.equals(card.getBankId())){
					ret.add(card);
				}
			}
		}else if(!StringUtils.isNullOrEmpty(cardType)){
			for(BindCardInfo card:cardlist){
				if(cardType.equals(card.getCardType())){
					ret.add(card);
				}
			}
		}
		return ret;
	}

}
