/*
 * Shows an illustrated story as pages 0 to MAX_PAGE_INDEX. The first and last pages always show
 * their own image. Pages in between show their image only if PreferencesHelper reports them
 * unlocked, and a blank page otherwise. Arrow buttons on a scene2d Stage change currentPage, and a
 * zoom button halves the camera zoom so dragging pans the picture. ESCAPE, BACK or the iOS back
 * button leave zoom first, then return to the main menu. render decides each frame which buttons
 * are visible and enabled, from the page and zoom state that the listeners change.
 */
package com.velledex.sokos.screens;

import com.velledex.sokos.SizingHelper;
import com.velledex.sokos.SokosGame;
import com.velledex.sokos.io.PreferencesHelper;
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
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

public class IllustratedStory implements Screen {

    private Sprite bg_sprite;
    private static final float MAP_PPM = 32;
    private static float PPM;
    private float stateTime = 0;
    private int currentPage = 0;
    /**
     * Pages run 0 to 11. Only 1 to 10 are numbered in the label, which is why it reads "of 10".
     */
    private final int MAX_PAGE_INDEX = 11;
    private Stage stage = new Stage();
    /**
     * Reference width that SizingHelper.toRelativePosition converts to screen units for the arrow
     * buttons.
     */
    private float BUTTON_WIDTH = 250;

    private boolean zoomed = false;
    /**
     * Last pointer position in stage coordinates. touchDragged pans by the difference from it.
     */
    private Vector2 touchPoint = null;

    final private SokosGame game;
    private OrthographicCamera camera;
    private SpriteBatch batch;
    private BitmapFont font;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private ImageButton zoomButton;
    private ImageButton backButton;

    public IllustratedStory(SokosGame game) {
        this.game = game;
        camera = new OrthographicCamera();
        camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        batch = new SpriteBatch();
        font = ResourceManager.getFont(Math.round(SizingHelper.toRelativePosition(64)), true);
        font.setColor(Color.WHITE);

        Drawable drawable = ResourceManager.getDrawableFromAtlas(ResourceManager.BUTTON_ARROW);
        nextButton = new ImageButton(drawable);
        nextButton.addListener(
                new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                             int button) {
                        // No bounds check here. render hides the button on the last page, and
                        // hidden scene2d actors receive no touches, which keeps currentPage within
                        // range.
                        currentPage++;
                        ResourceManager.getSound(ResourceManager.SOUND_PAGE).play();

                        return false;
                    }
                }
        );

        float nextButtonWidth = SizingHelper.toRelativePosition(BUTTON_WIDTH);
        // Height follows the drawable's aspect ratio. A 200x100 arrow given width w gets height
        // w/2.
        nextButton.setSize(nextButtonWidth, drawable.getMinHeight() * nextButtonWidth / drawable.getMinWidth());

        // Sits against the right edge, with its bottom at mid-screen height.
        nextButton.setPosition(Gdx.graphics.getWidth() - nextButtonWidth, Gdx.graphics.getHeight() * 0.5f);

        // The previous button reuses the arrow, mirrored horizontally
        Sprite sprite = ResourceManager.getSpriteFromAtlas(ResourceManager.BUTTON_ARROW);
        if (!sprite.isFlipX()) {
            // Flipped only when not already flipped, so the sprite ends up mirrored either way.
            sprite.flip(true, false);
        }
        Drawable prevDrawable = new SpriteDrawable(sprite);
        prevButton = new ImageButton(prevDrawable);
        prevButton.addListener(
                new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                             int button) {
                        currentPage--;
                        ResourceManager.getSound(ResourceManager.SOUND_PAGE).play();
                        return false;
                    }
                }
        );

        float prevButtonWidth = SizingHelper.toRelativePosition(BUTTON_WIDTH);
        prevButton.setSize(prevButtonWidth, sprite.getHeight() * prevButtonWidth / sprite.getWidth());
        prevButton.setPosition(0, Gdx.graphics.getHeight() * 0.5f);


        Drawable zoomDrawable = new SpriteDrawable(ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_ZOOM));
        zoomButton = new ImageButton(zoomDrawable);
        zoomButton.addListener(
                new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                             int button) {
                        zoomed = true;
                        // At 0.5 the camera shows half the width and height, so the page appears
                        // twice as large. render then hides every button.
                        camera.zoom = 0.5f;
                        return false;
                    }
                }
        );

        // The width is half the arrow width, and the height applies the arrow sprite's
        // width-to-height ratio to it.
        zoomButton.setSize(prevButtonWidth / 2, prevButtonWidth / 2 * sprite.getWidth() / sprite.getHeight());
        zoomButton.getImage().setSize(prevButtonWidth / 2, prevButtonWidth / 2 * sprite.getWidth() / sprite.getHeight());
        // Placed just left of the horizontal center, with its top a quarter of its height below
        // the screen top.
        zoomButton.setPosition(Gdx.graphics.getWidth() / 2 - prevButtonWidth / 3, Gdx.graphics.getHeight() - prevButtonWidth / 2 * sprite.getWidth() / sprite.getHeight() * (5f / 4));

        // All buttons start hidden and disabled. The first render sets them from the current page.
        prevButton.setVisible(false);
        nextButton.setVisible(false);
        zoomButton.setVisible(false);
        prevButton.setDisabled(true);
        nextButton.setDisabled(true);
        zoomButton.setDisabled(true);


        stage.addActor(prevButton);
        stage.addActor(nextButton);
        stage.addActor(zoomButton);

        stage.addListener(
                new InputListener() {
                    @Override
                    public boolean keyDown (InputEvent event, int keycode) {
                        if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
                            if (zoomed) {
                                zoomed = false;
                                camera.zoom = 1;
                                // Moves the camera back to the viewport center to undo any
                                // panning. With position (900,500) and viewport 1280x720 the
                                // translation is (-260,-140), which gives (640,360).
                                camera.translate(-camera.position.x + camera.viewportWidth / 2, -camera.position.y + camera.viewportHeight / 2);
                            } else {
                                game.showMainMenu();
                            }
                        }

                        return false;
                    }
                    @Override
                    public void touchDragged(InputEvent event, float x, float y, int pointer) {
                        if (zoomed == true) {
                            // Moves the camera opposite to the finger so the page follows it. The
                            // delta is halved to match the 0.5 zoom, and touchPoint is updated so
                            // each step uses only the new movement.
                            camera.translate(new Vector2((touchPoint.x - x) / 2, (touchPoint.y - y) / 2));
                            touchPoint = new Vector2(x, y);
                        }
                    }
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                             int button) {
                        if (event.getRelatedActor() == null) {
                            touchPoint = new Vector2(x, y);
                            // Returning true makes scene2d route later touchDragged events for
                            // this pointer to this listener, which the panning needs.
                            return true;
                        }
                        return false;
                    }
                }
        );

        // Only when ResourceManager.isIOS is set is an on-screen back button added. It behaves like
        // ESCAPE/BACK: it leaves zoom first, then exits to the menu.
        if (ResourceManager.isIOS) {
            backButton = new ImageButton(ResourceManager.getDrawableFromAtlas(ResourceManager.TEXTURE_BACK_BUTTON));
            stage.addActor(backButton);
            // The image fills the button, so it takes the 150-unit size set next.
            backButton.getImage().setFillParent(true);
            backButton.setSize(SizingHelper.toRelativePosition(150), SizingHelper.toRelativePosition(150));
            backButton.setPosition(0,Gdx.graphics.getHeight() - backButton.getHeight());
            backButton.addListener(
                    new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                                 int button) {
                            if (zoomed) {
                                zoomed = false;
                                camera.zoom = 1;
                                camera.translate(-camera.position.x + camera.viewportWidth / 2, -camera.position.y + camera.viewportHeight / 2);
                            } else {
                                game.showMainMenu();
                            }
                            // Returning true marks the touch handled.
                            return true;
                        }
                    }
            );
        }
        // Input is routed to this stage as soon as the screen is built, since show does nothing.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        // Advances stage actions before drawing. The stage keeps its own camera, so buttons stay
        // fixed while the page camera zooms.
        stage.act(delta);
        Gdx.gl.glClearColor(56f/255f, 56f/255f, 56f/255f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();
        // The batch draws the page through the zoomable camera.
        batch.setProjectionMatrix(camera.combined);
        batch.begin();

        // First and last pages always show their own image, with no page label and no zoom.
        if (currentPage == 0 || currentPage == MAX_PAGE_INDEX) {
            bg_sprite = ResourceManager.getSpriteFromFile("images/illustrated_story/page-" + currentPage + ".png");
            zoomButton.setVisible(false);
            zoomButton.setDisabled(true);
        } else {
            if (!zoomed) {
                // The label is centered in the middle half of the screen width.
                font.draw(batch, "Page " + currentPage + " of 10", Gdx.graphics.getWidth() / 4, SizingHelper.toRelativePosition(64) * 1.35f, Gdx.graphics.getWidth() / 2, Align.center, true);
                zoomButton.setVisible(true);
                zoomButton.setDisabled(false);
            }
            // Pages the player has not unlocked show the blank image but keep the label and zoom
            // button.
            if (PreferencesHelper.getStory(currentPage)) {
                bg_sprite = ResourceManager.getSpriteFromFile("images/illustrated_story/page-" + currentPage + ".png");
            } else {
                bg_sprite = ResourceManager.getSpriteFromFile("images/illustrated_story/page-blank.png");

            }
        }
        // The page is scaled to fit the screen again each frame, after the image is picked.
        SizingHelper.spriteToFullScreen(bg_sprite, SizingHelper.FIT);


        bg_sprite.draw(batch);

        if (zoomed) {
            nextButton.setVisible(false);
            nextButton.setDisabled(true);
            prevButton.setVisible(false);
            prevButton.setDisabled(true);
            zoomButton.setVisible(false);
            zoomButton.setDisabled(true);
        } else {

            // Next stays available up to the last page and prev from page 1 on. In both cases only
            // while not zoomed.
            if (currentPage < MAX_PAGE_INDEX) {
                nextButton.setVisible(true);
                nextButton.setDisabled(false);
            } else {
                nextButton.setVisible(false);
                nextButton.setDisabled(true);
            }
            if (currentPage > 0) {
                prevButton.setVisible(true);
                prevButton.setDisabled(false);
            } else {
                prevButton.setVisible(false);
                prevButton.setDisabled(true);
            }
        }
        batch.end();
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
        stage.dispose();
        batch.dispose();
    }
}
