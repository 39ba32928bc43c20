// Stand-in for com.litesuits.http.request.content.multi.AbstractPart of the LiteHttp library,
// written for this project: one part of a MultipartBody, its headers and content.
package com.litesuits.http.request.content.multi;

import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractPart {
	protected final String name;

	protected AbstractPart(String name) {
		this.name = name;
	}

	public abstract void writeTo(OutputStream out) throws IOException;
}
