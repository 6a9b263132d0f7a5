/*
 * Level selection screen for one world. It lays out one button per level in a horizontal row
 * centred on screen. Each button's look comes from comparing the level with the player's furthest
 * reached level from PreferencesHelper: earlier levels are visited, the reached level is unvisited
 * and later ones are locked. The chosen level is a 1-based static index shared by the button
 * listeners, the play button and render. Tapping a level button updates it and re-checks whether
 * the play button may show. Play runs the level's intro story and then the level, and arrow
 * buttons open neighbouring worlds at level 1. Each frame, render draws the background, the chosen
 * level's name and a walking animation above its button, then the stage.
 */
package com.velledex.sokos.screens;

import com.velledex.sokos.Constants;
import com.velledex.sokos.SizingHelper;
import com.velledex.sokos.SokosGame;
import com.velledex.sokos.io.PreferencesHelper;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.model.StageLevel;
import com.velledex.sokos.model.StageWorld;
import com.velledex.sokos.stories.StoryType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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

import java.util.ArrayList;

public class WorldMenuScreen implements Screen {
    private Drawable stageUnvisited = ResourceManager.getDrawableFromAtlas(ResourceManager.STAGE_UNVISITED);
    private Drawable stageVisited = ResourceManager.getDrawableFromAtlas(ResourceManager.STAGE_VISITED);
    private final Drawable stageLocked = ResourceManager.getDrawableFromAtlas(ResourceManager.STAGE_LOCKED);
    /**
     * Frames come from the main atlas; render asks for the looping key frame.
     */
    private Animation<TextureRegion> walkingAnimation = new Animation(Constants.FRAME_RATE,
            ResourceManager.getSpritesFromAtlas(ResourceManager.ANIMATION_SOKO_WALKING_1));
    /**
     * Seconds summed over rendered frames, used to pick the animation frame.
     */
    private float animationStateTime = 0.f;

    /**
     * 1-based index of the chosen level in world.getLevels(). It is static, so each new screen
     * overwrites it.
     */
    private static int staticSelectedLevel;
    private ArrayList<ImageButton> buttons = new ArrayList<>();
    /**
     * Side length of each level button. Button centres are spaced 2 * btnWidth apart, leaving a
     * gap one button wide between them.
     */
    private float btnWidth = SizingHelper.toRelativePosition(45);
    private Stage stage = new Stage();
    /**
     * Unscaled size passed through SizingHelper.toRelativePosition for the arrow and back buttons.
     */
    private float BUTTON_WIDTH = 150;

    private final SokosGame game;
    private final StageWorld world;
    private Sprite bg_sprite;
    private SpriteBatch batch;
    private BitmapFont font;
    private OrthographicCamera camera;
    private float listWidth;
    private Vector2 listPosition;
    private final StageLevel.LevelInfo userAchievedLevel;
    private ImageButton backButton;
    private ImageButton playButton;

    /**
     * selectedLevel is 1-based and is also used to pick the world background.
     */
    public WorldMenuScreen(SokosGame game, StageWorld world, int selectedLevel) {
        this.game = game;
        this.world = world;
        staticSelectedLevel = selectedLevel;
        bg_sprite = ResourceManager.getSpriteFromFile(
                ResourceManager.getWorldBackground(new StageLevel.LevelInfo(world.getIndex(), selectedLevel)));
        SizingHelper.spriteToFullScreen(bg_sprite, SizingHelper.CROP);
        batch = new SpriteBatch();
        font = ResourceManager.getFont(Math.round(SizingHelper.toRelativePosition(64)));
        font.setColor(Color.WHITE);
        camera = new OrthographicCamera();
        camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // full width minus first btnWidth (where the first stage starts)
        listWidth = btnWidth * 2 * world.getLevels().size() - btnWidth;
        // listPosition.x is the centre of the first button and listPosition.y the bottom of the
        // row. With btnWidth 45, three levels and a 1000 px wide screen, listWidth is 225 and x is
        // 500 - 112.5 + 22.5 = 410. The buttons then cover 387.5 to 612.5, centred on 500.
        listPosition = new Vector2(Gdx.graphics.getWidth() * .5f - listWidth / 2 + btnWidth / 2,
                Gdx.graphics.getHeight() * .5f - btnWidth / 2);
        userAchievedLevel = PreferencesHelper.getCurrentLevelInfo();
        for (StageLevel lvl : world.getLevels()) {
            ImageButton btn;
            // unvisited
            if (lvl.getLevelInfo().getWorld() >= userAchievedLevel.getWorld() &&
                    (lvl.getLevelInfo().getWorld() != userAchievedLevel.getWorld()
                            || lvl.getLevelInfo().getLevel() >= userAchievedLevel.getLevel())) {
                if (lvl.getLevelInfo().getWorld() == userAchievedLevel.getWorld()
                        && lvl.getLevelInfo().getLevel() == userAchievedLevel.getLevel()
                        && lvl.getLevelInfo().getLevel() == userAchievedLevel.getLevel()) {
                    btn = new ImageButton(stageUnvisited);
                    addBtnListener(btn);
                } else {
                    btn = new ImageButton(stageLocked);
                }
                // visited
            } else {
                btn = new ImageButton(stageVisited);
                // Hovering a visited button shows the unvisited image.
                btn.getStyle().imageOver = stageUnvisited;
                addBtnListener(btn);
            }
            addBtnListener(btn);
            btn.setSize(btnWidth, btnWidth);
            // Placement uses the level's own number, not its order in the loop: its left edge is
            // half a button left of that level's slot centre.
            btn.setPosition(listPosition.x + (lvl.getLevelInfo().getLevel() - 1) * btnWidth * 2 - btnWidth / 2,
                    listPosition.y);
            buttons.add(btn);
            stage.addActor(btn);

            // On iOS a back button goes in the top-left corner and returns to the main menu when
            // touched.
            if (ResourceManager.isIOS) {
                backButton = new ImageButton(ResourceManager.getDrawableFromAtlas(ResourceManager.TEXTURE_BACK_BUTTON));
                stage.addActor(backButton);
                backButton.getImage().setFillParent(true);
                backButton.setSize(SizingHelper.toRelativePosition(BUTTON_WIDTH), SizingHelper.toRelativePosition(BUTTON_WIDTH));
                backButton.setPosition(0, Gdx.graphics.getHeight() - backButton.getHeight());
                backButton.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        game.showMainMenu();
                        return true;
                    }
                });
            }
        }

        playButton = new ImageButton(ResourceManager.getDrawableFromAtlas(ResourceManager.BUTTON_PLAY));
        playButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // play intro when opening level
                game.playStory(world.getLevels().get(staticSelectedLevel - 1), 0, StoryType.INTRO,
                        new StoryScreen.StoryListener() {

                            @Override
                            public void storyEnded(StageLevel level) {
                                game.playLevel(level);
                            }
                        }
                        , null,
                        0);
                return false;
            }
        });
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // handle android/windows back button
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                    // Back or Escape returns to the main menu rather than quitting.
                    game.showMainMenu();
                }
                return false;
            }
        });
        float playWidth = SizingHelper.toRelativePosition(150);
        playButton.setSize(playWidth, playWidth);
        // The play button is centred horizontally, with its centre at 20% of the screen height.
        playButton.setPosition(Gdx.graphics.getWidth() * .5f - .5f * playWidth,
                Gdx.graphics.getHeight() * .2f - .5f * playWidth);
        // next button
        if (StageWorld.worldExists(world.getIndex() + 1)) {
            Drawable drawable = ResourceManager.getDrawableFromAtlas(ResourceManager.BUTTON_ARROW);
            ImageButton nextButton = new ImageButton(drawable);
            nextButton.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    game.showWorldMenu(new StageWorld(world.getIndex() + 1), 1);
                    return false;
                }
            });
            float nextButtonWidth = SizingHelper.toRelativePosition(BUTTON_WIDTH);
            nextButton.setSize(nextButtonWidth,
                    drawable.getMinHeight() * nextButtonWidth / drawable.getMinWidth());
            nextButton.setPosition(Gdx.graphics.getWidth() - nextButtonWidth,
                    Gdx.graphics.getHeight() * .5f);
            stage.addActor(nextButton);
        }
        // prev button
        if (StageWorld.worldExists(world.getIndex() - 1)) {
            Sprite sprite = ResourceManager.getSpriteFromAtlas(ResourceManager.BUTTON_ARROW);
            // The previous arrow reuses the same art mirrored. It is flipped only if not already
            // flipped, so it always ends up facing the other way.
            if (!sprite.isFlipX())
                sprite.flip(true, false);
            SpriteDrawable spriteDrawable = new SpriteDrawable(sprite);
            ImageButton prevButton = new ImageButton(spriteDrawable);
            prevButton.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    game.showWorldMenu(new StageWorld(world.getIndex() - 1), 1);
                    return false;
                }
            });
            float prevButtonWidth = SizingHelper.toRelativePosition(BUTTON_WIDTH);
            prevButton.setSize(prevButtonWidth,
                    sprite.getHeight() * prevButtonWidth / sprite.getWidth());
            prevButton.setPosition(0, Gdx.graphics.getHeight() * .5f);
            stage.addActor(prevButton);
        }
        // prevent crashes when level is higher than how much levels world has
        if (staticSelectedLevel > world.getLevels().size())
            staticSelectedLevel--;

        updatePlayButtonVisibility(world.getIndex(), staticSelectedLevel);

        // The stage takes input, so the buttons and the Back and Escape listener work from
        // construction on.
        Gdx.input.setInputProcessor(stage);
    }

    private void addBtnListener(ImageButton btn) {
        btn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Buttons were added in the same order as world.getLevels(), so the button's
                // position in the list plus one is its 1-based level.
                staticSelectedLevel = buttons.indexOf(event.getListenerActor()) + 1;
                updatePlayButtonVisibility(world.getIndex(), staticSelectedLevel);
                return false;
            }
        });

    }

    /**
     * The level check uses staticSelectedLevel. With the reached level at world 2, level 3, the
     * button shows for every level of world 1 and for levels 1 to 3 of world 2, but not for level
     * 4.
     */
    public void updatePlayButtonVisibility(int world, int level) {
        // Removing first means the button is never added twice; if it is not on the stage, remove
        // does nothing.
        playButton.remove();
        if (world < userAchievedLevel.getWorld()
                || (world == userAchievedLevel.getWorld() && staticSelectedLevel <= userAchievedLevel.getLevel())) {
            stage.addActor(playButton);
        }
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(255f, 255f, 255f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        batch.begin();
        bg_sprite.draw(batch);
        // The level name is centred across the full width, wrapping if needed, with its baseline
        // 35 px below the bottom of the button row.
        font.draw(batch, world.getLevels().get(staticSelectedLevel - 1).getName(), 0,
                listPosition.y - 35,
                Gdx.graphics.getWidth(), Align.center, true);
        animationStateTime += Gdx.graphics.getDeltaTime();
        // A new sprite is made each frame so it can be resized without changing the animation's
        // shared regions.
        Sprite sprite = new Sprite(walkingAnimation.getKeyFrame(animationStateTime, true));
        float sokoSize = SizingHelper.toRelativePosition(150);
        // The width is fixed at the scaled 150, and the height is scaled by the same factor to
        // keep the frame's aspect ratio.
        sprite.setSize(sokoSize, sprite.getHeight() * sokoSize / sprite.getWidth());
        // The sprite is centred on the chosen button's centre, and its bottom sits 1.2 button
        // widths above the row's bottom, which is 0.2 widths above the buttons.
        sprite.setPosition(
                listPosition.x + (staticSelectedLevel - 1) * btnWidth * 2
                        - sprite.getWidth() / 2,
                listPosition.y + btnWidth * 1.2f);
        sprite.draw(batch);
        batch.end();
        // The stage is drawn after the batch ends, so the buttons appear over the background, the
        // text and the walking figure.
        stage.act(delta);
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
