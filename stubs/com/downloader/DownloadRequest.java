// Replacement for PRDownloader (not served by a reachable registry): one download of an http or
// file URL to dirPath/fileName, on a background thread, with callbacks on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadRequest {
    private final String url;
    private final File file;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    public DownloadRequest build() {
        return this;
    }

    /**
     * The body goes to a ".temp" file that is renamed to the final name only when whole, so a
     * failure leaves no file under that name.
     */
    public void start(final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File temp = new File(file.getPath() + ".temp");
                String error = null;
                try {
                    transfer(temp);
                    if (!temp.renameTo(file)) {
                        throw new IOException("cannot rename to " + file);
                    }
                } catch (IOException e) {
                    error = e.toString();
                    temp.delete();
                }
                final String message = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            listener.onDownloadComplete();
                        } else {
                            listener.onError(new Error(message));
                        }
                    }
                });
            }
        }).start();
    }

    private void transfer(File temp) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (connection instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) connection).getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
        }
        file.getParentFile().mkdirs();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
