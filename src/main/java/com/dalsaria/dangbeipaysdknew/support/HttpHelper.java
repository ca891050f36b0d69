/*
 * Posts form data through a shared Apache HttpClient and returns the response body as a string.
 * getClient builds that client once, registering plain sockets for http on port 80 and
 * SystemTrustSslSocketFactory for https on port 443, behind a thread-safe connection manager. post
 * maps every failure and every non-200 status to an empty string.
 */
package com.dalsaria.dangbeipaysdknew.support;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpHelper
{

	/**
	 * Set by the first successful getClient call and reused afterwards.
	 */
	private static HttpClient client = null;

	public HttpHelper()
	{
		client = getClient();
	}

	/**
	 * Appends parmasUrl to baseurl and sends every map entry as a UTF-8 form field, using toString
	 * on key and value. A null key or value throws NullPointerException. The 5000 ms connection
	 * timeout applies to this request only.
	 */
	public static String post(String baseurl, String parmasUrl,
			Map params)
	{
		String responseStr = "";
		HttpPost httpPost = new HttpPost(baseurl + parmasUrl);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		HttpParams requestParams = httpPost.getParams();

		for (Map.Entry entry : (Set<Map.Entry>) params.entrySet())
		{
			list.add(new BasicNameValuePair(entry.getKey().toString(), entry
					.getValue().toString()));
		}

		DebugLog.debug("URL = " + baseurl + "   ?parmas = " + list + "");

		try
		{

			httpPost.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			HttpConnectionParams.setConnectionTimeout(requestParams, 5000);
			HttpResponse httpResponse = getClient().execute(httpPost);

			// The body is read first and then dropped unless the status is exactly 200, so
			// redirects and other 2xx codes also yield an empty string.
			responseStr = EntityUtils.toString(httpResponse.getEntity());

			int statuscode = httpResponse.getStatusLine().getStatusCode();

			if (statuscode != 200)
			{
				responseStr = "";
			}

		} catch (UnsupportedEncodingException e)
		{
			responseStr = "";
		} catch (ClientProtocolException e)
		{
			responseStr = "";
		} catch (IOException e)
		{
			responseStr = "";
		}

		return responseStr;
	}

	public static HttpClient getClient()
	{
		if (client == null)
		{
			try
			{
				KeyStore trustStore = KeyStore.getInstance(KeyStore
						.getDefaultType());
				// load(null, null) creates an empty key store for the superclass. The certificates
				// actually trusted come from SystemTrustManager inside the socket factory.
				trustStore.load(null, null);

				SSLSocketFactory sf = new SystemTrustSslSocketFactory(trustStore);
				// 校验证书中的主机名
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params,
						HTTP.UTF_8);

				// 设置http和https支持
				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				registry.register(new Scheme("https", sf, 443));
				ClientConnectionManager ccm = new ThreadSafeClientConnManager(
						params, registry);
				client = new DefaultHttpClient(ccm, params);
			} catch (Exception e)
			{
				// A failed setup returns a default client without caching it, so the next call
				// attempts the full setup again.
				return new DefaultHttpClient();
			}
		}

		return client;
	}
}
