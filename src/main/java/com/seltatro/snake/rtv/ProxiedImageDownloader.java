/*
 * Supplies image connections to Universal Image Loader that are opened through the app's proxy
 * provider rather than directly.
 */
package com.seltatro.snake.rtv;

import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ProxiedImageDownloader extends BaseImageDownloader {

	public ProxiedImageDownloader(Context context) {
		// The default timeouts are 5 s to connect and 20 s to read, given in milliseconds.
		this(context, 5 * 1000, 20 * 1000);
	}

	public ProxiedImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}

	// opens image connections through the configured proxy
	@Override
	protected HttpURLConnection createConnection(String imageUri, Object extra) throws IOException {
		// Only characters outside the allow list are percent-encoded; keeping '%' leaves existing
		// escapes such as %20 intact.
		String encodedUrl = Uri.encode(imageUri, "@#&=*+-_.,:!?()/~'%");
		HttpURLConnection conn = RTVHelper.getProxy().createConnection(new URL(encodedUrl));
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		return conn;
	}

}
