/*
 * Runs the game's top level as a libGDX Game: it picks which screen is shown and tracks saved
 * progress. On start it reads the saved world and level from preferences, or starts from world 1,
 * level 1, and opens the loading screen. The show and play methods each build a new screen,
 * dispose the previous one held in myScreen (except the loading screen and story transitions), and
 * pause or resume the menu music. levelFinished moves play on to the next level or world, or to
 * the ending. It saves progress through PreferencesHelper and keeps achievedLevel in step with
 * what was saved.
 */
package com.velledex.sokos;

import com.velledex.sokos.io.PreferencesHelper;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.model.StageLevel;
import com.velledex.sokos.model.StageWorld;
import com.velledex.sokos.screens.EndScreen;
import com.velledex.sokos.screens.GameScreen;
import com.velledex.sokos.screens.IllustratedStory;
import com.velledex.sokos.screens.LoadingScreen;
import com.velledex.sokos.screens.MainMenuScreen;
import com.velledex.sokos.screens.SettingsScreen;
import com.velledex.sokos.screens.StoryScreen;
import com.velledex.sokos.screens.TransitionScreen;
import com.velledex.sokos.screens.WorldMenuScreen;
import com.velledex.sokos.stories.StoryType;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;

public class SokosGame extends Game {

    /**
     * Built looping, at a fixed start position and not playing; showMainMenu and showWorldMenu
     * start it and the story and level methods pause it.
     */
    SokosMusic menuMusic;
    /**
     * Screen most recently built here; show methods dispose it before replacing it, so it must not
     * be disposed elsewhere in between.
     */
    Screen myScreen;
    private StageWorld selectedWorld;
    /**
     * Furthest world and level reached, as stored in preferences; levelFinished compares against
     * it so replaying old levels never lowers saved progress.
     */
    private StageLevel.LevelInfo achievedLevel;
    /**
     * Passed to MainMenuScreen; true only after resetGame and cleared again by startNewGame.
     */
    boolean noSavedData = false;
    /**
     * Set by dispose so that resume knows resources were cleared and must be reloaded from the
     * loading screen.
     */
    private boolean disposed = false;

    @Override
    public void create() {
        achievedLevel = PreferencesHelper.getCurrentLevelInfo();
        menuMusic = new SokosMusic("sounds/music-menu", false, false);
        // A saved world index of 0 or less is treated as no saved game.
        if (achievedLevel.getWorld() > 0) {
            selectedWorld = new StageWorld(achievedLevel.getWorld());
        } else {
            resetGame();
        }
        showLoadingScreen(true);
    }

    private void resetGame() {
        noSavedData = true;
        selectedWorld = new StageWorld(1);
        achievedLevel = new StageLevel.LevelInfo(1, 1);
    }

    // Fades out queued music every frame, independent of the current screen.
    @Override
    public void render() {
        super.render();
        // handleFades is static, so music queued by SokosMusic.stop keeps fading after the screen
        // that stopped it is gone.
        SokosMusic.handleFades();
    }

    public void playStory(
            StageLevel level,
            int num,
            StoryType type,
            StoryScreen.StoryListener storyListener,
            Music backMusic,
            float backMusicPosition) {

        menuMusic.pause();
        // When there is no story for this level, number and type, the listener is called at once,
        // so callers go on as if the story had ended.
        if (StoryScreen.storyExists(level, num, type)) {
            // The old screen is not disposed here; it is handed to the transition so both can be
            // drawn while it runs.
            Screen oldScreen = myScreen;
            myScreen = new StoryScreen(this, storyListener, level, num, type, backMusic, backMusicPosition);
            // Story part 0 slides in from the right; later parts crossfade from the previous part.
            if (num == 0) {
                setScreenWithTransition(oldScreen, myScreen, TransitionScreen.TransitionScreenType.RIGHT_TO_LEFT);
            } else {
                setScreenWithTransition(oldScreen, myScreen, TransitionScreen.TransitionScreenType.CROSSFADE);
            }
        } else {
            storyListener.storyEnded(level);
        }
    }

    public void playLevel(StageLevel level) {
        menuMusic.pause();

        if (myScreen != null) {
            myScreen.dispose();
        }
        setScreen(myScreen = new GameScreen(this, level));

    }

    public void showMainMenu() {

        if (!menuMusic.isPlaying()) {
            menuMusic.play();
        }

        if (myScreen != null) {
            myScreen.dispose();
        }
        setScreen(myScreen = new MainMenuScreen(this, noSavedData));

    }

    public void showLoadingScreen(boolean showSplash) {
        setScreen(myScreen = new LoadingScreen(this, showSplash));
    }

    public void showWorldMenu(StageWorld world, int selectedLevel) {

        if (!menuMusic.isPlaying()) {
            menuMusic.play();
        }

        if (myScreen != null) {
            myScreen.dispose();
        }
        selectedWorld = world;
        setScreen(myScreen = new WorldMenuScreen(this, world, selectedLevel));

    }

    public void showEnd(StageLevel level) {

        if (myScreen != null) {
            myScreen.dispose();
        }
        setScreen(myScreen = new EndScreen(this, level));

    }

    private void showEndOfGame() {

        if (myScreen != null) {
            myScreen.dispose();
        }
        // Shows the ending story for the level at index 9 of the current world, then returns to
        // the main menu.
        setScreen(myScreen = new StoryScreen(this,
                new StoryScreen.StoryListener() {
                    @Override
                    public void storyEnded(StageLevel level) {
                        SokosGame.this.showMainMenu();
                    }
                },
                selectedWorld.getLevels().get(9),
                0,
                StoryType.ENDING,
                null,
                0));

    }

    public void startNewGame() {
        noSavedData = false;
        // Overwrites any saved progress with world 1, level 1 before the intro story plays; the
        // listener then starts that level.
        PreferencesHelper.setWorld(1);
        PreferencesHelper.setLevel(1);
        selectedWorld = new StageWorld(1);
        playStory(new StageLevel(1, selectedWorld),
                0,
                StoryType.INTRO,
                new StoryScreen.StoryListener() {
                    @Override
                    public void storyEnded(StageLevel level) {
                        playLevel(level);
                    }
                },
                null,
                0);
    }

    public void continueGame() {
        // Opens the saved world with the furthest reached level selected.
        showWorldMenu(selectedWorld, achievedLevel.getLevel());
    }

    public void levelCanceled(StageLevel canceledLevel) {
        showWorldMenu(canceledLevel.getWorld(), canceledLevel.getLevelInfo().getLevel());
    }

    public void levelFinished(StageLevel finishedLevel) {

        // Checks for a next level in this world. With 10 levels and level 4 finished, 10 >= 5, so
        // level 5 is selected. With level 10 finished, 10 >= 11 fails and the next world is tried.
        if (selectedWorld.getLevels().size() >= finishedLevel.getLevelInfo().getLevel() + 1) {
            //we have another level in this world
            if (achievedLevel.getWorld() == selectedWorld.getIndex() && achievedLevel.getLevel() < finishedLevel.getLevelInfo().getLevel() + 1) {
                // Saves only if the player is in the furthest world and has not yet reached the
                // next level.
                saveTheGame(selectedWorld.getIndex(), finishedLevel.getLevelInfo().getLevel() + 1);
            }
            showWorldMenu(selectedWorld, finishedLevel.getLevelInfo().getLevel() + 1);
        } else if (StageWorld.worldExists(selectedWorld.getIndex() + 1)) {
            //we have another world
            selectedWorld = new StageWorld(selectedWorld.getIndex() + 1);
            // Saves level 1 of the new world only when it is beyond the furthest world reached.
            if (achievedLevel.getWorld() < selectedWorld.getIndex()) {
                saveTheGame(selectedWorld.getIndex(), 1);
            }
            showWorldMenu(selectedWorld, 1);
        } else {
            //this is the end :-)
            saveTheGame(selectedWorld.getIndex(), finishedLevel.getLevelInfo().getLevel() + 1);
            showEndOfGame();
        }

    }

    private void saveTheGame(int world, int level) {
        PreferencesHelper.setWorld(world);
        PreferencesHelper.setLevel(level);
        achievedLevel = new StageLevel.LevelInfo(world, level);
    }

    @Override
    public void dispose() {
        // Frees loaded resources, and the flag makes the next resume rebuild from the loading
        // screen.
        ResourceManager.clear();
        disposed = true;
        super.dispose();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        if (disposed) {
            // Loading-screen assets are queued before the screen that shows them is created; no
            // splash is shown on this reload.
            ResourceManager.loadLoadingScreen();
            showLoadingScreen(false);
        } else {
            // Otherwise, blocks until any queued resources finish loading.
            ResourceManager.finishLoading();
        }
        super.resume();
    }
    
    public void setScreenWithTransition(Screen oldScreen, Screen newScreen, TransitionScreen.TransitionScreenType transitionScreenType) {
        TransitionScreen transitionScreen = new TransitionScreen(oldScreen, newScreen, this, transitionScreenType);
        // Game.setScreen calls show and resize on the new screen but not resume, so resume is
        // called explicitly right after.
        setScreen(transitionScreen);
        transitionScreen.resume();
    }

    public void showIllustratedStory() {
        if (myScreen != null) {
            myScreen.dispose();
        }
        setScreen(myScreen = new IllustratedStory(this));
    }

    public void showSettings() {
        if (myScreen != null) {
            myScreen.dispose();
        }
        setScreen(myScreen = new SettingsScreen(this, menuMusic));
    }

}
