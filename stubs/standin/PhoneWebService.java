/*
 * 替身：手机端 web 服务（LoginServer 的各 .jsp 地址，含短信发送）与崩溃收集服务器（/cpi/crash），
 * 两者都不可得。在本机一个端口上应答，数据来自 webservice.txt 与收到的请求。
 * 启动：java ... standin.PhoneWebService [端口，默认 9001] [数据文件，默认 stubs/standin/webservice.txt]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneWebService implements HttpHandler {

	private final HttpServer server;
	private int version = 1;
	// 手机号 -> 状态（1 已授权，0 未授权，其他 账号异常）
	private final Map<String, String> users = new HashMap<String, String>();
	// 手机号 -> 已绑定的设备
	private final Map<String, String> devices = new HashMap<String, String>();
	// 类别id -> {名称, 图片, 内容, 顺序, 默认发送}
	private final Map<String, String[]> types = new LinkedHashMap<String, String[]>();
	// 手机号 -> 关注的类别id
	private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	// 消息：{id, 类别id, 标题, 内容, 时间}
	private final List<String[]> messages = new ArrayList<String[]>();
	/** 发出的验证码：手机号 -> 验证码 */
	public final Map<String, String> sentCodes = new ConcurrentHashMap<String, String>();
	/** 收到的崩溃报告：action + " " + 内容 */
	public final List<String> crashReports = new CopyOnWriteArrayList<String>();

	public PhoneWebService(int port, String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			apply(line);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		PhoneWebService service = new PhoneWebService(args.length > 0 ? Integer.parseInt(args[0]) : 9001,
				args.length > 1 ? args[1] : "stubs/standin/webservice.txt");
		System.out.println("替身服务: " + service.url());
	}

	/** web 服务地址，供系统属性 cqcoal.server 使用 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/phoneWebService/";
	}

	/** 崩溃收集服务器地址，供系统属性 testin.collector 使用 */
	public String collectorUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * 加入一行数据，格式见 webservice.txt
	 */
	public synchronized void apply(String line) {
		String[] f = line.split("\\|");
		if (line.startsWith("#") || f.length < 2) {
			return;
		}
		if (f[0].equals("version")) {
			version = Integer.parseInt(f[1]);
		} else if (f[0].equals("user")) {
			users.put(f[1], f[2]);
		} else if (f[0].equals("type")) {
			types.put(f[1], new String[] { f[2], f[3], f[4], f[5], f[6] });
		} else if (f[0].equals("follow")) {
			followed(f[1]).add(f[2]);
		} else if (f[0].equals("message")) {
			messages.add(new String[] { f[1], f[2], f[3], f[4], f[5] });
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String body = read(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		String reply;
		if (path.equals("/cpi/crash")) {
			reply = collect(exchange.getRequestURI().getQuery(), body);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
				}
			}
			reply = answer(path.substring(path.lastIndexOf('/') + 1), params);
		}
		byte[] bytes = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized String answer(String page, Map<String, String> params) {
		String phone = params.get("user_phone");
		String state = users.get(phone);
		String typeId = params.get("type_id");
		boolean known = state != null && types.containsKey(typeId);
		switch (page) {
		case "login.jsp":
			return state == null ? "0" : state;
		case "loginUsed.jsp":
			// 已授权的手机号绑定第一次校验它的设备
			String device = params.get("deviceId");
			if (!"1".equals(state) || device == null) {
				return "0";
			}
			devices.putIfAbsent(phone, device);
			return devices.get(phone).equals(device) ? "1" : "0";
		case "send_identify_code.jsp":
			sentCodes.put(phone, params.get("code"));
			System.out.println("[短信] 发往 " + phone + " 的验证码: " + params.get("code"));
			return "1";
		case "LastVersion.jsp":
			return String.valueOf(version);
		case "addMessageToUser.jsp":
			if (known) {
				followed(phone).add(typeId);
			}
			return known ? "1" : "0";
		case "moveMessageToUser.jsp":
			return known && followed(phone).remove(typeId) ? "1" : "0";
		case "userMessageShowList.jsp":
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><messages>");
			int after = Integer.parseInt(params.get("id"));
			for (String[] m : messages) {
				if (Integer.parseInt(m[0]) > after && state != null && followed(phone).contains(m[1])) {
					xml.append("<message>").append(tag("id", m[0])).append(tag("message_id", m[0]))
							.append(tag("title", m[2])).append(tag("content", m[3])).append(tag("created_time", m[4]))
							.append(tag("picture_name", types.get(m[1])[1])).append("</message>");
				}
			}
			return xml.append("</messages>").toString();
		case "userMessageTypeShowList.jsp":
			// 带 key 为按名称搜索，否则为用户的类别：默认发送的类别与已关注的类别
			String key = params.get("key");
			StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><message_types>");
			for (Map.Entry<String, String[]> e : types.entrySet()) {
				String[] t = e.getValue();
				boolean follows = key == null && state != null && followed(phone).contains(e.getKey());
				if (key != null ? t[0].contains(key) : t[4].equals("1") || follows) {
					list.append("<message_type>").append(tag("type_id", e.getKey())).append(tag("type_name", t[0]))
							.append(tag("picture_name", t[1])).append(tag("type_content", t[2]))
							.append(tag("use_flag", follows ? "1" : "0")).append(tag("order_num", t[3]))
							.append(tag("default_send", t[4])).append("</message_type>");
				}
			}
			return list.append("</message_types>").toString();
		default:
			return null;
		}
	}

	/**
	 * 崩溃收集：能读的报告（JSON）回 {"en":0}，否则 {"en":1}
	 */
	private String collect(String query, String body) {
		String action = query == null ? "" : query.replace("action=", "");
		try {
			Object report = body.trim().startsWith("[") ? new JSONArray(body) : new JSONObject(body);
			crashReports.add(action + " " + report);
			System.out.println("[崩溃收集] " + action + ": " + report);
			return "{\"en\":0}";
		} catch (Exception e) {
			return "{\"en\":1}";
		}
	}

	private Set<String> followed(String phone) {
		Set<String> followed = follows.get(phone);
		if (followed == null) {
			// 默认发送的类别人人都关注，直到取消
			followed = new LinkedHashSet<String>();
			for (Map.Entry<String, String[]> type : types.entrySet()) {
				if (type.getValue()[4].equals("1")) {
					followed.add(type.getKey());
				}
			}
			follows.put(phone, followed);
		}
		return followed;
	}

	private static String tag(String name, String text) {
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + escaped + "</" + name + ">";
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
