// Stand-in for com.litesuits.http.request.content.JsonBody of the LiteHttp library, written for
// this project: an object sent as JSON through Gson (transient and static fields left out).
package com.litesuits.http.request.content;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;

public class JsonBody extends HttpBody {
	private final String json;

	public JsonBody(Object data) {
		json = new Gson().toJson(data);
	}

	@Override
	public String getContentType() {
		return "application/json; charset=UTF-8";
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(json.getBytes("UTF-8"));
	}

	@Override
	public String toString() {
		return json;
	}
}
