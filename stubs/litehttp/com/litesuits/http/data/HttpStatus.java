// Stand-in for com.litesuits.http.data.HttpStatus of the LiteHttp library, written for this
// project: the status line of a response.
package com.litesuits.http.data;

public class HttpStatus {
	private final int code;
	private final String descriptor;

	public HttpStatus(int code, String descriptor) {
		this.code = code;
		this.descriptor = descriptor;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return code + " " + descriptor;
	}
}
