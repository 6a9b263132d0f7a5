package com.velledex.sokos.screens;

import com.velledex.sokos.SokosGame;
import com.badlogic.gdx.Screen;

// SKELETON: filled in by issue 5.
public class TransitionScreen implements Screen {

    public enum TransitionScreenType {RIGHT_TO_LEFT, CROSSFADE}

    public TransitionScreen(Screen oldScreen, Screen newScreen, SokosGame game, TransitionScreenType type) {
    }

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {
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
    }
}
