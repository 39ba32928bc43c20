// Stand-in for com.litesuits.http.response.handler.HttpModelHandler of the LiteHttp library,
// written for this project: receives a call's parsed model on the main thread; onFinish() follows
// onSuccess and onFailure alike.
package com.litesuits.http.response.handler;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

public abstract class HttpModelHandler<T> {

	protected abstract void onSuccess(T data, Response res);

	protected abstract void onFailure(HttpException e, Response res);

	protected void onFinish() {
	}

	/** onFailure when res carries an exception, else onSuccess; then onFinish. */
	public void handleModelData(T data, Response res) {
		if (res.getException() != null) {
			onFailure(res.getException(), res);
		} else {
			onSuccess(data, res);
		}
		onFinish();
	}
}
