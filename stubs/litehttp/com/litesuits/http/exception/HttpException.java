// Stand-in for com.litesuits.http.exception.HttpException of the LiteHttp library, written for
// this project: why a request failed (no connection, an error status, a body that does not parse).
package com.litesuits.http.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
