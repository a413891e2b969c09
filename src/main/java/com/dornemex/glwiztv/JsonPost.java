/*
 * Sends one JSON body by POST on a background thread and hands the answer text, with the request's
 * parameters, to the listener on the UI thread. A non-200 status or any exception yields
 * {"Error":"failed to connect"}, which onPostResult recognises. An AsyncTask runs only once, so
 * each request needs its own instance.
 */
package com.dornemex.glwiztv;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonPost extends AsyncTask<JsonPostParams, Void, String> {

	private JsonPostParams oParams;
	private BufferedReader inStream = null;
	private OnPostResult listener;

	public JsonPost(OnPostResult listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(JsonPostParams... params) {
		// Returned unchanged when an exception occurs before a 200 answer has been read.
		String strResult = "{\"Error\":\"failed to connect\"}";
		HttpURLConnection conn = null;
		try {
			// Kept in a field so onPostExecute can pass it back with the result.
			oParams = params[0];
			String strURL = params[0].strURL;
			URL url = new URL(strURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// The same timeout bounds connecting and reading, e.g. 10000 ms each.
			conn.setConnectTimeout(params[0].intTimeout);
			conn.setReadTimeout(params[0].intTimeout);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestMethod("POST");
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(params[0].oJSON.toString());
			wr.flush();
			wr.close();
			StringBuilder sb = new StringBuilder();
			int HttpResult = conn.getResponseCode();
			if (HttpResult == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "utf-8"));
				String line = null;
				while ((line = br.readLine()) != null) {
					// Every line gets a trailing newline, which does not affect JSON parsing.
					sb.append(line + "\n");
				}
				br.close();
				strResult = sb.toString();
			} else {
				// The error body is only logged; the listener receives the fixed error text.
				BufferedReader br = new BufferedReader(new InputStreamReader(
						conn.getErrorStream(), "utf-8"));
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				br.close();
				Log.i("Error result", sb.toString() + " ------------------------------");
				strResult = "{\"Error\":\"failed to connect\"}";
			}
		} catch (Exception e) {
			 Log.i("conn error", e.getMessage() + " ------") ;
		} finally {
			// also closes the response streams
			if (conn != null)
				conn.disconnect();
		}
		
		return strResult;
	}

	@Override
	protected void onPostExecute(String result) {    	
		// Runs on the UI thread after doInBackground returns.
		listener.onPostResult(result, oParams);
	}
}
