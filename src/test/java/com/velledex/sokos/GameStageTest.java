package com.velledex.sokos;

import com.velledex.sokos.io.PreferencesHelper;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.model.StageLevel;
import com.velledex.sokos.model.StageWorld;
import com.velledex.sokos.screens.EndScreen;
import com.velledex.sokos.screens.GameScreen;
import com.velledex.sokos.screens.MainMenuScreen;
import com.velledex.sokos.screens.WorldMenuScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.math.Vector2;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

/**
 * A level as a player meets it: playing world 1 level 1, the pause menu, and death followed
 * by a restart from the saved checkpoint.
 */
public class GameStageTest {
    private static SokosGame game;

    @BeforeClass
    public static void startGame() {
        GdxTestSupport.start();
        PreferencesHelper.setWorld(1);
        PreferencesHelper.setLevel(1);
        game = new SokosGame();
        game.create();
        // The loading screen opens the main menu once everything is loaded, as in the game.
        renderUntilScreen(MainMenuScreen.class, 1000);
    }

    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.render();
        }
    }

    private static GameStage stage() {
        return (GameStage) Gdx.input.getInputProcessor();
    }

    /**
     * Touches and releases at a screen point (pixels, y down), one frame each.
     */
    private static void tap(float x, float y) {
        stage().touchDown((int) x, (int) y, 0, 0);
        frames(1);
        stage().touchUp((int) x, (int) y, 0, 0);
        frames(1);
    }

    private static void tapWorld(float viewLeft, float worldX, float worldY) {
        tap((worldX - viewLeft) * GameStage.PPM, GdxTestSupport.HEIGHT - worldY * GameStage.PPM);
    }

    private static void tapActor(Actor actor) {
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        tap(centre.x, GdxTestSupport.HEIGHT - centre.y);
    }

    private static TextButton pauseMenuButton(int row) {
        for (Actor actor : stage().getActors()) {
            if (actor instanceof PauseMenu) {
                return (TextButton) ((PauseMenu) actor).getChildren().get(row);
            }
        }
        throw new AssertionError("no pause menu");
    }

    private static void renderUntilScreen(Class<?> screenClass, int maxFrames) {
        for (int i = 0; i < maxFrames && !screenClass.isInstance(game.getScreen()); i++) {
            frames(1);
        }
        assertTrue(game.getScreen().getClass().getSimpleName(), screenClass.isInstance(game.getScreen()));
    }

    @Test
    public void portalsDraggedOnWorldOneLevelOneCarrySokoOverTheGapToTheNextWorld() {
        game.startNewGame();
        renderUntilScreen(GameScreen.class, 3000);
        frames(30);
        assertEquals(4, stage().getPlayersEye().x, 0.01f);
        // The view shows x 0..32 at 40 pixels a unit. The first portal stands before the gap, the
        // second, dragged rightwards, beyond it.
        tapWorld(0, 10, 4.6f);
        GameStage stage = stage();
        stage.touchDown(1200, 536, 0, 0);
        frames(1);
        stage.touchDragged(1260, 536, 0);
        frames(1);
        stage.touchUp(1260, 536, 0, 0);
        renderUntilScreen(WorldMenuScreen.class, 600);
        assertEquals(2, PreferencesHelper.getCurrentLevelInfo().getWorld());
        assertEquals(1, PreferencesHelper.getCurrentLevelInfo().getLevel());
    }

    @Test
    public void pauseMenuContinuesRestartsAndLeavesForTheLevelSelection() {
        StageLevel level = new StageLevel(1, new StageWorld(1));
        game.playLevel(level);
        GameScreen screen = (GameScreen) game.getScreen();
        tapWorld(0, 2, 14);
        tapWorld(0, 8, 14);
        frames(10);
        // The pause button sits in the top right corner.
        tap(GdxTestSupport.WIDTH - 40, 40);
        assertEquals(GameScreen.State.PAUSED, screen.getState());
        float pausedAt = stage().getPlayersEye().x;
        frames(30);
        assertEquals(pausedAt, stage().getPlayersEye().x, 0.0001f);

        tapActor(pauseMenuButton(0));
        frames(10);
        assertEquals(GameScreen.State.RUNNING, screen.getState());
        assertTrue(stage().getPlayersEye().x > pausedAt + 1);

        GameStage before = stage();
        tap(GdxTestSupport.WIDTH - 40, 40);
        tapActor(pauseMenuButton(1));
        frames(1);
        assertNotSame(before, stage());
        assertEquals(GameScreen.State.RUNNING, screen.getState());
        assertEquals(4, stage().getPlayersEye().x, 0.01f);

        tap(GdxTestSupport.WIDTH - 40, 40);
        tapActor(pauseMenuButton(2));
        renderUntilScreen(WorldMenuScreen.class, 2);
    }

    @Test
    public void deathShowsTheEndScreenAndATouchRestartsFromTheSavedCheckpoint() {
        PreferencesHelper.setWorld(2);
        PreferencesHelper.setLevel(3);
        PreferencesHelper.setCheckpoint(2, 3, 1);
        StageLevel level = new StageLevel(3, new StageWorld(2));
        game.playLevel(level);
        // Soko starts on checkpoint 1 at x 27, so the view shows x 11..43. The second portal hangs
        // over the gap: he comes out of it and falls.
        assertEquals(27, stage().getPlayersEye().x, 0.01f);
        tapWorld(11, 33, 4.6f);
        tapWorld(11, 18, 10);
        renderUntilScreen(EndScreen.class, 600);
        // The died screen draws with one batch of its own, not a new one each frame.
        int shaders = ShaderProgram.getNumManagedShaderPrograms();
        frames(3);
        assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms());

        when(Gdx.input.justTouched()).thenReturn(true);
        try {
            frames(1);
        } finally {
            when(Gdx.input.justTouched()).thenReturn(false);
        }
        assertTrue(game.getScreen() instanceof GameScreen);
        assertEquals(27, stage().getPlayersEye().x, 0.01f);
    }
}
