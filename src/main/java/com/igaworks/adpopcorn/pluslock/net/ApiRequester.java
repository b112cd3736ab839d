/*
 * Sends each call as a form-encoded POST on a new background thread and hands the outcome back on
 * the main thread. request takes a number from a counter shared by all instances and returns it at
 * once, before any network work starts. The listener later gets the same number, so a caller with
 * several requests in flight can match each answer to its call. The server base comes from the
 * manifest meta-data on every request, and the request type picks the path appended to it. An
 * exception or a non-200 status ends as code -1 with a null body.
 */
package com.igaworks.adpopcorn.pluslock.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.adpopcorn.pluslock.core2.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Posts form parameters to the lock-screen server that the host manifest names under the
 * meta-data "igaworks_pluslock_server", one path per request type, on a thread of its own. The
 * listener hears code 0 with the body on success and -1 on failure, on the main thread.
 */
public class ApiRequester {

	public static final int ACTIVATE = 0;
	public static final int CONTENTS = 1;
	public static final int KEYWORD_COLLECT = 2;
	public static final int REWARD_HISTORY = 6;

	/**
	 * Static, so ids keep rising across instances within the process; the first request gets 1.
	 */
	private static final AtomicLong lastRequestId = new AtomicLong();

	private Context context;

	public ApiRequester(Context context) {
		this.context = context;
	}

	private static String pathOf(int type) {
		switch (type) {
		case ACTIVATE: return "/activate";
		case CONTENTS: return "/contents";
		case KEYWORD_COLLECT: return "/keyword";
		case REWARD_HISTORY: return "/reward_history";
		default: return null;
		}
	}

	/**
	 * Re-read on every request inside the background thread, so a missing package or key ends in
	 * the catch below as code -1.
	 */
	private String serverUrl() throws PackageManager.NameNotFoundException {
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA);
		return info.metaData.getString("igaworks_pluslock_server");
	}

	/**
	 * With withListener false the request is only sent and its answer dropped.
	 */
	public long request(final int type, final Map<String, String> params, final boolean withListener,
			final ApiResponseListener listener) {
		// Taken on the caller's thread so the id can be returned before the thread runs.
		final long reqId = lastRequestId.incrementAndGet();
		new Thread(new Runnable() {
			public void run() {
				int code = -1;
				String body = null;
				try {
					Uri.Builder form = new Uri.Builder();
					// A null value is sent as an empty one rather than dropped, so the key still
					// reaches the server.
					for (Map.Entry<String, String> param : params.entrySet())
						form.appendQueryParameter(param.getKey(), param.getValue() == null ? "" : param.getValue());
					byte[] payload = form.build().getEncodedQuery().getBytes("UTF-8");

					HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + pathOf(type))
							.openConnection();
					connection.setRequestMethod("POST");
					connection.setConnectTimeout(3000);
					connection.setReadTimeout(5000);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(payload);
					out.close();

					// Only 200 sets code 0; any other status leaves code -1 and a null body
					// without throwing.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						byte[] chunk = new byte[4096];
						for (int n; (n = in.read(chunk)) > 0; )
							buffer.write(chunk, 0, n);
						in.close();
						body = buffer.toString("UTF-8");
						code = 0;
					}
					connection.disconnect();
				} catch (Exception e) {
					DebugLog.log(context, "PlusLockApiRequester", "request " + type + " failed : " + e, 1);
				}

				// With no listener, or with withListener false, the work is done and nothing is
				// posted.
				if (!withListener || listener == null)
					return;
				final int resultCode = code;
				final String resultBody = body;
				// A new Handler on the main looper, so onResponse always runs on the UI thread
				// whatever thread did the work.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listener.onResponse(resultCode, resultBody, reqId);
					}
				});
			}
		}).start();
		return reqId;
	}
}
