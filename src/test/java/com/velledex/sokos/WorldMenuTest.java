/*
 * The game is started with saved progress, Continue is tapped to reach the world menu, and the
 * menu's ImageButtons are then inspected through ScreenDriver; level buttons are told apart by
 * their atlas region name, and private fields of the screen are read by name. One test checks each
 * level button's state and that only reached levels can be played; the other walks the world
 * arrows and leaves with Escape. openWorldMenu writes the progress to preferences before
 * startGame, so the game starts with it.
 */
package com.velledex.sokos;

import com.velledex.sokos.io.LocaleHelper;
import com.velledex.sokos.io.PreferencesHelper;
import com.velledex.sokos.model.StageLevel;
import com.velledex.sokos.model.StageWorld;
import com.velledex.sokos.screens.GameScreen;
import com.velledex.sokos.screens.MainMenuScreen;
import com.velledex.sokos.screens.WorldMenuScreen;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.velledex.sokos.ScreenDriver.actors;
import static com.velledex.sokos.ScreenDriver.field;
import static com.velledex.sokos.ScreenDriver.imageButton;
import static com.velledex.sokos.ScreenDriver.key;
import static com.velledex.sokos.ScreenDriver.regionName;
import static com.velledex.sokos.ScreenDriver.startGame;
import static com.velledex.sokos.ScreenDriver.tap;
import static com.velledex.sokos.ScreenDriver.textButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Progress saved at world 2, level 3: the world menu opens there through "Continue".
 */
public class WorldMenuTest {

    @BeforeClass
    public static void startGdx() {
        GdxTestSupport.start();
    }

    private static SokosGame openWorldMenu() {
        PreferencesHelper.setWorld(2);
        PreferencesHelper.setLevel(3);
        SokosGame game = startGame();
        tap(textButton(LocaleHelper.getLocale("continue_game")));
        assertTrue(game.getScreen() instanceof WorldMenuScreen);
        return game;
    }

    private static List<ImageButton> levelButtons() {
        List<ImageButton> buttons = new ArrayList<>();
        for (ImageButton button : actors(ImageButton.class)) {
            // Buttons drawn with a SpriteDrawable, such as the mirrored previous arrow, are not
            // asked for a region name and are left out; of the rest only regions starting with
            // stage_ count as levels.
            String region = button.getStyle().imageUp instanceof SpriteDrawable ? null : regionName(button);
            if (region != null && region.startsWith("stage_")) {
                buttons.add(button);
            }
        }
        return buttons;
    }

    private static int worldShown(SokosGame game) {
        return ((StageWorld) field(game.getScreen(), "world")).getIndex();
    }

    @Test
    public void levelsShowProgressAndOnlyReachedLevelsCanBePlayed() {
        SokosGame game = openWorldMenu();
        List<ImageButton> levels = levelButtons();
        List<String> states = new ArrayList<>();
        for (ImageButton level : levels) {
            states.add(regionName(level));
        }
        // Ten level buttons in level order, with world 2 level 3 saved: levels 1 and 2 are
        // visited, 3 is reached but unvisited, and 4 to 10 are locked.
        assertEquals(Arrays.asList("stage_visited", "stage_visited", "stage_unvisited", "stage_locked",
                "stage_locked", "stage_locked", "stage_locked", "stage_locked", "stage_locked", "stage_locked"), states);
        // The selection starts at the saved level, 3, a reachable level, which is why the play
        // button is on the stage at once.
        assertEquals(3, field(WorldMenuScreen.class, "staticSelectedLevel"));
        ImageButton play = imageButton("play");
        assertNotNull(play.getStage());

        // Index 4 is level 5, which is locked, so selecting it takes the play button off the
        // stage; index 1 is level 2, which is visited, so selecting it brings the button back.
        tap(levels.get(4));
        assertNull(play.getStage());
        tap(levels.get(1));
        assertNotNull(play.getStage());
        tap(play);
        // Level 2 has no intro story: the level starts at once.
        assertTrue(game.getScreen() instanceof GameScreen);
        // World 2 and level 2 show that the tapped level, not the saved level 3, was started.
        StageLevel level = (StageLevel) field(game.getScreen(), "level");
        assertEquals(2, level.getLevelInfo().getWorld());
        assertEquals(2, level.getLevelInfo().getLevel());
    }

    @Test
    public void arrowsSwitchWorldsAndEscReturnsToTheMainMenu() {
        SokosGame game = openWorldMenu();
        // The last world has no next arrow; its previous arrow is the mirrored sprite.
        assertNull(imageButton("arrow-right"));
        // The first SpriteDrawable button is the previous arrow, and tapping it moves from world 2
        // to world 1.
        for (ImageButton button : actors(ImageButton.class)) {
            if (button.getStyle().imageUp instanceof SpriteDrawable) {
                tap(button);
                break;
            }
        }
        // World 1 lies before the saved world, so every one of its level buttons shows as visited.
        assertEquals(1, worldShown(game));
        for (ImageButton level : levelButtons()) {
            assertEquals("stage_visited", regionName(level));
        }

        // World 1 is not the last, so it has a next arrow, which leads back to world 2.
        tap(imageButton("arrow-right"));
        assertEquals(2, worldShown(game));
        assertEquals("World 2", ((StageWorld) field(game.getScreen(), "world")).getName());
        key(Input.Keys.ESCAPE);
        assertTrue(game.getScreen() instanceof MainMenuScreen);
    }
}
