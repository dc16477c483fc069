/*
 * Carries one message from the server as plain fields with getters and setters.
 * NotificationService reads every field to store a notification row, passing message_id as a
 * string. It also uses title and message as the notification text.
 */
package org.elderen.client;

/**
 * 说明：接受服务器消息实体
 */
public class MessageEntity {
	// 消息记录id
	private int id;

	// 消息id
	private int message_id;

	// 标题
	private String title;

	// 内容
	private String message;

	// 发布时间
	private String created_time;

	// 图片名称
	private String picture_name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMessage_id() {
		return message_id;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getPicture_name() {
		return picture_name;
	}

	public void setPicture_name(String picture_name) {
		this.picture_name = picture_name;
	}

}
