/*
 * Turns an XML string into a list of message entities or a list of message-type entities with a
 * pull parser, one method per list. Both walk the events the same way: the list is created on the
 * start-document event, a new entity begins at the wrapper start tag, each known child tag
 * advances one event to hand its text to a setter, and the wrapper's end tag appends the entity
 * and clears the slot. Tags outside the if-else chains are passed over.
 */
package org.elderen.client;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 说明：Pull解析XML 
 * 
 */
public class PullMessageParser {

	/**
	 * 解析消息对象集合
	 */
	public List<MessageEntity> getMessagesList(String xml) throws Exception {
		// Null until the start-document event, which a freshly set parser reports first, so the
		// list exists before any end tag is handled.
		List<MessageEntity> messageList = null;
		MessageEntity message = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(new StringReader(xml));
		// 产生第一个事件
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {// 只要不是文档末尾，就执行循环
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				messageList = new ArrayList<MessageEntity>();
				break;
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("message")) {
					message = new MessageEntity();
				} else if (xmlPullParser.getName().equals("id")) {
					// Moves onto the text inside the tag, so <id>42</id> yields 42; the loop's own
					// next() then reaches the </id> end tag, which the END_TAG case ignores.
					eventType = xmlPullParser.next();
					message.setId(Integer.parseInt(xmlPullParser.getText()));
				} else if (xmlPullParser.getName().equals("title")) {
					eventType = xmlPullParser.next();
					message.setTitle(xmlPullParser.getText());
				} else if (xmlPullParser.getName().equals("content")) {
					eventType = xmlPullParser.next();
					message.setMessage(xmlPullParser.getText());
				} else if (xmlPullParser.getName().equals("created_time")) {
					eventType = xmlPullParser.next();
					message.setCreated_time(xmlPullParser.getText());
				} else if (xmlPullParser.getName().equals("message_id")) {
					eventType = xmlPullParser.next();
					message.setMessage_id(Integer.parseInt(xmlPullParser
							.getText()));
				} else if (xmlPullParser.getName().equals("picture_name")) {
					eventType = xmlPullParser.next();
					message.setPicture_name(xmlPullParser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				if (xmlPullParser.getName().equals("message")) {
					// Only the closing message tag commits the entity; clearing it afterwards
					// keeps each entity tied to one element.
					messageList.add(message);
					message = null;
				}
				break;
			}
			eventType = xmlPullParser.next();// 手动的向下移动事件
		}
		// A document with no message elements gives an empty list, not null.
		return messageList;
	}

	/**
	 * 解析消息类型对象集合
	 */
	public List<MessageTypeEntity> getMessageTypeList(String xml)
			throws Exception {
		List<MessageTypeEntity> messageTypeList = null;
		MessageTypeEntity messageType = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(new StringReader(xml));
		// 产生第一个事件
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {// 只要不是文档末尾，就执行循环
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				messageTypeList = new ArrayList<MessageTypeEntity>();
				break;
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("message_type")) {
					messageType = new MessageTypeEntity();
				} else if (xmlPullParser.getName().equals("type_id")) {
					eventType = xmlPullParser.next();// 获取type_id里面的值
					// type_id is the only category field converted to a number; the other fields
					// are stored as raw text.
					messageType
							.setType_id(Integer.parseInt(xmlPullParser.getText()));
				} else if (xmlPullParser.getName().equals("type_name")) {
					eventType = xmlPullParser.next();// 获取type_name里面的值
					messageType.setType_name(xmlPullParser.getText());
				} else if (xmlPullParser.getName().equals("picture_name")) {
					eventType = xmlPullParser.next();// 获取picture_name里面的值
					messageType.setPicture_name(xmlPullParser.getText());
				} else if (xmlPullParser.getName().equals("type_content")) {
					eventType = xmlPullParser.next();// 获取type_content里面的值
					messageType.setType_content(xmlPullParser.getText());
				} else if (xmlPullParser.getName().equals("use_flag")) {
					eventType = xmlPullParser.next();// 获取use_flag里面的值
					messageType.setUse_flag(xmlPullParser.getText());
				} else if (xmlPullParser.getName().equals("default_send")) {
					eventType = xmlPullParser.next();// 获取default_send里面的值
					messageType.setDefault_send(xmlPullParser.getText());
				} else if (xmlPullParser.getName().equals("order_num")) {
					eventType = xmlPullParser.next();// 获取order_num里面的值
					messageType.setOrder_num(xmlPullParser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				// 如果遇到了结束标签</message_type>,则添加内容到集合
				if (xmlPullParser.getName().equals("message_type")) {
					// Same commit rule as for messages: each </message_type> appends one entity,
					// so the list keeps document order.
					messageTypeList.add(messageType);
					messageType = null;
				}
				break;
			}
			eventType = xmlPullParser.next();// 手动的向下移动事件
		}
		// As with messages, a document with no message_type elements returns an empty list.
		return messageTypeList;
	}
}
