package com.velledex.sokos;

import com.velledex.sokos.elements.BodyData;
import com.velledex.sokos.elements.PortalManager;
import com.velledex.sokos.elements.WormActivator;
import com.velledex.sokos.model.StageLevel;
import com.velledex.sokos.screens.GameScreen;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Stage;

import box2dLight.RayHandler;

// SKELETON: filled in by issue 4.
public class GameStage extends Stage {

    public static float PPM;
    public StageLevel.LevelInfo levelInfo;

    public enum StageResult {DEATH, VICTORY, CANCELED}

    public GameStage(GameScreen screen, StageLevel.LevelInfo levelInfo) {
        this.levelInfo = levelInfo;
    }

    public void addBodyData(Body body, BodyData bodyData) {
    }

    public BodyData getBodyData(Body body) {
        return null;
    }

    public void queueDestruction(Body body) {
    }

    public void queueWormCreation(WormActivator wormActivator) {
    }

    public RayHandler getRayHandler() {
        return null;
    }

    public PortalManager getPortalManager() {
        return null;
    }

    public float getGraphicDelta() {
        return 0;
    }

    public boolean isTeletransportPossible() {
        return false;
    }

    public void updateSprite(Sprite sprite, Body body) {
    }

    public Vector2 getPlayersEye() {
        return null;
    }

    public boolean isInScreen(Rectangle rectangle) {
        return false;
    }

    public void saveCheckpoint(int checkpoint) {
    }

    public void saveStory(int story) {
    }

    public void stopAllSounds() {
    }

    public void showPauseMenu() {
    }
}
