/*
 * Builds log tags by prefixing a class's simple name, so Login logs under "cqcoal_Login".
 */
package org.elderen.client;

/**
 * 说明：日志标签
 */
public class LogUtil {

	public static String makeLogTag(Class<?> cls) {
		return "cqcoal_" + cls.getSimpleName();
	}
}
