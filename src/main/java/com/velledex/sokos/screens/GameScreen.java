/*
 * Runs one level. It owns the level's GameStage, the world's music and a State that render reads
 * each frame. The stage reports its outcome through endStage, which stops all sound and marks the
 * screen FINISHED. render then hands the result to SokosGame. restart and customPause/customResume
 * switch the state, and render rebuilds, advances or freezes the stage to match.
 */
package com.velledex.sokos.screens;

import com.velledex.sokos.GameStage;
import com.velledex.sokos.SokosGame;
import com.velledex.sokos.SokosMusic;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.model.StageLevel;
import com.badlogic.gdx.Screen;

public class GameScreen implements Screen {


    private GameStage stage;
    private final SokosGame game;
    private State state = State.RUNNING;
    private SokosMusic music;
    private final StageLevel level;


    public enum State {PAUSED, RUNNING, FINISHED, RESTARTED}
    private GameStage.StageResult result;

    public GameScreen(SokosGame game, StageLevel level) {
        this.game = game;
        this.level = level;
        this.stage = new GameStage(this, level.getLevelInfo());

        // One act step runs before the music starts. If the stage calls endStage during it, state
        // is already FINISHED and no music is created.
        stage.act();
        if (state != State.FINISHED) {
            music = new SokosMusic(ResourceManager.getWorldFolder(level.getWorld().getIndex()) + "/music", true, true); // Start playing the music
        }
    }

    public void endStage(GameStage.StageResult result) {
        stage.stopAllSounds();
        if (music != null) {
            music.stop(); // stop music
            // Clearing the reference lets customPause skip the music once the level has ended.
            music = null;
        }
        this.state = State.FINISHED;
        this.result = result;
    }


    public State getState() {
        return state;
    }

    public void restart() {
        this.state = State.RESTARTED;
    }

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {
        SokosMusic.handleFades();

        if (state == State.FINISHED) {
            // Hand the result of the stage over to the game
            if(result == GameStage.StageResult.DEATH) {
                game.showEnd(level);
            }
            if (result == GameStage.StageResult.VICTORY) {
                game.levelFinished(level);
            }
            if (result == GameStage.StageResult.CANCELED) {
                game.levelCanceled(level);
            }
        }

        // A restart swaps in a fresh GameStage for the same LevelInfo and sets RUNNING in the same
        // frame, so the new stage acts at once below.
        if (state == State.RESTARTED) {
            stage.clear();
            stage.dispose();
            stage = new GameStage(this, level.getLevelInfo());
            state = State.RUNNING;
        }

        if (state == State.RUNNING) {
            stage.act(delta);
        }

        // The stage is drawn in every state, so the pause menu and the last frame stay visible
        // while the stage is not advanced.
        stage.draw();

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {
        customPause();
    }

    public void customPause() {
        state = State.PAUSED;
        if (music != null) {
            music.pause(); // Pause the music
        }
        if (stage != null) {
            stage.showPauseMenu();
        }

    }

    @Override
    public void resume() {

    }

    public void customResume() {
        state = State.RUNNING;
        music.play(); // Resume the music
    }

    @Override
    public void hide() {
        // Unlike customPause, this neither pauses the music nor opens the pause menu.
        state = State.PAUSED;
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

}
