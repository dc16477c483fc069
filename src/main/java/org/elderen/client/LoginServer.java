/*
 * Builds the server endpoint URLs by joining a page name onto one base address, read per instance
 * from a system property with a built-in default. A base set through the property needs a trailing
 * slash, because page names are appended with no separator.
 */
package org.elderen.client;

/**
 * 说明：服务器地址定义，方便服务器地址修改
 */
public class LoginServer {

	// 可由系统属性 cqcoal.server 指向其他服务器（如本机的替身服务）
	private String server = System.getProperty("cqcoal.server", "http://203.0.113.36:9001/phoneWebService/");

	/**
	 * 获取服务器地址
	 */
	public String getServerUrl() {
		return server;
	}

	/**
	 * 获取登录验证的地址
	 */
	public String getLoginUrl() {
		// With the default base this gives .../phoneWebService/login.jsp.
		return server + "login.jsp";
	}

	/**
	 * 获取判断用户是否被使用地址
	 */
	public String getLoginUsedUrl() {
		return server + "loginUsed.jsp";
	}

	/**
	 * 获取 查询最新的手机端apk版本号地址
	 */
	public String getLastVersionUrl() {
		return server + "LastVersion.jsp";
	}

	/**
	 * 获取 下载apk的地址
	 */
	public String getDownLoadUrl() {
		// A fixed absolute address that ignores the configured base, so overriding the property
		// does not change where downloads come from.
		return "http://www.download.example/admin/phoneclient/DownloadAndroidClient.jsp";
	}
	
	/**
	 * 获取 添加用户消息的地址
	 */
	public String getAddMessageToUser() {
		return server + "addMessageToUser.jsp";
	}
	
	/**
	 * 获取 移动用户消息的地址
	 */
	public String getMoveMessageToUser() {
		return server + "moveMessageToUser.jsp";
	}
	
	/**
	 * 获取 用户消息列表的地址
	 */
	public String getUserMessageList() {
		return server + "userMessageShowList.jsp";
	}
	
	/**
	 * 获取 获取消息类型的地址
	 */
	public String getUserMessageTypeShowList() {
		return server + "userMessageTypeShowList.jsp";
	}
	
	/**
	 * 获取 发送手机验证码
	 */
	public String getIdentifyCodeUrl() {
		return server + "send_identify_code.jsp";
	}
}
