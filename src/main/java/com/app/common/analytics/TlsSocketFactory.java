/*
 * Supplies TLS sockets to the Apache HTTP client for the https scheme. Every socket comes from one
 * lazily built SSLContext whose certificate checks go through PlatformTrustManager. After
 * connecting or layering, the host name is matched against the server certificate. connectSocket
 * binds locally only on request, connects within the params' connection timeout, then applies
 * their read timeout.
 */
package com.app.common.analytics;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements LayeredSocketFactory {

	private SSLContext sslContext = null;

	private static final X509HostnameVerifier HOSTNAME_VERIFIER = new BrowserCompatHostnameVerifier();

	/**
	 * On a host mismatch the socket is closed before the error is rethrown, so no open connection
	 * is left behind.
	 */
	private static void verifyHostname(SSLSocket socket, String host) throws IOException {
		try {
			HOSTNAME_VERIFIER.verify(host, socket);
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			throw e;
		}
	}

	private static SSLContext createSslContext() throws IOException {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new PlatformTrustManager(null) }, null);
			return context;
		} catch (Exception e) {
			// Any setup failure becomes an IOException carrying only the original message, the one
			// exception type the socket methods declare.
			throw new IOException(e.getMessage());
		}
	}

	private SSLContext getSslContext() throws IOException {
		if (sslContext == null) {
			sslContext = createSslContext();
		}

		return sslContext;
	}

	@Override
	public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress,
			int localPort, HttpParams params) throws IOException {
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		SSLSocket sslsock = (SSLSocket) ((socket != null) ? socket : createSocket());

		// Binding happens only when a local address or a positive port is given; with an address
		// and port -1, the port becomes 0 and the system picks a free one.
		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0) {
				localPort = 0; // indicates "any"
			}

			InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
			sslsock.bind(isa);
		}

		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);
		verifyHostname(sslsock, host);
		return sslsock;
	}

	@Override
	public Socket createSocket() throws IOException {
		return getSslContext().getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		// Layers TLS over an already connected socket; autoClose decides whether closing the TLS
		// socket also closes the underlying one.
		SSLSocket sslsock = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
		verifyHostname(sslsock, host);
		return sslsock;
	}

	@Override
	public boolean equals(Object o) {
		// Every instance equals every other, consistent with hashCode using only the class.
		return (o != null) && (o.getClass().equals(TlsSocketFactory.class));
	}

	@Override
	public int hashCode() {
		return TlsSocketFactory.class.hashCode();
	}

	@Override
	public boolean isSecure(Socket socket) {
		return true;
	}

}
