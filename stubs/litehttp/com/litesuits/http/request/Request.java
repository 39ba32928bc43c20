// Stand-in for com.litesuits.http.request.Request of the LiteHttp library, written for this
// project: url, method, headers, body and parser of one call. A body with no method means POST.
package com.litesuits.http.request;

import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.parser.BinaryParser;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.param.HttpMethod;

import java.util.ArrayList;
import java.util.List;

public class Request {
	private final String url;
	private HttpMethod method;
	private HttpBody httpBody;
	private int retryMaxTimes;
	private final List<NameValuePair> headers = new ArrayList<NameValuePair>();
	private BinaryParser dataParser;

	public Request(String url) {
		this.url = url;
	}

	public Request setHttpBody(HttpBody httpBody) {
		this.httpBody = httpBody;
		return this;
	}

	public Request setMethod(HttpMethod method) {
		this.method = method;
		return this;
	}

	public Request setRetryMaxTimes(int retryMaxTimes) {
		this.retryMaxTimes = retryMaxTimes;
		return this;
	}

	public Request addHeader(String name, String value) {
		headers.add(new NameValuePair(name, value));
		return this;
	}

	public Request setDataParser(BinaryParser dataParser) {
		this.dataParser = dataParser;
		return this;
	}

	public String getUrl() {
		return url;
	}

	/** The method set, else POST when there is a body and GET when there is none. */
	public HttpMethod getMethod() {
		if (method != null) {
			return method;
		}
		return httpBody != null ? HttpMethod.Post : HttpMethod.Get;
	}

	public HttpBody getHttpBody() {
		return httpBody;
	}

	public int getRetryMaxTimes() {
		return retryMaxTimes;
	}

	public List<NameValuePair> getHeaders() {
		return headers;
	}

	public BinaryParser getDataParser() {
		return dataParser;
	}

	@Override
	public String toString() {
		return getMethod() + " " + url + (headers.isEmpty() ? "" : " headers" + headers)
				+ (httpBody == null ? "" : " body: " + httpBody);
	}
}
