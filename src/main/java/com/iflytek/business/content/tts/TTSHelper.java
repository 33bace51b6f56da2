package com.iflytek.business.content.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.Locale;
import java.util.Set;

/**
 * Reads text aloud with Android's TextToSpeech. A text given before the engine is ready is read
 * once it is. Android's engine cannot pause: pause stops it and keeps how far it had read, and
 * resume reads on from there. Each reading has its own utterance id, and the callbacks of one
 * that was replaced, paused or stopped are dropped. The listener is called on the main thread.
 * After onDestroy the next reading starts a new engine.
 */
public class TTSHelper
{
	private static TTSHelper instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context = null;
	private TextToSpeech tts = null;
	private boolean ready = false;
	private SpeechParameter sp = new SpeechParameter();
	private ITTSListener listener = null;
	/** The text being read, null when nothing is. */
	private String text = null;
	/** Where the engine's current utterance starts in text, and how far it has read. */
	private int from = 0;
	private int spokenTo = 0;
	private int utterance = 0;

	public static synchronized TTSHelper getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new TTSHelper();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public SpeechParameter getSp()
	{
		return sp;
	}

	public void setSp(SpeechParameter sp)
	{
		this.sp = sp;
		applyParameter();
	}

	public void play(String text, ITTSListener listener)
	{
		this.listener = listener;
		this.text = text;
		spokenTo = 0;
		speakFrom(0);
	}

	public void pause()
	{
		if (text != null)
		{
			utterance++;
			tts.stop();
			listener.onSpeakPaused();
		}
	}

	public void resume()
	{
		if (text != null)
		{
			listener.onSpeakResumed();
			speakFrom(spokenTo);
		}
	}

	public void stop()
	{
		text = null;
		utterance++;
		if (tts != null)
		{
			tts.stop();
		}
	}

	public void onDestroy()
	{
		stop();
		if (tts != null)
		{
			tts.shutdown();
		}
		tts = null;
		ready = false;
	}

	private void speakFrom(int start)
	{
		from = start;
		utterance++;
		if (tts == null)
		{
			tts = new TextToSpeech(context, new TextToSpeech.OnInitListener()
			{
				public void onInit(int status)
				{
					ready = status == TextToSpeech.SUCCESS;
					if (!ready)
					{
						listener.onError(status);
						return;
					}
					tts.setLanguage(Locale.CHINESE);
					applyParameter();
					if (text != null)
					{
						speakFrom(from);
					}
				}
			});
			tts.setOnUtteranceProgressListener(new Progress());
		}
		else if (ready)
		{
			tts.speak(text.substring(start), TextToSpeech.QUEUE_FLUSH, null, String.valueOf(utterance));
		}
	}

	/**
	 * The speed (50 is the normal rate) and the voice: the one of that name, else one that needs
	 * the network exactly when the engine type is "cloud", else the engine's default.
	 */
	private void applyParameter()
	{
		if (!ready)
		{
			return;
		}
		try
		{
			tts.setSpeechRate(Math.max(1, Integer.parseInt(sp.getSpeed())) / 50f);
		}
		catch (NumberFormatException e)
		{
			tts.setSpeechRate(1f);
		}
		Set<Voice> voices = tts.getVoices();
		Voice chosen = null;
		for (Voice voice : voices == null ? new java.util.HashSet<Voice>() : voices)
		{
			if (voice.getName().equals(sp.getVoiceName()) || chosen == null
					&& voice.isNetworkConnectionRequired() == "cloud".equals(sp.getEngineType()))
			{
				chosen = voice;
			}
		}
		if (chosen != null)
		{
			tts.setVoice(chosen);
		}
	}

	/** Hands the engine's callbacks for the current utterance to the listener on the main thread. */
	private class Progress extends UtteranceProgressListener
	{
		private void post(final String id, final Runnable callback)
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					if (id.equals(String.valueOf(utterance)) && text != null)
					{
						callback.run();
					}
				}
			});
		}

		@Override
		public void onStart(String id)
		{
			post(id, new Runnable()
			{
				public void run()
				{
					listener.onSpeakBegin();
				}
			});
		}

		@Override
		public void onDone(String id)
		{
			post(id, new Runnable()
			{
				public void run()
				{
					text = null;
					listener.onCompleted();
				}
			});
		}

		@Override
		public void onError(String id)
		{
			onError(id, TextToSpeech.ERROR);
		}

		@Override
		public void onError(String id, final int errorCode)
		{
			post(id, new Runnable()
			{
				public void run()
				{
					text = null;
					listener.onError(errorCode);
				}
			});
		}

		@Override
		public void onRangeStart(String id, final int start, final int end, int frame)
		{
			post(id, new Runnable()
			{
				public void run()
				{
					spokenTo = from + start;
					listener.onSpeakProgress((from + end) * 100 / text.length(), from + start, from + end);
				}
			});
		}
	}
}
