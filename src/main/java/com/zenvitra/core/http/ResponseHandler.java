/*
 * Callback contract that receives an HTTP request's headers, response or error, and reports
 * readiness.
 */
package com.zenvitra.core.http;

import java.net.HttpURLConnection;

public interface ResponseHandler {
	public boolean isReady();
	public void deliverResponse(HttpResponse response);
	public void deliverError(String error);
	public void deliverHeaders(final HttpURLConnection urlConnection,Object secondaryResponse);
}
