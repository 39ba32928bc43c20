package com.litesuits.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiteHttpTest {

	public static class Model {
		public int errorCode;
		public String errorMsg;
		public transient String hidden;
	}

	private HttpServer server;
	private final List<String> seen = new ArrayList<String>();
	private final List<String> events = new ArrayList<String>();
	private HttpAsyncExecutor executor;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) != -1; ) {
					body.write(buf, 0, n);
				}
				synchronized (seen) {
					seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
				}
				// /fail answers 500; anything else echoes the request body.
				byte[] out = ex.getRequestURI().getPath().equals("/fail") ? "boom".getBytes("UTF-8") : body.toByteArray();
				ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
				ex.getResponseBody().write(out);
				ex.close();
			}
		});
		server.start();
		System.setProperty("server.url", "http://127.0.0.1:" + server.getAddress().getPort());
		executor = HttpAsyncExecutor.newInstance(LiteHttpClient.newApacheHttpClient(null, ""));
	}

	@After
	public void tearDown() {
		System.clearProperty("server.url");
		server.stop(0);
	}

	private HttpModelHandler<Model> recorder(final Model[] got) {
		return new HttpModelHandler<Model>() {
			@Override
			protected void onSuccess(Model data, Response res) {
				got[0] = data;
				events.add("success main=" + (Looper.myLooper() == Looper.getMainLooper()));
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				events.add("failure main=" + (Looper.myLooper() == Looper.getMainLooper()) + " code="
						+ (res.getHttpStatus() == null ? -1 : res.getHttpStatus().getCode()) + " body=" + res.getString());
			}

			@Override
			protected void onFinish() {
				events.add("finish");
			}
		};
	}

	private void awaitFinish() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!events.contains("finish") && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	@Test
	public void errorStatusEndsInOnFailureThenOnFinishOnMainThread() throws Exception {
		Request req = new Request("http://203.0.113.9:50001/fail").setMethod(HttpMethod.Get);
		executor.execute(req, recorder(new Model[1]));
		awaitFinish();
		assertEquals("[failure main=true code=500 body=boom, finish]", events.toString());
	}

	@Test
	public void serverUrlReplacesSchemeHostAndPortKeepingPathAndQuery() throws Exception {
		Request req = new Request("https://example.invalid:8443/a/b?x=1&y=%E4%BD%A0").setMethod(HttpMethod.Get);
		executor.execute(req, recorder(new Model[1]));
		awaitFinish();
		assertEquals("GET /a/b?x=1&y=%E4%BD%A0 ", seen.get(0));
	}

	@Test
	public void jsonBodyWithNoMethodIsPostedAndTheReplyParsedIntoTheModelOnMainThread() throws Exception {
		Model sent = new Model();
		sent.errorCode = 7;
		sent.errorMsg = "ok";
		sent.hidden = "secret";
		Model[] got = new Model[1];
		executor.execute(new Request("http://203.0.113.9:50001/echo").setHttpBody(new JsonBody(sent)), recorder(got));
		awaitFinish();
		assertEquals("POST /echo {\"errorCode\":7,\"errorMsg\":\"ok\"}", seen.get(0));
		assertEquals("[success main=true, finish]", events.toString());
		assertEquals(7, got[0].errorCode);
		assertEquals("ok", got[0].errorMsg);
		assertNull(got[0].hidden);
	}
}
