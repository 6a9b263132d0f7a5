package com.badlogic.gdx.backends.android;

import android.content.res.AssetManager;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An Internal file of the game read from the expansion zip. Names the zip lacks are read from the APK
 * assets instead. It lives in libGDX's Android package to reach AndroidFileHandle, whose constructor
 * is package-private, for those assets. Every handle it gives (child, parent, sibling) is of the same
 * kind, so the loaders that find files next to the one they read (maps, atlases, particles, bundles,
 * fonts) stay in the zip.
 */
public class SokosAndroidFileHandle extends FileHandle {
    private final ZipFile archive;
    private final AssetManager assets;

    public SokosAndroidFileHandle(ZipFile archive, String fileName, AssetManager assets, Files.FileType type) {
        super(fileName, type);
        this.archive = archive;
        this.assets = assets;
    }

    /**
     * The zip's entry for this file, or null. ZipFile.getEntry also answers with a folder's own
     * entry, which is no file.
     */
    private ZipEntry fileEntry() {
        ZipEntry entry = archive.getEntry(path());
        return entry == null || entry.isDirectory() ? null : entry;
    }

    /**
     * Entry names of what lies in this folder start with this, "" for the root.
     */
    private String folderPrefix() {
        return path().isEmpty() ? "" : path() + "/";
    }

    /**
     * Whether the zip holds this folder. Zips need not hold entries for folders, so any entry whose
     * name starts with the folder's path tells.
     */
    private boolean isZipFolder() {
        String prefix = folderPrefix();
        for (Enumeration<? extends ZipEntry> entries = archive.entries(); entries.hasMoreElements(); ) {
            if (entries.nextElement().getName().startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same name in the APK assets, read where the zip lacks it.
     */
    private FileHandle apkAsset() {
        return new AndroidFileHandle(assets, path(), type);
    }

    @Override
    public FileHandle child(String name) {
        return new SokosAndroidFileHandle(archive, folderPrefix() + name, assets, type);
    }

    @Override
    public FileHandle parent() {
        File parent = file.getParentFile();
        return new SokosAndroidFileHandle(archive, parent == null ? "" : parent.getPath(), assets, type);
    }

    @Override
    public FileHandle sibling(String name) {
        if (path().isEmpty()) {
            throw new GdxRuntimeException("Cannot get the sibling of the root.");
        }
        return parent().child(name);
    }

    @Override
    public boolean exists() {
        return fileEntry() != null || isZipFolder() || apkAsset().exists();
    }

    @Override
    public InputStream read() {
        ZipEntry entry = fileEntry();
        if (entry == null) {
            return apkAsset().read();
        }
        try {
            return archive.getInputStream(entry);
        } catch (IOException e) {
            throw new GdxRuntimeException("Error reading file: " + path() + " from the expansion file", e);
        }
    }

    @Override
    public long length() {
        ZipEntry entry = fileEntry();
        return entry == null ? apkAsset().length() : entry.getSize();
    }

    /**
     * A zip entry has no file of its own to map. FreeType falls back to read() when this throws;
     * without this, FileHandle would map whatever file of that name lies in the working directory.
     */
    @Override
    public ByteBuffer map(FileChannel.MapMode mode) {
        if (fileEntry() != null) {
            throw new GdxRuntimeException("Cannot map a file inside the expansion file: " + path());
        }
        return apkAsset().map(mode);
    }
}
