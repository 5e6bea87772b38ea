/*
 * Runs one HTTP GET on AsyncTask's shared thread pool, reads the whole body as UTF-8 and hands it
 * to an SdkHttpListener on the main thread. Any failure becomes an empty string rather than an
 * exception. AsyncTask runs a task only once, so each request needs a new SdkHttpTask.
 */
package SDK.API;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SdkHttpTask extends AsyncTask<String, Void, String> {
	private SdkHttpListener mListener;

	// context: 发起请求的界面
	public SdkHttpTask(Context context) {
	}

	// GET 请求 url，结果交给 listener
	public void doGet(SdkHttpListener listener, String url) {
		mListener = listener;
		executeOnExecutor(THREAD_POOL_EXECUTOR, url);
	}

	@Override
	protected String doInBackground(String... urls) {
		HttpURLConnection con = null;
		try {
			// Connect and read timeouts are 5000 ms each, and a status of 400 or more makes
			// getInputStream throw, so error pages also end as an empty answer.
			con = (HttpURLConnection) new URL(urls[0]).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			// The URL and cause are logged, and the listener gets the same empty answer for
			// timeouts, bad URLs and HTTP errors.
			Log.e("SdkHttpTask", "GET " + urls[0] + " failed", e);
			return "";
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String response) {
		mListener.onResponse(response);
	}

	@Override
	protected void onCancelled() {
		mListener.onCancelled();
	}
}
