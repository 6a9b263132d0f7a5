/*
 * SampleDownloaderActivity is started under Robolectric in four cases, and its status TextView is
 * read: with no expansion file, with a file zipped from the assets, with a one-entry zip holding a
 * flipped byte, and with a tap on cancel. Without the file the download states arrive as messages
 * on the main looper, so they show only once that looper is idled. With a file a check runs on its
 * own thread and posts its result, which awaitStatus polls for.
 */
package com.velledex.sokos.android;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SampleDownloaderActivityTest {

    @Test
    public void withoutTheFileTheDownloadIsRefusedForWantOfALicence() {
        SampleDownloaderActivity activity = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();
        // Idling runs the posted states in order, fetching then unlicensed, so the status text
        // ends on the refusal.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.state_failed_unlicensed), statusText(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aValidFilePassesTheCheckAndStartsTheGame() throws Exception {
        ExpansionFiles.writeFromAssets();

        SampleDownloaderActivity activity = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();

        awaitStatus(activity, R.string.text_validation_complete);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCorruptedFileFailsTheCheck() throws Exception {
        // A stored entry keeps these bytes unchanged in the file, so indexOf can find them;
        // flipping the low bit of the third byte leaves the zip readable, but its content no
        // longer matches the entry's CRC.
        byte[] data = "a page of the story, stored as it is".getBytes(StandardCharsets.UTF_8);
        File obb = ExpansionFiles.mainFile();
        ExpansionFiles.writeStored(obb, "story/page.txt", data);
        byte[] bytes = Files.readAllBytes(obb.toPath());
        bytes[indexOf(bytes, data) + 2] ^= 1;
        Files.write(obb.toPath(), bytes);

        SampleDownloaderActivity activity = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();

        awaitStatus(activity, R.string.text_validation_failed);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancelFinishesTheActivity() {
        SampleDownloaderActivity activity = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();

        activity.findViewById(R.id.cancelButton).performClick();

        assertTrue(activity.isFinishing());
    }

    private static String statusText(SampleDownloaderActivity activity) {
        return ((TextView) activity.findViewById(R.id.statusText)).getText().toString();
    }

    /**
     * The check runs on a thread of its own and reports on the main thread, which the test runs.
     */
    private static void awaitStatus(SampleDownloaderActivity activity, int expected) throws InterruptedException {
        String text = activity.getString(expected);
        // A ten-second limit makes a check that never reports fail the assertion below instead of
        // hanging the test.
        long end = System.currentTimeMillis() + 10_000;
        while (!text.equals(statusText(activity)) && System.currentTimeMillis() < end) {
            // The sleep gives the check thread time to work, and idle then runs whatever it has
            // posted to the main thread.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, statusText(activity));
    }

    private static int indexOf(byte[] bytes, byte[] part) {
        // i stops at the last position where part still fits, so bytes[i + j] stays in range; the
        // first match is returned.
        for (int i = 0; i + part.length <= bytes.length; i++) {
            int j = 0;
            while (j < part.length && bytes[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        throw new AssertionError("the data is not stored in the zip as it is");
    }
}
