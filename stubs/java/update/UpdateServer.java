package update;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in of the app's update server (https://updates.example/update/bss/phone/android/), for runs
 * and tests, since the real one cannot be had here. It answers as an HTTPS proxy would: the app
 * keeps its own url and the JVM is pointed at this server with -Dhttps.proxyHost=127.0.0.1
 * -Dhttps.proxyPort=PORT, and trusts its certificate (made once a JVM by the JDK's keytool, for
 * updates.example) with -Djavax.net.ssl.trustStore=KEYSTORE -Djavax.net.ssl.trustStorePassword=
 * changeit. It serves the version file (any path ending .xml)
 * &lt;update&gt;&lt;version&gt;N&lt;/version&gt;&lt;name&gt;..&lt;/name&gt;&lt;url&gt;..apk&lt;/url&gt;&lt;/update&gt;
 * and the apk it names (any path ending .apk: a few bytes, no real package).
 *
 * Run on its own: java stubs/java/update/UpdateServer.java PORT VERSION (it prints KEYSTORE)
 * Tests make one in their JVM (port 0 takes a free port, see port()), set version, start(), stop().
 */
public class UpdateServer {
	public static final String BASE = "https://updates.example/update/bss/phone/android/";

	public volatile int version;
	public volatile String name = "2.0";
	/**
	 * These bytes are not a valid Android package, so an install of the downloaded file fails,
	 * unlike the apk the real server names.
	 */
	public final byte[] apk = "PK stand-in apk".getBytes(StandardCharsets.US_ASCII);
	/** 请求过的路径 */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public static final String PASSWORD = "changeit";
	private static File keystore;

	private final HttpsServer server;
	private final ServerSocket proxy;

	public UpdateServer(int port, int version) throws Exception {
		this.version = version;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore())) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", this::handle);
		proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** 本 JVM 的证书库（updates.example 的自签证书），客户端以它为 trustStore */
	public static synchronized File keystore() throws Exception {
		if (keystore == null) {
			File f = File.createTempFile("updates", ".p12");
			f.delete();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "updates", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=updates.example",
					"-ext", "SAN=dns:updates.example", "-keystore", f.getPath(), "-storepass", PASSWORD,
					"-keypass", PASSWORD).inheritIO().start();
			if (p.waitFor() != 0)
				throw new IOException("keytool failed");
			f.deleteOnExit();
			keystore = f;
		}
		return keystore;
	}

	public void start() {
		server.start();
		Thread t = new Thread(() -> {
			while (!proxy.isClosed()) {
				try {
					tunnel(proxy.accept());
				} catch (IOException e) {
					// 已停止
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		server.stop(0);
		try {
			proxy.close();
		} catch (IOException e) {
			// 已关闭
		}
	}

	public int port() {
		return proxy.getLocalPort();
	}

	/** 代理的 CONNECT：读完请求头，答 200，再把连接接到 https 服务上 */
	private void tunnel(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		for (int c, n = 0; n < 4 && (c = in.read()) != -1;)
			n = (c == '\r' || c == '\n') ? n + 1 : 0;
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		Socket https = new Socket("127.0.0.1", server.getAddress().getPort());
		pump(in, https.getOutputStream(), https);
		pump(https.getInputStream(), client.getOutputStream(), client);
	}

	private static void pump(InputStream from, OutputStream to, Socket close) {
		Thread t = new Thread(() -> {
			byte[] buf = new byte[8192];
			try {
				for (int n; (n = from.read(buf)) != -1;)
					to.write(buf, 0, n);
			} catch (IOException e) {
				// 另一端已关
			}
			try {
				close.close();
			} catch (IOException e) {
				// 已关闭
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		requests.add(path);
		byte[] body;
		if (path.endsWith(".xml")) {
			body = ("<update><version>" + version + "</version><name>" + name + "</name><url>" + BASE
					+ "x8.apk</url></update>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		} else if (path.endsWith(".apk")) {
			body = apk;
			ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		UpdateServer s = new UpdateServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		s.start();
		System.out.println("update server on " + s.port() + ", version " + s.version + ", keystore " + keystore());
	}
}
