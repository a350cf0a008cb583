/*
 * Runs file downloads, with at most two active at once, over one pooled HTTP client.
 * createDownloadTask builds a task, calls the listener's onPrepare and puts the task in an
 * unbounded cache queue. startDownload or startNextTask moves a task into the two-slot active
 * queue and runs it on a new thread. A task that finds no free slot stays in the cache queue. quit
 * shuts down the connection pool.
 */
package com.bridetra.platform.kwdownload;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DownloadManager {

	/**
	 * Built in the constructor; stays null if any step of the client setup throws.
	 */
	public HttpClient mHttpClient;

	/**
	 * Active tasks, bounded by MAX_TASK_COUNT; offer returns false while both slots are held.
	 */
	public BlockingQueue<Object> mBlockingQueue;

	/**
	 * Waiting tasks, unbounded and kept in insertion order.
	 */
	public BlockingQueue<Object> mCacheQueue;

	public final int MAX_TASK_COUNT = 2;

	public BlockingQueue<Object> getBlockingQueue() {

		return mBlockingQueue;
	}

	public BlockingQueue<Object> getCacheQueue() {

		return mCacheQueue;
	}

	public HttpClient getHttpClient() {

		return mHttpClient;
	}

	public DownloadManager(String userAgent, final int maxConn) {

		mBlockingQueue = new ArrayBlockingQueue<Object>(MAX_TASK_COUNT);
		mCacheQueue = new LinkedBlockingQueue<Object>();

		HttpParams params = new BasicHttpParams();

		// Connect and read timeouts are both 20 seconds (20 * 1000 ms).
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams.setUserAgent(params, userAgent);

		// maxConn caps both the whole pool and each route through connPerRoute, so one host can
		// take the whole pool; for example, maxConn 4 allows 4 connections to a single server.
		ConnManagerParams.setMaxTotalConnections(params, maxConn);

		ConnPerRoute connPerRoute = new ConnPerRoute() {
			@Override
			public int getMaxForRoute(HttpRoute route) {

				return maxConn;
			}
		};
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		// Any exception from here on is caught and dropped, which leaves mHttpClient null.
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// Loading with a null stream yields an empty keystore, which the superclass
			// constructor takes; the TLS sockets themselves come from MySSLSocketFactory's own
			// context.
			trustStore.load(null, null);
			SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
			sf
					.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sf, 443));

			// The thread-safe manager lets the separate task threads share mHttpClient.
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			mHttpClient = new DefaultHttpClient(conMgr, params);
		} catch (Exception e) {
		}

	}

	public void quit() {

		// Closes pooled connections for every task; this needs mHttpClient to have been built.
		mHttpClient.getConnectionManager().shutdown();
	}

	/**
	 * Registers the task as waiting without starting it; onPrepare runs before the task is queued,
	 * and if put is interrupted the trace is printed and the task is still returned, unqueued.
	 */
	public DownloadTask createDownloadTask(DownloadRecord record,
			OnDownloadStateChangeListener listener) {

		DownloadTask task = new DownloadTask(this, record, listener);
		listener.onPrepare(record);

		try {
			mCacheQueue.put(task);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return task;
	}

	public void startDownload(final DownloadTask downloadTask) {

		// offer fails rather than waits when two tasks are active, and the task then stays where
		// it was, such as the cache queue, for startNextTask.
		boolean success = mBlockingQueue.offer(downloadTask);
		if (success) {
			// Removing the task only after it has taken a slot keeps it from sitting in both
			// queues.
			mCacheQueue.remove(downloadTask);
			// runTask(true) runs on its own thread, so the caller is not blocked by the download.
			Thread resumeThread = new Thread() {

				@Override
				public void run() {

					downloadTask.runTask(true);
				}

			};
			resumeThread.start();
		}
	}

	/**
	 * synchronized stops two callers of this method from promoting the same head task;
	 * startDownload does not take this lock.
	 */
	public synchronized void startNextTask() {

		// peek() leaves the head in place; it is removed only after winning a slot.
		Object downloadTask = mCacheQueue.peek();
		if (downloadTask != null && downloadTask instanceof DownloadTask) {
			// If the slot check fails, the task stays at the head of the cache queue.
			if (mBlockingQueue.size() < MAX_TASK_COUNT) {
				// offer can still fail if another thread filled the slot after the size check.
				boolean success = mBlockingQueue.offer(downloadTask);
				if (success) {
					mCacheQueue.remove(downloadTask);
					Thread resumeThread = new Thread() {

						@Override
						public void run() {

							((DownloadTask) downloadTask).runTask(true);
						}
					};
					resumeThread.start();
				}
			}
		}
	}

	/**
	 * SSL factory that builds its sockets from its own TLS context rather than from the
	 * superclass; the superclass still takes the keystore during construction.
	 */
	public static class MySSLSocketFactory extends SSLSocketFactory {

		/**
		 * Created at construction; getInstance may throw the NoSuchAlgorithmException that the
		 * constructor declares.
		 */
		public SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {

			super(truststore);

			// platform default trust managers
			sslContext.init(null, null, null);
		}

		/**
		 * Layers TLS over an already connected socket; autoClose decides whether closing the TLS
		 * socket also closes the one beneath it.
		 */
		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException {

			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}

		/**
		 * Returns an unconnected socket, which the connection manager connects later.
		 */
		@Override
		public Socket createSocket() throws IOException {

			return sslContext.getSocketFactory().createSocket();
		}
	}
}
