// Stand-in for com.litesuits.http.response.handler.HttpResponseHandler of the LiteHttp library,
// written for this project: receives a call's raw Response on the main thread.
package com.litesuits.http.response.handler;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

public abstract class HttpResponseHandler {

	protected abstract void onSuccess(Response res, HttpStatus status, NameValuePair[] headers);

	protected abstract void onFailure(Response res, HttpException e);

	/** onFailure when res carries an exception, else onSuccess. */
	public void handleResponse(Response res) {
		if (res.getException() != null) {
			onFailure(res, res.getException());
		} else {
			onSuccess(res, res.getHttpStatus(), res.getHeaders());
		}
	}
}
