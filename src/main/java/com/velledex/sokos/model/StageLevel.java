/*
 * Describes one level of a world: its world and level numbers as a LevelInfo, and its localized
 * name and story texts. The constructor builds the LevelInfo from the owning world's index and the
 * given number, and loads the level's I18NBundle only when the level folder exists. LevelInfo is a
 * plain pair of ints with setters and a no-argument constructor.
 */
package com.velledex.sokos.model;

import com.velledex.sokos.io.LocaleHelper;
import com.velledex.sokos.io.ResourceManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.ArrayList;

public class StageLevel {
    private ArrayList<String> storyTexts;
    private I18NBundle locale;

    /**
     * Checks for the level folder itself; StageWorld uses this to find where its numbered levels
     * end.
     */
    static public boolean levelExists(LevelInfo level) {
        FileHandle levelFile = ResourceManager.fileHandle(ResourceManager.getLevelFolder(level));
        return levelFile.exists();
    }

    public StageLevel(int index, StageWorld world) {
        this.world = world;
        this.levelInfo = new LevelInfo(world.getIndex(), index);

        if (levelExists(this.levelInfo)) {

            this.locale = LocaleHelper.getLevelLocale(this.levelInfo);
        }

    }

    /**
     * Keys take the form story_N, so index 2 reads story_2. The locale is set only if the level
     * folder existed at construction.
     */
    public String getStoryText(int index) {
        return locale.get("story_" + index);
    }

    public String getName() {
        return locale.get("name");
    }

    private StageWorld world;
    public ArrayList<String> getStoryTexts() {
        return this.storyTexts;
    }

    public LevelInfo getLevelInfo(){
        return levelInfo;
    }

    public StageWorld getWorld() {
        return world;
    }

    private LevelInfo levelInfo;

    static public class LevelInfo {
        private int world;
        private int level;

        public LevelInfo(int world, int level) {
            this.world = world;
            this.level = level;
        }
        public LevelInfo() {

        }

        public int getWorld() {
            return world;
        }

        public int getLevel() {
            return level;
        }

        public void setWorld(int world) {
            this.world = world;
        }

        public void setLevel(int level) {
            this.level = level;
        }

    }

}
