/*
 * Stand-in for the shop's backend server, which can't be had: a small working
 * replacement written from the app's callers (JDK HttpServer, in-memory Store
 * filled from ../seed/*.json). The app reaches it through the JVM settings
 * http.proxyHost/http.proxyPort; it answers every POST .../mobi/<path>.mobi,
 * serves images (placeholders, or what was uploaded), the map geocoder and the
 * parcel tracking page.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class Backend {

	/** One server path: answers a parsed request with an object that is sent as JSON (a String as it is). */
	public interface Api {
		Object call(Req r) throws Exception;
	}

	private static Backend running;

	public final Store store = new Store();
	private final Map<String, Api> apis = new HashMap<>();
	private final Map<String, Api> instead = new java.util.concurrent.ConcurrentHashMap<>();
	private final AtomicInteger inFlight = new AtomicInteger();
	private final Gson gson = new GsonBuilder().serializeNulls().create();
	private HttpServer server;

	/** Starts the server once per JVM on the port that http.proxyPort names. */
	public static synchronized Backend start() throws IOException {
		if (running == null) {
			Backend b = new Backend();
			b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 18080)), 0);
			b.server.createContext("/", b::handle);
			b.server.start();
			running = b;
		}
		return running;
	}

	private Backend() throws IOException {
		store.load();
		AccountApi.register(this);
		ProfileApi.register(this);
		MallApi.register(this);
		OrderApi.register(this);
		AuctionApi.register(this);
		InspectorApi.register(this);
	}

	/** Puts the store back to the seed data (tests call it so that each starts from the same state). */
	public synchronized void reset() throws IOException {
		store.clear();
		store.load();
		instead.clear();
	}

	/** Registers the handler of a path such as "employee/findEmployeeById" (without "/mobi/" and ".mobi"). */
	public void on(String path, Api api) {
		apis.put(path, api);
	}

	/** Until the next reset, answers the path with this handler in place of its own (a test's failing or refusing server); null gives the path back its own. */
	public void instead(String path, Api api) {
		if (api == null)
			instead.remove(path);
		else
			instead.put(path, api);
	}

	/** True while no request is being answered. */
	public boolean idle() {
		return inFlight.get() == 0;
	}

	private void handle(HttpExchange ex) throws IOException {
		inFlight.incrementAndGet();
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body;
			String type = "application/json;charset=UTF-8";
			int code = 200;
			if (path.matches(".*\\.(png|jpg|jpeg|gif)$")) {
				body = store.files.containsKey(path) ? store.files.get(path) : placeholder(path);
				type = "image/png";
			} else {
				String key = path.contains("/mobi/") ? path.substring(path.indexOf("/mobi/") + 6).replaceAll("\\.mobi$", "") : path.replaceAll("^/|/$", "");
				Api api = instead.getOrDefault(key, apis.get(key));
				Object out;
				if (api == null) {
					code = 404;
					out = fail("no such path: " + key);
				} else {
					try {
						out = api.call(new Req(ex));
					} catch (Exception e) {
						code = 500;
						out = fail(String.valueOf(e));
					}
				}
				body = (out instanceof String ? (String) out : gson.toJson(out)).getBytes(StandardCharsets.UTF_8);
				if (out instanceof String && ((String) out).startsWith("<"))
					type = "text/html;charset=UTF-8";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		} finally {
			inFlight.decrementAndGet();
		}
	}

	/** A plain one-colour picture, its colour taken from the path so that pictures can be told apart. */
	private static byte[] placeholder(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Absolute URL under which the server serves a picture. */
	public static String image(String name) {
		return "http://img.shop.example/images/" + name + ".png";
	}

	/** {"status":"1", k1:v1, ...} */
	public static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = map(kv);
		m.put("status", "1");
		return m;
	}

	/** {"status":"0","error":error} */
	public static Map<String, Object> fail(String error) {
		return map("status", "0", "error", error);
	}

	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** The page (1-based) of a list that pageNo/pageSize or page/rows ask for. */
	public static <T> List<T> page(List<T> all, Req r) {
		int no = Integer.parseInt(r.p("pageNo", r.p("page", "1")));
		int size = Integer.parseInt(r.p("pageSize", r.p("rows", "10")));
		int from = Math.min(all.size(), Math.max(0, (no - 1) * size));
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}
}
