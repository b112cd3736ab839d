/*
 * Stand-in for the lock-screen ad server (an ad service, not rebuilt): a small HTTP server on
 * 127.0.0.1 that answers ApiRequester from each request's own parameters and from campaigns.json
 * beside it. Activation remembers the usn (it needs media_key and usn), deactivation forgets it,
 * contents serves the campaigns valid for an hour and credits the usn's ledger with RPL points,
 * reward history reads that ledger, keyword collect records the keyword, /image/ serves a
 * solid placeholder PNG and /video/ the bytes of an MP4 file that it makes (no player decodes
 * them; the device's decoder is not rebuilt). Run alone: java -cp target/classes
 * stubserver.LockServer [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class LockServer {

	/** The port that the host manifest's igaworks_pluslock_server names. */
	public static final int PORT = 18472;
	private static final long RPL = 2;
	private static final String UNIT = "P";

	private final HttpServer server;
	private final Map<String, Long> ledger = Collections.synchronizedMap(new HashMap<String, Long>());
	public final List<String> keywords = Collections.synchronizedList(new ArrayList<String>());

	private LockServer(int port) throws Exception {
		System.setProperty("java.awt.headless", "true");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static LockServer start(int port) throws Exception {
		return new LockServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("lock-screen stand-in server on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0; )
			out.write(chunk, 0, n);
		return out.toString("UTF-8");
	}

	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static String result(boolean ok, int code, String msg) {
		return "{\"Result\":" + ok + ",\"IsTest\":false,\"ResultCode\":" + code + ",\"ResultMsg\":\"" + msg + "\"}";
	}

	private static long ticksAnHourAhead() {
		return (System.currentTimeMillis() + 3600000L) * 10000L + 621355968000000000L;
	}

	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/image/")) {
				send(exchange, "image/png", placeholder(path));
				return;
			}
			if (path.startsWith("/video/")) {
				send(exchange, "video/mp4", video(path));
				return;
			}
			Map<String, String> p = form(read(exchange.getRequestBody()));
			String usn = p.containsKey("usn") ? p.get("usn") : "";
			String answer;
			if (path.equals("/activate")) {
				if (!"true".equals(p.get("is_activate"))) {
					ledger.remove(usn);
					answer = result(true, 1, "deactivated");
				} else if (isEmpty(p.get("media_key")) || usn.isEmpty()) {
					answer = result(false, 100, "media_key and usn are required");
				} else {
					if (!ledger.containsKey(usn))
						ledger.put(usn, 0L);
					answer = result(true, 1, "activated");
				}
			} else if (!ledger.containsKey(usn)) {
				answer = result(false, 200, "not activated");
			} else if (path.equals("/contents")) {
				ledger.put(usn, ledger.get(usn) + RPL);
				InputStream data = LockServer.class.getResourceAsStream("campaigns.json");
				String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
				String contents = read(data).replace("{base}", base).replace("{valid}", "" + ticksAnHourAhead());
				answer = "{\"Result\":true,\"Contents\":" + contents + ",\"ValidDateTimeTicks\":" + ticksAnHourAhead()
						+ ",\"RPL\":" + RPL + ",\"RewardUnit\":\"" + UNIT + "\",\"HasGauge\":true,\"Gauge\":"
						+ ledger.get(usn) / RPL + "}";
			} else if (path.equals("/reward_history")) {
				long points = ledger.get(usn);
				answer = "{\"Result\":true,\"Gauge\":" + points / RPL + ",\"Point\":\"" + points + "\",\"Unit\":\"" + UNIT
						+ "\",\"HasGauge\":true}";
			} else if (path.equals("/keyword")) {
				keywords.add(p.get("keyword"));
				answer = result(true, 1, "recorded");
			} else {
				answer = result(false, 404, "unknown request");
			}
			send(exchange, "application/json; charset=utf-8", answer.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			exchange.close();
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	private static byte[] placeholder(String path) throws Exception {
		BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.55f, 0.8f);
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				image.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** An MP4 file type box, then a media data box of filler bytes that the path decides. */
	private static byte[] video(String path) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		data.writeInt(24);
		data.writeBytes("ftypisom");
		data.writeInt(0x200);
		data.writeBytes("isommp41");
		data.writeInt(8 + 4096);
		data.writeBytes("mdat");
		for (int i = 0; i < 4096; i++)
			data.writeByte(path.hashCode() >> (i % 4 * 8));
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
