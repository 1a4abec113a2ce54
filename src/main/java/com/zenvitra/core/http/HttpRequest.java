package com.zenvitra.core.http;

import java.util.HashMap;
import java.util.Map;

/**
 * One request: address with its query, headers, body (null for none), timeout and retry policy.
 */
public class HttpRequest {
	private String url;
	private QueryParams params;
	private Map<String,String> headers=new HashMap<String,String>();
	private byte[] body;
	private int timeoutMs;
	private RetryPolicy retryPolicy;
	public HttpRequest(String url,QueryParams params,byte[] body,int timeoutMs,RetryPolicy retryPolicy) {
		this.url=url;
		this.params=params;
		this.body=body;
		this.timeoutMs=timeoutMs;
		this.retryPolicy=retryPolicy;
	}
	/**
	 * The address with "?" and the query appended when there are params.
	 */
	public String getUrl() {
		if(params==null||params.isEmpty()) return url;
		return url+"?"+params.toQueryString();
	}
	public Map<String,String> getHeaders() {
		return headers;
	}
	public byte[] getBody() {
		return body;
	}
	public int getTimeoutMs() {
		return timeoutMs;
	}
	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}
}
