/*
 * Gson reply whose flag defaults to False and whose message getMsg never returns as null.
 */
package com.entity;

import com.google.gson.annotations.Expose;

public class Response {
	public boolean getBflag(){
		return flag != null && "True".equals(flag);
	}
	public String getMsg(){
		return msg == null ? "" : msg;
	}
	
	@Expose
	public String flag = "False";
	@Expose
	public String msg;
}
