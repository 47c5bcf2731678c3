/*
 * String fields for one withdrawal option, all marked @Expose for Gson.
 */
package com.entity;

import com.google.gson.annotations.Expose;

public class Withdraw {
	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public String wmin;
	@Expose
	public String wmax;
	@Expose
	public String over;
}
