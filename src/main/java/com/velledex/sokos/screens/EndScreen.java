package com.velledex.sokos.screens;

import com.velledex.sokos.SizingHelper;
import com.velledex.sokos.SokosGame;
import com.velledex.sokos.SokosMusic;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.model.StageLevel;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

// This screen tells the user that they have died and lets them restart the level.
public class EndScreen implements Screen {

    final private SokosGame game;
    private SpriteBatch batch;
    private BitmapFont font;
    private Sprite bg_sprite;

    private OrthographicCamera camera;
    private SokosMusic bg_music;
    private final StageLevel level;


    /**
     * The background, camera, batch and music are set up once here. Only the font is fetched per
     * frame in render.
     */
    public EndScreen(SokosGame gam, StageLevel level) {
        game = gam;
        this.level = level;
        bg_sprite = ResourceManager.getSpriteFromFile("images/" + ResourceManager.DIED_SCREEN);
        SizingHelper.spriteToFullScreen(bg_sprite, SizingHelper.CROP);
        camera = new OrthographicCamera();
        camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        bg_music = new SokosMusic(ResourceManager.SOUNDS_FOLDER + ResourceManager.SOUND_DEATH_MUSIC, false, true);
        batch = new SpriteBatch();
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        // OpenGL clamps each component to [0,1], so 255 clears to white.
        Gdx.gl.glClearColor(255, 255, 255, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


        camera.update();
        font = ResourceManager.getFont(Math.round(SizingHelper.toRelativePosition(32)));
        batch.begin();
        font.setColor(Color.LIGHT_GRAY);

        bg_sprite.draw(batch);
        // Positions and wrap width scale with SizingHelper. The text is aligned right and wraps
        // inside the 300-unit width.
        font.draw(batch, "Touch anywhere to restart", SizingHelper.toRelativePosition(900), SizingHelper.toRelativePosition(150), SizingHelper.toRelativePosition(300), Align.right, true );
        batch.end();

        // Any key or a new touch restarts. The music is stopped first so it does not carry over
        // into the replayed level. The batch is ended before the screen switch, which disposes it.
        if (Gdx.input.isKeyPressed(Input.Keys.ANY_KEY) || Gdx.input.justTouched()) {
            bg_music.stop();
            game.playLevel(level);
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
        batch.dispose();
    }
}
