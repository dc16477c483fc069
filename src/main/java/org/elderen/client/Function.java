/*
 * Turns a null string into an empty one and passes any other string through unchanged.
 */
package org.elderen.client;

/**
 * 说明：公共方法
 */
public class Function {

	/**
	 * 空字符串处理：null 返回 ""
	 */
	public String CheckNull(String str) {
		return str == null ? "" : str;
	}
}
