// Stand-in for com.litesuits.http.response.Response of the LiteHttp library, written for this
// project: what came back from one call, or why nothing usable did.
package com.litesuits.http.response;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;

public interface Response {

	/** The body as text; "" when it was empty, null when no response arrived. */
	String getString();

	/** The raw body, kept when the request had a BinaryParser. */
	byte[] getBytes();

	/** Null when no response arrived. */
	HttpStatus getHttpStatus();

	NameValuePair[] getHeaders();

	/** Null when the call succeeded. */
	HttpException getException();
}
