// Stand-in for com.litesuits.http.async.HttpAsyncExecutor of the LiteHttp library, written for
// this project: runs requests on a few background threads and hands each result to its handler
// on the main thread. For a model handler the body is parsed by Gson into the handler's type
// argument; a body that does not parse ends in onFailure.
package com.litesuits.http.async;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.response.InternalResponse;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.litesuits.http.response.handler.HttpResponseHandler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpAsyncExecutor {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "litehttp");
			t.setDaemon(true);
			return t;
		}
	});
	private final LiteHttpClient client;

	private HttpAsyncExecutor(LiteHttpClient client) {
		this.client = client;
	}

	public static HttpAsyncExecutor newInstance(LiteHttpClient client) {
		return new HttpAsyncExecutor(client);
	}

	public <T> void execute(final Request request, final HttpModelHandler<T> handler) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				Response res = client.execute(request);
				T data = null;
				if (res.getException() == null) {
					Exception cause = null;
					try {
						data = new Gson().fromJson(res.getString(), modelType(handler));
					} catch (RuntimeException e) {
						cause = e;
					}
					if (data == null) {
						res = new InternalResponse(request, res.getHttpStatus(), res.getHeaders(), res.getString(),
								res.getBytes(), new HttpException("no model in the response body", cause));
					}
				}
				final T model = data;
				final Response response = res;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						handler.handleModelData(model, response);
					}
				});
			}
		});
	}

	public void execute(final Request request, final HttpResponseHandler handler) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Response res = client.execute(request);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						handler.handleResponse(res);
					}
				});
			}
		});
	}

	/** T of the handler's class, which extends HttpModelHandler<T> (every handler is an anonymous subclass). */
	private static Type modelType(HttpModelHandler<?> handler) {
		Class<?> c = handler.getClass();
		while (c.getSuperclass() != HttpModelHandler.class) {
			c = c.getSuperclass();
		}
		return ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
	}
}
