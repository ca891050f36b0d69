/*
 * Apache SSLSocketFactory whose sockets come from its own TLS SSLContext, set up with
 * SystemTrustManager and default key managers and randomness. HttpHelper registers it for https
 * and sets the hostname verifier that createSocket applies.
 */
package com.dalsaria.dangbeipaysdknew.support;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SystemTrustSslSocketFactory extends SSLSocketFactory
{

	/**
	 * Created before the constructor body runs, so the body can initialize it; a getInstance
	 * failure surfaces as the constructor's NoSuchAlgorithmException.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	public SystemTrustSslSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException
	{
		super(truststore);

		TrustManager tm = new SystemTrustManager(this);
		sslContext.init(null, new TrustManager[]
		{ tm }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException
	{
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
		// Checks the host name against the server certificate with the configured verifier and
		// throws on a mismatch, so the socket is returned only for a matching host.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException
	{
		return sslContext.getSocketFactory().createSocket();
	}
}
