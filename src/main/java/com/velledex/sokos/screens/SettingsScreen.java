package com.velledex.sokos.screens;

import com.velledex.sokos.SokosGame;
import com.velledex.sokos.SokosMusic;
import com.badlogic.gdx.Screen;

// SKELETON: filled in by issue 5.
public class SettingsScreen implements Screen {


    public SettingsScreen(SokosGame game, SokosMusic menuMusic) {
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
