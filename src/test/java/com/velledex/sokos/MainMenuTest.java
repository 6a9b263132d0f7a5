/*
 * Drives the main menu in the headless game: starting a new game with no saved progress, and
 * quitting. The first test taps the start button and follows the screens in turn: a right-to-left
 * slide onto the first story page, a crossfade to a different page, then the game screen. It times
 * each step with renderUntil, and it checks that the level being played and the saved progress are
 * both world 1, level 1. The same test counts managed shader programs to confirm that the menu's
 * resources are freed. The quit test puts a mock in place of Gdx.app and counts the exit calls.
 */
package com.velledex.sokos;

import com.velledex.sokos.io.LocaleHelper;
import com.velledex.sokos.io.PreferencesHelper;
import com.velledex.sokos.model.StageLevel;
import com.velledex.sokos.screens.GameScreen;
import com.velledex.sokos.screens.StoryScreen;
import com.velledex.sokos.screens.TransitionScreen;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.velledex.sokos.ScreenDriver.field;
import static com.velledex.sokos.ScreenDriver.key;
import static com.velledex.sokos.ScreenDriver.renderUntil;
import static com.velledex.sokos.ScreenDriver.startGame;
import static com.velledex.sokos.ScreenDriver.tap;
import static com.velledex.sokos.ScreenDriver.textButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

public class MainMenuTest {

    @BeforeClass
    public static void startGdx() {
        GdxTestSupport.start();
    }

    private static void saveProgress(int world, int level) {
        PreferencesHelper.setWorld(world);
        PreferencesHelper.setLevel(level);
    }

    /**
     * The transition's kind is private, so it is read by reflection.
     */
    private static Object transitionType(Screen screen) {
        return field(screen, "type");
    }

    @Test
    public void startGamePlaysTheIntroPagesThenWorldOneLevelOne() {
        saveProgress(0, 0);
        SokosGame game = startGame();
        // The count is taken once the main menu is up and its shaders are already made.
        int shaders = ShaderProgram.getNumManagedShaderPrograms();

        tap(textButton(LocaleHelper.getLocale("start_game")));
        assertEquals(TransitionScreen.TransitionScreenType.RIGHT_TO_LEFT, transitionType(game.getScreen()));
        // Kept so that the later check can show that the crossfade brings a different page object.
        Screen firstPage = game.myScreen;
        // The slide onto the first page takes more than 0.9 s but no more than 2 s.
        assertTrue(renderUntil(game, StoryScreen.class, 2) > 0.9f);
        // The menu's stage and batch are freed once the first page, with its own two, has slid in.
        assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms());
        // The first page stays up for more than 4.5 s before the next transition starts.
        assertTrue(renderUntil(game, TransitionScreen.class, 7) > 4.5f);
        assertEquals(TransitionScreen.TransitionScreenType.CROSSFADE, transitionType(game.getScreen()));
        assertNotSame(firstPage, game.myScreen);
        renderUntil(game, GameScreen.class, 7);

        StageLevel level = (StageLevel) field(game.getScreen(), "level");
        assertEquals(1, level.getLevelInfo().getWorld());
        assertEquals(1, level.getLevelInfo().getLevel());
        assertEquals(1, PreferencesHelper.getCurrentLevelInfo().getWorld());
        assertEquals(1, PreferencesHelper.getCurrentLevelInfo().getLevel());
    }

    @Test
    public void escapeAndBackQuit() {
        startGame();
        Application app = Gdx.app;
        // The mock records exit calls instead of ending the headless application, and the finally
        // block restores the real one for later tests.
        Gdx.app = mock(Application.class);
        try {
            key(Input.Keys.ESCAPE);
            key(Input.Keys.BACK);
            // Each of the two keys exits once.
            verify(Gdx.app, times(2)).exit();
        } finally {
            Gdx.app = app;
        }
    }
}
