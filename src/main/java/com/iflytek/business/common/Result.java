package com.iflytek.business.common;

/**
 * A request's answer: its state (STATE_SUCCESS when the server answered) and its JSON body.
 */
public class Result
{
	public static final int STATE_SUCCESS = 4096;

	private int state = 0;
	private String jsonResult = null;

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public String getJsonResult()
	{
		return jsonResult;
	}

	public void setJsonResult(String jsonResult)
	{
		this.jsonResult = jsonResult;
	}
}
