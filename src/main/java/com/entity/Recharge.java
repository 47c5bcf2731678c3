/*
 * Plain holder of public string fields that GainRequestSnTask reads to build and sign its payment
 * request.
 */
package com.entity;

public class Recharge {
	public String id;
	public String name;
	public String rates;
	public String merName;
	public String merNo;
	public String merurl;
	public String autourl;
	public String merKey;
	public String merAccount;
	public String rmin;
	public String rmax;
    public String rname;
}
