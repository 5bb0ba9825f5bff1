/*
 * Sends HTTP requests off the main thread and reports each result through a GPNetworkListener.
 * Each sendAsyncRequest variant builds a new HttpAsyncTask, sets its header list, JSON body and
 * listener, then starts it with the URL and method as the two task parameters. Those fields must
 * be set before execute, since doInBackground reads them on a worker thread. requestHttp does the
 * blocking HttpURLConnection exchange and returns the body or null, and onPostExecute turns that
 * into didFinished or didFailed on the main thread. Meanwhile, onPreExecute starts a 10 s timer
 * that cancels a still-running task and calls didFailed("").
 */
package com.ralvatix.core;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.ralvatix.interfaces.GPLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class GPNetwork {
	
	
	/**
	 * didFailed gets "" from the timeout, and null or "" from onPostExecute, so its argument
	 * carries no error code.
	 */
	public interface GPNetworkListener {
		public void didFinished(HttpResponse httpResponse, String result);
		public void didFailed(String errorCode);
	}
	
	/**
	 * An empty URL returns without starting a task, so the listener is never called; a null URL
	 * throws NullPointerException on length().
	 */
	public static void sendAsyncRequest(String urlString, GPNetworkListener listener) {
		if(urlString.length() > 0) {
			GPLog.pushLog("[sendAsyncRequest] url : " + urlString);
			
			HttpAsyncTask mHttpTask = new HttpAsyncTask();
			mHttpTask.mListener = listener;
			HttpAsyncTask.execute(mHttpTask, urlString, "GET");
		}
	}
	
	public static void sendAsyncRequest(String urlString, List<NameValuePairEx> header, GPNetworkListener listener) {
		if(urlString.length() > 0) {
			GPLog.pushLog("[sendAsyncRequest] url : " + urlString);
        	
			HttpAsyncTask mHttpTask = new HttpAsyncTask();
			mHttpTask.mHeader = header;
			mHttpTask.mListener = listener;
			HttpAsyncTask.execute(mHttpTask, urlString, "GET");
		}
	}
	
	/**
	 * The body is written only when the method is "post" in any letter case; with "PUT", for
	 * example, json is ignored and nothing is sent.
	 */
	public static void sendAsyncRequest(String urlString, String method, String json, GPNetworkListener listener) {
		if(urlString.length() > 0) {
			GPLog.pushLog("[sendAsyncRequest] url : " + urlString);
			
			HttpAsyncTask mHttpTask = new HttpAsyncTask();
			mHttpTask.mBodyJson = json;
			mHttpTask.mHeader = null;
			mHttpTask.mListener = listener;
			HttpAsyncTask.execute(mHttpTask, urlString, method);
		}
	}
	
	/**
	 * gpRequestParam must not be null, or the loop throws NullPointerException; a repeated name
	 * keeps only its last value, because JSONObject.put replaces the earlier one.
	 */
	public static void sendAsyncRequest(String urlString, String method, List<NameValuePairEx> header, List<NameValuePairEx> gpRequestParam, GPNetworkListener listener) {
		if(urlString.length() > 0) {			
			GPLog.pushLog("[sendAsyncRequest] url : " + urlString);
        	
			HttpAsyncTask mHttpTask = new HttpAsyncTask();
			mHttpTask.mHeader = header;
			// The parameters go out as the JSON body, e.g. {"name":"value"}.
			JSONObject body = new JSONObject();
			try {
				for(NameValuePairEx param : gpRequestParam) {
					body.put(param.getName(), param.getValue());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mHttpTask.mBodyJson = body.toString();
			mHttpTask.mListener = listener;
			HttpAsyncTask.execute(mHttpTask, urlString, method);
		}
	}
	
	public static void sendAsyncRequestJSON(String urlString, String method, String json, GPNetworkListener listener) {
		if(urlString.length() > 0) {			
			GPLog.pushLog("[sendAsyncRequest] url : " + urlString);
	    	
			HttpAsyncTask mHttpTask = new HttpAsyncTask();
			mHttpTask.mHeader = null;
			mHttpTask.mBodyJson = json;
			mHttpTask.mListener = listener;
			HttpAsyncTask.execute(mHttpTask, urlString, method);
		}
	}
	
	/**
	 * Always uses POST; a null header leaves the task's list null, so only the built-in headers
	 * are sent.
	 */
	public static void sendAsyncRequestJSON(String urlString, List<NameValuePairEx> header, String json, GPNetworkListener listener) {
		if(urlString.length() > 0) {
			GPLog.pushLog("[sendAsyncRequestJSON] url : " + urlString);
        	
			HttpAsyncTask mHttpTask = new HttpAsyncTask();
			if(header != null) {
				mHttpTask.mHeader = header;
			}
			mHttpTask.mBodyJson = json;
			mHttpTask.mListener = listener;
			HttpAsyncTask.execute(mHttpTask, urlString, "POST");
		}
	}
	
	/**
	 * A null name in a header list makes setRequestProperty throw NullPointerException, which
	 * requestHttp does not catch.
	 */
	public static class NameValuePairEx {
		
		private String name = "";
		private String value = "";
		
		public NameValuePairEx(String name, String value) {
			this.name = name;
			this.value = value;
		}
		
		public String getName(){
			return name;
		}
		
		public String getValue(){
			return value;
		}
	}
	
	/**
	 * AsyncTask allows each instance to execute only once, so every send builds a new task.
	 */
	private static class HttpAsyncTask extends AsyncTask<String, String, String> {

		private String TAG = "HttpAsyncTask";

		private final String DEFAULT_CHARSET = "UTF-8";
		/**
		 * One value serves as the connect timeout, the per-read timeout and the overall timer in
		 * onPreExecute.
		 */
		private final int NETWORK_TIMEOUT_MILLISEC = 10000;
	    
	    public GPRequestParams mParams = null;
	    public List<NameValuePairEx> mHeader = null;
	    public String mBodyJson = "";
	    public HttpResponse mHttpResponse = null;
	    
	    public GPNetworkListener mListener = null;
	    
	    @Override
	    protected void onPreExecute() {
	        // Posted to the main looper so the CountDownTimer gets a Looper-backed Handler
	        // whatever thread called execute. The timer counts the whole request, so a 6 s connect
	        // plus a 6 s read fails here even though each stays under its own timeout.
	        final HttpAsyncTask task = this;
	        new Handler(Looper.getMainLooper())
	        .postDelayed(
	        new Runnable() {
	                @Override
	                public void run() {
	                    new CountDownTimer(NETWORK_TIMEOUT_MILLISEC, NETWORK_TIMEOUT_MILLISEC) {
	
	                        @Override
	                        public void onTick(long millisUntilFinished) {
	                        	
	                        }
	
	                        @Override
	                        public void onFinish() {
	                            // After onPostExecute the status is FINISHED, so a late timer does
	                            // nothing. cancel(false) doesn't interrupt the worker, but
	                            // AsyncTask then calls onCancelled instead of onPostExecute, so
	                            // the listener hears only the didFailed below.
	                            if (task.getStatus() == Status.RUNNING) {
	                                task.cancel(false);    // 실행중이던 task를 취소한다
	                                
	                                GPLog.pushLog("[onPreExecute] network connection was timeout.");
	                            	if(mListener != null) {
	                            		mListener.didFailed("");
	                            	}
	                            }
	                        }
	                    }.start();
	                }
	            },
	        0);
	    }
		
	    @Override
	    protected void onPostExecute(String result) {
	    	GPLog.pushLog("[onPostExecute] result : " + result);
	    	
	    	// A non-empty body goes to didFinished; null from an exception, or "" from an empty
	    	// body, goes to didFailed with that same value.
	    	if(result != null && result.length() > 0) {
		    	if(mListener != null) {
		    		mListener.didFinished(mHttpResponse, result);
		    	}
		    	
	    	} else {
		    	if(mListener != null) {
		    		mListener.didFailed(result);
		    	}
	    	}
		}
	    
		@Override
		protected String doInBackground(String... params) {
			
			GPLog.pushLog("params[0] : "+params[0]+" params[1] : "+params[1]);
			
			return requestHttp(params[0], params[1]);
		}
		
		private String requestHttp(String urlString, String requestMethod) {
			
			String result = null;
			try {
				result = "";
				URL url = new URL(urlString);
				
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				// An unsupported method name throws ProtocolException, which is an IOException
				// caught below, so the request ends with null.
				conn.setRequestMethod(requestMethod);
				// Connecting and each read are bounded, so a stalled server frees the thread.
				conn.setConnectTimeout(NETWORK_TIMEOUT_MILLISEC);
				conn.setReadTimeout(NETWORK_TIMEOUT_MILLISEC);
				conn.setDoInput(true);   
				conn.setUseCaches (false);
				conn.setDefaultUseCaches (false);
				conn.setRequestProperty("Cache-Control", "no-cache");  
				conn.setRequestProperty("Accept", "application/json");  
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

				// Custom headers are applied after the defaults, and setRequestProperty replaces a
				// value of the same name, so a "Content-Type" pair overrides the JSON default.
				if(mHeader != null) {
					for(NameValuePairEx prop : mHeader) {
						conn.setRequestProperty(prop.getName(), prop.getValue());
					}
				}
				
				if(requestMethod != null && requestMethod.toLowerCase().equals("post")) {
					if(mBodyJson != null && mBodyJson.length() > 0) {
						conn.setDoOutput(true);
						// A failed write closes the stream and the connection before it is reported.
						try (OutputStream os = conn.getOutputStream()) {
							GPLog.pushLog("[requestHttp] mBodyJson : " + mBodyJson.toString());
							os.write(mBodyJson.getBytes(DEFAULT_CHARSET));
						} catch (IOException e) {
							conn.disconnect();
							throw e;
						}
					}
				}
				
				BufferedReader reader = null;

				try {
					// getInputStream sends the request and waits for the reply; for status 400 or
					// above it throws, so error replies and their bodies end as null.
					reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), DEFAULT_CHARSET));
					// Keeps the real status code and message, but always states HTTP/1.1 and
					// carries no headers or body.
					mHttpResponse = new BasicHttpResponse(HttpVersion.HTTP_1_1, conn.getResponseCode(), conn.getResponseMessage());
					String line = null;
					while ((line = reader.readLine()) != null) {
						// readLine drops line breaks, so a body sent as "{\n"a":1\n}" arrives as
						// "{"a":1}".
						result += line;             
					}
					
				} catch(IOException e) {
					return null;
				} finally {
					if(conn != null) {
						conn.disconnect();
					}
				}
				
			} catch (MalformedURLException e) {
				GPLog.pushLog("[requestHttp] MalformedURLException : " + e.toString());
				return null;
			} catch (IOException e) {
				GPLog.pushLog("[requestHttp] exception : " + e.toString());
				return null;
			}
			
			return result;
		}
		
		private String convertInputStreamToString(InputStream inputStream) throws IOException {
			BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
			String line = "";
			String result = "";
			while((line = bufferedReader.readLine()) != null) {
				result += line;
			}
			
			inputStream.close();
			return result;
		}
		
		/**
		 * Executes the AsyncTask on a different thread depending on the version 
		 * @param task The task to execute
		 */
		public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task)
		{
			execute(task, (P[])null);
		}
		
		@SuppressLint("NewApi")
		public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task, P... params)
		{
			// From API 11, plain execute runs tasks one at a time, so the thread pool lets
			// requests run in parallel and keeps one slow call from delaying the rest.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) // Check for API 11 (Honeycomb)
			{
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			}
			else
			{
				task.execute(params);
			}
		}
	}
}
