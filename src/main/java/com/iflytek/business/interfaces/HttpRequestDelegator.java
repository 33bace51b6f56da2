/*
 * Collects the text of HTTP responses for a caller that reads mResult and an observer.
 * getServerInterface creates the ServerInterface with this object as its delegate, so each
 * response comes back through InterfaceNotify, which decodes the bytes as UTF-8 and stores them in
 * the shared Result. The observer is only kept and returned here.
 */
package com.iflytek.business.interfaces;

import android.content.Context;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate;
import com.iflytek.pay.interfaces.IObserver;
import com.renledor.NetworkDelegate.NetworkState;

import org.apache.http.Header;

public class HttpRequestDelegator implements ServerInterfaceDelegate
{
	private static final String TAG = HttpRequestDelegator.class
			.getSimpleName();

	private ServerInterface mServerInterface = null;

	public Result mResult = null;

	public IObserver mRequestObserver = null;

	public HttpRequestDelegator()
	{
		// The Result exists from construction, so InterfaceNotify can always write into it.
		mResult = new Result();
	}

	@Override
	public void InterfaceNotify(ServerInterface server,
			NetworkState state, int error, int requestId,
			byte[] returnedData, int byteCount, String fileName, Header[] headers)
	{

		// The do/while(false) lets each check exit early with break; state, error and requestId
		// are not read.
		do
		{
			// Empty or missing data leaves mResult holding whatever it held before.
			if (null == returnedData || byteCount <= 0)
			{
				break;
			}

			String strData = null;

			// The whole array is decoded, and byteCount only serves as the check above; if
			// decoding throws, strData stays null.
			try
			{
				// 将byte[]转换为字符串
				strData = new String(returnedData, "UTF-8");
			}
			catch (Exception e)
			{
			}

			if (null != strData)
			{
				mResult.setJsonResult(strData);
			}
		}
		while (false);
	}
	
	public IObserver getObserver() {
		return mRequestObserver;
	}

	/**
	 * The context is used only on the first call; later calls return the same instance until
	 * setServerInterface replaces it.
	 */
	public ServerInterface getServerInterface(Context context)
	{
		if (mServerInterface == null)
		{
			mServerInterface = new ServerInterface(context, this);
		}

		return mServerInterface;
	}

	public void setServerInterface(ServerInterface mServerInterface) {
		this.mServerInterface = mServerInterface;
	}

	public void setObserver(IObserver observer)
	{
		mRequestObserver = observer;
	}
}
