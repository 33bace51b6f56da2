/*
 * Receives each request's progress from Network: OnLoadNetworkData on the worker thread with the
 * shared buffer, OnUpdateState through the handler with a chunk copy.
 */
package com.renledor;

import org.apache.http.Header;

// 网络结果代理
public interface NetworkDelegate
{
	// 网路状态
	public enum NetworkState 
	{
		NetworkState_Error,
		NetworkState_ReceivedData,
		NetworkState_Complete,
		NetworkState_Canceled,
	}

	public void OnLoadNetworkData(NetworkState state, int tag, Header[] allResponseHeaders, byte[] receivedData, int receivedSize, int contentLength);
	public void OnUpdateState(NetworkState state, int tag, Header[] allResponseHeaders, byte[] receivedData, int receivedSize, int contentLength);
}
