package com.velledex.sokos.desktop;

import com.velledex.sokos.Constants;
import com.velledex.sokos.SokosGame;
import com.velledex.sokos.io.ResourceManager;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in a desktop window. Assets are read from the working directory, which must be
 * the assets folder.
 */
public class DesktopLauncher {

    public static void main(String[] arg) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Sokos");
        config.setWindowedMode(Constants.DESKTOP_WIDTH, Constants.DESKTOP_HEIGHT);
        config.setForegroundFPS(60);
        ResourceManager.setInternalStoragePath("");
        new Lwjgl3Application(new SokosGame(), config);
    }
}
