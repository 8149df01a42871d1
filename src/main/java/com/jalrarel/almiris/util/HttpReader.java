/*
 * Performs a blocking HTTP GET with a new DefaultHttpClient on each call and keeps the outcome in
 * statusCode and reason for the caller to read afterwards. read returns the response body through
 * BasicResponseHandler, or null on failure. On failure it sets statusCode to the HTTP code for an
 * error response, or to 0 to 4 for local exceptions, so getStatusCode is meaningful only after
 * read. main is a command-line check that prints either the body or the status and reason.
 */
package com.jalrarel.almiris.util;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpReader {

	/**
	 * Starts at 200, so a reader that has never called read reports success.
	 */
	int statusCode = 200;
	String reason = null;

	public HttpReader() {
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String read(String uri) {
		String ret = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpGet httpGet = new HttpGet(uri);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try {
				// BasicResponseHandler throws HttpResponseException for any status of 300 or
				// above, and the catch below stores that status and message.
				ret = httpClient.execute(httpGet, responseHandler, localContext);
				setStatusCode(200);
			} catch (HttpResponseException hre) {
				setStatusCode(hre.getStatusCode());
				setReason(hre.getMessage());
			} finally {
				// When HttpClient instance is no longer needed,
				// shut down the connection manager to ensure
				// immediate deallocation of all system resources
				httpClient.getConnectionManager().shutdown();
			}
		} catch (ClientProtocolException cpe) {
			// Each code from 0 to 4 marks one kind of local exception. ClientProtocolException is
			// caught before IOException because it is a subclass of it.
			setStatusCode(0);
			setReason(cpe.getMessage());
			ret = null;
		} catch (IOException ioe) {
			setStatusCode(1);
			setReason(ioe.getMessage());
			ret = null;
		} catch (NullPointerException npe) {
			setStatusCode(2);
			setReason(npe.getMessage());
			ret = null;
		} catch (IllegalStateException ise) {
			setStatusCode(3);
			setReason(ise.getMessage());
			ret = null;
		} catch (IllegalArgumentException iae) {
			setStatusCode(4);
			setReason(iae.getMessage());
			ret = null;
		}
		return ret;
	}

	public static void main(String[] args) {
		HttpReader reader = new HttpReader();
		String ret = reader.read("http://localhost:6070//");
		if (ret != null) {
			System.out.println(ret);
		} else {
			System.out.println("Status code : " + reader.getStatusCode());
			System.out.println("Reason : " + reader.getReason());
		}
	}

}
