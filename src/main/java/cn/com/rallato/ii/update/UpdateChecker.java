/*
 * Headless fragment that checks a server for an app update. show() adds it with the URL and mode
 * in its arguments. onAttach reads them and starts UpdateCheckThread, which calls requestJson and
 * then parseResponse, both on that worker thread. A reply holding a software object leads to a
 * notification (type 2) or an UpdateDialog (type 1). Otherwise the raw reply or the error text
 * goes to the callback.
 */
package cn.com.rallato.ii.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.download.DownloadService;

public class UpdateChecker extends Fragment {
	/**
	 * Set directly by show and not kept in the arguments, so it is null on an instance the system
	 * recreates.
	 */
	UpdateCallback callback;
	private FragmentActivity activity;
	private Thread checkThread;
	/**
	 * Mode from the arguments: 1 shows a dialog, 2 posts a notification, and any other value shows
	 * nothing. show always passes 1.
	 */
	private int type;

	public static void show(FragmentActivity activity, String url,
			UpdateCallback callback) {
		FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
		UpdateChecker updateChecker = new UpdateChecker();
		updateChecker.callback = callback;
		Bundle arguments = new Bundle();
		arguments.putInt("type", 1);
		arguments.putString("app_update_server_url", url);
		updateChecker.setArguments(arguments);

		t.add(updateChecker, null);
		// Added with no view or tag; commitAllowingStateLoss lets this run even after the activity
		// has saved its state.
		t.commitAllowingStateLoss();
	}

	private void startCheck(String url) {
		checkThread = new UpdateCheckThread(this, url);
		checkThread.start();
	}

	final void parseResponse(String json) {
		checkThread.interrupt();
		// Runs on the check thread and gives it a Looper; Looper.prepare throws if the thread
		// already has one, so this may run only once per thread.
		Looper.prepare();
		try {
			AppUpdateInfo appUpdateInfo = new AppUpdateInfo();
			JSONObject reply = new JSONObject(json);
			appUpdateInfo.status = reply.optInt("status");
			appUpdateInfo.msg = reply.optString("msg");
			if (reply.has("software")) {
				JSONObject software = reply.optJSONObject("software");
				appUpdateInfo.flag = software.optInt("flag");
				appUpdateInfo.name = software.optString("name");
				appUpdateInfo.prompt = software.optInt("prompt");
				String url = software.optString("url");
				String info = software.optString("info");
				appUpdateInfo.version = software.optString("version");
				// fileSize is read twice: as an int, with -1 when absent, for the info object, and
				// as a long, 0 when absent, for the dialog's download length.
				appUpdateInfo.fileSize = software.optInt("fileSize", -1);
				long fileSize = software.optLong("fileSize");

				if (type == 2) {
					showNotification(info, url);
				} else if (type == 1) {
					showUpdateDialog(info, url, fileSize, appUpdateInfo.flag);
				}
			} else {
				// A reply without software means nothing to offer, so the whole raw reply goes to
				// the callback.
				if (callback != null) {
					callback.onResponse(json);
				}
			}
		} catch (JSONException e) {
			Log.e("UpdateChecker", "parse json error", e);
			if (callback != null) {
				callback.onResponse(e.toString());
			}
		}
	}

	protected String requestJson(String urlString) {
		HttpURLConnection connection = null;
		InputStream is = null;
		BufferedReader br = null;
		try {
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Redirects are not followed, so a 3xx answer is read as it is rather than from its
			// target.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.connect();
			is = connection.getInputStream();
			String encoding = connection.getContentEncoding();
			// Only a gzip Content-Encoding is unwrapped; any other encoding is read unchanged.
			if (null != encoding && !"".equals(encoding)) {
				if (encoding.equals("gzip")) { // 判断是否是GZIP
					is = new GZIPInputStream(is); // 得到响应的流
				}
			}
			br = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuilder response = new StringBuilder();
			// readLine strips line breaks, so the lines are joined with none, which JSON parsing
			// does not need.
			while ((line = br.readLine()) != null) {
				response.append(line);
			}
			return response.toString();
		} catch (Exception e) {
			Log.e("UpdateChecker", "http post error", e);
			return null;
		} finally {
			// Each resource is closed in its own try, so one failed close does not skip the
			// others.
			if (null != br) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != connection) {
				connection.disconnect();
			}
		}
	}

	public void showNotification(String info, String url) {
		// Tapping the notification starts DownloadService with the URL; unlike the dialog path, no
		// length is passed.
		Intent intent = new Intent(activity, DownloadService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", url);
		PendingIntent contentIntent = PendingIntent.getService(this.activity, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		int icon = activity.getApplicationInfo().icon;
		Notification notification = new NotificationCompat.Builder(activity)
				.setContentText(getString(R.string.update)).setContentTitle(getString(R.string.update))
				.setTicker(info).setSmallIcon(icon).setContentIntent(contentIntent).build();
		// Assigning the field replaces any flags the builder set, leaving only auto-cancel, so a
		// tap clears the notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) activity
				.getSystemService(FragmentActivity.NOTIFICATION_SERVICE);
		// The fixed id 0 makes a later update notification replace the earlier one.
		notificationManager.notify(0, notification);
	}

	public void showUpdateDialog(String doc, String url, long length,
			int updateType) {
		// These keys must match what UpdateDialog reads: updateMessage, url, length and
		// updatetype.
		Bundle b = new Bundle();
		b.putString("updateMessage", doc);
		b.putString("url", url);
		b.putLong("length", length);
		b.putInt("updatetype", updateType);
		UpdateDialog updateDialog = new UpdateDialog();
		updateDialog.setArguments(b);
		updateDialog.show(activity.getSupportFragmentManager(), null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires a FragmentActivity host, and every attach starts a new check thread.
		this.activity = (FragmentActivity) activity;
		Bundle arg = getArguments();
		this.type = arg.getInt("type");
		startCheck(arg.getString("app_update_server_url"));
	}
}
