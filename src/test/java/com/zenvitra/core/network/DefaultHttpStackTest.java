/*
 * Tests the DefaultHttpStack steps (open, prepare, write body, read) against a local HttpServer
 * that refuses the first request, so the retry decision is driven by the RetryPolicy.
 */
package com.zenvitra.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;
import com.zenvitra.core.http.HttpRequest;
import com.zenvitra.core.http.QueryParams;
import com.zenvitra.core.http.RetryPolicy;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DefaultHttpStackTest {

	@Test
	public void busyServerIsRetriedByPolicyThenBodyAndQueryComeBack() throws Exception {
		// Port 0 lets the system pick a free loopback port, which is read back when the URL is
		// built.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		int[] hits = {0};
		// Busy on the first try, then echoes method, query, header and body.
		server.createContext("/echo", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
					+ exchange.getRequestHeaders().getFirst("X-Game") + " " + new String(body, StandardCharsets.UTF_8))
					.getBytes(StandardCharsets.UTF_8);
			// Only the first hit gets 503; every later hit gets 200 with the echo.
			exchange.sendResponseHeaders(++hits[0] == 1 ? 503 : 200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		try {
			DefaultHttpStack stack = new DefaultHttpStack();
			// A policy of 1 gives one retry: shouldRetry is true once and false afterwards.
			RetryPolicy policy = new RetryPolicy(1);
			HttpRequest request = new HttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/echo",
					new QueryParams().withParam("level", "2 b"), "coins=5".getBytes(StandardCharsets.UTF_8), 2000, policy);
			request.getHeaders().put("X-Game", "rc");
			HttpURLConnection connection;
			// Attempt one gets 503 and shouldRetry uses up the single retry, so attempt two gets
			// 200 and the loop ends.
			do {
				connection = stack.openConnection(request.getUrl());
				stack.prepareRequest(connection, request, "POST");
				stack.writeBody(connection.getOutputStream(), request.getBody());
			} while (connection.getResponseCode() != 200 && stack.shouldRetry(request.getRetryPolicy()));

			assertEquals(200, connection.getResponseCode());
			// The echo shows the method, the raw query with its space encoded as +, the X-Game
			// header and the body.
			assertEquals("POST level=2+b rc coins=5", new String(stack.readBytes(connection.getInputStream()), StandardCharsets.UTF_8));
			assertEquals(2, hits[0]);
			// The retry was spent in the loop, so the policy now refuses another.
			assertFalse(stack.shouldRetry(policy));
		} finally {
			server.stop(0);
		}
	}
}
