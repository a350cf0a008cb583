/*
 * Builds OkHttp requests and calls, all of which run on one lazily created, process-wide
 * OkHttpClient. getClient creates that client once, under a lock with a double check, and newCall2
 * sends every call through it. There are two builder styles. The API builder adds fixed protocol
 * headers and is used for POST requests. The browser-style builder sets only a desktop User-Agent
 * and is used for plain GET requests.
 */
package com.baidu.platformsdk.core;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClientHelper {
	
	/**
	 * Volatile so that the unlocked null check in getClient sees a fully published client.
	 */
	public static volatile OkHttpClient client = null;
	public static volatile boolean initialized = false;
	public static final Object lock = new Object();
	
	public static OkHttpClient getClient() {
		// Checked again inside the lock so that two threads racing here create only one client.
		if (client == null) {
			synchronized (lock) {
				if (client == null) {
					client = new OkHttpClient();
				}
				ensureInitialized();
			}
		}
		ensureInitialized();
		return client;
	}

	/**
	 * Only flips the flag; no other setup happens, so repeated calls are harmless.
	 */
	public static void ensureInitialized() {
		if (!initialized) {
			initialized = true;
		}

	}

	/**
	 * header replaces any earlier User-Agent, while addHeader appends. Because Accept-Encoding is
	 * set here explicitly, OkHttp adds no gzip header of its own and does not unzip the body.
	 */
	public static Request.Builder newApiRequestBuilder(String url) {
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		requestBuilder.header("User-Agent", "OkHttp Headers.java");
		requestBuilder.addHeader("Accept", "*/*");
		requestBuilder.addHeader("Content-Type", "text/plain");
		requestBuilder.addHeader("Accept-Encoding", "\"\"");
		// 新密文传输
		requestBuilder.addHeader("encrypttype", "1");
		return requestBuilder;
	}

	public static Request buildRequest(String url) {
		Request.Builder builder = newBrowserRequestBuilder(url);
		Request request = builder.build();
		return request;
	}

	public static Response execute2(Request request) throws IOException {
		Call call = HttpClientHelper.newCall2(request);
		return call.execute();
	}

	public static Request.Builder newBrowserRequestBuilder(String url) {
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		requestBuilder
				.addHeader("User-Agent",
						"Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.1.6) Gecko/20091201 Firefox/3.5.6");
		return requestBuilder;
	}

	public static Call newCall2(Request request) {
		OkHttpClient client = getClient();
		Call call = client.newCall(request);
		return call;
	}

	public static Call newCallForUrl(String url) {
		Request request = buildRequest(url);
		return HttpClientHelper.newCall2(request);
	}

	public static Request newPostRequest(String url, RequestBody formBody) {
		Request.Builder requestBuilder = HttpClientHelper
				.newApiRequestBuilder(url);
		requestBuilder.post(formBody);
		return requestBuilder.build();
	}

}
