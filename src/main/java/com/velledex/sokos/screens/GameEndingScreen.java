/*
 * Shows the end-of-game screen: a full-screen background with three lines of text. Any key or new
 * touch returns to the main menu through SokosGame. The camera and batch are built once in the
 * constructor, and render clears, draws and polls input each frame.
 */
package com.velledex.sokos.screens;

import com.velledex.sokos.SizingHelper;
import com.velledex.sokos.SokosGame;
import com.velledex.sokos.io.ResourceManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class GameEndingScreen implements Screen {
    final private SokosGame game;
    private SpriteBatch batch;
    private BitmapFont font;
    private Sprite bg_sprite;
    private OrthographicCamera camera;

    public GameEndingScreen(SokosGame game) {
        this.game = game;
        bg_sprite = ResourceManager.getSpriteFromAtlas(ResourceManager.DIED_SCREEN);
        SizingHelper.spriteToFullScreen(bg_sprite, SizingHelper.CROP);
        camera = new OrthographicCamera();
        camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch = new SpriteBatch();
    }

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(255, 255, 255, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();
        // The font size scales through SizingHelper from 72 reference units, but the text
        // positions below are fixed pixel coordinates.
        font = ResourceManager.getFont(Math.round(SizingHelper.toRelativePosition(72)));
        batch.begin();
        font.setColor(Color.BLACK);


        bg_sprite.draw(batch);
        // Ordered by y, the lines stack at 300, 150 and 100, so Play again sits between the title
        // and the thanks line.
        font.draw(batch, "You Finished the game!!!", 1050, 300);
        font.draw(batch, "Thank you for playing", 1050, 100);
        font.draw(batch, "> Play again", 1050, 150);
        batch.end();
        // This is checked every frame once the batch is ended, since switching to the menu
        // disposes it.
        if (Gdx.input.isKeyPressed(Input.Keys.ANY_KEY) || Gdx.input.justTouched()) {
            game.showMainMenu();
        }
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
        // Only the batch is released here. The sprite and font are obtained from ResourceManager
        // rather than built by this screen.
        batch.dispose();
    }
}
