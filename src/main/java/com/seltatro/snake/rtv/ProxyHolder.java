/*
 * Wraps an optional proxy provider so callers can ask for sockets, HTTP connections, async clients
 * and WebView proxy setup without checking whether a provider exists. With no provider, each
 * factory returns null and the WebView update does nothing.
 */
package com.seltatro.snake.rtv;

import android.webkit.WebView;

import com.loopj.android.http.AsyncHttpClient;

import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

public final class ProxyHolder {
	public interface ProxyProvider {
		void updateWebViewProxy(WebView webView);
		AsyncHttpClient createAsyncHttpClient();
		HttpURLConnection createConnection (URL url);
		Socket createSocket (String host, int port, int timeout);
	}

	private ProxyProvider proxy = null;

	/**
	 * The constructor is package-private, so only code in this package, such as RTVHelper, builds
	 * a holder.
	 */
	ProxyHolder(ProxyProvider p) {
		proxy = p;
	}

	public Socket createSocket(String host, int port, int timeout) {
		return proxy != null ? proxy.createSocket(host, port, timeout) : null;
	}
	public HttpURLConnection createConnection (URL url) {
		return proxy != null ? proxy.createConnection(url) : null;
	}
	public AsyncHttpClient createAsyncHttpClient() {
		return proxy != null ? proxy.createAsyncHttpClient() : null;
	}

	public void updateWebViewProxy(WebView webView) {
		if (proxy != null)
			proxy.updateWebViewProxy(webView);
	}
}
