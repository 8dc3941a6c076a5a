/*
 * Serves the router's JSON API from one HttpServer per JVM. start() builds it on the first call
 * and runs reset() on every call. /urls lists the single /json-rpc base, and handle() parses the
 * query and any POST body, answering 10003 when the body cannot be parsed. Under the instance
 * lock, a powered-off router answers 503; otherwise call() checks the apikey for every path
 * outside OPEN and dispatches by path on the current State, which reset() and /admin/factoryreset
 * replace whole. Test helpers such as receiveSms and setCalibration change that State directly,
 * and getState reads it back as one object.
 */
package routerstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the MiFi router (a device): its HTTP JSON API on 127.0.0.1:80, GET /urls and the
 * /json-rpc/... calls the app makes, in the {errorCode, errorDesc, result} envelope. It keeps real
 * state: what the app sets is what it later reads. Calls that need a key check the apikey issued at
 * login (10005 when missing, 10006 when not the current one, as after a logout). Its defaults stand in DEFAULTS below.
 */
public class MiFiRouter {

	/** The stand-in's default user, password and figures, also restored by /admin/factoryreset. */
	public static final class DEFAULTS {
		public static final String USER = "admin";
		public static final String PASSWORD = "admin";
		public static final String SOFTWARE_VERSION = "L1761-MIFI_3.23.24_B01_ADD2G";
		public static final String PRODUCT_VERSION = "R.TM9065701.V1.2";
		public static final String MODEL = "MiFi-4G";
		public static final String SN = "SN20141201A1B2";
		public static final String IMEI = "860000000000001";
		public static final String MAC = "00:1E:64:A1:B2:C3";
		public static final String SSID = "MiFi-4G-A1B2";
		public static final String WIFI_PASSWORD = "12345678";
		public static final int SECURITY = 15;
		public static final int MAX_USERS = 5;
		public static final long DATA_LIMIT_MB = 1024;
		public static final long DATA_USAGE = 300L * 1024 * 1024;
		public static final int BATTERY_USED = 35;
		public static final int NET_MODE = 2;
		public static final int PRECAUTION = 80;
		/** the phone running the app reports this MAC (Android 6 and later, Robolectric too) */
		public static final String PHONE_MAC = "02:00:00:00:00:00";
	}

	public static final String HOST = "127.0.0.1";
	private static MiFiRouter instance;

	private final HttpServer server;
	private final UpdateServer update;
	private final SecureRandom random = new SecureRandom();
	private State state = new State();
	private String apikey;
	private boolean poweredOn = true;

	/** Starts the router once per JVM and gives it its defaults. */
	public static synchronized MiFiRouter start() throws IOException {
		if (instance == null) {
			instance = new MiFiRouter(HttpServer.create(new InetSocketAddress(HOST, 80), 0));
		}
		instance.reset();
		return instance;
	}

	private MiFiRouter(HttpServer server) throws IOException {
		this.server = server;
		server.createContext("/urls", ex -> reply(ex, new JSONObject().fluentPut("urls", new JSONArray().fluentAdd("/json-rpc"))));
		server.createContext("/json-rpc/", this::handle);
		update = new UpdateServer();
		server.start();
	}

	public UpdateServer getUpdateServer() {
		return update;
	}

	/** Back to the defaults, with no one logged in and no messages but the default ones. */
	public synchronized void reset() {
		state = new State();
		apikey = null;
		poweredOn = true;
		update.setLatest(1, "", "");
	}

	public synchronized String getApikey() {
		return apikey;
	}

	/** A new SMS arrives at the front of the inbox, which the device lists newest first, unread. */
	public synchronized void receiveSms(String from, String text) {
		state.inbox.add(0, state.message(from, text, 0));
	}

	public synchronized boolean isPoweredOn() {
		return poweredOn;
	}

	/** Switched on or off with its own button: while off it answers nothing but 503. */
	public synchronized void setPoweredOn(boolean on) {
		poweredOn = on;
	}

	/** Automatic calibration on or off, and the SIM's home province, as set earlier. */
	public synchronized void setCalibration(boolean caliFlag, String simProv) {
		state.caliFlag = caliFlag;
		state.simProv = simProv;
		state.simCity = simProv;
	}

	/** The WiFi's security type and password, as set at the device. */
	public synchronized void setWifiSecurity(int security, String password) {
		state.security = security;
		state.wifiPassword = password;
	}

	/** The SIM's data plan, in MB. */
	public synchronized void setDataLimit(long mb) {
		state.dataLimit = mb;
	}

	/** What the router holds now, one flat object: its session, settings, lists and messages. */
	public synchronized JSONObject getState() {
		State s = state;
		return new JSONObject(true).fluentPut("user", s.user).fluentPut("passwordMd5", s.passwordMd5)
				.fluentPut("apikey", apikey).fluentPutAll(s.status()).fluentPutAll(s.wifi())
				.fluentPut("wifiPassword", s.wifiPassword).fluentPut("netMode", s.netMode)
				.fluentPut("dataNotify", s.dataNotify).fluentPut("preCaution", s.preCaution).fluentPut("psMode", s.psMode)
				.fluentPut("psTime", s.psTime).fluentPut("caliFlag", s.caliFlag).fluentPut("calibrating", s.calibrationStartedAt > 0).fluentPut("simProv", s.simProv)
				.fluentPut("simCity", s.simCity).fluentPut("filterMode", s.filterMode).fluentPut("whitelist", s.whitelist)
				.fluentPut("blacklist", s.blacklist).fluentPut("clients", s.clients).fluentPut("inbox", s.inbox)
				.fluentPut("sentbox", s.sentbox).fluentPut("outbox", s.outbox);
	}

	// ------------------------------------------------------------------ state

	private class State {
		String user = DEFAULTS.USER;
		String passwordMd5 = md5(DEFAULTS.PASSWORD);
		long powerOnAt = System.currentTimeMillis();
		String ssid = DEFAULTS.SSID;
		String wifiPassword = DEFAULTS.WIFI_PASSWORD;
		int security = DEFAULTS.SECURITY;
		boolean broadcast = true;
		int mode = 4;
		int maxUserCount = DEFAULTS.MAX_USERS;
		int connectionStatus = 1;
		int simStatus = 0;
		int netMode = DEFAULTS.NET_MODE;
		long dataLimit = DEFAULTS.DATA_LIMIT_MB;
		long dataUsage = DEFAULTS.DATA_USAGE;
		long dataSincePowerOn = 20L * 1024 * 1024;
		int dataNotify = 1;
		int preCaution = DEFAULTS.PRECAUTION;
		boolean psMode = false;
		int psTime = 10;
		boolean caliFlag = false;
		long calibrationStartedAt = 0;
		String simProv = "";
		String simCity = "";
		String filterMode = "none";
		List<JSONObject> whitelist = new ArrayList<>();
		List<JSONObject> blacklist = new ArrayList<>();
		int nextId = 1;
		List<JSONObject> clients = new ArrayList<>();
		List<JSONObject> inbox = new ArrayList<>();
		List<JSONObject> sentbox = new ArrayList<>();
		List<JSONObject> outbox = new ArrayList<>();

		State() {
			clients.add(client("android-phone", "192.168.0.101", DEFAULTS.PHONE_MAC, 1800));
			clients.add(client("小明的MacBook-Air", "192.168.0.102", "3C:15:C2:11:22:33", 5400));
			clients.add(client("iPad", "192.168.0.103", "F0:DB:E2:44:55:66", 600));
			inbox.add(0, message("13800138000", "晚上一起吃饭吗？", 1));
			inbox.add(0, message("10086", "您本月已使用流量300M。", 0));
		}

		/** status: 0 unread, 1 read */
		JSONObject message(String number, String text, int status) {
			return new JSONObject(true).fluentPut("id", nextId++).fluentPut("from", number).fluentPut("to", number)
					.fluentPut("content", b64(text))
					.fluentPut("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
					.fluentPut("status", status);
		}

		JSONObject status() {
			return new JSONObject(true).fluentPut("ssid", ssid).fluentPut("ssidBase64", b64(ssid))
					.fluentPut("powerOnTime", String.valueOf((System.currentTimeMillis() - powerOnAt) / 1000))
					.fluentPut("signalStrength", 4).fluentPut("uploadSpeed", 20480).fluentPut("downloadSpeed", 102400)
					.fluentPut("networkType", networkType())
					.fluentPut("dataUsage", dataUsage).fluentPut("dataSincePowerOn", dataSincePowerOn)
					.fluentPut("dataLimit", dataLimit).fluentPut("roaming", false)
					.fluentPut("connectionStatus", connectionStatus).fluentPut("simStatus", simStatus)
					.fluentPut("macAddress", DEFAULTS.MAC).fluentPut("model", DEFAULTS.MODEL)
					.fluentPut("productVersion", DEFAULTS.PRODUCT_VERSION)
					.fluentPut("softwareVersion", DEFAULTS.SOFTWARE_VERSION).fluentPut("hardwareVersion", "H1.0")
					.fluentPut("imei", DEFAULTS.IMEI).fluentPut("imsi", "460000000000001").fluentPut("sn", DEFAULTS.SN)
					.fluentPut("batteryUsed", DEFAULTS.BATTERY_USED).fluentPut("batteryPercent", 100 - DEFAULTS.BATTERY_USED)
					.fluentPut("batteryStatus", 0).fluentPut("pinCount", 3).fluentPut("pukCount", 10)
					.fluentPut("currentUserCount", clients.size());
		}

		/** The radio's service, whether data is on or off: none without a working SIM, else what its mode prefers. */
		String networkType() {
			if (simStatus == 1 || simStatus == 6) {
				return "noservice";
			}
			return netMode == 8 ? "2G" : netMode == 0 || netMode == 5 || netMode == 7 || netMode == 9 ? "3G" : "4G";
		}

		JSONObject wifi() {
			return new JSONObject(true).fluentPut("ssid", ssid).fluentPut("ssidBase64", b64(ssid))
					.fluentPut("broadcast", broadcast).fluentPut("security", security)
					.fluentPut("password", b64(wifiPassword)).fluentPut("mode", mode)
					.fluentPut("maxUserCount", maxUserCount);
		}

		JSONObject filters() {
			List<JSONObject> list = "whitelist".equals(filterMode) ? whitelist
					: "blacklist".equals(filterMode) ? blacklist : new ArrayList<JSONObject>();
			return new JSONObject(true).fluentPut("mode", filterMode).fluentPut("filters", list);
		}

		JSONObject stat() {
			long up = dataUsage / 5;
			JSONArray history = new JSONArray().fluentAdd(dataUsage);
			return new JSONObject(true).fluentPut("dataUsage", dataUsage).fluentPut("uploadDataUsage", up)
					.fluentPut("downloadDataUsage", dataUsage - up).fluentPut("dataLimit", dataLimit)
					.fluentPut("dataNotify", dataNotify).fluentPut("historyYear", 0).fluentPut("historyMonth", 0)
					.fluentPut("history", history);
		}

		JSONObject calibrationStatus() {
			JSONObject s = new JSONObject(true).fluentPut("status", 0).fluentPut("error", 0).fluentPut("sessionState", 0)
					.fluentPut("sessionSubState", 0).fluentPut("errorDesc", "").fluentPut("sessionStateDesc", "")
					.fluentPut("sessionSubStateDesc", "");
			if (calibrationStartedAt > 0) {
				// one step a second through sessionState 0..6, then the run has succeeded
				long step = (System.currentTimeMillis() - calibrationStartedAt) / 1000;
				s.fluentPut("status", step > 6 ? 2 : 1).fluentPut("sessionState", Math.min(step, 6));
			}
			return s;
		}
	}

	private static JSONObject client(String hostname, String ip, String mac, long seconds) {
		return new JSONObject(true).fluentPut("hostname", hostname).fluentPut("ip", ip)
				.fluentPut("macAddress", mac).fluentPut("connectionDuration", seconds);
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath().substring("/json-rpc".length());
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		JSONObject body = new JSONObject();
		if ("POST".equals(ex.getRequestMethod())) {
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			try {
				if (!text.isEmpty()) {
					body = JSON.parseObject(text);
				}
			} catch (RuntimeException e) {
				reply(ex, error("10003", "请求参数解析错误"));
				return;
			}
		}
		JSONObject reply;
		synchronized (this) {
			if (!poweredOn) {
				ex.sendResponseHeaders(503, -1);
				ex.close();
				return;
			}
			reply = call(path, query, body);
		}
		reply(ex, reply);
	}

	private static final List<String> OPEN = java.util.Arrays.asList("/status", "/admin/login", "/admin/factoryreset");

	private JSONObject call(String path, Map<String, String> q, JSONObject b) {
		State s = state;
		if (!OPEN.contains(path)) {
			String key = q.get("apikey");
			if (key == null || key.isEmpty() || "null".equals(key)) {
				return error("10005", "用户未登录");
			}
			if (!key.equals(apikey)) {
				return error("10006", "APIKEY错误");
			}
		}
		switch (path) {
		case "/status":
			return ok(s.status());
		case "/admin/login":
			if (!s.user.equals(b.getString("username")) || !s.passwordMd5.equalsIgnoreCase(String.valueOf(b.getString("password")))) {
				return error("20101", "用户名或密码错误");
			}
			return ok(new JSONObject().fluentPut("apikey", newKey()));
		case "/admin/logout":
			apikey = null;
			return ok(new JSONObject());
		case "/admin/changepassword": {
			// one client sends MD5 hex, the other plain text: either form of the old one is accepted
			String old = String.valueOf(b.getString("oldpassword"));
			if (!s.passwordMd5.equalsIgnoreCase(old) && !s.passwordMd5.equals(md5(old))) {
				return error("20103", "修改密码失败");
			}
			String now = String.valueOf(b.getString("newpassword"));
			s.passwordMd5 = now.matches("[0-9a-fA-F]{32}") ? now.toLowerCase() : md5(now);
			return ok(new JSONObject().fluentPut("apikey", newKey()));
		}
		case "/admin/factoryreset":
			state = new State();
			return ok(new JSONObject());
		case "/shutdown":
			poweredOn = false;
			// falls through: the session and the counters since power-on end
		case "/reboot":
			apikey = null;
			s.powerOnAt = System.currentTimeMillis();
			s.dataSincePowerOn = 0;
			s.calibrationStartedAt = 0;
			return ok(new JSONObject());
		case "/flashinfo":
			return ok(new JSONObject().fluentPut("makerCode", 0x2c).fluentPut("deviceCode", 0xaa));
		case "/wifi/status":
			return ok(s.wifi());
		case "/wifi/set":
			return setWifi(s, b);
		case "/filter/list":
			return ok(s.filters());
		case "/filter/add": {
			String mode = b.getString("mode");
			if (!"none".equals(mode) && !"whitelist".equals(mode) && !"blacklist".equals(mode)) {
				return error("20204", "添加黑名单失败");
			}
			s.filterMode = mode;
			List<JSONObject> list = "whitelist".equals(mode) ? s.whitelist : s.blacklist;
			JSONArray add = b.getJSONArray("filters");
			for (int i = 0; add != null && !"none".equals(mode) && i < add.size(); i++) {
				JSONObject f = add.getJSONObject(i);
				if (find(list, "macAddress", f.getString("macAddress")) == null) {
					list.add(new JSONObject(true).fluentPut("id", s.nextId++).fluentPut("macAddress", f.getString("macAddress"))
							.fluentPut("hostname", f.getString("hostname")));
				}
			}
			return ok(s.filters());
		}
		case "/filter/remove": {
			JSONArray ids = b.getJSONArray("filters");
			for (int i = 0; ids != null && i < ids.size(); i++) {
				Object id = ids.getInteger(i);
				if (!s.whitelist.remove(find(s.whitelist, "id", id)) && !s.blacklist.remove(find(s.blacklist, "id", id))) {
					return error("20205", "删除黑名单失败");
				}
			}
			return ok(s.filters());
		}
		case "/dhcp/status":
			return ok(new JSONObject(true).fluentPut("enabled", true).fluentPut("ip", "192.168.0.1")
					.fluentPut("subnetMask", "255.255.255.0").fluentPut("ipAddressRange", "192.168.0.100-192.168.0.200")
					.fluentPut("dns", "192.168.0.1").fluentPut("dhcpLeaseTime", "86400").fluentPut("clients", s.clients));
		case "/dhcp/kickout":
			if (!s.clients.remove(find(s.clients, "macAddress", b.getString("macAddress")))) {
				return error("20304", "设置DHCP信息失败");
			}
			return ok(new JSONObject().fluentPut("clients", s.clients));
		case "/network/get":
			return ok(new JSONObject().fluentPut("netMode", s.netMode));
		case "/network/set": {
			int mode = b.getIntValue("netMode");
			if (mode < 0 || mode > 9) {
				return error("10007", "请求数据错误");
			}
			s.netMode = mode;
			return ok(new JSONObject().fluentPut("netMode", s.netMode));
		}
		case "/mobiledata/switch":
			s.connectionStatus = b.getIntValue("mobileData") == 1 ? 1 : 0;
			return ok(new JSONObject().fluentPut("mobileData", s.connectionStatus));
		case "/mobiledata/speed":
			return s.connectionStatus == 1 ? ok(new JSONObject().fluentPut("uploadSpeed", 20480).fluentPut("downloadSpeed", 102400))
					: error("20306", "获取速度信息失败");
		case "/mobiledata/overall": {
			long total = s.dataLimit * 1024 * 1024;
			return ok(new JSONObject(true).fluentPut("total", total).fluentPut("used", s.dataUsage)
					.fluentPut("remaining", Math.max(0, total - s.dataUsage)));
		}
		case "/mobiledata/time": {
			long current = (System.currentTimeMillis() - s.powerOnAt) / 1000;
			return ok(new JSONObject(true).fluentPut("tmCurrent", current).fluentPut("tmTotal", 360000 + current)
					.fluentPut("tmMonth", 36000));
		}
		case "/mobiledata/stat":
			return ok(s.stat());
		case "/mobiledata/sync":
			s.dataNotify = b.getIntValue("dataNotify") == 1 ? 1 : 0;
			if (b.containsKey("dataUsage")) {
				s.dataUsage = b.getLongValue("dataUsage");
			}
			if (b.containsKey("dataLimit")) {
				s.dataLimit = b.getLongValue("dataLimit");
			}
			return ok(s.stat());
		case "/precaution/get":
			return ok(new JSONObject().fluentPut("preCaution", s.preCaution));
		case "/precaution/set": {
			int value = b.getIntValue("preCaution");
			if (value < 0 || value > 100) {
				return error("10007", "请求数据错误");
			}
			s.preCaution = value;
			return ok(new JSONObject().fluentPut("preCaution", s.preCaution));
		}
		case "/ps/set":
			s.psMode = b.getBooleanValue("psMode");
			s.psTime = b.getIntValue("psTime");
			// falls through to the same reply
		case "/ps/get":
			return ok(new JSONObject().fluentPut("psMode", s.psMode).fluentPut("psTime", s.psTime));
		case "/calibration/set":
			s.caliFlag = b.getBooleanValue("caliFlag");
			// falls through to the same reply
		case "/calibration/get":
			return ok(new JSONObject().fluentPut("caliFlag", s.caliFlag).fluentPut("calibrating", s.calibrationStartedAt > 0));
		case "/calibration/run":
			if (!s.caliFlag || s.connectionStatus != 1 || s.simProv.isEmpty()) {
				return error("20307", "校准条件不满足");
			}
			s.calibrationStartedAt = System.currentTimeMillis();
			return ok(new JSONObject()).fluentPut("errorDesc", "success");
		case "/calibration/status":
			return ok(s.calibrationStatus());
		case "/location/set":
			s.simProv = String.valueOf(b.getString("simProv"));
			s.simCity = String.valueOf(b.getString("simCity"));
			// falls through to the same reply
		case "/location/get":
			return ok(new JSONObject().fluentPut("simProv", s.simProv).fluentPut("simCity", s.simCity));
		case "/time/current":
			return ok(new JSONObject().fluentPut("autoSync", true).fluentPut("currentTime", System.currentTimeMillis() / 1000));
		case "/sms/state": {
			int unread = 0;
			for (JSONObject m : s.inbox) {
				unread += m.getIntValue("status") == 0 ? 1 : 0;
			}
			return ok(new JSONObject(true).fluentPut("inbox_total", s.inbox.size()).fluentPut("sentbox_total", s.sentbox.size())
					.fluentPut("outbox_total", s.outbox.size()).fluentPut("drafsbox_total", 0).fluentPut("inbox_unread", unread));
		}
		case "/sms/get": {
			List<JSONObject> box = mailbox(s, q.get("mailbox"));
			if (box == null) {
				return error("20401", "获取短信失败");
			}
			int offset = Math.min(box.size(), Integer.parseInt(q.getOrDefault("offset", "0")));
			int count = Integer.parseInt(q.getOrDefault("count", "250"));
			return ok(new JSONObject(true).fluentPut("offset", offset).fluentPut("total", box.size())
					.fluentPut("messages", box.subList(offset, Math.min(box.size(), offset + count))));
		}
		case "/sms/send": {
			if (s.simStatus == 1 || s.simStatus == 6) {
				return error("20403", "短信发送失败");
			}
			s.sentbox.add(s.message(b.getString("to"), "", 1).fluentPut("content", b.getString("content")));
			return ok(new JSONObject());
		}
		case "/sms/markread": {
			JSONObject m = find(s.inbox, "id", b.getInteger("id"));
			if (m == null) {
				return error("20404", "设置短信信息失败");
			}
			m.put("status", 1);
			return ok(new JSONObject());
		}
		case "/sms/remove": {
			List<JSONObject> box = mailbox(s, b.getString("mailbox"));
			if (box == null || !box.remove(find(box, "id", b.getInteger("id")))) {
				return error("20405", "删除短信失败");
			}
			return ok(new JSONObject());
		}
		default:
			return error("10002", "不支持的URL");
		}
	}

	private JSONObject setWifi(State s, JSONObject b) {
		String ssid = b.containsKey("ssidBase64") ? new String(Base64.getDecoder().decode(b.getString("ssidBase64")), StandardCharsets.UTF_8)
				: b.getString("ssid");
		String password = b.getString("password") == null ? s.wifiPassword
				: new String(Base64.getDecoder().decode(b.getString("password")), StandardCharsets.UTF_8);
		int security = b.containsKey("security") ? b.getIntValue("security") : s.security;
		int max = b.containsKey("maxUserCount") ? b.getIntValue("maxUserCount") : s.maxUserCount;
		if (ssid == null || ssid.isEmpty() || max < 1 || max > 10 || !passwordFits(security, password)) {
			return error("20202", "设置WIFI失败");
		}
		s.ssid = ssid;
		s.wifiPassword = password;
		s.security = security;
		s.maxUserCount = max;
		s.broadcast = b.containsKey("broadcast") ? b.getBooleanValue("broadcast") : s.broadcast;
		s.mode = b.containsKey("mode") ? b.getIntValue("mode") : s.mode;
		return ok(s.wifi());
	}

	/** open: no password; WEP keys of 5, 10, 13 or 26; WPA 8 to 64 */
	private static boolean passwordFits(int security, String password) {
		int n = password.length();
		switch (security) {
		case 0:
			return n == 0;
		case 1: case 5:
			return n == 5;
		case 2: case 6:
			return n == 10;
		case 3: case 7:
			return n == 13;
		case 4: case 8:
			return n == 26;
		default:
			return n >= 8 && n <= 64;
		}
	}

	private static List<JSONObject> mailbox(State s, String name) {
		return "inbox".equals(name) ? s.inbox : "sentbox".equals(name) ? s.sentbox : "outbox".equals(name) ? s.outbox : null;
	}

	private static JSONObject find(List<JSONObject> list, String key, Object value) {
		for (JSONObject o : list) {
			if (value != null && String.valueOf(value).equalsIgnoreCase(o.getString(key))) {
				return o;
			}
		}
		return null;
	}

	private String newKey() {
		apikey = String.format("%032x", new java.math.BigInteger(128, random));
		return apikey;
	}

	private static JSONObject ok(JSONObject result) {
		return new JSONObject(true).fluentPut("errorCode", "0").fluentPut("errorDesc", "").fluentPut("result", result);
	}

	private static JSONObject error(String code, String desc) {
		return new JSONObject(true).fluentPut("errorCode", code).fluentPut("errorDesc", desc);
	}

	static void reply(HttpExchange ex, Object json) throws IOException {
		byte[] data = JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	static String b64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new java.math.BigInteger(1, d));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
