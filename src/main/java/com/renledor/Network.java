/*
 * Runs one HTTP GET or POST at a time through Apache HttpClient on a background thread and streams
 * the response body in chunks of up to 2048 bytes to a NetworkDelegate. sendRequest cancels any
 * earlier request, records a new RequestInfo, and starts a worker that sends it, reads the body,
 * and ends with Complete, Error or Canceled. Each state is reported twice: synchronously on the
 * worker through OnLoadNetworkData, then through a Handler through OnUpdateState. The worker and
 * cancel() share the request and httpRequest fields, and a worker whose request is no longer
 * current reports Canceled with tag 0. Static helpers classify the active connection and hold
 * proxy settings for clients.
 */
package com.renledor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import com.renledor.NetworkDelegate.NetworkState;

import unnamed.DebugLog;
import unnamed.RequestInfo;

// 网络相关的

public class Network
{
	// 网路类型
	public enum NetworkType 
	{
		/**
		 * getNetworkType returns NONE when it gets no ConnectivityManager or when neither mobile
		 * nor Wi-Fi is connected or connecting.
		 */
		NetworkType_NONE,
		NetworkType_CMWAP,
		NetworkType_CMNET,
		NetworkType_WIFI,
	}

	//网路请求方法类型
	public enum MethodType
	{
		/**
		 * The worker builds an HttpGet only for Method_Get; every other value builds an HttpPost.
		 */
		Method_Get,
		Method_Post,
	}

	private static final String TAG = Network.class.getSimpleName();
	
	/**
	 * Proxy settings are static, so all instances share them; null host means no proxy.
	 * createHttpClient applies them only to clients it creates, and setProxy also updates one
	 * given instance's existing client.
	 */
	private static String				proxyHost 				= null;	
	private static int					proxyPort				= 80;

	/**
	 * Fetched lazily by the receiver or by getNetworkType and shared by all instances; the
	 * receiver refreshes activeNetworkInfo on each connectivity broadcast.
	 */
	static ConnectivityManager 			connectivityManager	 	= null;
	static NetworkInfo                  activeNetworkInfo		= null;
	
	/**
	 * debugEnabled gates all DebugLog output; requestStartTime is static, so every worker shares
	 * it when computing the logged useTime.
	 */
	static boolean debugEnabled = false;
	static long requestStartTime = 0;

	private Context						context					= null;
	private BroadcastReceiver 			networkReceiver 		= null;
	

	/**
	 * Read on both the worker thread and the handler's thread; while it is null the callbacks are
	 * skipped but handler messages are still posted.
	 */
	NetworkDelegate						delegate				= null;
	private Handler						handler					= null;
	

	/**
	 * httpClient is created on the first sendRequest and reused. cancelled is set by cancel() and
	 * cleared by sendRequest. httpRequest is the in-flight request, set only through
	 * setHttpRequest.
	 */
	HttpClient							httpClient				= null;
	boolean								cancelled				= false;
	HttpRequestBase 					httpRequest				= null;
	/**
	 * request is the current RequestInfo, which workers compare with their own to detect
	 * replacement; savedRequest receives a copy of its fields when saveRequest is true and is
	 * reused across calls.
	 */
	RequestInfo							request					= null;
	private RequestInfo					savedRequest			= null;
	/**
	 * responseBuffer holds the latest chunk and bytesRead its valid length, both written by the
	 * worker before each ReceivedData notification.
	 */
	byte[]								responseBuffer			= null;
	int									bytesRead				= 0;



	/**
	 * new Handler() binds to the Looper of the constructing thread, so that thread needs one, and
	 * OnUpdateState then runs on it. The connectivity receiver is registered only when context is
	 * non-null.
	 */
	public Network(Context context)
	{
		// 配置网络侦听
		this.context = context;
		if (this.context != null)
		{
			this.networkReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// On each connectivity change the shared activeNetworkInfo is refreshed,
					// creating the ConnectivityManager first if needed.
					if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
						if (connectivityManager == null) {
							connectivityManager = (ConnectivityManager) context
									.getSystemService(Context.CONNECTIVITY_SERVICE);
						}
						
						if (connectivityManager != null) {
							activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
							if (activeNetworkInfo != null
									&& activeNetworkInfo.isAvailable()) {
								String name = activeNetworkInfo.getTypeName();
							}
						}
					}
				}
			};

			if (this.networkReceiver != null)
			{
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				this.context.registerReceiver(this.networkReceiver, filter);
			}
		}

		// Unpacks what notifyState posts: what is the tag, arg1 the state ordinal, arg2 the
		// content length, obj the headers and chunk copy. receivedSize is taken from the copy's
		// length, so it is 0 for every state but ReceivedData.
		this.handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// The message carries the headers and its own copy of the chunk; what carries the tag.
				Object[] posted = (Object[])msg.obj;
				byte[] chunk = (byte[])posted[1];
				if (delegate != null)
					delegate.OnUpdateState(NetworkState.values()[msg.arg1], msg.what, (Header[])posted[0], chunk, (chunk != null ? chunk.length : 0), msg.arg2);
			}
		};
	}

	
	// 获取当前的网络类型
	public static NetworkType getNetworkType(Context context) 
	{
		// 配置网络侦听
		if (connectivityManager == null)
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (connectivityManager != null) 
		{
			// 没有移动网络或wifi的设备上可能返回null
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
			State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
			// Mobile is tested before Wi-Fi, so with both connected or connecting the result is
			// CMNET or CMWAP, never WIFI.
			if (mobileState == State.CONNECTED || mobileState == State.CONNECTING) 
			{
				NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
				// Extra info exactly "cmwap" gives CMWAP; null or any other extra info, including
				// "CMWAP" (equals is case-sensitive), gives CMNET. A null active network info also
				// falls through to CMWAP.
				if (mNetworkInfo != null && (mNetworkInfo.getExtraInfo() == null || !mNetworkInfo.getExtraInfo().equals("cmwap")))
				{
					// 话费接入
					return NetworkType.NetworkType_CMNET;
				}
				// wap接入
				return NetworkType.NetworkType_CMWAP;
			} else if (wifiState == State.CONNECTED || wifiState == State.CONNECTING) {
				// wifi
				return NetworkType.NetworkType_WIFI;
			}
		}

		// 无网
		return NetworkType.NetworkType_NONE;
	}

	
	
	// 通知状态
	// current is the request of the calling worker: once cancel() or the next sendRequest has
	// replaced it, its callbacks report tag 0. Only ReceivedData carries a chunk.
	private void notifyState(RequestInfo current, NetworkState state, Header[] allResponseHeaders, int contentLength)
	{
		// Example: a worker for tag 7 that is still current reports 7; after cancel() sets request
		// to null, the same worker reports 0.
		int tag = (request == current ? current.tag : 0);
		// After a normal end bytesRead is -1, but Complete still gets count 0 here, so no stale
		// chunk length is passed on.
		int count = (state == NetworkState.NetworkState_ReceivedData ? bytesRead : 0);
		// This callback runs on the worker thread, before the handler message below is even
		// posted.
		if (this.delegate != null)
			this.delegate.OnLoadNetworkData(state, tag, allResponseHeaders, responseBuffer, count, contentLength);

		// 同时通过handler通知; the worker reads the next chunk into the buffer before the handler
		// runs, so the message takes a copy of this one.
		Message message = this.handler.obtainMessage();
		// The copy holds only the valid bytes: a final read of 300 bytes yields a 300-byte array,
		// not the whole 2048-byte buffer.
		message.obj = new Object[] { allResponseHeaders, (count > 0 ? Arrays.copyOf(responseBuffer, count) : null) };
		message.what = tag;
		message.arg1 = state.ordinal();
		message.arg2 = contentLength;
		this.handler.sendMessage(message);
	}

	
	/**
	 * The static fields are updated first so that clients created later use them; a null host
	 * clears the proxy and resets the port to 80. A null net updates only the static fields.
	 */
	public static void setProxy(String host, int port, Network net) 
	{
		if (host != null) {
			proxyHost = new String(host);
			proxyPort = port;
		} else {
			proxyHost = null;
			proxyPort = 80;
		}

		if (net != null && net.httpClient != null) {
			if (host != null) {
				HttpHost proxy = new HttpHost(host, port);
				net.httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,	proxy);
			} else {
				net.httpClient.getParams(). removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			}
		}
	}

	
	
	/**
	 * Waiting for a pooled connection times out after 5 seconds, connecting after 8, and waiting
	 * between reads after 8. These timeouts are InterruptedIOExceptions, so the worker catches
	 * them in its first handler and reports Error, or Canceled if replaced.
	 */
	private static HttpClient createHttpClient()
	{
		HttpParams params = new BasicHttpParams();

		//设定  连接管理器的超时
		ConnManagerParams.setTimeout(params, 5000);
		//连接超时
		HttpConnectionParams.setConnectionTimeout(params, 8000);
		//设定  读数据超时 
		HttpConnectionParams.setSoTimeout(params, 8000);

		//UTF-8
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		//socket buffer 
        HttpConnectionParams.setSocketBufferSize(params, 2048);
		
		
		HttpClient httpClient = new DefaultHttpClient(params);

		if (httpClient != null && proxyHost != null) {
			HttpHost proxy = new HttpHost(proxyHost, proxyPort);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,	proxy);
		}

		return httpClient;
	}

	
	
	// 发送请求
	public int sendRequest(String urlString, int tag, MethodType method, Map<String, String> headers, String body, boolean saveRequest)
	{
		if (httpClient == null) 
		{
			httpClient = createHttpClient();
		}

		// With a null url nothing is cancelled or sent and no callback follows, yet the method
		// still returns 0, as it does on every path.
		if (httpClient != null && urlString != null) 
		{
			// Cancelling first aborts the previous request and clears request, so the old worker
			// reports Canceled with tag 0. cancelled is then reset so the new worker does not see
			// the old cancellation.
			cancel();
			cancelled = false;

			responseBuffer = null;
			bytesRead = 0;
			
			request = new RequestInfo(this, null);
			if (request != null)
			{
				request.url = new String(urlString);
				request.tag = tag;
				request.method = method;
				
				// Caller headers are put after the default Accept, so a caller entry with the same
				// key replaces it.
				Map<String, String> mhs = new HashMap<String, String>();
				if (mhs != null)
				{
					mhs.put("Accept", "*/*");
					
					if (headers != null) {
						for (String key : headers.keySet()) {
							mhs.put(key, headers.get(key));
						}
					}
				}
				
				request.headers = mhs;
				
				// An empty body is treated as no body, so a POST is then sent without an entity.
				if (body != null && body.length() > 0)
					request.body = new String(body);

				// These are plain field assignments, so savedRequest shares the same headers map
				// object with the request.
				if (saveRequest)
				{
					if (this.savedRequest == null)
						this.savedRequest = new RequestInfo(this, null);

					if (this.savedRequest != null)
					{
						this.savedRequest.url = this.request.url;
						this.savedRequest.tag = this.request.tag;
						this.savedRequest.method = this.request.method;
						this.savedRequest.headers = this.request.headers;
						this.savedRequest.body = this.request.body;
					}
				}

				// The worker runs this request; once cancel() or the next sendRequest replaces it, the
				// worker counts as cancelled.
				final RequestInfo current = request;

				// 在新线程中执行请求
				Thread thread = new Thread(new Runnable()
				{
					// Worker: build the request from current, register it with setHttpRequest,
					// execute, then stream the body on success or only drain it for logging on
					// failure; each path clears httpRequest and sends one final notification.
					public void run()
					{
						HttpResponse httpResponse = null;
						InputStream input = null;
						int count = 0;

						try 
						{
							if (Network.debugEnabled)
							{
								Date date = new Date();
								requestStartTime = date.getTime();
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String timeString = format.format(date);
								
								String header = "";
								if (DebugLog.isStarted())
									header = "\n\n" + timeString + "\nrequestUrl:\n";
								else
									header = timeString + "\n" + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\n\nrequestUrl:\n";
								
								DebugLog.log(header + current.url, null);
							}
							
							HttpRequestBase ownRequest;
							// The request is built from the final local current, not from the
							// request field, which cancel() or a later sendRequest may change
							// meanwhile.
							if (current.method == MethodType.Method_Get) 
							{
								ownRequest = new HttpGet(current.url);
							} else {
								ownRequest = new HttpPost(current.url);
								
								if (current.body != null) 
								{
									if (Network.debugEnabled)
										DebugLog.log("\n\nrequestBody:\n" + current.body, null);
									
									StringEntity httpEntity = new StringEntity(current.body, HTTP.UTF_8);
									((HttpPost)ownRequest).setEntity(httpEntity);
								}
							}

							if (current.headers != null) 
							{
								if (Network.debugEnabled)
									DebugLog.log("\n\nrequestHeaders:\n" + current.headers.toString(), null);
								
								for (String key : current.headers.keySet()) {
									String value =  current.headers.get(key);
									ownRequest.setHeader(key, value);
								}
							}

							// cancel() aborts it from here on; a request already replaced is not
							// sent, and ends as Canceled.
							if (!setHttpRequest(current, ownRequest))
								throw new java.io.InterruptedIOException();

							// 获取响应
							httpResponse = httpClient.execute(ownRequest);

							int statusCode = httpResponse.getStatusLine().getStatusCode();
							if (Network.debugEnabled)
							{
								Date date = new Date();
								long time = date.getTime();
	
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String timeString = format.format(date);
	
								String logText = "\n\nuseTime:" + (time - requestStartTime) + "\n" + timeString + "\nresponseStatusCode:" + statusCode;
								DebugLog.log(logText, null);
								requestStartTime = time;
							}

							// Only 200 and 206 count as success; any other status ends as Error,
							// or Canceled if replaced, without ReceivedData.
							if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT)
							{
								Header[] allResponseHeaders = httpResponse.getAllHeaders();
								int contentLength = 0;

								// 获取消息全部的数据
								HttpEntity httpEntity = httpResponse.getEntity();
								if (httpEntity != null)
								{	                    		
									// contentLength comes from the first Content-Length header,
									// matched case-insensitively; without one it stays 0. A value
									// that does not parse as an int throws NumberFormatException,
									// which the generic catch reports as Error.
									if (allResponseHeaders != null)
									{
										if (Network.debugEnabled)
										{
											String headerText = "\n\nresponseHeaders:\n";
											for (int i=0; i<allResponseHeaders.length; i++)
												headerText += allResponseHeaders[i].toString() + "\n";
											DebugLog.log(headerText, null);
										}
										
										for (int i=0; i<allResponseHeaders.length; i++)
										{
											Header header = allResponseHeaders[i];
											if (header.getName().compareToIgnoreCase(HTTP.CONTENT_LEN) == 0)
											{
												contentLength = Integer.parseInt(header.getValue());
												break;
											}
										}
									}
	                    	
									// 获取消息的内容 处理接 收到的数据
									input = httpEntity.getContent();
									// One 2048-byte buffer is reused for every chunk, so each
									// ReceivedData OnLoadNetworkData covers only
									// responseBuffer[0..bytesRead) and must use it before
									// returning; OnUpdateState gets a copy.
									if (responseBuffer == null)
										responseBuffer = new byte[2048];	                    		
									
									if (Network.debugEnabled)
										DebugLog.log("\n\nresponseBody:\n", null);
									
									// When the stream ends normally, bytesRead is left at -1; the
									// Complete notification carries no chunk (count 0).
									while ((bytesRead = input.read(responseBuffer)) != -1) 
									{
										if (Network.debugEnabled)
										{
											// Full reads are logged in place along with timing;
											// shorter reads are copied to their exact length so
											// stale bytes from earlier chunks are not logged.
											if (bytesRead == responseBuffer.length)
											{
												DebugLog.logBytes(responseBuffer, null);
												
												Date date = new Date();
												long time = date.getTime();
	
												SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												String timeString = format.format(date);
	
												String logText = "\n\nuseTime:" + (time - requestStartTime) + "\n" + timeString;
												DebugLog.log(logText, null);
											}
											else
											{
												byte[] buffer = new byte[bytesRead];
												System.arraycopy(responseBuffer, 0, buffer, 0, bytesRead);
												DebugLog.logBytes(buffer, null);
											}
										}
										
										// Checked before notifying, so a chunk read after
										// cancellation is never delivered; the final notification
										// below then reports Canceled.
										if (cancelled || request != current)
											break;
										
										notifyState(current, NetworkState.NetworkState_ReceivedData, allResponseHeaders, contentLength);
									}
	                    			                    		                    		
								}
	                    	
								// Clearing httpRequest before the final notification means a later
								// cancel() has nothing left to abort for this request.
								setHttpRequest(current, null);
	
								if (cancelled || request != current)
									notifyState(current, NetworkState.NetworkState_Canceled, null, 0);
								else
									notifyState(current, NetworkState.NetworkState_Complete, allResponseHeaders, contentLength);
							}
							else
							{
								// On a non-success status the body is read only for debug logging,
								// into a local buffer; count stays local and notifications carry
								// no data.
								if (Network.debugEnabled)
								{
									Header[] allResponseHeaders = httpResponse.getAllHeaders();
	                        	
									// 获取消息全部的数据
									HttpEntity httpEntity = httpResponse.getEntity();
									if (httpEntity != null)
									{	                    		
		                        		if (allResponseHeaders != null)
		                        		{
                                    		String headerText = "\n\nresponseHeaders:\n";
                                    		for (int i=0; i<allResponseHeaders.length; i++)
                                    			headerText += allResponseHeaders[i].toString() + "\n";
                                    		DebugLog.log(headerText, null);
		                        		}
		                        		
	                        			// 获取消息的内容 处理接 收到的数据
	                        			input = httpEntity.getContent();
	                        			byte[] buffer = new byte[2048];	                    		
	                        			
		                				DebugLog.log("\n\nresponseBody:\n", null);
	                        			
	                        			while ((count = input.read(buffer)) != -1) 
	                        			{
	                        				if (count == buffer.length)
	                        				{
		                        				DebugLog.logBytes(buffer, null);
		                        				
	                            				Date date = new Date();
	                            				long time = date.getTime();
	                            				
            	                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	                                String timeString = format.format(date);
            	                                
            	                                String logText = "\n\nuseTime:" + (time - requestStartTime) + "\n" + timeString;
            	                                DebugLog.log(logText, null);
	                        				}
	                        				else
	                        				{
	                    						byte[] bytes = new byte[count];
	                    						System.arraycopy(buffer, 0, bytes, 0, count);
	                    						DebugLog.logBytes(bytes, null);
	                        				}
	                        				
	                        				if (cancelled || request != current)
	                        					break;
	                        			}
	                        		}
								}
								// Unread, the body's stream is still taken, so that finally closes
								// it and the connection is released for the next request.
								else if (httpResponse.getEntity() != null)
									input = httpResponse.getEntity().getContent();
	                        	
								// As on the success path, the final state depends on whether the
								// request was cancelled or replaced meanwhile.
								setHttpRequest(current, null);
	
								if (cancelled || request != current)
									notifyState(current, NetworkState.NetworkState_Canceled, null, 0);
								else
									notifyState(current, NetworkState.NetworkState_Error, null, 0);
							}
						} 
						catch (java.io.InterruptedIOException e)
	    	    		{
							if (Network.debugEnabled)
							{
	                            DebugLog.log("\n\nhttpRequestIOError:\n", e);
							}
	    	    			
							setHttpRequest(current, null);
	    	
							if (cancelled || request != current)
								notifyState(current, NetworkState.NetworkState_Canceled, null, 0);
							else
								notifyState(current, NetworkState.NetworkState_Error, null, 0);
							
	    	    		}
	                    catch (Exception e)
	                    {
	                    	if (Network.debugEnabled)
	                    	{
	                            DebugLog.log("\n\nhttpRequestError:\n", e);
	                    	}
	                    	
	                    	setHttpRequest(current, null);
	
	                        if (cancelled || request != current)
	                			notifyState(current, NetworkState.NetworkState_Canceled, null, 0);
	                        else
	                        	notifyState(current, NetworkState.NetworkState_Error, null, 0);
	                    }
	                    finally
	                    {
	                        // Closing the stream on every path releases the connection for the
	                        // client's next request; a failure while closing is ignored.
	                        try 
	                        {
	                        	if (input != null)
	                        	{
		                            input.close();
	                        	}
	                        } 
	                        catch (IOException ignore)
	                        {
	                        }
	                    }
					}
				});
				thread.setName("Network_T");
				thread.start();
			}
		}

		return 0;
	}

	
	/**
	 * cancel() runs before the connection manager shuts down, so the worker sees the cancellation
	 * and reports Canceled rather than Error.
	 */
	public void release()
	{
		if (networkReceiver != null)
			context.unregisterReceiver(networkReceiver);
		
		if (httpClient != null)
		{
			cancel();
			
			httpClient.getConnectionManager().shutdown();
		}
	}

	
	public void setDelegate(NetworkDelegate delegate)
	{
		this.delegate = delegate;
	}

	
	/**
	 * Synchronized with setHttpRequest, so a worker cannot register a request after cancel() has
	 * cleared request; aborting makes execute or read throw in the worker.
	 */
	public synchronized void cancel()
	{
		cancelled = true;
		
		if (this.httpRequest != null)
		{
			this.httpRequest.abort();
			this.httpRequest = null;
		}
		// Once request is null, the worker counts as cancelled and its callbacks report tag 0.
		this.request = null;
	}

	
	// A worker sets httpRequest (its own, or null when done) only while its request is current, so
	// cancel() always reaches the request in flight.
	private synchronized boolean setHttpRequest(RequestInfo current, HttpRequestBase value)
	{
		// Returns false once cancel() or a later sendRequest has replaced current, leaving
		// httpRequest untouched for the newer worker.
		if (this.request != current)
			return false;
		this.httpRequest = value;
		return true;
	}

}
