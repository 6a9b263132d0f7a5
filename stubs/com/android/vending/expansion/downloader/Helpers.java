package com.android.vending.expansion.downloader;

import android.content.Context;

// SKELETON: filled in by issue 6.
public class Helpers {

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return null;
    }

    public static boolean doesFileExist(Context c, String fileName, boolean deleteFileOnMismatch) {
        return false;
    }
}
