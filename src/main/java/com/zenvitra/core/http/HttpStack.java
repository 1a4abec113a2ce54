/*
 * Abstracts the per-request HTTP steps: opening a URL connection, preparing it for a request and
 * method, writing the body, reading the response into bytes and deciding retries from a policy.
 */
package com.zenvitra.core.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public interface HttpStack {
	public boolean shouldRetry(RetryPolicy retryPolicy);
	public byte[] readBytes(InputStream inputStream) throws IOException;
	public void prepareRequest(HttpURLConnection urlConnection,final HttpRequest request,String method) throws ProtocolException;
	public void writeBody(OutputStream outputStream,byte[] body) throws IOException;
	public HttpURLConnection openConnection(final String url) throws IOException;
}
