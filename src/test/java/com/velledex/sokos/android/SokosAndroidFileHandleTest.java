/*
 * Before each test a small zip is written into a temporary folder, holding three files under
 * zipped/a, a folder entry for zipped/a/b/, and an i18n file also found in the APK's assets; it is
 * opened as a ZipFile that @After closes. handle wraps a path in a SokosAndroidFileHandle over
 * that zip and the application's AssetManager. Each entry holds "zip " plus its own name, so any
 * read shows which source served it.
 */
package com.velledex.sokos.android;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.backends.android.SokosAndroidFileHandle;
import com.badlogic.gdx.files.FileHandle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The expansion zip's rules, on a zip without folder entries, against the test APK's assets (the
 * game's assets/ folder).
 */
@RunWith(RobolectricTestRunner.class)
public class SokosAndroidFileHandleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ZipFile archive;

    @Before
    public void writeZip() throws Exception {
        // TemporaryFolder removes the file after each test, so every test starts from the same
        // zip.
        File zipFile = folder.newFile("main.obb");
        try (OutputStream out = Files.newOutputStream(zipFile.toPath());
             ZipOutputStream zip = new ZipOutputStream(out)) {
            // Only b has an entry of its own, as zip tools write them.
            zip.putNextEntry(new ZipEntry("zipped/a/b/"));
            for (String name : new String[]{"zipped/a/one.txt", "zipped/a/two.txt", "zipped/a/b/three.txt",
                    "i18n/sokos.properties"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(("zip " + name).getBytes(StandardCharsets.UTF_8));
            }
        }
        archive = new ZipFile(zipFile);
    }

    @After
    public void closeZip() throws Exception {
        archive.close();
    }

    private FileHandle handle(String path) {
        return new SokosAndroidFileHandle(archive, path, RuntimeEnvironment.getApplication().getAssets(),
                FileType.Internal);
    }

    @Test
    public void foldersExistByTheEntriesUnderThem() {
        // zipped/a has no entry of its own and still exists, through one.txt and two.txt beneath
        // it.
        assertTrue(handle("zipped/a").exists());
        assertTrue(handle("zipped/a/one.txt").exists());
        // A name that only begins another entry's name is neither file nor folder.
        assertFalse(handle("zipped/a/on").exists());
        // No entry starts with zipped/c, so neither source has it.
        assertFalse(handle("zipped/c").exists());
    }

    @Test
    public void relatedHandlesAreOfTheSameKind() {
        FileHandle one = handle("zipped/a/one.txt");

        // sibling, parent and child return handles that still read from the zip.
        assertEquals("zip zipped/a/two.txt", one.sibling("two.txt").readString());
        assertEquals("zip zipped/a/b/three.txt", one.parent().child("b").child("three.txt").readString());
        // The length is the entry's size: 4 bytes for "zip " plus 16 for its name, 20 in all.
        assertEquals("zip zipped/a/one.txt".length(), one.length());
        // Three parent calls climb from the file through zipped/a and zipped to the top, and child
        // must find zipped again from there.
        assertTrue(one.parent().parent().parent().child("zipped").exists());
    }

    @Test
    public void namesTheZipLacksComeFromTheApkAssets() throws Exception {
        String sound = "sounds/steps.ogg";

        assertTrue(handle(sound).exists());
        // sounds/steps.ogg is not in the zip, so its bytes and length come from the APK assets and
        // match the file in the working directory.
        assertArrayEquals(Files.readAllBytes(Paths.get(sound)), handle(sound).readBytes());
        assertEquals(new File(sound).length(), handle(sound).length());
        // A name in both is read from the zip.
        assertEquals("zip i18n/sokos.properties", handle("i18n/sokos.properties").readString());
    }
}
