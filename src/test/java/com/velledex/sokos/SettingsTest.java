package com.velledex.sokos;

import com.velledex.sokos.io.LocaleHelper;
import com.velledex.sokos.io.PreferencesHelper;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.screens.MainMenuScreen;
import com.velledex.sokos.screens.SettingsScreen;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;

import static com.velledex.sokos.ScreenDriver.actors;
import static com.velledex.sokos.ScreenDriver.field;
import static com.velledex.sokos.ScreenDriver.imageButton;
import static com.velledex.sokos.ScreenDriver.key;
import static com.velledex.sokos.ScreenDriver.render;
import static com.velledex.sokos.ScreenDriver.startGame;
import static com.velledex.sokos.ScreenDriver.tap;
import static com.velledex.sokos.ScreenDriver.textButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class SettingsTest {

    private static final String MENU_MUSIC = "sounds/music-menu.ogg";
    private static Audio headlessAudio;

    /**
     * The headless audio's music forgets its volume: the menu music is loaded afresh from an
     * audio whose music records what it is told.
     */
    @BeforeClass
    public static void startGdx() {
        GdxTestSupport.start();
        headlessAudio = Gdx.audio;
        Audio audio = mock(Audio.class);
        when(audio.newMusic(any(FileHandle.class))).thenAnswer(invocation -> mock(Music.class));
        Gdx.audio = audio;
        // Each game start loads it once more, and each unload drops one of those.
        while (ResourceManager.assetManager.isLoaded(MENU_MUSIC)) {
            ResourceManager.assetManager.unload(MENU_MUSIC);
        }
    }

    /**
     * Later tests in this JVM hear sounds and music at full volume again, the unset default.
     */
    @AfterClass
    public static void restoreAudio() {
        Gdx.audio = headlessAudio;
        PreferencesHelper.setVolumeMusic(1);
        PreferencesHelper.setVolumeSounds(1);
    }

    @After
    public void desktop() {
        ResourceManager.isIOS = false;
    }

    private static SokosGame openSettings() {
        SokosGame game = startGame();
        tap(textButton(LocaleHelper.getLocale("settings")));
        assertTrue(game.getScreen() instanceof SettingsScreen);
        // Tracked, so the game disposes it when the main menu comes back.
        assertSame(game.myScreen, game.getScreen());
        render(game, 0.1f);
        return game;
    }

    @Test
    public void slidersAreSavedMusicVolumeAppliesAtOnceAndEscReturns() {
        PreferencesHelper.setVolumeMusic(1);
        PreferencesHelper.setVolumeSounds(1);
        SokosGame game = openSettings();
        Music menuMusic = (Music) field(game.menuMusic, "music");
        clearInvocations(menuMusic);

        List<Slider> sliders = actors(Slider.class);
        tap(sliders.get(0), 0.5f);
        tap(sliders.get(1), 0f);
        assertEquals(0.5f, PreferencesHelper.getVolumeMusic(), 0.001f);
        assertEquals(0f, PreferencesHelper.getVolumeSounds(), 0.001f);
        // The menu music plays at half the setting.
        verify(menuMusic, atLeastOnce()).setVolume(0.25f);

        key(Input.Keys.ESCAPE);
        assertTrue(game.getScreen() instanceof MainMenuScreen);
        // The main menu has the input: settings open again and show what was saved.
        tap(textButton(LocaleHelper.getLocale("settings")));
        sliders = actors(Slider.class);
        assertEquals(0.5f, sliders.get(0).getValue(), 0.001f);
        assertEquals(0f, sliders.get(1).getValue(), 0.001f);
        key(Input.Keys.BACK);
        assertTrue(game.getScreen() instanceof MainMenuScreen);
    }

    @Test
    public void theOnScreenBackButtonIsThereOnlyOnIos() {
        openSettings();
        assertNull(imageButton("back-button"));

        SokosGame game = startGame();
        // Set after the start: on iOS the game would look for .mp3 music, which is not there.
        ResourceManager.isIOS = true;
        tap(textButton(LocaleHelper.getLocale("settings")));
        render(game, 0.1f);
        tap(imageButton("back-button"));
        assertTrue(game.getScreen() instanceof MainMenuScreen);
    }
}
