package com.iflytek.business.content.tts;

/**
 * Follows the reading of one text: begin, pause and resume, progress (percent of the text, with
 * the range being read), completion and errors. The engine's own buffering is reported through
 * onBufferProgress where it tells of it.
 */
public interface ITTSListener
{
	public void onSpeakBegin();

	public void onSpeakPaused();

	public void onSpeakResumed();

	public void onSpeakProgress(int percent, int beginPos, int endPos);

	public void onCompleted();

	public void onError(int error);

	public void onBufferProgress(int progress, int beginPos, int endPos, String info);
}
