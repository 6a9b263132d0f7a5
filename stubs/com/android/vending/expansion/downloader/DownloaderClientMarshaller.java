/*
 * Stand-in for the part of Google Play's expansion downloader library (which Maven Central does not
 * serve) that starts the download service and passes its states on to the client. The real service
 * first asks Play's licence server for the expansion files' addresses. The licence server behind this
 * stand-in always refuses: every request ends in STATE_FAILED_UNLICENSED, with no network use.
 */
package com.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;

public class DownloaderClientMarshaller {

    /**
     * Asks for the expansion files. The states reach the client later, on the main thread, as the
     * real service's messages do.
     */
    public static void startDownloadService(final IDownloaderClient client) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                client.onDownloadStateChanged(IDownloaderClient.STATE_FETCHING_URL);
            }
        });
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }
        });
    }
}
