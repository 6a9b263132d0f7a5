/*
 * Title screen: a cropped full-screen background and a fitted logo are drawn with a sprite batch,
 * then a MainMenu actor is drawn on top through a scene2d stage. The menu's button callbacks are
 * an anonymous subclass that forwards to SokosGame. Whether there is saved data is kept in a
 * static field that each new instance overwrites. The continue button reads that field at click
 * time to choose between a new game and continuing. The stage takes input in the constructor, and
 * Back or Escape quits the application. show() adds and positions the menu.
 */
package com.velledex.sokos.screens;

import com.velledex.sokos.MainMenu;
import com.velledex.sokos.SizingHelper;
import com.velledex.sokos.SokosGame;
import com.velledex.sokos.SokosMusic;
import com.velledex.sokos.io.PreferencesHelper;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.model.StageLevel;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class MainMenuScreen implements Screen {
    /**
     * Static, so continueClick reads it through isNoSavedData(); each constructor call replaces
     * the value.
     */
    private static boolean noSavedData;

    public static boolean isNoSavedData() {
        return noSavedData;
    }

    private BitmapFont font;
    private SokosMusic music;
    private final SokosGame game;
    private Stage stage;
    private StageLevel.LevelInfo levelInfo;
    private Sprite logo_sprite;
    private Sprite bg_sprite;
    private SpriteBatch batch;
    private OrthographicCamera camera;
    private MainMenu mainMenu;


    public MainMenuScreen(SokosGame game, boolean noSavedData) {
        MainMenuScreen.noSavedData = noSavedData;
        this.game = game;
        this.stage = new Stage();

        levelInfo = PreferencesHelper.getCurrentLevelInfo();

        logo_sprite = ResourceManager.getSpriteFromFile("images/" + ResourceManager.TITLE_SCREEN_LOGO);
        bg_sprite = ResourceManager.getSpriteFromFile("images/" + ResourceManager.TITLE_SCREEN_BG);

        SizingHelper.spriteToFullScreen(bg_sprite, SizingHelper.CROP);
        SizingHelper.spriteToFullScreen(logo_sprite, SizingHelper.FIT);
        batch = new SpriteBatch();
        camera = new OrthographicCamera();

        // continueClick checks the static flag when clicked rather than the constructor argument,
        // so the most recently built screen's value decides.
        mainMenu = new MainMenu(noSavedData) {
            @Override
            public void continueClick() {
                if (MainMenuScreen.isNoSavedData()) {
                    game.startNewGame();
                } else {
                    game.continueGame();
                }
            }

            @Override
            public void settingsClick() {
                game.showSettings();
            }

            @Override
            public void illustratedStoryClick() {
                game.showIllustratedStory();
            }
        };


        // The stage takes input as soon as the screen is built, before show() adds the menu actor.
        Gdx.input.setInputProcessor(stage);
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // handle android/windows back button
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                    Gdx.app.exit();
                }
                // Returning false leaves the key event unhandled, so other listeners still see it.
                return false;
            }

        });
    }

    @Override
    public void show() {
        stage.addActor(mainMenu);
        // X is the screen centre (integer division); y is four times the scaled size of 40.
        mainMenu.setPosition(Gdx.graphics.getWidth() / 2, SizingHelper.toRelativePosition(40) * 4f);
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void render(float delta) {
        // Actions on the stage's actors are advanced before anything is drawn for this frame.
        stage.act(delta);
        Gdx.gl.glClearColor(255f, 255f, 255f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        batch.begin();
        // Background first, then the logo over it; the stage is drawn after the batch ends, so the
        // menu sits on top of both.
        bg_sprite.draw(batch);
        logo_sprite.draw(batch);
        batch.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // Only the stage and batch created by this screen are disposed here.
        stage.dispose();
        batch.dispose();
    }

}
