/*
 * Carries one message category as filled in by PullMessageParser from a message_type element, one
 * field per child tag. Only type_id is numeric; the flags and the order stay as the text the
 * server sent.
 */
package org.elderen.client;

/**
 * 说明：接受服务器消息类型实体
 */
public class MessageTypeEntity {
	// 类别id
	private int type_id;

	// 类别名称
	private String type_name;

	// 图片名称
	private String picture_name;

	// 类别内容
	private String type_content;

	// 是否使用
	private String use_flag;

	// 顺序
	private String order_num;

	// 是否默认发送
	private String default_send;

	public int getType_id() {
		return type_id;
	}

	/**
	 * Receives a value already parsed with Integer.parseInt, so non-numeric type_id text fails in
	 * the parser, not here.
	 */
	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getPicture_name() {
		return picture_name;
	}

	public void setPicture_name(String picture_name) {
		this.picture_name = picture_name;
	}

	public String getType_content() {
		return type_content;
	}

	public void setType_content(String type_content) {
		this.type_content = type_content;
	}

	public String getUse_flag() {
		return use_flag;
	}

	public void setUse_flag(String use_flag) {
		this.use_flag = use_flag;
	}

	public String getOrder_num() {
		return order_num;
	}

	/**
	 * Kept as text, so if compared as strings "10" sorts before "9".
	 */
	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getDefault_send() {
		return default_send;
	}

	public void setDefault_send(String default_send) {
		this.default_send = default_send;
	}

}
