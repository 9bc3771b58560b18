/*
 * doInBackground fetches urls[0] on a worker thread, sending the WebView's cookies for that URL,
 * and writes the body to document.pdf in the app's files directory. onPostExecute then runs on the
 * main thread, hides the progress bar, and either shows a toast or opens the file with ACTION_VIEW
 * through a FileProvider URI.
 */
package app.core.web.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a PDF (with the web view's cookies) into the app's files and hands it to a PDF viewer;
 * run as execute(url, null, null).
 */
public class PdfDownloadTask extends AsyncTask<String, Void, File> {
	public final Context context;
	public final Activity activity;
	public final ProgressBar progressBar;

	public PdfDownloadTask(Context context, Activity activity, ProgressBar progressBar) {
		this.context = context;
		this.activity = activity;
		this.progressBar = progressBar;
	}

	@Override
	protected File doInBackground(String... urls) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			String cookies = CookieManager.getInstance().getCookie(urls[0]);
			if (cookies != null) {
				connection.setRequestProperty("Cookie", cookies);
			}
			// Any status other than 200 gives null, which onPostExecute reports as a failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The name is fixed, so each download overwrites the previous one.
			File file = new File(context.getFilesDir(), "document.pdf");
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				// Both streams are closed even when the copy fails; the IOException then reaches
				// the catch below and null is returned.
				out.close();
				in.close();
			}
			return file;
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(File file) {
		// The progress bar is optional.
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
		if (file == null) {
			Toast.makeText(context, "The document could not be downloaded.", Toast.LENGTH_LONG).show();
			return;
		}
		// The authority must match a FileProvider the app declares with a path covering the files
		// directory; otherwise getUriForFile throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		// The viewer gets read access to the content URI only through this grant.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}
}
