/*
 * Supplies network objects without any proxy: plain URL connections, direct sockets and new
 * AsyncHttpClient instances, and it leaves WebView settings untouched.
 */
package com.seltatro.snake.rtvgame;

import android.webkit.WebView;

import com.loopj.android.http.AsyncHttpClient;
import com.seltatro.snake.rtv.ProxyHolder;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

public class RTVProxyImpl implements ProxyHolder.ProxyProvider {
    @Override
    public HttpURLConnection createConnection(URL url) {
        // Stays null when opening the connection throws, so callers get null rather than an
        // exception.
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url.openConnection();
        } catch (Exception e) {
        }
        return con;
    }

    @Override
    public Socket createSocket(String host, int port, int timeout) {
        // Null is returned if the host cannot be resolved or connecting fails.
        Socket socket = null;
        try {
            // The host name is resolved before connecting; the timeout argument is not used.
            InetAddress address = InetAddress.getByName(host);
            socket = new Socket(address, port);
        } catch (Exception e) {
        }
        return socket;
    }

    @Override
    public AsyncHttpClient createAsyncHttpClient() {
        return new AsyncHttpClient();
    }

    @Override
    public void updateWebViewProxy(WebView webView) {

    }
}
