package com.velledex.sokos.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.android.vending.expansion.downloader.Helpers;
import com.android.vending.expansion.downloader.IDownloaderClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Gets the expansion files AndroidLauncher needs: asks Play's downloader for them when they are not
 * on the device, and checks delivered ones entry by entry before it starts the game.
 */
public class SampleDownloaderActivity extends Activity implements IDownloaderClient {
    /**
     * The expansion files the game reads: only the main file, the one AndroidLauncher opens.
     */
    private static final XAPKFile[] xAPKS = {new XAPKFile(true, AndroidLauncher.EXPANSION_VERSION, 0)};

    private TextView statusText;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        statusText = (TextView) findViewById(R.id.statusText);
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (expansionFilesDelivered()) {
            validateXAPKZipFiles();
        } else {
            DownloaderClientMarshaller.startDownloadService(this);
        }
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        statusText.setText(stateText(newState));
    }

    /**
     * The string that tells the user a state of the downloader.
     */
    private static int stateText(int state) {
        switch (state) {
            case IDownloaderClient.STATE_FETCHING_URL:
                return R.string.state_fetching_url;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                return R.string.state_failed_unlicensed;
            default:
                return R.string.state_unknown;
        }
    }

    private boolean expansionFilesDelivered() {
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the files on a thread of its own, so that the screen can show the check while a large
     * file is read, then starts the game only if every file passed.
     */
    private void validateXAPKZipFiles() {
        statusText.setText(R.string.text_verifying_download);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean valid = true;
                for (XAPKFile xf : xAPKS) {
                    String fileName = Helpers.getExpansionAPKFileName(SampleDownloaderActivity.this, xf.mIsMain,
                            xf.mFileVersion);
                    valid &= entriesMatchTheirCrc(Helpers.generateSaveFileName(SampleDownloaderActivity.this,
                            fileName));
                }
                final boolean passed = valid;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        validationDone(passed);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads every entry of the zip and compares its data with the CRC the zip stores for it.
     */
    private static boolean entriesMatchTheirCrc(String path) {
        byte[] buffer = new byte[16 * 1024];
        try {
            ZipFile zip = new ZipFile(path);
            try {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    CRC32 crc = new CRC32();
                    InputStream input = zip.getInputStream(entry);
                    try {
                        for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
                            crc.update(buffer, 0, read);
                        }
                    } finally {
                        input.close();
                    }
                    if (crc.getValue() != entry.getCrc()) {
                        return false;
                    }
                }
                return true;
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            // A file that cannot be read to its end is as unusable as one whose data changed.
            return false;
        }
    }

    private void validationDone(boolean valid) {
        if (!valid) {
            statusText.setText(R.string.text_validation_failed);
            return;
        }
        statusText.setText(R.string.text_validation_complete);
        // A user who cancelled during the check has left: the game does not start behind them.
        if (!isFinishing()) {
            startActivity(new Intent(this, AndroidLauncher.class));
            finish();
        }
    }
}
