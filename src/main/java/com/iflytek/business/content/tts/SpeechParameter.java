package com.iflytek.business.content.tts;

/**
 * How to read aloud: the engine type ("cloud" needs the network, "local" does not), the voice's
 * name and the speed, 0 to 100 as text with 50 the engine's normal rate.
 */
public class SpeechParameter
{
	private String engineType = "cloud";
	private String voiceName = "xiaohong20";
	private String speed = "50";

	public String getEngineType()
	{
		return engineType;
	}

	public void setEngineType(String engineType)
	{
		this.engineType = engineType;
	}

	public String getVoiceName()
	{
		return voiceName;
	}

	public void setVoiceName(String voiceName)
	{
		this.voiceName = voiceName;
	}

	public String getSpeed()
	{
		return speed;
	}

	public void setSpeed(String speed)
	{
		this.speed = speed;
	}
}
