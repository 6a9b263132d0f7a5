package com.velledex.sokos;

import com.velledex.sokos.io.LocaleHelper;
import com.velledex.sokos.io.PreferencesHelper;
import com.velledex.sokos.model.StageLevel;
import com.velledex.sokos.model.StageWorld;
import com.velledex.sokos.screens.MainMenuScreen;
import com.velledex.sokos.screens.StoryScreen;
import com.velledex.sokos.stories.StoryType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;

import static com.velledex.sokos.ScreenDriver.field;
import static com.velledex.sokos.ScreenDriver.render;
import static com.velledex.sokos.ScreenDriver.renderUntil;
import static com.velledex.sokos.ScreenDriver.startGame;
import static com.velledex.sokos.ScreenDriver.tap;
import static com.velledex.sokos.ScreenDriver.textButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

/**
 * The intro of world 1 level 1 has two pages: 6 s, then 5 s.
 */
public class StoryTest {

    private int ended;

    @BeforeClass
    public static void startGdx() {
        GdxTestSupport.start();
    }

    @After
    public void release() {
        when(Gdx.input.isTouched()).thenReturn(false);
    }

    /**
     * Plays the intro through SokosGame; returns the seconds until its listener was called. With
     * touchAfterFirstFrame the screen is touched from the second frame on.
     */
    private float playIntro(SokosGame game, boolean touchAfterFirstFrame) {
        ended = 0;
        StageLevel level = new StageLevel(1, new StageWorld(1));
        game.playStory(level, 0, StoryType.INTRO, endedLevel -> {
            assertEquals(1, endedLevel.getLevelInfo().getLevel());
            ended++;
        }, null, 0);
        float seconds = 0;
        while (ended == 0 && seconds < 15) {
            render(game, GdxTestSupport.DELTA);
            seconds += GdxTestSupport.DELTA;
            if (touchAfterFirstFrame) {
                when(Gdx.input.isTouched()).thenReturn(true);
            }
        }
        return seconds;
    }

    @Test
    public void holdingATouchRunsFiveTimesFasterButNotAPageItOpenedOn() {
        SokosGame game = startGame();
        // Held from the start: the first page keeps its pace, the second runs 5 s in 1 s.
        when(Gdx.input.isTouched()).thenReturn(true);
        assertEquals(7, playIntro(game, false), 0.2f);

        // Touched only after a frame without touch: both pages run fast, 11 s in 2.2 s.
        when(Gdx.input.isTouched()).thenReturn(false);
        assertEquals(2.2f, playIntro(game, true), 0.2f);
        // The last page calls the listener once, not on every frame it is still shown.
        render(game, 1);
        assertEquals(1, ended);
    }

    /**
     * The test resources add to the ending page (an 80x45 view on an 80x45 map) a foreground of
     * 3000x1600 px, wider and taller than the view, and smoke particles (pt_0.p).
     */
    @Test
    @SuppressWarnings("unchecked")
    public void finishingTheLastLevelPlaysTheEndingThenTheMainMenu() {
        PreferencesHelper.setWorld(2);
        PreferencesHelper.setLevel(10);
        SokosGame game = startGame();
        tap(textButton(LocaleHelper.getLocale("continue_game")));
        StageWorld world = (StageWorld) field(game, "selectedWorld");

        game.levelFinished(world.getLevels().get(9));
        assertTrue(game.getScreen() instanceof StoryScreen);
        assertEquals(11, PreferencesHelper.getCurrentLevelInfo().getLevel());
        List<Sprite> sprites = (List<Sprite>) field(game.getScreen(), "bgSprites");
        assertEquals(1 / 32f, sprites.get(sprites.size() - 1).getScaleX(), 0);
        Array<ParticleEffectPool.PooledEffect> smoke = (Array<ParticleEffectPool.PooledEffect>) field(game.getScreen(), "bgParticleEffects");
        int shaders = ShaderProgram.getNumManagedShaderPrograms();
        assertEquals(7, renderUntil(game, MainMenuScreen.class, 9), 0.2f);
        assertTrue(smoke.first().getEmitters().first().getActiveCount() > 0);
        // The ending's batch and stage are freed, the menu brings its own.
        assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms());
    }
}
