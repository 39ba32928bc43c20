// Stand-in for com.litesuits.http.response.InternalResponse of the LiteHttp library, written for
// this project: the Response that LiteHttpClient fills in; made empty, it is a success with no body.
package com.litesuits.http.response;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;

public class InternalResponse implements Response {
	private final Request request;
	private final HttpStatus httpStatus;
	private final NameValuePair[] headers;
	private final String string;
	private final byte[] bytes;
	private final HttpException exception;

	public InternalResponse() {
		this(null, null, new NameValuePair[0], "", null, null);
	}

	public InternalResponse(Request request, HttpStatus httpStatus, NameValuePair[] headers, String string,
			byte[] bytes, HttpException exception) {
		this.request = request;
		this.httpStatus = httpStatus;
		this.headers = headers;
		this.string = string;
		this.bytes = bytes;
		this.exception = exception;
	}

	@Override
	public String getString() {
		return string;
	}

	@Override
	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public HttpStatus getHttpStatus() {
		return httpStatus;
	}

	@Override
	public NameValuePair[] getHeaders() {
		return headers;
	}

	@Override
	public HttpException getException() {
		return exception;
	}

	@Override
	public String toString() {
		return "Response{status=" + httpStatus + ", request=" + request + ", exception=" + exception + "}";
	}
}
