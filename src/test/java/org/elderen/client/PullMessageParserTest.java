/*
 * Checks that PullMessageParser turns the two XML list formats into entity lists. Each message or
 * message_type element becomes one entity, in document order, and each child tag's text is copied
 * into the matching field.
 */
package org.elderen.client;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullMessageParserTest {

	@Test
	public void readsEveryNoticeWithItsFields() throws Exception {
		// The first document has an XML declaration and a title containing &amp;, so this also
		// checks that the parser returns the unescaped text "煤价 & 运价".
		List<MessageEntity> messages = new PullMessageParser().getMessagesList("<?xml version=\"1.0\" encoding=\"UTF-8\"?><messages>"
				+ "<message><id>7</id><message_id>70</message_id><title>煤价 &amp; 运价</title><content>上涨</content>"
				+ "<created_time>2014-06-06 08:00</created_time><picture_name>ship.png</picture_name></message>"
				+ "<message><id>8</id><message_id>80</message_id><title>停航</title><content>大雾</content>"
				+ "<created_time>2014-06-07 08:00</created_time><picture_name>news.png</picture_name></message></messages>");
		assertEquals(2, messages.size());
		MessageEntity first = messages.get(0);
		// Joining all six getters into one string checks every field in a single assertion. The
		// order is id, message_id, title, content (read back through getMessage), created_time and
		// picture_name.
		assertEquals("7 70 煤价 & 运价 上涨 2014-06-06 08:00 ship.png", first.getId() + " " + first.getMessage_id() + " " + first.getTitle()
				+ " " + first.getMessage() + " " + first.getCreated_time() + " " + first.getPicture_name());
		// The second element must come second, which shows that document order is kept.
		assertEquals("停航", messages.get(1).getTitle());
		// A root element with no children gives an empty list, not null.
		assertEquals(0, new PullMessageParser().getMessagesList("<messages></messages>").size());
	}

	@Test
	public void readsEveryMessageTypeWithItsFields() throws Exception {
		List<MessageTypeEntity> types = new PullMessageParser().getMessageTypeList("<message_types><message_type><type_id>2</type_id>"
				+ "<type_name>船舶动态</type_name><picture_name>ship.png</picture_name><type_content>到港</type_content>"
				+ "<use_flag>1</use_flag><order_num>2</order_num><default_send>0</default_send></message_type></message_types>");
		MessageTypeEntity type = types.get(0);
		// The list size leads the joined string, so this assertion also checks that exactly one
		// type was read, next to all seven fields of that type.
		assertEquals("1 2 船舶动态 ship.png 到港 1 2 0", types.size() + " " + type.getType_id() + " " + type.getType_name() + " "
				+ type.getPicture_name() + " " + type.getType_content() + " " + type.getUse_flag() + " " + type.getOrder_num() + " "
				+ type.getDefault_send());
	}
}
