/*
 * Trust manager that passes every client and server certificate check, and the accepted-issuer
 * list, to the platform's default X509 trust manager. SystemTrustSslSocketFactory installs it in
 * its TLS context.
 */
package com.dalsaria.dangbeipaysdknew.support;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SystemTrustManager implements X509TrustManager
{
	// 使用系统默认的证书校验
	private final X509TrustManager defaultTrustManager;

	SystemTrustManager(SystemTrustSslSocketFactory systemTrustSslSocketFactory)
			throws NoSuchAlgorithmException, KeyStoreException
	{
		// Initializing with a null KeyStore makes the factory use the platform's default trust
		// store. The first X509TrustManager it offers is kept, and if there is none the
		// constructor throws KeyStoreException.
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		X509TrustManager found = null;
		for (TrustManager tm : tmf.getTrustManagers())
		{
			if (tm instanceof X509TrustManager)
			{
				found = (X509TrustManager) tm;
				break;
			}
		}
		if (found == null)
		{
			throw new KeyStoreException("no X509TrustManager available");
		}
		defaultTrustManager = found;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException
	{
		defaultTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException
	{
		// Throws CertificateException when the default trust manager rejects the chain, which
		// aborts the TLS handshake.
		defaultTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return defaultTrustManager.getAcceptedIssuers();
	}
}
