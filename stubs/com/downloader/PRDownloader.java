// Replacement for PRDownloader (not served by a reachable registry): downloads a URL to a file.
package com.downloader;

public final class PRDownloader {
    private PRDownloader() {
    }

    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }
}
