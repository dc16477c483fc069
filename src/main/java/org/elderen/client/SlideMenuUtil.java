package org.elderen.client;

/**
 * 说明：项目中slidemenu公共区域 
 */
public class SlideMenuUtil
{

	/**
	 * 滑出菜单按钮的计数
	 */
	public int count = 0;

	/**
	 * 消息标识
	 */
	public static String ITEM_MESSAGE = "消息";

	/**
	 *  消息类别标识
	 */
	public static String ITEM_MESSAGE_TYPE = "类别";

	/**
	 * 我的标识
	 */
	public static String ITEM_MY = "我的";

}
