package com.alnedex.hmreader.common.download;

import com.alnedex.hmreader.common.util.DownloadHelper;
import com.iflytek.util.handler.Dispatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one row's file for the DownloadProvider. The row's "status" is 192 while it runs, then
 * 200 with the file's "total_bytes", or the server's HTTP status, or 495 when the connection or the
 * file failed; "total_bytes" is -1 until the file is there. A row that asks to open the file when downloaded has it installed then.
 */
class DownloadTask implements Runnable {

    static final int STATUS_RUNNING = 192;
    static final int STATUS_SUCCESS = 200;
    static final int STATUS_HTTP_DATA_ERROR = 495;

    final DownloadProvider provider;
    final long id;
    final String url;
    final String path;
    final boolean openWhenDownloaded;

    DownloadTask(DownloadProvider provider, long id, String url, String path, boolean openWhenDownloaded) {
        this.provider = provider;
        this.id = id;
        this.url = url;
        this.path = path;
        this.openWhenDownloaded = openWhenDownloaded;
    }

    @Override
    public void run() {
        provider.setStatus(id, STATUS_RUNNING, -1);
        final File file = new File(path);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                provider.setStatus(id, connection.getResponseCode(), -1);
                return;
            }
            file.getParentFile().mkdirs();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            byte[] chunk = new byte[8192];
            for (int n; (n = input.read(chunk)) != -1; ) {
                output.write(chunk, 0, n);
            }
            output.close();
            input.close();
        } catch (IOException e) {
            provider.setStatus(id, STATUS_HTTP_DATA_ERROR, -1);
            return;
        }
        provider.setStatus(id, STATUS_SUCCESS, file.length());
        if (openWhenDownloaded) {
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    DownloadHelper.installApk(provider.getContext(), file);
                }
            });
        }
    }
}
