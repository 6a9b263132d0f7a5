/*
 * Represents one world and builds its list of levels at construction by probing level folders 1,
 * 2, 3 and so on. Each StageLevel gets this world and reads its number back through getIndex.
 */
package com.velledex.sokos.model;

import com.velledex.sokos.io.LocaleHelper;
import com.velledex.sokos.io.ResourceManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.ArrayList;

public class StageWorld {
    private int index;
    private ArrayList<StageLevel> levels;

    private I18NBundle locale;

    public StageWorld(int worldId) {
        // worldId must be set before loadLevels runs, because every LevelInfo there and each
        // StageLevel's own LevelInfo are built from it.
        this.worldId = worldId;
        this.levels = loadLevels();
        if (worldExists(worldId)) {
            this.locale = LocaleHelper.getWorldLocale(worldId);
        }
    }

    static public boolean worldExists(int worldId) {
        FileHandle worldFile = ResourceManager.fileHandle(ResourceManager.getWorldFolder(worldId));
        return worldFile.exists();
    }

    private ArrayList<StageLevel> loadLevels() {
        ArrayList<StageLevel> levels = new ArrayList<>();
        int levelId = 1;
        StageLevel.LevelInfo levelInfo = new StageLevel.LevelInfo(worldId, levelId);
        // Stops at the first missing folder. With folders 1, 2 and 4 only levels 1 and 2 load, and
        // the list is empty if folder 1 is missing.
        while(StageLevel.levelExists(levelInfo)) {
            levels.add(new StageLevel(levelId, this));
            levelId++;
            levelInfo = new StageLevel.LevelInfo(worldId, levelId);
        }

        return levels;
    }
    private int worldId;

    public String getName() {
        return locale.get("name");
    }

    public ArrayList<StageLevel> getLevels() {
        return levels;
    }
    public int getIndex() {
        return worldId;
    }
}
