package com.rensanor.sdk;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * GETs the URL it is executed with. Built with true (the "is Rensanor enabled" check) it hands the body,
 * or null on failure, to Rensanor.reportServerResponse.
 */
class RequestTask extends AsyncTask<String, String, String> {
	private static final String TAG = "RequestTask";
	/**
	 * False: the body is read and then dropped.
	 */
	private boolean reportResponse;

	RequestTask(boolean reportResponse) {
		this.reportResponse = reportResponse;
	}

	@Override
	protected String doInBackground(String... urls) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			// readLine drops the line breaks, so a body of several lines comes back as one line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				body.append(line);
			}
			reader.close();
			return body.toString();
		} catch (IOException e) {
			Log.d(TAG, "request failed: " + urls[0], e);
			return null;
		} finally {
			if (connection != null) {
				// Disconnects whether the read succeeded or failed.
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (reportResponse) {
			// Runs on the main thread and passes null when the request failed.
			Rensanor.reportServerResponse(result);
		}
	}
}
