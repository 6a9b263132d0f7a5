package com.velledex.sokos.screens;

import com.velledex.sokos.SokosGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Interpolation;

/**
 * Plays the old and the new screen side by side for DURATION seconds, then hands the game over to
 * the new screen and disposes the old one. Both screens keep running: each frame they render into
 * their own screen-sized frame buffer, and the two pictures are composited on screen.
 */
public class TransitionScreen implements Screen {

    public enum TransitionScreenType {RIGHT_TO_LEFT, CROSSFADE}

    /**
     * Seconds from the first frame until the new screen is set.
     */
    private static final float DURATION = 1f;

    private final Screen oldScreen;
    private final Screen newScreen;
    private final SokosGame game;
    private final TransitionScreenType type;

    /**
     * Created in resume, the start hook SokosGame calls, and freed in finish (batch is null again
     * then). RGB buffers read back as opaque, so the screens' own blending cannot leave
     * see-through spots in them.
     */
    private FrameBuffer oldBuffer;
    private FrameBuffer newBuffer;
    private SpriteBatch batch;
    private float time = 0;

    public TransitionScreen(Screen oldScreen, Screen newScreen, SokosGame game, TransitionScreenType type) {
        this.oldScreen = oldScreen;
        this.newScreen = newScreen;
        this.game = game;
        this.type = type;
    }

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {
        if (batch == null) {
            return;
        }
        time += delta;
        renderToBuffer(oldScreen, oldBuffer, delta);
        // The new screen may move the game on from here (a page shorter than the transition).
        renderToBuffer(newScreen, newBuffer, delta);

        float progress = Interpolation.fade.apply(Math.min(time / DURATION, 1f));
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        batch.begin();
        if (type == TransitionScreenType.RIGHT_TO_LEFT) {
            // The old screen leaves to the left while the new one comes in from the right.
            drawBuffer(oldBuffer, -progress * width, width, height);
            drawBuffer(newBuffer, (1 - progress) * width, width, height);
        } else {
            // The new screen drawn over the opaque old one with alpha p gives old * (1 - p) + new * p.
            drawBuffer(oldBuffer, 0, width, height);
            batch.setColor(1, 1, 1, progress);
            drawBuffer(newBuffer, 0, width, height);
            batch.setColor(1, 1, 1, 1);
        }
        batch.end();

        if (time >= DURATION || game.getScreen() != this) {
            finish();
        }
    }

    private void renderToBuffer(Screen screen, FrameBuffer buffer, float delta) {
        buffer.begin();
        screen.render(delta);
        buffer.end();
    }

    /**
     * Frame buffer textures are stored bottom-up, so they are drawn flipped vertically.
     */
    private void drawBuffer(FrameBuffer buffer, float x, int width, int height) {
        Texture texture = buffer.getColorBufferTexture();
        batch.draw(texture, x, 0, width, height, 0, 0, texture.getWidth(), texture.getHeight(), false, true);
    }

    /**
     * Sets the new screen unless it already moved the game on by itself, in which case the game
     * no longer shows this transition and the newer one has taken over.
     */
    private void finish() {
        if (game.getScreen() == this) {
            game.setScreen(newScreen);
        }
        oldScreen.dispose();
        freeBuffers();
    }

    private void freeBuffers() {
        if (batch != null) {
            oldBuffer.dispose();
            newBuffer.dispose();
            batch.dispose();
            batch = null;
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    /**
     * The start hook: SokosGame calls it right after setScreen. When the app itself resumes later,
     * time has run and nothing changes.
     */
    @Override
    public void resume() {
        if (batch == null && time == 0) {
            int width = Gdx.graphics.getBackBufferWidth();
            int height = Gdx.graphics.getBackBufferHeight();
            oldBuffer = new FrameBuffer(Pixmap.Format.RGB888, width, height, false);
            newBuffer = new FrameBuffer(Pixmap.Format.RGB888, width, height, false);
            batch = new SpriteBatch();
        }
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        freeBuffers();
    }
}
