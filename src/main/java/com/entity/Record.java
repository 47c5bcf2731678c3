/*
 * Holds one record read by Gson; @SerializedName maps JSON keys such as sid onto id, and nflag
 * stays private, read only through getBFlag.
 */
package com.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Record implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	public String fee;
	@Expose
	@SerializedName("flag")
	public String flag;
	@Expose
	@SerializedName("sid")
	public String id;
	@Expose
	@SerializedName("over")
	public String over;
	@Expose
	@SerializedName("adate")
	public String adate;
	@Expose
	@SerializedName("income")
	public String income;
	@Expose
	public String rates;
	@Expose
	@SerializedName("nflag")
	private String nflag;
	
	@Expose
	public String rtype;
	
	public boolean getBFlag(){
		// Case-sensitive: only the exact string True gives true; null, true or False all give
		// false.
		return nflag == null ? false : "True".equals(nflag);
	}
}
