// Stand-in for com.litesuits.http.request.content.HttpBody of the LiteHttp library, written for
// this project: the body of a request, written by LiteHttpClient.
package com.litesuits.http.request.content;

import java.io.IOException;
import java.io.OutputStream;

public abstract class HttpBody {

	public abstract String getContentType();

	public abstract void writeTo(OutputStream out) throws IOException;
}
