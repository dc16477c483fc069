/*
 * Wraps each phone web service call as a form POST through one DefaultHttpClient. Every public
 * method takes its URL from LoginServer, passes its arguments to post as name and value pairs, and
 * returns the trimmed reply body or parses it to an int. post returns null on any failure, so
 * callers that get a String must handle null. The int methods then throw NumberFormatException
 * from Integer.parseInt.
 */
package org.elderen.client;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 说明：与手机端 web 服务交互，每个方法对应 LoginServer 的一个地址，返回服务器的应答
 */
public class Login {

	private static final String LOGTAG = LogUtil.makeLogTag(Login.class);

	/**
	 * Supplied by the caller and reused for every request this object makes.
	 */
	private DefaultHttpClient httpClient;

	private LoginServer loginServer = new LoginServer();

	public Login(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * 登录验证：0 未授权，1 登录成功，其他 账号异常
	 */
	public int getLoginInfo(String user_phone) {
		// post trims the body, so a reply such as "1\n" still parses to 1.
		return Integer.parseInt(post(loginServer.getLoginUrl(), "user_phone", user_phone));
	}

	/**
	 * 由服务器向手机发送验证码
	 */
	public String sendIdentifyCode(String user_phone, String code) {
		return post(loginServer.getIdentifyCodeUrl(), "user_phone", user_phone, "code", code);
	}

	/**
	 * 手机号与设备仍是有效登录时返回 "1"
	 */
	public String getLoginUsedInfo(String user_phone, String deviceId) {
		return post(loginServer.getLoginUsedUrl(), "user_phone", user_phone, "deviceId", deviceId);
	}

	/**
	 * 服务器上最新的 apk 版本号
	 */
	public int getRemoteVersion() {
		// No parameters are sent: the empty varargs array builds an empty form.
		return Integer.parseInt(post(loginServer.getLastVersionUrl()));
	}

	/**
	 * 获取 id 之后的用户消息（XML）
	 */
	public String getUserMessageShowList(String user_phone, String id) {
		return post(loginServer.getUserMessageList(), "user_phone", user_phone, "id", id);
	}

	/**
	 * 获取用户的消息类别（XML）
	 */
	public String getUserMessageTypeShowList(String user_phone) {
		return post(loginServer.getUserMessageTypeShowList(), "user_phone", user_phone);
	}

	/**
	 * 按名称搜索消息类别（XML）
	 */
	public String getMessageTypeShowList(String key) {
		return post(loginServer.getUserMessageTypeShowList(), "key", key);
	}

	/**
	 * 关注消息类别，成功返回 "1"
	 */
	public String getAddMessageToUser(String user_phone, String type_id) {
		return post(loginServer.getAddMessageToUser(), "user_phone", user_phone, "type_id", type_id);
	}

	/**
	 * 取消关注消息类别，成功返回 "1"
	 */
	public String getMoveMessageToUser(String user_phone, String type_id) {
		return post(loginServer.getMoveMessageToUser(), "user_phone", user_phone, "type_id", type_id);
	}

	/**
	 * 以表单 POST 参数（名、值交替），请求失败时返回 null
	 */
	private String post(String url, String... params) {
		// Parameters come in name, value order, so the loop steps by two. For example,
		// ("user_phone", "13800000001", "id", "5") gives two pairs. An odd count makes params[i +
		// 1] throw inside the try, so the call returns null.
		try {
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (int i = 0; i < params.length; i += 2) {
				pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			// The body is read before the status check, so the entity is consumed even for a
			// non-200 reply.
			String result = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return result;
			}
			Log.w(LOGTAG, url + " -> " + response.getStatusLine());
		} catch (Exception e) {
			Log.e(LOGTAG, url, e);
		}
		return null;
	}
}
