package com.velledex.sokos;

import com.velledex.sokos.io.PreferencesHelper;
import com.velledex.sokos.io.ResourceManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * Builds a settings panel with one slider each for music and sound volume. Each change is saved
 * through PreferencesHelper, and then an abstract hook is called so a subclass can apply the new
 * level.
 */
public abstract class SettingsMenu extends Table {
	private Slider musicVolumeSlider, soundsVolumeSlider;

	public SettingsMenu() {
		Label menuLabel = new Label("Settings", ResourceManager.getSkin());
		Label musicLabel = new Label("Music", ResourceManager.getSkin());
		Label soundsLabel = new Label("Sounds", ResourceManager.getSkin());

		 // A horizontal slider from 0 to 1 in steps of 0.05, giving 21 positions.
		 musicVolumeSlider = new Slider(0f, 1f, 0.05f, false, ResourceManager.getSkin());
		 // The style comes from the skin, so the knob drawable set on it also shows on other
		 // sliders that use the same skin style.
		 musicVolumeSlider.getStyle().knob = ResourceManager.getDrawableFromFile(ResourceManager.TEXTURE_KNOB);
		 musicVolumeSlider.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				if (event instanceof ChangeListener.ChangeEvent) {
					float musicVolume = musicVolumeSlider.getValue();
					PreferencesHelper.setVolumeMusic(musicVolume);
					Gdx.app.log("volume music: ", musicVolume+"");
					soundMusicChanged();
				}
				// Returning false leaves the event unhandled, so other listeners still see it.
				return false;
			}
		});
		 soundsVolumeSlider = new Slider(0f, 1f, 0.05f, false, ResourceManager.getSkin());
		 soundsVolumeSlider.getStyle().knob = ResourceManager.getDrawableFromFile(ResourceManager.TEXTURE_KNOB);
		 soundsVolumeSlider.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				if (event instanceof ChangeListener.ChangeEvent) {
					float soundsVolume = soundsVolumeSlider.getValue();
					PreferencesHelper.setVolumeSounds(soundsVolume);
					Gdx.app.log("volume sounds: ", soundsVolume+"");
					soundVolumeChanged();
				}
				return false;
			}
		});

		// These run after the listeners are added: a changed value fires a ChangeEvent, so these
		// calls also write the value back and run the hooks during construction.
		musicVolumeSlider.setValue(PreferencesHelper.getVolumeMusic());
		soundsVolumeSlider.setValue(PreferencesHelper.getVolumeSounds());

		// This is the skin's shared label style, so the new font also applies to musicLabel and
		// soundsLabel, which were built from it.
		Label.LabelStyle menuLabelStyle = ResourceManager.getSkin().get("default", Label.LabelStyle.class);
		menuLabelStyle.font = ResourceManager.getFont((int)SizingHelper.toRelativePosition(50f));
		menuLabel.setStyle(menuLabelStyle);

		add(menuLabel).row();
		// Starts a new row whose cells default to a height of 200 unscaled pixels, so the music
		// label added next sits in a 200-high cell.
		row().height(200f);
		add(musicLabel).row();
		// The slider is half the screen wide and 76 reference units high, which is about 103
		// pixels on a 1080-high screen.
		add(musicVolumeSlider).width(Gdx.graphics.getWidth()/2).height(SizingHelper.toRelativePosition(76f)).row();
		add(soundsLabel).height(200f).row();
		add(soundsVolumeSlider).width(Gdx.graphics.getWidth()/2).height(SizingHelper.toRelativePosition(76f)).row();
	}

	public abstract void soundMusicChanged();

	public abstract void soundVolumeChanged();


}
