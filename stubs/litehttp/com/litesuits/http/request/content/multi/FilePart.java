// Stand-in for com.litesuits.http.request.content.multi.FilePart of the LiteHttp library,
// written for this project: a file field of a multipart/form-data body.
package com.litesuits.http.request.content.multi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePart extends AbstractPart {
	private final File file;

	public FilePart(String name, File file) {
		super(name);
		this.file = file;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}

	@Override
	public String toString() {
		return name + "=" + file;
	}
}
