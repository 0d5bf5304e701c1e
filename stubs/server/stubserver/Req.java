/* Part of the stand-in backend (see Backend): one request's form fields and uploaded files. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Req {
	public final String host;
	private final Map<String, String> params = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();

	Req(HttpExchange ex) throws IOException {
		host = ex.getRequestHeaders().getFirst("Host");
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			multipart(body, "--" + type.substring(type.indexOf("boundary=") + 9));
		} else {
			form(ex.getRequestURI().getRawQuery());
			form(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void form(String s) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private void multipart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0)
				continue;
			String head = part.substring(0, end);
			String value = part.substring(end + 4).replaceAll("\r\n$", "");
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!m.find())
				continue;
			if (head.contains("filename="))
				files.put(m.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
			else
				params.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	/** A form field, or null when the app left it out. */
	public String p(String name) {
		return params.get(name);
	}

	public String p(String name, String otherwise) {
		String v = params.get(name);
		return v == null ? otherwise : v;
	}

	/** An uploaded file part, or null. */
	public byte[] file(String name) {
		return files.get(name);
	}
}
