/*
 * Supplies localized strings from libGDX I18NBundles for a fixed en_US locale with variant Main.
 * The game-wide bundle is loaded once when the class initializes. A bundle for each world and each
 * level is created on first request from that world's or level's folder, and is then cached for
 * the rest of the run.
 */
package com.velledex.sokos.io;

import com.velledex.sokos.model.StageLevel;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.HashMap;
import java.util.Locale;

public class LocaleHelper {

    private static Locale locale;
    private static FileHandle baseFileHandle;
    private static I18NBundle localeBundle;
    private static HashMap<Integer, I18NBundle> worldLocaleBundles = new HashMap<>();
    private static HashMap<StageLevel.LevelInfo, I18NBundle> levelLocaleBundles = new HashMap<>();

    static {
        locale = new Locale("en", "US", "Main");
        baseFileHandle = ResourceManager.fileHandle("i18n/sokos");
        localeBundle = I18NBundle.createBundle(baseFileHandle, locale);
    }

    public static String getLocale(String key) {
        return localeBundle.format(key);
    }

    public static String getLocale(String key, Object[] attributes) {
        // The array is passed as the whole varargs list, so its elements fill the placeholders
        // {0}, {1} and so on, in order.
        return localeBundle.format(key, attributes);
    }

    public static String getLocale(String key, Object attribute) {
        return localeBundle.format(key, attribute);
    }

    public static I18NBundle getWorldLocale(int worldNum) {
        // A world number is fetched from disk only once, because each new bundle is stored under
        // that number.
        I18NBundle worldLocaleBundle = worldLocaleBundles.get(worldNum);
        if (worldLocaleBundle == null) {
            final String worldFolder = ResourceManager.getWorldFolder(worldNum);
            FileHandle baseFileHandle = ResourceManager.fileHandle(worldFolder + "/world");
            worldLocaleBundle = I18NBundle.createBundle(baseFileHandle, locale);
            worldLocaleBundles.put(worldNum, worldLocaleBundle);
        }
        return worldLocaleBundle;
    }

    public static I18NBundle getLevelLocale(StageLevel.LevelInfo levelInfo) {
        // HashMap lookup means a cached bundle is reused only for a LevelInfo that is equal to the
        // stored key under its equals and hashCode.
        I18NBundle levelLocaleBundle = levelLocaleBundles.get(levelInfo);
        if (levelLocaleBundle == null) {
            final String levelFolder = ResourceManager.getLevelFolder(levelInfo);
            FileHandle baseFileHandle = ResourceManager.fileHandle(levelFolder + "/level");
            levelLocaleBundle = I18NBundle.createBundle(baseFileHandle, locale);
            levelLocaleBundles.put(levelInfo, levelLocaleBundle);
        }
        return levelLocaleBundle;
    }

}
