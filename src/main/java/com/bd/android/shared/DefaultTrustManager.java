/*
 * Checks certificates against the platform's default trust store by forwarding every call to the
 * first trust manager that the default factory produces. TlsSocketFactory builds its TLS context
 * with this class, so server chains seen over https are judged here.
 */
package com.bd.android.shared;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class DefaultTrustManager implements X509TrustManager {

	private X509TrustManager delegate = null;

	public DefaultTrustManager () throws KeyStoreException, NoSuchAlgorithmException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory load the system's installed CA certificates.
		factory.init((KeyStore) null);
		TrustManager[] trustManagers = factory.getTrustManagers();
		if ( trustManagers.length == 0 ) {
			// TlsSocketFactory turns this into an IOException when it builds its TLS context.
			throw new NoSuchAlgorithmException("no trust manager found");
		}
		this.delegate = (X509TrustManager) trustManagers[0];
	}
	
	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		this.delegate.checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		this.delegate.checkServerTrusted(chain, authType);
	}	

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return this.delegate.getAcceptedIssuers();
	}
}
