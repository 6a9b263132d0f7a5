/*
 * Wraps the game's libGDX Preferences store with typed getters and setters for audio volumes,
 * saved world and level, checkpoints, found story items and a download flag. Every setter writes
 * and then flushes at once, so each value is on disk before the call returns. The two volumes are
 * also cached in static fields, where -1 means not yet read.
 */
package com.velledex.sokos.io;

import com.velledex.sokos.model.StageLevel;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Easy access to the Preferences (Properties) file and variable and convenience methods to quickly access certain
 * variables.
 */
public class PreferencesHelper {
    private static final String CHECKPOINT_KEY = "com.velledex.sokos.saved_checkpoint";
    private static final String LEVEL_KEY = "com.velledex.sokos.saved_level";
    private static final String STORY_KEY = "com.velledex.sokos.found_story";
    private static final String WORLD_KEY = "com.velledex.sokos.saved_world";
    private static final String VOLUME_SOUND_KEY = "com.velledex.sokos.volume_sounds";
    private static final String VOLUME_MUSIC_KEY = "com.velledex.sokos.volume_music";
    private static final String DOWNLOAD_KEY = "com.velledex.sokos.download_verified";

    private static Preferences prefs;
    private static float volumeSounds;
    private static float volumeMusic;


    static {
        prefs = Gdx.app.getPreferences("com.velledex.sokos");
        // -1 marks the cache as empty, so the first getter call reads the stored value.
        volumeSounds = -1;
        volumeMusic = -1;
    }

    public static float getVolumeSounds() {
        if (volumeSounds >= 0) {
            return volumeSounds;
        }

        // A missing key gives the -1 default, and any negative value falls through to full volume,
        // which is then cached; so after setVolumeSounds(-0.5f), the next read returns 1.
        volumeSounds = prefs.getFloat(VOLUME_SOUND_KEY, -1);
        if (volumeSounds >= 0) {
            return volumeSounds;
        }

        volumeSounds = 1f;
        return volumeSounds;
    }

    public static float getVolumeMusic() {
        if (volumeMusic >= 0) {
            return volumeMusic;
        }

        // Same order as for sounds: the cached value, then the stored value, then 1.
        volumeMusic = prefs.getFloat(VOLUME_MUSIC_KEY, -1);
        if (volumeMusic >= 0) {
            return volumeMusic;
        }

        volumeMusic = 1f;
        return volumeMusic;
    }

    public static void setVolumeMusic(float newVolume) {
        prefs.putFloat(VOLUME_MUSIC_KEY, newVolume);
        volumeMusic = newVolume;
        prefs.flush();
    }

    public static void setVolumeSounds(float newVolume) {
        prefs.putFloat(VOLUME_SOUND_KEY, newVolume);
        volumeSounds = newVolume;
        prefs.flush();
    }

    public static StageLevel.LevelInfo getCurrentLevelInfo() {
        final StageLevel.LevelInfo levelInfo = new StageLevel.LevelInfo();
        // getInteger without a default returns 0 for a missing key, so a fresh install reports
        // world 0, level 0.
        levelInfo.setLevel(prefs.getInteger(LEVEL_KEY));
        levelInfo.setWorld(prefs.getInteger(WORLD_KEY));
        return levelInfo;
    }

    public static void setCheckpoint(int world, int level, int checkpoint) {
        // Each world and level pair has its own key; world 2, level 3 is stored under the
        // checkpoint key with the suffix _2_3.
        prefs.putInteger(CHECKPOINT_KEY + "_" + world + "_" + level, checkpoint);
        prefs.flush();
    }

    public static void setStory(int story) {
        // Only true is ever written; getStory's default of false covers stories that have not been
        // found.
        prefs.putBoolean(STORY_KEY + "_" + story, true);
        prefs.flush();
    }

    public static boolean getStory(int story) {
        return prefs.getBoolean(STORY_KEY + "_" + story, false);
    }

    public static void setLevel(int level) {
        prefs.putInteger(LEVEL_KEY, level);
        prefs.flush();
    }

    public static void setWorld(int world) {
        prefs.putInteger(WORLD_KEY, world);
        prefs.flush();
    }

    public static int getCheckpoint(int world, int level) {
        return prefs.getInteger(CHECKPOINT_KEY + "_" + world + "_" + level);
    }

    public static void clearAll() {
        // Removes every key, including the volumes and the download flag, but a volume already
        // cached in a field stays in effect until a setter runs.
        prefs.clear();
        prefs.flush();
    }

    public static boolean isDownloadVerified() {
        // Returns false when the flag has never been set.
        return prefs.getBoolean(DOWNLOAD_KEY);
    }

    public static void setDownloadVerified(boolean verified) {
        prefs.putBoolean(DOWNLOAD_KEY, verified);
        prefs.flush();
    }


}
