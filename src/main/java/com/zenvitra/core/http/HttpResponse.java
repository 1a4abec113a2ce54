package com.zenvitra.core.http;

/**
 * Status code and body bytes of a finished request.
 */
public class HttpResponse {
	public final int statusCode;
	public final byte[] data;
	public HttpResponse(int statusCode,byte[] data) {
		this.statusCode=statusCode;
		this.data=data;
	}
}
