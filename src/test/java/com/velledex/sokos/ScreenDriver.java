package com.velledex.sokos;

import com.velledex.sokos.screens.MainMenuScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.fail;
import static org.mockito.Mockito.clearInvocations;

/**
 * Drives SokosGame the way a user does in the headless test setup: frames of GdxTestSupport.DELTA,
 * keys and touches sent to whatever input processor the current screen installed.
 */
final class ScreenDriver {

    private ScreenDriver() {
    }

    /**
     * Creates the game and renders the loading screen until the main menu shows.
     */
    static SokosGame startGame() {
        SokosGame game = new SokosGame();
        game.create();
        renderUntil(game, MainMenuScreen.class, 10);
        // One more frame lays out the menu's table, so its buttons have their places.
        game.render();
        return game;
    }

    static void render(SokosGame game, float seconds) {
        for (int frame = 0; frame < Math.round(seconds / GdxTestSupport.DELTA); frame++) {
            frame(game);
        }
    }

    /**
     * One frame. The mocks of GL and input record every call; dropping the records keeps long
     * stories from filling the memory.
     */
    private static void frame(SokosGame game) {
        game.render();
        clearInvocations(Gdx.gl, Gdx.input, Gdx.graphics);
    }

    /**
     * Renders until the game's screen is of the given class; returns the seconds that took.
     */
    static float renderUntil(SokosGame game, Class<? extends Screen> type, float maxSeconds) {
        float seconds = 0;
        while (!type.isInstance(game.getScreen())) {
            if (seconds > maxSeconds) {
                fail("no " + type.getSimpleName() + " after " + maxSeconds + " s, but " + game.getScreen());
            }
            frame(game);
            seconds += GdxTestSupport.DELTA;
        }
        return seconds;
    }

    static void key(int keycode) {
        InputProcessor processor = Gdx.input.getInputProcessor();
        processor.keyDown(keycode);
        processor.keyUp(keycode);
    }

    /**
     * Touches the actor at the given fraction of its width, half way up, and lifts the finger.
     */
    static void tap(Actor actor, float fractionOfWidth) {
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() * fractionOfWidth, actor.getHeight() / 2));
        actor.getStage().stageToScreenCoordinates(point);
        InputProcessor processor = Gdx.input.getInputProcessor();
        processor.touchDown((int) point.x, (int) point.y, 0, 0);
        processor.touchUp((int) point.x, (int) point.y, 0, 0);
    }

    static void tap(Actor actor) {
        tap(actor, 0.5f);
    }

    static void drag(float fromX, float fromY, float toX, float toY) {
        InputProcessor processor = Gdx.input.getInputProcessor();
        processor.touchDown((int) fromX, (int) fromY, 0, 0);
        processor.touchDragged((int) toX, (int) toY, 0);
        processor.touchUp((int) toX, (int) toY, 0, 0);
    }

    static Stage stage() {
        return (Stage) Gdx.input.getInputProcessor();
    }

    /**
     * Every actor of the given class on the current stage, in the order they were added.
     */
    static <T extends Actor> List<T> actors(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(stage().getRoot(), type, found);
        return found;
    }

    private static <T extends Actor> void collect(Group group, Class<T> type, List<T> found) {
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) {
                found.add(type.cast(actor));
            }
            if (actor instanceof Group) {
                collect((Group) actor, type, found);
            }
        }
    }

    static TextButton textButton(String text) {
        for (TextButton button : actors(TextButton.class)) {
            if (button.getText().toString().equals(text)) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * The name of the atlas region an image button shows, or null when it is not an atlas region.
     */
    static String regionName(ImageButton button) {
        Object region = ((TextureRegionDrawable) button.getStyle().imageUp).getRegion();
        return region instanceof TextureAtlas.AtlasRegion ? ((TextureAtlas.AtlasRegion) region).name : null;
    }

    static ImageButton imageButton(String regionName) {
        for (ImageButton button : actors(ImageButton.class)) {
            if (button.getStyle().imageUp instanceof TextureRegionDrawable && regionName.equals(regionName(button))) {
                return button;
            }
        }
        return null;
    }

    /**
     * Reads a private field: the screens keep what they show (page, camera, selection) to
     * themselves.
     */
    static Object field(Object owner, String name) {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
