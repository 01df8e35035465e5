/*
 * Keeps only body parameters, as strings or files, and writes them straight onto an
 * HttpURLConnection; xUtils 2's own RequestParams also takes headers, query-string parameters and
 * stream bodies, none of which this stub has.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's RequestParams: the body of a request, sent as a UTF-8 form, or as
 * multipart/form-data when a file is among the values.
 */
public class RequestParams {
	private final List<Object[]> params = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		params.add(new Object[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, File file) {
		params.add(new Object[] { name, file });
	}

	/** Writes the params as the body of conn (used by HttpUtils). */
	public void writeTo(HttpURLConnection conn) throws IOException {
		String boundary = null;
		for (Object[] p : params) {
			if (p[1] instanceof File) {
				boundary = "xutils" + System.nanoTime();
			}
		}
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", boundary == null
				? "application/x-www-form-urlencoded; charset=UTF-8" : "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		StringBuilder form = new StringBuilder();
		for (Object[] p : params) {
			if (boundary == null) {
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode((String) p[0], "UTF-8"))
						.append('=').append(URLEncoder.encode((String) p[1], "UTF-8"));
			} else if (p[1] instanceof File) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"; filename=\""
						+ ((File) p[1]).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				Files.copy(((File) p[1]).toPath(), out);
				out.write("\r\n".getBytes("UTF-8"));
			} else {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n"
						+ p[1] + "\r\n").getBytes("UTF-8"));
			}
		}
		out.write((boundary == null ? form.toString() : "--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}
}
