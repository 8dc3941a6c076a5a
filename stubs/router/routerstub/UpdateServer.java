package routerstub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the app store's update server (http://update.appstore.example/AppStore/getIsUpdate),
 * served by the router stand-in's server on 127.0.0.1:80; the run maps the host name there (jdk.net.hosts.file).
 * It answers from the latest version it holds: newer than the caller's vercode gives errno "0" with
 * that version's message and url in data[0], otherwise an empty data array.
 */
public class UpdateServer {
	private int versionCode = 1;
	private String message = "";
	private String url = "";

	public UpdateServer(HttpServer server) {
		server.createContext("/AppStore/getIsUpdate", ex -> {
			int vercode = Integer.parseInt(MiFiRouter.query(ex.getRequestURI().getRawQuery()).getOrDefault("vercode", "0"));
			JSONArray data = new JSONArray();
			synchronized (this) {
				if (versionCode > vercode) {
					data.add(new JSONObject(true).fluentPut("message", message).fluentPut("url", url));
				}
			}
			MiFiRouter.reply(ex, new JSONObject(true).fluentPut("errno", "0").fluentPut("data", data));
		});
	}

	/** the latest version this server holds */
	public synchronized void setLatest(int versionCode, String message, String url) {
		this.versionCode = versionCode;
		this.message = message;
		this.url = url;
	}
}
