/*
 * Serializable menu entry holding a title, a resId and an id.
 */
package com.entity;

import java.io.Serializable;

public final class SMMenu implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title;
	public int resId;
	public String id;
}
