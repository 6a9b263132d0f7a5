package com.badlogic.gdx.backends.android;

import android.content.res.AssetManager;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;

import java.util.zip.ZipFile;

// SKELETON: filled in by issue 6.
public class SokosAndroidFileHandle extends FileHandle {

    public SokosAndroidFileHandle(ZipFile archive, String fileName, AssetManager assets, Files.FileType type) {
        super(fileName, type);
    }
}
