// Stand-in for com.litesuits.http.request.content.UrlEncodedFormBody of the LiteHttp library,
// written for this project: name=value pairs sent as application/x-www-form-urlencoded.
package com.litesuits.http.request.content;

import com.litesuits.http.data.NameValuePair;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class UrlEncodedFormBody extends HttpBody {
	private final String form;

	public UrlEncodedFormBody(List<NameValuePair> pairs) {
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair p : pairs) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.getName(), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		form = sb.toString();
	}

	@Override
	public String getContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(form.getBytes("UTF-8"));
	}

	@Override
	public String toString() {
		return form;
	}
}
