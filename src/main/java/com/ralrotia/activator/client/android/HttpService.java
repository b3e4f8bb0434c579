/*
 * Runs one HTTP GET or POST and reads the whole response body into a string. The string goes into
 * the supplied Intent under HTTP_RESPONSE, and then that Intent is started from the supplied
 * Activity. start runs the work on a new thread, while doRequest runs it on the caller's thread.
 * Network and protocol errors caught in doRequest are logged, and an empty string is delivered
 * instead.
 */
package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpService implements Runnable {
	private static final String TAG = "HttpService";
	
	/**
	 * Any getOrPost value other than POST is sent as a GET.
	 */
	public static final int GET = 0;
	public static final int POST = 1;
	
	public static final String HTTP_RESPONSE = "HTTP_RESPONSE";

	private Activity activity;
	private Intent intent;
	private int requestCode;
	private String url;
	private List<NameValuePair> nameValuePairs;
	private int getOrPost = GET;
	/**
	 * True starts the Intent with FLAG_ACTIVITY_SINGLE_TOP; false starts it for a result using
	 * requestCode.
	 */
	private boolean handleByMe;

	public HttpService(Activity activity, Intent intent, int requestCode,
			String url, int getOrPost, List<NameValuePair> nameValuePairs,
			boolean handleByMe) {
		this.activity = activity;
		this.intent = intent;
		this.requestCode = requestCode;
		this.url = url;
		this.getOrPost = getOrPost;
		this.nameValuePairs = nameValuePairs;
		this.handleByMe = handleByMe;
	}

	/**
	 * Each call creates a new thread that runs doRequest.
	 */
	public void start() {
		Thread thread = new Thread(this);

		try {
			thread.start();
		} catch (IllegalThreadStateException e) {
			Log.e(TAG, "The Thread has been started before.", e);
		}
	}

	@Override
	public void run() {
		this.doRequest();
	}

	public void doRequest() {
		HttpClient client = new DefaultHttpClient();
		StringBuffer sb = new StringBuffer();
		HttpUriRequest req;

		if (POST == this.getOrPost) {
			req = new HttpPost(this.url);
			
			// The body is form-encoded from nameValuePairs. If encoding throws, the POST is sent
			// without a body.
			try {
				((HttpPost) req).setEntity(new UrlEncodedFormEntity(
						this.nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "Could not encode the nameVaulePairs.", e);
			}
		} else {
			req = new HttpGet(this.url);
		}

		try {
			HttpResponse response = client.execute(req);
			InputStream is = response.getEntity().getContent();

			// A negative length, meaning unknown or past int range after the cast, is only logged.
			// The body is still read to the end.
			if ((int) response.getEntity().getContentLength() < 0) {
				Log.e(TAG, "The HTTP response is too long.");
			}

			int bufferSize = 256;
			byte[] buffer = new byte[bufferSize];
			int readn;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			try {
				while (-1 != (readn = is.read(buffer))) {
					bos.write(buffer, 0, readn);
				}
			} finally {
				// Runs even if a read throws, so the partial text read so far is kept before the
				// stream closes. bos.toString decodes with the platform default charset.
				sb.append(bos.toString());
				is.close();
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "Http protocol error occured.", e);
		} catch (IllegalStateException e) {
			Log.e(TAG, "Could not get a HTTP response from the server.", e);
		} catch (IOException e) {
			Log.e(TAG, "Could not establish a HTTP connection to the server "
					+ "or could not get a response properly from the server.",
					e);
		}

		// Empty when the request failed with one of the caught exceptions.
		String httpResponse = sb.toString();
		this.intent.putExtra(HttpService.HTTP_RESPONSE, httpResponse);

		// The Activity is started from whichever thread ran doRequest, which is the worker thread
		// when start was used.
		if (handleByMe) {
			this.intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
			this.activity.startActivity(this.intent);
		} else {
			this.activity.startActivityForResult(this.intent, this.requestCode);
		}
	}
}
