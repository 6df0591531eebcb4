package update;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in of the app's update server (http://updates.example/update/bss/phone/android/), for runs
 * and tests, since the real one cannot be had here. It answers as an HTTP proxy would: the app
 * keeps its own url and the JVM is pointed at this server with -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT. It serves the version file (any path ending .xml)
 * &lt;update&gt;&lt;version&gt;N&lt;/version&gt;&lt;name&gt;..&lt;/name&gt;&lt;url&gt;..apk&lt;/url&gt;&lt;/update&gt;
 * and the apk it names (any path ending .apk: a few bytes, no real package).
 *
 * Run on its own: java stubs/java/update/UpdateServer.java PORT VERSION
 * Tests make one in their JVM (port 0 takes a free port, see port()), set version, start(), stop().
 */
public class UpdateServer {
	public static final String BASE = "http://updates.example/update/bss/phone/android/";

	public volatile int version;
	public volatile String name = "2.0";
	public final byte[] apk = "PK stand-in apk".getBytes(StandardCharsets.US_ASCII);
	/** 请求过的路径 */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	private final HttpServer server;

	public UpdateServer(int port, int version) throws IOException {
		this.version = version;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		// 经代理请求时 URI 是完整地址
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

	public static void main(String[] args) throws IOException {
		UpdateServer s = new UpdateServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		s.start();
		System.out.println("update server on " + s.port() + ", version " + s.version);
	}
}
