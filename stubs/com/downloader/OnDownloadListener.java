// Replacement for PRDownloader (not served by a reachable registry): the download's outcome.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
