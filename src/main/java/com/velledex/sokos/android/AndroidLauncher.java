/*
 * Android start activity that makes sure the main expansion file is present before the game runs.
 * If the file is missing, it starts SampleDownloaderActivity and closes itself. If it is present,
 * it opens the file from the app's obb folder as a zip and wraps it, together with the APK's
 * AssetManager, in a file handle resolver. That resolver is registered with ResourceManager before
 * SokosGame is started.
 */
package com.velledex.sokos.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.velledex.sokos.SokosGame;
import com.velledex.sokos.io.ResourceManager;
import com.android.vending.expansion.downloader.Helpers;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.SokosAndroidFileHandleResolver;

import java.io.IOException;
import java.util.zip.ZipFile;

public class AndroidLauncher extends AndroidApplication {
    /**
     * Version of the main expansion file.
     */
    public static final int EXPANSION_VERSION = 30;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        try {
            if (!expansionFilesDelivered()) {
                Intent intent = new Intent(this, SampleDownloaderActivity.class);
                startActivity(intent);
                // Finishing keeps this activity out of the back stack while the downloader runs.
                finish();
            } else {
                startGame();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is only printed, so neither the game nor the downloader is started.
            e.printStackTrace();
        }

    }


    private void startGame() {
        // Path is external storage, then Android/obb/<package name>/, then the expansion file name
        // that getPath builds.
        String mainPath = Environment.getExternalStorageDirectory() + "/Android/obb/" + getPackageName() + "/" + getPath();
        ZipFile expReader = null;
        try {
            expReader = new ZipFile(mainPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
        // The static AssetManager is set before the resolver is built and registered, ahead of
        // initialize.
        SokosAndroidFileHandleResolver.assetManager = getAssets();
        ResourceManager.setAndroidStorageFile(new SokosAndroidFileHandleResolver(expReader));
        initialize(new SokosGame(), configuration);
    }

    public String getPath() {
        // Builds the same main expansion file name for EXPANSION_VERSION that
        // expansionFilesDelivered checks.
        SampleDownloaderActivity.XAPKFile xf = new SampleDownloaderActivity.XAPKFile(true, EXPANSION_VERSION, 0);
        return Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
    }

    boolean expansionFilesDelivered() throws PackageManager.NameNotFoundException {
        SampleDownloaderActivity.XAPKFile[] xAPKS = {new SampleDownloaderActivity.XAPKFile(true, EXPANSION_VERSION, 0)};
        // Returns false at the first expected file that is missing; only the one main file is
        // listed.
        for (SampleDownloaderActivity.XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, false))
                return false;
        }
        return true;
    }
}
