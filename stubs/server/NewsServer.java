// Stands in for the app's news portal, conference and picture servers: a small local server computing every answer from data.json and the request.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;

/**
 * Every request goes through one handler that reads from a data tree parsed once at start-up; each
 * API reply wraps a Tbody in a Header holding a return code, a total, a message and a session id.
 */
public class NewsServer {
	/**
	 * Folder holding data.json and the files tree that staticFile serves; it is the first
	 * command-line argument, else stubs/server.
	 */
	static Path dataDir;
	/**
	 * Set once in main before the server starts, then only read by handlers on the pool threads.
	 */
	static Map<String, Object> data;
	static final SecureRandom RANDOM = new SecureRandom();

	public static void main(String[] args) throws IOException {
		dataDir = Paths.get(args.length > 0 ? args[0] : "stubs/server");
		// data.json must hold a JSON object at its top, since asMap casts the parsed result to a
		// map.
		data = asMap(new Json(new String(Files.readAllBytes(dataDir.resolve("data.json")), StandardCharsets.UTF_8)).read());
		// Binds to loopback only, with a backlog of 16 pending connections; four pool threads run
		// handle concurrently.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 16);
		server.createContext("/", NewsServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("NewsServer listening on 127.0.0.1:80");
	}

	/**
	 * Any exception becomes a 500 text reply, and the finally block closes the exchange on every
	 * path.
	 */
	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String method = ex.getRequestMethod();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/mobilenews/")) {
				String api = path.substring("/mobilenews/".length());
				// MobileUserInfo.Add is the one POST API; every other name under /mobilenews/,
				// including unknown ones served as files, must be GET, so a POST to News.GetList
				// gets 405.
				boolean post = api.equals("MobileUserInfo.Add");
				if (!method.equals(post ? "POST" : "GET")) {
					plain(ex, 405, "method not allowed");
				} else if (post) {
					addUser(ex, q);
				} else if (api.equals("News.GetList")) {
					newsList(ex, q);
				} else if (api.equals("News.GetById")) {
					byId(ex, q, "news", "NewsId", q.get("NewsId"));
				} else if (api.equals("Conference.GetList")) {
					// Conference list rows keep just five fields; the full stored record comes
					// only from Conference.GetById.
					List<Object> rows = new ArrayList<Object>();
					for (Object o : asList(data.get("conferences"))) {
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						for (String k : new String[] { "Id", "Site", "StartTime", "Title", "Type" })
							row.put(k, asMap(o).get(k));
						rows.add(row);
					}
					answer(ex, q, "200", rows.size(), "", page(rows, q));
				} else if (api.equals("Conference.GetById")) {
					byId(ex, q, "conferences", "Id", q.get("Id"));
				} else {
					// Unknown API names are looked up as files, so /mobilenews/a.png maps to
					// files/mobilenews/a.png.
					staticFile(ex, path);
				}
			} else if (method.equals("GET")) {
				staticFile(ex, path);
			} else {
				plain(ex, 405, "method not allowed");
			}
		} catch (Exception e) {
			e.printStackTrace();
			plain(ex, 500, "server error: " + e);
		} finally {
			ex.close();
		}
	}

	/** Registers a device: new session id each call, update check on appversion. */
	static void addUser(HttpExchange ex, Map<String, String> q) throws IOException {
		// A missing appversion becomes the string "null", which compareVersions reads as 0. With
		// minVersion 1.2 and latestVersion 1.5, version 1.1 gives 203, 1.3 gives 201 and 1.5 gives
		// 200.
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Object tbody = asMap(new Json(body).read()).get("Tbody");
		String version = String.valueOf(tbody == null ? "" : asMap(tbody).get("appversion"));
		String code = compareVersions(version, (String) data.get("minVersion")) < 0 ? "203"
				: compareVersions(version, (String) data.get("latestVersion")) < 0 ? "201" : "200";
		// Dropping the client's session id makes answer mint a new one for every registration.
		q.remove("session_id");
		answer(ex, q, code, 0, code.equals("200") ? "" : (String) data.get("packageUrl"), obj());
	}

	/**
	 * Filters by the query flags, sorts newest or most viewed first, then returns one page with
	 * the full match count as total.
	 */
	static void newsList(HttpExchange ex, Map<String, String> q) throws IOException {
		String category = q.get("categoryId");
		List<Object> rows = new ArrayList<Object>();
		for (Object o : asList(data.get("news"))) {
			Map<String, Object> n = asMap(o);
			// An absent or empty categoryId matches all rows; CategoryId must be a string in
			// data.json to equal the query text.
			if (category != null && !category.isEmpty() && !category.equals(n.get("CategoryId")))
				continue;
			// IsRecommended and IsOriginal must be the string "true" in data.json, because a JSON
			// true literal is read as a Boolean and never equals that string.
			if ("1".equals(q.get("isReCommend")) && !"true".equals(n.get("IsRecommended")))
				continue;
			if ("1".equals(q.get("isOriginal")) && !"true".equals(n.get("IsOriginal")))
				continue;
			rows.add(article(n));
		}
		// ViewCount is parsed from its string as a long; the default order compares
		// PublishDateTimeString as plain text.
		Comparator<Object> order = "ViewCount".equals(q.get("order"))
				? Comparator.comparingLong(o -> Long.parseLong((String) asMap(o).get("ViewCount")))
				: Comparator.comparing(o -> (String) asMap(o).get("PublishDateTimeString"));
		// The sort is stable, so rows that tie keep their data.json order.
		Collections.sort(rows, order.reversed());
		answer(ex, q, "200", rows.size(), "", page(rows, q));
	}

	/** One row of a data list by its id field, or code 404. */
	static void byId(HttpExchange ex, Map<String, String> q, String list, String key, String id) throws IOException {
		// The first row whose key field equals the query text wins; a missing id parameter is null
		// and matches nothing, giving 404.
		for (Object o : asList(data.get(list))) {
			if (asMap(o).get(key).equals(id)) {
				// News rows are reshaped by article, while conference rows go out as stored.
				answer(ex, q, "200", 1, "", list.equals("news") ? article(asMap(o)) : o);
				return;
			}
		}
		answer(ex, q, "404", 0, "not found", obj());
	}

	/** A stored news row in the answer shape: NewContent moves into MobileNewsContentInfo. */
	static Map<String, Object> article(Map<String, Object> n) {
		// The copy leaves the shared data row untouched; remove runs before put, so
		// MobileNewsContentInfo lands last in key order and holds null if the row had no
		// NewContent.
		Map<String, Object> a = new LinkedHashMap<String, Object>(n);
		a.put("MobileNewsContentInfo", obj("NewContent", a.remove("NewContent")));
		return a;
	}

	/**
	 * currentPage is 1-based and floored at 1, and a pageCount below 1 or unparsable becomes 10.
	 * With 23 rows and pageCount 10, page 3 starts at 20 and gives rows 20 to 22, while page 4
	 * starts at 30 and gives an empty list.
	 */
	static List<Object> page(List<Object> rows, Map<String, String> q) {
		int current = Math.max(1, number(q.get("currentPage"), 1));
		int count = number(q.get("pageCount"), 10);
		if (count < 1)
			count = 10;
		// Computed as a long so a huge page number times the count cannot wrap before the bounds
		// check.
		long from = (long) (current - 1) * count;
		if (from >= rows.size())
			return new ArrayList<Object>();
		return rows.subList((int) from, (int) Math.min(rows.size(), from + count));
	}

	/**
	 * Null, blank or non-numeric input gives the fallback, since both the trim on null and the
	 * parse failure are caught.
	 */
	static int number(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	/**
	 * Compares dot-separated parts as numbers, with missing or non-numeric parts counting as 0, so
	 * 1.10 is above 1.9 and 2.0 equals 2.
	 */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? number(x[i], 0) : 0, i < y.length ? number(y[i], 0) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	/**
	 * The HTTP status is always 200, and the app-level code travels in Header.returnCode.code. The
	 * client's session_id is echoed when non-empty, else a new one is made.
	 */
	static void answer(HttpExchange ex, Map<String, String> q, String code, int total, String msg, Object tbody)
			throws IOException {
		String session = q.get("session_id");
		Map<String, Object> root = obj("Header", obj("returnCode", obj("code", code, "total", String.valueOf(total), "msgTitle", msg),
				"session_id", session != null && !session.isEmpty() ? session : newSessionId()), "Tbody", tbody);
		StringBuilder sb = new StringBuilder();
		Json.write(root, sb);
		send(ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	static String newSessionId() {
		// Each long prints as up to 16 hex digits, padded with zeros, giving a 32-digit id.
		return String.format("%016x%016x", RANDOM.nextLong(), RANDOM.nextLong());
	}

	/** A file under dataDir/files by request path, honouring "Range: bytes=N-". */
	static void staticFile(HttpExchange ex, String rawPath) throws IOException {
		String path = URLDecoder.decode(rawPath, StandardCharsets.UTF_8);
		// The leading slashes are stripped so the path resolves under files instead of as an
		// absolute path.
		Path file = dataDir.resolve("files").resolve(path.replaceFirst("^/+", ""));
		if (path.contains("..") || !Files.isRegularFile(file)) {
			plain(ex, 404, "not found");
			return;
		}
		String name = file.getFileName().toString();
		// A name with no dot makes lastIndexOf return -1, so the whole name is taken as the
		// extension and the type falls through to octet-stream.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif"
				: ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : ext.equals("html") ? "text/html; charset=utf-8"
				: ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		byte[] bytes = Files.readAllBytes(file);
		String range = ex.getRequestHeaders().getFirst("Range");
		// Only the open-ended form bytes=N- is honoured, and other range forms get the whole file
		// with 200. For a 1000-byte file, bytes=400- returns 206 with Content-Range bytes
		// 400-999/1000 and 600 bytes.
		if (range != null && range.matches("bytes=\\d+-")) {
			// Skips the six characters of bytes= and drops the trailing dash.
			long start = Long.parseLong(range.substring(6, range.length() - 1));
			if (start >= bytes.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
				plain(ex, 416, "range not satisfiable");
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (bytes.length - 1) + "/" + bytes.length);
			send(ex, 206, type, Arrays.copyOfRange(bytes, (int) start, bytes.length));
			return;
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		send(ex, 200, type, bytes);
	}

	static void plain(HttpExchange ex, int status, String text) throws IOException {
		send(ex, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// A length of -1 tells HttpServer that no body follows, so an empty file is sent without
		// one.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Each side of a pair is URL-decoded, so + becomes a space; a pair without = maps to an empty
	 * string, and a later duplicate key replaces an earlier one.
	 */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	/** An ordered map from alternating keys and values. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k < kv.length; k += 2)
			m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> asMap(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Object> asList(Object o) {
		return (List<Object>) o;
	}

	/** Tiny JSON: recursive descent reader to Map/List/String/Number/Boolean/null, and a writer. */
	static class Json {
		final String s;
		/**
		 * Read cursor shared by every parse method; each parse builds a new Json, so no cursor is
		 * shared between requests.
		 */
		int i;

		Json(String s) {
			this.s = s;
		}

		/**
		 * The whole text must be one value, and anything but whitespace after it throws.
		 */
		Object read() {
			Object v = value();
			skip();
			if (i != s.length())
				throw new IllegalArgumentException("trailing text at " + i);
			return v;
		}

		void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		void expect(char c) {
			skip();
			if (i >= s.length() || s.charAt(i) != c)
				throw new IllegalArgumentException("expected " + c + " at " + i);
			i++;
		}

		/**
		 * Objects and arrays share one loop. After each element the next character is consumed and
		 * must be a comma to go on, so the closer is checked as the last character consumed: for
		 * [1,2] the loop reads 1, eats the comma, reads 2, then eats ] and stops.
		 */
		Object value() {
			skip();
			char c = i < s.length() ? s.charAt(i) : 0;
			if (c == '{' || c == '[') {
				boolean obj = c == '{';
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				List<Object> l = new ArrayList<Object>();
				i++;
				skip();
				// An empty {} or [] is handled here, before the element loop.
				if (s.charAt(i) == (obj ? '}' : ']')) {
					i++;
				} else {
					do {
						if (obj) {
							skip();
							String k = string();
							expect(':');
							// A duplicate key replaces the earlier value.
							m.put(k, value());
						} else {
							l.add(value());
						}
						skip();
					} while (s.charAt(i++) == ',');
					if (s.charAt(i - 1) != (obj ? '}' : ']'))
						throw new IllegalArgumentException("unclosed " + c + " at " + (i - 1));
				}
				return obj ? m : l;
			}
			if (c == '"')
				return string();
			for (String word : new String[] { "true", "false", "null" }) {
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word.equals("true"));
				}
			}
			int start = i;
			// Scans characters from the number set: 42 becomes a Long, while 4.2 or 1e3 becomes a
			// Double.
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
				i++;
			if (start == i)
				throw new IllegalArgumentException("unexpected character at " + i);
			String n = s.substring(start, i);
			return n.matches("-?\\d+") ? (Number) Long.valueOf(n) : (Number) Double.valueOf(n);
		}

		String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			for (char c; (c = s.charAt(i++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(i++);
					if (c == 'u') {
						sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
						i += 4;
					} else {
						sb.append(c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
					}
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}

		/**
		 * Maps are written as objects and lists as arrays; strings are quoted with escapes, and
		 * anything else is appended as text, so null prints null and a Long prints its digits.
		 */
		static void write(Object v, StringBuilder sb) {
			if (v instanceof Map || v instanceof List) {
				boolean obj = v instanceof Map;
				sb.append(obj ? '{' : '[');
				String sep = "";
				for (Object o : obj ? asMap(v).entrySet() : asList(v)) {
					sb.append(sep);
					sep = ",";
					if (obj) {
						write(((Map.Entry<?, ?>) o).getKey(), sb);
						sb.append(':');
						o = ((Map.Entry<?, ?>) o).getValue();
					}
					write(o, sb);
				}
				sb.append(obj ? '}' : ']');
			} else if (v instanceof String) {
				sb.append('"');
				for (char c : ((String) v).toCharArray()) {
					int e = "\"\\\n\r\t".indexOf(c);
					if (e >= 0)
						sb.append('\\').append("\"\\nrt".charAt(e));
					else
						sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
				}
				sb.append('"');
			} else {
				sb.append(v);
			}
		}
	}
}
