/*
 * Stand-in for the client interface of Google Play's expansion downloader library, which Maven
 * Central does not serve: what an activity implements to hear the state of the download it asked
 * for. It holds only the states that the stand-in download reports.
 */
package com.android.vending.expansion.downloader;

public interface IDownloaderClient {
    /** The download asks Play's licence server where the expansion files are. */
    int STATE_FETCHING_URL = 2;
    /** The licence server refused: the files' addresses stay unknown and nothing is downloaded. */
    int STATE_FAILED_UNLICENSED = 15;

    void onDownloadStateChanged(int newState);
}
