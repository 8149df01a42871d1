/*
 * Sends a one-time install report in the background. onPreExecute loads or creates a persistent
 * random id in the android_install_prefs store, doInBackground builds a GET query from device
 * build fields, the app name, version and that id and sends it through HttpReader, and
 * onPostExecute records a run flag when the status is 200 and the task was not cancelled.
 * shouldRun checks that flag so callers can skip the task after a successful report. The prefs and
 * editor fields carry state from onPreExecute into the later steps, so onPreExecute has to run
 * first, as AsyncTask.execute ensures.
 */
package com.jalrarel.almiris.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.jalrarel.almiris.yasudoku.R;

import java.net.URLEncoder;
import java.util.UUID;

public class HttpInstallLogTask extends AsyncTask<String,Integer,Integer> {

	/**
	 * Setting the JVM system property install.log.url replaces this default endpoint.
	 */
	public final static String ANDROID_INSTALL_LOG_URL = System.getProperty("install.log.url", "http://www.install-stats.example/android_install_log/");

	private Context ctx;

	private SharedPreferences prefs;

	private SharedPreferences.Editor editor;

	private String uuid;

	public HttpInstallLogTask(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
		prefs = ctx.getSharedPreferences("android_install_prefs", Context.MODE_PRIVATE);
		uuid = prefs.getString("android.install.log.uuid", null);
		// A null id means no earlier run stored one, so a fresh random id is generated and
		// committed at once, and later runs send that same id.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			editor = prefs.edit();
			editor.putString("android.install.log.uuid", uuid);
			editor.commit();
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		HttpReader httpReader = new HttpReader();
		StringBuilder httpUrl = new StringBuilder();
		httpUrl.append(ANDROID_INSTALL_LOG_URL);

		httpUrl.append("?");
		httpUrl.append("board=");
		httpUrl.append(URLEncoder.encode(Build.BOARD));

		httpUrl.append("&");
		httpUrl.append("model=");
		httpUrl.append(URLEncoder.encode(Build.MODEL));

		httpUrl.append("&");
		httpUrl.append("product=");
		httpUrl.append(URLEncoder.encode(Build.PRODUCT));

		httpUrl.append("&");
		httpUrl.append("tags=");
		httpUrl.append(URLEncoder.encode(Build.TAGS));

		// APP_NAME
		httpUrl.append("&");
		httpUrl.append("appname=");
		httpUrl.append(URLEncoder.encode(ctx.getString(R.string.app_name)));

		httpUrl.append("&");
		httpUrl.append("version=");
		httpUrl.append(URLEncoder.encode(ctx.getString(R.string.app_version)));

		httpUrl.append("&");
		httpUrl.append("uuid=");
		httpUrl.append(URLEncoder.encode(uuid));

		httpReader.read(httpUrl.toString());
		return httpReader.getStatusCode();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Do Nothing
	}

	@Override
	protected void onPostExecute(Integer result) {
		// result is HttpReader's status: the HTTP code, or 0 to 4 for local errors, so only a real
		// 200 response sets the flag.
		if ((!isCancelled()) && (result == 200)) {
			// editor is already set only when onPreExecute had to create a new id.
			if (editor == null) {
				editor = prefs.edit();
			}
			editor.putBoolean("android.install.log.run", true);
			editor.commit();
		}
	}

	public static boolean shouldRun(Context context) {
		// Only the key's presence decides, not its value, and onPostExecute only ever writes true.
		if (context.getSharedPreferences("android_install_prefs", Context.MODE_PRIVATE).contains("android.install.log.run")) {
			return false;
		} else {
			return true;
		}
	}

}
