/*
 * AndroidLauncher is run under Robolectric, with ShadowAndroidGraphics answering the GL check,
 * once without and once with the main expansion file in external storage. Without the file the
 * launcher starts SampleDownloaderActivity and finishes; with the file written by
 * ExpansionFiles.writeFromAssets it stays open, becomes Gdx.app, and ResourceManager serves
 * assets.
 */
package com.velledex.sokos.android;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.velledex.sokos.io.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class AndroidLauncherTest {

    @Test
    public void withoutTheExpansionFileTheDownloadActivityTakesOver() {
        // Android resumes no activity that finished in onCreate, so neither does the test.
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).create().get();

        // The intent the launcher passed to startActivity, as Robolectric recorded it.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SampleDownloaderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void withTheExpansionFileTheGameStartsReadingItsAssetsFromIt() throws Exception {
        ExpansionFiles.writeFromAssets();

        // setup runs the full create, start and resume sequence, which this launcher reaches
        // because it does not finish.
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();

        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
        assertSame(launcher, Gdx.app);
        String level = "levels/w_1/l_1/level.properties";
        // The level file as ResourceManager reads it must equal the file in the working directory,
        // which writeFromAssets zipped into the expansion file.
        assertEquals(new String(Files.readAllBytes(Paths.get(level)), StandardCharsets.UTF_8),
                ResourceManager.fileHandle(level).readString("UTF-8"));
        // Sounds are not in the zip: the APK's assets serve them.
        assertTrue(ResourceManager.fileHandle("sounds/steps.ogg").exists());
    }
}
