// Stand-in for com.litesuits.http.request.content.multi.StringPart of the LiteHttp library,
// written for this project: a text field of a multipart/form-data body.
package com.litesuits.http.request.content.multi;

import java.io.IOException;
import java.io.OutputStream;

public class StringPart extends AbstractPart {
	private final String value;

	public StringPart(String name, String value) {
		super(name);
		this.value = value;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + value).getBytes("UTF-8"));
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
