package com.velledex.sokos.screens;

import com.velledex.sokos.SettingsMenu;
import com.velledex.sokos.SizingHelper;
import com.velledex.sokos.SokosGame;
import com.velledex.sokos.SokosMusic;
import com.velledex.sokos.io.ResourceManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

/**
 * Music and sound volume sliders over the main menu's music. The constructor builds everything and
 * takes the input, as IllustratedStory does.
 */
public class SettingsScreen implements Screen {

    private final SokosGame game;
    private final SokosMusic menuMusic;
    private Stage stage = new Stage();
    private SettingsMenu settingsMenu;
    private ImageButton backButton;

    public SettingsScreen(final SokosGame game, SokosMusic menuMusic) {
        this.game = game;
        // Set before the menu is built: its constructor already reports a stored volume.
        this.menuMusic = menuMusic;

        settingsMenu = new SettingsMenu() {
            @Override
            public void soundMusicChanged() {
                // setVolume re-reads the preference the slider has just saved.
                SettingsScreen.this.menuMusic.setVolume();
            }

            @Override
            public void soundVolumeChanged() {
                // Sounds read the preference each time they play; nothing is playing here.
            }
        };
        settingsMenu.setFillParent(true);
        stage.addActor(settingsMenu);

        stage.addListener(
                new InputListener() {
                    @Override
                    public boolean keyDown(InputEvent event, int keycode) {
                        if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
                            game.showMainMenu();
                        }
                        return false;
                    }
                }
        );

        // Only when ResourceManager.isIOS is set is an on-screen back button added, as in
        // IllustratedStory.
        if (ResourceManager.isIOS) {
            backButton = new ImageButton(ResourceManager.getDrawableFromAtlas(ResourceManager.TEXTURE_BACK_BUTTON));
            stage.addActor(backButton);
            backButton.getImage().setFillParent(true);
            backButton.setSize(SizingHelper.toRelativePosition(150), SizingHelper.toRelativePosition(150));
            backButton.setPosition(0, Gdx.graphics.getHeight() - backButton.getHeight());
            backButton.addListener(
                    new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                                 int button) {
                            game.showMainMenu();
                            return true;
                        }
                    }
            );
        }
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {
        stage.act(delta);
        Gdx.gl.glClearColor(56f / 255f, 56f / 255f, 56f / 255f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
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

    /**
     * The last call this screen gets: SokosGame disposes it, then Game.setScreen hides it when the
     * main menu replaces it. The input is left alone, the new menu has taken it already.
     */
    @Override
    public void hide() {
        stage.dispose();
    }

    @Override
    public void dispose() {
    }
}
