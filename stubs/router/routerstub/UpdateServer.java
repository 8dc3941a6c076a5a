package routerstub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the app store's update server (https://update.appstore.example/AppStore/getIsUpdate),
 * on 127.0.0.1:443; the run maps the host name there (jdk.net.hosts.file). Its certificate is
 * self-signed, made for the run by the JDK's keytool, and the test phone is given it as trusted.
 * It answers from the latest version it holds: newer than the caller's vercode gives errno "0" with
 * that version's message and url in data[0], otherwise an empty data array.
 */
public class UpdateServer {
	public static final String HOST = "update.appstore.example";
	/** its key and certificate, made once a run, for the phone to trust */
	public static final File KEYSTORE = new File(System.getProperty("java.io.tmpdir"),
			"update-stand-in-" + ProcessHandle.current().pid() + ".p12");
	public static final char[] KEYSTORE_PASSWORD = "stand-in".toCharArray();
	private int versionCode = 1;
	private String message = "";
	private String url = "";

	public UpdateServer() throws IOException {
		try {
			if (!KEYSTORE.exists()) {
				Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
						"-alias", "update", "-keyalg", "RSA", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
						"-validity", "30", "-storetype", "PKCS12", "-keystore", KEYSTORE.getPath(),
						"-storepass", new String(KEYSTORE_PASSWORD)).inheritIO().start();
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
				KEYSTORE.deleteOnExit();
			}
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(KEYSTORE)) {
				keyStore.load(in, KEYSTORE_PASSWORD);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, KEYSTORE_PASSWORD);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), null, null);
			HttpsServer server = HttpsServer.create(new InetSocketAddress(MiFiRouter.HOST, 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(tls));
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
			server.start();
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	/** the latest version this server holds */
	public synchronized void setLatest(int versionCode, String message, String url) {
		this.versionCode = versionCode;
		this.message = message;
		this.url = url;
	}
}
