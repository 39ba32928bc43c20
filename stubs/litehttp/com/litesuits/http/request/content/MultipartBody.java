// Stand-in for com.litesuits.http.request.content.MultipartBody of the LiteHttp library, written
// for this project: its parts sent as multipart/form-data.
package com.litesuits.http.request.content;

import com.litesuits.http.request.content.multi.AbstractPart;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MultipartBody extends HttpBody {
	private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
	private final List<AbstractPart> parts = new ArrayList<AbstractPart>();

	public MultipartBody addPart(AbstractPart part) {
		parts.add(part);
		return this;
	}

	@Override
	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		for (AbstractPart part : parts) {
			out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
			part.writeTo(out);
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
	}

	@Override
	public String toString() {
		return "multipart" + parts;
	}
}
