/*
 * Performs one HTTP call with HttpURLConnection and wraps the outcome in a Response that holds a
 * status, the body text and the response code. Callers set the url, and optionally the method and
 * params. They then call makeRequest from a worker thread, or call makeRequestAsync, which runs
 * makeRequest on a new thread and passes the Response through a Handler to the listener. Before
 * each call, a fixed set of client fields is merged into the params map, which is then
 * form-encoded into the POST body. I/O failures are caught and become TIMEOUT or CONNECTION_ERROR
 * statuses, with the exception message as content.
 */
package com.solvavex.mhcrosspromo.networking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solvavex.mhcrosspromo.MHCrossPromo;
import com.solvavex.mhcrosspromo.helpers.SharedPrefsHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

public class WebRequest {
	public final static String UTF8 = "UTF-8";
	/**
	 * Applied separately as the connect timeout and the read timeout, in milliseconds.
	 */
	private static int timeout = 5000; //milliseconds

	private Context context;
	private HashMap<String, Object> params = new HashMap<String, Object>();
	private String url = "";
	/**
	 * POST by default; only POST sends the params, since buildQuery is never applied to the url
	 * for a GET.
	 */
	private String method = Method.POST;
	
	public WebRequest(Context context) {
		this.context = context;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void addParam(String key, Object value) {
		this.params.put(key, value);
	}
	
	public void setMethod(String method) {
		this.method = method;
	}
	
	public void makeRequestAsync(final WebRequestListener webRequestListener) {
		// Handler(Callback) binds to the Looper of the thread calling makeRequestAsync, so that
		// thread needs a Looper, and the listener runs there rather than on the worker thread.
		final Handler h = new Handler(new Handler.Callback() {

	        @Override
	        public boolean handleMessage(Message msg) {
	            Response response = (Response)msg.obj;
	            
	            // A null listener still lets the request run; its result is just dropped.
	            if (webRequestListener != null) {
	            	// OK and NOT_MODIFIED go to onSuccess; HTTP_ERROR, TIMEOUT and
	            	// CONNECTION_ERROR go to onFail.
	            	if (response.status == Response.Status.OK || response.status == Response.Status.NOT_MODIFIED) {
	            		webRequestListener.onSuccess(response);
	            	} else {
	            		webRequestListener.onFail(response);
	            	}
	            }

	            return true;
	        }
	    });
		
		(new Thread(new Runnable() {
		      public void run() {
		        boolean response_successful = false;

		        // The flag is set true right after the request, so the body runs once per call.
		        while(!response_successful) {
		            
		            Message message = h.obtainMessage();
		            // The blocking network I/O runs here on the worker thread, not on the
		            // Handler's thread.
		            message.obj = makeRequest();
		    
		            response_successful = true;
		            
		            h.sendMessage(message);
		        }

		      }
		    })).start();
		
	}
	
	public Response makeRequest() {
		// Merges the client fields into this request's own map, so a second call overwrites the
		// same keys instead of duplicating them, and refreshes client_timestamp.
		this.params = this.addDefaultParams(this.params);
		
		Response response = new Response();
		
		HttpURLConnection urlConnection = null;
		
		try {
			URL finalUrl = new URL(url);
			urlConnection = (HttpURLConnection) finalUrl.openConnection();
			urlConnection.setReadTimeout(timeout);
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setRequestMethod(method);
			urlConnection.setDoInput(true);
			
			// The body must be written before getResponseCode, which sends the request.
			if (method.equals(Method.POST)) {
				this.writePostData(urlConnection);
			}
			
			response.responseCode = urlConnection.getResponseCode();
			
			// Codes 200 to 399 count as success: 200 gives OK, 304 gives NOT_MODIFIED, and 404
			// gives HTTP_ERROR with the error body.
			if (response.isResponseCodeSuccessful()) {
				if (response.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
					response.status = Response.Status.NOT_MODIFIED;
				}
				else {
					response.status = Response.Status.OK;
				}
				response.content = this.readStream(urlConnection.getInputStream());
			}
			else {
				response.status = Response.Status.HTTP_ERROR;
				// getErrorStream can return null when there is no body, and readStream then leaves
				// content null.
				response.content = this.readStream(urlConnection.getErrorStream());
			}
		} catch (SocketTimeoutException e) {
			// Must precede the IOException clause because it is a subclass; responseCode stays 0
			// if the failure came before a code was read.
			response = response.setStatus(Response.Status.TIMEOUT, e.getMessage());
		} catch (IOException e) {
			// A malformed url also lands here, since MalformedURLException is an IOException.
			response = response.setStatus(Response.Status.CONNECTION_ERROR, e.getMessage());
		} finally {
			if (urlConnection != null) urlConnection.disconnect();
		}
		
		return response;
	}
	
	/**
	 * getPackageInfo runs first, so if it fails, no client field is added, the request carries
	 * only the caller's params, and the failure is only logged.
	 */
	private HashMap<String, Object> addDefaultParams(HashMap<String, Object> params) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			
			params.put("client_identifier", MHCrossPromo.getIdentifier());
			params.put("client_version", "1.0");
			params.put("app_version", pInfo.versionName);
			params.put("client_session", MHCrossPromo.getSessionId());
			// Seconds, not milliseconds: 1234567 ms becomes 1234.
			params.put("client_timestamp", System.currentTimeMillis()/1000L);
			SharedPrefsHelper sph = new SharedPrefsHelper(context);
			String reqHash = sph.getLastRequestHash();
			// String.valueOf in buildQuery turns a null hash into the text "null".
			params.put("req_hash", reqHash);
		} catch (Exception e) {
			Log.d("MHWR", e.getMessage());
		}
		return params;
	}
	
	private String buildQuery(HashMap<String, Object> params) {
		if (params == null) return "";
		
		StringBuilder result = new StringBuilder();
		boolean first = true;
		
		// HashMap order is unspecified, so the pair order in the body can differ between calls.
		for (String key : params.keySet()) {
			if (first) first = false;
			else result.append("&");
			
			try {
				result.append(URLEncoder.encode(key, UTF8));
				result.append("=");
				// Keys and values are form-encoded; for example, {"a": 1, "b": "x y"} gives
				// "a=1&b=x+y", in either order.
				result.append(URLEncoder.encode(String.valueOf(params.get(key)), UTF8));
			} catch (UnsupportedEncodingException e) {
				Log.d("MHWR", e.getMessage());
			}
			
		}
		
		return result.toString();
	}
	
	
	private void writePostData(URLConnection connection) throws IOException {
		// setDoOutput must be on before getOutputStream is called.
		connection.setDoOutput(true);
		OutputStream os = connection.getOutputStream();
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, UTF8));
		writer.write(this.buildQuery(this.params));
		// Closing flushes the buffered query into the connection's output stream.
		writer.close();
	}
	
	private String readStream(InputStream inputStream) throws IOException {
		if (inputStream != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		    StringBuilder builder = new StringBuilder();
		    String line;
		    // readLine drops line terminators, so a multi-line body is joined without newlines;
		    // the reader uses the platform default charset.
		    while ((line = reader.readLine()) != null) {
		        builder.append(line);
		    }
		    reader.close();
		    
		    return builder.toString();
		}
	    
	    return null;
	}
	
	public static interface Method {
		public final static String GET = "GET";
		public final static String POST = "POST";
	}
	
	public static interface WebRequestListener {
		void onSuccess(Response response);
		void onFail(Response response);
	}
	
	public static class Response {
		public static enum Status {
			OK,
			NOT_MODIFIED,
			INVALID_URL,
			CONNECTION_ERROR,
			TIMEOUT,
			HTTP_ERROR
		}
		
		/**
		 * These package-private fields are set directly by makeRequest; outside code reads them
		 * through the getters.
		 */
		Status status;
		String content;
		int responseCode = 0;
		
		public Response() {
		}
		
		/**
		 * Returns this so makeRequest can reassign it in one step; content then holds the
		 * exception message, not a body.
		 */
		public Response setStatus(Status status, String content) {
			this.status = status;
			this.content = content;
			return this;
		}
		
		public int getResponseCode() {
			return this.responseCode;
		}
		
		public Status getStatus() {
			return this.status;
		}
		
		public String getContent() {
			return this.content;
		}
		
		public boolean isResponseCodeSuccessful() {
			return this.responseCode >= 200 && this.responseCode < 400;
		}
	}
}
