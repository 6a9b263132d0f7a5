/*
 * Shows a loading screen while ResourceManager loads the game's assets, then hands over to the
 * main menu. The constructor loads the loading screen's own assets first, then builds the running
 * animation, progress bar, background light and font from them. Only then does it start the main
 * load with ResourceManager.load(). Each render polls ResourceManager.updateLoading(). While that
 * returns false, the frame draws the background light, the animation, the "Loading" text and the
 * progress bar, and may lay a fading splash image over them. Once it returns true, texture filters
 * are set, the main menu is shown and a custom mouse cursor is installed.
 */
package com.velledex.sokos.screens;

import com.velledex.sokos.Constants;
import com.velledex.sokos.SizingHelper;
import com.velledex.sokos.SokosGame;
import com.velledex.sokos.io.ResourceManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.utils.Align;

public class LoadingScreen implements Screen {
    private SokosGame sokosGame;
    private Sprite splashSprite;
    /**
     * Seconds added up across the frames drawn while loading; it drives both the animation frame
     * and the splash fade timing.
     */
    private float stateTime = 0f;
    private Animation<TextureRegion> lightSokoRunning;
    private final SpriteBatch batch;
    private final OrthographicCamera camera;
    private ProgressBar progressBar;
    private Stage stage = new Stage();
    private Sprite bgLight;
    private BitmapFont bitmapFont;

    public LoadingScreen(SokosGame sokosGame, boolean showSplash) {
        this.sokosGame = sokosGame;
        // The splash is skipped whenever ResourceManager.isIOS is set, even if showSplash is true.
        if (showSplash && !ResourceManager.isIOS) {
            splashSprite = ResourceManager.getSpriteFromFile("loading/splash.png");
            SizingHelper.spriteToFullScreen(splashSprite, SizingHelper.CROP);
        }
        // Must run before the loading-atlas lookups for the animation and the background light
        // below, which read from what it loads.
        ResourceManager.loadLoadingScreen();
        lightSokoRunning = new Animation(Constants.FRAME_RATE, ResourceManager.getSpritesFromLoadingAtlas(ResourceManager.ANIMATION_SOKO_WALKING_1));
        lightSokoRunning.setPlayMode(Animation.PlayMode.LOOP);
        batch = new SpriteBatch();

        camera = new OrthographicCamera();
        camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // The range is 0 to 1, so ResourceManager.getProgress() is shown as a fraction.
        // ProgressBar snaps values to the 0.05 step, so the bar moves in twentieths.
        progressBar = new ProgressBar(0, 1, 0.05f, false,
                ResourceManager.getSkin().get("default-horizontal", Slider.SliderStyle.class));
        // With no knob, only the bar's background and fill are drawn.
        progressBar.getStyle().knob = null;
        progressBar.setWidth(Gdx.graphics.getWidth() / 2);
        // Integer division puts the bar over the middle half of the screen. On a 1280x720 screen
        // it is 640 wide starting at x 320, with its bottom three bar heights below the vertical
        // centre.
        progressBar.setPosition(Gdx.graphics.getWidth() / 4, Gdx.graphics.getHeight() / 2 - progressBar.getHeight() * 3);
        stage.addActor(progressBar);
        bgLight = ResourceManager.getSpriteFromLoadingAtlas(ResourceManager.TEXTURE_BG_LIGHT_LOADING);
        bitmapFont = ResourceManager.getSkin().getFont("default-font");
        // Starts the main asset load only after everything this screen draws is in place; render
        // then polls it every frame.
        ResourceManager.load();
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.3f, 0.3f, 0.3f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();

        if (ResourceManager.updateLoading()) {
            ResourceManager.setFilters();
            // The pixmap is only needed to build the cursor, with its hotspot at 32,32, and is
            // disposed right after.
            sokosGame.showMainMenu();
            Pixmap cursorPixmap = new Pixmap(ResourceManager.fileHandle(ResourceManager.TEXTURE_CURSOR));
            cursorPixmap.setBlending(Pixmap.Blending.SourceOver);
            cursorPixmap.setFilter(Pixmap.Filter.BiLinear);
            Gdx.graphics.setCursor(Gdx.graphics.newCursor(cursorPixmap, 32, 32));
            cursorPixmap.dispose();
        } else {
            batch.begin();

            stateTime += Gdx.graphics.getDeltaTime();
            // The animation is in LOOP mode, so the ever-growing stateTime keeps cycling through
            // the frames.
            Sprite animationSprite = new Sprite(lightSokoRunning.getKeyFrame(stateTime));
            batch.draw(bgLight,
                    Gdx.graphics.getWidth() / 2 - bgLight.getWidth() / 2f,
                    Gdx.graphics.getHeight() / 2 - bgLight.getHeight() / 2f);
            batch.draw(animationSprite,
                    Gdx.graphics.getWidth() / 2 - animationSprite.getWidth() / 2f,
                    Gdx.graphics.getHeight() / 2 - animationSprite.getHeight() / 2f);

            // The text is centred in the half-width box over the bar, one bar height below the
            // bar's lower edge.
            bitmapFont.draw(batch, "Loading", Gdx.graphics.getWidth() / 4, Gdx.graphics.getHeight() / 2 -
                    progressBar.getHeight() * 4, Gdx.graphics.getWidth() / 2, Align.center, false);
            batch.end();

            // The stage is drawn after batch.end(), with its own batch, so the bar appears above
            // the background and animation.
            progressBar.setValue(ResourceManager.getProgress());
            stage.draw();

            // The splash is drawn last, so it covers everything for the first two seconds. Between
            // 1.7 and 2 seconds its alpha falls linearly from 1 to 0; at 1.85 it is 1 - 0.15 / 0.3
            // = 0.5.
            if (splashSprite != null && stateTime < 2) {
                batch.begin();
                // fade out splash screen
                if (stateTime > 1.7) {
                    float opacity = 1 - ((stateTime - 1.7f) / 0.3f);
                    Gdx.app.log("opacity", opacity + "%");
                    splashSprite.setAlpha(1 - ((stateTime - 1.7f) / 0.3f));
                }
                splashSprite.draw(batch);
                batch.end();
            }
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
        stage.dispose();
        batch.dispose();
    }
}
