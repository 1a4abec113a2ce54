/*
 * Supplies default HttpStack steps built on HttpURLConnection: opening a connection for a URL,
 * applying a request's method, timeouts, headers and output flag, writing the body, reading the
 * reply into bytes, and deciding on a retry. The interface never calls these steps itself, so its
 * caller must run them in order: open, prepare, write the body only when it is non-null, then
 * read.
 */
package com.zenvitra.core.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

/**
 * The HttpStack steps over HttpURLConnection.
 */
public interface UrlConnectionHttpStack extends HttpStack {
	@Override
	public default boolean shouldRetry(RetryPolicy retryPolicy) {
		// Each true answer uses up one retry from the policy, so with maxRetries 2 successive
		// calls give true, true, false; a null policy never retries.
		return retryPolicy!=null&&retryPolicy.retry();
	}
	@Override
	public default byte[] readBytes(InputStream inputStream) throws IOException {
		// Copies in chunks of up to 4096 bytes until read returns -1, then closes the stream, so
		// the caller must not read from it again.
		ByteArrayOutputStream bytes=new ByteArrayOutputStream();
		byte[] buffer=new byte[4096];
		int count;
		while((count=inputStream.read(buffer))!=-1) bytes.write(buffer,0,count);
		inputStream.close();
		return bytes.toByteArray();
	}
	@Override
	public default void prepareRequest(HttpURLConnection urlConnection,final HttpRequest request,String method) throws ProtocolException {
		urlConnection.setRequestMethod(method);
		// URLConnection treats a timeout of 0 as no limit, so a request built with 0 can wait
		// forever.
		urlConnection.setConnectTimeout(request.getTimeoutMs());
		urlConnection.setReadTimeout(request.getTimeoutMs());
		urlConnection.setUseCaches(false);
		urlConnection.setDoInput(true);
		for(Map.Entry<String,String> header:request.getHeaders().entrySet()) {
			urlConnection.setRequestProperty(header.getKey(),header.getValue());
		}
		// Output is turned on only when there is a body, and it must be set before the output
		// stream for writeBody is requested.
		urlConnection.setDoOutput(request.getBody()!=null);
	}
	@Override
	public default void writeBody(OutputStream outputStream,byte[] body) throws IOException {
		outputStream.write(body);
		outputStream.close();
	}
	@Override
	public default HttpURLConnection openConnection(final String url) throws IOException {
		return (HttpURLConnection)new URL(url).openConnection();
	}
}
