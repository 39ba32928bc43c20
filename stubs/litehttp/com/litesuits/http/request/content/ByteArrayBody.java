// Stand-in for com.litesuits.http.request.content.ByteArrayBody of the LiteHttp library, written
// for this project: raw bytes sent as application/octet-stream.
package com.litesuits.http.request.content;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayBody extends HttpBody {
	private final byte[] bytes;

	public ByteArrayBody(byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	public String getContentType() {
		return "application/octet-stream";
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(bytes);
	}

	@Override
	public String toString() {
		return "byte[" + (bytes == null ? "null" : bytes.length) + "]";
	}
}
