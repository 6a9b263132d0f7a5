/*
 * Resolves asset names into internal Android file handles that read from the given zip archive and
 * the shared asset manager.
 */
package com.badlogic.gdx.backends.android;

import android.content.res.AssetManager;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

import java.util.zip.ZipFile;

public class SokosAndroidFileHandleResolver implements FileHandleResolver {
    /**
     * Static, so every resolver shares it, and it is read on each resolve call, so it must be set
     * before any asset is resolved.
     */
    public static AssetManager assetManager;
    private final ZipFile archive;

    public SokosAndroidFileHandleResolver(ZipFile zipFile) {
        this.archive = zipFile;
    }

    @Override
    public FileHandle resolve(String fileName) {
        return new SokosAndroidFileHandle(archive, fileName, assetManager, Files.FileType.Internal);
    }
}
