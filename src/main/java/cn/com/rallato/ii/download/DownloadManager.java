/*
 * download registers a DownloadInfo, queues transfer on a three-thread pool and returns the info
 * at once. transfer streams the HTTP body into the target file and posts start, progress and then
 * one of cancel, success or failure to the main looper. Cancelling only sets a flag that transfer
 * checks between chunks. The running list holds the active downloads for stopAll and is locked on
 * every change.
 */
package cn.com.rallato.ii.download;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files to the paths given, on worker threads, and reports each step to the
 * download's callback on the UI thread. Each download writes the whole file; autoResume and
 * autoRename are taken for the callers' sake.
 */
public class DownloadManager {

	/**
	 * At most three downloads transfer at a time; later ones wait in the pool's queue, still in
	 * state WAITING.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Handler on the main looper, so callbacks run on the UI thread whatever thread posts them.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds each info from queueing until its transfer returns; guarded by its own lock.
	 */
	private final List<DownloadInfo> running = new ArrayList<DownloadInfo>();

	public DownloadInfo download(String url, String fileName, String target, boolean autoResume,
			boolean autoRename, DownloadCallback callback) throws DbException {
		// A length of 0 marks it unknown until the server sends one.
		return download(0, HttpMethod.GET, url, fileName, target, autoResume, autoRename, callback);
	}

	public DownloadInfo download(long fileLength, HttpMethod method, String url, String fileName,
			String target, boolean autoResume, boolean autoRename, final DownloadCallback callback)
			throws DbException {
		final DownloadInfo info = new DownloadInfo(method, url, target, fileLength);
		// Added before queueing, so stopAll can flag it even while it waits.
		synchronized (running) {
			running.add(info);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				transfer(info, callback);
				synchronized (running) {
					// Removed once transfer returns, whichever way the download ended.
					running.remove(info);
				}
			}
		});
		return info;
	}

	public void stopDownload(DownloadInfo info) throws DbException {
		// Only sets the flag. A waiting download still starts, connects and reads its first chunk
		// before ending as cancelled.
		info.cancelled = true;
	}

	/**
	 * Flags every download queued or running now; ones queued later are not affected.
	 */
	public void stopAll() {
		synchronized (running) {
			for (DownloadInfo info : running) {
				info.cancelled = true;
			}
		}
	}

	private void transfer(final DownloadInfo info, final DownloadCallback callback) {
		// onStart is posted before connecting, so the callback gets it even when the connection
		// fails.
		post(callback, new Step() {
			public void run(DownloadCallback c) {
				c.onStart(info);
			}
		});
		HttpURLConnection connection = null;
		try {
			File target = new File(info.fileSavePath);
			connection = (HttpURLConnection) new URL(info.url).openConnection();
			// The enum constant's name, e.g. GET, is used as the HTTP verb.
			connection.setRequestMethod(info.method.name());
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			int status = connection.getResponseCode();
			// Only 200 is accepted; any other status, including 206, becomes a failure.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " for " + info.url);
			}
			long current = 0;
			// -1 means the server sent no length, and then the length given to download is kept.
			if (connection.getContentLengthLong() >= 0) {
				info.fileLength = connection.getContentLengthLong();
			}
			info.state = HttpHandler.State.LOADING;
			// A bare file name has no parent directory, so nothing is created.
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			InputStream in = connection.getInputStream();
			// Opening truncates any existing file, so every attempt starts from byte 0.
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[16384];
				int read;
				while ((read = in.read(buffer)) > 0) {
					// Checked after a chunk is read and before it is written, so the file keeps
					// only the earlier chunks; the finally still closes both streams.
					if (info.cancelled) {
						info.state = HttpHandler.State.CANCELLED;
						post(callback, new Step() {
							public void run(DownloadCallback c) {
								c.onCancelled(info);
							}
						});
						return;
					}
					out.write(buffer, 0, read);
					current += read;
					// A final copy per chunk, because the posted step runs later while current
					// keeps growing. Chunks of 16384 and 5000 bytes post 16384 and then 21384.
					final long done = current;
					post(callback, new Step() {
						public void run(DownloadCallback c) {
							c.onLoading(info.fileLength, done, info);
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
			// Reached only when the stream ran out of data with no cancel.
			info.state = HttpHandler.State.SUCCESS;
			post(callback, new Step() {
				public void run(DownloadCallback c) {
					c.onSuccess(info);
				}
			});
		} catch (final IOException e) {
			info.state = HttpHandler.State.FAILURE;
			post(callback, new Step() {
				public void run(DownloadCallback c) {
					c.onFailure(new HttpException(e.getMessage()), e.getMessage(), info);
				}
			});
		} finally {
			// Disconnects on every exit, including the cancelled return.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Lets each event be built on the worker thread and later run against the callback on the main
	 * thread.
	 */
	private interface Step {
		void run(DownloadCallback callback);
	}

	private void post(final DownloadCallback callback, final Step step) {
		// A null callback drops every step, but state changes still happen.
		if (callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					step.run(callback);
				}
			});
		}
	}
}
