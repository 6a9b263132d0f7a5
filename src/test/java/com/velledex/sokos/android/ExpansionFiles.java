package com.velledex.sokos.android;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes the main expansion file for the Android tests, where Play stores it.
 */
final class ExpansionFiles {
    static final String PACKAGE = "com.velledex.sokos.android";

    private ExpansionFiles() {
    }

    /**
     * Where Play puts the main expansion file, in Robolectric's fresh external storage of the test.
     */
    static File mainFile() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PACKAGE);
        folder.mkdirs();
        return new File(folder, "main." + AndroidLauncher.EXPANSION_VERSION + "." + PACKAGE + ".obb");
    }

    /**
     * Zips the game's assets (the tests' working directory) into the main expansion file as the game
     * ships them: all but sounds/, which stay in the APK, and no entries of their own for folders, as
     * zips need not hold them.
     */
    static File writeFromAssets() throws IOException {
        Path root = Paths.get("").toAbsolutePath();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        File obb = mainFile();
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(obb.toPath()))) {
            for (Path file : files) {
                String name = root.relativize(file).toString().replace('\\', '/');
                if (!name.startsWith("sounds/")) {
                    zip.putNextEntry(new ZipEntry(name));
                    Files.copy(file, zip);
                }
            }
        }
        return obb;
    }

    /**
     * Writes a zip with one stored (uncompressed) entry, so that its data lies in the file as given.
     */
    static void writeStored(File zipFile, String name, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(data);
        ZipEntry entry = new ZipEntry(name);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCrc(crc.getValue());
        try (OutputStream out = Files.newOutputStream(zipFile.toPath());
             ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(entry);
            zip.write(data);
        }
    }
}
