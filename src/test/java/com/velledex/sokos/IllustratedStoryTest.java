/*
 * Drives the illustrated story screen, opened from the main menu in the headless game, and checks
 * which picture each page shows by comparing the texture of the screen's background sprite with
 * the textures the asset manager already holds. A page marked as found shows its own picture,
 * while page 1, marked as not found, shows a blank one. The next and previous buttons step through
 * the pages, the zoom button halves the camera's zoom, and a drag pans the zoomed view. Escape
 * first undoes the zoom, and Back returns to the main menu.
 */
package com.velledex.sokos;

import com.velledex.sokos.io.LocaleHelper;
import com.velledex.sokos.io.PreferencesHelper;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.screens.IllustratedStory;
import com.velledex.sokos.screens.MainMenuScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.velledex.sokos.ScreenDriver.drag;
import static com.velledex.sokos.ScreenDriver.field;
import static com.velledex.sokos.ScreenDriver.key;
import static com.velledex.sokos.ScreenDriver.render;
import static com.velledex.sokos.ScreenDriver.startGame;
import static com.velledex.sokos.ScreenDriver.tap;
import static com.velledex.sokos.ScreenDriver.textButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class IllustratedStoryTest {

    @BeforeClass
    public static void startGdx() {
        GdxTestSupport.start();
    }

    /**
     * Fetches the texture that is already loaded, so assertSame can check that the screen draws
     * this very object.
     */
    private static Texture picture(String page) {
        return ResourceManager.assetManager.get("images/illustrated_story/page-" + page + ".png", Texture.class);
    }

    private static Texture shown(SokosGame game) {
        // bg_sprite is private to the screen, so it is read by reflection.
        return ((Sprite) field(game.getScreen(), "bg_sprite")).getTexture();
    }

    /**
     * Taps one of the story's own buttons and draws the frame that follows.
     */
    private static void press(SokosGame game, String button) {
        tap((Actor) field(game.getScreen(), button));
        render(game, GdxTestSupport.DELTA);
    }

    @Test
    public void foundPagesShowTheirPictureOthersBlankWithZoomPanAndEsc() {
        // Page 2 was found in a level, page 1 was not.
        Gdx.app.getPreferences("com.velledex.sokos").putBoolean("com.velledex.sokos.found_story_1", false);
        PreferencesHelper.setStory(2);
        SokosGame game = startGame();
        tap(textButton(LocaleHelper.getLocale("illustrated_story")));
        assertTrue(game.getScreen() instanceof IllustratedStory);
        // The story is the game's tracked screen as well as its current one.
        assertSame(game.myScreen, game.getScreen());
        render(game, GdxTestSupport.DELTA);
        // The story opens on page 0, which has no page before it.
        assertSame(picture("0"), shown(game));
        assertFalse(((Actor) field(game.getScreen(), "prevButton")).isVisible());

        press(game, "nextButton");
        assertSame(picture("blank"), shown(game));
        press(game, "nextButton");
        assertSame(picture("2"), shown(game));

        OrthographicCamera camera = (OrthographicCamera) field(game.getScreen(), "camera");
        press(game, "zoomButton");
        assertEquals(0.5f, camera.zoom, 0);
        // At double size a 100 px drag to the left moves the view 50 px to the right.
        drag(640, 360, 540, 360);
        // 640 plus the 100 px drag times the 0.5 zoom gives 690.
        assertEquals(690, camera.position.x, 0.01f);

        // Esc first leaves the zoom, then the story.
        key(Input.Keys.ESCAPE);
        assertEquals(1f, camera.zoom, 0);
        // Leaving the zoom also puts the view back to the centre of the 1280 px screen.
        assertEquals(640, camera.position.x, 0.01f);
        render(game, GdxTestSupport.DELTA);
        press(game, "prevButton");
        assertSame(picture("blank"), shown(game));
        // With the zoom already off, Back leaves the story.
        key(Input.Keys.BACK);
        assertTrue(game.getScreen() instanceof MainMenuScreen);
    }

    @Test
    public void theLastPageIsShownAsItIsAndHasNoNextArrow() {
        SokosGame game = startGame();
        tap(textButton(LocaleHelper.getLocale("illustrated_story")));
        render(game, GdxTestSupport.DELTA);
        // Eleven presses take the story from page 0 to page 11, the last page.
        for (int page = 1; page <= 11; page++) {
            press(game, "nextButton");
        }
        assertSame(picture("11"), shown(game));
        assertFalse(((Actor) field(game.getScreen(), "nextButton")).isVisible());
    }
}
