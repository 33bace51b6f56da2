package com.iflytek.business.content.download;

/**
 * Follows a download of chapters into the offline copy: onStart, then onSuccess with the book's
 * folder or onError with a code. onProgress reports each chapter as it is saved.
 */
public interface IChapterDownloadListener
{
	public void onStart();

	public void onError(int error);

	public void onSuccess(String localPath);

	public void onProgress(int fileLength, int readLength, int percent, int speed);
}
