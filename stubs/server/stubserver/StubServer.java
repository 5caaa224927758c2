/*
 * Stand-in for the app's backend (".../MobileApi/<method>" on the *.example hosts), which cannot be
 * had. The runs and tests use it as the JVM's HTTP and HTTPS proxy, so the app's URLs stay as
 * written: it takes absolute-form requests, answers CONNECT with TLS under the keystore made at
 * build time, routes on the path only, checks the client's "hash", and answers each method from
 * its own store (../data.json) through the areas listed in APIS.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

	/** The areas whose methods the server answers: a new area adds one line here. */
	static final List<Api> APIS = Arrays.asList(
			new HomeApi(),
			new AccountApi(),
			new DealsMallsApi(),
			new MemberApi(),
			new MoneyApi(),
			new ExchangeOrdersApi(),
			new GoodsApi(),
			new WebApi(),
			new ImageApi());

	static final String JSON = "application/json; charset=utf-8";

	private final Map<String, Api.Handler> handlers = new HashMap<>();
	/** The scheme that each host and path ("host/path") was last asked over: "http" or "https". */
	private final Map<String, String> schemes = new ConcurrentHashMap<>();
	private final Store store;
	private final String key = System.getProperty("melnelor.key", "");
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final ServerSocket server;
	private final Thread acceptor;
	private final ExecutorService pool = Executors.newFixedThreadPool(32, r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});
	private SSLSocketFactory tls;

	private StubServer(int port) throws IOException {
		store = Store.load(new File(System.getProperty("stub.data", "stubs/server/data.json")));
		for (Api api : APIS) {
			api.register(handlers);
		}
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					pool.execute(() -> serve(s, "http"));
				}
			} catch (IOException closed) {
				// the socket is gone: no more connections
			}
		}, "stub-server-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free one. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int port() {
		return server.getLocalPort();
	}

	public Store store() {
		return store;
	}

	/** The scheme that this host and path ("host/path") was last asked over, or null. */
	public String scheme(String hostAndPath) {
		return schemes.get(hostAndPath);
	}

	/** Port from the first argument, else the system property stub.port, else 8089. */
	public static void main(String[] args) throws Exception {
		StubServer s = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8089")));
		System.out.println("stand-in server listening on 127.0.0.1:" + s.port());
		s.acceptor.join();
	}

	/** Reads requests from one connection until it closes; a CONNECT turns it into TLS. */
	private void serve(Socket socket, String scheme) {
		try (Socket s = socket) {
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			String line;
			while ((line = readLine(in)) != null) {
				if (line.isEmpty()) {
					continue;
				}
				// Lenient: the target may hold raw spaces.
				int a = line.indexOf(' '), b = line.lastIndexOf(' ');
				if (a < 0 || b <= a) {
					return;
				}
				String method = line.substring(0, a), target = line.substring(a + 1, b).trim();
				Map<String, String> headers = new HashMap<>();
				for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
					int colon = h.indexOf(':');
					if (colon > 0) {
						headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
					}
				}
				if (method.equals("CONNECT")) {
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
					out.flush();
					SSLSocket ssl = (SSLSocket) tls().createSocket(s, s.getInetAddress().getHostAddress(), s.getPort(), true);
					ssl.setUseClientMode(false);
					serve(ssl, "https");
					return;
				}
				Request req = new Request(method, scheme, target, headers, readBody(in, headers));
				Api.Raw answer = answer(req);
				boolean close = "close".equalsIgnoreCase(headers.get("connection")) || line.endsWith("HTTP/1.0");
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + answer.type + "\r\nContent-Length: " + answer.bytes.length
						+ (close ? "\r\nConnection: close" : "") + "\r\n\r\n").getBytes(ISO_8859_1));
				out.write(answer.bytes);
				out.flush();
				if (close) {
					return;
				}
			}
		} catch (Exception e) {
			if (!(e instanceof IOException) || e instanceof SSLException) {
				System.err.println("stub-server: " + e);
			}
		}
	}

	/** The answer to one request, computed under the store's lock; any failure becomes status "0". */
	Api.Raw answer(Request req) {
		schemes.put(req.host + req.path, req.scheme);
		Object json;
		try {
			synchronized (store) {
				json = route(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			json = Api.fail(String.valueOf(e));
		}
		Api.Raw raw = json instanceof Api.Raw ? (Api.Raw) json : new Api.Raw(JSON, gson.toJson(json).getBytes(UTF_8));
		String shown = raw.type.equals(JSON) ? new String(raw.bytes, UTF_8) : raw.type + ", " + raw.bytes.length + " bytes";
		System.out.println("stub-server: " + req.method + " " + req.host + req.path + " -> "
				+ (shown.length() > 300 ? shown.substring(0, 300) + "..." : shown));
		return raw;
	}

	/** /MobileApi/<method> by method name (signed); any other path by itself, else by "*.<extension>". */
	private Object route(Request req) throws Exception {
		if (req.path.startsWith("/MobileApi/")) {
			String name = req.path.substring("/MobileApi/".length());
			if (!signed(req)) {
				return Api.fail("hash校验失败");
			}
			Api.Handler h = handlers.get(name);
			return h == null ? Api.fail("未知接口: " + name) : h.answer(req, store);
		}
		Api.Handler h = handlers.get(req.path);
		int dot = req.path.lastIndexOf('.');
		if (h == null && dot >= 0) {
			h = handlers.get("*" + req.path.substring(dot).toLowerCase());
		}
		return h == null ? Api.fail("not found: " + req.path) : h.answer(req, store);
	}

	/**
	 * Recomputes the client's hash (FRequestUtil.post, FinalHttpEx) over the request's fields in
	 * their order without "hash"; a multipart body also leaves out "avatar"
	 * (Hmac.getHmachashJSONStringFile). The hex case is not compared.
	 */
	boolean signed(Request req) {
		String sent = req.params.get("hash");
		if (sent == null) {
			return false;
		}
		StringBuilder pairs = new StringBuilder();
		for (Map.Entry<String, String> e : req.params.entrySet()) {
			if (!e.getKey().equals("hash") && !(req.multipart && e.getKey().equals("avatar"))) {
				pairs.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		return sent.equalsIgnoreCase(hash(pairs.toString()));
	}

	/**
	 * As Hmac.getHmachashJSONString: the "k=v&" pairs become {"k":"v",...}, URL-decoded, empty
	 * values skipped, then hex HMAC-SHA1 under the key setting; any failure gives "".
	 */
	String hash(String pairs) {
		try {
			Matcher m = Pattern.compile("(\\w+)=([^&]+)").matcher(pairs);
			StringJoiner json = new StringJoiner(",", "{", "}");
			while (m.find()) {
				json.add("\"" + URLDecoder.decode(m.group(1), "utf-8") + "\":\"" + URLDecoder.decode(m.group(2), "utf-8") + "\"");
			}
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA1"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(json.toString().getBytes())) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** Server-side TLS from the keystore at stub.keystore (password stub.keystore.password, default "changeit"). */
	private synchronized SSLSocketFactory tls() throws Exception {
		if (tls == null) {
			char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(KeyStore.getInstance(new File(System.getProperty("stub.keystore")), password), password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			tls = context.getSocketFactory();
		}
		return tls;
	}

	/** One CRLF- or LF-ended line, or null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) {
				if (line.size() == 0) {
					return null;
				}
				break;
			}
			line.write(c);
		}
		String s = new String(line.toByteArray(), UTF_8);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	/** A Content-Length or chunked request body; none otherwise. */
	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String size;
			while ((size = readLine(in)) != null) {
				int n = Integer.parseInt(size.split(";")[0].trim(), 16);
				if (n == 0) {
					break;
				}
				body.write(readN(in, n));
				readLine(in);
			}
			for (String trailer; (trailer = readLine(in)) != null && !trailer.isEmpty(); ) {
				// trailers are not used
			}
			return body.toByteArray();
		}
		String length = headers.get("content-length");
		return length == null ? new byte[0] : readN(in, Integer.parseInt(length));
	}

	private static byte[] readN(InputStream in, int n) throws IOException {
		byte[] b = in.readNBytes(n);
		if (b.length < n) {
			throw new EOFException();
		}
		return b;
	}
}
