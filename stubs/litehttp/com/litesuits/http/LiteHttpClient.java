// Stand-in for com.litesuits.http.LiteHttpClient of the LiteHttp library, written for this
// project: runs one Request over HttpURLConnection and returns its Response. It also holds the
// setting that points the app at this machine: the system property server.url (e.g.
// http://127.0.0.1:8080), when set, replaces scheme, host and port of every request.
package com.litesuits.http;

import android.content.Context;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.InternalResponse;
import com.litesuits.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LiteHttpClient {
	private static final int TIMEOUT = 20000;
	private final String userAgent;

	private LiteHttpClient(String userAgent) {
		this.userAgent = userAgent;
	}

	public static LiteHttpClient newApacheHttpClient(Context context, String userAgent) {
		return new LiteHttpClient(userAgent);
	}

	/**
	 * The url with scheme, host and port taken from the system property server.url when it is set;
	 * path and query stay.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("server.url");
		int start = url.indexOf("://");
		if (server == null || server.length() == 0 || start < 0) {
			return url;
		}
		int end = start + 3;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(end);
	}

	/**
	 * The url with each character that a URI may not hold (non-ASCII, space, quotes, braces...)
	 * percent-encoded as UTF-8, as the library's client puts it on the request line; the app puts
	 * such text raw into paths (the doctor search key).
	 */
	private static String encodeIllegal(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c > ' ' && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				sb.append(String.format(Locale.US, "%%%02X", c));
			}
		}
		return sb.toString();
	}

	/** Runs the request on the calling thread; tries again on no connection, getRetryMaxTimes() times. */
	public Response execute(Request request) {
		Response res = attempt(request);
		for (int i = 0; i < request.getRetryMaxTimes() && res.getHttpStatus() == null; i++) {
			res = attempt(request);
		}
		return res;
	}

	private Response attempt(Request request) {
		HttpStatus status = null;
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		String string = null;
		byte[] bytes = null;
		HttpException exception = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(encodeIllegal(serverUrl(request.getUrl()))).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			HttpMethod method = request.getMethod();
			conn.setRequestMethod(method.name().toUpperCase(Locale.US));
			if (userAgent != null && userAgent.length() > 0) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			for (NameValuePair h : request.getHeaders()) {
				conn.addRequestProperty(h.getName(), h.getValue());
			}
			HttpBody body = request.getHttpBody();
			// As with Apache's HttpGet and HttpDelete, only POST and PUT carry a body.
			if (body != null && (method == HttpMethod.Post || method == HttpMethod.Put)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", body.getContentType());
				OutputStream out = conn.getOutputStream();
				body.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			status = new HttpStatus(code, conn.getResponseMessage());
			for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
				if (e.getKey() != null) {
					for (String v : e.getValue()) {
						headers.add(new NameValuePair(e.getKey(), v));
					}
				}
			}
			byte[] data = read(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
			string = new String(data, charset(conn.getContentType()));
			if (request.getDataParser() != null) {
				bytes = data;
			}
			if (code >= 400) {
				exception = new HttpException("HTTP " + status);
			}
		} catch (Exception e) {
			exception = new HttpException(e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return new InternalResponse(request, status, headers.toArray(new NameValuePair[0]), string, bytes, exception);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
		}
		return bos.toByteArray();
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String p : contentType.split(";")) {
				p = p.trim();
				if (p.toLowerCase(Locale.US).startsWith("charset=")) {
					return p.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}
}
