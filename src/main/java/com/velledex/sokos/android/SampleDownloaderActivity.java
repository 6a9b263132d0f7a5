package com.velledex.sokos.android;

import android.app.Activity;

// SKELETON: filled in by issue 6.
public class SampleDownloaderActivity extends Activity {

    public static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        public XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }
}
