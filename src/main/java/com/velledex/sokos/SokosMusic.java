/*
 * Wraps a libGDX Music taken from ResourceManager, either looping normally or restarting at a
 * chosen position when it ends. Music is stopped by a fade rather than at once: stop queues the
 * track in a shared static list, and handleFades, called every frame by the game, lowers its
 * volume a step at a time until it is stopped and removed.
 */
package com.velledex.sokos;

import com.velledex.sokos.io.PreferencesHelper;
import com.velledex.sokos.io.ResourceManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

import java.util.ArrayList;

public class SokosMusic {

    public static final String MAIN_MENU = "music/main_menu";
    public static final float MAIN_MENU_LOOPSTART = 0.07f;

    private Music music;
    private static float FADE_STEP = .01f;
    /**
     * Shared by all instances and walked by handleFades every frame.
     */
    static ArrayList<Music> musicToBeStopped = new ArrayList<Music>();

    public SokosMusic(String musicFile, final float loopStart) {
        this.music = ResourceManager.getMusic(musicFile);
        this.music.setLooping(false);
        this.music.setOnCompletionListener(new Music.OnCompletionListener() {
            @Override
            public void onCompletion(Music music) {
                // Looping is off in this constructor, so each completion restarts the track and
                // jumps to loopStart seconds instead of to 0.
                music.play();
                music.setPosition(loopStart);
            }
        });//here I start it again at loopstart..

        music.play();
    }

    public SokosMusic(String musicFile, boolean randomPosition, boolean startPlaying) {
        this.music = ResourceManager.getMusic(musicFile);
        this.music.setLooping(true);
        // The track starts at zero volume; setVolume then applies the preference value, scaled by
        // half.
        this.music.setVolume(0);
        if (startPlaying) {
            this.music.play();
        }
        if (randomPosition) {
            // Starts at a random offset below 32 seconds.
            this.music.setPosition((float) (Math.random() * 32));
        }
        setVolume();
    }

    public void stop() {
        musicToBeStopped.add(music); //here I want to fade out the music
    }

    public void pause() {
        this.music.pause();
    }

    public void play() {
        this.music.play();
    }

    public void setVolume() {
        this.music.setVolume(PreferencesHelper.getVolumeMusic() * .5f);
        Gdx.app.log("volume music:", "" + (PreferencesHelper.getVolumeMusic() * .5f));
    }

    public static void handleFades() {
        // Each call lowers every queued track by FADE_STEP. A track at volume 0.5 stops after
        // about 50 frames.
        int i = 0;
        while (i < musicToBeStopped.size()) {
            Music musicToFade = musicToBeStopped.get(i);
            if (musicToFade.getVolume() > FADE_STEP) {
                musicToFade.setVolume(musicToFade.getVolume() - FADE_STEP); //fade down
            } else {
                musicToFade.stop(); //if volume hit's zero, stop.
                musicToBeStopped.remove(musicToFade);
                // Removing shifts the next element down to index i, so i is decremented to visit
                // it after the increment.
                i--;
            }
            i++;
        }
    }

    public boolean isPlaying() {
        return this.music.isPlaying();
    }

}
