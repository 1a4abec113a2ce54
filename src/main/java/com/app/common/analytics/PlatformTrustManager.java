/*
 * Certificate checks are handed entirely to the first trust manager that the default
 * TrustManagerFactory builds from a given KeyStore, and each X509TrustManager method simply
 * forwards to it.
 */
package com.app.common.analytics;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PlatformTrustManager implements X509TrustManager {

	private X509TrustManager delegate = null;

	/**
	 * A null store makes the factory use the platform's default trust store, which is how
	 * TlsSocketFactory builds this class.
	 */
	public PlatformTrustManager(KeyStore store) throws KeyStoreException, NoSuchAlgorithmException {
		String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory factory = TrustManagerFactory.getInstance(defaultAlgorithm);
		factory.init(store);

		TrustManager[] tms = factory.getTrustManagers();
		if (tms.length == 0) {
			throw new NoSuchAlgorithmException("Haven't found any trust-manager!");
		}

		// The cast throws ClassCastException if the first manager is not X.509-based.
		delegate = (X509TrustManager) tms[0];
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		delegate.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		delegate.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return delegate.getAcceptedIssuers();
	}

}
