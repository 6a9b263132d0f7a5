/*
 * Stand-in for the Helpers class of Google Play's expansion downloader library, which Maven Central
 * does not serve. It holds only what this project calls: the name Play gives an expansion file and
 * where Play stores it.
 */
package com.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

    /**
     * Play names an expansion file after its kind (main or patch), the app version it came with and
     * the package.
     */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /**
     * Full path of an expansion file: Play stores them in &lt;external storage&gt;/Android/obb/&lt;package&gt;/.
     */
    public static String generateSaveFileName(Context c, String fileName) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + "/" + fileName;
    }

    /**
     * Whether the expansion file is where Play stores it. No size is given here, so no file can
     * mismatch and deleteFileOnMismatch never deletes one.
     */
    public static boolean doesFileExist(Context c, String fileName, boolean deleteFileOnMismatch) {
        return new File(generateSaveFileName(c, fileName)).exists();
    }
}
